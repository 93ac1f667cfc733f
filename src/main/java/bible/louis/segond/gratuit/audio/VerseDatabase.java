/*
 * Wraps the SQL the app runs against bible.db. Each instance borrows the process-wide Helper,
 * open() registers it as a user and refreshes bookTotal, and the query methods build cursors or
 * single values from the libros, versiculos, titulos and comentarios tables. close() releases the
 * user so the last holder shuts the connection. Methods returning a Cursor hand it to the caller,
 * who must close it, while single-value methods close their own; every query reads the db field,
 * so open() must come first.
 */
package bible.louis.segond.gratuit.audio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Access to the Bible database "bible.db" (books, verses, headings, commentaries, and the user's
 * favourites, marks and notes). The database is created from the asset bible.sql on first use.
 * <p>
 * Screens and the two providers each make their own VerseDatabase, but all of them share one
 * SQLiteOpenHelper per database file, so there is a single connection and the file is created only
 * once even when a loader thread and the main thread open it together. open() takes a reference
 * on that connection and close() gives it back; the connection closes when nobody holds it.
 */
public class VerseDatabase {

    private static final String DATABASE_NAME = "bible.db";
    private static final int DATABASE_VERSION = 1;

    private static Helper sharedHelper;

    private final Context context;
    private final Helper helper;
    /**
     * Non-null only between this instance's open() and close(); it also marks that this instance
     * holds one of helper.users.
     */
    private SQLiteDatabase db;

    public VerseDatabase(Context context) {
        // The application context outlives any activity, so the shared helper and the preference
        // writes keep no screen alive; the fallback covers a context that returns null for it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.helper = getHelper(this.context);
    }

    // One helper per database file (a new data folder, as in each Robolectric test, gets a new one).
    private static synchronized Helper getHelper(Context appContext) {
        String path = appContext.getDatabasePath(DATABASE_NAME).getPath();
        // The full path is compared, not just the name, so contexts with different data folders
        // never share a helper.
        if (sharedHelper == null || !sharedHelper.path.equals(path)) {
            sharedHelper = new Helper(appContext, path);
        }
        return sharedHelper;
    }

    /**
     * Opens the database for reading and writing and stores the number of books as "bookTotal"
     * in BiblePreferences (the chapter screen reads it to go on to the next book).
     */
    public void open() {
        // Same class lock as getHelper and close, so the users count and the helper's open state
        // change together.
        synchronized (VerseDatabase.class) {
            if (db == null) {
                db = helper.getWritableDatabase();
                helper.users++;
            }
        }
        // Runs on every open(), even when this instance was already open; an empty libros table
        // stores 0.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM libros", null);
        int books = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE)
                .edit().putInt("bookTotal", books).apply();
    }

    public void close() {
        synchronized (VerseDatabase.class) {
            // close() without open(), or a second close(), does nothing, so users never drops
            // below the number of open instances.
            if (db != null) {
                db = null;
                helper.users--;
                // Only the last holder closes the helper; a later open() gets a fresh connection
                // from getWritableDatabase.
                if (helper.users == 0) {
                    helper.close();
                }
            }
        }
    }

    // ---- Books ----

    public String getBookName(int book) {
        Cursor c = db.rawQuery("SELECT nombre FROM libros WHERE _id = ?", new String[]{String.valueOf(book)});
        String name = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return name;
    }

    // Number of chapters of a book (0 for an unknown book).
    public int getChapterCount(int book) {
        Cursor c = db.rawQuery("SELECT capitulos FROM libros WHERE _id = ?", new String[]{String.valueOf(book)});
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    // The key titulos and comentarios use for a book: its libros _id (0 for an unknown book).
    public int getBookIndex(int book) {
        // Selects the very _id it was given, so the result equals book whenever that row exists.
        Cursor c = db.rawQuery("SELECT _id FROM libros WHERE _id = ?", new String[]{String.valueOf(book)});
        int index = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return index;
    }

    public Cursor getBooks() {
        return db.rawQuery("SELECT * FROM libros ORDER BY _id", null);
    }

    // Books up to lastOldBook (the Old Testament).
    public Cursor getOldBooks(int lastOldBook) {
        // The <= here and the > in getNewBooks make the two lists disjoint for the same
        // lastOldBook, and together they equal getBooks.
        return db.rawQuery("SELECT * FROM libros WHERE _id <= ? ORDER BY _id", new String[]{String.valueOf(lastOldBook)});
    }

    // Books after lastOldBook (the New Testament).
    public Cursor getNewBooks(int lastOldBook) {
        return db.rawQuery("SELECT * FROM libros WHERE _id > ? ORDER BY _id", new String[]{String.valueOf(lastOldBook)});
    }

    // ---- Headings, commentaries and notes of one verse (null when there is none) ----

    public String getHeading(int bookIndex, int chapter, int verse) {
        return firstText("SELECT texto FROM titulos WHERE libro = ? AND capitulo = ? AND numero = ?", bookIndex, chapter, verse);
    }

    public String getComment(int bookIndex, int chapter, int verse) {
        return firstText("SELECT texto FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ?", bookIndex, chapter, verse);
    }

    public String getNote(int bookIndex, int chapter, int verse) {
        // Both NULL and '' count as no note, so a row cleared by saveNote or holding an empty
        // string yields null.
        return firstText("SELECT notas FROM versiculos WHERE libro = ? AND capitulo = ? AND numero = ? AND notas IS NOT NULL AND notas != ''", bookIndex, chapter, verse);
    }

    private String firstText(String sql, int book, int chapter, int verse) {
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(book), String.valueOf(chapter), String.valueOf(verse)});
        String text = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return text;
    }

    // ---- Verse lists (all columns, _id included, for the list adapters) ----

    public Cursor getVerses(int book, int chapter) {
        return db.rawQuery("SELECT * FROM versiculos WHERE libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    // Verses of one chapter whose text contains the given text.
    public Cursor searchVerses(int book, int chapter, String text) {
        // The text is wrapped in % and bound as a parameter, so "lumière" matches any verse of the
        // chapter containing it; SQLite's LIKE ignores case for ASCII letters only.
        return db.rawQuery("SELECT * FROM versiculos WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + text + "%"});
    }

    public Cursor getFavorites() {
        return db.rawQuery("SELECT * FROM versiculos WHERE fav = 1 ORDER BY libro, capitulo, numero", null);
    }

    public Cursor getHighlights() {
        // Any non-zero colour counts, negative ARGB values included: 0xFFFF8800 is stored as
        // -30720.
        return db.rawQuery("SELECT * FROM versiculos WHERE mark != 0 ORDER BY libro, capitulo, numero", null);
    }

    public Cursor getNotes() {
        return db.rawQuery("SELECT * FROM versiculos WHERE notas IS NOT NULL AND notas != '' ORDER BY libro, capitulo, numero", null);
    }

    // ---- Favourites and marks ----

    // Flips the favourite flag; true when the verse became a favourite.
    public boolean toggleFavorite(String id) {
        // An id with no row reads as not favourite, so the method returns true even though the
        // update touches no row.
        boolean favorite = !isFavorite(id);
        ContentValues values = new ContentValues();
        values.put("fav", favorite ? 1 : 0);
        db.update("versiculos", values, "_id = ?", new String[]{id});
        return favorite;
    }

    public boolean isFavorite(String id) {
        Cursor c = db.rawQuery("SELECT fav FROM versiculos WHERE _id = ?", new String[]{id});
        boolean favorite = c.moveToFirst() && c.getInt(0) == 1;
        c.close();
        return favorite;
    }

    // Stores the mark colour (0 clears it); true when a row changed.
    public boolean updateMark(String id, int color) {
        ContentValues values = new ContentValues();
        values.put("mark", color);
        // The update count decides the result, so an id with no row gives false.
        return db.update("versiculos", values, "_id = ?", new String[]{id}) > 0;
    }

    // ---- Notes ----

    // The note of a verse, null when it has none.
    public String getNoteText(int verseId) {
        Cursor c = db.rawQuery("SELECT notas FROM versiculos WHERE _id = ? AND notas IS NOT NULL AND notas != ''",
                new String[]{String.valueOf(verseId)});
        String note = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return note;
    }

    /**
     * Stores the note with today's date (dd/MM/yyyy); an empty text clears note and date. The
     * lists showing notes (chapter, notes screen) are told their data changed so their loaders
     * reload. True when a row changed.
     */
    public boolean saveNote(int verseId, String text) {
        ContentValues values = new ContentValues();
        // Whitespace-only text also clears, so "  " removes the note instead of storing blanks.
        if (text == null || text.trim().isEmpty()) {
            values.putNull("notas");
            values.putNull("date");
        } else {
            values.put("notas", text);
            values.put("date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()));
        }
        boolean changed = db.update("versiculos", values, "_id = ?", new String[]{String.valueOf(verseId)}) > 0;
        // No notification when the id matched no row, so watching loaders do not requery for
        // nothing.
        if (changed) {
            context.getContentResolver().notifyChange(VerseProvider.CONTENT_URI, null);
            context.getContentResolver().notifyChange(SacrificateuPremier.CONTENT_URI, null);
        }
        return changed;
    }

    // ---- Single verses ----

    // The first verse of Genèse 1, on its row (columns _id, numero, texto), for the font preview.
    public Cursor getVerse() {
        Cursor c = db.rawQuery("SELECT _id, numero, texto FROM versiculos WHERE libro = ? AND capitulo = ? ORDER BY numero LIMIT 1",
                new String[]{"1", "1"});
        // Returned positioned on its row and still open; the caller reads columns directly and
        // must close it. With no verse in book 1, chapter 1 it is empty and unpositioned.
        c.moveToFirst();
        return c;
    }

    // A random verse: [numero, libro, capitulo, book name, texto, _id]; empty when there are no verses.
    public ArrayList<String> getRandomVerse() {
        // RANDOM() orders every joined row, so each verse is equally likely; the join drops verses
        // whose libro has no libros row.
        return verseRow(db.rawQuery(VERSE_ROW + " ORDER BY RANDOM() LIMIT 1", null));
    }

    // The verse for a day number (same shape): verses are taken in order, one per day, wrapping around.
    public ArrayList<String> getVerseOfDay(long dayNumber) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM versiculos", null);
        long count = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        if (count == 0) {
            return new ArrayList<>();
        }
        // floorMod keeps the offset in 0..count-1 even for negative days: with 100 verses, day 205
        // gives offset 5 and day -3 gives 97.
        long offset = Math.floorMod(dayNumber, count);
        return verseRow(db.rawQuery(VERSE_ROW + " ORDER BY v._id LIMIT 1 OFFSET ?", new String[]{String.valueOf(offset)}));
    }

    /**
     * verseRow reads exactly six columns by position, so adding or reordering columns here shifts
     * every caller's indexes.
     */
    private static final String VERSE_ROW =
            "SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto, v._id FROM versiculos v JOIN libros l ON l._id = v.libro";

    private ArrayList<String> verseRow(Cursor c) {
        ArrayList<String> list = new ArrayList<>();
        if (c.moveToFirst()) {
            for (int i = 0; i < 6; i++) {
                list.add(c.getString(i));
            }
        }
        c.close();
        return list;
    }

    /**
     * Creates bible.db by running the statements of assets/bible.sql (separated by ";\n").
     */
    private static class Helper extends SQLiteOpenHelper {
        final Context appContext;
        final String path;
        /**
         * Count of VerseDatabase instances currently open on this helper; changed only under the
         * VerseDatabase class lock.
         */
        int users;

        Helper(Context appContext, String path) {
            super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
            this.appContext = appContext;
            this.path = path;
        }

        /**
         * Called only when the file does not exist yet, inside the helper's transaction, so a
         * failing statement rolls the whole creation back.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            String script;
            try (InputStream in = appContext.getAssets().open("bible.sql")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole script is buffered as bytes before decoding, so no UTF-8 sequence is
                // cut at a buffer boundary.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                script = out.toString("UTF-8");
            } catch (IOException e) {
                // A missing or unreadable asset becomes an unchecked exception, making
                // getWritableDatabase fail instead of leaving an empty database.
                throw new RuntimeException("Cannot read bible.sql", e);
            }
            // Each statement must end with a semicolon directly followed by a newline; the last
            // one needs neither, and blank pieces, such as the one after a trailing ";\n", are
            // skipped.
            for (String statement : script.split(";\n")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }

        // Only version 1 exists: there is nothing to upgrade.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
