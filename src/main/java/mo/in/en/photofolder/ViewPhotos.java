/*
 * Full-screen photo viewer that pages through a list of PhotoItem records, taken from saved state
 * or the application's PhotoList and opened at the intent's "selected" index, in a JazzyViewPager
 * whose PhotoPagerAdapter loads each page with Glide. A second ViewPager of thumbnails stays in
 * step with the main pager: onPageSelected moves the strip, and a thumbnail click moves the main
 * pager. A popup menu, the options menu and several dialogs act on the photo at currentIndex
 * (share, wallpaper, rotate, print, edit comment or folder, delete, backgrounds, EXIF info) and
 * write changes to the photo_tb and floder_tb tables through PhotoDatabase. After a change the
 * photos list and both adapters are refreshed and a broadcast is sent. The intent's folder type
 * decides which menu items appear, whether the bottom bar shows and how deleting works, and
 * onCreate must set the views up before taps, page changes or dialogs touch them.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;
import base.BaseActivity2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import model.PhotoItem;
import model.PhotoList;

import util.FileDeleter;
import util.FileUtils;
import util.PhotoDatabase;
import util.PhotoGridAdapter2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mo.in.en.photofolder.jazzyviewpager.JazzyViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity whose shared state is the photos list and currentIndex; checkStoragePermission comes
 * from the BaseActivity chain, and setWallpaper and showDialog from the platform.
 */
public class ViewPhotos extends BaseActivity {
    /**
     * Default shared preferences; this class reads and writes the keys Effect, IS_FULL_SCREEN,
     * IS_SHOW_VIWE_TAP_INFO and TOPBACK here.
     */
    private SharedPreferences prefs;
    /**
     * Name of the page transition; it is passed to TransitionEffect.valueOf, so it has to spell an
     * enum constant exactly.
     */
    private String effectName;
    private JazzyViewPager viewPager;
    /**
     * Found only in the portrait layout, so it stays null in landscape; the full-screen handlers
     * check for null before touching it.
     */
    private LinearLayout bottomBar;
    private ImageButton galleryButton;
    /**
     * Looked up only when the landscape layout is in use.
     */
    RelativeLayout topBar;
    /**
     * This and commentView exist only in portrait; every write to them is guarded by !isLandscape.
     */
    private TextView dateView;
    private TextView commentView;
    private RelativeLayout rootLayout;
    /**
     * The four animations are loaded again on each toggleBars call and replaced by goGalleryBtn,
     * so they hold no lasting state.
     */
    private Animation navBarHideAnim;
    private Animation navBarShowAnim;
    private Animation galleryHideAnim;
    private Animation galleryShowAnim;
    private final String colorKey = "color";
    private final String commentKey = "comment";
    private final String folderIdKey = "folder_id";
    private final String folderNameKey = "folder_name";
    private final String folderColorKey = "folder_color";
    private final String idKey = "id";
    private final String orderKey = "myorder";
    private final String pathKey = "path";
    /**
     * Used verbatim as SQL table names in queries, updates, inserts and deletes, so the spelling
     * has to match the database.
     */
    private final String folderTable = "floder_tb";
    private final String photoTable = "photo_tb";
    private final String photoNameKey = "photo_name";
    private final String dateKey = "date";
    /**
     * One adapter instance is reused across the setAdapter calls that rebuild the pages;
     * showEffectDialog replaces it with a new one.
     */
    private PhotoPagerAdapter pagerAdapter;
    private ViewPager galleryPager;
    private PhotoGridAdapter2 galleryAdapter;
    /**
     * Source of the photo list; it is written into the saved-state bundle and read back on
     * re-creation before the application's copy is tried.
     */
    private PhotoList dataList;
    /**
     * Shown by the main pager through getCount and instantiateItem; onCreate replaces this initial
     * empty list with dataList.getItems().
     */
    private List<PhotoItem> photos = new ArrayList<PhotoItem>();
    /**
     * Index in photos of the page on screen; onPageSelected sets it, editCurrentPhoto clamps it
     * and a delete steps it back by one.
     */
    private int currentIndex;
    /**
     * Read from the intent; 0 hides full screen, folder background and edit and shows delete; 1
     * hides folder background and edit; 2 and up also read folderId and reload after edits.
     */
    private int folderType;
    /**
     * Set from the intent only when folderType is 2 or more; otherwise it stays 0, which
     * reloadPhotos then uses as its folder filter.
     */
    private int folderId;
    private Toolbar toolbar;
    // Shows the out-of-memory dialog when a page fails to scale its bitmap
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // 1 is the only code sent, from the page adapter's OutOfMemoryError catch; the
            // no-argument Handler runs on the looper of the thread that built the activity.
            if (msg.what == 1) {
                showOutOfMemoryDialog();
            }
        }
    };
    /**
     * Date parts of a photo saved from the editor, filled in just before the insert in
     * showSaveToFolderDialog.
     */
    private Integer photoDay;
    private Integer photoMonth;
    private Integer photoYear;
    private ArrayAdapter<String> folderAdapter;
    private PopupWindow popupMenu;
    private Spinner folderSpinner;
    /**
     * Non-null once the dialog has been built, which makes showOutOfMemoryDialog a no-op on later
     * failures in the same activity.
     */
    private AlertDialog.Builder outOfMemoryDialog;
    /**
     * Index in folderIds of the current photo's folder, set by loadFolders; if no row matches, the
     * previous value (0 at first) remains.
     */
    private int folderPosition;
    /**
     * Parallel to folderNames: the same index gives a folder's id and its display name, which
     * keeps spinner and list positions mapped to ids.
     */
    private final ArrayList<String> folderIds = new ArrayList<String>();
    private final ArrayList<String> folderNames = new ArrayList<String>();
    /**
     * Folder chosen in the edit dialog; it starts at the photo's own folder and the spinner
     * listener overwrites it.
     */
    private String currentFolderId;
    /**
     * Drives a black background and a hidden bottom bar; it is stored under IS_FULL_SCREEN, and
     * onCreate forces it to true in landscape.
     */
    private Boolean fullScreen = false;
    /**
     * Set in onCreate from the current configuration; goRotate flips it when it requests the other
     * orientation.
     */
    private Boolean isLandscape = false;

    /**
     * Dialog for the current photo: OK writes the trimmed comment and the chosen folder to its
     * photo_tb row and refreshes the pager, and Delete hands over to showDeleteDialog.
     */
    private void showEditDialog(String id, String photoName, String comment, String path, String folderId)
    {
        // Run first so folderIds, folderNames and folderPosition match the table and the current
        // photo before the spinner is built from them.
        loadFolders();
        // Starting from the photo's own folder means that OK, with the spinner untouched, writes
        // back the same folder_id.
        currentFolderId = this.photos.get(this.currentIndex).getFolderId();
        // Captured now so that the Delete button acts on the photo that was shown when the dialog
        // opened.
        String currentPath = this.photos.get(this.currentIndex).getPath();
        View layout = getLayoutInflater().inflate(R.layout.edit_photo, null);
        final EditText commentEdit = (EditText)layout.findViewById(R.id.edit_photocomment);
        commentEdit.setText(comment);
        // The edit_photo layout carries two checkboxes that this screen hides.
        CheckBox backFolderCB = (CheckBox)layout.findViewById(R.id.back_folder);
        CheckBox backTopCB = (CheckBox)layout.findViewById(R.id.back_top);
        backFolderCB.setVisibility(View.GONE);
        backTopCB.setVisibility(View.GONE);
        this.folderSpinner = ((Spinner)layout.findViewById(R.id.folderspinner));
        // The names keep the order of folderIds, so FolderSpinnerListener can map a spinner
        // position straight to a folder id.
        String[] names = this.folderNames.toArray(new String[this.folderNames.size()]);
        this.folderAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item , names );
        this.folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.folderSpinner.setAdapter(this.folderAdapter);
        // Preselects the photo's current folder, using the index that loadFolders just computed.
        this.folderSpinner.setSelection(this.folderPosition);
        this.folderSpinner.setOnItemSelectedListener(new FolderSpinnerListener());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.memo_move_delete));
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContentValues values = new ContentValues();
                // The column names written here match the constants commentKey and folderIdKey.
                values.put("comment", commentEdit.getText().toString().trim());
                values.put("folder_id", currentFolderId);
                SQLiteOpenHelper photoDB = new PhotoDatabase(ViewPhotos.this);
                SQLiteDatabase liteDB = photoDB.getWritableDatabase();
                try
                {
                    // The row is picked by concatenating the photo's id string into the where
                    // clause.
                    liteDB.update(photoTable, values, "id = " + id, null);
                    // Only types 2 and 3 show one folder (folderId); the other types keep their
                    // list and change the edited photo in it.
                    if (folderType >= 2) {
                        reloadPhotos();
                    } else {
                        // The in-memory item is patched the same way, so the page and the comment
                        // line show the new values without a query.
                        photos.get(currentIndex).setComment(commentEdit.getText().toString().trim());
                        photos.get(currentIndex).setFolderId(currentFolderId);
                    }
                    // A fresh setAdapter rebuilds the pages from the reloaded list. setCurrentItem
                    // then returns to the same index, which fires no page change for the first
                    // photo, so the comment and date lines are set here.
                    ViewPhotos.this.viewPager.setAdapter(pagerAdapter);
                    ViewPhotos.this.viewPager.setCurrentItem(currentIndex);
                    if(!ViewPhotos.this.isLandscape) {
                        ViewPhotos.this.commentView.setText(ViewPhotos.this.photos.get( currentIndex ).getComment());
                        ViewPhotos.this.dateView.setText(ViewPhotos.this.photos.get( currentIndex ).getDate());
                    }
                    ViewPhotos.this.viewPager.invalidate();
                } catch (Exception e) {}
                // Exceptions inside the try are caught silently, so these closes, the broadcast
                // and the empty-list check still run.
                photoDB.close();
                liteDB.close();
                // Tells the grid screen that the rows changed, so it can refresh.
                notifyDataUpdated(true);
                // The last photo moved to another folder: nothing left to show, so the viewer closes.
                if (photos.size() == 0) {
                    finish();
                }
            }
        });
        builder.setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the id and the path captured when the dialog opened, not whatever photo
                // is current later.
                showDeleteDialog(id, currentPath);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Cancel closes the dialog and leaves the row and the list as they were.
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    // Shows or hides the toolbar, bottom bar and gallery button on photo tap
    private void toggleBars() {
        // The landscape layout has no toolbar (toolbar stays null there), so a tap only closes the
        // thumbnail strip.
        if ( this.isLandscape ) {
            this.galleryPager.setVisibility(View.GONE);
            return;
        }

        // Clearing the earlier animations first keeps a half-finished one from running against the
        // new visibility.
        bottomBar.clearAnimation();
        toolbar.clearAnimation();
        navBarHideAnim = AnimationUtils.loadAnimation(this, R.anim.navibar_down_out1);
        navBarShowAnim = AnimationUtils.loadAnimation(this, R.anim.navibar_up_in1);
        galleryHideAnim = AnimationUtils.loadAnimation(this, R.anim.navibar_down_out2);
        galleryShowAnim = AnimationUtils.loadAnimation(this, R.anim.navibar_up_in2);

        // The toolbar's visibility is the single switch: the bottom bar and the gallery button
        // follow it rather than keeping state of their own.
        if ( toolbar.getVisibility() == View.VISIBLE) {

            toolbar.setVisibility( View.GONE );
            toolbar.setAnimation( navBarShowAnim );
            // The bottom bar follows the toolbar only for folder types other than 0 (which hide it
            // at start) and only outside full screen.
            if ( this.folderType != 0 && !this.fullScreen ) {
                bottomBar.setVisibility(View.GONE);
                bottomBar.setAnimation( galleryHideAnim );
            }
            // The gallery button follows the toolbar whatever the folder type or full-screen
            // setting.
            galleryButton.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility( View.VISIBLE );
            toolbar.setAnimation( navBarHideAnim );
            if ( this.folderType != 0 && !this.fullScreen) {
                bottomBar.setVisibility( View.VISIBLE );
                bottomBar.setAnimation( galleryShowAnim );
            }
            galleryButton.setVisibility(View.VISIBLE);
        }
        // Every tap closes the thumbnail strip, whether the bars were shown or hidden.
        galleryPager.setVisibility(View.GONE);
    }

    /**
     * Single-choice list of the jazzy_effects names, with the stored effect preselected; picking
     * one stores it and rebuilds the pager with that transition.
     */
    private void showEffectDialog() {
        final String effects[] = getResources().getStringArray(R.array.jazzy_effects);
        effectName = this.prefs.getString("Effect", "Standard");
        int position = 0;
        // Finds the stored name's index; if no entry matches, position stays 0 and the first entry
        // is preselected.
        for ( int index = 0; index < effects.length; index++ ) {
            if ( effectName.equals(effects[index]) ) {
                position = index;
                break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "Effects" )
                .setSingleChoiceItems( effects, position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        // commit writes synchronously, so the getString below reads back the value
                        // just chosen.
                        SharedPreferences.Editor editor = ViewPhotos.this.prefs.edit();
                        editor.putString( "Effect", effects[which] );
                        editor.commit();

                        // A new adapter set on the pager drops the existing pages; setCurrentItem
                        // then returns to the photo on screen.
                        ViewPhotos.this.pagerAdapter =   new PhotoPagerAdapter();
                        ViewPhotos.this.viewPager.setAdapter(pagerAdapter);
                        ViewPhotos.this.viewPager.setCurrentItem(currentIndex);

                        effectName = ViewPhotos.this.prefs.getString( "Effect", "Standard" );
                        // valueOf throws for a name that is not an enum constant, so every entry
                        // in jazzy_effects has to name a TransitionEffect exactly.
                        ViewPhotos.this.viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.valueOf( effectName ) );
                        ViewPhotos.this.viewPager.invalidate();
                        dialog.cancel();
                    }
                } )
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Entry point for the comment tap and the edit menu item; it does nothing on a null or empty
     * list.
     */
    public void editCurrentPhoto() {
        if ( this.photos == null || this.photos.size() == 0 ) {
            return;
        }

        // Clamps a stale index to the last photo; for example, with 3 photos and currentIndex 5
        // the index becomes 2.
        if ( this.currentIndex >= this.photos.size() ) {
            this.currentIndex = ( this.photos.size() - 1 );
        }
        showEditDialog(this.photos.get( this.currentIndex ).getId(), this.photos.get( this.currentIndex ).getPhotoName(),
                this.photos.get( this.currentIndex ).getComment(), this.photos.get( this.currentIndex ).getPath(), this.photos.get( this.currentIndex ).getFolderId());
    }

    /**
     * Reloads both folder lists from every floder_tb row, reading column 0 as the id and column 1
     * as the name, and records which row is the current photo's folder.
     */
    private void loadFolders() 
    {
        // Cleared first so repeated calls from the dialogs do not add the folders twice.
        this.folderIds.clear();
        this.folderNames.clear();

        PhotoDatabase photoDB = new PhotoDatabase(this);
        Cursor cursor = photoDB.queryAll(this.folderTable);
        int folderIndex = 0;

        while ( cursor.moveToNext() ) {
            this.folderIds.add(cursor.getString(0));
            this.folderNames.add(cursor.getString(1));
            // Needs a non-empty photos list and a valid currentIndex; for example, rows (4, A) and
            // (7, B) with the photo in folder "7" give folderPosition 1.
            if(cursor.getString(0).equals(this.photos.get(this.currentIndex).getFolderId())) {
                this.folderPosition = folderIndex;
            }
            folderIndex++;
        }

        cursor.close();
        photoDB.close();
    }

    /**
     * Refills photos from photo_tb for folderId; the same list object is cleared and refilled
     * rather than replaced.
     */
    public void reloadPhotos() 
    {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored "my_order" value is passed to the query as its ordering, with "1" when
            // unset, as the grid reads it.
            String order = prefs.getString("my_order", "1");
            // If the query or a read throws, the catch below leaves the list holding only the
            // items read before the failure, possibly none.
            this.photos.clear();
            PhotoDatabase photoDB = new PhotoDatabase(this);
            // folderId is read from the intent only for folder types 2 and 3. For other types it stays 0.
            Cursor cursor = photoDB.query(this.photoTable, (new StringBuilder("folder_id = ")).append(this.folderId).toString(), order);
            while ( cursor.moveToNext() ) {
                PhotoItem item = new PhotoItem();
                // Columns after id and path are read by name; photo_tb has no colour or folder name.
                item.setId(cursor.getString(0));
                item.setPath(cursor.getString(1));
                // getColumnIndex resolves each column by name, so these reads do not depend on
                // where the columns sit in the table.
                item.setFolderId(cursor.getString(cursor.getColumnIndex("folder_id")));
                item.setPhotoName(cursor.getString(cursor.getColumnIndex("photo_name")));
                item.setComment(cursor.getString(cursor.getColumnIndex("comment")));
                item.setDate(cursor.getString(cursor.getColumnIndex("date")));
                // myorder is carried as a string, just as it is inserted empty by the save dialog.
                item.setOrder(cursor.getString(cursor.getColumnIndex("myorder")));
                this.photos.add(item);
            }
            cursor.close();
            photoDB.close();
        } catch (Exception e) {}
    }

    // Tells the photo grid that its data has changed
    public void notifyDataUpdated(Boolean flag) {
        // Implicit broadcast whose action is the package name plus ".PHOTOGRID", with the flag
        // under IS_UPDATED_DATA.
        Intent intent = new Intent(getPackageName() + ".PHOTOGRID");
        intent.putExtra("IS_UPDATED_DATA", flag);
        sendBroadcast( intent );
    }

    /**
     * Builds the overflow popup once in onCreate: it tints the icons, hides items by folder type
     * and wires each item to its action on the photo at currentIndex.
     */
    public void initPopupMenu() {
        RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.popmenu_viewphoto, null);
        // The last argument makes the popup focusable.
        this.popupMenu = new PopupWindow( layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with the outside-touch flag this lets touches outside reach the interceptor set
        // below.
        this.popupMenu.setTouchable( true );
        this.popupMenu.setOutsideTouchable( true );
        // On older platform versions a PopupWindow dismisses on outside touches only when it has a
        // background, which is why an empty BitmapDrawable is set here.
        this.popupMenu.setBackgroundDrawable( new BitmapDrawable( getResources(), (Bitmap) null ) );
        ((ImageView)layout.findViewById(R.id.printerIV))
                .setImageBitmap(FileUtils.getTintedBitmap(this,
                        R.drawable.printer, "#727272", ""));
        ((ImageView)layout.findViewById(R.id.itemShare))
                .setImageBitmap(FileUtils.getTintedBitmap(this,
                        R.drawable.share, "#727272", ""));
        ((ImageView)layout.findViewById(R.id.itemFavoriteIV))
                .setImageBitmap(FileUtils.getTintedBitmap(this,
                        R.drawable.favorite, "#727272", ""));
        ((ImageView)layout.findViewById(R.id.itemRotateIV))
                .setImageBitmap(FileUtils.getTintedBitmap(this,
                        R.drawable.rotate, "#727272", ""));
        ((ImageView)layout.findViewById(R.id.itemEffectIV))
                .setImageBitmap(FileUtils.getTintedBitmap(this,
                        R.drawable.effect, "#727272", ""));
        ((ImageView)layout.findViewById(R.id.itemFullScreenIV))
                .setImageBitmap(FileUtils.getTintedBitmap(this,
                        R.drawable.full_screen, "#727272", ""));
        ((ImageView)layout.findViewById(R.id.itemPencilIV))
                .setImageBitmap(FileUtils.getTintedBitmap(this,
                        R.drawable.pencil, "#727272", ""));
        ((ImageView)layout.findViewById(R.id.setDeleteIV))
                .setImageBitmap(FileUtils.getTintedBitmap(this,
                        R.drawable.delete, "#727272", ""));
        ((ImageView)layout.findViewById(R.id.setPhotoInfoIV))
                .setImageBitmap(FileUtils.getTintedBitmap(this,
                        R.drawable.ic_info, "#727272", ""));

        LinearLayout printButton = (LinearLayout)layout.findViewById(R.id.item_print);
        LinearLayout shareButton = (LinearLayout)layout.findViewById(R.id.item_share);
        LinearLayout favoriteButton = (LinearLayout)layout.findViewById(R.id.item_favorite);
        LinearLayout rotateButton = (LinearLayout)layout.findViewById(R.id.item_rotate);
        LinearLayout effectButton = (LinearLayout)layout.findViewById(R.id.item_effect);
        LinearLayout topButton = (LinearLayout)layout.findViewById(R.id.item_top_bg);
        LinearLayout deleteButton = (LinearLayout)layout.findViewById(R.id.item_delete);
        LinearLayout fullScreenButton = (LinearLayout)layout.findViewById(R.id.item_full_screen);
        LinearLayout setFolderButton = (LinearLayout)layout.findViewById(R.id.item_set_folder_bg);
        LinearLayout editButton = (LinearLayout)layout.findViewById(R.id.item_edit);
        LinearLayout photoInfo = (LinearLayout)layout.findViewById(R.id.item_photo_info);

        // Folder type 0 never offers full screen, which matches onCreate keeping the bottom bar
        // hidden for that type.
        if ( this.folderType == 0 ) {
            fullScreenButton.setVisibility(View.GONE);
        }

        // Types 0 and 1 have no editable folder, so the edit and folder-background items are
        // hidden.
        if ( (this.folderType == 0) || (this.folderType == 1) ) {
            setFolderButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        }

        // Delete stays in the menu only for type 0; the other types reach delete through the edit
        // dialog.
        if ( this.folderType != 0 ) {
            deleteButton.setVisibility(View.GONE);
        }

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every item dismisses the popup before it acts, so the dialog it opens is not
                // covered by it.
                ViewPhotos.this.popupMenu.dismiss();
                ViewPhotos.this.showPrintDialog();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPhotos.this.popupMenu.dismiss();
                if ((ViewPhotos.this.photos != null) && (ViewPhotos.this.photos.size() != 0)) {
                    File file = new File(photos.get(currentIndex).getPath());
                    // The authority string has to match the FileProvider declared for the app, or
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(ViewPhotos.this, "mo.in.en.photofolder.provider", file);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The chooser sends the content Uri as EXTRA_STREAM with a generic image type.
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                }
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPhotos.this.popupMenu.dismiss();
                if ((ViewPhotos.this.photos != null) && (ViewPhotos.this.photos.size() != 0)) {
                    // Loading through the application context ties the request to the
                    // application's lifecycle, so the wallpaper is still set if the activity goes
                    // away first.
                    Glide.with(ViewPhotos.this.getApplication())
                            .asBitmap().load(photos.get(currentIndex).getPath())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {}

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap>
                                        glideAnimation) {
                                    try {
                                        // setWallpaper can throw IOException, which turns into the
                                        // failure toast.
                                        ViewPhotos.this.setWallpaper(resource);
                                        Toast.makeText(ViewPhotos.this,
                                                getString(R.string.success_wallpaper),
                                                Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        Toast.makeText(ViewPhotos.this,
                                                getString(R.string.false_wallpaper),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPhotos.this.popupMenu.dismiss();
                if ((ViewPhotos.this.photos != null) && (ViewPhotos.this.photos.size() != 0)) {
                    FileDeleter fileDeleter = new FileDeleter(ViewPhotos.this);
                    // Rotates the file on disk for the current item.
                    fileDeleter.rotatePhoto(photos.get(currentIndex), 0);
                    // The page redraws the rotated file because getItemPosition returns
                    // POSITION_NONE and the page's load is keyed by the file's time.
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
            }
        });
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPhotos.this.popupMenu.dismiss();
                showEffectDialog();
            }
        });
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPhotos.this.popupMenu.dismiss();
                // Stores the photo's file path under TOPBACK; the toast confirms it.
                ViewPhotos.this.prefs.edit()
                        .putString("TOPBACK", photos.get(currentIndex).getPath()).commit();
                Toast.makeText(ViewPhotos.this, getString(R.string.success_set_to_top_bg), Toast.LENGTH_SHORT).show();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPhotos.this.popupMenu.dismiss();
                // Deletes whatever is current when the item is tapped.
                ViewPhotos.this.showDeleteDialog(photos.get(currentIndex).getId(),
                        ViewPhotos.this.photos.get(currentIndex).getPath());
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPhotos.this.popupMenu.dismiss();
                // Flips the mode; bottomBar is null in landscape, hence the checks below.
                ViewPhotos.this.fullScreen = (! ViewPhotos.this.fullScreen );
                if ( ViewPhotos.this.fullScreen ) {
                    ViewPhotos.this.rootLayout.setBackgroundResource(R.color.black);
                    if ( bottomBar != null ) {
                        bottomBar.setVisibility(View.GONE);
                    }
                } else {
                    ViewPhotos.this.rootLayout.setBackgroundResource(R.color.white);
                    if ( bottomBar != null ) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
                // Persisted so that the next portrait onCreate starts in the same mode.
                SharedPreferences.Editor edit = ViewPhotos.this.prefs.edit();
                edit.putBoolean("IS_FULL_SCREEN", ViewPhotos.this.fullScreen );
                edit.commit();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPhotos.this.popupMenu.dismiss();
                editCurrentPhoto();
            }
        });
        setFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPhotos.this.popupMenu.dismiss();
                PhotoDatabase photoDB = new PhotoDatabase(ViewPhotos.this);
                SQLiteDatabase liteDB = photoDB.getWritableDatabase();
                ContentValues values = new ContentValues();
                // The photo's path becomes the path column of its own folder row in floder_tb,
                // keyed by the photo's folder id.
                values.put("path", ViewPhotos.this.photos.get(currentIndex).getPath());
                liteDB.update("floder_tb", values, "id = " + photos.get(currentIndex).getFolderId(), null);
                liteDB.close();
                photoDB.close();
                Toast.makeText(ViewPhotos.this, getString(R.string.success_set_to_folder_bg), Toast.LENGTH_SHORT).show();
            }
        });
        photoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
                showPhotoInfo();
            }
        });
        // A tap on the popup's left area closes it like a cancel.
        layout.findViewById(R.id.leftView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
            }
        });

        // Dismiss on a touch outside the popup
        popupMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE arrives because the popup is outside-touchable.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupMenu.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    // Lets the user pick a folder for an edited image and stores it there
    private void showSaveToFolderDialog( final String path, final String name ) {
        // Refreshes folderIds so the checked list position below can be mapped to an id; it needs
        // a non-empty photos list.
        loadFolders();
        String[] names = this.folderNames.toArray( new String[ this.folderNames.size() ] );
        // Built in code with single choice; row positions line up with folderIds.
        final ListView listView = new ListView( this );
        listView.setBackgroundResource( R.color.white );
        listView.setAdapter( new ArrayAdapter( this, android.R.layout.simple_list_item_single_choice, names ) );
        listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( R.string.select_folder );
        builder.setView( listView );
        builder.setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.dismiss();
            }
        } );
        builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                // With nothing checked, nothing is saved; the button still closes the dialog.
                if ( listView.getCheckedItemPosition() == ListView.INVALID_POSITION ) {
                    return;
                }
                // Calendar.MONTH counts from 0, hence the +1; the stored date has no zero padding,
                // e.g. the fifth day of the third month ends as year/3/5.
                Calendar now = Calendar.getInstance();
                ViewPhotos.this.photoYear = now.get( Calendar.YEAR );
                ViewPhotos.this.photoMonth = now.get(Calendar.MONTH) + 1;
                ViewPhotos.this.photoDay = now.get( Calendar.DATE );
                PhotoDatabase photoDB = new PhotoDatabase(ViewPhotos.this);
                String folderId = ViewPhotos.this.folderIds.get( listView.getCheckedItemPosition() );
                ContentValues values = new ContentValues();
                values.put("path", path);
                values.put("folder_id", folderId);
                values.put("photo_name", name);
                values.put("date", String.valueOf(photoYear) + "/" + String.valueOf(photoMonth) + "/" + String.valueOf(photoDay));
                // New rows start with an empty myorder value.
                values.put("myorder", "");
                photoDB.insert(ViewPhotos.this.photoTable, values);
                photoDB.close();
                dialog.cancel();

                // Refreshes only when the target folder is the one being viewed; parseInt assumes
                // folder ids are numeric strings, and folderId is 0 for types below 2.
                if(ViewPhotos.this.folderId == Integer.parseInt(folderId)) {
                    ViewPhotos.this.reloadPhotos();
                    // Both the thumbnail strip and the main pager are fed again from the refilled
                    // list.
                    galleryAdapter.setPhotos(ViewPhotos.this.photos);
                    galleryAdapter.notifyDataSetChanged();
                    ViewPhotos.this.notifyDataUpdated(true);
                    ViewPhotos.this.viewPager.setAdapter(pagerAdapter);
                    ViewPhotos.this.viewPager.setCurrentItem(currentIndex);
                    ViewPhotos.this.viewPager.invalidate();
                }

                Toast.makeText(ViewPhotos.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
            }
        } );
        builder.show();
    }

    /**
     * Asks for a print title; OK with a blank title does nothing, otherwise PrintDialogActivity
     * starts with the file Uri and the title.
     */
    public void showPrintDialog()
    {
        View layout = getLayoutInflater().inflate(R.layout.put_print_title, null);
        final EditText printNameEdit = (EditText)layout.findViewById(R.id.etPrintName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!printNameEdit.getText().toString().trim().equals(""))
                {
                    String mediaString = photos.get(currentIndex).getPath();
                    Uri mediaUri = Uri.fromFile(new File(mediaString));

                    Intent intent = new Intent(ViewPhotos.this, PrintDialogActivity.class);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("title",printNameEdit.getText().toString().trim());

                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

    /**
     * Type 0 shows a plain confirmation and always deletes the file; other types show a choice,
     * delete the file only when radio1 is checked, and always delete the photo_tb row by id.
     */
    public void showDeleteDialog( final String id, final String path ) {
        View layout = getLayoutInflater().inflate( R.layout.delete_photo, null );
        final RadioButton deleteFileRadio = (RadioButton)layout.findViewById(R.id.radio1);
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getString( R.string.confirmation ) );
        if ( this.folderType == 0 ) {
            builder.setMessage( getString( R.string.confirmation_message2 ) );
        }
        else {
            builder.setView( layout );
        }
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        PhotoDatabase photoDB = new PhotoDatabase( ViewPhotos.this );

                        if ( ViewPhotos.this.folderType == 0 )
                        {
                            // Without storage permission the dialog returns before anything is
                            // deleted or removed from the list.
                            if (!ViewPhotos.this.checkStoragePermission()) {
                                photoDB.close();
                                return;
                            }
                            // The record matched by path is removed through PhotoDatabase, then
                            // the file itself through FileDeleter.
                            photoDB.deleteByPath(path);
                            FileDeleter fd = new FileDeleter(ViewPhotos.this);
                            fd.delete(path);
                        }
                        else
                        {
                            // The file itself is only removed when the user asked for it
                            if ( deleteFileRadio.isChecked() ) {
                                if ( !ViewPhotos.this.checkStoragePermission() ) {
                                    return;
                                }
                                photoDB.deleteByPath(path);
                                FileDeleter fd = new FileDeleter( ViewPhotos.this );
                                fd.delete(path);
                            }

                            SQLiteDatabase imageDB = photoDB.getWritableDatabase();
                            try
                            {
                                // A bound parameter selects the row by id; any failure is caught
                                // and the list is still updated below.
                                imageDB.delete(ViewPhotos.this.photoTable, "id = ?", new String[]{ id });
                            } catch ( Exception e ) {}
                        }
                        photoDB.close();
                        // Removes the current photo and steps back one: deleting index 4 leaves
                        // index 3, while deleting index 0 stays at 0.
                        ViewPhotos.this.photos.remove( ViewPhotos.this.currentIndex );
                        ViewPhotos.this.currentIndex = ((ViewPhotos.this.currentIndex != 0) ? ViewPhotos.this.currentIndex - 1 : 0);
                        if(!ViewPhotos.this.isLandscape)
                        {
                            // The title is rebuilt as position/total, e.g. "4/9" after deleting
                            // the fifth of ten photos.
                            ViewPhotos.this.toolbar.setTitle((ViewPhotos.this.currentIndex + 1) + "/" +
                                    ViewPhotos.this.photos.size());
                        }
                        galleryAdapter.setPhotos(ViewPhotos.this.photos);
                        galleryAdapter.notifyDataSetChanged();
                        pagerAdapter.notifyDataSetChanged();
                        // setAdapter again rebuilds every page so none of them shows the removed
                        // photo.
                        ViewPhotos.this.viewPager.setAdapter(pagerAdapter);
                        ViewPhotos.this.viewPager.setCurrentItem(ViewPhotos.this.currentIndex);
                        ViewPhotos.this.viewPager.invalidate();
                        ViewPhotos.this.notifyDataUpdated(true);
                        // Nothing left to show: the viewer closes, as it does when opened empty.
                        if (ViewPhotos.this.photos.size() == 0) {
                            ViewPhotos.this.finish();
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * First-run hint about tapping; "no show next time" stores false under IS_SHOW_VIWE_TAP_INFO,
     * which onCreate checks before calling this.
     */
    public void showTapHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle(R.string.hint) ;
        builder.setMessage(R.string.tap_hint) ;
        builder.setNegativeButton(R.string.noshow_nexttime,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog,
                                         int id ) {
                        dialog.cancel();
                        SharedPreferences.Editor editor = ViewPhotos.this.prefs.edit();
                        editor.putBoolean( "IS_SHOW_VIWE_TAP_INFO", false );
                        editor.commit();
                    }
                });
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog,
                                         int which ) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Shown once per activity; OK hands BaseActivity2 a selected position three before the current
     * one (10 gives 7) and closes the viewer.
     */
    public void showOutOfMemoryDialog() {
        if ( this.outOfMemoryDialog != null ) {
            return;
        }
        this.outOfMemoryDialog = new AlertDialog.Builder( this );
        this.outOfMemoryDialog.setMessage( getString( R.string.dialog_out_memory ) );
        this.outOfMemoryDialog.setPositiveButton( getString( R.string.ok ),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                BaseActivity2.setSelectedPosition( ViewPhotos.this.currentIndex - 3 );
                ViewPhotos.this.finish();
            }
        });
        this.outOfMemoryDialog.show();
    }

    /**
     * Sends a view click to the normal back handling.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    /**
     * Toggles the thumbnail strip, sliding it in or out; the animation is kept in the matching
     * field.
     */
    public void goGalleryBtn( View view )
    {
        Animation anim;
        if ( this.galleryPager.isShown() ) {
            this.galleryPager.setVisibility( View.GONE );
            anim = AnimationUtils.loadAnimation( this, R.anim.navibar_down_out2 );
            this.galleryHideAnim = anim;
        }
        else {
            this.galleryPager.setVisibility( View.VISIBLE );
            anim = AnimationUtils.loadAnimation( this, R.anim.navibar_up_in2 );
            this.galleryShowAnim = anim;
        }
        this.galleryPager.setAnimation(anim);
    }

    /**
     * Opens the popup anchored under the topview view.
     */
    public void goMenu( View view ) {
        this.popupMenu.showAsDropDown( findViewById(R.id.topview) );
    }

    /**
     * Requests the other orientation; onCreate recomputes isLandscape from the configuration when
     * the activity is re-created.
     */
    public void goRotate( View v ) {
        if ( this.isLandscape ) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }
        this.isLandscape = (! this.isLandscape);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Request code 99 comes from openPhotoEditor; the edited image's path and name go to the
        // folder picker.
        if ( (resultCode == RESULT_OK) && (requestCode == 99) ) {
            String imagePath = data.getStringExtra( "ImagePath" );
            String imageName = data.getStringExtra( "ImageName" );
            showSaveToFolderDialog( imagePath, imageName );
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Only landscape and portrait set a layout; landscape also hides the status bar.
        int orientation = getResources().getConfiguration().orientation;
        if ( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView( R.layout.view_photos_land );
            this.isLandscape = true;
        }

        else if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
            setContentView( R.layout.view_photos );
            this.isLandscape = false;
        }

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The intent must carry Integer extras "folerType" and "selected"; a missing one makes the
        // unboxing cast fail.
        this.folderType = (Integer) getIntent().getExtras().get("folerType");
        this.currentIndex = (Integer) getIntent().getExtras().get( "selected" );

        if ( this.folderType >= 2 ) {
            this.folderId = (Integer) getIntent().getExtras().get( "selectedFolder_id");
        }
        // A saved PhotoList from before re-creation wins over the application's copy.
        if ( savedInstanceState != null ) {
            this.dataList = ((PhotoList) savedInstanceState.getParcelable( "dataList" ));
        }
        if ( this.dataList == null ) {
            this.dataList = ((AFApplication) getApplication()).getPhotoList();
        }
        this.photos = this.dataList.getItems();

        // With no photos the viewer closes before any view is looked up, so viewPager and the
        // others stay null.
        if ( this.photos.size() == 0 ) {
            finish();
            return;
        }

        if(!this.isLandscape) {
            this.toolbar = (Toolbar)findViewById(R.id.toolbar);
            // The title shows a 1-based position, e.g. index 0 of 12 reads "1/12".
            this.toolbar.setTitle((this.currentIndex + 1) + "/" + this.photos.size());
            this.toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
            setSupportActionBar(this.toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else {
            this.topBar = findViewById(R.id.topbar);
        }

        this.viewPager = ((JazzyViewPager)findViewById(R.id.viewPlipper));
        // Keeps three pages alive on each side of the current one.
        this.viewPager.setOffscreenPageLimit( 3 );
        this.effectName = this.prefs.getString( "Effect", "Standard" );
        try {
            // A stored name that is no longer an enum constant throws here; the catch resets both
            // the pager and the preference to Standard.
            this.viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.valueOf(this.effectName));
        }
        catch ( Exception e ) {
            // Unknown stored effect: fall back to the standard one
            this.viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.valueOf( "Standard" ));
            this.prefs.edit().putString("Effect", "Standard").commit();
        }

        this.pagerAdapter = new PhotoPagerAdapter();
        this.viewPager.setAdapter(pagerAdapter);
        // Selecting the starting item here fires no page-selected event for index 0, which is why
        // the comment and date are also set directly further down.
        this.viewPager.setCurrentItem(this.currentIndex);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                if(!ViewPhotos.this.isLandscape) {
                    ViewPhotos.this.toolbar.setTitle((position + 1) + "/" + ViewPhotos.this.photos.size());
                }
                ViewPhotos.this.currentIndex = position;
                ViewPhotos.this.galleryPager.setCurrentItem(currentIndex);

                BaseActivity2.setSelectedPosition( ViewPhotos.this.currentIndex );
                if(!ViewPhotos.this.isLandscape) {
                    ViewPhotos.this.commentView.setText(ViewPhotos.this.photos.get( position ).getComment());
                    ViewPhotos.this.dateView.setText(ViewPhotos.this.photos.get( position ).getDate());
                }
            }
        });

        if ( this.prefs.getBoolean( "IS_SHOW_VIWE_TAP_INFO", true ) ) {
            showTapHint();
        }
        if ( savedInstanceState != null )
        {
            // Restores the pager's lock state saved by onSaveInstanceState.
            boolean isLocked = savedInstanceState.getBoolean( "isLocked", false );
            this.viewPager.setLocked( isLocked );
        }
        if(!this.isLandscape)
        {
            this.dateView = ((TextView)findViewById(R.id.date_photo));
            this.commentView = ((TextView)findViewById(R.id.comment));
            this.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    editCurrentPhoto();
                }
            });
            // Initial text for the starting photo; later changes come from onPageSelected.
            this.commentView.setText( this.photos.get( this.currentIndex ).getComment() );
            this.dateView.setText( this.photos.get( this.currentIndex ).getDate() );
            this.bottomBar = ((LinearLayout)findViewById(R.id.bottombar));
        }
        this.rootLayout = ((RelativeLayout) findViewById(R.id.rlMain));
        // Landscape forces full screen, so the else branch, which touches bottomBar, runs only in
        // portrait where bottomBar exists.
        this.fullScreen = this.isLandscape ? true : this.prefs.getBoolean( "IS_FULL_SCREEN", false );
        if ( this.fullScreen ) {
            this.rootLayout.setBackgroundResource( R.color.black );
            if ( !this.isLandscape ) {
                this.bottomBar.setVisibility( View.GONE );
            }
        }
        else {
            this.rootLayout.setBackgroundResource( R.color.white );
            if ( this.folderType != 0 ) {
                this.bottomBar.setVisibility( View.VISIBLE );
            }
            else {
                this.bottomBar.setVisibility( View.GONE );
            }
        }

        this.galleryButton = ((ImageButton)findViewById(R.id.galleryBtn));

        // The thumbnail strip keeps five pages on each side alive and gets a 2dp margin; for
        // example, on a density of 3.0 that is 6 pixels.
        this.galleryPager = ((ViewPager)findViewById(R.id.gallery));
        this.galleryPager.setOffscreenPageLimit( 5 );
        int pageMargin = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics() );
        this.galleryPager.setPageMargin( pageMargin );
        // The strip is fed from the same dataList items as the main pager.
        this.galleryAdapter = new PhotoGridAdapter2( this, "3", null);
        this.galleryAdapter.setPhotos(this.dataList.getItems());
        this.galleryPager.setAdapter(galleryAdapter);
        this.galleryAdapter.setListener(new PhotoGridAdapter2.PhotoGridListener() {
            @Override
            public void onItemClick(int position) {
                // Moving the main pager fires onPageSelected, which then updates currentIndex and
                // the strip.
                ViewPhotos.this.viewPager.setCurrentItem(position);
            }
        });
        // Runs last because it reads folderType and the popup actions rely on the views found
        // above.
        initPopupMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_viewphoto, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Asks for a garbage collection before the activity is torn down.
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
            case R.id.item_others:
                // Opens the same popup as goMenu, anchored under the toolbar.
                this.popupMenu.showAsDropDown( findViewById(R.id.toolbar) );
                return true;
            case R.id.item_screen_rotation:
                goRotate(null);
                return true;
            case R.id.item_photo_edit:
                // The editor is reached through openPhotoEditor, which passes on the raw path
                // rather than this Uri.
                openPhotoEditor(Uri.parse( "file://" + this.photos.get( this.currentIndex ).getPath() ));
                return true;
            case R.id.item_puzzle:
                Intent intent = new Intent();
                intent.setClass( this, PlayPuzzle.class);
                // The puzzle screen gets the current photo's file path under "image".
                intent.putExtra( "image", this.photos.get( this.currentIndex ).getPath());
                startActivity( intent );
                FileUtils.applyTransition( this );
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows path and date from the list, then lets EXIF override them; any failure while reading
     * EXIF leaves the list values in place.
     */
    private void showPhotoInfo() {
        String photoPath = this.photos.get( this.currentIndex ).getPath();
        View infoView = getLayoutInflater().inflate(R.layout.dialog_show_photo_info, null);
        TextView photoPathTV = (TextView) infoView.findViewById(R.id.photoInfoPathTV);
        TextView photoNameTV = (TextView) infoView.findViewById(R.id.photoInfoNameTV);
        TextView photoDateTV = (TextView) infoView.findViewById(R.id.photoInfoDateTV);
        TextView photoDpTV = (TextView) infoView.findViewById(R.id.photoInfoDpTV);

        photoPathTV.setText(photoPath);
        photoDateTV.setText(this.photos.get(this.currentIndex).getDate());

        ExifInterface exif;
        try {
            exif = new ExifInterface(photoPath);
            // A missing, empty or "0" width hides the size row and its title; otherwise it reads
            // width × length, e.g. "4000 × 3000".
            if ((exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) == null) || exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH).equals("") || exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH).equals("0")) {
                infoView.findViewById(R.id.photoInfoDpTitleTV).setVisibility(View.GONE);
                photoDpTV.setVisibility(View.GONE);
            } else
                photoDpTV.setText(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + " " + "\u00d7" + " " + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

            // An EXIF DateTime replaces the stored date only when present.
            if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null)
                photoDateTV.setText(exif.getAttribute(ExifInterface.TAG_DATETIME));

        } catch (Throwable t) {
        }

        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(getString(R.string.photo_info));
        build.setView(infoView);
        build.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        build.show();
    }

    /**
     * Checks permission and mounted storage before starting NFPhotoEditor; an unmounted card shows
     * managed dialog 1 instead.
     */
    private void openPhotoEditor(Uri uri) {
        Log.d("mou", "uri: " + uri);
        if ( !checkStoragePermission() ) {
            return;
        }
        if ( !isExternalStorageMounted() )
        {
            showDialog(1);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, NFPhotoEditor.class);
        intent.putExtra( "image", this.photos.get(this.currentIndex ).getPath());
        // Request code 99 is what onActivityResult matches to offer saving the edited image.
        startActivityForResult(intent, 99);
        FileUtils.applyTransition( this );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        // Guards against viewPager still being null, as when onCreate finished early on an empty
        // list.
        if ( hasJazzyViewPager() ) {
            outState.putBoolean( "isLocked", this.viewPager.isLocked());
        }
        // Saves the whole PhotoList so a re-created viewer shows the same items.
        outState.putParcelable( "dataList", this.dataList );
        super.onSaveInstanceState( outState );
    }

    private boolean isExternalStorageMounted()
    {
        // True only for the MEDIA_MOUNTED state, not for read-only or removed storage.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean hasJazzyViewPager() {
        // The instanceof test fails on null, so this returns false before onCreate has set
        // viewPager.
        return ( this.viewPager != null && this.viewPager instanceof JazzyViewPager );
    }

    /**
     * Records the spinner's pick as the folder that the edit dialog's OK will write.
     */
    class FolderSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
        {
            // Spinner positions follow folderIds order because the adapter was built from
            // folderNames in the same order.
            ViewPhotos.this.currentFolderId = ViewPhotos.this.folderIds.get(position);
        }

        @Override
        public void onNothingSelected( AdapterView<?> parent )
        {
        }
    }

    /**
     * Builds one PhotoView page per item in ViewPhotos.photos, reading the live list so that size
     * and contents changes show after a rebuild.
     */
    public class PhotoPagerAdapter extends PagerAdapter
    {
        private final LayoutInflater inflater = LayoutInflater.from( ViewPhotos.this );

        public PhotoPagerAdapter()
        {
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object )
        {
            // The page object is the inflated layout itself, so removing it from the container is
            // all the cleanup.
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            // Reads the list size on each call, so removals count once the pager is refreshed.
            return ViewPhotos.this.photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // A new layout is inflated for every page; nothing is recycled.
            View imageLayout = this.inflater.inflate(R.layout.viewpicture, container,false);
            final PhotoView image = (PhotoView)imageLayout.findViewById(R.id.image);
            // Allows zooming out to a fifth and in to five times, with 1.0 as the middle zoom
            // step.
            image.setMinimumScale(0.2F);
            image.setMaximumScale(5.0F);
            image.setMediumScale(1.0F);

            image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // A tap on the photo shows or hides the bars.
                    ViewPhotos.this.toggleBars();
                }
            });
            // The file's modification time is the cache key, so a rotated or edited file gets a
            // new key and is loaded again instead of served from cache.
            Glide.with(ViewPhotos.this.getApplication()).asBitmap().load(photos.get(position).getPath())
                    .signature(new ObjectKey(new File(photos.get(position).getPath()).lastModified())).listener(new RequestListener<Bitmap>()
            {
                @Override
                public boolean onLoadFailed( GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource )
                {
                    // Returning false lets Glide handle the failure in its usual way.
                    return false;
                }

                // Scale images narrower than the view up so that they fit it
                @Override
                public boolean onResourceReady( Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource )
                {
                    // Only bitmaps narrower than the view are scaled; before layout the view width
                    // is 0, so nothing is scaled.
                    if ( resource.getWidth() < image.getWidth() )
                    {
                        float widthTarget = image.getWidth();
                        float heightTarget = image.getHeight();
                        float widthRatio = widthTarget / resource.getWidth();
                        float heightRatio = heightTarget / resource.getHeight();
                        // The smaller ratio fits the whole image and keeps its aspect; e.g. a
                        // 1080x1920 view and a 540x600 bitmap give 2.0 and 3.2, so 2.0 yields
                        // 1080x1200.
                        float ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
                        Matrix scaleMatrix = new Matrix();
                        scaleMatrix.postScale(ratio, ratio);
                        try
                        {
                            Bitmap bmp = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), scaleMatrix, true);
                            image.setImageBitmap(bmp);
                            // true tells Glide the listener has set the image, so Glide does not
                            // put the unscaled bitmap over it.
                            return true;
                        }
                        catch (OutOfMemoryError e)
                        {
                            // After the memory dialog is requested, control falls to return false
                            // and Glide shows the unscaled bitmap.
                            ViewPhotos.this.uiHandler.sendEmptyMessage(1);
                        }
                    }
                    return false;
                }
            }).into(image);
            container.addView(imageLayout);
            // Registers the page with the JazzyViewPager so its transition effect can find the
            // view for this position.
            ViewPhotos.this.viewPager.setObjectForPosition(imageLayout, position);

            return imageLayout;
        }

        @Override
        public int getItemPosition( Object object )
        {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which is how
            // rotations and deletions reach the screen.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject( View view, Object object )
        {
            // Matches because instantiateItem returns the page view itself as its key object.
            return view == object;
        }
    }
}
