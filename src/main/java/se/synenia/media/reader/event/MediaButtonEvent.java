package se.synenia.media.reader.event;

/**
 * A headset's media button was pressed.
 */
public class MediaButtonEvent {
}
