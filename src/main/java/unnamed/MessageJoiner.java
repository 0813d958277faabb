package unnamed;

public final class MessageJoiner {
    private MessageJoiner() {
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }
}
