/*
 * Shows one verse over a background image, lets the user share a rendered picture of it, and fills
 * an ad area below. onCreate takes the verse from intent extras, else from saved state, else from
 * a random database row, and onSaveInstanceState writes the same keys back. Share buttons check
 * the storage permission, and the EasyPermissions callbacks complete the same share by request
 * code. Ads run as a chain: Facebook native, AdMob native and AdMob banner hand control to each
 * other on failure, counting tries in adAttempts until the count passes six, when a WebView banner
 * is loaded instead. A runnable posted on the ad area picks the ad layouts and the verse text size
 * once the area is measured.
 */
package bible.louis.segond.gratuit.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements PermissionCallbacks so EasyPermissions can report storage permission results back to
 * this activity.
 */
public class VerseShareActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils utils = AppUtils.INSTANCE;

    /**
     * Layout inflated for an AdMob native ad. onCreate sets a default, and adSizeCheck may replace
     * it once it knows the ad area's height.
     */
    private int admobLayoutId;
    /**
     * Layout inflated for a Facebook native ad, chosen the same way as admobLayoutId.
     */
    private int facebookLayoutId;
    /**
     * Base text size in sp, passed to utils.getVerseTextSize together with the quoted verse.
     */
    private int textSizeSp;
    private int chapterCount;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    /**
     * Counts ad load tries across the fallback chain. Each load method proceeds only while the
     * count is at most 6. Starting at 1, the sixth counted failure raises it to 7, after which
     * every link hands over to loadBannerWebView.
     */
    private int adAttempts = 1;
    /**
     * Drawable id for the verse background, given to utils.getBackgroundDrawable and saved under
     * "imgBg".
     */
    private int backgroundId;

    private Context context;

    private RelativeLayout verseLayout;

    private WebView bannerWebView;

    private LinearLayout adContainer;
    private LinearLayout facebookAdView;

    private AdView admobBanner;
    private UnifiedNativeAdView admobNativeView;

    private MediaView admobMediaView;

    private NativeAd facebookNativeAd;
    private NativeAdLayout facebookAdLayout;

    private String verseText;
    private String bookName;
    /**
     * Base file name for the saved share image, built in onCreate and passed to utils.saveImage.
     */
    private String shareFileName;
    /**
     * Book, chapter and verse as shown under the verse, also passed to utils.saveImage.
     */
    private String reference;
    /**
     * Value of the "ref" extra. onBackPressed uses it to choose between finishing alone and first
     * starting DintelligencSanctifierai.
     */
    private String referrer;

    /**
     * Posted on adContainer in onCreate and kept so onPause and onDestroy can remove it if it has
     * not run yet.
     */
    private Runnable adSizeCheck;

    /**
     * True only when the verse came from a random database row. In that case a reload passes no
     * extras, so the new instance draws a fresh row.
     */
    private boolean loadedFromDatabase;

    /**
     * Kept as a field so onDestroy can drop the reference after the native ad is released.
     */
    private NativeAdListener facebookAdListener;
    private com.facebook.ads.MediaView facebookIconView;
    private com.facebook.ads.MediaView facebookMediaView;

    /**
     * Up navigation takes the same path as the back button, including the referrer check.
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    /**
     * Shared click handler that dispatches on view id. The four share buttons follow one pattern.
     * If WRITE_EXTERNAL_STORAGE is already held, the share runs now with showSnackbar true.
     * Otherwise a request is made with code 12, 13, 14 or 15 for all, fb, wp or ig, and the
     * permission callbacks complete it.
     */
    public void afterClick(View v){
        Intent i;
        switch (v.getId()){
            // Tapping the title or the verse image opens DintelligencSanctifierai with a slide
            // animation and does not finish this activity.
            case R.id.bibleName:
            case R.id.imgVerse:
                i = new Intent(VerseShareActivity.this, DintelligencSanctifierai.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.btn_reload:
                i = new Intent(VerseShareActivity.this, VerseShareActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Only a verse passed in from outside is forwarded. The background id is read
                // fresh from utils rather than from this instance's backgroundId. No "ref" extra
                // is passed, so back from the new instance goes to the home screen.
                if (!loadedFromDatabase){
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("v_text", verseText);
                    i.putExtra("b_name", bookName);
                    i.putExtra("v_number", verseNumber);
                    i.putExtra("c_number", chapterNumber);
                    i.putExtra("b_id", bookId);
                    i.putExtra("imgBg", utils.getBackgroundId(context));
                }
                // Finishing after the start leaves only the new instance. When no extras were put,
                // the new onCreate finds both the extras and the saved state null and reads
                // another random verse.
                startActivity(i);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.btn_share:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    shareImage(verseLayout, true, "all");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRequest(12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_face:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    shareImage(verseLayout, true, "fb");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRequest(13, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_whats:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    shareImage(verseLayout, true, "wp");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRequest(14, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_ig:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    shareImage(verseLayout, true, "ig");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRequest(15, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
        }
    }

    /**
     * Either outcome leads to the same share call with showSnackbar false. Only the analytics
     * label differs from onPermissionsGranted, and request codes outside 12 to 15 do nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms){
        analytics.trackEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(verseLayout, false, "all");
                break;
            case 13:
                shareImage(verseLayout, false, "fb");
                break;
            case 14:
                shareImage(verseLayout, false, "wp");
                break;
            case 15:
                shareImage(verseLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms){
        analytics.trackEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(verseLayout, false, "all");
                break;
            case 13:
                shareImage(verseLayout, false, "fb");
                break;
            case 14:
                shareImage(verseLayout, false, "wp");
                break;
            case 15:
                shareImage(verseLayout, false, "ig");
                break;
        }
    }

    /**
     * Builds the rationale dialog for EasyPermissions. The given code comes back as requestCode in
     * onPermissionsGranted or onPermissionsDenied.
     */
    private PermissionRequest createPermissionRequest(int from, String permName){
        PermissionRequest.Builder builder = new PermissionRequest.Builder(VerseShareActivity.this, from, permName);
        builder.setRationale(context.getString(R.string.no_permission));
        builder.setPositiveButtonText(context.getString(R.string.exit_yes));
        builder.setNegativeButtonText(context.getString(R.string.exit_no));
        builder.setTheme(R.style.popupRationaleStyle);
        return builder.build();
    }

    @Override
    public void onBackPressed(){
        // A null or empty referrer starts the home screen with NEW_TASK and CLEAR_TOP before
        // finishing. Otherwise, finishing alone returns to whatever lies below in the back stack.
        if (referrer == null || referrer.equals("")){
            Intent i = new Intent(VerseShareActivity.this, DintelligencSanctifierai.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android accepts window feature requests only
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        // Lollipop and later use one layout and older releases the other. Both layouts must
        // provide the view ids looked up below.
        setContentView(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.misericorde_cantique : R.layout.combien_raconte);
        ActionBar actionBar = getSupportActionBar();
        utils.setupWindow(context, this.getWindow());

        verseLayout = findViewById(R.id.verseImg);
        adContainer = findViewById(R.id.afterAds);

        final VerseTextView vTextLbl = findViewById(R.id.verseTitle);
        final TextView vNumberLbl = findViewById(R.id.verseNumber);
        final TextView pkgNameLbl = findViewById(R.id.pkgName);
        pkgNameLbl.setText(context.getPackageName());

        // The two layout defaults match the 150 to 190 dp pair in adSizeCheck. The text size left
        // for the first sizing below is 15 sp.
        admobLayoutId = R.layout.homme_compagnons;
        facebookLayoutId = R.layout.confiance_serviteur;
        textSizeSp = 12;
        textSizeSp = 15;

        if (actionBar != null)
            actionBar.hide();

        if (analytics != null){
            analytics.trackScreen(VerseShareActivity.this,"After");
        }

        // Ads load only when online and neither preference flag is set. Both flags default to
        // false.
        SharedPreferences sharedPrefs = utils.getPreferences(context);
        final boolean isPurchased = sharedPrefs.getBoolean("isPurchased", false);
        final boolean noBanner = sharedPrefs.getBoolean("noBanner", false);

        if (utils.isOnline(context) && !noBanner && !isPurchased){
            // The network code picks the first link of the ad chain. Codes 0 and 1 start with
            // Facebook native, and 0 also clears the container first. Code 2 starts with AdMob
            // native and 3 with the web banner; any other value loads nothing.
            switch (utils.getAdNetwork(VerseShareActivity.this)){
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    loadFacebookNative();
                    break;
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadBannerWebView();
                    break;
            }
        }

        // Extras take priority over saved state. getIntent keeps returning the launch intent after
        // recreation, so saved state is read only when the activity was started without extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            verseText = extras.getString("v_text");
            bookName = extras.getString("b_name");
            verseNumber = extras.getInt("v_number");
            chapterNumber = extras.getInt("c_number");
            bookId = extras.getInt("b_id");
            chapterCount = extras.getInt("ChapQuant");
            backgroundId = extras.getInt("imgBg");
            referrer = extras.getString("ref");
            extras.getString("from");
        } else if (savedInstanceState != null){
            verseText= savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");
        } else {
            // With neither extras nor saved state, a random verse is read. The row holds the verse
            // number at index 0, book id at 1, chapter number at 2, book name at 3 and text at 4,
            // and parseInt throws on a non-numeric value. An empty list leaves every field at its
            // default, so the reference reads "null 0:0".
            loadedFromDatabase = true;
            VerseDatabase verseDb = new VerseDatabase(context);
            verseDb.open();
            ArrayList<String> list = verseDb.getRandomVerse();
            if (list.size() > 0){
                verseText = list.get(4);
                bookName = list.get(3);
                verseNumber = Integer.parseInt(list.get(0));
                chapterNumber = Integer.parseInt(list.get(2));
                bookId = Integer.parseInt(list.get(1));
                // The chapter count comes from a second query on the same open database, so close
                // has to stay after it.
                chapterCount = verseDb.getChapterCount(bookId);
                backgroundId = utils.getBackgroundId(context);
            }
            verseDb.close();
        }

        String shareText = bookName + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + "\"";
        // The left operand is already a String, so the three numbers are appended as text, not
        // added. Book 1, chapter 12 and verse 3 give the suffix _1123.
        shareFileName = context.getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        verseLayout.setBackground(utils.getBackgroundDrawable(context, backgroundId));

        final Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        verseLayout.startAnimation(fade);

        // The quotes are added before sizing, so the string sized is exactly the string displayed.
        final String verse = "\"" + verseText + "\"";
        reference = bookName + " " + chapterNumber + ":" + verseNumber;
        vTextLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, utils.getVerseTextSize(textSizeSp, verse));
        vTextLbl.setText(verse);
        vNumberLbl.setText(reference);

        // Tapping the verse or its reference opens the chapter at this verse through
        // utils.openChapter, using the resolved book, chapter and verse fields.
        vTextLbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
        vNumberLbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        // Picks the ad layouts and text size from the ad area's height in dp
        adContainer.post(adSizeCheck = new Runnable() {
            @Override
            public void run() {

                // The height is read inside the posted runnable because getHeight returns 0 before
                // the first layout pass, which would always pick the smallest case.
                int bannerHeight = utils.pxToDp(context, adContainer.getHeight());

                // Heights up to 150 dp pick the smallest layouts and 9 sp. For example, 180 dp
                // picks the middle pair and 12 sp, 195 dp the next pair and 13 sp, and anything
                // above 200 dp the largest pair and 17 sp. The text size is applied here; the
                // layout fields are read when an ad finishes loading, so an ad that loads before
                // this runs uses the defaults set earlier in onCreate.
                if (bannerHeight <= 150) {
                    admobLayoutId = R.layout.leternel_convoiteras;
                    facebookLayoutId = R.layout.vaillants_sanctuaire;
                    textSizeSp = 9;
                } else if (150 < bannerHeight && bannerHeight <= 190) {
                    admobLayoutId = R.layout.homme_compagnons;
                    facebookLayoutId = R.layout.confiance_serviteur;
                    textSizeSp = 12;
                } else if (190 < bannerHeight && bannerHeight <= 200) {
                    admobLayoutId = R.layout.degypte_saintete;
                    facebookLayoutId = R.layout.serontils_christ;
                    textSizeSp = 13;
                } else {
                    admobLayoutId = R.layout.repenties_nation;
                    facebookLayoutId = R.layout.craignitil_seigneur;
                    textSizeSp = 17;
                }
                // Reapplies the size with the value chosen here, replacing the 15 sp size set
                // before the post.
                vTextLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, utils.getVerseTextSize(textSizeSp, verse));
            }
        });
    }

    @Override
    public void onResume(){
        // Resumes the AdMob banner and the WebView. The WebView is resumed only when online, the
        // same condition onPause uses.
        if (admobBanner != null){
            admobBanner.resume();
        }
        if (utils.isOnline(VerseShareActivity.this) && bannerWebView != null){
            bannerWebView.onResume();
        }
        super.onResume();
    }

    /**
     * Renders v to a bitmap, saves it through utils.saveImage and sends the returned Uri as a JPEG
     * with ACTION_SEND. For "all" or any unmatched targetName no package is set, so the chooser
     * lists every app that accepts the intent. "fb", "wp" and "ig" restrict it to one package when
     * that app's check passes. A null Uri means nothing is sent and no chooser appears.
     */
    private void shareImage(View v, boolean showSnackbar, String targetName) {
        Bitmap mBitmap = utils.getBitmapFromView(v);
        Uri uri = utils.saveImage(context, mBitmap, showSnackbar, reference, verseText, shareFileName, "", true);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/jpeg");

        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));

            switch (targetName) {
                // The first installed of four Facebook packages, tried in this order, becomes the
                // target. If none is installed, or the availability check fails, the intent stays
                // open to every app.
                case "fb":
                    if (utils.isFacebookAvailable(context)) {
                        if (analytics != null) {
                            analytics.trackEvent(context, "After", "Share image", "Facebook");
                        }
                        if (utils.isPackageInstalled(this, "com.facebook.katana")){
                            intent.setPackage("com.facebook.katana");
                        } else if (utils.isPackageInstalled(this, "com.facebook.orca")){
                            intent.setPackage("com.facebook.orca");
                        } else if (utils.isPackageInstalled(this, "com.facebook.android")){
                            intent.setPackage("com.facebook.android");
                        } else if (utils.isPackageInstalled(this, "com.facebook.lite")){
                            intent.setPackage("com.facebook.lite");
                        }
                    }
                    break;
                case "wp":
                    // As with fb, the package is set only when the app check passes; otherwise the
                    // chooser stays unrestricted.
                    if (utils.isWhatsAppInstalled(context)) {
                        try {
                            if (analytics != null) {
                                analytics.trackEvent(context, "After", "Share image", "Whatsapp");
                            }
                            intent.setPackage("com.whatsapp");
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    break;
                case "ig":
                    if (utils.isInstagramAvailable(context)) {
                        try {
                            if (analytics != null) {
                                analytics.trackEvent(context, "After", "Share image", "Instagram");
                            }
                            intent.setPackage("com.instagram.android");
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    break;
            }

            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (admobNativeView != null){
            admobNativeView.destroy();
        }
        if (admobBanner != null){
            admobBanner.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        if (admobMediaView != null){
            admobMediaView.removeAllViews();
        }
        if (adContainer != null){
            adContainer.removeCallbacks(adSizeCheck);
        }
        if (adContainer != null){
            adContainer.removeAllViews();
        }
        // Nulling facebookNativeAd makes onAdLoaded take its null branch if that callback still
        // fires afterward.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }
        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }
        if (facebookAdListener != null) {
            facebookAdListener = null;
        }
        if (facebookIconView != null){
            facebookIconView.destroy();
        }
        if (facebookMediaView != null){
            facebookMediaView.destroy();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadBannerWebView() {
        if (utils.isOnline(VerseShareActivity.this)) {
            bannerWebView = findViewById(R.id.iframe_view);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = bannerWebView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                // Links with an http, https or market scheme go to utils.openUrl and return true,
                // so the WebView does not navigate itself. A null URL or any other scheme returns
                // false and loads inside the WebView.
                bannerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            utils.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });

                // The URL is server_url followed by a/, the package name and .banner.html. For a
                // package x.y, the path appended to server_url is a/x.y.banner.html.
                bannerWebView.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts <= 6) {
            if (AppState.admobEnabled && adContainer != null) {
                if (utils.getAdmobNativeMode(context) == 1) {
                    AdLoader adLoader = new AdLoader.Builder(getApplicationContext(), context.getString(R.string.admob_native))
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // Inflated with a null parent, so the root's XML layout params
                                    // are not applied. admobLayoutId is read at load time, so
                                    // adSizeCheck's choice applies if that runnable has already
                                    // run.
                                    admobNativeView = (UnifiedNativeAdView) getLayoutInflater().inflate(admobLayoutId, null);
                                    bindAdmobAd(unifiedNativeAd, admobNativeView);
                                    adContainer.addView(admobNativeView);
                                }
                            }).withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError error) {
                                    // On failure an attempt is counted and the banner is tried
                                    // next, and the banner in turn falls back to Facebook native.
                                    adContainer.removeView(admobNativeView);
                                    analytics.trackEvent(context, "Admob", "Native", "Error: " + error.toString());
                                    incrementAdAttempts();
                                    loadAdmobBanner();
                                }

                                @Override
                                public void onAdClicked() {
                                    analytics.trackEvent(context, "Admob", "Native", "Click");
                                }

                                @Override
                                public void onAdClosed() {
                                    analytics.trackEvent(context, "Admob", "Native", "Closed");
                                }
                            }).withNativeAdOptions(new NativeAdOptions.Builder()
                                    .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                                    .build())
                            .build();

                    AdRequest.Builder builder = new AdRequest.Builder();
                    // Location is attached only when AppState holds one.
                    if (AppState.location != null) {
                        builder.setLocation(AppState.location);
                    }
                    adLoader.loadAd(builder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAdAttempts();
                loadFacebookNative();
            }
        } else {
            loadBannerWebView();
        }
    }

    /**
     * Wires the layout's asset views into the AdMob view, fills them from the ad and calls
     * setNativeAd last, once every asset view is set.
     */
    private void bindAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        admobMediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(admobMediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // Without an icon, the first of the ad's images stands in. With neither, the icon view
        // keeps whatever the layout gives it.
        if (nativeAd.getIcon() == null){
            List<com.google.android.gms.ads.formats.NativeAd.Image> imgList = nativeAd.getImages();
            if (imgList.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(imgList.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when the
        // ad lacks this asset.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The media content goes on the media view stored in admobMediaView, which onDestroy later
        // clears.
        admobMediaView.setMediaContent(nativeAd.getMediaContent());
        admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

        adView.setNativeAd(nativeAd);
    }


    /**
     * Banner link of the ad chain. The banner is sized adaptively to the screen width and added to
     * the container before it loads. On failure it is removed and destroyed, an attempt is counted
     * and Facebook native is tried. With AdMob disabled it goes to Facebook native without
     * counting, and past the cap it loads the web banner.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (AppState.admobEnabled && adContainer != null) {
                admobBanner = new AdView(getApplicationContext());
                admobBanner.setAdSize(buildAdSize());
                admobBanner.setAdUnitId(context.getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER);

                AdRequest.Builder builder = new AdRequest.Builder();
                if (AppState.location != null) {
                    builder.setLocation(AppState.location);
                }

                adContainer.addView(admobBanner);

                admobBanner.loadAd(builder.build());
                admobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        adContainer.removeView(admobBanner);
                        admobBanner.destroy();
                        analytics.trackEvent(context, "Admob", "Banner", "Error: " + error.toString());
                        incrementAdAttempts();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.trackEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.trackEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
            } else {
                loadFacebookNative();
            }
        } else {
            loadBannerWebView();
        }
    }

    /**
     * Converts the screen width from pixels to dp, truncating the result. For example, 1080 px at
     * density 2.75 gives 392.7, so 392 dp is used for an anchored adaptive banner in the current
     * orientation.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Facebook native is tried only when utils reports Facebook available, it is enabled in
     * AppState and the container exists. Otherwise, or on error, the count is raised and Admob
     * native is tried next.
     */
    private void loadFacebookNative(){
        // A null ad in onAdLoaded moves on to AdMob native without counting an attempt, unlike the
        // error path.
        if (adAttempts <= 6) {
            if (utils.isFacebookAvailable(VerseShareActivity.this) && AppState.facebookEnabled && adContainer != null) {
                facebookNativeAd = new NativeAd(this, getString(R.string.fb_native));
                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(facebookAdView);
                        incrementAdAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Any earlier view registration of the ad is dropped before the newly
                        // inflated view is registered below.
                        if (facebookNativeAd != null) {
                            facebookNativeAd.unregisterView();
                            facebookAdLayout = findViewById(R.id.native_banner_ad_container);
                            facebookAdLayout.setVisibility(View.VISIBLE);

                            LayoutInflater inflater = LayoutInflater.from(VerseShareActivity.this);
                            // Inflated against facebookAdLayout for its layout params but not
                            // attached, then added explicitly once both views are known to be
                            // non-null. facebookLayoutId is read at this point, so adSizeCheck's
                            // choice applies if it ran first.
                            facebookAdView = (LinearLayout) inflater.inflate(facebookLayoutId, facebookAdLayout, false);

                            if (facebookAdView != null && facebookAdLayout != null) {
                                facebookAdLayout.addView(facebookAdView);

                                facebookIconView = facebookAdView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = facebookAdView.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = facebookAdView.findViewById(R.id.native_ad_body);
                                facebookMediaView = facebookAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = facebookAdView.findViewById(R.id.native_ad_call_to_action);

                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                // The choices container is emptied before the icon is added, so a
                                // second load does not stack icons.
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                AdOptionsView adOptionsView = new AdOptionsView(VerseShareActivity.this, facebookNativeAd, facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // The icon, title, body and button respond to clicks. The media
                                // view is passed separately to registerViewForInteraction.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(facebookIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                facebookNativeAd.registerViewForInteraction(facebookAdView, facebookMediaView, facebookIconView, clickableViews);
                            }
                        } else {
                            analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(facebookAdView);
                            loadAdmobNative();
                        }
                    }


                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.trackEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // The listener is attached through the load config. Loading is asynchronous, so
                // this method returns before any callback runs.
                facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig()
                        .withAdListener(facebookAdListener)
                        .build());
            } else {
                incrementAdAttempts();
                loadAdmobNative();
            }
        } else {
            loadBannerWebView();
        }
    }

    /**
     * Every counted failure goes through here. The cap of 6 is checked by the three ad load
     * methods.
     */
    private void incrementAdAttempts() {
        adAttempts++;
    }


    @Override
    public void onPause(){
        if (utils.isOnline(VerseShareActivity.this) && bannerWebView != null){
            bannerWebView.onPause();
        }
        if (admobBanner != null){
            admobBanner.pause();
        }
        if (adContainer != null) {
            adContainer.removeCallbacks(adSizeCheck);
        }
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, perms, grantResults, VerseShareActivity.this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", referrer);
    }

}
