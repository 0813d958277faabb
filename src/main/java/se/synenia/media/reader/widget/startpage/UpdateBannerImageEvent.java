package se.synenia.media.reader.widget.startpage;

/**
 * The start page's media were downloaded; the images shown from them are loaded again.
 */
public class UpdateBannerImageEvent {
}
