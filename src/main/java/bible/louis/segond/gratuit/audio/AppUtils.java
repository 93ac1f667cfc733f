/*
 * Combines stateless helpers with a little process state held by the single INSTANCE: the running
 * flag, a weak reference to the active screen and the application context. getPreferences and
 * getTranslationId store that context, and getLocalizedBookName needs it later. prepareActivity,
 * setActivityActive, showExitAd and shouldClose together run the exit path. The exit ad ends by
 * clearing the running flag and finishing the task, and every screen that then checks shouldClose
 * closes itself, until a newly started screen sets the flag again.
 */
package bible.louis.segond.gratuit.audio;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * Shared helpers of the screens: preferences, messages, formats, sharing, links, ads switches,
 * the verse image, the daily verse and its alarm, the running state, permissions and shortcuts.
 */
public class AppUtils {
    /**
     * This is the only instance, so every screen shares the same running flag, active-screen
     * reference and stored context.
     */
    public static final AppUtils INSTANCE = new AppUtils();

    private static final String TAG = "AppUtils";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final int SHORTCUT_VERSION = 1;
    private static final int OVERLAY_REQUEST = 5469;
    /**
     * Background ids used elsewhere run from 1 to 4 and map here to index id - 1, so the order of
     * this array decides which picture a stored id names.
     */
    private static final int[] BACKGROUNDS = {R.drawable.verse_bg_1, R.drawable.verse_bg_2,
            R.drawable.verse_bg_3, R.drawable.verse_bg_4};
    /**
     * isFacebookAvailable checks these in order, and any one installed package is enough.
     */
    private static final String[] FACEBOOK_PACKAGES = {"com.facebook.katana", "com.facebook.orca",
            "com.facebook.android", "com.facebook.lite"};

    /**
     * The OEM screens where the user lets the app start by itself (the intro's autostart slide
     * opens the first one that resolves).
     */
    public final List<Intent> autostartIntents = Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
                    .setData(Uri.parse("mobilemanager://function/entry/AutoStart")),
            component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            component("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"));

    /**
     * The generator is unseeded, so getBackgroundId gives a different sequence on each run.
     */
    private final Random random = new Random();
    // False once the user left through the exit path, until the next start (splash or chapter screen)
    private boolean running = true;
    /**
     * The reference is weak so a finished screen can still be collected; showExitAd falls back to
     * it when it is given a context that is not an activity.
     */
    private WeakReference<Activity> activeActivity;
    // Kept for the calls that take no context (getLocalizedBookName)
    private Context appContext;

    private AppUtils() {
    }

    /**
     * Builds an explicit-component intent, which resolves only on devices where that package and
     * activity exist.
     */
    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    // ---- Preferences and messages ----

    public SharedPreferences getPreferences(Context ctx) {
        // Every call also refreshes the stored application context, and that is what lets
        // getLocalizedBookName read the book-name format later without being given a context.
        appContext = ctx.getApplicationContext();
        return ctx.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /**
     * Shows a short or long message ("SHORT" / "LONG") about the given view's screen.
     */
    public void showMessage(Context ctx, View view, String text, String length) {
        // Any length other than "LONG", null included, gives the short duration.
        Toast.makeText(ctx, text, "LONG".equals(length) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    // ---- Views ----

    /**
     * Fades a row's background from one colour to the other. A null view (a row no longer shown)
     * is skipped; the list reload paints it anyway.
     */
    public void animateBackground(Context ctx, final View view, int fromColor, int toColor, int durationMs, int dailyFlag) {
        if (view == null) {
            return;
        }
        // ofArgb interpolates each colour channel separately, so the fade passes through real
        // in-between colours instead of arbitrary integer steps.
        ValueAnimator animator = ValueAnimator.ofArgb(fromColor, toColor);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * The row at a list position (headers counted): the visible child, or a view built by the
     * adapter when the row is off screen.
     */
    public View getViewByPosition(int position, ListView listView) {
        // Visible rows are children 0 to childCount - 1, counted from firstVisiblePosition. For
        // example, with first at 10 and 5 children the visible range is 10 to 14, so position 12
        // is child 2 and position 20 is built fresh.
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            // A view built this way is not attached to the list, so changes made to it do not
            // appear on screen.
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    public int dpToPx(Context ctx, int dp) {
        // The result is rounded to the nearest pixel; for example, 16 dp at density 2.75 gives 44
        // px.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context ctx, int px) {
        // This is the inverse rounding, so 44 px at density 2.75 gives 16 dp again; for other
        // values a round trip can be off by one.
        return Math.round(px / ctx.getResources().getDisplayMetrics().density);
    }

    // Fades the children of a list in (the book grid after a tab change)
    public void animateList(ViewGroup view, int durationMs) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(durationMs);
        // A delay of 0 makes every child fade in at the same time instead of one after another.
        view.setLayoutAnimation(new LayoutAnimationController(fadeIn, 0f));
        view.scheduleLayoutAnimation();
    }

    // Colours the status bar like the action bar
    public void setupWindow(Context ctx, Window window) {
        // The translucent flag must be cleared and the system-bar-background flag set, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ctx.getResources().getColor(R.color.colorPrimaryDark));
    }

    // ---- Text ----

    public String extractDigits(String text) {
        // Removes every non-digit character; for example, "Chapter 12" gives "12", and text
        // without digits gives an empty string.
        return text.replaceAll("\\D", "");
    }

    /**
     * The (HTML) text with every marker character drawn in the given colour.
     */
    public CharSequence colorMarker(String text, String marker, int color) {
        // Markers are searched for in the plain text after HTML conversion, because tags and
        // entities in the source would shift the offsets the spans use.
        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(text));
        String plain = builder.toString();
        int index = plain.indexOf(marker);
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), index, index + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the whole marker, so matches never overlap.
            index = plain.indexOf(marker, index + marker.length());
        }
        return builder;
    }

    /**
     * The text a verse is shared with. "Other": cross, reference, quoted verse, app title and
     * store link; "WA": the same with the reference in WhatsApp bold; "FB": quoted verse and
     * reference only (the link goes with the post).
     */
    public String buildShareText(Context ctx, String target, String bookName, String chapter, String number, String text) {
        // For example, "Jean", "3" and "16" give "Jean 3:16".
        String reference = bookName + " " + chapter + ":" + number;
        // FB returns early. WA only wraps the reference in asterisks and falls through. Every
        // other target, not just "Other", gets the full plain text.
        switch (target) {
            case "FB":
                return "\"" + text + "\" " + reference;
            case "WA":
                reference = "*" + reference + "*";
                break;
        }
        return "\u271D " + reference + "\n\n\"" + text + "\"\n\n" + ctx.getResources().getString(R.string.title) + "\n\n"
                + STORE_URL + ctx.getPackageName();
    }

    // "0" = as stored, "1" = uppercase
    public String getVerseFormat(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_verse_format", "0");
    }

    public String formatVerse(String text, String format) {
        return "1".equals(format) ? text.toUpperCase(Locale.FRENCH) : text;
    }

    // "0" = as stored, "1" = uppercase
    public String getBookNameFormat(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_book_format", "0");
    }

    public String formatBookName(String name, String format) {
        return "1".equals(format) ? name.toUpperCase(Locale.FRENCH) : name;
    }

    // Character form of the list texts: "0" typographic as stored, "1" plain characters
    public String getFont(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_font", "0");
    }

    // Plain characters for fonts without the typographic ones (apostrophe, guillemets, fixed space)
    public String applyFont(String text, String font) {
        // Any font value other than "1" leaves the text unchanged.
        if (!"1".equals(font)) {
            return text;
        }
        // The curly apostrophe becomes a straight apostrophe, both guillemets become a straight
        // double quote, and the no-break space becomes an ordinary space.
        return text.replace('\u2019', '\'').replace('\u00AB', '"').replace('\u00BB', '"').replace('\u00A0', ' ');
    }

    public String getTranslationId(Context ctx) {
        // Like getPreferences, this also refreshes the stored application context.
        appContext = ctx.getApplicationContext();
        return ctx.getString(R.string.translation_id);
    }

    /**
     * A book name as the home screen shows it (the book-name format), so the names the chapter
     * screens pass on match the ones home passes (and the "last" + name keys).
     */
    public String getLocalizedBookName(String name, String translationId) {
        // Until getPreferences or getTranslationId has stored a context, the format falls back to
        // "0" and the name is returned as given.
        return formatBookName(name, appContext != null ? getBookNameFormat(appContext) : "0");
    }

    // Smaller text for longer verses on the image
    public int getVerseTextSize(int baseSp, String verse) {
        // The thresholds use the character count; for example, base 14 with a 100-character verse
        // gives 20, and a verse of 200 characters or more keeps 14.
        int length = verse.length();
        if (length < 60) {
            return baseSp + 10;
        } else if (length < 120) {
            return baseSp + 6;
        } else if (length < 200) {
            return baseSp + 3;
        }
        return baseSp;
    }

    // ---- Opening screens and links ----

    public void openChapter(Context ctx, String bookName, int chapter, int bookId, int verse, int chapQuant, int daily) {
        // The extra keys form the contract with VersesActivity; AbnerEstce reads "Book" and
        // "BookName" under the same names. markAndOpenChapter passes verse 0 and daily 0 for a
        // plain chapter opening.
        Intent intent = new Intent(ctx, VersesActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapQuant);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        ctx.startActivity(intent);
    }

    // A chapter picked from a book's list or the chapter dialog becomes the book's marked "last" one.
    public void markAndOpenChapter(Context ctx, String bookName, int chapter, int bookId, int chapQuant) {
        // The chapter is stored as a decimal string, the same form AbnerEstce compares with its
        // grid labels. apply updates the in-memory preferences at once, so the grid's mark is
        // already right when the user returns.
        getPreferences(ctx).edit().putString("last" + bookName, String.valueOf(chapter)).apply();
        openChapter(ctx, bookName, chapter, bookId, 0, chapQuant, 0);
    }

    public void openUrl(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity requires a new task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    // The store ("str") or video ("vid") link; empty when the build has none
    private String getLink(Context ctx, String key) {
        // Any other key gives an empty link, which hasLink reports as absent and openLink ignores.
        switch (key) {
            case "str":
                return ctx.getString(R.string.link_str);
            case "vid":
                return ctx.getString(R.string.link_vid);
            default:
                return "";
        }
    }

    public boolean hasLink(Context ctx, String key) {
        return !getLink(ctx, key).isEmpty();
    }

    public void openLink(Context ctx, String key) {
        String link = getLink(ctx, key);
        if (!link.isEmpty()) {
            openUrl(ctx, link);
        }
    }

    public void rateApp(Context ctx) {
        // The market scheme opens the store app directly instead of a browser page.
        openUrl(ctx, "market://details?id=" + ctx.getPackageName());
    }

    // ---- Device state ----

    public boolean isOnline(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (manager == null) {
            return false;
        }
        // Null network info means there is no active network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isPackageInstalled(Context ctx, String pkg) {
        // The lookup with flags 0 only asks whether the package exists; the exception is how a
        // missing package is reported.
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context ctx) {
        return isPackageInstalled(ctx, "com.whatsapp");
    }

    public boolean isFacebookAvailable(Context ctx) {
        // Returns on the first installed package, and gives false when none is installed.
        for (String pkg : FACEBOOK_PACKAGES) {
            if (isPackageInstalled(ctx, pkg)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInstagramAvailable(Context ctx) {
        return isPackageInstalled(ctx, "com.instagram.android");
    }

    // True when the media volume is below a quarter of its maximum
    public boolean isVolumeLow(Context ctx) {
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return false;
        }
        // The comparison is done in float; for example, with a maximum of 15 the limit is 3.75, so
        // volume 3 counts as low and 4 does not.
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC) < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4f;
    }

    // ---- Ads ----

    // 0/1 = Facebook native first, 2 = AdMob native, 3 = web banner (values/ads_config.xml)
    public int getAdNetwork(Activity activity) {
        // These values come from integer resources, so the choice is fixed for each build and
        // never changes at run time.
        return activity.getResources().getInteger(R.integer.ad_network);
    }

    // Same values for the chapter screen's banner
    public int getBannerType(Activity activity) {
        return activity.getResources().getInteger(R.integer.banner_type);
    }

    // 1 = AdMob native, otherwise the AdMob banner
    public int getAdmobNativeMode(Context ctx) {
        return ctx.getResources().getInteger(R.integer.admob_native_mode);
    }

    /**
     * Loads the exit ad (interval: the exit interval the caller checked). When it cannot be shown
     * (no fill) or once it is closed, the app is marked not running and its screens close.
     */
    public void showExitAd(int interval, final Context ctx) {
        // An Activity context is used as is; otherwise the last active screen is used. That screen
        // may already be gone, so activity can be null, and exit then only clears the running
        // flag.
        final Activity activity = ctx instanceof Activity ? (Activity) ctx
                : (activeActivity != null ? activeActivity.get() : null);
        AdLoader loader = new AdLoader.Builder(ctx, ctx.getString(R.string.admob_native))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // The exit goes on once the ad is there
                        exit(ctx, activity);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.i(TAG, "Exit ad: " + error);
                        // A failed load must still exit, or the user would be left on the exit
                        // path with nothing happening.
                        exit(ctx, activity);
                    }

                    @Override
                    public void onAdClosed() {
                        exit(ctx, activity);
                    }
                })
                .build();
        // The location stored by the intro is added to the request only when there is one.
        AdRequest.Builder request = new AdRequest.Builder();
        if (AppState.location != null) {
            request.setLocation(AppState.location);
        }
        loader.loadAd(request.build());
    }

    private void exit(Context ctx, Activity activity) {
        // The flag is cleared before finishing so any screen resumed afterwards sees shouldClose
        // return true.
        setRunning(ctx, false);
        if (activity != null) {
            // finishAffinity closes this activity and every activity below it in the same task
            // that shares its affinity.
            activity.finishAffinity();
        }
    }

    /**
     * Starts the ad-config request, tagged with ctx (cancel it with cancelAll(ctx)): it asks
     * server_url + "a/" + package + ".json" for the ad switches {"admob", "facebook",
     * "noBanner", "exits"} and stores those it gets. Without an answer nothing changes.
     */
    public com.android.volley.RequestQueue startRequest(Context ctx) {
        // The application context outlives the calling screen, so the background task holds no
        // reference to that screen.
        final Context app = ctx.getApplicationContext();
        // For example, with package name p the address is server_url followed by "a/p.json".
        final String url = ctx.getString(R.string.server_url) + "a/" + ctx.getPackageName() + ".json";
        // A new queue is made on each call, and the returned queue is the handle the caller keeps.
        com.android.volley.RequestQueue queue = new com.android.volley.RequestQueue();
        queue.add(ctx, new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole body is read first, and an invalid body throws JSONException
                    // before anything is stored.
                    JSONObject config = new JSONObject(fetch(url));
                    // A request cancelled during the download stops here, before any switch is
                    // changed.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // Each key is applied only when it is present, so a partial answer leaves the
                    // other switches as they were. admob and facebook live only in memory, while
                    // noBanner and exits persist in preferences.
                    if (config.has("admob")) {
                        AppState.admobEnabled = config.getBoolean("admob");
                    }
                    if (config.has("facebook")) {
                        AppState.facebookEnabled = config.getBoolean("facebook");
                    }
                    SharedPreferences.Editor editor = getPreferences(app).edit();
                    if (config.has("noBanner")) {
                        editor.putBoolean("noBanner", config.getBoolean("noBanner"));
                    }
                    if (config.has("exits")) {
                        editor.putInt("exits", config.getInt("exits"));
                    }
                    editor.apply();
                } catch (IOException | JSONException e) {
                    Log.i(TAG, "Ad config not available: " + e);
                }
            }
        });
        return queue;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout is 10 seconds, so an unresponsive server ends the task with an IOException
        // instead of blocking it.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 becomes an IOException, which the caller logs.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, the encoding JSON text uses.
            return out.toString("UTF-8");
        } finally {
            // disconnect runs in finally, so it also happens after a status error or a read
            // failure.
            connection.disconnect();
        }
    }

    // ---- Promotion and launches ----

    // Offers the developer's other apps
    public void showPromo(final AnalyticsTracker analytics, final Context ctx, final Activity activity) {
        // A null tracker only skips the tracking; the dialog is still shown.
        if (analytics != null) {
            analytics.trackEvent(ctx, "Promo", "Show", "More apps");
        }
        askYesNo(activity, analytics, "Promo", R.string.promo_title, R.string.promo_body, new Runnable() {
            @Override
            public void run() {
                // The link is opened with the activity, so openUrl adds no new-task flag.
                openUrl(activity, ctx.getString(R.string.exit_url));
            }
        }).show();
    }

    // A yes/no question; each answer is tracked under category, and yes runs onYes
    private AlertDialog.Builder askYesNo(final Context ctx, final AnalyticsTracker analytics, final String category,
                                         int title, int body, final Runnable onYes) {
        // Returns the builder without showing it, so callers can add listeners before calling
        // show, as askToAddShortcut does.
        return new AlertDialog.Builder(ctx, R.style.popupRationaleStyle)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (analytics != null) {
                            analytics.trackEvent(ctx, category, "Click", "Yes");
                        }
                        // onYes runs after the answer is tracked; the dialog closes itself on
                        // either button.
                        onYes.run();
                    }
                })
                .setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (analytics != null) {
                            analytics.trackEvent(ctx, category, "Click", "No");
                        }
                    }
                });
    }

    public void trackLaunch(Context ctx, AnalyticsTracker analytics, String type) {
        if (analytics != null) {
            analytics.trackEvent(ctx, "Launch", type, ctx.getPackageName());
        }
    }

    // ---- Running state ----

    public void setRunning(Context ctx, boolean running) {
        this.running = running;
    }

    // True once the user left the app through the exit path: the screen closes itself
    public boolean shouldClose(Activity activity) {
        return !running;
    }

    public void setActivityActive(boolean active, Activity activity) {
        if (active) {
            // A newly active screen always replaces the one held before.
            activeActivity = new WeakReference<>(activity);
        } else if (activeActivity != null && activeActivity.get() == activity) {
            activeActivity = null;
        }
    }

    // A screen that starts marks the app running again
    public void prepareActivity(Activity activity) {
        // Setting running back to true undoes an earlier exit, so screens opened afterwards stay
        // open.
        running = true;
        setActivityActive(true, activity);
    }

    // ---- Verse image ----

    // A random background of the verse image
    public int getBackgroundId(Context ctx) {
        // Returns an id from 1 to BACKGROUNDS.length, matching the id - 1 indexing in
        // getBackgroundDrawable.
        return 1 + random.nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context ctx, int id) {
        // floorMod keeps any id in range: ids 1 to 4 map to indexes 0 to 3, 5 wraps to 0, and 0
        // maps to 3.
        return ctx.getResources().getDrawable(BACKGROUNDS[Math.floorMod(id - 1, BACKGROUNDS.length)]);
    }

    // The view drawn into a bitmap of its size (measured first when it has none yet)
    public Bitmap getBitmapFromView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that was never laid out has zero size, so it is measured at the screen width with
        // a free height, then laid out so draw has bounds.
        if (width == 0 || height == 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        // The size is at least 1x1, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no transparency
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the image as fileName.jpg (or .png) into the cache folder ImageProvider serves and
     * returns its content uri, or null when it cannot be written. showSnackbar shows a message
     * naming the reference.
     */
    public Uri saveImage(Context ctx, Bitmap bitmap, boolean showSnackbar, String reference, String verseText,
                         String fileName, String folder, boolean jpeg) {
        // The file always goes under the cache directory in ImageProvider.FOLDER, the folder
        // ImageProvider serves from.
        File dir = new File(ctx.getCacheDir(), ImageProvider.FOLDER);
        // The folder must already exist or be created now; if neither happens, the method returns
        // null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Saving again with the same fileName and format overwrites the previous image.
        String name = fileName + (jpeg ? ".jpg" : ".png");
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Quality 95 applies to JPEG; PNG is lossless and ignores it.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "Image not saved", e);
            return null;
        }
        if (showSnackbar) {
            Toast.makeText(ctx, ctx.getString(R.string.image_saved, reference), Toast.LENGTH_SHORT).show();
        }
        // The uri is built by hand from ImageProvider's authority and a single path segment, the
        // file name.
        return new Uri.Builder().scheme("content").authority(ImageProvider.AUTHORITY).appendPath(name).build();
    }

    // ---- Daily verse ----

    /**
     * Today's verse: [chapQuant, text, bookId, bookName, verseNumber, chapter, refId, imgBg];
     * empty when the database has no verse.
     */
    public ArrayList<String> getDailyVerse(Context ctx) {
        long now = System.currentTimeMillis();
        // Days are counted in local time: the zone offset is added before dividing by a day, so
        // the verse changes at local midnight. For example, at UTC+2 a moment of 23:00 UTC already
        // falls on the next day.
        long day = (now + TimeZone.getDefault().getOffset(now)) / AlarmManager.INTERVAL_DAY;

        ArrayList<String> daily = new ArrayList<>();
        VerseDatabase database = new VerseDatabase(ctx);
        database.open();
        // [numero, libro, capitulo, book name, texto, _id]
        ArrayList<String> verse = database.getVerseOfDay(day);
        // With no verse nothing is added and the list stays empty. Otherwise the eight entries
        // follow the documented order, and the last one is the background id 1 + day mod 4; for
        // example, day 19001 gives 2.
        if (!verse.isEmpty()) {
            int book = Integer.parseInt(verse.get(1));
            daily.add(String.valueOf(database.getChapterCount(book)));
            daily.add(verse.get(4));
            daily.add(verse.get(1));
            daily.add(formatBookName(verse.get(3), getBookNameFormat(ctx)));
            daily.add(verse.get(0));
            daily.add(verse.get(2));
            daily.add(verse.get(5));
            // One background per day
            daily.add(String.valueOf(1 + Math.floorMod(day, (long) BACKGROUNDS.length)));
        }
        // The database is closed on both paths, the empty one included.
        database.close();
        return daily;
    }

    public String getDefaultVerseTime() {
        // Uses the "H:M" form with an unpadded minute, as setAlarm parses it, meaning 8:00.
        return "8:0";
    }

    /**
     * Sets a daily repeating alarm at time "H:M" that broadcasts to the receiver
     * class receiverName of this package, and stores the time under prefKey in the default
     * preferences.
     */
    public void setAlarm(int id, String time, Context ctx, String repeat, String receiverName, int requestCode, String prefKey) {
        // Hour and minute are parsed after trimming. For example, "8:0" set at 9:30 is already
        // past, so the first alarm falls tomorrow at 8:00.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Today's time already passed: first alarm tomorrow
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        Class<?> receiver;
        try {
            // The receiver is looked up by simple name in this class's package, and an unknown
            // name throws IllegalArgumentException before any alarm is set.
            receiver = Class.forName(AppUtils.class.getPackage().getName() + "." + receiverName);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No receiver " + receiverName, e);
        }
        Intent intent = new Intent(ctx, receiver);
        intent.putExtra("alarmId", id);
        // The same requestCode and receiver give a matching pending intent, so calling again
        // replaces the earlier alarm instead of adding a second one; FLAG_UPDATE_CURRENT refreshes
        // its alarmId extra.
        PendingIntent pending = PendingIntent.getBroadcast(ctx, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP wakes the device at the wall-clock time, and the alarm repeats every
            // INTERVAL_DAY after the first trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
        }
        // The time is stored even when no alarm manager was found.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(prefKey, time).apply();
    }

    // ---- Permissions ----

    /**
     * True when the app may draw over other apps; otherwise opens the system page for it (the
     * fragment gets the result) and returns false.
     */
    public boolean requestOverlayPermission(Context ctx, Fragment fragment) {
        // Before Android M the permission is granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ctx)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.getPackageName()));
        // The page is started from the fragment so that the fragment's onActivityResult receives
        // OVERLAY_REQUEST.
        fragment.startActivityForResult(intent, OVERLAY_REQUEST);
        return false;
    }

    // The request for one permission from a fragment, with the rationale matching it
    public PermissionRequest buildPermissionRequest(Context ctx, Fragment fragment, int code, String perm) {
        int rationale;
        // Only coarse location and phone state have their own rationale; any other permission gets
        // the generic text.
        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(perm)) {
            rationale = R.string.location_desc;
        } else if (Manifest.permission.READ_PHONE_STATE.equals(perm)) {
            rationale = R.string.phone_state_desc;
        } else {
            rationale = R.string.no_permission;
        }
        PermissionRequest.Builder builder = new PermissionRequest.Builder(fragment, code, perm);
        builder.setRationale(ctx.getString(rationale));
        builder.setPositiveButtonText(ctx.getString(R.string.exit_yes));
        builder.setNegativeButtonText(ctx.getString(R.string.exit_no));
        builder.setTheme(R.style.popupRationaleStyle);
        return builder.build();
    }

    // ---- Shortcut to the verse of the day ----

    public boolean canAddShortcut(Context ctx) {
        // Pinned shortcuts need Android O, so below it the answer is always false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager manager = ctx.getSystemService(ShortcutManager.class);
        return manager != null && manager.isRequestPinShortcutSupported();
    }

    // Version of the shortcut; "ShorcutInstalled" holds the one the user was asked about
    public int getShortcutVersion(Context ctx) {
        return SHORTCUT_VERSION;
    }

    /**
     * Asks once whether to pin a home-screen shortcut that opens the verse of the day; whatever
     * the answer, the question is not asked again for this shortcut version.
     */
    public void askToAddShortcut(final Context ctx, final AnalyticsTracker analytics) {
        askYesNo(ctx, analytics, "Shortcut", R.string.shortcut_title, R.string.shortcut_body, new Runnable() {
            @Override
            public void run() {
                addShortcut(ctx);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dismiss listener runs for yes, no and a cancelled dialog alike, so the
                // version is stored whatever the answer.
                getPreferences(ctx).edit().putInt("ShorcutInstalled", getShortcutVersion(ctx)).apply();
            }
        }).show();
    }

    private void addShortcut(Context ctx) {
        ShortcutManager manager = ctx.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        // The shortcut enters through SplashActivity with ExtraData "Daily"; a shortcut intent
        // must carry an action, hence ACTION_MAIN.
        Intent intent = new Intent(ctx, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("ExtraData", "Daily");
        // The fixed id "daily_verse" means pinning again refers to the same shortcut.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(ctx, "daily_verse")
                .setShortLabel(ctx.getString(R.string.shortcut_label))
                .setIcon(Icon.createWithResource(ctx, R.drawable.ic_list))
                .setIntent(intent)
                .build();
        // The launcher shows its own confirmation, and no result callback is requested.
        manager.requestPinShortcut(shortcut, null);
    }
}
