package se.synenia.media.reader.net.authorization;

import android.content.Intent;

/**
 * A way of signing in, as the app config's auth section names it.
 */
public abstract class AuthorityBase {
    public abstract void login();

    public abstract void logout();

    /**
     * The result of an activity the authority started.
     */
    public abstract void onResult(int requestCode, int resultCode, Intent data);

    /**
     * The sign-in page sent the user back with a code.
     */
    public abstract void handleCodeFromRedirect(String code, String state);
}
