package unnamed;

/**
 * String joins for paths and toString output.
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String format(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static void appendField(StringBuilder builder, String value, char quote, String next) {
        builder.append(value).append(quote).append(next);
    }

    public static String appendAndClose(StringBuilder builder, int value, char end) {
        return builder.append(value).append(end).toString();
    }
}
