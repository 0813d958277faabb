/*
 * Runs the OAuth 2 sign-in for the app. login() stores a fresh random state in Preferences and
 * opens the server's authorize URL in the browser. The redirect comes back either through onResult
 * or straight into handleCodeFromRedirect. A code is accepted only with the stored state, and the
 * state is cleared before the code is exchanged, so each login() completes at most once. A
 * successful exchange hands the token to UserManager. logout() revokes the token, then signs the
 * user out locally.
 */
package se.synenia.media.reader.net.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.ApplicationVariantConfiguration;
import se.synenia.media.reader.Config;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.media.reader.usermanager.UserManager;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.RepositoryFactory;
import unnamed.Logger;

/**
 * Sign-in with the OAuth 2 authorization code flow: the server's sign-in page opens in the browser,
 * which comes back to Config.authRedirectUri with a code; the code is exchanged for an access token.
 */
public class OAuth2Authority extends AuthorityBase {
    /**
     * Preferences key for the pending state; a newer login() overwrites it, so only the latest
     * browser round trip can be accepted.
     */
    private static final String STATE = "auth_state";

    @Override
    public void login() {
        // An unguessable random UUID ties the redirect to this login() call.
        String state = UUID.randomUUID().toString();
        Preferences.getPreferences().edit().putString(STATE, state).apply();
        // The path is appended to Config.baseUrl directly, so that base must end with a slash;
        // appendQueryParameter encodes each value.
        Uri authorize = Uri.parse(Config.baseUrl + "auth/authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", ApplicationVariantConfiguration.clientId)
                .appendQueryParameter("redirect_uri", Config.authRedirectUri)
                .appendQueryParameter("state", state)
                .build();
        Activity activity = SyneniaReaderApplication.getCurrentActivity();
        // Without a foreground activity the application context starts the browser, which Android
        // allows only with FLAG_ACTIVITY_NEW_TASK, added below.
        Context context = activity != null ? activity : SyneniaReaderApplication.getContext();
        Intent browser = new Intent(Intent.ACTION_VIEW, authorize);
        if (activity == null) {
            browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(browser);
    }

    /**
     * Ends the session on the server, then forgets the user here.
     */
    @Override
    public void logout() {
        ApiRequestHandler.postRequest(() -> {
            // The local sign-out follows whatever revokeToken returns, so the user is signed out
            // here even if the server call fails.
            RepositoryFactory.INSTANCE.obtainRepo().revokeToken();
            UserManager.INSTANCE.logoutRemotely(true);
        });
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // data is null when the browser returns nothing; a redirect without a code parameter, such
        // as an error reply, is dropped without a message.
        Uri uri = data == null ? null : data.getData();
        if (resultCode == Activity.RESULT_OK && uri != null && uri.getQueryParameter("code") != null) {
            // The state may be null here; handleCodeFromRedirect then rejects it.
            handleCodeFromRedirect(uri.getQueryParameter("code"), uri.getQueryParameter("state"));
        }
    }

    /**
     * Takes the code only with the state of the last login(), then signs in off the main thread.
     */
    @Override
    public void handleCodeFromRedirect(String code, String state) {
        String expected = Preferences.getPreferences().getString(STATE, null);
        // A null stored state means no login() is pending or its redirect was already used.
        if (expected == null || !expected.equals(state)) {
            Logger.INSTANCE.warning("Sign-in redirect with an unknown state ignored");
            return;
        }
        // Cleared before the exchange, so a replayed redirect is ignored even if this exchange
        // fails; the user must then call login() again.
        Preferences.getPreferences().edit().remove(STATE).apply();
        ApiRequestHandler.postRequest(() -> {
            // The redirect URI is sent again because OAuth 2 requires it to match the one given in
            // the authorize request.
            DataResult<String> token = RepositoryFactory.INSTANCE.obtainRepo().exchangeCode(code, Config.authRedirectUri);
            if (token.indicatesSuccess()) {
                UserManager.INSTANCE.login(token.data);
            } else {
                Logger.INSTANCE.error(token.error, "Sign-in code not accepted");
            }
        });
    }
}
