/*
 * Lets the user choose a date range and a target folder, then lists device images from MediaStore
 * that were added in that range and are not already stored in the app's photo table, in a
 * four-column selectable grid. onCreate sets the dates to about one month back through today and
 * fills the folder spinner from the folder table. The search button runs search, which switches to
 * the results panel, refreshes existingPaths, rebuilds photoList through loadPhotos and hands the
 * items to the adapter. Saving asks for confirmation, then inserts each checked grid position as a
 * photo row under the selected folder, broadcasts an update and leaves the screen. The adapter's
 * checked states are read by index against photoList, so both must keep the same order.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity2;
import util.PhotoAdapter;
import prefs.AppPrefs;
import util.PhotoDatabase;
import model.PhotoItem;
import model.PhotoList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/* Photo Arrangement ActionBar画面クラス　*/
public class SelectToPhotoArrangement extends BaseActivity2 {

    /* Variables */
    //SharedPreferences
    private SharedPreferences preferences;

    //Photo Arrangement ActionBar
    private LinearLayout searchLayout;
    /**
     * Only one panel is visible at a time: search hides the search panel and shows the results,
     * while changeSearchPanel and the error dialog's OK button do the reverse.
     */
    private LinearLayout photoLayout;
    private RadioButton allDayRadio;
    private RadioButton selectDayRadio;
    private Button startDateButton;
    private Button endDateButton;

    //日付
    private String startDate;
    private String endDate;
    /**
     * Month fields hold 1 to 12, as shown on the buttons; the pickers subtract one for
     * DatePickerDialog, whose months start at 0, and add it back in onDateSet.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    private Spinner folderSpinner;
    private ArrayAdapter<String> folderAdapter;
    /**
     * Set only by FolderSpinnerListener; the id becomes folder_id for every inserted row and the
     * name appears in the confirmation message.
     */
    private String selectedFolderId;
    private String selectedFolderName;
    public RecyclerView recyclerView;
    private PhotoAdapter photoGridAdapter;

    //初期表示用
    private final PhotoList photoList = new PhotoList();
    private final ArrayList<String> folderIds = new ArrayList<>();
    private final ArrayList<String> folderNames = new ArrayList<>();

    //データベース用
    private final ArrayList<String> existingPaths = new ArrayList<>();
    private final String dateColumn = "date";
    private final String folderIdColumn = "folder_id";
    private final String orderColumn = "myorder";
    private final String pathColumn = "path";
    private final String photoNameColumn = "photo_name";
    private final String folderTable = "floder_tb";
    private final String photoTable = "photo_tb";

    //秒で計算
    private int startSeconds;
    private int endSeconds;

    /* フォルダーリストを取得 */
    private void loadFolders()
    {
        // Appends each folder row (column 0 id, column 1 name) to folderIds and folderNames in
        // step, so a spinner position indexes both lists; it does not clear them and is called
        // once from onCreate.
        String folderId;
        String folderName;
        PhotoDatabase db = new PhotoDatabase(this);
        Cursor cursor_folders = db.queryAll(folderTable);
        while (cursor_folders.moveToNext()) {
            //folder 存在の判断
            folderId = cursor_folders.getString(0);
            folderName = cursor_folders.getString(1);
            // Rows matching any of these three fixed names are skipped before anything is added,
            // which keeps the two lists aligned.
            if (folderName.equals("Live Wallpaper")||folderName.equals("ライブ壁紙")||folderName.equals("动态壁纸")) {
                continue;
            }
            folderNames.add(folderName);
            folderIds.add(folderId);

        }//while

        cursor_folders.close();
        db.close();
    }//loadFolders end

    //Spinner Listener
    class FolderSpinnerListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position comes from folderAdapter, which is built over folderNames, so it
            // indexes folderIds as well.
            selectedFolderId = folderIds.get(position);
            selectedFolderName = folderNames.get(position);
        }
        public void onNothingSelected(AdapterView<?> parent) {}
    }// フォルダー選択end


    /* クリアボタンイベント */
    public void onclear(View view) {
        // Refresh is needed after clearing so the grid redraws its check marks.
        photoGridAdapter.clearSelection();
        photoGridAdapter.refresh();
    }

    /* ギャラリーの写真を検索する */
    private void search()
    {
        //既存の写真のパス取得
        loadExistingPaths();

        // Refreshes existingPaths first, because loadPhotos filters against it, then builds a
        // where clause on date_added and loads the matching images.
        String where;
        //検索条件パネルを非表示
        searchLayout.setVisibility(View.GONE);
        //結果一覧パネルを表示
        photoLayout.setVisibility(View.VISIBLE);

        photoList.clear();

        //同じパスの写真を除く(現在のアルバムに登録された写真パス以外の検索)
        //day range 判断
        if (allDayRadio.isChecked())
        {
            //終日
            where = null;
            // A null selection makes the MediaStore query return every image.
            loadPhotos(where);
        }
        else
        {
            //日付設定による検索
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date d;
            try {
                d = sdf.parse(startDate);
                // getTime is in milliseconds and date_added is in seconds, hence the division by
                // 1000.
                startSeconds = (int) (d.getTime()/1000);
                d = sdf.parse(endDate);
                endSeconds = (int) (d.getTime()/1000);

                // Dates parse to local midnight, so the one-day shift makes the upper bound the
                // following midnight and the end date counts as a whole day. With
                // startSeconds=endSeconds=1000, the filter is "1000 <= date_added and date_added <
                // 87400".
                if(startSeconds==endSeconds){//開始日と終了日が同じの場合
                    endSeconds = endSeconds+86400;
                    where = startSeconds +" <= date_added and date_added < "+endSeconds;
                }else if(startSeconds<=endSeconds){//開始日は終了日以前の場合
                    // Start before end gets the same one-day extension; startSeconds=0 and
                    // endSeconds=172800 give "0 <= date_added and date_added < 259200", which
                    // covers three whole days.
                    endSeconds = endSeconds+86400*1;
                    where = startSeconds +" <= date_added and date_added < "+endSeconds;
                }else {//開始日は終了日以降の場合
                    // A start later than the end is handled by swapping the roles: with
                    // startSeconds=864000 and endSeconds=432000 the filter is "432000 <=
                    // date_added and date_added < 950400".
                    startSeconds = startSeconds+86400*1;
                    where = endSeconds +" <= date_added and date_added < "+startSeconds;
                }

                // If either string fails to parse, no query runs and the grid receives the emptied
                // list.
                loadPhotos(where);
            } catch (ParseException e) {
            }
        }

        //リストに画像パスを設定
        photoGridAdapter.setItems(photoList.getItems());
        // Also runs after loadPhotos has shown its error dialog, so the grid then holds whatever
        // was collected before the failure.
        photoGridAdapter.refresh();

    }

    /* 開始日付設定ボタンイベント */
    private void showStartDatePicker() {

        // Opens at the stored start date. Confirming only updates the fields and the button text;
        // nothing is searched until the search button is pressed.
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {

                startYear = year;
                // The picker reports months from 0, so one is added to keep startMonth 1-based.
                startMonth = month + 1;
                startDay = day;
                startDate = year + "/" + formatTwoDigits(String.valueOf((month + 1))) + "/"
                        + formatTwoDigits(String.valueOf(day));
                startDateButton.setText(startDate);

            }//onDateSet end
        };//DatePickerDialog.OnDateSetListener end

        // startMonth - 1 converts back to the picker's 0-based month.
        DatePickerDialog dialog = new DatePickerDialog(this, listener, startYear, startMonth - 1, startDay);
        dialog.show();

    }//showStartDatePicker() end

    /* 終了日付設定ボタンイベント */
    private void showEndDatePicker() {

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                endYear = year;
                endMonth = month + 1;
                endDay =day;
                endDate = year + "/" + formatTwoDigits(String.valueOf((month + 1))) + "/" + formatTwoDigits(String.valueOf(day));
                endDateButton.setText(endDate);

            }//onDateSet end
        };//DatePickerDialog.OnDateSetListener end

        // Same conversion as the start picker: endMonth is kept 1-based.
        DatePickerDialog dialog = new DatePickerDialog(this, listener, endYear, endMonth - 1, endDay);
        dialog.show();
    }//showEndDatePicker() end

    /* 日付文字列を編集する */
    public String formatTwoDigits(String target)
    {
        // Left-pads a one-character string with a zero, so "7" becomes "07", while "12" or any
        // other length is returned unchanged.
        String rtnStr;

        if(target.length()==1)
        {
            rtnStr = "0" + target;
        }
        else
        {
            rtnStr = target;
        }
        return rtnStr;

    }//formatTwoDigits(String target) end

    /* ギャラリーの写真を読み込む */
    public void loadPhotos(String where)
    {

        // Queries external images matching where, newest first, and appends a PhotoItem for each
        // non-null path found neither in existingPaths nor in the list from getRegisteredPaths.
        // Any exception closes the cursor, shows the not-found dialog and returns. A null cursor
        // or an empty result also lands there, because getString on a cursor that moveToFirst
        // could not position throws.
        Cursor cursor = null;
        String path;
        String dateAdded;
        String title ;
        String[] columns = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media._ID};

        //登録済みの画像を排除
        ArrayList<String> list = getRegisteredPaths();

        try {
            cursor = getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, null,
                            "date_added DESC");

            //loading
            cursor.moveToFirst();
            do {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));

                //type change-->string->long( time 1000 )--> string to date format by SimpleDateFormat
                Long millis = Long.parseLong(dateAdded) * 1000;
                // date_added is in seconds, so multiplying by 1000 gives the milliseconds Date
                // expects; the result is formatted as yyyy/MM/dd in the device time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                String formattedDate = sdf.format(new Date(millis));

                //同じパスの写真を除く(現在のアルバムに登録された写真パス以外の検索)
                if(path!=null)
                {
                    // Both checks are List.contains lookups, done once per image row.
                    if(!existingPaths.contains(path) && (!list.contains(path)))
                    {
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.setPath(path);
                        photoItem.setTitle(title);
                        photoItem.setNote("");
                        photoItem.setDate(formattedDate);
                        photoItem.setComment("");
                        photoList.add(photoItem);
                    }//if end
                }

            } while (cursor.moveToNext());

        } catch (Exception e) {
            if (cursor != null) cursor.close();
            String errorMessage = getString(R.string.error_no_found);
            showErrorDialog(errorMessage);
            return ;
        }//try-catch end

        // Reached only when the loop completes without an exception, so the cursor is closed
        // exactly once.
        cursor.close();

    }//loadPhotos end

    /* 既存の写真パスを取得する */
    public void loadExistingPaths()
    {
        //既存の写真のパスを取得
        existingPaths.clear();

        // Looks up the id of the folder whose name equals the current locale's livewallpaper
        // string, then collects column 1 (the path) of every photo row in any other folder. Unlike
        // loadFolders, it matches only that one localized name.
        Cursor cursorCategory;
        String query = "";
        String liveWallpaperId = "";
        PhotoDatabase db = new PhotoDatabase(this);

        cursorCategory = db.queryAll(folderTable);
        while (cursorCategory.moveToNext()) {
            if (cursorCategory.getString(1).equals(getString(R.string.livewallpaper))) {
                // If no folder matches, liveWallpaperId keeps its initial value and the filter
                // below compares against that.
                liveWallpaperId = cursorCategory.getString(0);
                break;
            }//if end
        }//while end
        cursorCategory.close();

        // The id is quoted as a literal in the condition, for example "folder_id <> '5'".
        query = folderIdColumn + " <> '" + liveWallpaperId + "'";
        Cursor cursor_images = db.query(photoTable,query);

        // A null cursor leaves existingPaths empty, so no stored photo is excluded by it.
        if(cursor_images==null)
        {
            return ;
        }

        while (cursor_images.moveToNext()) {
            existingPaths.add(cursor_images.getString(1));
        }
        cursor_images.close();

        db.close();

    }


    /* Homeにアップデートを通知する */
    public void sendUpdateBroadcast(Boolean isUpdated)
    {
        // The action is the package name followed by ".PHOTOGRID"; receivers read the boolean
        // extra IS_UPDATED_DATA.
        Intent intent = new Intent(getPackageName() + ".PHOTOGRID");
        intent.putExtra("IS_UPDATED_DATA", isUpdated);
        sendBroadcast(intent);
    }

    /* 保存ボタンイベント */
    public void savePhoto(View view) {
        showSaveDialog();
    }

    /* 確認ダイアログ表示*/
    public void showSaveDialog()
    {
        // On OK, walks the adapter's checked states and inserts one photo row per checked index,
        // taking path, name and date from photoList at the same index. It then broadcasts the
        // update and closes the screen with onBackPressed. Cancel only dismisses the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(this.getString(R.string.confirmation));
        dialog.setMessage(this.getString(R.string.confirmation_message3)+selectedFolderName+this.getString(R.string.confirmation_message4));
        dialog.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                //DBに登録する。
                PhotoDatabase db = new PhotoDatabase(SelectToPhotoArrangement.this);
                //insert
                for(int index=0;index<photoGridAdapter.getCheckedStates().length;index++)
                {
                    if(photoGridAdapter.getCheckedStates()[index])
                    {
                        ContentValues val = new ContentValues();
                        val.put(pathColumn,photoList.getItems().get(index).getPath());
                        val.put(folderIdColumn, selectedFolderId);
                        val.put(photoNameColumn,photoList.getItems().get(index).getName());
                        val.put(dateColumn,photoList.getItems().get(index).getDate());
                        // The grid position itself becomes myorder, so checking positions 0 and 3
                        // stores orders 0 and 3, not 0 and 1.
                        val.put(orderColumn,index);
                        db.insert(photoTable,val);
                    }
                }

                db.close();

                //Homeにアップデートを通知する
                sendUpdateBroadcast(true);
                onBackPressed();

            }
        });

        dialog.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel
                dialog.cancel();
            }
        });

        dialog.show();

    }//showSaveDialog() end

    /* エラーのダイアログ表示*/
    public void showErrorDialog(String msg)
    {
        // OK also restores the search panel, undoing the panel switch that search made before the
        // failing load.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                dialog.cancel();
                //検索条件パネルを表示
                searchLayout.setVisibility(View.VISIBLE);
                //結果一覧パネルを非表示
                photoLayout.setVisibility(View.GONE);
            }
        });
        dialog.show();
    }//showErrorDialog(String msg) end

    /* 全選択ボタンイベント */
    public void onAllSelect(View view) {
        // Like onclear, this needs refresh so the grid shows the new check state.
        photoGridAdapter.selectAll();
        photoGridAdapter.refresh();
    }

    /* 検索条件パネルと結果一覧パネルを切り替える */
    private void changeSearchPanel()
    {
        //検索条件パネルを表示
        searchLayout.setVisibility(View.VISIBLE);
        //結果一覧パネルを非表示
        photoLayout.setVisibility(View.GONE);
    }

    /* ActionBarの「←」-押します、そのページを抜け出させる */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up leaves through onBackPressed; item_search only shows the search panel again and keeps
        // the current dates and results.
        int id = item.getItemId();

        switch (id) {
            //Back
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.item_search:

                changeSearchPanel();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wires the views, sets the default dates, fills the folder spinner and creates an empty
        // grid adapter; nothing is queried until search runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_arrangement);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title4);
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = AppPrefs.get(this);

        //Photo Arrangement ActionBar
        searchLayout = (LinearLayout)findViewById(R.id.search_layout);
        photoLayout = (LinearLayout)findViewById(R.id.photo_layout);
        allDayRadio = (RadioButton)findViewById(R.id.r_allday);
        selectDayRadio = (RadioButton)findViewById(R.id.r_selectday);
        startDateButton = (Button)findViewById(R.id.time1);
        endDateButton = (Button)findViewById(R.id.time2);

        //終了までの検索
        selectDayRadio.setChecked(true);

        //年と月の初期表示
        Calendar startCalendar = Calendar.getInstance();
        // Setting day 1 and stepping back one day moves to the last day of the previous month, so
        // the start year and month roll back across a year boundary; in January they become the
        // previous year and 12.
        startCalendar.set(Calendar.DATE,1);
        startCalendar.add(Calendar.DATE,-1);
        startYear = startCalendar.get(Calendar.YEAR);
        startMonth = startCalendar.get(Calendar.MONTH)+1;

        Calendar endCalendar = Calendar.getInstance();
        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH)+1;
        endDay = endCalendar.get(Calendar.DATE);
        // By default the start date is today's day number in the previous month (at most its last
        // day, where startCalendar stands), and the end date is today.
        startDay = Math.min(endDay, startCalendar.get(Calendar.DATE));

        // Same zero-padded yyyy/MM/dd layout that the pickers produce and that search parses.
        startDate = startYear + "/" + formatTwoDigits(String.valueOf(startMonth)) + "/" + formatTwoDigits(String.valueOf(startDay));
        endDate = endYear + "/" + formatTwoDigits(String.valueOf(endMonth)) + "/" + formatTwoDigits(String.valueOf(endDay));
        startDateButton.setText(startDate);
        endDateButton.setText(endDate);

        //event
        startDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showStartDatePicker();
            }
        });

        endDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showEndDatePicker();
            }
        });

        Button searchButton = (Button)findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(); //ギャラリーの写真を検索する
            }
        });

        //Category複数名を取得
        folderSpinner = (Spinner) findViewById(R.id.folderspinner);
        folderSpinner.setOnItemSelectedListener(new SelectToPhotoArrangement.FolderSpinnerListener());
        // Must run before the adapter is built, because the ArrayAdapter is given the folderNames
        // list itself.
        loadFolders(); //フォルダーリストを取得
        folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, folderNames);
        folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        folderSpinner.setAdapter(folderAdapter);

        //GridView-->RecycleView-->GridLayoutManager(span)
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no items; search supplies them through setItems.
        photoGridAdapter = new PhotoAdapter(this, null, 1);
        recyclerView.setAdapter(photoGridAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // menu_search provides item_search, which onOptionsItemSelected handles.
        return true;
    }

    }
