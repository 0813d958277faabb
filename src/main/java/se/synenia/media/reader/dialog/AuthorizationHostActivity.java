package se.synenia.media.reader.dialog;

import android.app.Activity;
import android.os.Bundle;

import se.synenia.media.reader.net.authorization.AuthorityBase;

/**
 * An activity that starts a sign-in authority's activities and hands their results back to it.
 */
public interface AuthorizationHostActivity {
    /**
     * Starts authorityActivity with the extras for a result with requestCode, which goes to the
     * authority.
     */
    void startAuthorityActivity(AuthorityBase authority, Class<? extends Activity> authorityActivity, int requestCode, Bundle extras);

    /**
     * Whether a sign-in dialog is shown over the activity.
     */
    void setDialogIsOpen(boolean value);
}
