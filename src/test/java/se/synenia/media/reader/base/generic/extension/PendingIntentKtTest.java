package se.synenia.media.reader.base.generic.extension;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PendingIntentKtTest {
    @Test
    public void pendingIntentsAreImmutableUnlessAskedMutable() {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent immutable = PendingIntentKt.getBroadcast(app, 0, new Intent("a"), PendingIntent.FLAG_CANCEL_CURRENT, false);
        assertEquals(PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE, shadowOf(immutable).getFlags());
        PendingIntent mutable = PendingIntentKt.getActivity(app, 0, new Intent("b"), 0, true);
        assertEquals(PendingIntent.FLAG_MUTABLE, shadowOf(mutable).getFlags());
    }

    @Test
    public void htmlIsShownAsTextAndBlankHidesTheView() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        PendingIntentKt.setHtmlAsTextOrGone(view, "<b>Ads</b> &amp; stats");
        assertEquals("Ads & stats", view.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
        PendingIntentKt.setHtmlAsTextOrGone(view, " ");
        assertEquals(View.GONE, view.getVisibility());
    }
}
