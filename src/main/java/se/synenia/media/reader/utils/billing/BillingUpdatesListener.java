package se.synenia.media.reader.utils.billing;

import com.android.billingclient.api.Purchase;

/**
 * What BillingManager reports, on the main thread.
 */
public interface BillingUpdatesListener {
    /**
     * The store consumed the purchase with this token; result is a BillingClient.BillingResponseCode.
     */
    void onConsumeFinished(String token, int result);

    /**
     * A completed purchase, from a purchase flow or from the purchases the store holds.
     */
    void onPurchasesUpdated(Purchase purchase);

    /**
     * A subscription bought in a purchase flow was acknowledged.
     */
    void onSubscriptionPurchased();

    /**
     * The store connection is up.
     */
    void onBillingClientSetupFinished();
}
