package se.synenia.media.reader.widget.startpage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The root of the main screen (activity_start_page): the tab pages, the mini player and the tab bar,
 * with the splash, instructions and no-app-config views over them.
 */
public class StartPageActivityRootLayout extends ConstraintLayout {
    public StartPageActivityRootLayout(Context context) {
        super(context);
    }

    public StartPageActivityRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
