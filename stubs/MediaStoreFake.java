/*
 * Stand-in for Android's media provider, which Robolectric does not have: entries of MediaStore's
 * "media" authority with their columns and contents, kept in memory and in files of the cache
 * folder. Query knows the one selection the app uses (RELATIVE_PATH=?).
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.TreeMap;

public class MediaStoreFake extends ContentProvider {
    public final Map<Long, ContentValues> rows = new TreeMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    public File file(long id) {
        return new File(getContext().getCacheDir(), "media-" + id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            // The uri and sortOrder are ignored, and any non-null selection is taken as
            // RELATIVE_PATH=?, unlike Android's media provider, which applies the selection as
            // SQL.
            if (selection == null || selectionArgs[0].equals(row.getValue().getAsString(MediaStore.MediaColumns.RELATIVE_PATH))) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = projection[i].equals(MediaStore.MediaColumns._ID) ? row.getKey() : row.getValue().get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        file(id).delete();
        return rows.remove(id) == null ? 0 : 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, whereas Android's media provider applies the values
        // to the matching entries.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
