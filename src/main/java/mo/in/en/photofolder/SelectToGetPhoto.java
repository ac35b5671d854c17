/*
 * Lets the user pick device images and add them to one folder of the app's photo database.
 * onCreate reads the target folder id and name from the intent extras, fills both date buttons
 * with a default range and wires the buttons. search rebuilds excludedPaths through
 * loadExistingPaths, queries MediaStore through loadPhotos with either no filter or a date_added
 * range, and hands the resulting list to the grid adapter. savePhoto walks the adapter's checked
 * states by index against that same list, so the two must stay aligned. The search form and the
 * photo grid share the screen and are swapped by visibility.
 */
package mo.in.en.photofolder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity2;
import util.PhotoAdapter;
import util.PhotoDatabase;
import model.PhotoItem;
import model.PhotoList;
import prefs.AppPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectToGetPhoto extends BaseActivity2 {

    private RadioButton allDayRadio;
    private RadioButton selectDayRadio;
    private LinearLayout searchLayout;
    private LinearLayout photoLayout;
    private TextView searchText;
    private TextView photoCountText;
    private PhotoAdapter adapter;

    private Button startButton;
    private Button endButton;
    /**
     * Date parts behind the two buttons; months are kept 1-based here, while Calendar and
     * DatePicker count them from 0.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Button text in yyyy/MM/dd form; search parses these strings, not the int fields, so every
     * change to the ints must also update them.
     */
    private String startDate;
    private String endDate;
    /**
     * Range bounds in seconds since the epoch, the unit of MediaStore's date_added; they are set
     * and used only inside search.
     */
    private int startTime;
    private int endTime;

    private String folderId;
    private String folderName;
    public RecyclerView recyclerView;
    /**
     * Results of the latest search in MediaStore order; the adapter shows these same items, so
     * checked-state index i refers to item i here.
     */
    private PhotoList selectedPhotoList = new PhotoList();
    private final String idKey = "id";
    private final String pathKey = "path";
    private final String folderIdKey = "folder_id";
    private final String photoNameKey = "photo_name";
    private final String orderKey = "myorder";
    private final String dateKey = "date";
    private final String folderTable = "floder_tb";
    private final String photoTable = "photo_tb";
    private final String folderNameKey = "folder_name";
    private SharedPreferences preferences;
    private TextView wallpaperText;
    /**
     * Image paths not to be offered for this folder, refilled by loadExistingPaths before each
     * search.
     */
    private ArrayList<String> excludedPaths = new ArrayList<>();

    /**
     * Opens a picker preset to the current start date and, on confirmation, stores the picked date
     * both as ints and as button text.
     */
    private void showStartDatePicker() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                startYear = year;
                // DatePicker reports months from 0, so picking March arrives as 2 and is stored as
                // 3.
                startMonth = month + 1;
                startDay = dayOfMonth;
                String date = year + "/" + padTwoDigits(String.valueOf(startMonth)) + "/" + padTwoDigits(String.valueOf(startDay));
                    /* データをボタンに表示する */
                startButton.setText(date);
                startDate = date;
            }
        };

        // Converted back to 0-based for the dialog.
        DatePickerDialog dialog = new DatePickerDialog(this, listener, startYear, startMonth-1, startDay);
        dialog.show();
    }

    /**
     * Mirrors showStartDatePicker for the end of the range; the two dates may be picked in either
     * order, since search sorts them.
     */
    private void showEndDatePicker() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                endYear = year;
                endMonth = month + 1;
                endDay = dayOfMonth;
                String date = year + "/" + padTwoDigits(String.valueOf(endMonth)) + "/" + padTwoDigits(String.valueOf(endDay));
                    /* データをボタンに表示する */
                endButton.setText(date);
                endDate = date;
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(this, listener, endYear, endMonth-1, endDay);
        dialog.show();
    }

    /**
     * Marks every grid item as checked and redraws the grid.
     */
    public void onAllSelect(View v) {
        adapter.selectAll();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires String extras id and folder_name; folder_name is compared below, so it must be
        // present.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getphoto);
        Bundle bundle = getIntent().getExtras();
        folderId = (String)bundle.get("id");
        folderName = (String)bundle.get("folder_name");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setSubtitle(R.string.menu_add);
        toolbar.setTitle(folderName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = AppPrefs.get(this);

        wallpaperText = findViewById(R.id.livewallpaper_text);

        searchLayout = findViewById(R.id.search_layout);

        photoLayout = findViewById(R.id.photo_layout);

        searchText = findViewById(R.id.my_search);

        photoCountText = findViewById(R.id.photos);

        allDayRadio = findViewById(R.id.r_allday);

        selectDayRadio = findViewById(R.id.r_selectday);

        startButton = findViewById(R.id.time1);

        endButton = findViewById(R.id.time2);

        // Date-range mode is the default; checking the all-day radio makes search run an
        // unfiltered query.
        selectDayRadio.setChecked(true);
        Calendar startCalendar = Calendar.getInstance();
        // Setting day 1 and stepping back one day lands on the last day of the previous month,
        // rolling the year back in January, so startYear and startMonth name last month.
        startCalendar.set(Calendar.DATE, 1);
        startCalendar.add(Calendar.DATE, -1);
        startYear = startCalendar.get(Calendar.YEAR);
        startMonth = startCalendar.get(Calendar.MONTH) + 1;

        Calendar endCalendar = Calendar.getInstance();
        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH) + 1;
        // The start day deliberately reuses today's day-of-month, so on the 15th the range runs
        // from the 15th of last month to today; past the end of last month it is that month's
        // last day, where startCalendar stands.
        endDay = startDay = endCalendar.get(Calendar.DATE);
        startDay = Math.min(startDay, startCalendar.get(Calendar.DATE));

        // Built in the same yyyy/MM/dd form as in the pickers, so search can parse them with one
        // pattern.
        startDate = startYear + "/" + padTwoDigits(String.valueOf(startMonth)) + "/" + padTwoDigits(String.valueOf(startDay));
        endDate = endYear + "/" + padTwoDigits(String.valueOf(endMonth)) + "/" + padTwoDigits(String.valueOf(endDay));
        startButton.setText(startDate);
        endButton.setText(endDate);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });

        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });

        Button button = findViewById(R.id.search);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        // The wallpaper note is shown only when this folder's name equals the localized wallpaper
        // folder name.
        if(folderName.equals(getString(R.string.livewallpaper))) {
            wallpaperText.setVisibility(View.VISIBLE);
        }

        recyclerView = findViewById(android.R.id.list);

        recyclerView.setHasFixedSize(true);
        // Four thumbnails per row.
        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with no items; search supplies them later through setItems.
        adapter = new PhotoAdapter(this, null, 1);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Brings back the search form and hides the grid without clearing the last results.
        if (id == R.id.item_search) {
            searchLayout.setVisibility(View.VISIBLE);

            photoLayout.setVisibility(View.GONE);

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

    /**
     * Inserts one photo_tb row per checked grid item into the current folder, then broadcasts the
     * change and leaves the screen.
     */
    public void savePhoto(View view) {
        PhotoDatabase photoDatabase = new PhotoDatabase(this);
        // Index i walks both the adapter's checked states and selectedPhotoList, which match
        // because search passes that list to the adapter.
        for(int i = 0; i < adapter.getCheckedStates().length; i++) {
            if(adapter.getCheckedStates()[i]) {
                ContentValues values = new ContentValues();
                values.put(pathKey, selectedPhotoList.getItems().get(i).getPath());
                values.put(folderIdKey, folderId);
                values.put(photoNameKey, selectedPhotoList.getItems().get(i).getPhotoName());
                // The order value is the image's position in the search result, so a checked
                // second and fifth image get 1 and 4, gaps included.
                values.put(orderKey, i);
                // Stores the yyyy/MM/dd text made in loadPhotos, not the raw timestamp.
                values.put(dateKey, selectedPhotoList.getItems().get(i).getDate());
                photoDatabase.insert(photoTable, values);
            }
        }
        photoDatabase.close();
        sendUpdateBroadcast(true);
        onBackPressed();
    }

    /**
     * Left-pads a one-character token with 0: 7 becomes 07, while 12 and an empty string come back
     * unchanged.
     */
    public String padTwoDigits(String token){
        if(token.length() == 1){
            token = "0" + token;
        }
        return token;
    }

    /**
     * Queries external-storage images matching the given SQL selection, or all of them when it is
     * null, newest first, and appends each usable one to selectedPhotoList; the caller must clear
     * the list beforehand.
     */
    public void loadPhotos(String select) {
        ArrayList<String> list = getPhotoPaths();

        Cursor cursor = null;
        try{
            String order = MediaStore.Images.Media.DATE_ADDED + " DESC";
            String [] imageType = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media._ID
            };
            final Uri pictureUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;//画像
            // select is used as raw selection text with no arguments, so it must already contain
            // literal numbers.
            cursor = this.getContentResolver().query(pictureUri, imageType, select, null, order);
            // An empty or missing result throws here and is reported by the catch below
            cursor.moveToFirst();

            do {
                int datacolumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String data = cursor.getString(datacolumnIndex);
                int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                String date = cursor.getString(dateColumnIndex);
                int titleColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                String title = cursor.getString(titleColumnIndex);
                int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                String id = cursor.getString(idColumnIndex);

                // date_added holds seconds; multiplying by 1000 gives milliseconds, so 86400
                // becomes 86400000, which is then formatted in the device's time zone.
                Long millis = Long.parseLong(date) * 1000;
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                String myDate = sdf.format(new Date(millis));

                // Images without a path and the paths loadExistingPaths put in excludedPaths are left out
                // (getPhotoPaths() holds none), so nothing is offered twice.
                if(data != null && !excludedPaths.contains(data) && !list.contains(data)) {
                    PhotoItem item = new PhotoItem();
                    item.setPath(data);
                    item.setPhotoName(title);
                    // Empty id and folder id mark an item not yet stored in the app's database;
                    // savePhoto supplies the folder when it inserts.
                    item.setId("");
                    item.setDate(myDate);
                    item.setFolderId("");

                    selectedPhotoList.add(item);
                }
            }while (cursor.moveToNext());
        }catch(Exception e){
            // Any failure, an empty result included, ends the loop, keeps the items already added
            // and shows the not-found dialog, whose OK brings back the search form.
            showError(getString(R.string.error_no_found));
        }
        // Reached after both normal and failed loops, so the cursor is closed either way.
        if(cursor != null){
            cursor.close();
        }
    }

    /**
     * Refills excludedPaths with paths that must not be offered again. For the wallpaper folder these are
     * the paths already in it. For any other folder they are the paths in every non-wallpaper
     * folder. A photo can therefore sit in one normal folder and in the wallpaper folder at the
     * same time.
     */
    public void loadExistingPaths() {
        // Cleared first, so paths from a previous search never linger.
        excludedPaths.clear();

        PhotoDatabase photoDatabase = new PhotoDatabase(this);

        //フォルダーテーブル取得
        Cursor cursor = photoDatabase.queryAll(folderTable);
        // Stays empty when no folder carries the wallpaper name; the non-wallpaper branch below
        // then compares folder ids against an empty string.
        String liveWallpaperId = "";
        while(cursor.moveToNext()) {
            // Column 1 of the folder table is compared as the name and column 0 is read as the id;
            // the first match wins.
            if(cursor.getString(1).equals(getString(R.string.livewallpaper))) {
               liveWallpaperId = cursor.getString(0);
               break;
            }
        }

        cursor.close();

        //フォルダーの画像テーブルを取得
        Cursor photoCursor;
        // For the wallpaper folder only its own photos are excluded; for any other folder, photos
        // of every folder except the wallpaper one are excluded.
        if(folderId.equals(liveWallpaperId)) {
            photoCursor = photoDatabase.query(photoTable, folderIdKey + " = "+liveWallpaperId);
        } else {
            photoCursor = photoDatabase.query(photoTable, folderIdKey + " <> '" + liveWallpaperId + "'");
        }

        // A null cursor leaves excludedPaths empty, so the search then filters nothing through it.
        if (photoCursor == null) {
            photoDatabase.close();
            return;
        }

        while(photoCursor.moveToNext()) {
            // Column 1 of photo_tb is read as the path and compared with MediaStore DATA values in
            // loadPhotos.
            excludedPaths.add(photoCursor.getString(1));
        }

        photoCursor.close();

        photoDatabase.close();
    }

    /**
     * Sends an intent whose action is the package name plus .PHOTOGRID, carrying the flag under
     * IS_UPDATED_DATA.
     */
    public void sendUpdateBroadcast(Boolean isUpdated) {
        Intent intent = new Intent(getPackageName() + ".PHOTOGRID");
        intent.putExtra("IS_UPDATED_DATA", isUpdated);
        sendBroadcast(intent);
    }

    public void search() {
        // Exclusions are rebuilt before loading, because loadPhotos filters against them.
        loadExistingPaths();

        searchLayout.setVisibility(View.GONE);
        photoLayout.setVisibility(View.VISIBLE);

        // loadPhotos only appends, so the previous results must be removed first.
        selectedPhotoList.clear();

        if(allDayRadio.isChecked()) {
            searchText.setText(getString(R.string.allselect));
            loadPhotos(null);
        } else {
            searchText.setText(startDate + getString(R.string.kara) + endDate);
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // If either date fails to parse, nothing is loaded and the count below shows zero.
            try {
                // Parsing yields local midnight of each day in milliseconds; dividing by 1000
                // matches date_added's seconds.
                startTime = (int) (sdf.parse(startDate).getTime() / 1000);
                endTime = (int) (sdf.parse(endDate).getTime() / 1000);

                // The later date is extended by one day so that its photos are included
                if (startTime == endTime) {
                    endTime = endTime + 60 * 60 * 24;
                    // The start midnight is included and the following midnight is not.
                    loadPhotos(startTime + " <= date_added and date_added < " + endTime);
                } else if (startTime > endTime) {
                    // Dates picked in reverse order are swapped: the end date becomes the lower
                    // bound and the start date, extended by 86400 seconds, the upper.
                    startTime = startTime + 60 * 60 * 24;
                    loadPhotos(endTime + " <= date_added and date_added < " + startTime);
                } else {
                    endTime = endTime + 60 * 60 * 24;
                    loadPhotos(startTime + " <= date_added and date_added < " + endTime);
                }
            } catch (ParseException e) {
            }
        }

        // The count covers only the images kept after the exclusions, not every MediaStore row.
        photoCountText.setText("(" + selectedPhotoList.getItems().size() + ")" + getString(R.string.counts));

        // The adapter receives the same list that savePhoto indexes.
        adapter.setItems(selectedPhotoList.getItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the message with an OK button that also switches from the grid back to the search
     * form.
     */
    public void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                searchLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.GONE);
            }
        });
        builder.show();
    }
}
