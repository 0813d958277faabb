package se.synenia.media.reader.utils;

/**
 * A Runnable that is handed a value before it runs.
 */
public abstract class ParametrizedRunnable<T> implements Runnable {
    private T args;

    public boolean hasArgs() {
        return args != null;
    }

    public T getArgs() {
        return args;
    }

    public void setArgs(T args) {
        this.args = args;
    }
}
