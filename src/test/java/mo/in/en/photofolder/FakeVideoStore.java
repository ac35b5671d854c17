package mo.in.en.photofolder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's video list for tests: answers MediaStore video queries with the rows given. */
public class FakeVideoStore extends ContentProvider {
    static final List<Object[]> rows = new ArrayList<Object[]>();

    /** Registers the store; each row is path, title, date added (s), duration (ms). */
    static void install(Object[]... videos) {
        rows.clear();
        for (Object[] v : videos) rows.add(v);
        Robolectric.setupContentProvider(FakeVideoStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        for (Object[] row : rows) c.addRow(row);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
