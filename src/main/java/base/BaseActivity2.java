/*
 * Shows the photos of one folder or category as a grid. Photos come from the app's photo_tb table,
 * either for one folder or for every row outside categoryId, or from MediaStore for images that no
 * folder has yet. Each loader rebuilds the shared photoList, which the PhotoAdapter then shows
 * through layoutManager. A popup menu, set up per folderType (0 to 3), opens the order and
 * view-type dialogs and other screens; the choices are saved in preferences as "my_order",
 * "my_viewtype" and "my_view_calendar". The id fields, sortOrder and calendarView are the state
 * the loaders read, so they must be set before any load. Other screens report changes with a
 * ".PHOTOGRID" broadcast, which sets reloadNeeded.
 */
package base;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.in.en.photofolder.*;
import model.PhotoItem;
import model.PhotoList;
import prefs.AppPrefs;
import util.FileUtils;
import util.PhotoDatabase;
import util.PhotoAdapter;

public class BaseActivity2 extends BaseActivity {

    /**
     * Assigned by showSelectablePhotos. The view-type dialog's OK handler calls setSpanCount on
     * it, so that dialog needs a grid already set up.
     */
    public GridLayoutManager layoutManager;
    public String folderTitle;
    /**
     * First choice for loadPhotos' folder selection. It is also sent as an extra to the add, edit,
     * move, delete (type 2) and Dropbox screens.
     */
    public String folderId;
    /**
     * Must exist before any dialog OK, calendar toggle or select/clear handler runs, because each
     * of them calls setItems or notifyDataSetChanged on it.
     */
    public PhotoAdapter adapter;
    public Toolbar toolbar;
    /**
     * Every loader clears this list before filling it, so a reload replaces the contents instead
     * of adding to them.
     */
    public PhotoList photoList = new PhotoList();
    /**
     * When true, the loaders put a date-only PhotoItem before the first photo of each new date,
     * and sortForCalendar removes those items again.
     */
    public Boolean calendarView = false;
    /**
     * Written only by updateReceiver in this class.
     */
    public Boolean reloadNeeded = false;

    public PopupWindow popupMenu;
    public SharedPreferences prefs;
    /**
     * Holds an order tag: "0", "1" or "2". loadFiledPhotos passes it as the query ordering, and
     * loadUnfiledPhotos treats "1" as newest first and any other value as oldest first.
     */
    public String sortOrder="1";
    /**
     * loadPhotos uses this when folderId is null. currentFolderId is used only when both folderId
     * and this field are null.
     */
    public String selectedFolderId;
    public String currentFolderId;
    /**
     * Category whose rows loadFiledPhotos and loadUnfiledPhotos leave out of their photo_tb
     * queries. It is compared as a quoted string.
     */
    public String categoryId;

    /**
     * Holds the radio choice between a change in the view-type dialog and its OK button.
     */
    private String pendingViewType = "";
    /**
     * Rebuilt on each loadUnfiledPhotos call, so paths from an earlier load never carry over.
     */
    private ArrayList<String> hiddenPaths = new ArrayList<String>();


    /**
     * Sent as the "folerType" extra to SlideShow. setupPopupMenu and showOrderDialog take their
     * own folderType parameter, which hides this field inside those methods.
     */
    public int  folderType;
    public static int selectedPosition;
    public static void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReceiver(updateReceiver, new IntentFilter(getPackageName() + ".PHOTOGRID"));

        // initPreferences can later replace this with AppPrefs.get(this); every later read and
        // write uses whichever object was assigned last.
        prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity2.this);

        // selectedPosition is static and shared by every instance. Each new grid activity resets it
        // to 0.
        selectedPosition = 0;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same receiver object that onCreate registered. Skipping this would leave
        // it registered after the activity is gone.
        this.unregisterReceiver(updateReceiver);
        System.gc();
        super.onDestroy();
    }

    /**
     * Sets reloadNeeded from the "IS_UPDATED_DATA" extra, which is false when the key is absent.
     * sendUpdateBroadcast always includes the key.
     */
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent i) {
            Bundle b = i.getExtras();
            reloadNeeded = b.getBoolean("IS_UPDATED_DATA");
        }
    };

    /**
     * Fills photoList with the existing files of a single folder, ordered by sortCode. The
     * selection takes the first non-null of folderId, selectedFolderId and currentFolderId and
     * puts it in without quotes. For example, folderId null and selectedFolderId "5" give
     * "folder_id = 5".
     */
    public void loadPhotos(String sortCode) {
        Log.v("mou" , "order:" + sortCode);
        try{
            photoList.clear();
            // Paths of rows whose file is missing. They are removed after the cursor is closed,
            // not while it is being read.
            List<String> pathList = new ArrayList<String>();
            // Date of the last photo added. A header item is only added when a row's date differs
            // from it.
            String lastDate = "";

            PhotoDatabase photoDatabase = new PhotoDatabase(BaseActivity2.this);

            String selection = "folder_id = " + (folderId != null ? folderId : selectedFolderId != null ? selectedFolderId : currentFolderId);

            // sortCode is the ordering argument to the query. reloadOrdered passes the
            // "my_order" value ("0", "1" or "2") here.
            Cursor cursor = photoDatabase.query("photo_tb", selection, sortCode);
            while(cursor.moveToNext()) {
                PhotoItem photoItem = new PhotoItem();
                // Columns are read by position (0 id, 1 path, 2 photo name, 3 comment, 4 folder id,
                // 5 order, 6 date, 7 thumbnail), the column order of photo_tb.
                photoItem.setId(cursor.getString(0));
                photoItem.setPath(cursor.getString(1));
                photoItem.setTitle(cursor.getString(2));
                photoItem.setComment(cursor.getString(3));
                photoItem.setFolderId(cursor.getString(4));
                photoItem.setOrder(cursor.getString(5));
                photoItem.setDate(cursor.getString(6));
                photoItem.setThumbnail(cursor.getString(7));

                // Only rows whose file still exists reach photoList. A row with a missing file is
                // left out of the grid even if it is never deleted below.
                File photoFilePath = new File(cursor.getString(1));
                if (!photoFilePath.exists()) {
                    pathList.add(cursor.getString(1));
                } else {

                    // in calendar view a date-only item marks the start of each day
                    if(calendarView && ! cursor.getString(6).equals("") && cursor.getString(6).length() == 10 && !lastDate.equals(cursor.getString(6))) {
                        PhotoItem photoItem2 = new PhotoItem();
                        photoItem2.setDate(cursor.getString(6));
                        photoList.add(photoItem2);
                    }

                    // Updated on every listed row, in calendar view or not, so the next header
                    // check compares with the date just before it.
                    lastDate = cursor.getString(6);
                    photoList.add(photoItem);
                }
            }
            cursor.close();

            // drop records of files that no longer exist
            if(pathList.size() != 0 && pathList.size() < 10) {
                SQLiteDatabase database = photoDatabase.getWritableDatabase();
                for (int i = 0; i < pathList.size(); i++) {
                    database.delete("photo_tb", "path = ?", new String[] {pathList.get(i)});
                }
            }
            photoDatabase.close();
        } catch (Exception e) {
        }
    }

    /**
     * Works like loadPhotos, but it selects by categoryId and orders by the sortOrder field
     * instead of a parameter. The same missing-file, header and 1-to-9 cleanup rules apply.
     */
    public void loadFiledPhotos() {
        try{
        photoList.clear();

        List<String> pathList = new ArrayList<String>();
        String lastDate = "";
        PhotoDatabase photoDatabase = new PhotoDatabase(BaseActivity2.this);
        // "Filed" here means every row whose folder_id differs from categoryId. Folder id
        // and folder name are not copied into these items.
        String selection = "folder_id != '" + categoryId + "'";
        Cursor cursor = photoDatabase.query("photo_tb", selection, sortOrder);
            // A null cursor gives an empty photoList, and the database is still closed afterwards.
            if( cursor != null) {
                while (cursor.moveToNext()) {
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setId(cursor.getString(0));
                    photoItem.setPath(cursor.getString(1));
                    photoItem.setTitle(cursor.getString(2));
                    photoItem.setComment(cursor.getString(3));
                    photoItem.setDate(cursor.getString(6));

                    photoItem.setThumbnail(cursor.getString(7));

                    File photoFilePath = new File(cursor.getString(1));
                    if (!photoFilePath.exists()) {
                        pathList.add(cursor.getString(1));
                    } else {
                        if (calendarView && !cursor.getString(6).equals("") && cursor.getString(6).length() == 10 && !lastDate.equals(cursor.getString(6))) {
                            PhotoItem photoItem2 = new PhotoItem();
                            photoItem2.setDate(cursor.getString(6));
                            photoList.add(photoItem2);
                        }
                        lastDate = cursor.getString(6);
                        photoList.add(photoItem);
                    }
                }
                cursor.close();
            }
            if(pathList.size() != 0 && pathList.size() < 10) {
                SQLiteDatabase database = photoDatabase.getWritableDatabase();
                for (int i = 0; i < pathList.size(); i++) {
                    database.delete("photo_tb", "path = ?", new String[] {pathList.get(i)});
                }
            }

        photoDatabase.close();
        } catch (Exception e) {
        }
    }

    /**
     * Needs a layout that contains R.id.toolbar, and folderTitle set beforehand, since the title
     * is read only here.
     */
    public void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(folderTitle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));

        setSupportActionBar(toolbar);
        // The home arrow this enables is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Asks for confirmation and then opens SelectToGetPhoto with the same "id" and "folder_name"
     * extras as the popup's add item. Cancel only closes the dialog.
     */
    public void showGetPhotoDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(BaseActivity2.this);
        adb.setMessage(getString(R.string.message1));
        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent();
                i.setClass(BaseActivity2.this, SelectToGetPhoto.class);
                i.putExtra("id", folderId);
                i.putExtra("folder_name", folderTitle);

                startActivity(i);
                FileUtils.applyTransition(BaseActivity2.this);
            }
        });
        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        adb.show();

    }

    /**
     * The three radio buttons carry order tags "0", "1" and "2". Type 2 preselects from the stored
     * "my_order". Every other type hides the first button and preselects from sortOrder, so "1"
     * checks rb2 and any other value checks rb3. For example, sortOrder "0" on a type 1 screen
     * shows rb3 checked.
     */
    public void showOrderDialog(final int folderType) {
        View view = getLayoutInflater().inflate(R.layout.dialog_set_order, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg);
        RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb2);
        RadioButton rb3 = (RadioButton) view.findViewById(R.id.rb3);
        rb1.setText(getString(R.string.order1));
        rb2.setText(getString(R.string.order2));
        rb3.setText(getString(R.string.order3));

        rb1.setTag("0");
        rb2.setTag("1");
        rb3.setTag("2");

        if(folderType == 2){
            // The default "1" is the same as reloadOrdered's default, so a fresh install shows the
            // order that reloadOrdered will load.
            String order = prefs.getString("my_order", "1");
            if(order.equals("0")){
                radioGroup.check(rb1.getId());
            }else if(order.equals("1")) {
                radioGroup.check(rb2.getId());
            }else if(order.equals("2")) {
                radioGroup.check(rb3.getId());
            }
        }else{
            rb1.setVisibility(View.GONE);
            if(sortOrder.equals("1")){
                radioGroup.check(rb2.getId());
            }else{
                radioGroup.check(rb3.getId());
            }
        }

        // This listener is attached after the initial check, so preselecting does not change
        // sortOrder. Each later tap writes sortOrder at once, and Cancel does not restore the old
        // value.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) view.findViewById(checkedId);
                sortOrder = (String) radioButton.getTag();
            }
        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity2.this);
        alertDialog.setView(view);
        alertDialog.setTitle(getString(R.string.title_order));

        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Types 2 and 3 save the choice as "my_order" and reload through reloadOrdered,
                // which reads it back into sortOrder. The "0" choice also shows a hint toast.
                if(folderType == 2 || folderType == 3) {
                    if (sortOrder.equals("0")) {
                        Toast.makeText(BaseActivity2.this, getString(R.string.show_hint1), Toast.LENGTH_LONG).show();
                    }
                    prefs.edit().putString("my_order", sortOrder).commit();

                    reloadOrdered();
                }else{
                    // Types 0 and 1 keep the order only in sortOrder; nothing is saved. Type 1
                    // reloads the category's rows from the table, and type 0 rebuilds the
                    // MediaStore list.
                    if(folderType == 1)    loadFiledPhotos();
                    else  loadUnfiledPhotos();
                }
                // Given after the load so the adapter gets the list that was just rebuilt.
                adapter.setItems(photoList.getItems());
                adapter.notifyDataSetChanged();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Column-count dialog. The stored type is shown as the checked radio button, the new choice is
     * saved as "my_viewtype", and the grid span is set from it.
     */
    public void showViewTypeDialog() {
        String viewType = prefs.getString("my_viewtype", "2");
        // OK without a change keeps the stored type.
        pendingViewType = viewType;

        View view = getLayoutInflater().inflate(R.layout.dialog_set_column, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg);
        RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb2);
        RadioButton rb3 = (RadioButton) view.findViewById(R.id.rb3);
        rb1.setText(getString(R.string.viewtype3));
        rb2.setText(getString(R.string.viewtype4));
        rb3.setText(getString(R.string.viewtype5));

        rb1.setTag("1");
        rb2.setTag("2");
        rb3.setTag("3");

        // A stored "0" leaves every button unchecked. OK without a tap then saves "0" again.
        if(viewType.equals("0")){

        }else if(viewType.equals("1")) {
            radioGroup.check(rb1.getId());
        }else if(viewType.equals("2")) {
            radioGroup.check(rb2.getId());
        }else if(viewType.equals("3")) {
            radioGroup.check(rb3.getId());
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) view.findViewById(checkedId);
                // The tag ("1", "2" or "3") is what gets stored under "my_viewtype" and passed to
                // FileUtils.getColumnCount.
                pendingViewType = (String) radioButton.getTag();
            }
        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity2.this);
        alertDialog.setView(view);

        alertDialog.setTitle(getString(R.string.title_column));

        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("my_viewtype", pendingViewType);
                // commit() writes synchronously, so the value is stored before the span count
                // changes.
                ed.commit();

                // The new span is applied first. refresh() runs next, so an override can rebuild
                // photoList before the adapter is given the items again.
                layoutManager.setSpanCount(FileUtils.getColumnCount(pendingViewType));
                refresh();
                adapter.setItems(photoList.getItems());
                adapter.notifyDataSetChanged();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Called only by the view-type dialog, between setSpanCount and the adapter reset. Its body
     * does nothing in this class.
     */
    public void refresh() {

    }

    public List<PhotoItem> sortForCalendar(List<PhotoItem> list) {
        if(!calendarView) return list;
        else {
            // In calendar view, only photos with a non-empty date are kept, not the date-only
            // header items. Outside calendar view, the same list object is returned unchanged.
            List<PhotoItem> newList = new ArrayList<PhotoItem>();
            for(int i = 0; i<list.size(); i++){
                PhotoItem photoItem = list.get(i);
                // Header items have only a date and no path, so the path check removes them.
                // Photos with a path but an empty date are dropped as well.
                if(photoItem.getPath() != null && photoItem.getDate() != null && ! photoItem.getDate().equals("")){
                    newList.add(photoItem);
                }
            }
           return newList;
        }
    }

    /**
     * Builds the popup for a folderType. It sets which rows are visible, tints each icon the same
     * grey, and connects each row to a screen or dialog. It must run before the overflow "others"
     * item is used.
     */
    public void setupPopupMenu(final int folderType) {
        RelativeLayout popupMenuLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.popmenu_grid, null);
        popupMenu = new PopupWindow(popupMenuLayout, ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupMenu.setTouchable(true);
        popupMenu.setOutsideTouchable(true);
        // setOutsideTouchable is paired with a background drawable. A BitmapDrawable with a null
        // bitmap provides one that draws nothing.
        popupMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        ImageView iV0= (ImageView)popupMenuLayout.findViewById(R.id.classifyPhotoIV);
        iV0.setImageBitmap(FileUtils.getTintedBitmap(BaseActivity2.this, R.drawable.folder_image, "#727272", ""));
        ImageView iV= (ImageView)popupMenuLayout.findViewById(R.id.itemOrderIV);
        iV.setImageBitmap(FileUtils.getTintedBitmap(BaseActivity2.this, R.drawable.sort, "#727272", ""));
        ImageView iV1= (ImageView)popupMenuLayout.findViewById(R.id.itemViewTypeIV);
        iV1.setImageBitmap(FileUtils.getTintedBitmap(BaseActivity2.this, R.drawable.view_columns, "#727272", ""));

        ImageView iV2= (ImageView)popupMenuLayout.findViewById(R.id.itemAddIV);
        iV2.setImageBitmap(FileUtils.getTintedBitmap(BaseActivity2.this, R.drawable.add, "#727272", ""));

        ImageView iV3= (ImageView)popupMenuLayout.findViewById(R.id.itemEditIV);
        iV3.setImageBitmap(FileUtils.getTintedBitmap(BaseActivity2.this, R.drawable.pencil, "#727272", ""));

        ImageView iV4= (ImageView)popupMenuLayout.findViewById(R.id.itemMoveIV);
        iV4.setImageBitmap(FileUtils.getTintedBitmap(BaseActivity2.this, R.drawable.move, "#727272", ""));

        ImageView iV5= (ImageView)popupMenuLayout.findViewById(R.id.itemDeleteIV);
        iV5.setImageBitmap(FileUtils.getTintedBitmap(BaseActivity2.this, R.drawable.delete, "#727272", ""));
        ImageView iV6= (ImageView)popupMenuLayout.findViewById(R.id.setWallPaperIV);
        iV6.setImageBitmap(FileUtils.getTintedBitmap(BaseActivity2.this, R.drawable.settings, "#727272", ""));

         ImageView iV7= (ImageView)popupMenuLayout.findViewById(R.id.viewCalendarIV);
         iV7.setImageBitmap(FileUtils.getTintedBitmap(BaseActivity2.this, R.drawable.calendar, "#727272", ""));

        ImageView iV8= (ImageView)popupMenuLayout.findViewById(R.id.dropboxIV);
        iV8.setImageBitmap(FileUtils.getTintedBitmap(BaseActivity2.this, R.drawable.dropbox, "#727272", ""));

        final LinearLayout  item_wallpaper = (LinearLayout)popupMenuLayout.findViewById(R.id.item_set_wallpaper);
        LinearLayout  item_organize = (LinearLayout)popupMenuLayout.findViewById(R.id.item_photo_organize);
        LinearLayout  item_add = (LinearLayout)popupMenuLayout.findViewById(R.id.item_add);
        LinearLayout  item_edit = (LinearLayout)popupMenuLayout.findViewById(R.id.item_edit);
        LinearLayout  item_move = (LinearLayout)popupMenuLayout.findViewById(R.id.item_move);
        LinearLayout  item_delete = (LinearLayout)popupMenuLayout.findViewById(R.id.item_delete);
        LinearLayout  item_order = (LinearLayout)popupMenuLayout.findViewById(R.id.item_order);
        LinearLayout  item_viewtype = (LinearLayout)popupMenuLayout.findViewById(R.id.item_viewtype);
        LinearLayout  item_calendar = (LinearLayout)popupMenuLayout.findViewById(R.id.item_view_calendar);
        LinearLayout item_dropbox = (LinearLayout)popupMenuLayout.findViewById(R.id.item_dropbox);


        // Visible rows per type: 0 shows organize, delete, order, view type and calendar. 1 shows
        // delete, order, view type and calendar. 2 shows everything except organize and wallpaper.
        // 3 shows everything except organize. Any other value shows every row.
        if(folderType == 0){
            item_wallpaper.setVisibility(View.GONE);
            item_add.setVisibility(View.GONE);
            item_edit.setVisibility(View.GONE);
            item_move.setVisibility(View.GONE);
            item_dropbox.setVisibility(View.GONE);
        }else if(folderType == 1){
            item_wallpaper.setVisibility(View.GONE);
            item_organize.setVisibility(View.GONE);
            item_add.setVisibility(View.GONE);
            item_edit.setVisibility(View.GONE);
            item_move.setVisibility(View.GONE);
            item_dropbox.setVisibility(View.GONE);
        }else if(folderType == 2) {
            item_organize.setVisibility(View.GONE);
            item_wallpaper.setVisibility(View.GONE);
        }else if(folderType == 3){
            item_organize.setVisibility(View.GONE);
        }

        // Opens the system live-wallpaper chooser with this app's Wallpaper component preselected.
        item_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getApplication(), Wallpaper.class));
                startActivity(intent);
            }
        });

        item_organize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();
                Intent i = new Intent();
                i.setClass(BaseActivity2.this, SelectToPhotoArrangement.class);
                startActivity(i);
                FileUtils.applyTransition(BaseActivity2.this);
            }
        });


        // The same launch as showGetPhotoDialog's OK button, without the confirmation step.
        item_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();
                Intent i = new Intent();
                i.setClass(BaseActivity2.this, SelectToGetPhoto.class);
                i.putExtra("id", folderId);
                i.putExtra("folder_name", folderTitle);

                startActivity(i);
                FileUtils.applyTransition(BaseActivity2.this);
            }
        });

        // Opens ChangePhotoOrder with the folder under "selectedFolder_id", not the "id" key that
        // the add screen uses.
        item_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();
                Intent i = new Intent();
                i.setClass(BaseActivity2.this, ChangePhotoOrder.class);
                i.putExtra("selectedFolder_id", folderId);
                i.putExtra("folder_name", folderTitle);

                startActivity(i);
                FileUtils.applyTransition(BaseActivity2.this);
            }
        });

        item_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();
                Intent i = new Intent();
                i.setClass(BaseActivity2.this, SelectToMovePhoto.class);
                i.putExtra("selectedFolder_id", folderId);
                i.putExtra("folder_name", folderTitle);

                startActivity(i);
                FileUtils.applyTransition(BaseActivity2.this);
            }
        });

        item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();

                // Type 2 deletes from its own folderId. Every other type opens
                // SelectToDeletePhoto2 with categoryId and the type, under the key
                // "folerType".
                if(folderType == 2) {
                    Intent i = new Intent();
                    i.setClass(BaseActivity2.this, P_DeletePhoto.class);
                    i.putExtra("selectedFolder_id", folderId);
                    i.putExtra("folder_name", folderTitle);
                    startActivity(i);
                    FileUtils.applyTransition(BaseActivity2.this);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(BaseActivity2.this, SelectToDeletePhoto2.class);
                    // In this branch the title is always the unfiled string, whatever the type.
                    intent.putExtra("folder_name", getString(R.string.unfiled));
                    intent.putExtra("folerType", folderType);
                    intent.putExtra("id", categoryId);
                    startActivity(intent);
                    FileUtils.applyTransition(BaseActivity2.this);
                }
            }
        });

        item_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();
                // Passes the popup's folderType parameter, so the order dialog's rules match the
                // rows this popup shows.
                showOrderDialog(folderType);
            }
        });

        item_viewtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();
                showViewTypeDialog();
            }
        });

        item_organize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();

                Intent i = new Intent();
                i.setClass(BaseActivity2.this, SelectToPhotoArrangement.class);
                startActivity(i);
                FileUtils.applyTransition(BaseActivity2.this);
            }
        });

        item_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();

                SharedPreferences.Editor ed = prefs.edit();
                // Flips the stored flag by reading its current value (default false) and writing
                // the opposite. commit() is synchronous, so the read just below sees the new
                // value.
                ed.putBoolean("my_view_calendar", ! prefs.getBoolean("my_view_calendar", false));
                ed.commit();

                // calendarView follows the preference, so the reload below adds or drops date
                // headers to match.
                calendarView =  prefs.getBoolean("my_view_calendar", false);

                // The reload source follows folderType, the same way as the order dialog: 2 and 3
                // use the saved order, 1 uses filed rows, and others use MediaStore.
                if(folderType == 2 || folderType == 3)   reloadOrdered();
                else if(folderType == 1)     loadFiledPhotos();
                else loadUnfiledPhotos();

                // The reloaded list must be given to the adapter again, because every loader
                // clears and refills photoList.
                adapter.setItems(photoList.getItems());
                adapter.notifyDataSetChanged();
            }
        });

        // Opens SelectToDropbox with the same folder extras as the edit and move screens.
        item_dropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();
                Intent i = new Intent();
                i.setClass(BaseActivity2.this, SelectToDropbox.class);
                i.putExtra("selectedFolder_id", folderId);
                i.putExtra("folder_name", folderTitle);
                startActivity(i);
                FileUtils.applyTransition(BaseActivity2.this);
            }
        });

        // Tapping the layout's leftView area closes the popup, as a tap outside it does.
        View leftView = popupMenuLayout.findViewById(R.id.leftView);
        leftView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                popupMenu.dismiss();
            }
        });

        // Touches outside the popup close it and are consumed. Returning false for every other
        // event lets the popup's own views handle them.
        popupMenu.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() ==  MotionEvent.ACTION_OUTSIDE ) {
                    popupMenu.dismiss();

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts as back, the slideshow and memory items pass photos through the application
        // object, and "others" opens the popup under the toolbar.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.item_slideshow:
                // Header items are removed first. The photos are then copied into a new PhotoList
                // and given to the application object for SlideShow. An empty list starts nothing.
                List<PhotoItem> imageFiles = sortForCalendar(photoList.getItems());
                if (! imageFiles.isEmpty()) {
                    PhotoList list = new PhotoList();
                    list.getItems().addAll(imageFiles);
                    ((AFApplication)(getApplication())).setPhotoList(list);
                    Intent intent = new Intent();
                    intent.putExtra("folerType", folderType);
                    intent.setClass(BaseActivity2.this, SlideShow.class);
                    startActivity(intent);
                    FileUtils.applyTransition(BaseActivity2.this);
                }
                return true;
            case R.id.item_memory:
                List<PhotoItem> imageFiles2 = sortForCalendar(photoList.getItems());
                if (! imageFiles2.isEmpty()) {
                    // At least 8 photos are needed. An empty list and a list of fewer than 8 show
                    // the same toast. For example, 7 photos show the toast, while 8 open
                    // PlayMemory.
                    if(imageFiles2.size() < 8) {
                        Toast.makeText(this, getString(R.string.more8), Toast.LENGTH_SHORT).show();
                    }else{
                        PhotoList list = new PhotoList();
                        list.getItems().addAll(imageFiles2);
                       ((AFApplication)(getApplication())).setPhotoList(list);
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity2.this, PlayMemory.class);
                        startActivity(intent);
                        FileUtils.applyTransition(BaseActivity2.this);
                    }
                }else{
                    Toast.makeText(this,  getString(R.string.more8), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.item_others:
                // popupMenu is only created by setupPopupMenu, which must run before this menu item
                // can be used.
                popupMenu.showAsDropDown(findViewById(R.id.toolbar));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns every "path" value from queryPaths, found by column name rather than by position.
     * The list is empty when the cursor is null.
     */
    public ArrayList<String> getRegisteredPaths(){
        PhotoDatabase photoDatabase = new PhotoDatabase(BaseActivity2.this);
        ArrayList<String> pathList = new ArrayList<String>();
        Cursor cursor = photoDatabase.queryPaths();
        if(cursor != null) {
            while (cursor.moveToNext()) {
                String photoPath = cursor.getString(cursor.getColumnIndex("path"));
                pathList.add(photoPath);
            }
            cursor.close();
        }
        photoDatabase.close();

        return pathList;
    }

    /**
     * Lists MediaStore images that are not yet in the table. First it collects the paths of rows
     * outside categoryId, then every registered path. It then walks MediaStore sorted by date
     * added, keeps images whose path is in neither list, and adds calendar headers as the other
     * loaders do.
     */
    public void loadUnfiledPhotos(){
        hiddenPaths.clear();
        photoList.clear();
        PhotoDatabase photoDatabase = new PhotoDatabase(BaseActivity2.this);
        // Collects the paths of rows outside categoryId, so those photos are left out of the
        // MediaStore list below.
        Cursor cursor = photoDatabase.query("photo_tb", "folder_id != '" + categoryId + "'");
        if( cursor != null) {
            while (cursor.moveToNext()) {
                String photoPath = cursor.getString(1);
                hiddenPaths.add(photoPath);
            }
            cursor.close();
        }
        photoDatabase.close();

        ArrayList<String> registeredPaths = getRegisteredPaths();

        Cursor cur = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.Media.TITLE, MediaStore.Images.Media._ID};
            // "1" gives newest first. "0", "2" or any other value gives oldest first.
            if(sortOrder.equals("1"))
                cur = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
            else
                cur = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added ASC");

            // With no images, the first getString throws, and the catch below closes the cursor,
            // leaving photoList empty.
            cur.moveToFirst();
            String lastDate = "";
            do {

                String data = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                String photodate = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                String name = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.TITLE));
                String id2= cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));

                // DATE_ADDED is in seconds, so it is multiplied by 1000 for Date. For example,
                // 1000 seconds becomes 1,000,000 ms. The result is formatted in the default time
                // zone as a 10-character "yyyy/MM/dd" string, which meets the header condition.
                Long timestamp = Long.parseLong(photodate) * 1000;
                String d= new SimpleDateFormat("yyyy/MM/dd").format(new Date(timestamp));

                // A MediaStore image is listed only if its path is in neither list: hiddenPaths
                // (rows of other folders) and registeredPaths (every path returned by queryPaths).
                // Rows with a null DATA column are dropped.
                if (data != null &&  ! hiddenPaths.contains(data) && ! registeredPaths.contains(data)) {
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setPath(data);

                    photoItem.setTitle(name);
                    photoItem.setName("");
                    photoItem.setDate(d);
                    photoItem.setNote("");

                    if(calendarView && ! d.equals("") && d.length() == 10 && !lastDate.equals(d)) {
                        PhotoItem photoItem2 = new PhotoItem();
                        photoItem2.setDate(d);
                        photoList.add(photoItem2);
                    }

                    photoList.add(photoItem);
                    // lastDate is updated only for listed images, so a skipped image never stops
                    // the next header from being added.
                    lastDate = d;
                }
            } while (cur.moveToNext());
            cur.close();
        }catch (Exception e) {
            if (cur != null) cur.close();
        }

    }

    /**
     * Reads the stored order back into sortOrder before loading, so the order dialog and later
     * loads show the saved order.
     */
    public void reloadOrdered() {
        sortOrder =  prefs.getString("my_order", "1");
        loadPhotos(sortOrder);
    }

    // SelectToGetPhoto's own rule (loadExistingPaths) decides which photos it leaves out.
    public ArrayList<String> getPhotoPaths() {
        return new ArrayList<String>();
    }

    public void setupAdapter() {
    }

    /**
     * Replaces the default preferences assigned in onCreate. Keys written earlier to the other
     * object are not read through this one.
     */
    public void initPreferences() {
        prefs = AppPrefs.get(this);
    }

    /**
     * setupAdLayout runs before initAds, using the layout passed in.
     */
    public void setupAds(LinearLayout adLayout) {
        setupAdLayout(adLayout);
        initAds();
    }

    // The selection screens' grid: photoList as checkable cells, four to a row.
    public void showSelectablePhotos() {
        RecyclerView recyclerView = (RecyclerView) findViewById(android.R.id.list);
        // Sets the layoutManager and adapter fields together, which the dialogs and the select
        // handlers need before they run.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter = new PhotoAdapter(this, photoList.getItems(), 1));
    }

    /**
     * Takes a View parameter, the signature of a layout onClick handler. It selects every item and
     * redraws the grid.
     */
    public void onAllSelect(View v) {
        adapter.selectAll();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the adapter's selection, then redraws so the checkmarks disappear.
     */
    public void onclear(View v) {
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the same action that onCreate registers for, so every grid activity registered at that
     * moment, including this one, gets isUpdated as its reloadNeeded value.
     */
    public void sendUpdateBroadcast(Boolean isUpdated) {
        Intent intent = new Intent(getPackageName() + ".PHOTOGRID");
        intent.putExtra("IS_UPDATED_DATA", isUpdated);
        sendBroadcast(intent);
    }
}
