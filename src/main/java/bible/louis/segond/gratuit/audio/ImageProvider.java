/*
 * Maps a content uri to a file in the cache's images folder and serves it read-only. openFile
 * hands out a read-only descriptor, getType picks png or jpeg from the extension, and query
 * reports the display name and size. Writes are refused by ReadOnlyProvider.
 */
package bible.louis.segond.gratuit.audio;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the verse images saved by AppUtils.saveImage (cache dir "images") read-only, as
 * content://bible.louis.segond.gratuit.audio.images/<file name>, to the app chosen in the share
 * sheet.
 */
public class ImageProvider extends ReadOnlyProvider {

    public static final String AUTHORITY = "bible.louis.segond.gratuit.audio.images";
    public static final String FOLDER = "images";

    // The image file a uri names, only inside the images folder
    private File fileFor(Uri uri) throws FileNotFoundException {
        File dir = new File(getContext().getCacheDir(), FOLDER);
        String name = uri.getLastPathSegment();
        if (name == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(dir, name);
        try {
            // Only the last path segment is used. The file must resolve, after links and dots are
            // followed, to a direct child of the canonical images folder, and it must be a regular
            // file. A name leading elsewhere, a folder, a missing file or an IOException while
            // resolving all end as FileNotFoundException.
            if (!file.getCanonicalFile().getParentFile().equals(dir.getCanonicalFile()) || !file.isFile()) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // Any name that does not end in .png, a null name included, is reported as image/jpeg.
        return name != null && name.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    // Name and size, which the receiving apps ask for
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            // A uri with no matching file gives no cursor instead of an exception.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }
}
