/*
 * Carries the refusal's message with two untyped references, source and target, for receivers to
 * inspect.
 */
package se.synenia.media.reader.event;

/**
 * The server refused content to the user.
 */
public class AccessDeniedEvent {
    public final Object source;
    public final String message;
    public final Object target;

    public AccessDeniedEvent(Object source, String message, Object target) {
        this.source = source;
        this.message = message;
        this.target = target;
    }
}
