/*
 * Pins both the exception type and the text that each Checks method produces. Each failing check
 * runs through message, which turns the thrown RuntimeException into "SimpleName: message", so one
 * assertEquals covers both. format fills %s placeholders in order and appends any leftover
 * arguments in square brackets. The index checks report the offending index and the size.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ChecksTest {

    /**
     * Returns the class and message of whatever the check throws. Reaching fail means the check
     * passed; the return after it is only there to satisfy the compiler.
     */
    private static String message(Runnable check) {
        try {
            check.run();
        } catch (RuntimeException e) {
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        fail("no throw");
        return null;
    }

    @Test
    public void formatFillsPlaceholdersAndAppendsExtras() {
        // There is one placeholder and three arguments: 1 fills %s, and the unused 2 and 3 are
        // appended as "[2, 3]". With fewer arguments than placeholders, the extra %s stays
        // literal.
        assertEquals("a 1 [2, 3]", Checks.format("a %s", 1, 2, 3));
        assertEquals("1 of %s", Checks.format("%s of %s", 1));
        // A null template formats as "null", and the unused argument is still appended.
        assertEquals("null [x]", Checks.format(null, "x"));
        assertEquals("IllegalArgumentException: k=v", message(() -> Checks.checkArgument(false, "%s=%s", "k", "v")));
        assertEquals("IllegalStateException: null", message(() -> Checks.checkState(false, (Object) null)));
        assertEquals("NullPointerException: m", message(() -> Checks.checkNotNull(null, "m")));
        assertEquals("x", Checks.checkNotNull("x"));
    }

    @Test
    public void elementAndPositionIndexBounds() {
        assertEquals(4, Checks.checkElementIndex(4, 5));
        assertEquals("IndexOutOfBoundsException: index (5) must be less than size (5)",
                message(() -> Checks.checkElementIndex(5, 5)));
        assertEquals("IndexOutOfBoundsException: index (-1) must not be negative",
                message(() -> Checks.checkElementIndex(-1, 5)));
        // A negative size is rejected as an argument error before the index is examined.
        assertEquals("IllegalArgumentException: negative size: -1", message(() -> Checks.checkElementIndex(0, -1)));
        // A position index may equal the size (5 of 5), which an element index may not.
        assertEquals(5, Checks.checkPositionIndex(5, 5));
        assertEquals("IndexOutOfBoundsException: index (6) must not be greater than size (5)",
                message(() -> Checks.checkPositionIndex(6, 5)));
        Checks.checkPositionIndexes(0, 5, 5);
        assertEquals("IndexOutOfBoundsException: end index (1) must not be less than start index (2)",
                message(() -> Checks.checkPositionIndexes(2, 1, 5)));
        assertEquals("IndexOutOfBoundsException: start index (6) must not be greater than size (5)",
                message(() -> Checks.checkPositionIndexes(6, 7, 5)));
        assertEquals("IndexOutOfBoundsException: end index (6) must not be greater than size (5)",
                message(() -> Checks.checkPositionIndexes(1, 6, 5)));
    }
}
