/*
 * Carries the whole set of reader text settings after a change, so receivers can apply them
 * directly.
 */
package se.synenia.media.reader.event;

import se.synenia.media.reader.model.ReaderSettingsValues;

public class ReaderTextSettingsChangedEvent {
    public final ReaderSettingsValues values;

    public ReaderTextSettingsChangedEvent(ReaderSettingsValues values) {
        this.values = values;
    }
}
