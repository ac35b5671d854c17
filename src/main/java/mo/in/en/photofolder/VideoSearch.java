/*
 * Hosts an in-app browser that opens homeUrl and lets the user file the video page on screen into
 * one of the app's video folders. Folder names and ids are read once in onCreate into two parallel
 * lists. The floating button runs confirmSaveLink, then chooseFolderAndSave, which takes the video
 * id from the current page URL and inserts a row into video_tb under the picked folder's id.
 * onStart shows a hint dialog until the user turns it off. The back key steps through the browser
 * history before closing the activity.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import base.BaseActivity;
import settings.PreferenceHelper;
import util.FileUtils;
import util.PhotoDatabase;

import java.util.ArrayList;
import java.util.Calendar;

public class VideoSearch extends BaseActivity {

    /**
     * First page loaded into the WebView in onCreate.
     */
    private final String homeUrl = "https://m.youtube.com/";
    FloatingActionButton favoriteButton;
    private WebView webView;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private final String pathKey = "path";
    private final String folderIdKey = "folder_id";
    private final String videoNameKey = "video_name";
    private final String dateKey = "date";
    private final String orderKey = "myorder";
    /**
     * Parallel lists: index i in both refers to the same folder row, so the position checked in
     * the folder dialog picks the matching id from folderIds.
     */
    private final ArrayList<String> folderNames = new ArrayList<>();
    private final ArrayList<String> folderIds = new ArrayList<>();

    /**
     * Column 1 is read as the folder name and column 0 as its id. Any exception stops the read
     * silently, and the lists keep whatever rows were added before it, so the dialog may offer
     * fewer folders or none.
     */
    private void loadFolders() {
        try {
            PhotoDatabase photoDb = new PhotoDatabase(this);
            Cursor cur = photoDb.queryAll("video_floder_tb");
            while (cur.moveToNext()) {
                folderNames.add(cur.getString(1));
                folderIds.add(cur.getString(0));
            }
            cur.close();
            photoDb.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * The dialog lists the folder names copied from folderNames at call time; only the OK button
     * writes to the database.
     */
    private void chooseFolderAndSave() {
        final String[] folderNameArray = folderNames.toArray(new String[folderNames.size()]);
        final ListView listView = new ListView(this);
        listView.setBackgroundResource(R.color.white);

        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, folderNameArray));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(R.drawable.ic_launcher_alubm);
        adb.setTitle(R.string.select_folder);
        adb.setView(listView);

        adb.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        adb.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no folder checked, OK just closes the dialog and saves nothing.
                        if (listView.getCheckedItemPosition() == -1) {

                            return;
                        }
                        String pageUrl = webView.getUrl();
                        if (pageUrl == null) {
                            return;
                        }
                        // Only a page whose URL carries a query value (the video id) can be saved
                        String[] videoPart = pageUrl.split("=");
                        if (videoPart.length < 2) {
                            return;
                        }
                        // Parameters after the video id are not part of it.
                        String videoId = videoPart[1].split("&")[0];
                        PhotoDatabase photoDb = new PhotoDatabase(VideoSearch.this);
                        // Same index as in folderNames, so folderIds at this position is the
                        // chosen folder's id.
                        int position = listView.getCheckedItemPosition();
                        Calendar cal = Calendar.getInstance();
                        int year = cal.get(Calendar.YEAR);
                        // Calendar.MONTH counts from 0, so 1 is added; the stored date has no zero
                        // padding, so month 3 is written as 3, not 03.
                        int month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        ContentValues values = new ContentValues();
                        // The "YOUTUBE:" prefix is stored together with the id in the path column.
                        values.put(pathKey, "YOUTUBE:" + videoId);
                        values.put(folderIdKey, folderIds.get(position));
                        values.put(videoNameKey, webView.getTitle());
                        values.put(dateKey, year + "/" + month + "/" + day);
                        // Order and duration are stored as empty strings.
                        values.put(orderKey, "");
                        values.put("duration", "");
                        photoDb.insert("video_tb", values);
                        photoDb.close();
                    }
                });
        adb.show();
    }

    /**
     * "Don't show next time" writes false under the key that onStart reads, so the hint stops
     * appearing; OK only closes it for this time.
     */
    public void showInfoDialog() {

        AlertDialog.Builder hintBuilder = new AlertDialog.Builder(
                VideoSearch.this);
        hintBuilder.setTitle(getString(R.string.hint));
        hintBuilder.setMessage(getString(R.string.video_search_hint));
        hintBuilder.setNegativeButton(
                getString(R.string.noshow_nexttime),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("IS_SHOW_VIDEO_SEARCH_INFO", false);
                        // commit writes the preference synchronously before returning.
                        editor.commit();
                    }
                });
        hintBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        hintBuilder.show();
    }

    /**
     * A yes answer opens the folder chooser; the save itself happens only after a folder is picked
     * there.
     */
    public void confirmSaveLink() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.is_save_video_link));
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        chooseFolderAndSave();
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Behaves like the toolbar home button, handing off to onBackPressed.
     */
    public void goClose(View view) {
        onBackPressed();
    }

    /**
     * Shows a guide dialog whose content is inflated from the imagesearch_info layout, with a
     * single button that closes it.
     */
    public void goInfo(View view) {
        View infoView = getLayoutInflater().inflate(R.layout.imagesearch_info, null);
        AlertDialog.Builder guideBuilder = new AlertDialog.Builder(this);
        guideBuilder.setTitle(R.string.imagesearchguide);
        guideBuilder.setView(infoView);
        guideBuilder.setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        guideBuilder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videosearch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.video_search);
        toolbar.setTitleTextColor(getResources().getColor(
                R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // prefs must be set here, since onStart, which runs after onCreate, reads it.
        prefs = PreferenceHelper.getDefaultPreferences(this);

        favoriteButton = (FloatingActionButton) findViewById(R.id.favoriteFB);

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSaveLink();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the site's pages to run in the WebView.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);

        // allow JavaScript to open new windows automatically.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // allow location when page request a location
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(true);


        // Pressing back while the spinner shows stops the load, then goes back one page or, with
        // no history, finishes the activity, and finally cancels the dialog.
        progressDialog = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
                webView.stopLoading();
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                this.cancel();
            }
        };
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("  Loading...  ");

        // The spinner is shown on every page start and hidden at page finish or at the first new
        // picture, whichever comes first; the isShowing checks keep the second event from
        // dismissing it again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Drawn content can arrive before onPageFinished, so the spinner is also hidden here.
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        webView.loadUrl(homeUrl);

        // Folders are loaded at the end of onCreate, so both lists are filled before the user can
        // press the button.
        loadFolders();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: it walks the WebView history first and only finishes the
        // activity, with the transition, when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
                FileUtils.applyTransition(VideoSearch.this);
            }
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow enabled in onCreate acts like back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Defaults to true, so the hint shows on every start until the user chooses not to see it
        // again.
        boolean showHint = prefs.getBoolean("IS_SHOW_VIDEO_SEARCH_INFO",
                true);
        if (showHint) {
            showInfoDialog();
        }
    }
}
