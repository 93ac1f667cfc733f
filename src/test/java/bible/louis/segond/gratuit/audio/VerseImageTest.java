/*
 * Drives VerseShareActivity, the verse image screen, through each route that opens it and checks
 * what it shows, shares and starts. fromChapter builds the intent the way a reader does: it taps
 * the verse row in a VersesActivity and presses the dialog's image button. fromHome stores an
 * ExtraData route and runs splash, then home, to take what home starts. open builds the screen
 * from that intent, and press, read and install then inspect the chooser, the shared file and the
 * installed apps. setUp resets shared app state before each test.
 */
package bible.louis.segond.gratuit.audio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerseImageTest {

    /**
     * The verse as displayed, wrapped in straight double quotes.
     */
    private static final String JOHN_3_16 = "\"Car Dieu a tant aimé le monde qu'il a donné son Fils unique, afin que quiconque "
            + "croit en lui ne périsse point, mais qu'il ait la vie éternelle.\"";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.INSTANCE.setRunning(app, true);
        // A static field can keep its value from an earlier test, so it is zeroed before each one.
        AppState.verseScreenCount = 0;
        // apply() updates the in-memory preferences at once, so activities built later in the test
        // read it.
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("neverPermissions", true).apply();
    }

    // What the chapter screen sends from the mark sheet's "image" button on Jean 3:16
    private Intent fromChapter() throws InterruptedException {
        // Book 43, Chap 3 and ChapQuant 21 come back unchanged in the "43 3:16 /21 1" check.
        Intent chapter = new Intent(app, VersesActivity.class).putExtra("Book", 43).putExtra("Chap", 3)
                .putExtra("ChapQuant", 21).putExtra("BookName", "Jean");
        Activity verses = Robolectric.buildActivity(VersesActivity.class, chapter).setup().get();
        ListView list = verses.findViewById(android.R.id.list);
        // Waits for at least 17 rows so that position 16 exists before getView asks for it.
        Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 16);
        // performItemClick needs a row view, so one is built from the adapter.
        list.performItemClick(list.getAdapter().getView(16, null, list), 16, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_img).performClick();
        // getNextStartedActivity takes the intent the image button started off the queue.
        return shadowOf(verses).getNextStartedActivity();
    }

    // What home, started by the splash, sends for a stored ExtraData route
    private Intent fromHome(String extraData) {
        AppUtils.INSTANCE.getPreferences(app).edit().putString("ExtraData", extraData).apply();
        // Home is built from the exact intent the splash started, and what home starts in turn is
        // the share intent.
        Intent home = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        Intent share = shadowOf(Robolectric.buildActivity(DintelligencSanctifierai.class, home).setup().get()).getNextStartedActivity();
        // Fails here when a route does not lead to the share screen.
        assertEquals(VerseShareActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    private ActivityController<VerseShareActivity> open(Intent intent) {
        return Robolectric.buildActivity(VerseShareActivity.class, intent).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent press(Activity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes what it returns, so repeated presses on one screen each
        // check their own chooser.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private void install(String... pkgs) {
        for (String pkg : pkgs) {
            // A PackageInfo carrying only a name is enough for the share buttons to treat that app
            // as installed.
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    // From a chapter: verse, "Book c:v", size from its length and the 180 dp ad area (12 sp), the sent background; a tap opens the chapter there
    @Test
    public void opensFromChapterShareAsImage() throws Exception {
        Intent intent = fromChapter();
        assertEquals("Verses", intent.getStringExtra("ref"));
        VerseShareActivity share = open(intent).get();
        assertEquals(JOHN_3_16, text(share, R.id.verseTitle));
        assertEquals("Jean 3:16", text(share, R.id.verseNumber));
        // 15 sp is turned into pixels with this screen's metrics; the 0.01 delta absorbs float
        // rounding.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, share.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) share.findViewById(R.id.verseTitle)).getTextSize(), 0.01);
        int[] backgrounds = {R.drawable.verse_bg_1, R.drawable.verse_bg_2, R.drawable.verse_bg_3, R.drawable.verse_bg_4};
        // imgBg is 1-based: 1 selects verse_bg_1 at index 0, and 4 selects verse_bg_4.
        assertEquals(backgrounds[intent.getIntExtra("imgBg", 0) - 1],
                shadowOf(share.findViewById(R.id.verseImg).getBackground()).getCreatedFromResId());
        share.findViewById(R.id.verseTitle).performClick();
        Intent chapter = shadowOf(share).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), chapter.getComponent().getClassName());
        Bundle x = chapter.getExtras();
        // The values are joined into one string so a failure shows them all; getInt gives 0 for an
        // absent key, so a missing Ver would read 3:0.
        assertEquals("43 3:16 /21 1", x.getInt("Book") + " " + x.getInt("Chap") + ":" + x.getInt("Ver")
                + " /" + x.getInt("ChapQuant") + " " + x.getInt("Daily"));
    }

    // Home's "Random" route: no extras, a verse read from the database
    @Test
    public void opensRandomVerseFromHome() {
        Intent intent = fromHome("Random");
        // With no extras at all, the verse can only come from the database.
        assertNull(intent.getExtras());
        VerseShareActivity share = open(intent).get();
        // The greedy (.+) backtracks to the last space before the digits, so "Jean 3:16" gives
        // Jean, 3 and 16, and a book name with spaces stays whole in group 1.
        Matcher ref = Pattern.compile("(.+) (\\d+):(\\d+)").matcher(text(share, R.id.verseNumber));
        assertTrue(ref.matches());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null, 0);
        // Looks the verse up by the displayed book name, chapter and number; the title must be
        // that text in straight quotes.
        assertEquals("\"" + DatabaseUtils.stringForQuery(db, "SELECT texto FROM versiculos v JOIN libros l ON l._id = libro"
                + " WHERE nombre = ? AND capitulo = ? AND numero = ?", new String[]{ref.group(1), ref.group(2), ref.group(3)})
                + "\"", text(share, R.id.verseTitle));
        db.close();
    }

    // A rotation keeps the random verse through the saved state
    @Test
    public void keepsVerseAfterRotation() {
        ActivityController<VerseShareActivity> controller = open(fromHome("Random"));
        String verse = text(controller.get(), R.id.verseTitle);
        String ref = text(controller.get(), R.id.verseNumber);
        // recreate() builds a new activity from the saved state, so equal text shows the verse
        // came through that state.
        controller.recreate();
        assertEquals(ref + verse, text(controller.get(), R.id.verseNumber) + text(controller.get(), R.id.verseTitle));
    }

    // Share, permission granted: a real JPEG of the image behind the sent Uri, a message
    @Test
    public void sharesImageWithPermission() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VerseShareActivity share = open(fromChapter()).get();
        Intent send = press(share, R.id.btn_share);
        assertEquals("image/jpeg", send.getType());
        // No package: the plain share button leaves the chooser open to every app.
        assertNull(send.getPackage());
        byte[] jpeg = read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Java bytes are signed, so & 0xFF turns -1 into 255 and -40 into 216; 0xFFD8 is the JPEG
        // start-of-image marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        View image = share.findViewById(R.id.verseImg);
        assertEquals(image.getWidth() + "x" + image.getHeight(), bitmap.getWidth() + "x" + bitmap.getHeight());
        assertEquals(app.getString(R.string.image_saved, "Jean 3:16"), ShadowToast.getTextOfLatestToast());
    }

    // Share, permission refused: the request, then the denial still sends the image
    @Test
    public void sharesImageAfterPermissionRefused() throws Exception {
        VerseShareActivity share = open(fromChapter()).get();
        // No permission was granted in this test, so the press asks for it first.
        share.findViewById(R.id.btn_whats).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(share).getLastRequestedPermission();
        assertEquals(14 + Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestCode + asked.requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        // The denial goes straight to the callback, and the image is still shared.
        share.onRequestPermissionsResult(14, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Not narrowed, as no app is installed in this test.
        assertNull(send.getPackage());
        byte[] jpeg = read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        assertNull(ShadowToast.getLatestToast());
    }

    // The app buttons narrow the chooser to the installed app (Facebook's in order), not when absent
    @Test
    public void narrowsShareToInstalledApp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VerseShareActivity share = open(fromChapter()).get();
        assertNull(press(share, R.id.btn_ig).getPackage());
        install("com.facebook.lite", "com.whatsapp", "com.instagram.android");
        assertEquals("com.facebook.lite", press(share, R.id.btn_face).getPackage());
        assertEquals("com.whatsapp", press(share, R.id.btn_whats).getPackage());
        assertEquals("com.instagram.android", press(share, R.id.btn_ig).getPackage());
        install("com.facebook.katana");
        // With katana installed beside lite, katana is chosen, so it comes first in the Facebook
        // order.
        assertEquals("com.facebook.katana", press(share, R.id.btn_face).getPackage());
    }

    // Reload: another instance, keeping a verse from extras; a database verse is read again
    @Test
    public void reloadStartsAnotherInstance() throws Exception {
        VerseShareActivity share = open(fromChapter()).get();
        share.findViewById(R.id.btn_reload).performClick();
        assertTrue(share.isFinishing());
        Intent again = shadowOf(share).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), again.getComponent().getClassName());
        VerseShareActivity next = open(again).get();
        // The same verse and reference come back, carried by the restarted intent.
        assertEquals(JOHN_3_16, text(next, R.id.verseTitle));
        assertEquals("Jean 3:16", text(next, R.id.verseNumber));
        VerseShareActivity random = open(fromHome("Random")).get();
        random.findViewById(R.id.btn_reload).performClick();
        // A random screen restarts with no extras, so the next instance reads a verse from the
        // database again.
        assertNull(shadowOf(random).getNextStartedActivity().getExtras());
    }

    // Back: only finishes when opened from a chapter, goes home otherwise
    @Test
    public void backGoesHomeOnlyWithoutChapter() throws Exception {
        VerseShareActivity share = open(fromChapter()).get();
        share.onBackPressed();
        assertTrue(share.isFinishing());
        // From a chapter, back only finishes and starts nothing.
        assertNull(shadowOf(share).getNextStartedActivity());
        VerseShareActivity daily = open(fromHome("Daily")).get();
        daily.onBackPressed();
        Intent home = shadowOf(daily).getNextStartedActivity();
        assertEquals(DintelligencSanctifierai.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // The package name on the image; the app name and logo lead home
    @Test
    public void appNameAndLinksToHome() {
        VerseShareActivity share = open(fromHome("Random")).get();
        assertEquals(app.getPackageName(), text(share, R.id.pkgName));
        for (int id : new int[]{R.id.bibleName, R.id.imgVerse}) {
            // Each pass takes its own click's intent off the queue, so the logo is checked apart
            // from the name.
            share.findViewById(id).performClick();
            Intent home = shadowOf(share).getNextStartedActivity();
            assertEquals(DintelligencSanctifierai.class.getName(), home.getComponent().getClassName());
        }
    }

    // The ad stand-ins' "no fill" chain ends in the web banner; no ad when purchased
    @Test
    public void adChainEndsInWebBannerUnlessPurchased() {
        VerseShareActivity share = open(fromHome("Random")).get();
        // Runs the work posted to the main looper, letting the ad chain reach the banner.
        ShadowLooper.idleMainLooper();
        WebView banner = share.findViewById(R.id.iframe_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("http://localhost:8080/a/" + app.getPackageName() + ".banner.html", shadowOf(banner).getLastLoadedUrl());
        // Stored before the next screen opens, so that screen starts as purchased.
        AppUtils.INSTANCE.getPreferences(app).edit().putBoolean("isPurchased", true).apply();
        banner = open(fromHome("Random")).get().findViewById(R.id.iframe_view);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
        // A null URL shows the banner never loaded, not merely that it was hidden.
        assertNull(shadowOf(banner).getLastLoadedUrl());
    }
}
