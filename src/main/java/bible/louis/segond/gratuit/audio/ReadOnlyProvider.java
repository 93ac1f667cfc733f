/*
 * Base for content providers whose insert, delete and update throw UnsupportedOperationException.
 * Subclasses implement only query, and getType when they serve files. getDatabase lazily opens one
 * VerseDatabase that all queries of a provider instance share.
 */
package bible.louis.segond.gratuit.audio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * The common part of the app's providers: they only read (the app writes through VerseDatabase);
 * the two list providers read through one VerseDatabase, opened on the first query.
 */
public abstract class ReadOnlyProvider extends ContentProvider {

    private VerseDatabase database;

    @Override
    public boolean onCreate() {
        // Nothing is opened at creation; the database waits for the first getDatabase call.
        return true;
    }

    // Opened on the first query, from whichever loader thread asks first.
    protected synchronized VerseDatabase getDatabase() {
        // The method is synchronized, so two threads asking at once cannot both open a database.
        // The second thread finds the field already set and reuses it.
        if (database == null) {
            database = new VerseDatabase(getContext());
            database.open();
        }
        return database;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type by default; ImageProvider overrides this for its files.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }
}
