/*
 * Shared base for the video grid screens: subclasses call one of three loaders to refill
 * videoData's item list in place, then show it through gridAdapter and gridView. loadUnfiledVideos
 * first reads every saved path from video_tb and then skips those paths while walking the
 * MediaStore video query. loadFiledVideos and loadFolderVideos both read video_tb through
 * loadSavedRows, with or without a folder filter. sortOrder sets the direction of each query's
 * date ordering. A receiver registered in onCreate and removed in onDestroy copies the PHOTOGRID
 * broadcast's flag into dataUpdated.
 */
package base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.VideoItem;
import model.VideoList;
import prefs.AppPrefs;
import util.PhotoDatabase;
import util.VideoGridAdapter;

/**
 * Base of the video grids: the list of videos, the grid,
 * the folder id and name, the sort order ("1" newest first, "2" oldest first), the preferences,
 * the PHOTOGRID update flag, and the loaders. Device videos are the MediaStore videos that no
 * video folder holds yet; saved videos are the video_tb rows.
 */
public class BaseGridActivity extends BaseActivity {
    public VideoList videoData = new VideoList();
    public VideoGridAdapter gridAdapter;
    public GridView gridView;
    public String folderId;
    public String folderName;
    public String sortOrder = "1";
    public SharedPreferences preferences;
    /**
     * Set by updateReceiver from the IS_UPDATED_DATA extra; a broadcast without that extra resets
     * it to false.
     */
    public boolean dataUpdated = false;

    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dataUpdated = intent.getBooleanExtra("IS_UPDATED_DATA", false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only broadcasts whose action is exactly the package name plus ".PHOTOGRID" reach the
        // receiver; the matching unregister in onDestroy must stay paired with this call.
        registerReceiver(updateReceiver, new IntentFilter(getPackageName() + ".PHOTOGRID"));
        preferences = AppPrefs.get(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    public void initCommon() {
        initAds();
        preferences = AppPrefs.get(this);
    }

    /** Device videos not yet in a video folder. */
    public void loadUnfiledVideos() {
        List<VideoItem> items = videoData.getItems();
        // Clearing in place keeps the list object that videoData hands out; if the MediaStore
        // query below returns null, the list is left empty.
        items.clear();
        // Holds the path of every video_tb row, so a video filed in any folder is kept out of the
        // device list.
        List<String> savedPaths = new ArrayList<String>();
        PhotoDatabase db = new PhotoDatabase(this);
        Cursor rows = db.getReadableDatabase().query("video_tb", new String[]{"path"}, null, null, null, null, null);
        while (rows.moveToNext()) {
            savedPaths.add(rows.getString(0));
        }
        rows.close();
        db.close();

        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION};
        // Any sortOrder other than "2", null included, sorts descending.
        Cursor cur = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, "date_added " + ("2".equals(sortOrder) ? "ASC" : "DESC"));
        if (cur == null) return;
        while (cur.moveToNext()) {
            String path = cur.getString(0);
            // Rows without a file path are skipped, as are videos whose path exactly equals a
            // saved path.
            if (path == null || savedPaths.contains(path)) continue;
            VideoItem item = new VideoItem();
            item.setPath(path);
            item.setName(cur.getString(1));
            // DATE_ADDED is in seconds since the epoch and Date takes milliseconds, so 1600000000
            // becomes 1600000000000; the result is formatted in the device's time zone.
            item.setDate(new SimpleDateFormat("yyyy/MM/dd").format(new Date(cur.getLong(2) * 1000)));
            item.setDuration(cur.getString(3));
            items.add(item);
        }
        cur.close();
    }

    /** Every video_tb row. */
    public void loadFiledVideos() {
        loadSavedRows(null, null);
    }

    /** The video_tb rows of folderId. */
    public void loadFolderVideos() {
        // folderId must be set before this is called, since it is bound as the only selection
        // argument.
        loadSavedRows("folder_id = ?", new String[]{folderId});
    }

    /**
     * where and args go to the query unchanged, so null for both returns every row; columns are
     * looked up by name, and getColumnIndexOrThrow throws IllegalArgumentException if one is
     * missing; rows are ordered by the stored date values as SQLite compares them.
     */
    private void loadSavedRows(String where, String[] args) {
        List<VideoItem> items = videoData.getItems();
        items.clear();
        PhotoDatabase db = new PhotoDatabase(this);
        Cursor c = db.getReadableDatabase().query("video_tb", null, where, args, null, null,
                "date " + ("2".equals(sortOrder) ? "asc" : "desc"));
        while (c.moveToNext()) {
            VideoItem item = new VideoItem();
            item.setId(c.getString(c.getColumnIndexOrThrow("id")));
            item.setPath(c.getString(c.getColumnIndexOrThrow("path")));
            item.setName(c.getString(c.getColumnIndexOrThrow("video_name")));
            item.setDate(c.getString(c.getColumnIndexOrThrow("date")));
            item.setDuration(c.getString(c.getColumnIndexOrThrow("duration")));
            items.add(item);
        }
        c.close();
        db.close();
    }
}
