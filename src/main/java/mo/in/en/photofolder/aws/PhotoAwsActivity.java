/*
 * Lets a signed-in user manage photos kept in the cloud. It calls three JSON endpoints through an
 * API Gateway client to list, delete and price photo-book images, and moves files to and from S3
 * with TransferUtility. Blocking calls run on the RxJava io scheduler, their results come back on
 * the main thread, and they reach the fragments as EventBus events. The counters completedCount,
 * failedCount and totalCount track one transfer batch at a time and close the progress dialog when
 * completed plus failed reaches the total. A numeric viewMode decides which fragment fills the
 * content frame and which menu items are visible.
 */
package mo.in.en.photofolder.aws;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.util.IOUtils;
import com.amazonaws.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mo.in.en.photofolder.R;
import mo.in.en.photofolder.aws.event.EventPhotoAws;
import mo.in.en.photofolder.aws.event.EventPhotoGrid;
import mo.in.en.photofolder.aws.event.EventPhotoGridSelect;
import mo.in.en.photofolder.aws.event.EventPhotoPrint;
import mo.in.en.photofolder.aws.utils.S3ImageItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import photobook.PhotoBookInfoHolder;
import photobook.PhotoPrintFragment;
import photobook.PhotoViewFragment;

import util.FileUtils;
import util.PhotoDatabase;

public class PhotoAwsActivity extends BaseAwsActivity {
    /**
     * Built once in onCreate from a snapshot of folderNames, and attached to the toolbar spinner
     * in onPrepareOptionsMenu only while the spinner has no adapter yet.
     */
    ArrayAdapter folderAdapter;
    Toolbar toolbar;
    Spinner folderSpinner;
    Menu menu;
    /**
     * Read by onPrepareOptionsMenu to choose visible items and by onStart to choose the fragment;
     * change it through setViewMode so the menu is prepared again.
     */
    int viewMode = 1;//1: list, 2: add, 3: delete, 4: select to print, 5: sort, 6: view page
    /**
     * Set by the spinner listener to the chosen position; stays -1 until the user picks something.
     */
    int selectedFolderIndex = -1;
    /**
     * Shared by downloadImages and uploadImages, so only one batch can be tracked at once; each
     * batch resets completed and failed, and transfer callbacks raise them.
     */
    int completedCount = 0;
    int failedCount = 0;
    int totalCount = 0;
    /**
     * Swapped by reference in setSelectedImages and handed out live by the getter, so fragments
     * see the same list object.
     */
    private List<S3ImageItem> selectedImages = new ArrayList<>();
    private List<S3ImageItem> printImages = new ArrayList<>();
    private List<S3ImageItem> viewImages = new ArrayList<>();
    /**
     * Parallel to folderIds: the name at index i belongs to the id at index i, and a spinner
     * position indexes both.
     */
    private final ArrayList<String> folderNames = new ArrayList<>();
    private final ArrayList<String> folderIds = new ArrayList<>();

    /**
     * Appends rows of "floder_tb" in cursor order, taking column 0 as the id and column 1 as the
     * name, so both lists grow in step; existing entries are kept.
     */
    private void loadFolders(ArrayList<String> names, ArrayList<String> ids) {
        PhotoDatabase dbHelper = new PhotoDatabase(this);
        Cursor cursor = dbHelper.queryAll("floder_tb");
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
            names.add(cursor.getString(1));
        }
        cursor.close();
        dbHelper.close();
    }

    /**
     * Clears both lists and puts three fixed pseudo-folders at positions 0 to 2, then database
     * folders from position 3; with two saved folders the lists hold five entries and position 3
     * is the first saved folder.
     */
    private void initFolderLists() {
        folderIds.clear();
        folderNames.clear();
        folderIds.add("all");
        folderNames.add(getString(R.string.all));
        folderIds.add("filed");
        folderNames.add(getString(R.string.filed));
        folderIds.add("unfiled");
        folderNames.add(getString(R.string.unfiled));

        loadFolders(folderNames, folderIds);
    }

    /**
     * 请求预览API
     */
    private String requestPhotoBookInfo(String images) {
        // 通过JSONObject创建request string
        Map<String, String> body = new HashMap<>();
        // Both values are sent as JSON strings; the images string is passed through as given.
        body.put("user_id", userId);
        body.put("images", images);
        final JSONObject request = new JSONObject(body);
        // Content-Length is taken from the UTF-8 bytes, not the character count, so a character
        // that encodes to three bytes adds three.
        final byte[] requestBinary = request.toString().getBytes(StringUtils.UTF8);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");

        // A POST to the photo-book path, named after the API client's class.
        final ApiRequest apiRequest = new ApiRequest(apiClient.getClass().getSimpleName()).withPath("/v1/getPhotoBookInfo")
                .withHttpMethod(HttpMethodName.valueOf("POST")).withHeaders(headerMap)
                .addHeader("Content-Length", String.valueOf(requestBinary.length)).withBody(requestBinary);

        // 通过invoke获取response
        try {
            // execute blocks until the response arrives, which is why fetchPhotoBookInfo calls
            // this on the io scheduler.
            final ApiResponse response = apiClient.execute(apiRequest);
            final InputStream responseContentStream = response.getContent();

            if (responseContentStream != null) {
                final String responseData = IOUtils.toString(responseContentStream);
                JSONObject res = new JSONObject(responseData);
                // The reply wraps its own statusCode; only 200 returns the "body" string, and any
                // other code or empty content returns null.
                int statusCode = res.getInt("statusCode");
                if (statusCode == 200) {
                    return res.getString("body");
                }
            }
            return null;
        } catch (Exception exception) {
            // Network and JSON errors, including a missing statusCode, end here and yield null,
            // which the caller turns into an error.
            Log.e("moumou", exception.getMessage(), exception);
            exception.printStackTrace();
        }
        return null;
    }


    private void savePhotoToDb(String path, String photoName, String folderId) {

        // The photo row is stamped with the device's current local date.
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);

        int month = c.get(Calendar.MONTH);

        int day = c.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from 0, hence the +1, and no part is zero-padded: MONTH 2 and day
        // 5 give "Y/3/5".
        String date = year + "/" + (month + 1) + "/" + day;

        // A fresh helper is opened for this one insert and closed right after.
        PhotoDatabase dbHelper = new PhotoDatabase(this);
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("folder_id", folderId);
        values.put("photo_name", photoName);
        values.put("date", date);
        // New photos start with an empty sort order value.
        values.put("myorder", "");
        dbHelper.insert("photo_tb",
                values);
        dbHelper.close();

        Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_LONG).show();
    }


    /**
     * この機能について
     */
    private void showCloudAboutDialog() {
        // Inflated with no parent because the dialog supplies the container through setView.
        LayoutInflater inflater = getLayoutInflater();
        final View entryView = inflater.inflate(R.layout.layout_cloudabout, null);

        TextView termTV = entryView.findViewById(R.id.termsTV);
        // Tapping the terms text opens the in-app web view with pageType 0.
        termTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoAwsActivity.this, NFWebviewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", "http://gallery.example/terms.html");
                intent.putExtra("pageType", 0);
                startActivity(intent);
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cloud_about));
        builder.setView(entryView);
        // The dialog can't be dismissed by back or outside taps, so the start button is the only
        // way out and the only place the first-open flag is cleared.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.cloud_start), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onStart shows this dialog while the flag is still true, so it reappears on every
                // start until accepted.
                preferences.edit().putBoolean("isFirstOpenCloud", false).apply();
                showMessageDialog(getString(R.string.cloud_hint1));
            }
        });
        builder.show();
    }

    /**
     * All images downloaded
     */
    public void checkDownloadDone() {
        // Runs after every download completion and failure; with totalCount 3, two completions and
        // one failure sum to 3 and close the progress dialog.
        if (completedCount + failedCount == totalCount) {
            dismissProgress();
        }
    }

    public void checkUploadDone() {
        // Runs after every upload completion and failure, including the synchronous failures for
        // missing files.
        if (completedCount + failedCount == totalCount) {
            dismissProgress();
            // Only successful uploads are added: a stored count of 10 and a batch of four with one
            // failure gives 13.
            int savedImageCount = preferences.getInt("savedImageCount", 0);
            preferences.edit().putInt("savedImageCount", savedImageCount + completedCount).apply();
            // Type 2 with the completed count tells the grid how many images were added.
            EventBus.getDefault().post(new EventPhotoGridSelect(2, completedCount));
        }
    }

    /**
     * Delete user photos
     */
    public String deleteUserImages(List<S3ImageItem> selectedImages) {
        // Returns "200" only on a 200 statusCode, "" when the response has no content, and "500"
        // otherwise, including after any exception; callers compare with "200".
        String code = "500";
        StringBuilder imageIds = new StringBuilder();
        String divide = "";
        // Joins DynamoDB ids with commas and no leading separator, since divide is empty on the
        // first pass: ids a, b, c give "a,b,c"; an empty list gives "".
        for (S3ImageItem image : selectedImages) {
            imageIds.append(divide);
            imageIds.append(image.getImageIdInDynamo());
            divide = ",";
        }

        // 通过JSONObject创建request string
        Map<String, String> body = new HashMap<>();
        body.put("user_id", userId);
        body.put("images", imageIds.toString());

        final JSONObject request = new JSONObject(body);
        final byte[] requestBinary = request.toString().getBytes(StringUtils.UTF8);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");

        final ApiRequest apiRequest = new ApiRequest(apiClient.getClass().getSimpleName()).withPath("/v1/deleteUserImage")
                .withHttpMethod(HttpMethodName.valueOf("POST")).withHeaders(headerMap)
                .addHeader("Content-Length", String.valueOf(requestBinary.length)).withBody(requestBinary);

        // 通过invoke获取response
        try {
            // Blocking call; deleteImagesAsync runs this on the io scheduler.
            final ApiResponse response = apiClient.execute(apiRequest);
            final InputStream responseContentStream = response.getContent();

            if (responseContentStream != null) {
                final String responseData = IOUtils.toString(responseContentStream);
                JSONObject res = new JSONObject(responseData);
                Log.v("moumou", responseData);
                int statusCode = res.getInt("statusCode");
                if (statusCode == 200) {
                    code = "200";
                }
            } else {
                code = "";
            }
        } catch (Exception exception) {
            Log.e("moumou", exception.getMessage(), exception);
            exception.printStackTrace();
        }

        return code;
    }

    public void deleteImagesAsync(final List<S3ImageItem> selectedImages) {

        // Any code other than "200" becomes onError, so the success consumer sees only "200".
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String ret = deleteUserImages(selectedImages);
                if (ret.equals("200")) {
                    e.onNext(ret);
                    e.onComplete();
                } else {
                    e.onError(new Throwable("failed."));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        //完成した
                        if (s.equals("200")) {
                            // Type 3 tells the grid that the deletion succeeded; failures are only
                            // printed.
                            EventBus.getDefault().post(new EventPhotoGridSelect(3));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        System.out.println("onError(): " + throwable);
                    }
                });
    }

    /**
     * Download photos from cloud
     */
    public void downloadImages(ArrayList<S3ImageItem> images) {
        // For each image the S3 key is built from userId and the image name, and the file goes
        // into the external cache dir. Files already cached are posted at once, and the others are
        // downloaded and posted when done.
        TransferUtility transferUtility = TransferUtility.builder().context(getApplicationContext()).awsConfiguration(new AWSConfiguration(this)).s3Client(s3Client).build();
        final List<S3ImageItem> pending = new ArrayList<>();
        failedCount = 0;
        completedCount = 0;
        for (int i = 0; i < images.size(); i++) {
            final S3ImageItem image = images.get(i);
            String filename = image.getImageName();

            String key = "protected/image/" + userId + "/" + filename;
            File cacheDir = getExternalCacheDir();
            File outputFile = new File(cacheDir, filename);
            // Canonical paths reject names that leave the cache dir, such as "../x.jpg"; those
            // images are skipped and not counted.
            if (!isInsideDir(cacheDir, outputFile)) {
                continue;
            }
            // A cached copy is reused without a transfer; the event is sticky so a fragment that
            // registers later still gets it.
            if (outputFile.exists()) {
                EventBus.getDefault().postSticky(new EventPhotoGrid(image));
                continue;
            }
            // pending keeps each started item so the listener can map a transfer id back to its
            // S3ImageItem.
            TransferObserver transferObserver = transferUtility.download(key, outputFile);
            image.setObserver(transferObserver);
            pending.add(image);

            transferObserver.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED is counted here; other states are ignored, and failures are
                    // counted only in onError.
                    if (TransferState.COMPLETED == state) {
                        // The transfer id from the callback is matched against each pending item's
                        // observer to find the finished image.
                        for (S3ImageItem item : pending) {
                            if (id == item.getObserver().getId()) {
                                EventBus.getDefault().postSticky(new EventPhotoGrid(item));
                                break;
                            }
                        }

                        completedCount++;
                        // Progress text shows finished out of total, where finished includes
                        // failures.
                        updateProgressMessage(getString(R.string.photo_load_now) + (completedCount + failedCount) + "/" + totalCount);
                        checkDownloadDone();
                    } else {
                        return;
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // 512 of 2048 bytes gives 25; with both values 0 the float division is NaN,
                    // which casts to 0.
                    int percentage = (int) (bytesCurrent / (float) bytesTotal * 100);
                    Log.d("PhotoAwsActivity", "   ID:" + id + "   bytesCurrent: " + bytesCurrent + "   bytesTotal: " + bytesTotal + " " + percentage + "%");
                }

                @Override
                public void onError(int id, Exception ex) {
                    failedCount++;
                    checkDownloadDone();
                }

            });
        }
        // totalCount and the progress dialog are set only when at least one download started; if
        // every file was cached or skipped, no dialog opens and totalCount keeps its earlier
        // value.
        if (pending.size() != 0) {
            totalCount = pending.size();
            showProgress();
            updateProgressMessage(getString(R.string.photo_load_now));
        }
    }

    /**
     * Compares canonical paths so ".." and symbolic links are resolved, and appends a separator so
     * a sibling such as "/cache2/x" isn't taken as inside "/cache". A null dir falls back to the
     * current working directory, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Request photo book info
     */
    public void fetchPhotoBookInfo(final String imagesString) {
        // Every path below dismisses the progress shown here, on success and on error alike.
        showProgress();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // RxJava 2 rejects null in onNext, so a null result is sent as onError and the
                // consumer's null branch is not reached.
                String ret = requestPhotoBookInfo(imagesString);
                if (ret != null) {
                    e.onNext(ret);
                    e.onComplete();
                } else {
                    e.onError(new Throwable("failed."));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String bookInfo) throws Exception {
                        //完成した
                        if (bookInfo != null) {
                            dismissProgress();
                            // The book info is stored in the singleton before EventPhotoPrint is
                            // posted, so subscribers that read the holder find it filled.
                            PhotoBookInfoHolder holder = PhotoBookInfoHolder.getInstance();
                            holder.setBookInfo(bookInfo);
                            EventBus.getDefault().post(new EventPhotoPrint());
                        } else {
                            dismissProgress();
                            showErrorDialog(getString(R.string.failed_load_ad));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        System.out.println("onError(): " + throwable);
                        dismissProgress();
                        showErrorDialog(getString(R.string.failed_load_ad));
                    }
                });
    }

    /**
     * Returns the live list set by showPrintPage, not a copy.
     */
    public List<S3ImageItem> getPrintImages() {
        return printImages;
    }

    /**
     * Returns the live list, which showFragment replaces for modes 3 and 4.
     */
    public List<S3ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Get user photos
     *
     */
    public ArrayList<S3ImageItem> fetchUserImages() {
        // 通过JSONObject创建request string
        Map<String, String> body = new HashMap<>();
        // The image list is read from a top-level "images" array beside statusCode, not from a
        // "body" field. A 200 with an empty array returns an empty list, which callers treat as
        // success; other failures return null.
        body.put("user_id", userId);

        final JSONObject request = new JSONObject(body);
        final byte[] requestBinary = request.toString().getBytes(StringUtils.UTF8);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");

        final ApiRequest apiRequest = new ApiRequest(apiClient.getClass().getSimpleName()).withPath("/v1/getUserImage")
                .withHttpMethod(HttpMethodName.valueOf("POST")).withHeaders(headerMap)
                .addHeader("Content-Length", String.valueOf(requestBinary.length)).withBody(requestBinary);

        // 通过invoke获取response
        try {
            final ApiResponse response = apiClient.execute(apiRequest);
            final InputStream responseContentStream = response.getContent();

            if (responseContentStream != null) {
                final String responseData = IOUtils.toString(responseContentStream);
                JSONObject res = new JSONObject(responseData);
                Log.v("moumou", res.toString());
                if (res.has("statusCode")) {
                    int statusCode = res.getInt("statusCode");
                    if (statusCode == 200) {
                        ArrayList<S3ImageItem> savedImages = new ArrayList<>();
                        JSONArray bodyArray = res.getJSONArray("images");
                        if (bodyArray != null) {
                            for (int i = 0; i < bodyArray.length(); i++) {
                                JSONObject imageInfo = bodyArray.getJSONObject(i);
                                S3ImageItem image = new S3ImageItem();
                                // Each entry needs imageId, imageName, width and height; one
                                // missing field throws and the whole fetch returns null.
                                image.setImageIdInDynamo(imageInfo.getString("imageId"));
                                image.setImageName(imageInfo.getString("imageName"));
                                image.setWidth(imageInfo.getInt("width"));
                                image.setHeight(imageInfo.getInt("height"));
                                savedImages.add(image);
                            }

                            return savedImages;
                        }
                    }
                }
            }
            return null;
        } catch (Exception exception) {
            Log.e("moumou", exception.getMessage(), exception);
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * get cloud related photo objects
     */
    public void loadUserSavedImages() {
        // On success the fetched count overwrites savedImageCount, replacing the running total
        // kept by checkUploadDone, and the downloads then start on the main thread.
        Log.v("moumou", "====loadUserSavedImages");
        Observable.create(new ObservableOnSubscribe<ArrayList<S3ImageItem>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<S3ImageItem>> e) throws Exception {
                ArrayList<S3ImageItem> savedImages = fetchUserImages();
                if (savedImages != null) {
                    e.onNext(savedImages);
                    e.onComplete();
                } else {
                    e.onError(new Throwable("failed"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<S3ImageItem>>() {
                    @Override
                    public void accept(ArrayList<S3ImageItem> images) throws Exception {
                        //完成した
                        if (images != null) {
                            preferences.edit().putInt("savedImageCount", images.size()).apply();
                            downloadImages(images);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        System.out.println("onError(): " + throwable);
                    }
                });
    }

    /**
     * Returns the live list set by showViewPage.
     */
    public List<S3ImageItem> getViewImages() {
        return viewImages;
    }

    /**
     * These local lists shadow the fields and hold only database folders, without the three fixed
     * entries, so the checked position maps straight to a database folder id.
     */
    public void showFolderPicker(final String path, final String photoName) {
        ArrayList<String> folderNames = new ArrayList<>();
        final ArrayList<String> folderIds = new ArrayList<>();
        loadFolders(folderNames, folderIds);
        String[] names = new String[folderNames.size()];
        names = folderNames.toArray(names);
        final ListView listView = new ListView(this);
        listView.setBackgroundResource(R.color.white);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher_alubm);
        builder.setTitle(R.string.select_folder);
        builder.setView(listView);


        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Pressing OK with nothing checked closes the dialog without saving.
                if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    return;
                }
                int position = listView.getCheckedItemPosition();
                String folderId = folderIds.get(position);

                savePhotoToDb(path, photoName, folderId);
            }
        });
        builder.show();
    }

    /**
     * Re-runs onPrepareOptionsMenu directly when a menu exists so item visibility follows the new
     * mode. Mode 6 hides the toolbar and returns before any title change; other modes show it
     * again first, and modes not listed below keep the current title and color.
     */
    public void setViewMode(int vMode) {
        viewMode = vMode;

        if (menu != null) {
            PhotoAwsActivity.this.onPrepareOptionsMenu(menu);
        }

        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        if (vMode == 6) {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            return;
        }

        if (vMode == 2) {
            getSupportActionBar().setTitle(getString(R.string.add_to_cloud));
            toolbar.setBackgroundColor(getResources().getColor(R.color.m1));
        } else if (vMode == 3) {
            getSupportActionBar().setTitle(getString(R.string.delete_from_cloud));
            toolbar.setBackgroundColor(getResources().getColor(R.color.m1));
        } else if (vMode == 4) {
            getSupportActionBar().setTitle(getString(R.string.select_to_print));
            toolbar.setBackgroundColor(getResources().getColor(R.color.m1));
        } else if (vMode == 1) {
            getSupportActionBar().setTitle(getString(R.string.cloud_folder));
            toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
        } else if (vMode == 5) {
            getSupportActionBar().setTitle(getString(R.string.sort_photo));
            toolbar.setBackgroundColor(getResources().getColor(R.color.m2));
        }
    }

    /**
     * Mode 1 replaces the content with the list fragment, without a back-stack entry. Modes 2 to 4
     * push the selection fragment onto the back stack; modes 3 and 4 first copy the images of the
     * "photoList" fragment into selectedImages, so that fragment must already be attached. Other
     * modes do nothing.
     */
    protected void showFragment(int selectMode) {
        FragmentTransaction fragmentTransaction;
        if (selectMode == 1) {
            CloudPhotoListFragment cloudFragment = CloudPhotoListFragment.newInstance(selectMode);
            fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, cloudFragment, "photoList");
        } else if (selectMode == 2 || selectMode == 3 || selectMode == 4) {
            FragmentManager fmgr = getSupportFragmentManager();

            if (selectMode == 3 || selectMode == 4) {
                CloudPhotoListFragment cloudList = (CloudPhotoListFragment) fmgr.findFragmentByTag("photoList");
                List<S3ImageItem> images = cloudList.getImages();
                setSelectedImages(images);
            }

            // A "photoSelect" fragment that is already visible stops a second one from being
            // stacked.
            Fragment fragment = fmgr.findFragmentByTag("photoSelect");
            if (fragment != null && fragment.isVisible()) {
                return;
            }
            PhotoSelectFragment selectFragment = PhotoSelectFragment.newInstance(selectMode);
            fragmentTransaction = fmgr.beginTransaction();

            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.replace(R.id.content_frame, selectFragment, "photoSelect");
        } else {
            return;
        }

        fragmentTransaction.commit();
    }

    public void setSelectedImages(List<S3ImageItem> images) {
        selectedImages = images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment is not shown here; onStart does that on every start.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sync);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cloud_folder);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initFolderLists();
        String[] folderNamesArray = new String[folderNames.size()];
        // toArray copies the names into a new array, so later changes to folderNames don't reach
        // this adapter.
        folderAdapter = new ArrayAdapter<>(this, R.layout.simple_item, folderNames.toArray(folderNamesArray));
        folderAdapter.setDropDownViewResource(R.layout.simple_item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.photo_aws, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop, while the activity is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhotoAws(EventPhotoAws event) {
        loadUserSavedImages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back, popping a pushed fragment if there is one.
                onBackPressed();
                return true;

            case R.id.action_delete:
                showFragment(3);
                return true;

            case R.id.action_add:

                showFragment(2);

                return true;

            case R.id.action_view_pc:
                showMessageDialog(getString(R.string.view_at_pc_hint));
                return true;

            case R.id.capacity_up:

                showCapacityDialog();

                return true;

            case R.id.action_signout: //signout:

                // Signing out also clears "isSendUserInfo" and closes the activity.
                identityManager.signOut();
                preferences.edit().putBoolean("isSendUserInfo", false).apply();
                finish();
                return true;


            case R.id.action_help://help menu

                Intent intent = new Intent(PhotoAwsActivity.this, NFWebviewActivity.class);
                // The help page opens in the in-app web view with a fixed Japanese title.
                intent.putExtra("title", "フォトブックについて");
                intent.putExtra("url", "http://booklet.example/");
                intent.putExtra("pageType", 0);
                startActivity(intent);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes every item looked up here exists in the photo_aws menu; each is tinted white
        // again on every call.
        MenuItem addItem = menu.findItem(R.id.action_add);
        addItem.setIcon(FileUtils.tintDrawable(this, R.drawable.ic_add, "#FFFFFF"));

        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        deleteItem.setIcon(FileUtils.tintDrawable(this, R.drawable.ic_delete, "#FFFFFF"));

        MenuItem logoutItem = menu.findItem(R.id.action_signout);
        logoutItem.setIcon(FileUtils.tintDrawable(this, R.drawable.ic_signout, "#FFFFFF"));

        MenuItem helpItem = menu.findItem(R.id.action_help);
        helpItem.setIcon(FileUtils.tintDrawable(this, R.drawable.help, "#FFFFFF"));

        MenuItem capacityItem = menu.findItem(R.id.capacity_up);
        capacityItem.setIcon(FileUtils.tintDrawable(this, R.drawable.ic_cloud, "#FFFFFF"));

        MenuItem viewItem = menu.findItem(R.id.action_view_pc);

        MenuItem spinnerItem = menu.findItem(R.id.spinner);
        folderSpinner = (Spinner) MenuItemCompat.getActionView(spinnerItem);

        // The adapter and listener are attached only the first time this spinner instance is seen.
        if (folderSpinner.getAdapter() == null) {

            folderSpinner.setAdapter(folderAdapter);

            folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The position indexes folderIds, so positions 0 to 2 send the fixed ids
                    // "all", "filed" and "unfiled".
                    selectedFolderIndex = position;

                    EventPhotoGridSelect event = new EventPhotoGridSelect(2);
                    event.setSelectedFolder(folderIds.get(position));
                    EventBus.getDefault().post(event);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Add, delete, sign-out, capacity and view-on-PC items are visible only in mode 1.
        boolean mode1 = false;
        if(viewMode == 1){
            mode1 = true;
        }

        addItem.setVisible(mode1);
        deleteItem.setVisible(mode1);
        logoutItem.setVisible(mode1);
        capacityItem.setVisible(mode1);
        viewItem.setVisible(mode1);

        // Spinner visibility changes only in modes 1 and 2; other modes keep whatever it was last
        // set to.
        if(viewMode == 1){
            spinnerItem.setVisible(false);
        }
        if(viewMode == 2){
            spinnerItem.setVisible(true);
        }

        boolean mode4 = false;
        if(viewMode == 4){
            mode4 = true;
        }
        // Help is visible only in mode 4.
        helpItem.setVisible(mode4);

        // Kept so setViewMode can prepare the menu again without waiting for the framework.
        this.menu = menu;

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so events are received only while started.
        EventBus.getDefault().register(this);

        // viewMode survives stop and start, so the fragment for the current mode is rebuilt; modes
        // 5 and 6 fall through showFragment without a change.
        showFragment(viewMode);

        if (preferences.getBoolean("isFirstOpenCloud", true)) {
            showCloudAboutDialog();
        }

        // Counts above 3 (4 and up) show the PC-viewing hint, and the flag makes it show only
        // once.
        int openCount = preferences.getInt("open_count", 0);
        boolean showHint = preferences.getBoolean("isShowWebHit",true);
        if (openCount > 3 && showHint) {
            showMessageDialog(getString(R.string.view_at_pc_hint));
            preferences.edit().putBoolean("isShowWebHit",false).apply();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        // Clears sticky EventPhotoGrid items so a later start doesn't replay images from an
        // earlier batch.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Uses the androidx dialog builder; its OK button only closes the dialog.
     */
    public void showErrorDialog(String msg){
        androidx.appcompat.app.AlertDialog.Builder listBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        listBuilder.setMessage(msg);
        listBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        listBuilder.setCancelable(false);
        listBuilder.create().show();
    }

    /**
     * OK just closes; the other button opens the gallery website in an external browser.
     */
    public void showMessageDialog(String msg){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.open_site, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Uri uri = Uri.parse("http://gallery.example/");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
        builder.show();

    }

    /**
     * The list is stored before the fragment is created so PhotoPrintFragment can read it through
     * getPrintImages; 5 is the sort mode.
     */
    public void showPrintPage(List<S3ImageItem> images){
        printImages = images;

        PhotoPrintFragment printFragment = PhotoPrintFragment.newInstance(5);

        FragmentTransaction fragmentTransaction;
        FragmentManager fmgr = getSupportFragmentManager();

        fragmentTransaction = fmgr.beginTransaction();

        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.replace(R.id.content_frame, printFragment, "photoPrint").commit();

    }

    /**
     * The list is stored for PhotoViewFragment to read through getViewImages; mode 6 hides the
     * toolbar, and selectPosition picks the first page.
     */
    public void showViewPage(List<S3ImageItem> images,int selectPosition) {
        viewImages = images;

        PhotoViewFragment viewFragment = PhotoViewFragment.newInstance(6,selectPosition);

        FragmentTransaction fragmentTransaction;
        FragmentManager fmgr = getSupportFragmentManager();

        fragmentTransaction = fmgr.beginTransaction();

        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.replace(R.id.content_frame, viewFragment, "ViewPage").commit();
    }

    /**
     * Add cloud photos Upload photos to cloud
     *
     * @param images image list
     */
    public void uploadImages(List<S3ImageItem> images) {
        // totalCount counts every input image, including missing files that fail at once: with
        // three images and one missing, failed is 1 immediately and two completions bring the sum
        // to 3.
        failedCount = 0;
        completedCount = 0;
        totalCount = images.size();

        showProgress();
        updateProgressMessage(getString(R.string.uploading));

        final List<S3ImageItem> pending = new ArrayList<>();
        for (final S3ImageItem image : images) {
            File file = new File(image.getImagePath());
            if (!file.exists()) {
                failedCount++;
                // If every file is missing, the last one closes the progress with zero completed
                // and posts an added count of 0.
                checkUploadDone();
                continue;
            }

            TransferUtility transferUtility = TransferUtility.builder().context(getApplicationContext()).awsConfiguration(new AWSConfiguration(this)).s3Client(s3Client).build();

            // The S3 object gets a random UUID name; the extension is the text after the last dot,
            // so "a.b.jpg" gives "jpg", while a name without a dot is used whole.
            String imageId = UUID.randomUUID().toString();
            String[] words = file.getName().split("\\.");
            String type = words[words.length - 1];

            // The generated id is stored on the item so the completion callback can record it.
            image.setImageId(imageId);

            // Uploads go under "uploads/image/<userId>/", separate from the "protected/image/"
            // prefix that downloads read from.
            TransferObserver transferObserver = transferUtility.upload("uploads/image/" + userId + "/" + imageId + "." + type, file);
            image.setObserver(transferObserver);
            pending.add(image);

            transferObserver.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {
                    // On completion the matching item's generated id and local path are saved
                    // through dbHelper, which this class uses without declaring it.
                    if (TransferState.COMPLETED == state) {

                        for (S3ImageItem item : pending) {
                            if (id == item.getObserver().getId()) {
                                //将图片信息保存到本地数据库
                                ContentValues values = new ContentValues();
                                values.put("image_id", item.getImageId());
                                values.put("image_path", item.getImagePath());

                                dbHelper.saveUploadedImage(values);
                                break;
                            }
                        }

                        completedCount++;
                        // The upload message shows only the completed count, not the total.
                        updateProgressMessage(getString(R.string.upload_now) + completedCount);
                        checkUploadDone();

                    } else {
                        return;
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {

                    failedCount++;
                    checkUploadDone();
                }

            });
        }
    }

}
