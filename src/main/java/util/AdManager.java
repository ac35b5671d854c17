/*
 * Runs the no_ads purchase through BillingClient and records it by writing AD_VIEW false to the
 * default preferences. setup must be called first, since requestNoAds uses the client it creates.
 * Toasts go to whichever activity was passed in last.
 */
package util;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;

import mo.in.en.photofolder.R;
import prefs.AppPrefs;

/**
 * The no-ads purchase. A paid purchase (or one already owned at setup) turns the AD_VIEW
 * preference off, which hides the banners.
 */
public class AdManager implements BillingClient.PurchasesUpdatedListener {
    public static final String NO_ADS = "no_ads";
    private Activity activity;
    private BillingClient billingClient;

    public void setup(Activity activity) {
        this.activity = activity;
        billingClient = new BillingClient(activity, this);
        if (billingClient.isPurchased(NO_ADS)) {
            // commit writes synchronously, so the setting is stored before setup returns.
            AppPrefs.get(activity).edit().putBoolean("AD_VIEW", false).commit();
        }
    }

    public void requestNoAds(Activity activity) {
        this.activity = activity;
        billingClient.launchBillingFlow(activity, NO_ADS);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, String productId) {
        // Any code other than OK shows the failure toast and leaves AD_VIEW unchanged.
        if (responseCode == BillingClient.OK) {
            AppPrefs.get(activity).edit().putBoolean("AD_VIEW", false).commit();
            Toast.makeText(activity, R.string.setted_ads, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.no_ads_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
