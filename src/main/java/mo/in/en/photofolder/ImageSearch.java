/*
 * Shows a web image search in a WebView and saves a long-pressed image into one of the app's photo
 * folders. onCreate loads the folder list once into two parallel lists. A long press on an image
 * passes its address to chooseFolderAndSave, whose single-choice dialog maps the checked row back
 * to a folder id by index. saveImage then downloads the file on a worker thread, inserts a
 * photo_tb row, and reports the outcome with a toast on the UI thread. The back key walks the
 * WebView history before it leaves the screen.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import util.PhotoDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lets the user search images on the web and save a long-pressed image into a photo folder.
 */
public class ImageSearch extends BaseActivity {

    /**
     * goSearch appends the URL-encoded search text to this prefix.
     */
    private final String searchUrl = "https://www.bing.com/images/search?q=";
    private WebView webView;
    private EditText searchText;
    /**
     * The dialog shows folderNames, and the id at the same index is the one saved, so the two
     * lists must only ever be filled together.
     */
    private final ArrayList<String> folderNames = new ArrayList<>();
    private final ArrayList<String> folderIds = new ArrayList<>();

    /** Fills folderNames and folderIds in step from floder_tb columns 1 and 0. */
    private void loadFolders() {
        PhotoDatabase photoDb = new PhotoDatabase(this);
        Cursor cur = photoDb.queryAll("floder_tb");
        while (cur.moveToNext()) {
            folderNames.add(cur.getString(1));
            folderIds.add(cur.getString(0));
        }
        cur.close();
        photoDb.close();
    }

    private void chooseFolderAndSave(final String imageUrl) {
        final ListView listView = new ListView(this);
        listView.setBackgroundResource(R.color.white);
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, folderNames));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(R.drawable.ic_launcher_alubm);
        adb.setTitle(R.string.select_folder);
        adb.setView(listView);
        adb.setNegativeButton(android.R.string.cancel, null);
        adb.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getCheckedItemPosition gives INVALID_POSITION when no row was chosen, so
                        // pressing OK then just closes the dialog without saving.
                        int position = listView.getCheckedItemPosition();
                        if (position == ListView.INVALID_POSITION) {
                            return;
                        }
                        // The position indexes folderIds because the adapter's rows are
                        // folderNames in the order loadFolders filled them.
                        saveImage(imageUrl, folderIds.get(position));
                    }
                });
        adb.show();
    }

    /** Downloads the image into the app's pictures folder off the main thread, then files it. */
    private void saveImage(final String imageUrl, final String folderId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One Calendar reading supplies both the file name and the stored date, so the two
                // always describe the same moment.
                Calendar cal = Calendar.getInstance();
                // The millisecond time keeps names distinct for saves made in different
                // milliseconds.
                String photoName = "3q_" + cal.getTimeInMillis() + ".jpg";
                // The app-specific pictures folder lies in the app's own storage, so writing there
                // needs no storage permission on current Android versions.
                File photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoName);
                boolean saved = false;
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    OutputStream out = new FileOutputStream(photoFile);
                    byte[] buf = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    ContentValues values = new ContentValues();
                    values.put("path", photoFile.getAbsolutePath());
                    values.put("folder_id", folderId);
                    values.put("photo_name", photoName);
                    // Calendar months are zero-based, hence the +1; no part is zero-padded, so
                    // month index 2 and day 5 are stored as year/3/5.
                    values.put("date", cal.get(Calendar.YEAR) + "/"
                            + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH));
                    values.put("myorder", "");
                    PhotoDatabase photoDb = new PhotoDatabase(ImageSearch.this);
                    photoDb.insert("photo_tb", values);
                    photoDb.close();
                    // Reached only when the download, the file write and the insert have all
                    // succeeded.
                    saved = true;
                } catch (Exception e) {
                    // Any failure, such as a bad address or a network error, deletes the partly
                    // written file; the row is inserted only after the file is complete, so a
                    // failed save leaves no row pointing at the deleted file.
                    photoFile.delete();
                }
                // The toast must be shown on the UI thread, so the result is captured in a final
                // int for the posted Runnable.
                final int message = saved ? R.string.saved : R.string.try_again;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ImageSearch.this, getString(message), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    public void goSearch(View view) {
        // Uri.encode escapes spaces and reserved characters, so the typed text arrives as a single
        // query value.
        webView.loadUrl(searchUrl + Uri.encode(searchText.getText().toString()));
    }

    public void goInfo(View view) {
        View infoView = getLayoutInflater().inflate(R.layout.imagesearch_info, null);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.imagesearchguide);
        b.setView(infoView);
        b.setNegativeButton(android.R.string.ok, null);
        b.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagesearch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.imagesearch);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchText = findViewById(R.id.my_search);
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage let the results page run its scripts, and a plain
        // WebViewClient keeps link taps inside this WebView instead of handing them to a browser.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // A long-press on an image hands its address to the folder dialog.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test reflects the last touch; for both image types getExtra holds the
                // image's source address, and returning false for anything else leaves the long
                // press to the WebView.
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    chooseFolderAndSave(result.getExtra());
                    return true;
                }
                return false;
            }
        });

        // Folders are read once per creation, so a folder added while this screen is open appears
        // only after the screen is recreated.
        loadFolders();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when the WebView has no earlier page
        // does the activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
