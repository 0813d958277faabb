package unnamed;

public final class Strings {
    private Strings() {
    }

    public static String wrap(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }
}
