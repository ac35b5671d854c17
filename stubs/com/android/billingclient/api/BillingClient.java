// Stand-in for the Google Play Billing client: no store is reached, so every purchase is answered unpaid; only a test's own setPaid call makes it paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, String productId);
    }

    private static boolean paid;
    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: makes the store answer the purchase as paid (or unpaid again). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public boolean isPurchased(String productId) {
        return paid;
    }

    public void launchBillingFlow(Activity activity, String productId) {
        listener.onPurchasesUpdated(paid ? OK : BILLING_UNAVAILABLE, productId);
    }
}
