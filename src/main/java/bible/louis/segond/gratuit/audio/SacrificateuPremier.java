/*
 * Matches each query uri to one of five lists and returns the VerseDatabase cursor for it. The uri
 * is set as the cursor's notification uri, so list loaders requery when that uri is notified. The
 * old and new book lists split at the number read from R.string.last_nt_book. Projection,
 * selection, arguments and sort order are ignored.
 */
package bible.louis.segond.gratuit.audio;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only provider for the notes, highlights and book lists:
 * CONTENT_URI (.../notes) verses with a note, HIGHLIGHTS_URI (.../highlights) marked verses,
 * ALL_BOOKS_URI (.../books) all books, OLD_BOOKS_URI (.../books/old) books up to
 * R.string.last_nt_book, NEW_BOOKS_URI (.../books/new) the books after it.
 * Rows carry every column of their table, _id included; the lists bind the columns by name.
 */
public class SacrificateuPremier extends ReadOnlyProvider {

    public static final String AUTHORITY = "bible.louis.segond.gratuit.audio.SacrificateuPremier";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");
    public static final Uri HIGHLIGHTS_URI = Uri.parse("content://" + AUTHORITY + "/highlights");
    public static final Uri ALL_BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/books");
    public static final Uri OLD_BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/books/old");
    public static final Uri NEW_BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/books/new");

    private static final int NOTES = 1;
    private static final int HIGHLIGHTS = 2;
    private static final int ALL_BOOKS = 3;
    private static final int OLD_BOOKS = 4;
    private static final int NEW_BOOKS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Paths are matched segment by segment, so books, books/old and books/new get three
        // distinct codes. Any other path, such as books/other, returns NO_MATCH.
        MATCHER.addURI(AUTHORITY, "notes", NOTES);
        MATCHER.addURI(AUTHORITY, "highlights", HIGHLIGHTS);
        MATCHER.addURI(AUTHORITY, "books", ALL_BOOKS);
        MATCHER.addURI(AUTHORITY, "books/old", OLD_BOOKS);
        MATCHER.addURI(AUTHORITY, "books/new", NEW_BOOKS);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // Every case goes through getDatabase, which opens the shared database on the first query.
        switch (MATCHER.match(uri)) {
            case NOTES:
                cursor = getDatabase().getNotes();
                break;
            case HIGHLIGHTS:
                cursor = getDatabase().getHighlights();
                break;
            case ALL_BOOKS:
                cursor = getDatabase().getBooks();
                break;
            case OLD_BOOKS:
                cursor = getDatabase().getOldBooks(lastOldBook());
                break;
            case NEW_BOOKS:
                cursor = getDatabase().getNewBooks(lastOldBook());
                break;
            default:
                // An unknown uri is treated as a caller error and thrown instead of being answered
                // with null.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the returned cursor hear of changes notified on this exact uri, so a list
        // loaded from it reloads when that uri is notified.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // Number of the last Old Testament book (Malachie, 39).
    private int lastOldBook() {
        // The resource is read and parsed on each old or new books query, and it must hold a plain
        // integer or parseInt throws NumberFormatException. With a value of n, getOldBooks gets
        // the books up to n and getNewBooks the books after it.
        return Integer.parseInt(getContext().getString(R.string.last_nt_book));
    }
}
