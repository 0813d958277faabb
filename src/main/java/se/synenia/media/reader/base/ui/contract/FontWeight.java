/*
 * The two weights Font can load; BOLD selects the bold file.
 */
package se.synenia.media.reader.base.ui.contract;

public enum FontWeight {
    REGULAR, BOLD
}
