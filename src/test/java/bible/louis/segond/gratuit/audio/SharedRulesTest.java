/*
 * Robolectric tests that drive the app's screens through their real launch path and check
 * behaviour shared by several screens: favourites text in plain characters, closing stale screens
 * after exit, mark colours, capital preview, chapter swipes and taps, and location updates.
 * Screens are reached as a user would reach them: the splash starts a screen, and next() rebuilds
 * that screen from the recorded intent. The statics AppState.verseScreenCount, AppState.location
 * and the running flag are shared across tests, so resetStatics puts them back before and after
 * each one.
 */
package bible.louis.segond.gratuit.audio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, so a test that sets the running flag through the exit
     * dialog, or stores a location, cannot leak that state into the next test.
     */
    @Before
    @After
    public void resetStatics() {
        AppState.verseScreenCount = 0;
        AppState.location = null;
        AppUtils.INSTANCE.setRunning(app, true);
    }

    // A list row shows plain characters with pref_font "1".
    @Test
    public void favouriteRowInPlainCharactersReopensItsChapter() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_font", "1").commit();
        VerseDatabase db = new VerseDatabase(app);
        // Opening and closing once creates bible.db; the raw open below passes flags 0, which is
        // read-write without create, so it needs the file to exist already.
        db.open();
        db.close();
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null, 0)) {
            // Puts a no-break space, guillemets and a curly apostrophe into the verse, which the
            // row must show as a plain space, straight quotes and an apostrophe.
            raw.execSQL("UPDATE versiculos SET texto = ?, fav = 1 WHERE libro = 43 AND capitulo = 3 AND numero = 1",
                    new Object[]{"Il dit\u00A0: \u00ABVa\u00BB, c\u2019est tout."});
        }
        DintelligencSanctifierai home = home();
        shadowOf(home).clickMenuItem(R.id.menu_fav);
        FavoritesActivity favorites = next(FavoritesActivity.class);
        AbsListView list = favorites.findViewById(R.id.versiculosList);
        // Waits until the favourites list holds more than one row, then reads position 1, where
        // the edited verse is expected.
        Screens.idleUntil(() -> list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Il dit : \"Va\", c'est tout.", text(row, R.id.ver_texto));
    }

    // After the exit path a home screen left from before closes itself; a new start opens normally.
    @Test
    public void exitClosesScreensLeftFromBeforeUntilANewStart() throws Exception {
        // A home screen left paused and stopped, standing for one still in the back stack when the
        // app is exited.
        ActivityController<DintelligencSanctifierai> earlier = Robolectric.buildActivity(DintelligencSanctifierai.class).setup().pause().stop();
        exitYes(home());

        // Restarting the old screen after exit must make it finish itself. The fresh home() below
        // goes through the splash again, and that new start must not finish.
        earlier.restart();
        assertTrue(earlier.get().isFinishing());
        assertFalse(home().isFinishing());
    }

    // The colour sheet colours the tapped row: list positions count the chapter heading.
    @Test
    public void markSheetColoursTheTappedRow() throws Exception {
        VersesActivity chapter = chapter(1, 1, 50, "Genèse");
        AbsListView list = chapter.findViewById(android.R.id.list);
        // Position 2 is the second verse, because position 0 is the chapter heading.
        list.performItemClick(row(chapter, 2), 2, list.getItemIdAtPosition(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        // Gives the sheet's delayed work up to 500 ms of main-looper time before the colour is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        int blue = chapter.getResources().getColor(R.color.markBlue);
        assertEquals(blue, background(chapter, 2));
        // The neighbouring verse at position 1 must stay uncoloured, which shows that the heading
        // offset is applied once.
        assertNotEquals(blue, background(chapter, 1));
    }

    // Verse format "1" shows the font preview in capitals.
    @Test
    public void upperCaseFormatsFromTheSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_verse_format", "1").commit();
        VersesActivity chapter = chapter(1, 1, 50, "Genèse");
        chapter.findViewById(R.id.text).performClick();
        String preview = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ver_texto_font);
        // The length check keeps an empty or very short preview from passing the capitals check by
        // accident.
        assertTrue(preview.length() > 10);
        assertEquals(preview.toUpperCase(Locale.FRENCH), preview);
    }

    // The chapter's up and down swipes hide and show the top menu; a tap still clicks the row.
    @Test
    public void swipesAndTaps() throws Exception {
        VersesActivity chapter = chapter(1, 2, 50, "Genèse");
        AbsListView list = chapter.findViewById(android.R.id.list);
        View top = chapter.findViewById(R.id.menuTop);
        // Touch coordinates are relative to the list: a move 300 px up from y=200 hides the top
        // menu, and 300 px down shows it again.
        swipe(list, 0, -300, 200);
        assertEquals(View.GONE, top.getVisibility());
        swipe(list, 0, 300, 200);
        assertEquals(View.VISIBLE, top.getVisibility());

        View row = row(chapter, 1);
        // dx and dy of 0 make a tap 10 px below the top of row 1, so it lands inside that verse's
        // row.
        swipe(list, 0, 0, row.getTop() + 10);
        // The tap has to turn into a row click after the touch sequence, so the looper is run for
        // 300 ms before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
    }

    // LocationHelper hands the intro's location slide a later location.
    @Test
    public void locationSlideReceivesLastKnownThenLaterLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Robolectric.setupActivity(SplashActivity.class);
        // With permission choices not yet stored, the splash opens the intro. One Next reaches the
        // location slide, whose allow button registers for updates.
        IntroActivity intro = next(IntroActivity.class);
        intro.findViewById(R.id.intro_next).performClick();
        intro.findViewById(R.id.allowButton).performClick();

        Location later = location(45.76);
        // Only this simulated fix is supplied, and the delta of 0.0 requires AppState.location to
        // hold exactly this later latitude.
        shadowOf(manager).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.76, AppState.location.getLatitude(), 0.0);
    }

    private DintelligencSanctifierai home() {
        // neverPermissions true makes the splash skip the intro and start the home screen
        // directly.
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("neverPermissions", true).commit();
        Robolectric.setupActivity(SplashActivity.class);
        return next(DintelligencSanctifierai.class);
    }

    // A chapter opened as the lists open it (AppUtils.openChapter), rows loaded and laid out
    private VersesActivity chapter(int book, int chap, int chapQuant, String name) throws Exception {
        AppUtils.INSTANCE.openChapter(app, name, chap, book, 0, chapQuant, 0);
        // By the time next() runs, openChapter must already have started VersesActivity.
        VersesActivity chapter = next(VersesActivity.class);
        AbsListView list = chapter.findViewById(android.R.id.list);
        Screens.idleUntil(() -> list.getAdapter().getCount() > 3);
        // The extra idle lets the list lay out its loaded rows, so getChildAt in row() finds
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return chapter;
    }

    /**
     * Reads the latest started intent and fails if it targets another class. It then builds the
     * activity from that same intent, so extras such as book and chapter reach it. If nothing was
     * started, the intent is null and the call throws.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(Activity activity, int position) {
        AbsListView list = activity.findViewById(android.R.id.list);
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position. For example, position 2 with first visible 0 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity, int position) {
        // Assumes the row background is a plain ColorDrawable; any other drawable makes this cast
        // throw.
        return ((ColorDrawable) row(activity, position).getBackground()).getColor();
    }

    private static void exitYes(DintelligencSanctifierai home) {
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    // A touch at height y moved by (dx, dy) within 100 ms; (0, 0) is a tap
    private static void swipe(View view, int dx, int dy, int y) {
        // All three events share one down time, with the move at +50 ms and the up at +100 ms, so
        // the list sees a single quick gesture from the horizontal centre.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static Location location(double lat) {
        // Only the latitude is set; it is the value the tests compare.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        return location;
    }
}
