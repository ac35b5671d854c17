package mo.in.en.photofolder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's media store for tests: images and videos given by path, size and date. */
public class FakeMediaStore extends ContentProvider {
    static final List<Object[]> images = new ArrayList<>();
    static final List<Object[]> videos = new ArrayList<>();
    /** The rows' columns; a test may set others after install(), or null for the query's projection. */
    static String[] columns;

    static void install() {
        images.clear();
        videos.clear();
        columns = new String[]{"_data", "_size", "date_added"};
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Installs the store with these videos, each row in the order of the query's projection. */
    static void installVideos(Object[]... rows) {
        install();
        columns = null;
        for (Object[] row : rows) videos.add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(columns != null ? columns : projection);
        for (Object[] row : uri.getPath().contains("/video/") ? videos : images) c.addRow(row);
        return c;
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
