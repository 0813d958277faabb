package se.synenia.media.reader.utils.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Logger;

/**
 * The app's side of Google Play Billing (billing 4.0.0). Every request waits for the store
 * connection; where there is no Play Store (as here) the connection fails, so nothing is bought,
 * consumed or found: a purchase flow ends without a purchase and purchase queries answer an empty
 * list. Only the store's own answers reach the listener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * The last answer of the store connection, a BillingClient.BillingResponseCode; -1 before the
     * first.
     */
    public int billingClientResponseCode = -1;

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    private boolean serviceConnected;
    /** The BillingClient.SkuType of the purchase flow last started. */
    private String flowSkuType;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        startServiceConnection(() -> {
            listener.onBillingClientSetupFinished();
            queryPurchases(null);
        }, null);
    }

    /**
     * Starts the store's purchase flow for the product sku of the given BillingClient.SkuType; a
     * product the store does not know ends the flow.
     */
    public void initiatePurchaseFlow(String sku, String billingType) {
        flowSkuType = billingType;
        querySkuDetailsAsync(billingType, Collections.singletonList(sku), (result, details) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()) {
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
            } else {
                Logger.INSTANCE.warning("No purchase of " + sku + ": " + result.getDebugMessage());
            }
        });
    }

    /**
     * The store's details of the products; without a store the listener gets the failure and null.
     */
    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener detailsListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        executeServiceRequest(() -> billingClient.querySkuDetailsAsync(params, detailsListener),
                failure -> detailsListener.onSkuDetailsResponse(failure, null));
    }

    /**
     * Consumes a bought product, so it can be bought again; the listener hears of it when the store
     * consumed it.
     */
    public void consumeAsync(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        executeServiceRequest(() -> billingClient.consumeAsync(params, (result, token) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                listener.onConsumeFinished(token, result.getResponseCode());
            } else {
                Logger.INSTANCE.warning("Purchase not consumed: " + result.getDebugMessage());
            }
        }), null);
    }

    /**
     * Asks the store for the user's purchases (products and subscriptions). Each one goes to the
     * listener's onPurchasesUpdated; then, when given, queried gets them all (an empty list, with the
     * failure, when the store cannot be reached).
     */
    public void queryPurchases(@Nullable PurchasesResponseListener queried) {
        executeServiceRequest(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inAppResult, inApp) ->
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                    List<Purchase> all = new ArrayList<>();
                    for (Purchase purchase : inApp) {
                        handlePurchase(purchase, BillingClient.SkuType.INAPP);
                        all.add(purchase);
                    }
                    for (Purchase purchase : subs) {
                        handlePurchase(purchase, BillingClient.SkuType.SUBS);
                        all.add(purchase);
                    }
                    if (queried != null) {
                        queried.onQueryPurchasesResponse(subsResult, all);
                    }
                })), failure -> {
            if (queried != null) {
                queried.onQueryPurchasesResponse(failure, Collections.emptyList());
            }
        });
    }

    /**
     * The store's answer to a purchase flow.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, flowSkuType);
            }
        } else {
            Logger.INSTANCE.log("Purchase flow ended without a purchase: " + result.getResponseCode());
        }
    }

    /**
     * Reports a completed purchase; a subscription not yet acknowledged is acknowledged first and then
     * reported as bought.
     */
    private void handlePurchase(Purchase purchase, String skuType) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        listener.onPurchasesUpdated(purchase);
        if (BillingClient.SkuType.SUBS.equals(skuType) && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            executeServiceRequest(() -> billingClient.acknowledgePurchase(params, result -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onSubscriptionPurchased();
                }
            }), null);
        }
    }

    private void executeServiceRequest(Runnable request, @Nullable Consumer<BillingResult> unavailable) {
        if (serviceConnected) {
            request.run();
        } else {
            startServiceConnection(request, unavailable);
        }
    }

    private void startServiceConnection(Runnable connected, @Nullable Consumer<BillingResult> unavailable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                billingClientResponseCode = result.getResponseCode();
                if (billingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                    serviceConnected = true;
                    connected.run();
                } else {
                    Logger.INSTANCE.warning("Billing unavailable: " + result.getDebugMessage());
                    if (unavailable != null) {
                        unavailable.accept(result);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                serviceConnected = false;
            }
        });
    }
}
