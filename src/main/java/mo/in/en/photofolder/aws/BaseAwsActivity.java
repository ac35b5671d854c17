/*
 * Sets up the signed-in user's S3 and API Gateway clients when the activity is created, and gives
 * subclasses helpers for a banner ad, a progress dialog and a capacity dialog. onCreate reads the
 * cached identity and builds both clients. onStart opens a DbHelper and calls updateUser, which
 * posts usage counters from shared preferences to the updateUser endpoint on a worker thread at
 * most once a day; onStop closes the helper. An ad appears only if setAdContainer ran before
 * loadAd, and onPause, onResume and onDestroy pass the lifecycle on to the AdView.
 */
package mo.in.en.photofolder.aws;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.util.IOUtils;
import com.amazonaws.util.StringUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import prefs.AppPrefs;
import data.DbHelper;
import mo.in.en.photofolder.R;
import mo.in.en.photofolder.aws.utils.AwsClient;

import org.json.JSONObject;

/**
 * Subclasses must let super.onCreate run before using preferences, userId, s3Client or apiClient,
 * since all four stay null until then.
 */
public class BaseAwsActivity extends AppCompatActivity {
    IdentityManager identityManager;
    /**
     * Built once in onCreate from the credentials returned at that moment, not from the provider
     * itself.
     */
    AmazonS3Client s3Client;
    SharedPreferences preferences;
    /**
     * Cached identity ID, sent as user_id by updateUser; a copy without the region prefix is saved
     * as awsUserId.
     */
    String userId;
    /**
     * Only valid between onStart, which creates it, and onStop, which closes it.
     */
    DbHelper dbHelper;
    /**
     * Holds the most recent capacity dialog; each showCapacityDialog call replaces it.
     */
    AlertDialog alertDialog;
    /**
     * Set through setAdContainer; while it is null, loadAd does nothing.
     */
    private LinearLayout adContainer;
    private AdView adView = null;
    /**
     * Generated API Gateway client for AwsClient; updateUser calls execute on it from a background
     * thread.
     */
    AwsClient apiClient;

    /**
     * Returns early when no container is set or when the AD_VIEW preference is false; the default
     * is true, so ads show unless that preference is turned off. Each call inflates and adds
     * another ad layout to the container.
     */
    public void loadAd() {
        if (adContainer == null) return;
        if( !AppPrefs.get(this).getBoolean("AD_VIEW", true) ) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout adLayout = (RelativeLayout) inflater.inflate(R.layout.ad_admob, null);
        adContainer.addView(adLayout);
        adContainer.setVisibility(View.VISIBLE);

        // Kept in a field so the pause, resume and destroy callbacks can reach it.
        adView = adContainer.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Shows total capacity (cloud_capacity, default 100) and used count (savedImageCount, default
     * 0), e.g. 100 and 37. The dialog cannot be cancelled, so the positive button is the only way
     * to close it.
     */
    public void showCapacityDialog(){
        final int used = preferences.getInt( "savedImageCount", 0);
        final int capacity = preferences.getInt( "cloud_capacity", 100);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.layout_capaciy, null);

        // Kept in the capacityView field, while the used-count view stays local to this method.
        this.capacityView = dialogView.findViewById(R.id.capacity_total);
        this.capacityView.setText( getString(R.string.capacity_total, capacity));
        TextView usedView = dialogView.findViewById(R.id.capacity_used);
        usedView.setText( getString(R.string.capacity_used, used));
        Button up = dialogView.findViewById(R.id.adCapacityUp);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseAwsActivity.this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // show builds and displays the dialog in one step; keeping the result allows dismissing it
        // later.
        alertDialog = builder.show();
    }

    /**
     * Null until the first showProgress; replaced by a new dialog whenever the old one is not
     * showing.
     */
    ProgressDialog progressDialog;

    TextView capacityView;

    /**
     * Has no effect before showProgress or after dismissProgress, because the text changes only
     * while the dialog is visible.
     */
    public void updateProgressMessage(String msg){
        if( this.progressDialog != null && this.progressDialog.isShowing() ){
            this.progressDialog.setMessage(msg);
        }
    }

    /**
     * Reuses a dialog that is already showing instead of stacking a second one; a new dialog
     * starts with "Loading..." and ignores touches outside it.
     */
    public void showProgress(){
        if( this.progressDialog == null || this.progressDialog.isShowing() == false ) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog is showing; cancel also fires any cancel listener before
     * dismissing.
     */
    public void dismissProgress(){
        if( this.progressDialog != null && this.progressDialog.isShowing() ){
            this.progressDialog.cancel();
        }
    }

    public void updateUser(){
        // The default of 0 means a first run always passes the daily check below.
        final long lastUpdated = this.preferences.getLong("updateUserDate", 0);
        final long currentDateTime = Calendar.getInstance().getTimeInMillis();
        // Report the user at most once a day
        if( lastUpdated + TimeUnit.DAYS.toMillis(1) > currentDateTime){
            return;
        }
        // Manufacturer, model and API level joined by single spaces.
        final String device = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT;
        final String nickname = this.preferences.getString("MY_NICKNAME", "");
        // Language code only, e.g. "ja", with no country part.
        final String area = Locale.getDefault().getLanguage();

        // Create request Map object
        Map<String, String> parameters = new HashMap<>();
        parameters.put("user_id", this.userId);
        parameters.put("device", device);
        parameters.put("area", area);
        parameters.put("nick_name", nickname);
        parameters.put("push_token", "");
        int capacity_used = this.preferences.getInt("savedImageCount", 0);
        int capacity = this.preferences.getInt("cloud_capacity", 100);
        int open_count = this.preferences.getInt("open_count", 0);
        int photobook_click = this.preferences.getInt("photobook_click", 0);
        int photobook_print = this.preferences.getInt("photobook_print", 0);
        int photobook_print_finish = this.preferences.getInt("photobook_print_finish", 0);

        parameters.put("open_count", String.valueOf(open_count));
        parameters.put("capacity", String.valueOf(capacity));
        parameters.put("capacity_used", String.valueOf(capacity_used));
        // Three counters joined by underscores, e.g. 5 clicks, 2 prints and 1 finished print give
        // "5_2_1".
        parameters.put("photobook", String.valueOf(photobook_click)+"_"+String.valueOf(photobook_print)+"_"+String.valueOf(photobook_print_finish));
        // Content-Length below uses this UTF-8 byte length, not the character count, which differs
        // for non-ASCII nicknames.
        byte[] content = new JSONObject(parameters).toString().getBytes(StringUtils.UTF8);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The request is built on the calling thread; only its execution moves to the worker
        // thread.
        final ApiRequest request =
                new ApiRequest(apiClient.getClass().getSimpleName())
                .withPath("/v1/updateUser")
                .withHttpMethod(HttpMethodName.valueOf("POST"))
                .withHeaders(headers)
                .addHeader("Content-Length", String.valueOf(content.length))
                .withBody(content);

        // Android forbids network calls on the main thread, so the blocking execute runs here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("moumou", "Invoking API w/ Request : " +
                            request.getHttpMethod() + ":" + request.getPath());
                    final ApiResponse response = apiClient.execute(request);
                    final InputStream responseContentStream = response.getContent();
                    if (responseContentStream != null) {
                        // The body is read only to be logged.
                        final String responseData = IOUtils.toString(responseContentStream);
                        Log.d("moumou", "Response : " + responseData);
                    }
                    // The date is saved only when the status code equals 200. Any other value, or an
                    // exception, leaves it unchanged, so the next onStart tries again.
                    if ( response.getStatusCode() == 200){
                        preferences.edit().putLong("updateUserDate", currentDateTime).apply();
                    }
                } catch(final Exception exception) {
                    Log.e("moumou", exception.getMessage(), exception);
                    exception.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Expects sign-in to have finished before any subclass starts, since getCachedUserID must
     * return an ID for the replace call below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = AppPrefs.get(this);
        identityManager = IdentityManager.getDefaultIdentityManager();
        s3Client = new AmazonS3Client(
                IdentityManager.getDefaultIdentityManager().getCredentialsProvider().getCredentials());
        userId = IdentityManager.getDefaultIdentityManager().getCachedUserID();
        // e.g. "ap-northeast-1:abc" is saved as "abc".
        preferences.edit().putString("awsUserId", userId.replace("ap-northeast-1:","")).apply();

        // Takes its credentials from AWSMobileClient, while the S3 client above uses
        // IdentityManager's provider, so both must be ready before this activity is created.
        apiClient = new ApiClientFactory()
                .credentialsProvider(AWSMobileClient.getInstance().getCredentialsProvider())
                .region("ap-northeast-1")
                .build(AwsClient.class);


    }

    @Override
    public void onDestroy() {
        // adView is null when loadAd never ran or returned early.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    public void setAdContainer(LinearLayout view){
        adContainer = view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh helper on each start, matched by close in onStop.
        dbHelper = new DbHelper(this);

        // Runs on every start, but the date check inside allows at most one network call a day.
        updateUser();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if( dbHelper != null ){
            dbHelper.close();
        }
    }
}
