/*
 * Answers queries by matching the URI to one of two codes and asking the VerseDatabase from
 * getDatabase() for the cursor. It then tags the cursor with the queried URI, so a notifyChange on
 * that URI makes registered loaders requery. Projection and selectionArgs are not used.
 */
package bible.louis.segond.gratuit.audio;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only provider for verse lists:
 * CONTENT_URI (.../verses) gives one chapter; the chapter number comes in the selection argument
 * and the book number in the sortOrder argument (as VersesActivity's loader passes them).
 * FAVORITES_URI (.../favorites) gives the favourite verses.
 * Rows carry every versiculos column, _id included; the lists bind the columns by name.
 */
public class VerseProvider extends ReadOnlyProvider {

    public static final String AUTHORITY = "bible.louis.segond.gratuit.audio.VerseProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/verses");
    public static final Uri FAVORITES_URI = Uri.parse("content://" + AUTHORITY + "/favorites");

    private static final int VERSES = 1;
    private static final int FAVORITES = 2;
    /**
     * NO_MATCH sends any other path, or another authority, to the default branch.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "verses", VERSES);
        MATCHER.addURI(AUTHORITY, "favorites", FAVORITES);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case VERSES:
                // Both strings are parsed as integers, so a null or non-numeric selection or
                // sortOrder throws NumberFormatException; for book 1, chapter 2 a caller passes
                // selection "2" and sortOrder "1".
                cursor = getDatabase().getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                break;
            case FAVORITES:
                cursor = getDatabase().getFavorites();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
}
