// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing). There is
// no Play Store or server here: every purchase is answered "not purchased" (ITEM_UNAVAILABLE, no
// purchases), posted to the main looper like the real asynchronous answer. Only a test can make
// it answer "purchased", through setPurchasedForTests; no app code calls that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponseCode() {
        }
    }

    private static boolean purchasedForTests;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook only: makes the next purchases answer OK with the asked product. */
    public static void setPurchasedForTests(boolean purchased) {
        purchasedForTests = purchased;
    }

    /**
     * Takes a product id and returns nothing here, where the library takes BillingFlowParams,
     * returns a BillingResult and needs a connected client.
     */
    public void launchBillingFlow(Activity activity, final String productId) {
        final boolean purchased = purchasedForTests;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                if (purchased) {
                    purchases.add(new Purchase(productId));
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE), purchases);
                }
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
