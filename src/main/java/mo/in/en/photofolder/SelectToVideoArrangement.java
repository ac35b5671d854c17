/*
 * Lets the user file unfiled videos into a folder picked from a spinner. Folder ids and names are
 * read from video_floder_tb into parallel lists, and the names feed the spinner.
 * FolderSelectedListener copies the chosen entry's id and name into fields. savePhoto, called from
 * the layout, asks for confirmation, then inserts a video_tb row for each ticked video with that
 * folder id. After saving it broadcasts "<package>.PHOTOGRID" and goes back.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseGridActivity;

import prefs.AppPrefs;

import util.PhotoDatabase;
import helper.PhotoGridAdapter;

import java.util.ArrayList;

public class SelectToVideoArrangement extends BaseGridActivity {
    /**
     * Filled together by loadFolders, so the same index holds one folder's id and name. The
     * spinner adapter shows folderNames directly.
     */
    private final ArrayList<String> folderIds = new ArrayList<String>();
    private final ArrayList<String> folderNames = new ArrayList<String>();
    public final String durationColumn = "duration";
    private final String dateColumn = "date";
    private final String folderIdColumn = "folder_id";
    private final String orderColumn = "myorder";
    private final String pathColumn = "path";
    private final String videoNameColumn = "video_name";
    private PhotoGridAdapter photoAdapter;
    /**
     * Stay null until the spinner reports a selection through FolderSelectedListener.
     */
    private String selectedFolderName;
    private String selectedFolderId;
    private Spinner folderSpinner;
    private ArrayAdapter<String> folderAdapter;

    /**
     * Reads column 0 as the id and column 1 as the name for every row of video_floder_tb,
     * appending to both lists in the same pass.
     */
    private void loadFolders() {
        PhotoDatabase db = new PhotoDatabase(this);
        Cursor c = db.queryAll("video_floder_tb");
        while (c.moveToNext()) {
            folderNames.add(c.getString(1));
            folderIds.add(c.getString(0));
        }
        c.close();
        db.close();
    }

    /**
     * Receivers registered for "<package>.PHOTOGRID" learn through IS_UPDATED_DATA that the video
     * table changed.
     */
    public void sendUpdateBroadcast(Boolean isUpdated) {
        Intent intent = new Intent(getPackageName() + ".PHOTOGRID");
        intent.putExtra("IS_UPDATED_DATA", isUpdated);
        sendBroadcast(intent);
    }

    public void showSaveConfirmation() {
        // The name and id come from the spinner's current choice. With no folders they stay null,
        // and nothing is saved.
        if (selectedFolderId == null) {
            return;
        }
        // The message puts the chosen folder's name between two string resources.
        AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
        saveDialog.setTitle(getString(R.string.confirmation));
        saveDialog.setMessage(getString(R.string.confirmation_message5) + selectedFolderName + getString(R.string.confirmation_message4));
        saveDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PhotoDatabase db = new PhotoDatabase(SelectToVideoArrangement.this);
                for (int i = 0; i < photoAdapter.getSelected().length; i++) {
                    if (photoAdapter.getSelected()[i]) {
                        ContentValues value = new ContentValues();
                        value.put(pathColumn, videoData.getItems().get(i).getPath());
                        // Each selected video gets the same folder id, the one current when the
                        // dialog opened.
                        value.put(folderIdColumn, selectedFolderId);
                        value.put(videoNameColumn, videoData.getItems().get(i).getName());
                        value.put(dateColumn, videoData.getItems().get(i).getDate());
                        // Stores the item's position in the full grid list. Ticking items 0 and 3
                        // saves orders 0 and 3.
                        value.put(orderColumn, i);
                        value.put(durationColumn, videoData.getItems().get(i).getDuration());
                        db.insert("video_tb", value);

                    }
                }
                db.close();
                sendUpdateBroadcast(true);
                onBackPressed();
            }
        });
        saveDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        saveDialog.show();
    }

    public void onAllSelect(View v) {
        photoAdapter.selectAll();
        photoAdapter.notifyDataSetChanged();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_arrangement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.video_classify);

        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        preferences = AppPrefs.get(this);

        folderSpinner = (Spinner) findViewById(R.id.folderspinner);
        // The listener is attached before the adapter is set, so it is ready for the first
        // selection the spinner reports.
        folderSpinner.setOnItemSelectedListener(new FolderSelectedListener());
        loadFolders();
        folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, folderNames);
        folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        folderSpinner.setAdapter(folderAdapter);

        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setNumColumns(4);
        // Videos must be loaded before the adapter takes videoData.getItems().
        loadUnfiledVideos();
        photoAdapter = new PhotoGridAdapter(this, videoData.getItems());
        gridView.setAdapter(photoAdapter);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    public void onclear(View v) {
        photoAdapter.clearSelection();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Takes a View so it can serve as a click handler, and only opens the confirmation.
     */
    public void savePhoto(View v) {
        showSaveConfirmation();
    }

    class FolderSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // pos indexes both parallel lists, so the id and the name always belong to the same
            // folder.
            selectedFolderId = folderIds.get(pos);
            selectedFolderName = folderNames.get(pos);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
