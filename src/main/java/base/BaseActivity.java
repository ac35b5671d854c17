/*
 * Adds a banner ad and permission checks on top of AppCompatActivity for subclasses. A subclass
 * passes its container to setupAdLayout before calling initAds, and the lifecycle overrides then
 * pause, resume and destroy the one AdView that initAds created.
 */
package base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import mo.in.en.photofolder.R;
import prefs.AppPrefs;

/**
 * Base of the main screens: the banner in the screen's ad container (unless the "AD_VIEW"
 * preference is false) and the runtime permission checks.
 */
public class BaseActivity extends AppCompatActivity {
    public static final int PERMISSION_REQUEST = 1;
    private LinearLayout adContainer;
    private AdView adView;

    public void setupAdLayout(LinearLayout adLayout) {
        adContainer = adLayout;
    }

    public void initAds() {
        // With no container yet, or an ad already built, this returns early, so repeated calls add
        // at most one banner.
        if (adContainer == null || adView != null) return;
        // The preference defaults to true, so a missing key still shows ads.
        if (!AppPrefs.get(this).getBoolean("AD_VIEW", true)) return;
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ad_admob, null);
        adContainer.addView(layout);
        adContainer.setVisibility(View.VISIBLE);
        adView = layout.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void prepareContent() {
    }

    public void startBase() {
    }

    public boolean checkPermission() {
        return checkPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkStoragePermission() {
        return checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean checkPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole group is requested, not only the missing permission. The answer
                // arrives in onRequestPermissionsResult with PERMISSION_REQUEST, so callers act on
                // false by waiting.
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
                return false;
            }
        }
        // Reached when every permission is already granted, or when none were passed.
        return true;
    }

    @Override
    protected void onPause() {
        // The ad pauses before the activity does, and it resumes only after super.onResume.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
}
