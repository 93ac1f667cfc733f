/*
 * Exercises VerseDatabase together with the providers against the real bible.db built from the
 * asset. Each test opens a fresh instance, changes favourites, marks or notes through the database
 * methods, then reads the lists back through the ContentResolver. idOf and column turn cursors
 * into plain strings, so assertions compare simple lists.
 */
package bible.louis.segond.gratuit.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BibleDataTest {

    private Context app;
    private ContentResolver resolver;
    private VerseDatabase db;

    @Before
    public void setUp() {
        // Robolectric gives each test its own application and data folder, so every test starts
        // from a newly created database with no favourites, marks or notes.
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        db = new VerseDatabase(app);
        db.open();
    }

    @After
    public void tearDown() {
        // Releases this test's hold, so the shared helper closes before the next test builds its
        // own.
        db.close();
    }

    // Favourite on then off: the flag and the favourites list follow.
    @Test
    public void favoriteToggledTwice() {
        String id = idOf(43, 3, 16);
        assertTrue(db.toggleFavorite(id));
        assertTrue(db.isFavorite(id));
        assertEquals(Arrays.asList(id), column(VerseProvider.FAVORITES_URI, "_id"));
        assertFalse(db.toggleFavorite(id));
        assertFalse(db.isFavorite(id));
        assertEquals(0, column(VerseProvider.FAVORITES_URI, "_id").size());
    }

    // Mark stored as its colour, listed as highlighted, cleared by 0; an unknown verse changes nothing.
    @Test
    public void markSetAndCleared() {
        String id = idOf(1, 2, 7);
        assertTrue(db.updateMark(id, 0xFFFF8800));
        // 0xFFFF8800 is the negative int -30720, and getString returns "-30720", the same text
        // String.valueOf gives for the literal.
        assertEquals(Arrays.asList(String.valueOf(0xFFFF8800)), column(SacrificateuPremier.HIGHLIGHTS_URI, "mark"));
        assertEquals(Arrays.asList(id), column(SacrificateuPremier.HIGHLIGHTS_URI, "_id"));
        assertTrue(db.updateMark(id, 0));
        assertEquals(0, column(SacrificateuPremier.HIGHLIGHTS_URI, "_id").size());
        // The test relies on no verse having _id 99999, so the update changes no row and returns
        // false.
        assertFalse(db.updateMark("99999", 3));
    }

    // Note saved with today's date, read back by id and by place, listed; empty text clears it.
    @Test
    public void noteSavedReadBackAndCleared() {
        int id = Integer.parseInt(idOf(40, 1, 21));
        assertTrue(db.saveNote(id, "Le nom de Jésus"));
        assertEquals("Le nom de Jésus", db.getNoteText(id));
        // getNote takes the libros _id 40 as its book key, the same number getVerses used inside
        // idOf.
        assertEquals("Le nom de Jésus", db.getNote(40, 1, 21));
        assertEquals(Arrays.asList("Le nom de Jésus"), column(SacrificateuPremier.CONTENT_URI, "notas"));
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        assertEquals(Arrays.asList(today), column(SacrificateuPremier.CONTENT_URI, "date"));
        assertTrue(db.saveNote(id, ""));
        // Both lookups now return null because notas is NULL, not merely empty.
        assertNull(db.getNoteText(id));
        assertNull(db.getNote(40, 1, 21));
        assertEquals(0, column(SacrificateuPremier.CONTENT_URI, "_id").size());
    }

    // Each saved-verse list holds only its own rows.
    @Test
    public void listUrisReturnOnlyTheirRows() {
        String fav = idOf(1, 1, 1), marked = idOf(39, 4, 6), noted = idOf(43, 3, 30);
        // Three different verses, one per flag, so a list leaking rows from another flag would
        // hold more than one id.
        db.toggleFavorite(fav);
        db.updateMark(marked, 5);
        db.saveNote(Integer.parseInt(noted), "Humilité");
        assertEquals(Arrays.asList(fav), column(VerseProvider.FAVORITES_URI, "_id"));
        assertEquals(Arrays.asList(marked), column(SacrificateuPremier.HIGHLIGHTS_URI, "_id"));
        assertEquals(Arrays.asList(noted), column(SacrificateuPremier.CONTENT_URI, "_id"));
    }

    // The chapter URI, asked as VersesActivity asks it, returns that chapter of that book in verse order.
    @Test
    public void chapterUriReturnsThatChapterInOrder() {
        // This asks for book 1, chapter 2: selection "2" is the chapter and sortOrder "1" the
        // book.
        Cursor c = resolver.query(VerseProvider.CONTENT_URI, null, "2", null, "1");
        int n = 0;
        while (c.moveToNext()) {
            n++;
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("libro")));
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow("capitulo")));
            // numero must equal the running row count, so verses come back as 1, 2, 3 with no gap
            // or repeat.
            assertEquals(n, c.getInt(c.getColumnIndexOrThrow("numero")));
        }
        c.close();
        assertEquals(25, n);
        // Book 39, chapter 4 is expected to hold 6 verses.
        assertEquals(6, column(VerseProvider.CONTENT_URI, "4", "39", "numero").size());
    }

    // The home tabs: Old Testament up to last_nt_book, New Testament after it, all 66 books.
    @Test
    public void testamentSplit() {
        List<String> old = column(SacrificateuPremier.OLD_BOOKS_URI, "nombre");
        List<String> nt = column(SacrificateuPremier.NEW_BOOKS_URI, "nombre");
        assertEquals(39, old.size());
        assertEquals("Genèse", old.get(0));
        assertEquals("Malachie", old.get(38));
        assertEquals(27, nt.size());
        assertEquals("Matthieu", nt.get(0));
        assertEquals("Apocalypse", nt.get(26));
        assertEquals(66, column(SacrificateuPremier.ALL_BOOKS_URI, "_id").size());
    }

    private String idOf(int book, int chapter, int verse) {
        Cursor c = db.getVerses(book, chapter);
        // Assumes verses are numbered from 1 without gaps, so verse v sits at position v-1 of the
        // ordered chapter cursor.
        c.moveToPosition(verse - 1);
        String id = c.getString(c.getColumnIndexOrThrow("_id"));
        c.close();
        return id;
    }

    private List<String> column(Uri uri, String name) {
        return column(uri, null, null, name);
    }

    /**
     * Passes selection and sortOrder through unchanged, which is how the chapter URI receives its
     * chapter and book.
     */
    private List<String> column(Uri uri, String selection, String sortOrder, String name) {
        Cursor c = resolver.query(uri, null, selection, null, sortOrder);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            // getColumnIndexOrThrow fails the test at once if a provider stops returning the named
            // column.
            values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        c.close();
        return values;
    }
}
