/*
 * Shows a four-column grid of videos and applies one of three actions to the ones the user ticks.
 * Action 1 adds them to the current folder as new video_tb rows, action 2 moves them to a folder
 * picked from a dialog, and action 3 removes them from the table and/or deletes their files. The
 * intent extras "type" and "action" decide which video list fills the inherited videoData, plus
 * the toolbar subtitle, the button label and which handler the button calls. Each handler walks
 * the adapter's selection flags in step with videoData.getItems() and writes through
 * PhotoDatabase. It then broadcasts "<package>.PHOTOGRID" with IS_UPDATED_DATA set and returns to
 * the previous screen.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseGridActivity;

import util.FileDeleter;
import util.PhotoDatabase;
import helper.PhotoGridAdapter;

import java.util.ArrayList;

public class SelectToVideo extends BaseGridActivity {

    /**
     * Read from the "type" extra; the code here checks 0, 1 and 2, which choose the list to load
     * and how deletion behaves.
     */
    private int type;
    /**
     * Read from the "action" extra: 1 adds, 2 moves, 3 deletes. Any other value leaves the button
     * without a label or a handler.
     */
    private int action;
    private PhotoGridAdapter photoAdapter;
    private final String pathColumn = "path";
    private final String dateColumn = "date";
    private final String videoNameColumn = "video_name";
    private final String folderIdColumn = "folder_id";
    private final String orderColumn = "myorder";
    /**
     * Parallel lists filled from video_floder_tb, where the same index gives a folder's id and its
     * name. They are kept for the life of the activity, so later picker dialogs reuse them.
     */
    private final ArrayList<String> foldersIds = new ArrayList<>();
    private final ArrayList<String> foldersNames = new ArrayList<>();

    /**
     * Builds a single-choice dialog of folders. On OK, every selected video's folder_id is set to
     * the chosen folder.
     */
    private void showFolderPicker() {
        // The folder list is read from the database only once
        if (foldersNames.size() == 0) {
            // If the query throws, the lists stay empty and the dialog shows no entries. Because
            // the size is still 0, the next call tries the query again.
            try {
                PhotoDatabase db = new PhotoDatabase(this);
                Cursor cursor = db.queryAll("video_floder_tb");
                while (cursor.moveToNext()) {
                    // Column 1 is taken as the name and column 0 as the id. Appending both in the
                    // same pass keeps a list position valid as an index into foldersIds.
                    foldersNames.add(cursor.getString(1));
                    foldersIds.add(cursor.getString(0));
                }
                cursor.close();
                db.close();
            } catch (Exception ignored) {
            }
        }

        String[] arr = foldersNames.toArray(new String[foldersNames.size()]);
        final ListView lv = new ListView(this);
        lv.setBackgroundResource(R.color.white);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, arr));
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final AlertDialog.Builder folderDialog = new AlertDialog.Builder(this);
        folderDialog.setTitle(R.string.select_folder);
        folderDialog.setView(lv);
        folderDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        folderDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // -1 means no row is checked, so OK just closes the dialog and nothing is moved.
                if (lv.getCheckedItemPosition() == -1)
                    return;

                ContentValues value = new ContentValues();
                // One ContentValues holding the chosen folder id is reused for every selected row.
                value.put(folderIdColumn, foldersIds.get(lv.getCheckedItemPosition()));
                PhotoDatabase db = new PhotoDatabase(SelectToVideo.this);
                SQLiteDatabase database = db.getWritableDatabase();
                // The selection array runs in step with videoData.getItems(), so index i is the
                // same video in both.
                for (int i = 0; i < photoAdapter.getSelected().length; i++) {
                    if (photoAdapter.getSelected()[i]) {
                        try {
                            // Updates the row whose id matches the selected item. A failure on one
                            // row is swallowed and the loop goes on with the next.
                            database.update("video_tb", value, "id" + " = " + videoData.getItems().get(i).getId(), null);
                        } catch (Exception ignored) {

                        }

                    }
                }
                db.close();
                // The broadcast goes out before leaving, so listeners can reload the grid they
                // show.
                sendUpdateBroadcast(true);
                onBackPressed();
            }
        });
        folderDialog.show();
    }

    /**
     * The action string is the package name plus ".PHOTOGRID", so only receivers registered for
     * that exact action get the flag.
     */
    public void sendUpdateBroadcast(Boolean isUpdated) {
        Intent intent = new Intent(getPackageName() + ".PHOTOGRID");
        intent.putExtra("IS_UPDATED_DATA", isUpdated);
        sendBroadcast(intent);
    }

    /**
     * Asks for confirmation, then inserts one video_tb row per selected video into the folder held
     * in the inherited folderId.
     */
    public void showSaveConfirmation() {
        AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
        saveDialog.setTitle(getString(R.string.confirmation));
        saveDialog.setMessage(getString(R.string.confirmation_message5) + folderName + getString(R.string.confirmation_message4));
        saveDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PhotoDatabase db = new PhotoDatabase(SelectToVideo.this);
                for (int i = 0; i < photoAdapter.getSelected().length; i++) {
                    if (photoAdapter.getSelected()[i]) {
                        ContentValues value = new ContentValues();
                        value.put(pathColumn, videoData.getItems().get(i).getPath());
                        // folderId is assigned from the extras in onCreate only when type is 2.
                        // For other types it keeps whatever value the base class holds.
                        value.put(folderIdColumn, folderId);
                        value.put(videoNameColumn, videoData.getItems().get(i).getName());
                        value.put(dateColumn, videoData.getItems().get(i).getDate());
                        // myorder gets the item's position in the whole grid list, not a running
                        // count. Selecting items 2 and 5 stores orders 2 and 5, not 0 and 1.
                        value.put(orderColumn, i);
                        value.put("duration", videoData.getItems().get(i).getDuration());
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

    /**
     * For type 0, shows a plain message and always deletes files. For other types, shows the
     * delete_photo layout, whose radio1 decides whether files go too.
     */
    public void showDeleteConfirmation() {
        LayoutInflater inflater = getLayoutInflater();
        View parentView = inflater.inflate(R.layout.delete_photo, null);
        final RadioButton radioButton = (RadioButton) parentView.findViewById(R.id.radio1);
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle(getString(R.string.confirmation));
        if (type == 0) {
            deleteDialog.setMessage(getString(R.string.confirmation_message2));
        } else {
            deleteDialog.setView(parentView);
        }
        deleteDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Starts true so type 0, which has no radio button on screen, always deletes
                // files.
                Boolean isRadioSelected = true;
                if (type != 0) {
                    isRadioSelected = radioButton.isChecked();
                }
                PhotoDatabase db = new PhotoDatabase(SelectToVideo.this);
                SQLiteDatabase database = db.getWritableDatabase();
                for (int i = 0; i < photoAdapter.getSelected().length; i++) {
                    if (photoAdapter.getSelected()[i]) {
                        // Only for type 1 or 2 is the row removed from video_tb by id. A type 0
                        // item is not removed here; only its path is passed to deleteByPath.
                        if (type != 0) {
                            try {
                                database.delete("video_tb", "id = ?",
                                        new String[]{videoData.getItems().get(i).getId()});
                            } catch (Exception ignored) {
                            }

                        }

                        // For type 2 with radio1 unchecked, the row leaves video_tb but the file
                        // and its path entry stay. With radio1 checked, deleteByPath and
                        // FileDeleter also remove the file.
                        if (isRadioSelected) {
                            String path = videoData.getItems().get(i).getPath();
                            db.deleteByPath(path);
                            FileDeleter fileDeleter = new FileDeleter(SelectToVideo.this);
                            fileDeleter.delete(path);
                        }
                    }
                }
                db.close();
                sendUpdateBroadcast(true);
                onBackPressed();
            }
        });
        deleteDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        deleteDialog.show();
    }

    /**
     * Its View parameter matches a click-handler signature. The grid is redrawn so every item
     * shows as ticked.
     */
    public void onAllSelect(View v) {
        photoAdapter.selectAll();
        photoAdapter.notifyDataSetChanged();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_to_video);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an absent "type" behaves as type 0.
        type = extras.getInt("type");
        action = extras.getInt("action");
        if (type == 2) {
            folderId = extras.getString("selectedFolder_id");
        }
        folderName = extras.getString("folder_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (action == 1) {
            toolbar.setSubtitle(R.string.menu_add);
        } else if (action == 2) {
            toolbar.setSubtitle(R.string.menu_move);
        } else if (action == 3) {
            toolbar.setSubtitle(R.string.menu_delete);
        }

        toolbar.setTitle(folderName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The list must be filled before the adapter below is built from videoData.getItems().
        if (type == 2) {
            // Within type 2, move and delete work on the folder's own videos, while add offers the
            // unfiled ones.
            if (action == 2 || action == 3) {
                loadFolderVideos();
            } else if (action == 1) {
                loadUnfiledVideos();
            }
        } else if (type == 0) {
            loadUnfiledVideos();
        } else if (type ==  1) {
            loadFiledVideos();
        }



        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setNumColumns(4);
        // The adapter takes the list loaded just above. Its selection indices are the same
        // positions the action handlers read from videoData.getItems().
        photoAdapter = new PhotoGridAdapter(this, videoData.getItems());
        gridView.setAdapter(photoAdapter);

        Button actionBtn = (Button) findViewById(R.id.actionBtn);
        if (action == 1) {
            actionBtn.setText(R.string.save);
        } else if (action == 2) {
            actionBtn.setText(R.string.menu_move);
        } else if (action == 3) {
            actionBtn.setText(R.string.delete);
        }
        actionBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The action is read at click time, but it is set only in onCreate, so each screen
                // always runs the same handler.
                if (action == 1) {
                    showSaveConfirmation();
                } else if (action == 2) {
                    showFolderPicker();

                } else if (action == 3) {
                    showDeleteConfirmation();
                }
            }
        });
    }

    /**
     * The toolbar's up arrow behaves like the back button; any other item goes to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Unticks every item and redraws the grid.
     */
    public void onclear(View v) {
        photoAdapter.clearSelection();
        photoAdapter.notifyDataSetChanged();
    }
}
