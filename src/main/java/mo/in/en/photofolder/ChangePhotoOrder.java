/*
 * Lists the photos of one folder in a drag list so they can be reordered. A tapped photo's comment
 * and folder can be changed, the photo can be used as a folder or top background, or it can be
 * deleted. onCreate sets currentFolderId from the intent before loadPhotos fills photoList, which
 * PhotoAdapter draws using thumbnails from a shared LRU cache or a ThumbnailLoader.
 * PhotoClickListener hands the tapped item's fields to showEditPhotoDialog, whose delete button
 * opens confirmDeletePhoto. Completed edits and deletes call sendUpdateBroadcast and then
 * onRestart, which reloads the photos under a new adapter; reSetOrder saves the displayed order,
 * broadcasts, and closes the screen.
 */
package mo.in.en.photofolder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.PhotoItem;
import base.BaseActivity2;
import util.FileDeleter;
import util.LruBitmapCache;
import util.PhotoDatabase;
import util.ThumbnailLoader;

/**
 * Screen for reordering the photos of one folder, editing a photo's comment and folder, setting it
 * as a background, and deleting it. currentFolderId, photoList and loadPhotos come from
 * BaseActivity2.
 */
public class ChangePhotoOrder extends BaseActivity2 {

    private final String colorColumn = "color";
    private final String commentColumn = "comment";
    private final String folderIdColumn = "folder_id";
    private final String folderNameColumn = "folder_name";
    private final String idColumn = "id";
    private final String orderColumn = "myorder";
    private final String pathColumn = "path";
    private final String folderTable = "floder_tb";
    private final String photoTable = "photo_tb";
    private DragListViewPhoto dragList;
    private PhotoAdapter adapter = null;

    private Spinner folderSpinner;
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * The folder the photo will be saved under; it starts as the photo's own folder and is
     * replaced by spinner selections.
     */
    private String selectedFolderId;
    /**
     * Parallel lists filled by loadFolders in table order: spinner position n shows folderNames
     * entry n and maps to folderIds entry n.
     */
    private final ArrayList<String> folderIds = new ArrayList<>();
    private final ArrayList<String> folderNames = new ArrayList<>();
    /**
     * Spinner position of the row whose id equals currentFolderId; it keeps its previous value (0
     * at first) when no row matches.
     */
    private int selectedFolderIndex;


    /**
     * Maps a spinner position to an id through folderIds, which only lines up while the spinner's
     * entries come from folderNames in the same order. onNothingSelected leaves selectedFolderId
     * unchanged.
     */
    class FolderSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {

            selectedFolderId = folderIds.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * color is the photo's color and goes unused here. file is the photo's path, the value stored
     * as a background and deleted.
     */
    @SuppressLint("InflateParams")
    private void showEditPhotoDialog(final String photoID, final String color,
                                     String photoComment, final String file, final String folderId) {
        // prepare folder spinner data.
        loadFolders();
        // Confirming without touching the spinner keeps the photo in folderId. loadFolders runs
        // first on every dialog, so the spinner lists the folder table as it is now.
        selectedFolderId = folderId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.edit_photo, null);
        final EditText commentEdit = dialoglayout
                .findViewById(R.id.edit_photocomment);
        commentEdit.setText(photoComment);
        final CheckBox backFolder = dialoglayout
                .findViewById(R.id.back_folder);

        final CheckBox backTop = dialoglayout.findViewById(R.id.back_top);

        folderSpinner = dialoglayout.findViewById(R.id.folderspinner);

        // Making spinner data
        String[] folders = folderNames.toArray(new String[folderNames.size()]);
        // Configure the spinner adapter
        spinnerAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item, folders);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        folderSpinner.setAdapter(spinnerAdapter);

        // Select the current folder
        folderSpinner.setSelection(selectedFolderIndex);
        folderSpinner.setOnItemSelectedListener(new FolderSpinnerListener());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title2));
        builder.setView(dialoglayout);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues values = new ContentValues();
                        values.put(commentColumn, commentEdit.getText()
                                .toString().trim());
                        // folder_id is written on every confirm, so an unchanged spinner rewrites
                        // the same folder.
                        values.put(folderIdColumn, selectedFolderId);


                        PhotoDatabase helper = new PhotoDatabase(
                                ChangePhotoOrder.this);
                        SQLiteDatabase database = helper.getWritableDatabase();
                        try {
                            database.update(photoTable, values, "id = "
                                    + photoID, null);
                            // The background path is written to the folder given as folderId, the
                            // photo's folder before this edit, even when the photo is being moved.
                            if (backFolder.isChecked()) {
                                ContentValues folderValues = new ContentValues();
                                folderValues.put(pathColumn, file);
                                database.update(folderTable, folderValues,
                                        "id = " + folderId, null);
                            }
                            if (backTop.isChecked()) {
                                // TOPBACK holds the photo's path; commit() writes it
                                // synchronously.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("TOPBACK", file);
                                editor.commit();
                            }
                            // The broadcast and refresh run only if every update above completes
                            // without throwing.
                            sendUpdateBroadcast(true);
                            onRestart();
                        } catch (Exception ex) {
                        }
                        helper.close();
                        database.close();
                    }
                });
        builder.setNeutralButton(getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDeletePhoto(photoID, file);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Reads every folder row into the two parallel lists; unlike ChangeFolderOrder.loadFolders, no
     * row is skipped. The counter i follows the cursor so that a match can be recorded as
     * selectedFolderIndex.
     */
    private void loadFolders() {
        folderIds.clear();
        folderNames.clear();

        PhotoDatabase helper = new PhotoDatabase(this);
        Cursor mCursor = helper.queryAll(folderTable);
        int i = 0;
        while (mCursor.moveToNext()) {
            Map<String, String> folder = new HashMap<>();
            folder.put(idColumn, mCursor.getString(0));
            folder.put(folderNameColumn, mCursor.getString(1));
            folder.put(pathColumn, mCursor.getString(2));
            folder.put(colorColumn, mCursor.getString(3));
            folder.put(orderColumn, mCursor.getString(4));

            folderIds.add(mCursor.getString(0));
            folderNames.add(mCursor.getString(1));
            // TextUtils.equals compares without throwing when either side is null.
            if (TextUtils.equals(mCursor.getString(0), currentFolderId))
                selectedFolderIndex = i;
            i++;
        }
        mCursor.close();
        helper.close();
    }

    /**
     * When the first radio button is checked, the file is removed as well, but only with storage
     * permission. Without permission the helper is closed and the method returns, leaving the row,
     * the list and the broadcast untouched. Otherwise the photo_tb row is deleted by id, the
     * broadcast is sent and the list is reloaded.
     */
    public void confirmDeletePhoto(final String imgID, final String path) {

        View dialoglayout = getLayoutInflater().inflate(R.layout.delete_photo,
                null);
        final RadioButton radio1 = dialoglayout.findViewById(R.id.radio1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirmation));
        builder.setView(dialoglayout);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Optionally remove the file itself, then the database entry.
                        PhotoDatabase helper = new PhotoDatabase(
                                ChangePhotoOrder.this);
                        if (radio1.isChecked()) {
                            if (checkStoragePermission()) {
                                // deleteByPath runs on the helper before FileDeleter removes the
                                // file.
                                helper.deleteByPath(path);
                                FileDeleter deleter = new FileDeleter(
                                        ChangePhotoOrder.this);
                                deleter.delete(path);
                            } else {
                                helper.close();
                                return;
                            }
                        }
                        SQLiteDatabase database = helper.getWritableDatabase();
                        try {
                            // The id is passed as a bound selection argument for the "?"
                            // placeholder.
                            database.delete("photo_tb", "id = ?",
                                    new String[]{String.valueOf(imgID)});
                        } catch (Exception ex) {
                        }
                        helper.close();
                        sendUpdateBroadcast(true);
                        onRestart();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    // Send broadcast.
    public void sendUpdateBroadcast(Boolean isUpdated) {
        // The action is this app's package name followed by ".PHOTOGRID", and IS_UPDATED_DATA
        // carries the flag; every caller shown here passes true.
        Intent intent = new Intent(this.getPackageName() + ".PHOTOGRID");
        intent.putExtra("IS_UPDATED_DATA", isUpdated);
        this.sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_photo_order);

        // getExtras() is dereferenced directly and its values are cast to String, so the starting
        // intent must carry these extras.
        String folderName = (String) getIntent().getExtras().get("folder_name");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(folderName);
        toolbar.setSubtitle(R.string.title2);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Set before loadPhotos runs; loadFolders later compares folder ids against it to
        // preselect the spinner.
        currentFolderId = (String) getIntent().getExtras().get("selectedFolder_id");
        loadPhotos("0");
        dragList = findViewById(R.id.drag_list);
        // The adapter wraps the list that photoList holds at this moment; onRestart builds a new
        // adapter after each reload.
        adapter = new PhotoAdapter(this, photoList.getItems());
        dragList.setAdapter(adapter);
        dragList.setOnItemClickListener(new PhotoClickListener());
        Toast.makeText(this, getString(R.string.show_hint2), Toast.LENGTH_LONG)
                .show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class PhotoClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // Each field is read at the tapped position from getPhotos(), the list the current
            // adapter draws.
            String photoid = ((PhotoAdapter) dragList.getAdapter())
                    .getPhotos().get(position).getId();
            String photocolor = ((PhotoAdapter) dragList.getAdapter())
                    .getPhotos().get(position).getColor();
            String photocomment = ((PhotoAdapter) dragList.getAdapter())
                    .getPhotos().get(position).getComment();
            String path = ((PhotoAdapter) dragList.getAdapter()).getPhotos()
                    .get(position).getPath();
            String folderId = ((PhotoAdapter) dragList.getAdapter())
                    .getPhotos().get(position).getFolderId();

            showEditPhotoDialog(photoid, photocolor, photocomment,
                    path, folderId);

        }

    }

    /**
     * Called directly after edits and deletes as well as by the framework; super runs first, then
     * the photos reload and a new adapter replaces the old one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadPhotos("0");
        adapter = new PhotoAdapter(this, photoList.getItems());
        dragList.setAdapter(adapter);
    }

    public class PhotoAdapter extends ArrayAdapter<PhotoItem> {
        public PhotoAdapter(Context context, List<PhotoItem> objects) {
            super(context, 0, objects);
        }

        /**
         * Returns photoList's current list, which loadPhotos replaces. reSetOrder and the click
         * listener read through this.
         */
        public List<PhotoItem> getPhotos() {
            return photoList.getItems();
        }

        @SuppressWarnings("ConstantConditions")
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            final PhotoItem photo = getItem(position);

            final ViewHolder holder;
            // A recycled row keeps its views in the tag, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.row_photo, null);
                holder.contentText = convertView.findViewById(R.id.content);
                holder.thumbnail = convertView.findViewById(R.id.thumbImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.contentText.setText(photo.getComment());
            // use Lru caching of file thumbnails
            LruBitmapCache lbc = LruBitmapCache.INSTANCE;
            // Thumbnails are cached by file path. On a miss the image is cleared first, so a
            // recycled row does not keep showing the previous photo's thumbnail while
            // ThumbnailLoader works.
            Bitmap b = lbc.getBitmap(photo.getPath());
            if (b == null) {
                holder.thumbnail.setImageBitmap(null);
                ThumbnailLoader loadingAsync =
                        new ThumbnailLoader(
                                photo, holder.thumbnail);

                // if the thumbnail is not cached, load it asynchronously.
                loadingAsync.execute();
            } else {
                holder.thumbnail.setImageBitmap(b);
            }
            return convertView;

        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        class ViewHolder {
            TextView contentText;
            ImageView thumbnail;
        }
    }

    /**
     * Writes each row's position, counting from 1, as that photo's order in photo_tb, broadcasts
     * the change, then leaves the screen. Example: the photo shown second gets order 2.
     */
    public void reSetOrder(View v) {
        PhotoDatabase helper = new PhotoDatabase(this);
        String tableName = photoTable;
        int size = dragList.getAdapter().getCount();
        int index = 1;
        while (index <= size) {
            String id = ((PhotoAdapter) dragList.getAdapter())
                    .getPhotos().get(index - 1).getId();
            // Logs each id as it is written, under the tag "mou".
            Log.v("mou", id + "--id");
            helper.updateOrder(tableName, id, index);
            index++;
        }
        helper.close();
        sendUpdateBroadcast(true);
        onBackPressed();
    }
}
