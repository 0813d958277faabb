/*
 * Hosts a title page fragment for the title id passed in the launching intent, and also consumes
 * sign-in and sign-out redirect links that arrive as ACTION_VIEW intents. It gives the fragment
 * access to the app config, in-app billing and authorization activities. Billing runs through a
 * BillingManager created in onCreate and reporting to updateListener. A pending purchase stored in
 * Preferences ties the flow together: a consumed product or a finished subscription opens the
 * pending issue and then clears it. Authorization activities are tracked by request code from
 * startAuthorityActivity until onActivityResult hands the result back to the matching authority.
 */
package se.synenia.media.reader.screens.titlepage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import se.synenia.domain.model.AppConfig;
import se.synenia.domain.model.InAppProducts;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.reader.ApplicationVariantConfiguration;
import se.synenia.media.reader.activity.PersistentData;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.dialog.AuthorizationHostActivity;
import se.synenia.media.reader.net.authorization.AuthorityBase;
import se.synenia.media.reader.net.authorization.AuthorityFactory;
import se.synenia.media.reader.reporting.Analytics;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.media.reader.usermanager.UserManager;
import se.synenia.media.reader.utils.ActivityLifecycleIndependentDataCache;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.SnackBarHelper;
import se.synenia.media.reader.utils.billing.BillingManager;
import se.synenia.media.reader.utils.billing.BillingModel;
import se.synenia.media.reader.utils.billing.BillingUpdatesListener;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Logger;

public final class TitlePageActivity extends AppCompatActivity implements TitlePageFragment.TitlePageFragmentHostActivity,
                                                                          AuthorizationHostActivity {

    /**
     * Maps each request code passed to startAuthorityActivity to the authority that launched it,
     * until onActivityResult removes it.
     */
    private final SparseArray<AuthorityBase> authorityRequests = new SparseArray<>();

    /**
     * Resolved on first access and then reused. The data is fetched from the cache keyed by this
     * activity's class.
     */
    private final Lazy<PersistentData> persistentData = LazyKt.lazy(new Function0<PersistentData>() {
        @Override
        public final PersistentData invoke() {
            return ActivityLifecycleIndependentDataCache.ensure(
                    TitlePageActivity.this, TitlePageActivity.this.getClass(), PersistentData.class);
        }
    });

    @Nullable
    private IssueIdentifier issueIdentifierToOpen;

    public BillingManager billingManager;

    /**
     * Receives billing events from the BillingManager created in onCreate. It uses the pending
     * purchase in Preferences to know which issue to open.
     */
    private final BillingUpdatesListener updateListener = new BillingUpdatesListener() {
        @Override
        public void onConsumeFinished(@NotNull String token, int result) {
            Intrinsics.checkNotNullParameter(token, "token");
            // Re-reads purchases first, then opens the pending issue if there is one. The pending
            // entry is reset to an empty model so the same issue is not opened again.
            this.refreshPurchases();

            if(Preferences.getCurrentPurchase().getIssueIdentifier() != null) {
                IssueDownloadService.forIssue(Preferences.getCurrentPurchase().getIssueIdentifier()).open();
                Preferences.setCurrentPurchase(new BillingModel(null, null, null));
            }
        }

        @Override
        public void onPurchasesUpdated(@NotNull Purchase purchase) {
            Intrinsics.checkNotNullParameter(purchase, "purchase");
            // Without an app config or without products there is nothing to match against, so the
            // purchase is neither recorded nor consumed.
            if (getPersistentData().getAppConfig() == null || !getPersistentData().getAppConfig().hasProducts()) {
                return;
            }

            // The token is stored on the pending purchase before any check on the SKU, so even a
            // purchase that is not consumed updates it.
            Preferences.getCurrentPurchase().setPurchaseToken(purchase.getPurchaseToken());
            // Collects the names of products whose type is "product". For example, with "issue_1"
            // of type "product" and "sub_m" of another type, only a purchase of "issue_1" is
            // consumed.
            List<String> skuList = new ArrayList<>();
            for (InAppProducts iap : getPersistentData().getAppConfig().inAppProducts) {
                if (Intrinsics.areEqual("product", iap.purchaseType)) {
                    skuList.add(iap.productName);
                }
            }
            // Only a purchase whose first entry in getSkus() names a "product"-type in-app product is
            // consumed. Any other purchase is left as is.
            if (!purchase.getSkus().isEmpty() && skuList.contains(purchase.getSkus().get(0))) {
                consumePurchase(purchase);
            }
        }

        @Override
        public void onSubscriptionPurchased() {
            // A finished subscription marks the pending issue as purchased in the issue cache
            // before opening it, then clears the pending purchase. Without a pending issue,
            // nothing happens.
            if(Preferences.getCurrentPurchase().getIssueIdentifier() != null) {
                IssueIdentifier identifier = Preferences.getCurrentPurchase().getIssueIdentifier();
                IssueInfoCache.getWriter(identifier)
                        .setPurchased(true)
                        .commit();
                IssueDownloadService.forIssue(identifier).open();
                Preferences.setCurrentPurchase(new BillingModel(null, null, null));
            }
        }

        public final void refreshPurchases() {
            // Queries only when the config has products and the billing client last reported OK.
            // It reads getAppConfig() without a null check, unlike onPurchasesUpdated.
            if (getPersistentData().getAppConfig().hasProducts() &&
                getBillingManager().billingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                getBillingManager().queryPurchases(null);
            }
        }

        private void consumePurchase(Purchase purchase) {
            getBillingManager().consumeAsync(purchase.getPurchaseToken());
        }

        @Override
        public void onBillingClientSetupFinished() {
            Logger.INSTANCE.log("FINISHED");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request codes that this activity did not register go to the default handling.
        AuthorityBase authority = authorityRequests.get(requestCode);
        if (authority == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The entry is removed before the result is dispatched, so a request code is served only
        // once.
        authorityRequests.remove(requestCode);
        authority.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(se.synenia.media.reader.R.layout.activity_title_page);

        try {
            // If this constructor throws, the exception is logged and billingManager stays null.
            // Any later getBillingManager call then throws.
            setBillingManager(new BillingManager(this, updateListener));
        } catch (Exception e) {
            Logger.INSTANCE.logException(e);
        }

        if (getIntent().hasExtra(ARG_TITLE_PAGE)) {
            // A title extra that is present but not an int reads as 0.
            int titleId = getIntent().getIntExtra(ARG_TITLE_PAGE, 0);
            TitlePageFragment fragment = TitlePageFragment.Companion.newInstance(titleId);
            // When the container already holds a fragment, such as one restored after recreation,
            // the new instance is dropped. In that case the open event is not sent again.
            if (getSupportFragmentManager().findFragmentById(se.synenia.media.reader.R.id.fragment_container) == null) {
                getSupportFragmentManager().beginTransaction().add(se.synenia.media.reader.R.id.fragment_container, fragment, null).commit();
                Analytics.sendTitleOpen(this, titleId);
            }
        } else if (handleLogin(getIntent())) {
            // The sign-in redirect from the browser: handled, then back to the screen underneath.
            finish();
        } else {
            Logger.INSTANCE.logProblem("TitlePageActivity must be provided with ARG_TITLE_PAGE");
        }
    }

    @Override
    public void onNewIntent(@NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");

        // Unlike onCreate, a redirect handled here leaves the activity open.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    private void handleIntent(Intent intent) {
            if (handleLogin(intent)) {
                return;
            }
    }

    private boolean handleLogin(Intent intent) {
        // Every ACTION_VIEW intent counts as handled, even with no data, no path segment or an
        // unknown segment. Only other actions return false.
        if (Intrinsics.areEqual(Intent.ACTION_VIEW, intent.getAction())) {
            Uri uri = intent.getData();
            if (uri == null) {
                return true;
            }
            String lastSegment = uri.getLastPathSegment();
            if (lastSegment == null) {
                return true;
            }

            // Example: a path ending in /login with ?code=abc&state=xyz passes "abc" and "xyz" to
            // the current authority.
            if (Intrinsics.areEqual(lastSegment, "login") || Intrinsics.areEqual(lastSegment, ApplicationVariantConfiguration.authRedirectLoginPathSuffix)) {
                String code = uri.getQueryParameter("code");
                String state = uri.getQueryParameter("state");
                // An empty or missing code shows the general sign-in failure message and does not
                // contact the authority.
                if (code == null || code.length() == 0) {
                    SnackBarHelper.showSnackBar(getString(se.synenia.media.reader.base.R.string.login_failed_general));
                } else {
                    AuthorityBase authority = AuthorityFactory.getAuthority();
                    if (authority != null) {
                        authority.handleCodeFromRedirect(code, state);
                    }
                }
            } else if (Intrinsics.areEqual(lastSegment, ApplicationVariantConfiguration.authRedirectLogoutPathSuffix)) {
                // A redirect ending in the logout suffix signs the user out through the user
                // manager.
                UserManager.INSTANCE.logoutRemotely(true);
            } else if (Intrinsics.areEqual(lastSegment, "logout_error") || Intrinsics.areEqual(lastSegment, ApplicationVariantConfiguration.authRedirectLogoutErrorPathSuffix)) {
                SnackBarHelper.showSnackBar(getString(se.synenia.media.reader.base.R.string.logout_failed_general));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this screen as the application's current activity each time it comes to the
        // foreground.
        SyneniaReaderApplication.setCurrentActivity(this);
    }

    private PersistentData getPersistentData() {
        return this.persistentData.getValue();
    }

    @Override
    @NotNull
    public AppConfig appConfig() {
        AppConfig appConfig = getPersistentData().getAppConfig();
        // Throws if the persistent data holds no app config, so callers always receive a non-null
        // value.
        Intrinsics.checkNotNullExpressionValue(appConfig, "persistentData.appConfig");
        return appConfig;
    }

    @Override
    public void startAuthorityActivity(@Nullable AuthorityBase authority, @Nullable Class<? extends Activity> authorityActivity, int requestCode, @Nullable Bundle extras) {
        // The authority is registered before launch so that onActivityResult can find it by the
        // same request code.
        this.authorityRequests.put(requestCode, authority);
        Intent intent = new Intent(this, authorityActivity);
        intent.replaceExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setDialogIsOpen(boolean value) {}

    @Override
    @NotNull
    public BillingManager getBillingManager() {
        BillingManager billingManager = this.billingManager;
        // Throws when the manager was never set, for example after its constructor failed in
        // onCreate.
        if (billingManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingManager");
            throw null;
        }
        return billingManager;
    }

    @Override
    @Nullable
    public IssueIdentifier getIssueIdentifierToOpen() {
        return issueIdentifierToOpen;
    }

    public void setBillingManager(@NotNull BillingManager billingManager) {
        Intrinsics.checkNotNullParameter(billingManager, "<set-?>");
        this.billingManager = billingManager;
    }

    @Override
    public void setIssueIdentifierToOpen(@Nullable IssueIdentifier issueIdentifierToOpen) {
        this.issueIdentifierToOpen = issueIdentifierToOpen;
    }

    @Override
    public void initiatePurchaseFlow(@NotNull String sku, @NotNull String billingType) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(billingType, "billingType");
        getBillingManager().initiatePurchaseFlow(sku, billingType);
    }

    @Override
    public void querySkuDetails(@NotNull String itemType, @NotNull List<String> skuList, @NotNull SkuDetailsResponseListener listener) {
        Intrinsics.checkNotNullParameter(itemType, "itemType");
        Intrinsics.checkNotNullParameter(skuList, "skuList");
        Intrinsics.checkNotNullParameter(listener, "listener");
        getBillingManager().querySkuDetailsAsync(itemType, skuList, listener);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Intent extra key for the int title id that onCreate reads.
     */
    @NotNull
    public static final String ARG_TITLE_PAGE = "ARG_TITLE_PAGE";

    @NotNull
    public static final Companion Companion = new Companion(null);
}
