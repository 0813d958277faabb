/*
 * Inflates the dialog_alert layout with no parent view, through a ContextThemeWrapper that applies
 * R.style.AppTheme to the Robolectric application, and checks that its ok_button shows the text
 * OK, so the layout inflates under that theme.
 */
package se.synenia.media.reader;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeLayoutTest {
    @Test
    public void appLayoutInflatesUnderTheAppTheme() {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(themed).inflate(R.layout.dialog_alert, null);
        Button ok = root.findViewById(R.id.ok_button);
        assertEquals("OK", ok.getText().toString());
    }
}
