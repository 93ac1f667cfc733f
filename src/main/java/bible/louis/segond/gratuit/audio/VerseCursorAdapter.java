/*
 * Adds nothing to SimpleCursorAdapter: the constructor passes layout, cursor, column names, view
 * ids and flags straight through, so from and to must pair up index by index.
 */
package bible.louis.segond.gratuit.audio;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * The cursor adapter of the verse and book lists: binds the columns in "from" into the views in
 * "to"; the screens override getView to adjust each bound row.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
