/*
 * Copies the photos of one chosen folder into a backup directory under external storage, and shows
 * what has been backed up so far. The spinner is filled from the folder table plus three fixed
 * entries: filed, unfiled and all. The copy button turns the chosen entry into a list of path/date
 * maps, creates the target directory, and copies on a background thread while a progress dialog
 * counts up. When that thread ends it posts message 0 to the handler, which dismisses the dialog
 * and refreshes the summary. The delete button removes the whole backup tree and clears
 * backupFolderName, which the copy loop checks so that it stops early.
 */
package mo.in.en.photofolder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mo.in.en.photofolder.aws.NFWebviewActivity;
import util.FileUtils;
import util.PhotoDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PhotoCopyActivity
        extends AppCompatActivity
{
    /**
     * Maps with "path" and "date" keys, set by clickCopyBtn or loadPhotosInFolder and read by the
     * copy thread.
     */
    ArrayList<Map> photoList;
    /**
     * Spinner position, used as an index into both folderIds and folderNames, so those two lists
     * must stay in the same order.
     */
    int selectedIndex;
    TextView freeSizeView;
    TextView savedSizeView;
    ProgressDialog progressDialog;
    /**
     * Shared by the UI thread and the copy thread; once it is null or empty, the copy loop stops
     * before its next file.
     */
    String backupFolderName;
    public final String folderIdColumn;
    public final String photoTable;
    private final String idColumn;
    private final String orderColumn;
    private final String pathColumn;
    private final String folderTable;
    private final String folderNameColumn;
    private final String colorColumn;
    /**
     * Kept parallel to folderNames: entry i of each describes spinner item i.
     */
    private final ArrayList<String> folderIds;
    private final ArrayList<String> folderNames;
    private final String externalStoragePath;
    private final Handler handler;

    public PhotoCopyActivity()
    {
        this.folderIdColumn = "folder_id";
        this.photoTable = "photo_tb";
        this.idColumn = "id";
        this.orderColumn = "myorder";
        this.pathColumn = "path";
        this.folderTable = "floder_tb";
        this.folderNameColumn = "folder_name";
        this.colorColumn = "color";
        this.folderIds = new ArrayList();
        this.folderNames = new ArrayList();
        this.externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Built in the constructor on the main thread, so handleMessage runs there and may update
        // views.
        this.handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Message 0 is sent once by the copy thread after its loop, whether it copied
                // every photo or stopped early.
                if (msg.what == 0)
                {
                    PhotoCopyActivity.this.progressDialog.dismiss();
                    PhotoCopyActivity.this.savedSizeView.setText(PhotoCopyActivity.this.buildBackupSummary());
                    Toast.makeText(PhotoCopyActivity.this, PhotoCopyActivity.this.getString(R.string.photo_copied), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Rebuilds both lists, taking columns 0 and 1 of the folder table as id and name. The three
     * fixed ids are appended after the real folders. For example, with two folders, positions 2, 3
     * and 4 map to filed, unfiled and all.
     */
    private void loadFolders()
    {
        this.folderIds.clear();
        this.folderNames.clear();
        PhotoDatabase database = new PhotoDatabase(this);
        Cursor cursor = database.queryAll("floder_tb");
        while (cursor.moveToNext())
        {
            this.folderIds.add(cursor.getString(0));
            this.folderNames.add(cursor.getString(1));
        }
        this.folderIds.add("filed");
        this.folderNames.add(getString(R.string.filed));
        this.folderIds.add("unfiled");
        this.folderNames.add(getString(R.string.unfiled));
        this.folderIds.add("all");
        this.folderNames.add(getString(R.string.all));
        cursor.close();
        database.close();
    }

    /**
     * Creates each level of backup/<folderName> in turn, skipping any that already exist, so
     * calling it again for the same name changes nothing.
     */
    public void createBackupFolder(String folderName)
    {
        File vendorDir = new File(this.externalStoragePath + "/Vendor");
        if (!vendorDir.exists()) {vendorDir.mkdirs();}
        File appDir = new File(this.externalStoragePath + "/Vendor/PhotoFolder");
        if (!appDir.exists()) {appDir.mkdirs();}
        File backupDir = new File(this.externalStoragePath + "/Vendor/PhotoFolder/backup");
        if (!backupDir.exists()) {backupDir.mkdirs();}
        File folderDir = new File(this.externalStoragePath + "/Vendor/PhotoFolder/backup/" + folderName);
        if (!folderDir.exists()) {folderDir.mkdirs();}
    }

    /**
     * Children are deleted before their parent, since File.delete does not remove a directory that
     * still has entries. path must be the path of file, because child paths are built
     * from it.
     */
    public void deleteRecursively(File file, String path)
    {
        if (file.isDirectory()) {
            String[] names = file.list();
            for (int i = 0;; i++)
            {
                if (i >= names.length) {break;}
                String childPath = path + "/" + names[i];
                deleteRecursively(new File(childPath), childPath);
            }
        }
        // Runs for plain files and, after the loop has emptied it, for the directory itself.
        file.delete();
    }

    /**
     * Reads every MediaStore image row, oldest date_added first, and skips rows whose _data is
     * null. If an exception is thrown, the maps collected up to that point are returned.
     */
    public ArrayList<Map> queryAllPhotos()
    {
        ArrayList photos = new ArrayList();
        try
        {
            String[] projection = {"_data", "_display_name", "date_added", "title", "_id"};
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added ASC");
            while (cursor.moveToNext())
            {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                String date = cursor.getString(cursor.getColumnIndex("date_added"));
                if (path != null)
                {
                    HashMap photo = new HashMap();
                    photo.put("path", path);
                    photo.put("date", date);
                    photos.add(photo);
                }
            }
            cursor.close();
            return photos;
        }
        catch (Exception e)
        {
        }
        return photos;
    }

    /**
     * Sets photoList instead of returning a list; its siblings return theirs. folderId is placed
     * in the selection without quotes. Column 1 is used as the path and column 6 as the date. If
     * an exception is thrown, photoList keeps the rows read so far.
     */
    public void loadPhotosInFolder(String folderId)
    {
        try
        {
            this.photoList = new ArrayList();
            PhotoDatabase database = new PhotoDatabase(this);
            Cursor cursor = database.query("photo_tb", "folder_id = " + folderId, "1");
            while (cursor.moveToNext())
            {
                HashMap photo = new HashMap();
                photo.put("path", cursor.getString(1));
                photo.put("date", cursor.getString(6));
                Log.v("PhotoCopy", "---" + cursor.getString(6));
                this.photoList.add(photo);
            }
            cursor.close();
            database.close();
            return;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Builds one line per entry of the backup directory: the name, two spaces, the photo_size
     * string and " \n". For example, backup/Trip holding 12 files gives "Trip  " + photo_size(12)
     * + " \n". The result is "" when the directory is missing or empty.
     */
    public String buildBackupSummary()
    {
        File backupDir = new File(this.externalStoragePath + "/Vendor/PhotoFolder/backup");
        if (!backupDir.exists()) {return "";}
        StringBuffer summary = new StringBuffer();
        String[] names = backupDir.list();
        if (names.length == 0) {return "";}
        for (int i = 0;; i ++)
        {
            if (i >= names.length) {return summary.toString();}
            // getName on a bare name returns the same name, which is then used to rebuild the full
            // path below.
            File entry = new File(names[i]);
            summary.append(entry.getName());
            summary.append("  ");
            File entryDir = new File(this.externalStoragePath + "/Vendor/PhotoFolder/backup/" + entry.getName());
            Object[] formatArgs = new Object[1];
            Object count;
            // list() returns null for an entry that is a plain file, and such an entry is shown
            // with a count of "0".
            if (entryDir.list() == null)
             {
                count = "0";
            }
            else
            {
                count = Integer.valueOf(entryDir.list().length);
            }
            formatArgs[0] = count;
            summary.append(getString(R.string.photo_size, formatArgs));
            summary.append(" \n");
        }
    }

    /**
     * Passes a null selection, so every row of photo_tb is returned: all photos filed in any
     * folder. The column positions match those in loadPhotosInFolder.
     */
    public ArrayList<Map> loadFiledPhotos()
    {
        ArrayList photos = new ArrayList();
        try
        {
            PhotoDatabase database = new PhotoDatabase(this);
            Cursor cursor = database.query("photo_tb", null, "1");
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    HashMap photo = new HashMap();
                    photo.put("path", cursor.getString(1));
                    photo.put("date", cursor.getString(6));
                    photos.add(photo);
                }
                cursor.close();
            }
            database.close();
            return photos;
        }
        catch (Exception e)
        {
        }
        return photos;
    }

    public void clickCopyBtn(View view)
    {
        String folderId = this.folderIds.get(this.selectedIndex);
        // Turns ASCII and ideographic spaces into underscores after trimming, so "My Trip" becomes
        // the directory name "My_Trip".
        this.backupFolderName = this.folderNames.get(this.selectedIndex).trim().replaceAll(" ", "_").replaceAll("　", "_");
        // A name that is empty after trimming skips the copy entirely, and no dialog or thread is
        // started.
        if ((this.backupFolderName != null) && (!this.backupFolderName.equals(""))) {
            if (folderId.equals("all")) {
                this.photoList = queryAllPhotos();
            }
            else if (folderId.equals("unfiled"))
            {
                // all photos except those already filed in a folder
                ArrayList filedPhotos = loadFiledPhotos();
                this.photoList = queryAllPhotos();
                Iterator iterator = filedPhotos.iterator();
                while (true)
                {
                    if (!iterator.hasNext()) {
                        break ;
                    }
                    String filedPath = (String) ((Map) iterator.next()).get("path");
                    // Each filed path removes at most one entry, the first one with an equal path.
                    for (int j = 0; j < this.photoList.size(); j++) {
                        if (filedPath.equals(this.photoList.get(j).get("path")))
                        {
                            this.photoList.remove(j);
                            break;
                        }
                    }
                }
            }
            else if (!folderId.equals("filed")) {
                // loadPhotosInFolder assigns photoList itself.
                loadPhotosInFolder(folderId);
            } else {
                this.photoList = loadFiledPhotos();
            }
            createBackupFolder(this.backupFolderName);
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Progress is set to the loop index, so with 10 photos the last value shown is 9
            // before the dialog is dismissed.
            this.progressDialog.setMax(this.photoList.size());
            this.progressDialog.setMessage("coping ...");
            this.progressDialog.setCancelable(false);
            progressDialog.show();
            // Copying runs off the main thread. Views are updated only through the handler, except
            // the progress dialog.
            new Thread(new Runnable()
            {
                public void run()
                {
                    // name in the backup folder -> the path copied under it in this run
                    HashMap<String, String> copiedNames = new HashMap<>();
                    for (int i = 0; i < PhotoCopyActivity.this.photoList.size(); i++)
                    {
                        // clickDeleteBtn clears the folder name to stop the copy
                        if ((PhotoCopyActivity.this.backupFolderName == null) || (PhotoCopyActivity.this.backupFolderName.equals("")))
                        {
                            break;
                        }
                        String path = (String) PhotoCopyActivity.this.photoList.get(i).get("path");
                        File source = new File(path);
                        Log.v("PhotoCopy", path);
                        // Each file keeps its own name inside backup/<backupFolderName>/; a photo from
                        // another directory whose name is taken in this run gets "1_", "2_", ... before it.
                        String name = source.getName();
                        // For example, if a.jpg from /A is saved first, then a.jpg from /B finds
                        // the name taken by another path and becomes 1_a.jpg. If the same path
                        // appears twice, it keeps its name and is copied onto the same target
                        // again.
                        for (int n = 1; copiedNames.containsKey(name) && !copiedNames.get(name).equals(path); n++)
                        {
                            name = n + "_" + source.getName();
                        }
                        copiedNames.put(name, path);
                        File target = new File(PhotoCopyActivity.this.externalStoragePath + "/Vendor/PhotoFolder/backup/" + PhotoCopyActivity.this.backupFolderName + "/" + name);
                        FileUtils.copyFile(source, target);
                        PhotoCopyActivity.this.progressDialog.setProgress(i);
                    }
                    // Sent after the loop ends, whether it completed or stopped early, so the
                    // dialog is always dismissed.
                    PhotoCopyActivity.this.handler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    /**
     * Deletes the backup directory itself along with its contents. The summary then becomes ""
     * because the directory no longer exists. Clearing backupFolderName stops a copy that is still
     * running at its next check.
     */
    public void clickDeleteBtn(View view)
    {
        File backupDir = new File(this.externalStoragePath + "/Vendor/PhotoFolder/backup");
        if (!backupDir.exists()) {return;}
        deleteRecursively(backupDir, this.externalStoragePath + "/Vendor/PhotoFolder/backup");
        this.backupFolderName = "";
        this.savedSizeView.setText(buildBackupSummary());
        Toast.makeText(this, getString(R.string.photo_delete), Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks one of two help pages based on whether the device language is "ja", and passes the url
     * and title as extras to NFWebviewActivity.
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

    public void goVideoList(View view)
    {
        Intent intent = new Intent();
        intent.setClass(this, PhotoCopyVideoListActivity.class);
        startActivity(intent);
        FileUtils.applyTransition(this);
    }

    /**
     * loadFolders must run before the adapter is built, because the adapter receives an array
     * copied from folderNames at that moment.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_copy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_import_export));
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.savedSizeView = ((TextView) findViewById(R.id.savedTV));
        this.savedSizeView.setText(buildBackupSummary());
        this.freeSizeView = ((TextView) findViewById(R.id.freeSize));
        Spinner folderSpinner = (Spinner) findViewById(R.id.folderspinner);
        loadFolders();
        ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.folderNames.toArray(new String[this.folderNames.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        folderSpinner.setAdapter(adapter);
        // Only the position is stored here. clickCopyBtn reads it when the button is pressed.
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                PhotoCopyActivity.this.selectedIndex = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {}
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
