/*
 * Shows web content with back, forward and refresh buttons: an HTML page built by HtmlProvider
 * when the intent's pageType is 1, otherwise the URL passed in the intent. The client classes
 * handle tel:, mailto: and backto: links, drive two progress bars and keep the navigation buttons
 * in step with the WebView history. A backto: link containing "success" raises the
 * photobook_print_finish counter that BaseAwsActivity reports. In pageType 1, both the back key
 * and the close button ask for confirmation before leaving.
 */
package mo.in.en.photofolder.aws;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;

import data.HtmlProvider;
import prefs.AppPrefs;
import mo.in.en.photofolder.R;

public class NFWebviewActivity extends AppCompatActivity implements View.OnClickListener {
    private String title = "";
    private String url = "";
    private  String htmlContent = "";
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private ProgressBar loadingIndicator = null;
    private ImageButton backButton = null;
    private ImageButton forwardButton = null;
    private ImageButton refreshButton = null;
    private ImageButton shareButton = null;
    /**
     * 1 selects the generated photobook page; anything else loads the intent URL. Stays 0 when the
     * intent has no extras or no pageType key.
     */
    private int pageType = 0;

    /**
     * Enables each button only when the WebView has history in that direction; needs the buttons
     * from onCreate to be set.
     */
    private void updateNavButtons() {
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
    }


    /**
     * In photobook mode, the activity finishes only after the user confirms, and the back key
     * never steps through WebView history; in other modes the default behaviour closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if( this.pageType == 1 ) {
            new AlertDialog.Builder(this)
                    .setMessage("フォトブックの編集をキャンセルしますか？")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create().show();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * The state refresh at the end happens at once, and the page callbacks refresh it again once
     * navigation actually starts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.web_view_btn_back) webView.goBack();
        else if (id == R.id.web_view_btn_forward) webView.goForward();
        else if (id == R.id.web_view_btn_refresh) webView.reload();
        if( id == R.id.back ){
            onBackPressed();
        }
        updateNavButtons();
    }


    /**
     * Returning true from shouldOverrideUrlLoading keeps the WebView from loading that URL itself.
     */
    public class WebViewClientImpl extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }else if (url.startsWith("mailto:")) {
                String address = url.replaceFirst("mailto:", "").trim();
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                startActivity(email);
                return true;
            }else if (url.startsWith("backto:")) {
                if( url.contains("success") ){
                    SharedPreferences preferences = AppPrefs.get(NFWebviewActivity.this);
                    int photobook_print_finish = preferences.getInt("photobook_print_finish", 0);
                    preferences.edit().putInt("photobook_print_finish", photobook_print_finish+1).apply();
                }
                finish();
                return true;
            }else{
                // Every other URL falls back to the default handling, which loads it in this
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // loadingIndicator shows page load start to finish; progressBar shows percent progress.
            loadingIndicator.setVisibility(View.VISIBLE);
            updateNavButtons();
        }

        public void onPageFinished(WebView view, String url) {
            loadingIndicator.setVisibility(View.GONE);
            updateNavButtons();
        }
    }

    public class WebChromeClientImpl extends WebChromeClient {
        /**
         * The dialog cannot be cancelled, so one of its two buttons always answers the callback;
         * the false third argument means the choice is not remembered and the prompt can appear
         * again.
         */
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            AlertDialog dialog = new AlertDialog.Builder(NFWebviewActivity.this)
                    .setMessage(origin + " が位置情報の利用を求めています。許可しますか？")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            callback.invoke(origin, true, false);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            callback.invoke(origin, false, false);
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Example: progress 30 shows the bar at 30%, and 100 hides it; the bar comes back at the
         * next load's first value below 100.
         */
        public void onProgressChanged(WebView view, int progress) {
            if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
            if (progress == 100)
                progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_nfwebview );
        // getInt returns 0 when the key is missing, which selects URL mode.
        if( getIntent().getExtras() != null ) {
            pageType = getIntent().getExtras().getInt("pageType");
        }
        this.title = getIntent().getStringExtra("title");
        loadingIndicator = findViewById(R.id.web_view_progress1);
        progressBar = findViewById(R.id.web_view_progress2);
        webView = findViewById(R.id.webView);

        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeClientImpl());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true); // allow pinch to zooom
        webView.getSettings().setSupportZoom(true); // allow zoom
        // JavaScript, DOM storage and file access are switched on here so the loaded pages can use
        // them.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //for location services
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Built-in zoom stays on but the on-screen controls are hidden, leaving only pinch zoom.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSaveFormData(false);


        if( pageType == 1 ){

            // The HTML is rebuilt every time the activity is created.
            htmlContent = HtmlProvider.getInstance().build();
            // As base64, so the page's "#", "%" and non-ASCII text reach the WebView as written.
            webView.loadData( Base64.encodeToString(htmlContent.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html" , "base64" );

        }else {
            this.url = getIntent().getStringExtra("url");
            // Page callbacks arrive after onCreate returns, so the buttons found below are set
            // before updateNavButtons runs from them.
            webView.loadUrl(this.url);

        }


        backButton = findViewById(R.id.web_view_btn_back);
        forwardButton = findViewById(R.id.web_view_btn_forward);
        refreshButton = findViewById(R.id.web_view_btn_refresh);
        shareButton = findViewById(R.id.web_view_btn_share);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Before any page loads the history is empty, so both buttons start disabled.
        updateNavButtons();

        // Routed through onBackPressed, so the photobook confirmation applies to the close button
        // too.
        findViewById(R.id.closePage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
