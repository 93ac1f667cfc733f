package bible.louis.segond.gratuit.audio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private static final String STORE = "https://play.google.com/store/apps/details?id=bible.louis.segond.gratuit.audio";

    @Before
    @After
    public void resetStatics() {
        AppState.verseScreenCount = 0;
        AppState.location = null;
        AppUtils.INSTANCE.setRunning(app, true);
    }

    // Share texts from the chapter screen: copy = "Other", WhatsApp = "WA", Facebook = "FB".
    @Test
    public void chapterSharesEachTargetsText() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        VersesActivity chapter = chapter(43, 3, 21, "Jean");
        View row = row(chapter, 1);
        String text = text(row, R.id.ver_texto);

        contextItem(row, R.id.copy);
        String other = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertEquals("\u271D Jean 3:1\n\n\"" + text + "\"\n\n" + app.getString(R.string.title) + "\n\n" + STORE, other);

        contextItem(row, R.id.whats);
        Intent whats = shadowOf(chapter).getNextStartedActivity();
        assertEquals("com.whatsapp", whats.getPackage());
        assertEquals(other.replace("Jean 3:1", "*Jean 3:1*"), whats.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.share_fb).performClick();
        Intent sent = shadowOf(chapter).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"" + text + "\" Jean 3:1\n" + STORE));
    }

    // A list row shows plain characters with pref_font "1" and its "3:" reopens chapter 3 at that verse.
    @Test
    public void favouriteRowInPlainCharactersReopensItsChapter() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_font", "1").commit();
        VerseDatabase db = new VerseDatabase(app);
        db.open();
        db.close();
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null, 0)) {
            raw.execSQL("UPDATE versiculos SET texto = ?, fav = 1 WHERE libro = 43 AND capitulo = 3 AND numero = 1",
                    new Object[]{"Il dit\u00A0: \u00ABVa\u00BB, c\u2019est tout."});
        }
        DintelligencSanctifierai home = home();
        shadowOf(home).clickMenuItem(R.id.menu_fav);
        FavoritesActivity favorites = next(FavoritesActivity.class);
        AbsListView list = favorites.findViewById(R.id.versiculosList);
        Screens.idleUntil(() -> list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Il dit : \"Va\", c'est tout.", text(row, R.id.ver_texto));

        row.performClick();
        Intent open = shadowOf(favorites).getNextStartedActivity();
        assertEquals(43, open.getIntExtra("Book", 0));
        assertEquals(3, open.getIntExtra("Chap", 0));
        assertEquals(1, open.getIntExtra("Ver", 0));
    }

    // The exit dialog's "yes": the first launch closes at once; from the second app start the exit ad loads first.
    @Test
    public void exitAdOnlyFromTheSecondLaunch() throws Exception {
        DintelligencSanctifierai first = home();
        exitYes(first);
        assertTrue(first.isFinishing());
        assertFalse(exitAdRequested());

        ((BibleApplication) app).onCreate();
        DintelligencSanctifierai second = home();
        exitYes(second);
        assertFalse(second.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exitAdRequested() && second.isFinishing());
    }

    // After the exit path a home screen left from before closes itself; a new start opens normally.
    @Test
    public void exitClosesScreensLeftFromBeforeUntilANewStart() throws Exception {
        ActivityController<DintelligencSanctifierai> earlier = Robolectric.buildActivity(DintelligencSanctifierai.class).setup().pause().stop();
        exitYes(home());

        earlier.restart();
        assertTrue(earlier.get().isFinishing());
        assertFalse(home().isFinishing());
    }

    // The colour sheet colours the tapped row: list positions count the chapter heading.
    @Test
    public void markSheetColoursTheTappedRow() throws Exception {
        VersesActivity chapter = chapter(1, 1, 50, "Genèse");
        AbsListView list = chapter.findViewById(android.R.id.list);
        list.performItemClick(row(chapter, 2), 2, list.getItemIdAtPosition(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        int blue = chapter.getResources().getColor(R.color.markBlue);
        assertEquals(blue, background(chapter, 2));
        assertNotEquals(blue, background(chapter, 1));
    }

    // Book-name and verse formats "1" show home's book names and the font preview in capitals.
    @Test
    public void upperCaseFormatsFromTheSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_book_format", "1").putString("pref_verse_format", "1").commit();
        DintelligencSanctifierai home = home();
        AbsListView grid = home.findViewById(R.id.librosList);
        Screens.idleUntil(() -> grid.getAdapter().getCount() > 0);
        View book = grid.getAdapter().getView(0, null, grid);
        assertEquals("GENÈSE", text(book, R.id.libro_name));

        VersesActivity chapter = chapter(1, 1, 50, "Genèse");
        chapter.findViewById(R.id.text).performClick();
        String preview = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ver_texto_font);
        assertTrue(preview.length() > 10);
        assertEquals(preview.toUpperCase(Locale.FRENCH), preview);
    }

    // Swipes reach both callback sets (home tabs, chapter moves and top menu); a tap still clicks the row.
    @Test
    public void swipesAndTaps() throws Exception {
        DintelligencSanctifierai home = home();
        AbsListView grid = home.findViewById(R.id.librosList);
        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(app);
        swipe(grid, -300, 0, 200);
        assertEquals("oldBooks", prefs.getString("lastTab", ""));
        swipe(grid, 300, 0, 200);
        assertEquals("allBooks", prefs.getString("lastTab", ""));

        VersesActivity chapter = chapter(1, 2, 50, "Genèse");
        AbsListView list = chapter.findViewById(android.R.id.list);
        View top = chapter.findViewById(R.id.menuTop);
        swipe(list, -300, 0, 200);
        assertEquals(3, shadowOf(chapter).getNextStartedActivity().getIntExtra("Chap", 0));
        swipe(list, 300, 0, 200);
        assertEquals(1, shadowOf(chapter).getNextStartedActivity().getIntExtra("Chap", 0));
        swipe(list, 0, -300, 200);
        assertEquals(View.GONE, top.getVisibility());
        swipe(list, 0, 300, 200);
        assertEquals(View.VISIBLE, top.getVisibility());

        View row = row(chapter, 1);
        swipe(list, 0, 0, row.getTop() + 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
    }

    // LocationHelper hands the intro's location slide the last known location, then a later one.
    @Test
    public void locationSlideReceivesLastKnownThenLaterLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location last = location(48.85);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
        Robolectric.setupActivity(SplashActivity.class);
        IntroActivity intro = next(IntroActivity.class);
        intro.findViewById(R.id.intro_next).performClick();
        intro.findViewById(R.id.allowButton).performClick();
        assertEquals(last, AppState.location);

        Location later = location(45.76);
        shadowOf(manager).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.76, AppState.location.getLatitude(), 0.0);
    }

    private DintelligencSanctifierai home() {
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("neverPermissions", true).commit();
        Robolectric.setupActivity(SplashActivity.class);
        return next(DintelligencSanctifierai.class);
    }

    // A chapter opened as the lists open it (AppUtils.openChapter), rows loaded and laid out
    private VersesActivity chapter(int book, int chap, int chapQuant, String name) throws Exception {
        AppUtils.INSTANCE.openChapter(app, name, chap, book, 0, chapQuant, 0);
        VersesActivity chapter = next(VersesActivity.class);
        AbsListView list = chapter.findViewById(android.R.id.list);
        Screens.idleUntil(() -> list.getAdapter().getCount() > 3);
        shadowOf(Looper.getMainLooper()).idle();
        return chapter;
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(Activity activity, int position) {
        AbsListView list = activity.findViewById(android.R.id.list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity, int position) {
        return ((ColorDrawable) row(activity, position).getBackground()).getColor();
    }

    // Opens the row's context menu from its menu icon and picks the item with that id
    private static void contextItem(View row, int id) {
        row.findViewById(R.id.ver_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == id) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    private static boolean exitAdRequested() {
        return ShadowLog.getLogsForTag("AppUtils").stream().anyMatch(log -> log.msg.startsWith("Exit ad"));
    }

    private static void exitYes(DintelligencSanctifierai home) {
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    // A touch at height y moved by (dx, dy) within 100 ms; (0, 0) is a tap
    private static void swipe(View view, int dx, int dy, int y) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static Location location(double lat) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        return location;
    }
}
