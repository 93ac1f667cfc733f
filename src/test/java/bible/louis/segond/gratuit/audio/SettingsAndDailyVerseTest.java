/*
 * Robolectric tests that drive the app from its launcher entry: settings storage and validation,
 * the remove-ads purchase flow, the daily-verse alarm and notification, ExtraData routing from
 * launcher shortcuts, and the pin-shortcut prompt. Screens are reached as a user would reach them,
 * splash to home to target, with follow building each next activity from the intent the previous
 * one started after checking its class. setUp resets the static verse-screen count, marks the app
 * running and sets neverPermissions; tearDown clears the billing purchase flag so a paid test
 * cannot affect others. The shadow alarm and notification managers are read directly to check what
 * was scheduled and posted.
 */
package bible.louis.segond.gratuit.audio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndDailyVerseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two stores: the default preferences hold settings-screen values such as verTime, while the
     * AppUtils preferences hold app state such as isPurchased, ExtraData and ShorcutInstalled.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    private final SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(app);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void setUp() {
        // The count is static and outlives a single test, so it is reset before each one; the
        // shortcut test relies on counting chapter screens from zero.
        AppState.verseScreenCount = 0;
        AppUtils.INSTANCE.setRunning(app, true);
        prefs.edit().putBoolean("neverPermissions", true).apply();
    }

    @After
    public void tearDown() {
        // The purchase flag is static, so it is cleared after each test, whatever the result.
        BillingClient.setPurchasedForTests(false);
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Splash is built with the given intent, and home from whatever splash started, so extras such
     * as ExtraData pass through; the controller is returned so tests can pause and resume home.
     */
    private ActivityController<DintelligencSanctifierai> home(Intent launch) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return Robolectric.buildActivity(DintelligencSanctifierai.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private VersesActivity chapter() {
        // Opens the chapter grid for book 1 and clicks its first chapter; each call builds new
        // activities, so repeated calls count as new chapter screens.
        Intent book = new Intent(app, AbnerEstce.class).putExtra("Book", 1).putExtra("BookName", "Genèse");
        AbnerEstce abner = Robolectric.buildActivity(AbnerEstce.class, book).setup().get();
        ((GridView) abner.findViewById(R.id.chapters_list)).performItemClick(null, 0, 0);
        return follow(abner, VersesActivity.class);
    }

    private PreferenceFragment settings(Activity from) {
        shadowOf(from).clickMenuItem(R.id.menu_settings);
        // The settings activity hosts its PreferenceFragment in android.R.id.content.
        return (PreferenceFragment) follow(from, SettingsActivity.class).getFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private static Preference click(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        // Finds the row whose item is this very preference object and clicks it with a real row
        // view, which opens a dialog preference's dialog; idling then lets the dialog show.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        idle();
        return preference;
    }

    private static void ok(Preference preference) {
        ((AlertDialog) ((DialogPreference) preference).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDailyAlarmAt(String time) {
        // Exactly one alarm is expected; its trigger time in the default time zone is formatted as
        // unpadded hour and minute, so 6:45 reads "6:45" and 8:05 would read "8:5".
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(time, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        assertEquals(RecevoirManiere.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Settings (home menu): each kind of value is stored with the type the code reads; a new verTime re-sets the alarm;
    // the permission switches are not changed by hand.
    @Test
    public void settingsStoreEachValueTypeAndResetTheAlarm() {
        PreferenceFragment fragment = settings(home(launcher()).get());
        Preference time = click(fragment, "verTime");
        ((EditTextPreference) time).getEditText().setText("7:30");
        ok(time);
        assertEquals("7:30", settings.getString("verTime", null));
        // After the new time is saved, exactly one alarm is scheduled, at 7:30.
        assertDailyAlarmAt("7:30");
        // Seek bar preferences store ints: speed gets progress 12 and voice 13.
        String[] ints = {"pref_audio_speed", "pref_audio_voice"};
        for (int i = 0; i < ints.length; i++) {
            Preference seek = click(fragment, ints[i]);
            // The seek bar is the first child of the dialog's custom frame.
            ViewGroup custom = ((DialogPreference) seek).getDialog().findViewById(android.R.id.custom);
            ((SeekBar) custom.getChildAt(0)).setProgress(12 + i);
            ok(seek);
            assertEquals(12 + i, settings.getInt(ints[i], 0));
        }
        ((AlertDialog) ((DialogPreference) click(fragment, "pref_audio_lang")).getDialog()).getListView()
                .performItemClick(null, 1, 1);
        idle();
        // Language item 1 stores the string "en".
        assertEquals("en", settings.getString("pref_audio_lang", null));
        click(fragment, "pref_perm_autostart"); // shows what the intro recorded; a tap changes nothing
        assertFalse(settings.getBoolean("pref_perm_autostart", false));
    }

    // Settings (chapter menu): a time that is not H:M is refused with a message; the stored time and alarm stay.
    @Test
    public void settingsRefuseATimeThatIsNotHourMinute() {
        // Here the settings screen is reached from the chapter screen's menu, not from home.
        Preference time = click(settings(chapter()), "verTime");
        ((EditTextPreference) time).getEditText().setText("25:99");
        ok(time);
        assertEquals(app.getString(R.string.settings_time_error), ShadowToast.getTextOfLatestToast());
        // The time held before the edit, "8:0", stays stored after the refused entry.
        assertEquals("8:0", settings.getString("verTime", null));
        // Neither the chapter route nor the refused entry scheduled any alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // Remove ads (home menu): the billing stand-in answers unpaid, so nothing is stored and the screen says so.
    @Test
    public void removeAdsUnpaidKeepsTheAds() {
        Activity home = home(launcher()).get();
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        RemoveAdsActivity screen = follow(home, RemoveAdsActivity.class);
        // The purchase flag is false here, so the buy answer is unpaid.
        screen.findViewById(R.id.remove_ads_buy).performClick();
        idle();
        assertEquals(app.getString(R.string.remove_ads_not_purchased), text(screen, R.id.remove_ads_status));
        assertFalse(prefs.getBoolean("isPurchased", false));
    }

    // Remove ads (chapter menu): a paid answer stores isPurchased and the next chapter screen has no ad footer.
    @Test
    public void removeAdsPaidHidesTheChapterFooter() {
        VersesActivity verses = chapter();
        // The ad footer is visible before any purchase.
        assertEquals(View.VISIBLE, verses.findViewById(R.id.footer).getVisibility());
        shadowOf(verses).clickMenuItem(R.id.menu_ads);
        RemoveAdsActivity screen = follow(verses, RemoveAdsActivity.class);
        // Set before the click so the buy answer is paid.
        BillingClient.setPurchasedForTests(true);
        screen.findViewById(R.id.remove_ads_buy).performClick();
        idle();
        assertTrue(prefs.getBoolean("isPurchased", false));
        assertEquals(app.getString(R.string.remove_ads_purchased), text(screen, R.id.remove_ads_status));
        // A new chapter screen reads isPurchased when it is built, so only it hides the footer.
        assertEquals(View.GONE, chapter().findViewById(R.id.footer).getVisibility());
    }

    // Daily verse: the first counted launch sets a daily alarm at verTime; firing it posts 3010 with today's verse.
    @Test
    public void dailyAlarmPostsTodaysVerse() {
        // Stored before the launch so the first launch schedules the alarm at this time.
        settings.edit().putString("verTime", "6:45").apply();
        home(launcher());
        assertDailyAlarmAt("6:45");
        // Firing the alarm only records the broadcast; the test delivers it to the receiver
        // itself.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        new RecevoirManiere().onReceive(app, shadowOf(app).getBroadcastIntents().get(0));
        Notification posted = notifications.getNotification(3010);
        // The daily verse list holds the text at 1, the book id at 2, the book name at 3, the
        // verse number at 4 and the chapter number at 5, as the title check and the next test
        // show.
        ArrayList<String> today = AppUtils.INSTANCE.getDailyVerse(app);
        assertEquals(today.get(3) + " " + today.get(5) + ":" + today.get(4),
                posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(today.get(1), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // Daily verse: tapping 3010 reaches today's verse through splash and home "Daily"; its chapter (Daily 1) cancels 3010.
    @Test
    public void dailyNotificationTapOpensTodaysVerse() {
        // The receiver is called directly with a plain intent; no alarm is needed to post
        // notification 3010.
        new RecevoirManiere().onReceive(app, new Intent(app, RecevoirManiere.class));
        // The notification's content intent is replayed through splash and home as a user tap
        // would.
        Intent tap = shadowOf(notifications.getNotification(3010).contentIntent).getSavedIntent();
        VerseShareActivity share = follow(home(tap).get(), VerseShareActivity.class);
        ArrayList<String> today = AppUtils.INSTANCE.getDailyVerse(app);
        Intent shown = share.getIntent();
        assertEquals(today.get(1), shown.getStringExtra("v_text"));
        assertEquals(today.get(2) + " " + today.get(5) + ":" + today.get(4), shown.getIntExtra("b_id", 0) + " "
                + shown.getIntExtra("c_number", 0) + ":" + shown.getIntExtra("v_number", 0));
        // Tapping the title opens the chapter with Daily set to 1, and that path cancels
        // notification 3010.
        share.findViewById(R.id.verseTitle).performClick();
        assertEquals(1, follow(share, VersesActivity.class).getIntent().getIntExtra("Daily", 0));
        assertNull(notifications.getNotification(3010));
    }

    // ExtraData routes: each launcher shortcut, and Daily, opens its screen once, then is cleared.
    @Test
    public void extraDataRoutesOpenOnceThenClear() throws Exception {
        ActivityInfo splash = app.getPackageManager().getActivityInfo(launcher().getComponent(), PackageManager.GET_META_DATA);
        // The launcher activity's meta-data names the shortcuts XML resource.
        XmlResourceParser xml = app.getResources().getXml(splash.metaData.getInt("android.app.shortcuts"));
        List<Intent> starts = new ArrayList<>();
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlPullParser.START_TAG && xml.getName().equals("intent")) {
                // Each intent tag becomes an Intent; with the Daily launch added there must be
                // five, matching screens.
                starts.add(Intent.parseIntent(app.getResources(), xml, xml));
            }
        }
        starts.add(launcher().putExtra("ExtraData", "Daily"));
        // Expected targets in the XML's order, with Daily last.
        Class<?>[] screens = {FavoritesActivity.class, SedeciasAtteignait.class, VerseShareActivity.class,
                SettingsActivity.class, VerseShareActivity.class};
        assertEquals(screens.length, starts.size());
        for (int i = 0; i < screens.length; i++) {
            ActivityController<DintelligencSanctifierai> home = home(starts.get(i));
            assertEquals(screens[i].getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
            // Once routed, ExtraData is stored as an empty string.
            assertEquals("", prefs.getString("ExtraData", null));
            // A pause and resume must not start the target screen a second time.
            home.pause().resume();
            assertNull(shadowOf(home.get()).getNextStartedActivity());
        }
    }

    // Shortcuts: the second chapter screen asks once; yes pins the daily-verse shortcut and stores ShorcutInstalled.
    @Test
    public void secondChapterScreenAsksOnceToPinTheShortcut() {
        chapter();
        // The first chapter screen shows no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        chapter();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(SplashActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals("Daily", pinned.get(0).getIntent().getStringExtra("ExtraData"));
        // The stored value equals the current shortcut version.
        assertEquals(AppUtils.INSTANCE.getShortcutVersion(app), prefs.getInt("ShorcutInstalled", 0));
        chapter();
        // The third chapter screen shows no new dialog, so the latest one is still the same
        // object.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
    }
}
