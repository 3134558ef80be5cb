/*
 * Masks the middle six of eleven digits, so 13812345678 becomes 138******78; input already holding
 * '*' is returned as is.
 */
package app.util;

public class MaskUtil {
    public static final String MASK_PATTERN = "(\\d{3})(\\d{6})(\\d{2})";

    public static String maskNumber(String number) {
        return number.contains("*") ? number : number.replaceAll(MASK_PATTERN, "$1******$3");
    }
}
