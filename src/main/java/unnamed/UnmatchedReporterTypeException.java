/*
 * Unchecked; its message shows the given code in parentheses.
 */
package unnamed;

public class UnmatchedReporterTypeException extends RuntimeException {
    public UnmatchedReporterTypeException(int code) {
        super("No consent feature matches this reporter type (" + code + ")");
    }
}
