/*
 * Lists the device's videos from MediaStore, oldest first, with each row showing the size and
 * path. Tapping a row opens that video in an external player through ACTION_VIEW. If starting that
 * activity throws, VideoPlayActivity is started with the raw path instead. loadVideos fills
 * videoPaths in step with the labels, so a list position indexes both. The toolbar action opens a
 * help page chosen by language in NFWebviewActivity.
 */
package mo.in.en.photofolder;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mo.in.en.photofolder.aws.NFWebviewActivity;
import util.FileUtils;

import java.util.ArrayList;

public class PhotoCopyVideoListActivity
        extends AppCompatActivity
{
    /**
     * Kept parallel to the labels returned by loadVideos. That method only appends, and onCreate
     * calls it once.
     */
    ArrayList<String> videoPaths = new ArrayList<>();

    /**
     * Returns one label per video, oldest first, with the size in megabytes and the path. A _size
     * of 5242880 bytes shows as 5242880 / 1024 / 1024 = "5.00", a missing one as "0.00". On any
     * exception, the labels built so far are returned.
     */
    public ArrayList<String> loadVideos()
    {
        ArrayList<String> labels = new ArrayList<>();
        try
        {
            // Only _data and _size are read from this projection.
            String[] projection = {"_data", "_display_name", "date_added", "title", "_id", "mime_type", "_size", "duration",
                    "resolution"};
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added ASC");
            while (cursor.moveToNext())
            {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                long size = cursor.getLong(cursor.getColumnIndex("_size"));
                // size in megabytes
                labels.add(getString(R.string.video_list_item, String.format("%.2f", Float.valueOf(size / 1024.0F / 1024.0F)), path));
                // Added in the same iteration as the label, so index i of videoPaths matches row i
                // of the list.
                this.videoPaths.add(path);
            }
            cursor.close();
        }
        catch (Exception e)
        {
        }
        return labels;
    }

    /**
     * Picks the help page based on whether the device language is "ja", and hands the url and
     * title to NFWebviewActivity.
     */
    public void goTransfer(View view)
    {
        String url = TextUtils.equals("ja", getResources().getConfiguration().locale.getLanguage()) ? "http://vendor.example/android-filetransfer-jp/" : "http://vendor.example/android-filetransfer-en/";
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", getString(R.string.info_label_9));
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(this, NFWebviewActivity.class);
        startActivity(intent);
    }

    /**
     * The labels are loaded before the adapter is created, and the adapter receives them as a
     * fixed array.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_copy_videolist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.info_label_5));
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String[] labels = loadVideos().toArray(new String[0]);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // The stored _data path is parsed directly as the data URI.
                    Uri uri = Uri.parse(PhotoCopyVideoListActivity.this.videoPaths.get(position));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    PhotoCopyVideoListActivity.this.startActivity(intent);
                    return;
                }
                catch (Exception e)
                {
                    // no external player available: fall back to the built-in one
                    Intent intent = new Intent();
                    intent.setClass(PhotoCopyVideoListActivity.this, VideoPlayActivity.class);
                    // The fallback player receives the plain path under the "VIDEO_PATH" extra,
                    // not a URI.
                    intent.putExtra("VIDEO_PATH", PhotoCopyVideoListActivity.this.videoPaths.get(position));
                    PhotoCopyVideoListActivity.this.startActivity(intent);
                    FileUtils.applyTransition(PhotoCopyVideoListActivity.this);
                }
            }
        });
    }

    /**
     * The toolbar home arrow acts like the back button.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
