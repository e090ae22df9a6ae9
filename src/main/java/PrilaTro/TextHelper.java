/*
 * Formats a value through TextFormatter with a fixed limit, returning an empty string whenever the
 * TEXT_FORMAT option is not set.
 */
package PrilaTro;

class TextHelper {

    public static String format(String format, String value) {
        return formatLimited(-2147483647, format, value);
    }

    private static String formatLimited(int limit, String format, String value) {

        if (!Options.isSet(OptionKeys.TEXT_FORMAT)) {
            return "";
        }
        return TextFormatter.format(limit, format, value);

    }
}
