/*
 * Robolectric tests for the favourites, notes and highlighted lists: each test seeds the verse
 * database directly, opens a list through the home screen menu, then checks the rows, the row menu
 * actions and the activities or intents they start. Expected values are read back from the same
 * database cursor the app uses, so the tests fix no verse text. Rows are addressed by adapter
 * position starting at 1, and row menu items by menu id, so item order does not matter. Lists load
 * off the main thread, so every open waits through Screens.idleUntil for the expected adapter
 * count; screen then holds the list activity that was opened last.
 */
package bible.louis.segond.gratuit.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedVersesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private VerseDatabase db;
    /**
     * Set by open; assertOpens and the share checks read started intents from it, so it must be
     * the list that was opened most recently.
     */
    private Activity screen;

    @Before
    public void openDatabase() {
        // Opened before every test so the seeding calls work; the list activities read this same
        // database, so rows written here appear in them.
        db = new VerseDatabase(app);
        db.open();
    }

    /**
     * Returns the value as a string even for numeric columns such as _id and mark.
     * moveToPosition(number - 1) assumes the chapter cursor holds verses in order from verse 1, so
     * verse 16 is position 15. The cursor is closed before returning.
     */
    private String column(int book, int chapter, int number, String name) {
        Cursor c = db.getVerses(book, chapter);
        c.moveToPosition(number - 1);
        String value = c.getString(c.getColumnIndexOrThrow(name));
        c.close();
        return value;
    }

    private String id(int book, int chapter, int number) {
        return column(book, chapter, number, "_id");
    }

    /**
     * Builds whichever activity the home screen started, using its own intent, so the test never
     * names the list class.
     */
    private ListView open(int menuItem, int rows) throws Exception {
        Activity home = Robolectric.buildActivity(DintelligencSanctifierai.class).setup().get();
        shadowOf(home).clickMenuItem(menuItem);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(type, intent).setup().get();
        ListView list = screen.findViewById(R.id.versiculosList);
        // The adapter reports one entry more than the saved verses, and verse rows start at
        // position 1; an empty list therefore still counts 1.
        Screens.idleUntil(() -> list.getAdapter().getCount() == rows + 1);
        return list;
    }

    private View row(ListView list, int position) {
        // Runs pending main-thread work so children reflect the latest adapter data before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes an index among visible children, hence the subtraction; with first
        // visible position 0, position 3 is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String ref(View row) {
        // No separator is added between chapter and number, so the colon in "Genèse 1:1" comes
        // from those views' own text.
        return text(row, R.id.ver_book) + " " + text(row, R.id.ver_chap) + text(row, R.id.ver_num);
    }

    private int background(View row) {
        // The row background must be a ColorDrawable, or the cast fails the test.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private void toast(int text) {
        // Passes if any toast with this text was shown during the test; waitForToast instead waits
        // for the latest toast to match, for toasts that follow an asynchronous load.
        assertTrue(ShadowToast.showedToast(app.getString(text)));
    }

    private void waitForToast(int text) throws InterruptedException {
        Screens.idleUntil(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private AlertDialog menu(View row) {
        // The row's menu button shows an AlertDialog whose list items are MenuItem objects.
        row.findViewById(R.id.ver_menu).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns -1 when no item has the id, which is how a hidden item is asserted.
     */
    private int index(AlertDialog menu, int id) {
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == id) return i;
        }
        return -1;
    }

    private void title(AlertDialog menu, int id, int text) {
        MenuItem item = (MenuItem) menu.getListView().getAdapter().getItem(index(menu, id));
        assertEquals(app.getString(text), item.getTitle().toString());
    }

    private void pick(AlertDialog menu, int id) {
        // Idling afterwards lets the item's handler post its toast, dialog or list reload before
        // assertions run.
        shadowOf(menu).clickOnItem(index(menu, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertOpens(View row, String extras) {
        row.performClick();
        Intent c = shadowOf(screen).getNextStartedActivity();
        // Builds one string "class Book Chap:Ver ChapQuant BookName", for example ".VersesActivity
        // 43 3:16 21 Jean"; absent int extras read as 0.
        assertEquals(".VersesActivity " + extras, c.getComponent().getShortClassName() + " " + c.getIntExtra("Book", 0)
                + " " + c.getIntExtra("Chap", 0) + ":" + c.getIntExtra("Ver", 0) + " " + c.getIntExtra("ChapQuant", 0)
                + " " + c.getStringExtra("BookName"));
    }

    private int marker(View row) {
        // Reads the colour span on the first character of the book text, the block character the
        // highlighted list puts before the reference.
        Spanned book = (Spanned) ((TextView) row.findViewById(R.id.ver_book)).getText();
        return book.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private int style(View row) {
        Typeface typeface = ((TextView) row.findViewById(R.id.ver_texto)).getTypeface();
        // A null typeface counts as style 0, which equals Typeface.NORMAL.
        return typeface == null ? 0 : typeface.getStyle();
    }

    // Favourites: reference, text, mark colour of each row; a tap opens the chapter at the verse.
    @Test
    public void favouritesListShowsVersesAndOpensChapter() throws Exception {
        int blue = app.getColor(R.color.enethaniaGalaad);
        db.toggleFavorite(id(1, 1, 1));
        db.toggleFavorite(id(39, 4, 2));
        // This verse is marked 1; its row, the second, is expected with the colorMark background,
        // while the unmarked first row gets colorWhite.
        db.updateMark(id(39, 4, 2), 1);
        db.toggleFavorite(id(43, 3, 16));
        db.updateMark(id(43, 3, 16), blue);
        // Three favourites are seeded, and rows are expected in seeding order, which here is also
        // book order.
        ListView list = open(R.id.menu_fav, 3);

        assertEquals("Genèse 1:1", ref(row(list, 1)));
        assertEquals(column(1, 1, 1, "texto"), text(row(list, 1), R.id.ver_texto));
        assertEquals(app.getColor(R.color.colorWhite), background(row(list, 1)));
        assertEquals(app.getColor(R.color.colorMark), background(row(list, 2)));
        assertEquals(blue, background(row(list, 3)));
        assertOpens(row(list, 3), "43 3:16 21 Jean");
    }

    // Notes: note, date, mark colour, italic "bis"; a tap opens the chapter at the verse.
    @Test
    public void notesListShowsNoteDateAndItalicBis() throws Exception {
        // saveNote takes the numeric id, so the string from id is parsed.
        db.saveNote(Integer.parseInt(id(1, 1, 1)), "Le commencement");
        db.updateMark(id(1, 1, 1), app.getColor(R.color.speresLhabilete));
        db.saveNote(Integer.parseInt(id(40, 1, 23)), "Emmanuel");
        ListView list = open(R.id.menu_notes, 2);

        View genesis = row(list, 1);
        View matthew = row(list, 2);
        assertEquals("Le commencement", text(genesis, R.id.ver_nota));
        // The date shown is the stored date column unchanged.
        assertEquals(column(1, 1, 1, "date"), text(genesis, R.id.note_date));
        assertEquals(app.getColor(R.color.speresLhabilete), background(genesis));
        assertEquals(Typeface.NORMAL, style(genesis));
        assertEquals("Matthieu 1:23", ref(matthew));
        // Only the second note row, the one without a mark, is expected in italic.
        assertEquals(Typeface.ITALIC, style(matthew));
        assertOpens(matthew, "40 1:23 28 Matthieu");
    }

    // Highlighted: a block in the mark colour before the book; a tap opens the chapter.
    @Test
    public void highlightedListShowsMarkerAndOpensChapter() throws Exception {
        // Mark value 1 is enough for a verse to be listed as highlighted.
        db.updateMark(id(1, 1, 1), 1);
        db.updateMark(id(43, 3, 16), app.getColor(R.color.tvoulaitPremiers));
        ListView list = open(R.id.menu_high, 2);

        assertEquals("\u2588 Jean 3:16", ref(row(list, 2)));
        assertEquals(app.getColor(R.color.tvoulaitPremiers), marker(row(list, 2)));
        // A verse marked 1 shows the colorMark colour in the marker span as well.
        assertEquals(app.getColor(R.color.colorMark), marker(row(list, 1)));
        assertOpens(row(list, 2), "43 3:16 21 Jean");
    }

    // Each list says when it is empty.
    @Test
    public void emptyListsSaySo() throws Exception {
        // With no rows the adapter still counts 1, so open returns as soon as loading finishes.
        open(R.id.menu_fav, 0);
        waitForToast(R.string.favorites_empty);
        open(R.id.menu_notes, 0);
        waitForToast(R.string.notes_empty);
        open(R.id.menu_high, 0);
        waitForToast(R.string.highlighted_empty);
    }

    // Row menu favourite: off on favourites (the row leaves), on from the other lists.
    @Test
    public void rowMenuTurnsFavouriteOffAndOn() throws Exception {
        // The verse is favourite, marked and noted, so it appears in all three lists.
        String id = id(43, 3, 16);
        db.toggleFavorite(id);
        db.updateMark(id, 1);
        db.saveNote(Integer.parseInt(id), "Amour");
        ListView favourites = open(R.id.menu_fav, 1);
        AlertDialog menu = menu(row(favourites, 1));
        title(menu, R.id.fav, R.string.fav_del);
        pick(menu, R.id.fav);
        toast(R.string.fav_ok_del);
        assertFalse(db.isFavorite(id));
        // Count 1 means no verse rows remain, only the extra entry.
        Screens.idleUntil(() -> favourites.getAdapter().getCount() == 1);

        for (int list : new int[]{R.id.menu_notes, R.id.menu_high}) {
            menu = menu(row(open(list, 1), 1));
            title(menu, R.id.fav, R.string.lbl_add_fav);
            pick(menu, R.id.fav);
            toast(R.string.fav_ok);
            assertTrue(db.isFavorite(id));
            // Turns the favourite off again so the next list's menu offers lbl_add_fav instead of
            // fav_del.
            db.toggleFavorite(id);
        }
    }

    // Row menu mark: colour sheet swatch stored, then cleared; highlighted clears.
    @Test
    public void rowMenuMarkOpensColourSheetThenClears() throws Exception {
        // Favourite and noted but not marked, so the verse is in the favourites and notes lists
        // but not in the highlighted list until it gets mark 1 below.
        String id = id(1, 1, 1);
        db.toggleFavorite(id);
        db.saveNote(Integer.parseInt(id), "Le commencement");
        int violet = app.getColor(R.color.xjonadabPeres);
        for (int menuItem : new int[]{R.id.menu_fav, R.id.menu_notes}) {
            ListView list = open(menuItem, 1);
            AlertDialog menu = menu(row(list, 1));
            title(menu, R.id.mark, R.string.mark);
            pick(menu, R.id.mark);
            // The mark item opens a bottom sheet of colour swatches rather than an AlertDialog.
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof BottomSheetDialog);
            sheet.findViewById(R.id.violet).performClick();
            // The mark is stored as the colour int written as a decimal string; clearing stores
            // "0".
            assertEquals(String.valueOf(violet), column(1, 1, 1, "mark"));
            toast(R.string.mark_ok);
            assertFalse(sheet.isShowing());
            // The list reloads asynchronously, so the row's ver_mark text is polled until it shows
            // the new value before the background is checked.
            Screens.idleUntil(() -> text(row(list, 1), R.id.ver_mark).equals(String.valueOf(violet)));
            assertEquals(violet, background(row(list, 1)));

            menu = menu(row(list, 1));
            title(menu, R.id.mark, R.string.mark_del);
            pick(menu, R.id.mark);
            assertEquals("0", column(1, 1, 1, "mark"));
            toast(R.string.mark_ok_del);
            Screens.idleUntil(() -> text(row(list, 1), R.id.ver_mark).equals("0"));
            assertEquals(app.getColor(R.color.colorWhite), background(row(list, 1)));
        }
        // Mark 1 brings the verse into the highlighted list.
        db.updateMark(id, 1);
        AlertDialog menu = menu(row(open(R.id.menu_high, 1), 1));
        title(menu, R.id.mark, R.string.mark_del);
        pick(menu, R.id.mark);
        assertEquals("0", column(1, 1, 1, "mark"));
        toast(R.string.mark_ok_del);
        // Clearing the only highlighted verse empties that list, which then shows its empty toast.
        waitForToast(R.string.highlighted_empty);
    }

    // Row menu note (long press) on each list edits the note; the notes list shows it.
    @Test
    public void rowMenuNoteEditsTheNote() throws Exception {
        String id = id(1, 1, 1);
        db.saveNote(Integer.parseInt(id), "Note");
        db.toggleFavorite(id);
        db.updateMark(id, 1);
        // notes[i] is the text expected in the editor on the i-th list and notes[i + 1] the text
        // saved there, so each save is checked again on the next list.
        String[] notes = {"Note", "Note 0", "Note 1", "Note 2"};
        // Notes comes last, so after the loop list is the notes list, where the final text must
        // appear.
        int[] lists = {R.id.menu_fav, R.id.menu_high, R.id.menu_notes};
        ListView list = null;
        for (int i = 0; i < lists.length; i++) {
            list = open(lists[i], 1);
            // A long press opens the same row menu as the menu button.
            row(list, 1).performLongClick();
            pick(ShadowAlertDialog.getLatestAlertDialog(), R.id.note);
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText note = dialog.findViewById(R.id.note_text);
            assertEquals(notes[i], note.getText().toString());
            note.setText(notes[i + 1]);
            dialog.findViewById(R.id.note_save).performClick();
            assertEquals(notes[i + 1], db.getNoteText(Integer.parseInt(id)));
        }
        // Copied into an effectively final local so the lambda can read it.
        ListView notesList = list;
        Screens.idleUntil(() -> text(row(notesList, 1), R.id.ver_nota).equals("Note 2"));
    }

    // Row menu copy, share, WhatsApp (only when installed) send the verse with its reference.
    @Test
    public void rowMenuCopiesAndSharesTheVerse() throws Exception {
        String id = id(43, 3, 16);
        db.toggleFavorite(id);
        db.updateMark(id, 1);
        db.saveNote(Integer.parseInt(id), "Amour");
        // Expected text: a cross, the reference, the quoted verse text, the app name and a store
        // page address built from this package name.
        String shared = "\u271D Jean 3:16\n\n\"" + column(43, 3, 16, "texto") + "\"\n\nBible Louis Segond\n\n"
                + "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        for (int menuItem : new int[]{R.id.menu_fav, R.id.menu_notes, R.id.menu_high}) {
            ListView list = open(menuItem, 1);
            AlertDialog menu = menu(row(list, 1));
            // The messaging item is absent while no package with that name is installed.
            assertEquals(-1, index(menu, R.id.whats));
            pick(menu, R.id.copy);
            assertEquals(shared, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
            toast(R.string.copy_ok);

            pick(menu(row(list, 1)), R.id.share);
            // Share starts a chooser, and the actual send intent travels in its EXTRA_INTENT.
            Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));

            // The package is installed only for this pick and removed afterwards, so every
            // iteration starts without the messaging item.
            shadowOf(app.getPackageManager()).installPackage(whatsApp);
            pick(menu(row(list, 1)), R.id.whats);
            Intent whats = shadowOf(screen).getNextStartedActivity();
            assertEquals("com.whatsapp", whats.getPackage());
            assertEquals(shared, whats.getStringExtra(Intent.EXTRA_TEXT));
            shadowOf(app.getPackageManager()).removePackage("com.whatsapp");
        }
    }
}
