/*
 * Lets the user move checked photos of one folder into another folder of the app's database.
 * onCreate reads the folder name and selectedFolder_id from the extras, calls reloadOrdered and
 * builds the grid adapter over photoList's items. movePhoto opens a single-choice dialog of folder
 * names; its OK handler rewrites folder_id for each checked photo, broadcasts an update and
 * leaves. Checked-state position j and photoList position j must refer to the same photo, and
 * folderNames and folderIds are parallel lists.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity2;
import util.PhotoAdapter;
import util.PhotoDatabase;

import java.util.ArrayList;

public class SelectToMovePhoto extends BaseActivity2 {

    public RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private String folderName;
    /**
     * Entry k of folderIds is the id of the folder named in entry k of folderNames, which is how
     * the dialog's checked position maps to an id.
     */
    public ArrayList<String> folderNames = new ArrayList<>();
    public ArrayList<String> folderIds = new ArrayList<>();
    private final String idKey = "id";
    private final String folderNameKey = "folder_name";
    private final String folderIdKey = "folder_id";
    private final String photoTable = "photo_tb";

    private void showMoveDialog() {
        // The folder lists are filled once and reused each time the dialog opens again.
        if(folderNames.size() == 0) {
            try {
                PhotoDatabase photoDatabase = new PhotoDatabase(this);
                Cursor cursor = photoDatabase.queryAll("floder_tb");
                while (cursor.moveToNext()) {
                    // Folders named with any of the three wallpaper spellings are left out as
                    // targets; the current folder stays in the list.
                    if (!cursor.getString(1).equals("Live Wallpaper") && !cursor.getString(1).equals("ライブ壁紙") && !cursor.getString(1).equals("动态壁纸")) {
                        folderNames.add(cursor.getString(1));
                        folderIds.add(cursor.getString(0));
                    }
                }
                cursor.close();
                photoDatabase.close();
            } catch (Exception e) {
            }
        }
        String[] names = folderNames.toArray(new String[folderNames.size()]);
        final ListView listView = new ListView(this);
        listView.setBackgroundResource(R.color.white);
        // List rows follow folderNames order, so a checked row position is also an index into
        // folderIds.
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.select_folder);
        alert.setView(listView);
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With no folder chosen nothing is updated, though the dialog still closes.
                if(listView.getCheckedItemPosition() == ListView.INVALID_POSITION) { return; }
                ContentValues values = new ContentValues();
                // One ContentValues is reused for every row, since only folder_id changes.
                values.put(folderIdKey, folderIds.get(listView.getCheckedItemPosition()));

                PhotoDatabase photoDatabase = new PhotoDatabase(SelectToMovePhoto.this);
                SQLiteDatabase db = photoDatabase.getWritableDatabase();

                for (int j = 0; j < adapter.getCheckedStates().length; j++) {
                    if(adapter.getCheckedStates()[j]) {
                        try {
                            // Each row is updated by the photo's id from photoList at the same
                            // position; a failure on one row is caught so the remaining rows are
                            // still updated.
                            db.update(photoTable, values, idKey + " = " + photoList.getItems().get(j).getId(), null);
                        } catch (Exception e) {
                        }
                    }
                }

                photoDatabase.close();

                // Receivers are notified only after every update has run.
                sendUpdateBroadcast(true);

                onBackPressed();
            }
        });
        alert.show();
    }

    /**
     * Same broadcast as on the add screen: action is the package name plus .PHOTOGRID, flag under
     * IS_UPDATED_DATA.
     */
    public void sendUpdateBroadcast(Boolean isUpdated) {
        Intent intent = new Intent(getPackageName() + ".PHOTOGRID");
        intent.putExtra("IS_UPDATED_DATA", isUpdated);
        sendBroadcast(intent);
    }

    /**
     * Opens the dialog whenever the grid has any items; which of them are checked is only read in
     * the OK handler.
     */
    public void movePhoto(View view) {
        if(adapter.getCheckedStates().length > 0) {
            showMoveDialog();
        }
    }

    public void onAllSelect(View v) {
        adapter.selectAll();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movephoto);
        Bundle bundle = getIntent().getExtras();
        selectedFolderId = (String)bundle.get("selectedFolder_id");
        folderName = (String)bundle.get("folder_name");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setSubtitle(R.string.menu_move);
        toolbar.setTitle(folderName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Called before the adapter is built, since the adapter takes photoList's items.
        reloadOrdered();

        recyclerView = findViewById(android.R.id.list);

        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter wraps photoList's items, so its checked-state positions match the photoList
        // positions used when moving.
        adapter = new PhotoAdapter(this, photoList.getItems(), 1);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unchecks every grid item and redraws the grid.
     */
    public void onclear(View v) {
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }
}
