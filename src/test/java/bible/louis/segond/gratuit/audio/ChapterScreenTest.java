/*
 * Drives VersesActivity end to end under Robolectric. Screens are reached as a user would, by
 * clicking a chapter in AbnerEstce or calling AppUtils.openChapter, and each started intent is
 * taken from the application's queue and built into the next activity. Rows are inspected through
 * the adapter, context menu items are picked from the long-press dialog, and waits use idleUntil
 * because the verse list fills asynchronously. Each test then reads the preferences the screen
 * writes and the intents it starts.
 */
package bible.louis.segond.gratuit.audio;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.widget.SearchView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import static bible.louis.segond.gratuit.audio.Screens.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChapterScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(app);
    /**
     * Holds the controller of the last screen started, so a test can fetch the activity again
     * after the screen recreates itself.
     */
    private ActivityController<VersesActivity> screen;

    // The TTS engine: refuses a null utterance, as the TTS service does, and speaks until stopped
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        @Implementation
        protected int speak(CharSequence text, int mode, Bundle params, String id) {
            return text == null ? TextToSpeech.ERROR : super.speak(text, mode, params, id);
        }

        /**
         * Reports speaking only after some text was spoken and before stop(), so a second press of
         * the sound button can see playback in progress.
         */
        @Implementation
        protected boolean isSpeaking() {
            return !isStopped() && !getSpokenTextList().isEmpty();
        }
    }

    @Before
    public void reset() {
        // A static field keeps its value across tests in the same process, so it is zeroed before
        // each one.
        AppState.verseScreenCount = 0;
    }

    private VersesActivity open(int book, String name, int chapter) throws Exception {
        // Book and BookName extras for AbnerEstce; clicking grid position chapter-1 must then
        // start the chapter screen.
        Intent books = new Intent(app, AbnerEstce.class).putExtra("Book", book).putExtra("BookName", name);
        Activity chapters = Robolectric.buildActivity(AbnerEstce.class, books).setup().get();
        ((GridView) chapters.findViewById(R.id.chapters_list)).performItemClick(null, chapter - 1, 0);
        // started() pops the intent the grid click queued, so it cannot be read a second time.
        return start(started());
    }

    private VersesActivity start(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(VersesActivity.class, intent).setup();
        ListView list = screen.get().findViewById(android.R.id.list);
        // More than one row means the heading row plus at least one verse have arrived.
        idleUntil(() -> list.getCount() > 1);
        // Drains the messages still queued on the main looper after the rows appear, before the
        // test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static Intent started() {
        // Removes and returns the oldest intent started since the last call, or null when none was
        // started; tests use the null to prove a button did nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View row(Activity a, int position) {
        ListView list = a.findViewById(android.R.id.list);
        // Builds a fresh row view from the adapter, so positions outside the visible part of the
        // list can be inspected too.
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView tv(Activity a, int position, int id) {
        return row(a, position).findViewById(id);
    }

    private static int bg(Activity a, int position) {
        // Assumes the row background is a ColorDrawable; the cast fails otherwise.
        return ((ColorDrawable) row(a, position).getBackground()).getColor();
    }

    private static String extras(Intent i) {
        // Packs four navigation extras into one string such as "1 2 50 Genèse", with 0 or null for
        // a missing extra.
        return i.getIntExtra("Book", 0) + " " + i.getIntExtra("Chap", 0) + " " + i.getIntExtra("ChapQuant", 0) + " " + i.getStringExtra("BookName");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    // Long press on a shown row, then a tap on the context menu item; false when it is not offered
    private static boolean pick(Activity a, int position, int itemId) {
        ListView list = a.findViewById(android.R.id.list);
        // Unlike row(), this needs the row laid out on screen, because the long press goes to the
        // real child view.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Returns the item click's result, so an item not offered yields false instead of
            // failing.
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) return items.performItemClick(null, i, 0);
        }
        return false;
    }

    private static void swipe(Activity a, float from, float to) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Down, move and up 20 ms apart at y 200, with x at from, midpoint and to: swipe(b,
            // 20, 250) sends 20, 135 and 250, a 230 px rightward travel in 40 ms, above both
            // SwipeTouchListener thresholds.
            a.findViewById(android.R.id.list).dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, actions[i], from + (to - from) * i / 2, 200, 0));
        }
    }

    private float sp(int size) {
        // Converts sp to pixels with the display's scaledDensity, the unit TextView.getTextSize
        // reports.
        return size * app.getResources().getDisplayMetrics().scaledDensity;
    }

    // Read: heading, numbered rows, section heading, linked commentary, custom font size
    @Test
    public void readsChapter() throws Exception {
        prefs.edit().putInt("fontSize", 18).apply();
        var a = open(43, "Jean", 3);
        ListView list = a.findViewById(android.R.id.list);
        // Child 0 is the chapter heading; 37 rows means the heading plus 36 verses, so row n holds
        // verse n.
        assertEquals("Jean 3 37", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText() + " " + list.getCount());
        assertEquals("1 Entretien de Jésus avec Nicodème", tv(a, 1, R.id.ver_numero).getText() + " " + tv(a, 1, R.id.ver_head).getText());
        assertEquals(sp(18), tv(a, 1, R.id.ver_texto).getTextSize(), 0.01);
        TextView comment = tv(a, 16, R.id.ver_com);
        // The commentary must be visible and use LinksMovementMethod for its link to respond to
        // taps.
        assertTrue(comment.getVisibility() == View.VISIBLE && comment.getMovementMethod() instanceof LinksMovementMethod);
        URLSpan link = ((Spanned) comment.getText()).getSpans(0, comment.length(), URLSpan.class)[0];
        assertEquals("https://fr.wikipedia.org/wiki/Bible_Segond", link.getURL());
    }

    // Read: the daily verse (Daily 1, Ver n) highlighted and notification 3010 cancelled; bis verses italic
    @Test
    public void dailyVerseAndBis() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Posts a notification under id 3010 first, so the screen's cancel can be observed.
        nm.notify(3010, new Notification.Builder(app, "daily").setSmallIcon(android.R.drawable.star_on).build());
        // Argument order, as the extras checked in fontSize show: name, chapter, book, verse,
        // chapter count, daily flag.
        AppUtils.INSTANCE.openChapter(app, "Matthieu", 1, 40, 5, 25, 1);
        var a = start(started());
        assertNull(shadowOf(nm).getNotification(3010));
        // Only the daily verse's row takes the primary colour; the row before it stays white.
        assertEquals(app.getColor(R.color.colorPrimary), bg(a, 5));
        assertEquals(app.getColor(R.color.colorWhite), bg(a, 4));
        // Row 23 is expected in italics and row 22 in the default style; a null typeface also
        // counts as plain.
        assertEquals(Typeface.ITALIC, tv(a, 23, R.id.ver_texto).getTypeface().getStyle());
        Typeface plain = tv(a, 22, R.id.ver_texto).getTypeface();
        assertTrue(plain == null || plain.getStyle() == Typeface.NORMAL);
    }

    // Move: arrows, swipes (also Malachie 4 -> Matthieu 1), greyed at the ends, home, the chapter dialog
    @Test
    public void movesBetweenChapters() throws Exception {
        var a = open(1, "Genèse", 1);
        ColorFilter grey = new PorterDuffColorFilter(app.getColor(R.color.colorGray), PorterDuff.Mode.SRC_ATOP);
        // On the first chapter of the first book the previous arrow is tinted grey, and clicking
        // it starts nothing.
        assertEquals(grey, ((ImageView) a.findViewById(R.id.prev)).getColorFilter());
        click(a, R.id.prev);
        assertNull(started());
        click(a, R.id.next);
        var b = start(started());
        assertEquals("1 2 50 Genèse", extras(b.getIntent()));
        swipe(b, 20, 250);
        // A rightward swipe goes back one chapter, like the previous arrow.
        assertEquals("1 1 50 Genèse", extras(started()));
        click(b, R.id.home);
        assertEquals(DintelligencSanctifierai.class.getName(), started().getComponent().getClassName());
        click(b, R.id.toolbar_title);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.chapters_grid);
        assertEquals(50, grid.getCount());
        grid.performItemClick(null, 2, 0);
        assertEquals("1 3 50 Genèse", extras(started()));
        // The chosen chapter is remembered under "last" plus the book name, stored as a string.
        assertEquals("3", prefs.getString("lastGenèse", ""));

        // A leftward swipe on the last chapter of book 39 crosses into book 40, chapter 1,
        // carrying that book's own chapter count.
        swipe(open(39, "Malachie", 4), 250, 20);
        var matthew = start(started());
        assertEquals("40 1 28 Matthieu", extras(matthew.getIntent()));
        click(matthew, R.id.prev);
        assertEquals("39 4 4 Malachie", extras(started()));

        // Verse 0 and daily 0 open the last chapter of the last book, whose next arrow must be
        // grey and inert.
        AppUtils.INSTANCE.openChapter(app, "Apocalypse", 22, 66, 0, 22, 0);
        // Built without start(), so there is no wait for rows: only the arrow is checked.
        Activity end = Robolectric.buildActivity(VersesActivity.class, started()).setup().get();
        assertEquals(grey, ((ImageView) end.findViewById(R.id.next)).getColorFilter());
        click(end, R.id.next);
        assertNull(started());
    }

    // Verse actions: favourite on and off; a mark sheet swatch marks the verse, the row menu clears it
    @Test
    public void favouriteAndMark() throws Exception {
        var a = open(1, "Genèse", 1);
        VerseDatabase db = new VerseDatabase(app);
        db.open();
        // Verse 1 of book 1, chapter 1 is expected to have _id 1 in the fresh database.
        pick(a, 1, R.id.fav);
        assertTrue(db.isFavorite("1"));
        pick(a, 1, R.id.fav);
        assertFalse(db.isFavorite("1"));
        pick(a, 1, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        int blue = app.getColor(R.color.markBlue);
        // The new colour shows only after the list reloads, hence the wait on the row background.
        idleUntil(() -> bg(a, 1) == blue);
        shadowOf(Looper.getMainLooper()).idle();
        pick(a, 1, R.id.mark);
        assertEquals(0, app.getContentResolver().query(SacrificateuPremier.HIGHLIGHTS_URI, null, null, null, null).getCount());
    }

    // Verse actions: a note saved in NoteDialogHelper shows under the verse and in the notes list
    @Test
    public void note() throws Exception {
        var a = open(1, "Genèse", 1);
        pick(a, 2, R.id.note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_text)).setText("Avant la lumière");
        dialog.findViewById(R.id.note_save).performClick();
        idleUntil(() -> "Avant la lumière".contentEquals(tv(a, 2, R.id.ver_nota).getText()));
        assertEquals(View.VISIBLE, tv(a, 2, R.id.ver_nota).getVisibility());
        shadowOf(a).clickMenuItem(R.id.notes);
        ListView notes = Robolectric.buildActivity(SedeciasAtteignait.class, started()).setup().get().findViewById(R.id.versiculosList);
        // Two rows are expected in the notes list, with the saved note at position 1.
        idleUntil(() -> notes.getCount() == 2);
        assertEquals("Avant la lumière", ((TextView) notes.getAdapter().getView(1, null, notes).findViewById(R.id.ver_nota)).getText());
    }

    // Verse actions: copy, share text, Facebook stand-in (menu and row button), WhatsApp only when installed, share as image
    @Test
    public void shares() throws Exception {
        var a = open(1, "Genèse", 1);
        pick(a, 1, R.id.copy);
        // The copied text is the format the other share paths build on: a cross sign and the
        // reference, then the quoted verse, the app title and the store link, separated by blank
        // lines.
        String copied = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        assertEquals("\u271D Genèse 1:1\n\n\"" + tv(a, 1, R.id.ver_texto).getText() + "\"\n\n" + app.getString(R.string.title) + "\n\n" + store, copied);
        pick(a, 1, R.id.share);
        // Share goes through a chooser, so the real intent sits in EXTRA_INTENT.
        assertEquals(copied, started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        pick(a, 1, R.id.face);
        assertTrue(started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("Genèse 1:1\nhttps://play"));
        row(a, 1).findViewById(R.id.share_fb).performClick();
        assertTrue(started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith("\"" + tv(a, 1, R.id.ver_texto).getText() + "\" Genèse 1:1\n" + store));
        // The item is offered only once its target package is installed in the shadow package
        // manager; the sent intent is then aimed at that package, with the reference in asterisks.
        assertFalse(pick(a, 1, R.id.whats));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        assertTrue(pick(a, 1, R.id.whats));
        Intent sent = started();
        assertTrue(sent.getPackage().equals("com.whatsapp") && sent.getStringExtra(Intent.EXTRA_TEXT).contains("*Genèse 1:1*"));
        pick(a, 2, R.id.share_as_img);
        Intent image = started();
        assertEquals(VerseShareActivity.class.getName(), image.getComponent().getClassName());
        // The image screen gets the picked row's verse number as an int extra.
        assertEquals(2, image.getExtras().get("v_number"));
    }

    // Font size: FontSizeDialog preview; Cancel keeps the size; OK stores it and reopens this chapter
    @Test
    public void fontSize() throws Exception {
        AppUtils.INSTANCE.openChapter(app, "Genèse", 2, 1, 7, 50, 0);
        var a = start(started());
        click(a, R.id.text);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.fontSeekBar)).setProgress(3);
        // Moving the bar and then pressing Cancel must leave fontSize unset, read back as 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(0, prefs.getInt("fontSize", 0));
        click(a, R.id.text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.fontSeekBar)).setProgress(2);
        // Progress 2 previews at 24 sp, and OK stores that same 24.
        assertEquals(sp(24), ((TextView) dialog.findViewById(R.id.ver_texto_font)).getTextSize(), 0.01);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(24, prefs.getInt("fontSize", 0));
        Intent again = started();
        // OK reopens the same chapter at verse 7 with daily 0, keeping the extras the screen was
        // opened with.
        assertEquals("1 2 50 Genèse 7 0", extras(again) + " " + again.getIntExtra("Ver", 0) + " " + again.getIntExtra("Daily", -1));
    }

    // Listen: nothing before the engine is ready, then the chapter and a verse; a second press stops
    @Test
    @Config(shadows = Engine.class)
    public void listen() throws Exception {
        var a = open(39, "Malachie", 4);
        // The shadow of the engine the screen created, so its init callback can be fired by hand.
        Engine engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        click(a, R.id.sound);
        assertTrue(engine.getSpokenTextList().isEmpty());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(a, R.id.sound);
        // Seven utterances: the "Malachie 4" heading and one for each verse of a six-verse
        // chapter.
        assertEquals(7, engine.getSpokenTextList().size());
        assertEquals("Malachie 4", engine.getSpokenTextList().get(0));
        click(a, R.id.sound);
        assertTrue(engine.isStopped());
        pick(a, 1, R.id.listen);
        // A single verse is spoken as the reference with its number, then its text, appended after
        // the seven earlier utterances.
        assertEquals("Malachie 4 1", engine.getSpokenTextList().get(7));
        assertEquals(tv(a, 1, R.id.ver_texto).getText().toString(), engine.getLastSpokenText());
    }

    // Search: one letter lists all, two or more search, empty restores; listening blocked until it closes
    @Test
    @Config(shadows = Engine.class)
    public void search() throws Exception {
        var a = open(1, "Genèse", 1);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // MenuBuilder gives a real menu without an action bar, so the search action view can be
        // expanded directly.
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        menu.findItem(R.id.search).expandActionView();
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        ListView list = a.findViewById(android.R.id.list);
        search.setQuery("l", false);
        idleUntil(() -> list.getCount() == 32);
        search.setQuery("lumière", false);
        idleUntil(() -> list.getCount() == 5);
        click(a, R.id.sound);
        assertTrue(engine.getSpokenTextList().isEmpty());
        search.setQuery("", false);
        idleUntil(() -> list.getCount() == 32);
        search.setQuery("lumière", false);
        menu.findItem(R.id.search).collapseActionView();
        search.onActionViewCollapsed(); // as the action bar does: the query is cleared after the collapse
        idleUntil(() -> list.getCount() == 32);
        click(a, R.id.sound);
        assertFalse(engine.getSpokenTextList().isEmpty());
    }

    // Toggles: comments, notes and numbers are stored and applied after the screen recreates;
    // a verse copied with numbers hidden keeps its number
    @Test
    public void toggles() throws Exception {
        VerseDatabase db = new VerseDatabase(app);
        db.open();
        // The note is saved before the screen opens, so row 1 has both a commentary and a note to
        // hide.
        db.saveNote(1, "Elohim");
        var a = open(1, "Genèse", 1);
        // View.VISIBLE is 0, so the OR of the two visibilities equals VISIBLE only when both views
        // are shown.
        assertEquals(View.VISIBLE, tv(a, 1, R.id.ver_com).getVisibility() | tv(a, 1, R.id.ver_nota).getVisibility());
        for (int icon : new int[]{R.id.comments, R.id.notes, R.id.numbers}) {
            // Each click recreates the screen, so the activity is fetched from the controller anew
            // for every icon.
            click(screen.get(), icon);
            shadowOf(Looper.getMainLooper()).idle();
        }
        var b = screen.get();
        ListView list = b.findViewById(android.R.id.list);
        idleUntil(() -> list.getCount() > 1);
        assertFalse(prefs.getBoolean("showComments", true) || prefs.getBoolean("showNotes", true) || prefs.getBoolean("showNumbers", true));
        // GONE is 8 and INVISIBLE 4, so the AND equals GONE only when both views are gone.
        assertEquals(View.GONE, tv(b, 1, R.id.ver_com).getVisibility() & tv(b, 1, R.id.ver_nota).getVisibility());
        assertEquals(View.INVISIBLE, tv(b, 1, R.id.ver_numero).getVisibility());
        pick(b, 1, R.id.copy);
        assertTrue(app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString().contains("Genèse 1:1\n"));
    }

    // Footer: the ad chain ends in the web banner at server_url; nothing when noBanner
    @Test
    public void footer() throws Exception {
        WebView banner = open(1, "Genèse", 1).findViewById(R.id.iframe_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner URL is built from the package name.
        assertEquals("http://localhost:8080/a/" + app.getPackageName() + ".banner.html", shadowOf(banner).getLastLoadedUrl());
        // clear() wipes every stored preference before setting noBanner, so this screen otherwise
        // opens with defaults.
        prefs.edit().clear().putBoolean("noBanner", true).apply();
        var a = open(1, "Genèse", 1);
        assertEquals(View.GONE, a.findViewById(R.id.footer).getVisibility());
        // No URL is loaded at all while the footer is hidden.
        assertNull(shadowOf((WebView) a.findViewById(R.id.iframe_banner)).getLastLoadedUrl());
    }
}
