/*
 * Robolectric tests for the start flow and the home screen: the six-slide intro and its
 * permission, overlay and autostart actions, the never choice, the book tabs, book to chapter
 * navigation, the options menu, night mode, the exit dialog and exit ad rule, launch counting with
 * the daily alarm, and the promo dialog. launch() runs the splash from the launcher intent and
 * returns whatever it starts, so every screen is built from the intent the app itself produced.
 * The prefs field is the app's own preferences, holding keys such as neverPermissions, lastTab,
 * numRun and exits, while defaults is the settings screen's store. reset() restores the running
 * flag, the night mode and AppState.location after each test.
 */
package bible.louis.segond.gratuit.audio;

import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.*;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read through AppUtils, so keys written here are the same ones the app checks at start.
     */
    private final SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(app);
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void reset() {
        AppUtils.INSTANCE.setRunning(app, true);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppState.location = null;
    }

    private Intent launch() {
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Returns the intent the splash started: the intro on a first run, or home when
        // neverPermissions is set.
        return shadowOf(Robolectric.buildActivity(SplashActivity.class, start).setup().get()).getNextStartedActivity();
    }

    private IntroActivity introAt(int slide) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch()).setup().get();
        // Each Next click moves one slide forward, so introAt(0) is the first slide and introAt(5)
        // is the last.
        for (int i = 0; i < slide; i++) intro.findViewById(R.id.intro_next).performClick();
        return intro;
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static String target(Intent intent, String extra) {
        // Produces strings such as ".VersesActivity 43" for comparison. It throws if the intent
        // has no extras.
        return intent.getComponent().getShortClassName() + " " + intent.getExtras().get(extra);
    }

    private void answer(Activity a, String perm, int result) {
        // Robolectric records a permission request as a started activity. This checks that exactly
        // one permission was asked, then returns the granted or denied result for it.
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertArrayEquals(new String[]{perm}, ask.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES,
                new String[]{perm}).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private ActivityController<DintelligencSanctifierai> home() {
        // apply() updates the in-memory preferences at once, so launch() already sees
        // neverPermissions and goes to home.
        prefs.edit().putBoolean("neverPermissions", true).apply();
        return Robolectric.buildActivity(DintelligencSanctifierai.class, launch()).setup();
    }

    private GridView grid(Activity a, int rows) throws InterruptedException {
        GridView grid = a.findViewById(R.id.librosList);
        // Waits until the adapter is set and holds exactly the expected book count. A tab switch
        // refills the same GridView, so the count is what tells the tabs apart.
        Screens.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == rows);
        return grid;
    }

    private void swipe(GridView grid, float fromX, float toX) {
        // A horizontal drag at y=100 over 40 ms. Going from 600 to 100 moves left, and going from
        // 100 to 600 moves right.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test // intro: six slides; Next at the end opens home
    public void introShowsSixSlidesThenHome() {
        IntroActivity intro = introAt(0);
        for (int title : new int[]{R.string.permissions_subtitle, R.string.location_title, R.string.phone_state_title,
                R.string.overlay_title, R.string.autostart_title, R.string.finish_title}) {
            assertEquals(s(title), ((TextView) intro.findViewById(R.id.subTitle)).getText().toString());
            intro.findViewById(R.id.intro_next).performClick();
        }
        // Next on the sixth slide starts home with Ref set to "IntroActivity".
        assertEquals(".DintelligencSanctifierai IntroActivity", target(shadowOf(intro).getNextStartedActivity(), "Ref"));
    }

    @Test // slide actions: location, phone state, overlay, autostart
    public void slidesRunTheirActions() {
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLatitude(48.85);
        // A last known network location is stored before the grant, so the location slide can
        // report it at once without waiting for an update.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
        Intent oem = AppUtils.INSTANCE.autostartIntents.get(2);
        // Registers the third autostart intent's component so it resolves and the autostart slide
        // can start it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(oem.getComponent());
        IntroActivity intro = introAt(2);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // After two Next clicks the pending request must be coarse location, and granting it must
        // copy the stored last known location into AppState.location.
        answer(intro, ACCESS_COARSE_LOCATION, PERMISSION_GRANTED);
        assertEquals(48.85, AppState.location.getLatitude(), 1e-9);
        intro.findViewById(R.id.intro_next).performClick();
        // Denying phone state gives the no_permission_alert toast.
        answer(intro, READ_PHONE_STATE, PERMISSION_DENIED);
        assertEquals(s(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());
        intro.findViewById(R.id.intro_next).performClick();
        Intent settings = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        shadowOf(intro).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // One toast came from the phone-state denial. The overlay settings screen, cancelled just
        // above, adds the second.
        assertEquals(2, ShadowToast.shownToastCount());
        intro.findViewById(R.id.intro_next).performClick();
        assertEquals(oem.getComponent(), shadowOf(intro).getNextStartedActivity().getComponent());
        // Starting the autostart screen sets chinesePermission to 1 in the app preferences and
        // pref_perm_autostart to true in the defaults.
        assertEquals(1, prefs.getInt("chinesePermission", 0));
        assertTrue(defaults.getBoolean("pref_perm_autostart", false));
    }

    @Test // "never" on the last slide: the next start goes home
    public void neverDialogSkipsIntroNextTime() {
        introAt(5).findViewById(R.id.allowButton).performClick();
        // The allow button on the last slide opens a confirmation; its positive button stores
        // neverPermissions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("neverPermissions", false));
        // The next launch skips the intro and opens home with Ref "Splash".
        assertEquals(".DintelligencSanctifierai Splash", target(launch(), "Ref"));
    }

    @Test // home: tabs and swipes, 66/39/27 books, last tab kept
    public void homeTabsAndSwipes() throws Exception {
        DintelligencSanctifierai home = home().get();
        // All 66 books at first; the oldBooks tab shows 39. A leftward swipe shows the 27 of the
        // other tab and stores "newBooks" as lastTab. A rightward swipe goes back to 39, and a
        // fresh home opens on 39 as well, so the tab last shown is kept.
        GridView books = grid(home, 66);
        home.findViewById(R.id.oldBooks).performClick();
        grid(home, 39);
        swipe(books, 600, 100);
        grid(home, 27);
        assertEquals("newBooks", prefs.getString("lastTab", ""));
        swipe(books, 100, 600);
        grid(home, 39);
        grid(home().get(), 39);
    }

    @Test // book -> its chapters (last read marked) -> a chapter
    public void bookOpensChaptersThenChapter() throws Exception {
        // Book format "1" makes the book name travel in capitals, JEAN, as the expected string
        // shows.
        defaults.edit().putString("pref_book_format", "1").apply();
        DintelligencSanctifierai home = home().get();
        GridView books = grid(home, 66);
        // Adapter position 42 with id 43 must open AbnerEstce for book 43.
        books.performItemClick(books.getAdapter().getView(42, null, books), 42, 43);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(".AbnerEstce 43 JEAN", target(open, "Book") + " " + open.getStringExtra("BookName"));
        // Stored before the chapters screen is built, so chapter 2, at adapter position 1, is
        // drawn yellow while chapter 1 is not.
        prefs.edit().putString("lastJEAN", "2").apply();
        AbnerEstce chapters = Robolectric.buildActivity(AbnerEstce.class, open).setup().get();
        GridView list = chapters.findViewById(R.id.chapters_list);
        assertEquals(21, list.getAdapter().getCount());
        int yellow = app.getColor(R.color.colorYellow);
        assertEquals(yellow, colour(list, 1));
        assertNotEquals(yellow, colour(list, 0));
        // Position 2 is chapter 3. The opened VersesActivity carries book 43, chapter 3, the count
        // of 21 chapters and the book name.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent verses = shadowOf(chapters).getNextStartedActivity();
        assertEquals(".VersesActivity 43 3 21 JEAN", target(verses, "Book") + " " + verses.getIntExtra("Chap", 0) + " "
                + verses.getIntExtra("ChapQuant", 0) + " " + verses.getStringExtra("BookName"));
    }

    private int colour(GridView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getCurrentTextColor();
    }

    @Test // options menu: each item's target
    public void menuItemsOpenTheirTargets() {
        DintelligencSanctifierai home = home().get();
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // Store and video items must both be hidden after the menu is created.
        assertFalse(menu.findItem(R.id.menu_store).isVisible() || menu.findItem(R.id.menu_video).isVisible());
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_settings, R.id.menu_ads};
        String[] targets = {"FavoritesActivity", "SedeciasAtteignait", "VieillardsMetablirai", "SettingsActivity", "RemoveAdsActivity"};
        for (int i = 0; i < items.length; i++) {
            assertEquals("." + targets[i], select(home, menu, items[i]).getComponent().getShortClassName());
        }
        String pkg = app.getPackageName();
        assertEquals(s(R.string.exit_url), select(home, menu, R.id.menu_more).getDataString());
        assertEquals("market://details?id=" + pkg, select(home, menu, R.id.menu_rateus).getDataString());
        // Feedback and share are both wrapped in another intent, so the real intent is read from
        // EXTRA_INTENT before checking its address or text.
        Intent mail = select(home, menu, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(s(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = select(home, menu, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));
    }

    private Intent select(Activity a, Menu menu, int id) {
        a.onOptionsItemSelected(menu.findItem(id));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test // night mode: stored, recreated with night colours
    public void nightModeSwitchesTheme() {
        ActivityController<DintelligencSanctifierai> controller = home();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_night);
        // Switching night mode recreates the screen, so the looper is run before checking the
        // stored modType and the night value of colorWhite.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("modType", 0));
        assertEquals(0xFF121212, controller.get().getColor(R.color.colorWhite));
        // The default is reset to follow the system, and the application's onCreate runs again,
        // standing for a new start. The night colour on the next home shows that the stored
        // modType is applied again at start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((BibleApplication) app).onCreate(); // a new start keeps the chosen mode
        assertEquals(0xFF121212, home().get().getColor(R.color.colorWhite));
    }

    @Test // back: exit dialog no / more / yes, the exit ad only under its rule
    public void backShowsExitDialog() {
        DintelligencSanctifierai home = home().get();
        // No closes the dialog and leaves home open. More starts exit_url and finishes home.
        assertFalse(exit(home, R.id.no).isShowing() || home.isFinishing());
        exit(home, R.id.more);
        assertEquals(s(R.string.exit_url), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
        // Each call returns whether Yes finished home at once. The sequence is: at once here;
        // delayed after the application's onCreate runs again; at once when isPurchased is true;
        // at once with exits at 0; and at once with exits unset but no active network.
        assertTrue(closesAtOnce());
        ((BibleApplication) app).onCreate();
        assertFalse(closesAtOnce());
        prefs.edit().putBoolean("isPurchased", true).apply();
        assertTrue(closesAtOnce());
        prefs.edit().putBoolean("isPurchased", false).putInt("exits", 0).apply();
        assertTrue(closesAtOnce());
        prefs.edit().remove("exits").apply();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(closesAtOnce());
    }

    private Dialog exit(Activity home, int button) {
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    private boolean closesAtOnce() {
        DintelligencSanctifierai home = home().get();
        exit(home, R.id.yes);
        // Read before idling, because a deferred close only happens once the looper runs.
        boolean atOnce = home.isFinishing();
        shadowOf(Looper.getMainLooper()).idle();
        // Every case must end with home finishing and shouldClose true, whichever path was taken.
        assertTrue(home.isFinishing() && AppUtils.INSTANCE.shouldClose(home));
        return atOnce;
    }

    @Test // counted launches and the daily alarm set once
    public void launchesCountedAlarmSetOnce() {
        home();
        // The first home sets isAlarm to 1.
        assertEquals(1, prefs.getInt("isAlarm", 0));
        defaults.edit().putString("verTime", "9:30").apply();
        Robolectric.buildActivity(DintelligencSanctifierai.class, launch()).setup();
        // Two of the three homes come through launch() and the third has no intent, and numRun
        // ends at 2.
        Robolectric.buildActivity(DintelligencSanctifierai.class).setup();
        assertEquals(2, prefs.getInt("numRun", 0));
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Changing verTime after the first home adds no second alarm. The single alarm targets
        // RecevoirManiere with alarmId 1 and still fires at hour 8 in the system zone, not at
        // 9:30.
        assertEquals(1, alarms.size());
        assertEquals(".RecevoirManiere 1", target(shadowOf(alarms.get(0).operation).getSavedIntent(), "alarmId"));
        assertEquals(8, Instant.ofEpochMilli(alarms.get(0).getTriggerAtMs()).atZone(ZoneId.systemDefault()).getHour());
    }

    @Test // the promo on the listed launch counts
    public void promoOnListedLaunches() {
        // With numRun at 2 before this start, the home opened here shows the promo dialog.
        prefs.edit().putInt("numRun", 2).apply();
        home();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(R.string.promo_title), shadowOf(promo).getTitle().toString());
        home();
        // A later start shows no new alert dialog, so the promo is still the latest one.
        assertSame(promo, ShadowAlertDialog.getLatestAlertDialog());
    }
}
