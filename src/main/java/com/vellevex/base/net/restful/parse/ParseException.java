/*
 * Unchecked exception that carries, next to its message, the position of the parameter whose
 * annotation could not be parsed.
 */
package com.vellevex.base.net.restful.parse;

/**
 * An annotation that cannot be applied to the parameter at position. Unchecked: the cache's
 * ServiceMethod catches it around code that never declares it.
 */
public class ParseException extends RuntimeException {
    private final int position;

    public ParseException(int position, String message) {
        super(message);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
