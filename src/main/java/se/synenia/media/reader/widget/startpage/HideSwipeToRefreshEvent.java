package se.synenia.media.reader.widget.startpage;

/**
 * The start page's refresh has ended; its refresh indicator goes away.
 */
public class HideSwipeToRefreshEvent {
}
