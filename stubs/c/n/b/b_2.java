// Stand-in for AndroidX Loader's CursorLoader under its shrunk name c.n.b.b_2
// (the work is done by androidx.loader.content.CursorLoader).
package c.n.b;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

public class b_2 extends CursorLoader implements c_2<Cursor> {
    public b_2(Context context, Uri uri, String[] projection, String selection,
               String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
