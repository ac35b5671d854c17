/*
 * Creates empty image entries in the MediaStore on one background thread and reports each outcome
 * to a caller's callback on the main thread. save stores the callback and queues saveImage, which
 * inserts an entry with IS_PENDING = 1, reads its file path and posts a SaveResult through
 * LiveData. Successful results also wait in pendingResults until publishPending queues
 * clearPendingFlag to set IS_PENDING to 0. Both jobs run on the same single-thread executor, so a
 * publish runs after every save queued before it. Results reach the callback only when the helper
 * is built from an activity, whose lifecycle the LiveData follows.
 */
package mo.in.en.photofolder;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileSaveHelper implements LifecycleObserver {
    private final ContentResolver resolver;
    /**
     * Single worker thread: saves and flag updates run one at a time, in submission order.
     */
    private final ExecutorService executor;
    /**
     * Carries results from the worker to the main thread; LiveData's postValue can merge results
     * posted in quick succession, delivering only the latest.
     */
    private final MutableLiveData<SaveResult> results;
    // Successful saves whose entries are still pending; only the executor thread touches it.
    private final List<SaveResult> pendingResults = new ArrayList<>();
    private final Observer<SaveResult> resultObserver = result -> dispatchResult(result);
    /**
     * One shared callback: each save replaces it, so results of earlier queued saves go to the
     * newest callback.
     */
    private SaveCallback callback;

    public FileSaveHelper(AppCompatActivity activity) {
        this(activity.getContentResolver());
        observeLifecycle(activity);
    }

    public FileSaveHelper(ContentResolver resolver) {
        this.resolver = resolver;
        executor = Executors.newSingleThreadExecutor();
        results = new MutableLiveData<>();
    }

    private void observeLifecycle(LifecycleOwner lifecycleOwner) {
        // LiveData delivers to the observer only while the owner is started; a value posted while
        // stopped is delivered on return.
        results.observe(lifecycleOwner, resultObserver);
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @SuppressLint("InlinedApi")
    private Uri getMediaUri(ContentValues values) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // isPendingSupported returns true, so the entry goes to the primary external volume with
        // IS_PENDING set, which hides it from other apps until cleared.
        if (isPendingSupported()) {
            uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        return uri;
    }

    @SuppressLint("InlinedApi")
    private Uri createImageEntry(String filename, ContentValues values, Uri uri) throws IOException {
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        final Uri newUri = resolver.insert(uri, values);
        // The stream is opened and closed at once, so the file behind the entry is left empty.
        resolver.openOutputStream(newUri).close();
        return newUri;
    }

    private String queryFilePath(Cursor cursor, Uri uri) {
        final String[] projection = new String[]{ MediaStore.Images.Media.DATA };
        // Takes the DATA column of the first row returned for the new entry as its file path.
        Cursor cursorData = resolver.query(uri, projection, null, null, null);
        int index = cursorData.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursorData.moveToFirst();
        String path = cursorData.getString(index);
        cursorData.close();
        return path;
    }

    public static boolean isPendingSupported() {
        return true;
    }

    private void saveImage(final String filename) {
        try {
            ContentValues values = new ContentValues();
            Uri uri = getMediaUri(values);
            Uri newUri = createImageEntry(filename, values, uri);
            String path = queryFilePath(null, newUri);
            // values still holds IS_PENDING and DISPLAY_NAME; clearPendingFlag later empties and
            // reuses that same object.
            postResult(true, path, null, newUri, values);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes a failed result carrying its message, with no uri and nothing
            // queued for publishing.
            postResult(false, null, e.getMessage(), null, null);
        }
    }

    /**
     * Runs on the main thread through resultObserver; with no callback set the result is dropped.
     */
    private void dispatchResult(SaveResult result) {
        if (callback != null) {
            callback.onSaveResult(result.success, result.path, result.error, result.uri);
        }
    }

    public interface SaveCallback {
        void onSaveResult(boolean success, String path, String error, Uri uri);
    }

    private static class SaveResult {
        public boolean success;
        public String path, error;
        public Uri uri;
        public ContentValues values;

        public SaveResult(boolean success, String path, Uri uri, String error, ContentValues values) {
            this.success = success;
            this.path = path;
            this.uri = uri;
            this.error = error;
            this.values = values;
        }
    }

    /**
     * Updates the entry of every successful save not yet published. Their values are cleared
     * first, so IS_PENDING = 0 is the only column written.
     */
    @SuppressLint("InlinedApi")
    private void clearPendingFlag(ContentResolver resolver) {
        for (SaveResult result : pendingResults) {
            result.values.clear();
            result.values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // Every pending entry is updated even if an earlier one was already published by other
            // means.
            resolver.update(result.uri, result.values, null, null);
        }
        pendingResults.clear();
    }

    private void postResult(boolean success, String path, String error, Uri uri, ContentValues values) {
        SaveResult result = new SaveResult(success, path, uri, error, values);
        // Only successes are kept for publishing, since failures have no uri to update.
        if (success) pendingResults.add(result);
        results.postValue(result);
    }

    public void save(final String filename, SaveCallback callback) {
        this.callback = callback;
        executor.submit(() -> saveImage(filename));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (executor != null) {
            // shutdownNow interrupts the running job and drops queued ones, so entries not yet
            // published keep IS_PENDING = 1.
            executor.shutdownNow();
        }
    }

    @SuppressLint("InlinedApi")
    public void publishPending(final ContentResolver resolver) {
        if (isPendingSupported()) {
            // Queued behind earlier saves, so their results are in pendingResults by the time it
            // runs.
            executor.submit(() -> clearPendingFlag(resolver));
        }
    }
}
