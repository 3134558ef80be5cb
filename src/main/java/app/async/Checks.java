/*
 * Guards for arguments, state, nulls and indexes that throw the matching standard exception when a
 * condition fails. The template variants build their message through format only on failure. The
 * index checks build theirs through the private bad* helpers.
 */
package app.async;

import android.support.annotation.Nullable;

public final class Checks {
    private Checks() {

    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * String.valueOf turns a null message into the text "null".
     */
    public static void checkArgument(boolean expression, @Nullable Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }


    public static void checkArgument(boolean expression, @Nullable String errorMessageTemplate, @Nullable Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalArgumentException(format(errorMessageTemplate, errorMessageArgs));
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(boolean expression, @Nullable Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    public static void checkState(boolean expression, @Nullable String errorMessageTemplate, @Nullable Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalStateException(format(errorMessageTemplate, errorMessageArgs));
        }
    }

    /**
     * Returns the reference so the check can wrap an assignment inline.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }

        return reference;
    }

    public static <T> T checkNotNull(T reference, @Nullable Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }

        return reference;
    }

    public static <T> T checkNotNull(T reference, @Nullable String errorMessageTemplate, @Nullable Object... errorMessageArgs) {
        if (reference == null) {
            throw new NullPointerException(format(errorMessageTemplate, errorMessageArgs));
        }

        return reference;
    }

    public static int checkElementIndex(int index, int size) {
        return checkElementIndex(index, size, "index");
    }

    /**
     * Valid range is 0 to size-1: with size 3, index 3 fails.
     */
    public static int checkElementIndex(int index, int size, @Nullable String desc) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(badElementIndex(index, size, desc));
        }

        return index;
    }

    private static String badElementIndex(int index, int size, @Nullable String desc) {
        String result;
        if (index < 0) {
            result = format("%s (%s) must not be negative", desc, index);
        } else {
            // A non-negative index with a negative size throws IllegalArgumentException instead of
            // building a message.
            if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }
            result = format("%s (%s) must be less than size (%s)", desc, index, size);
        }

        return result;
    }

    public static int checkPositionIndex(int index, int size) {
        return checkPositionIndex(index, size, "index");
    }

    /**
     * Positions lie between elements, so with size 3 the values 0 to 3 pass.
     */
    public static int checkPositionIndex(int index, int size, @Nullable String desc) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPositionIndex(index, size, desc));
        }

        return index;
    }

    private static String badPositionIndex(int index, int size, @Nullable String desc) {
        String result;
        if (index < 0) {
            result = format("%s (%s) must not be negative", desc, index);
        } else {
            if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }
            result = format("%s (%s) must not be greater than size (%s)", desc, index, size);

        }

        return result;
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(badPositionIndexes(start, end, size));
        }
    }

    /**
     * Reports the first fault found: start out of range, then end out of range, then order. For
     * example, start 2, end 1, size 5 gives "end index (1) must not be less than start index (2)".
     */
    private static String badPositionIndexes(int start, int end, int size) {
        String result;
        if (start < 0 || start > size) {
            result = badPositionIndex(start, size, "start index");
        } else if (end < 0 || end > size) {
            result = badPositionIndex(end, size, "end index");
        } else {
            result = format("end index (%s) must not be less than start index (%s)", end, start);
        }

        return result;
    }

    /**
     * Fills each %s with the next argument and appends leftover arguments in brackets. For
     * example, "a %s" with 1,2,3 gives "a 1 [2, 3]", while "%s of %s" with 1 gives "1 of %s".
     */
    static String format(@Nullable String template, @Nullable Object... args) {
        int templateStart = 0;
        int i = 0;

        String templateString = String.valueOf(template);
        // Reserves 16 characters per argument as a size estimate.
        StringBuilder builder = new StringBuilder(templateString.length() + args.length * 16);

        while (i < args.length) {
            int placeholderStart = templateString.indexOf("%s", templateStart);
            // With no more %s, the loop ends early and the leftover arguments go to the bracket
            // list.
            if (placeholderStart == -1) {
                break;
            }
            builder.append(templateString.substring(templateStart, placeholderStart));
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        // Copies whatever template text follows the last filled placeholder, including any
        // unfilled %s.
        builder.append(templateString.substring(templateStart));

        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }
}
