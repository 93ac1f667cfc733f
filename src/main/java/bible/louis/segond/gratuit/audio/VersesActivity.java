/*
 * Shows one chapter of verses in a list and lets the reader mark, favorite, annotate, copy, share,
 * search and listen to them. onCreate reads the book and chapter from the launching intent, builds
 * the list and starts loader 112, whose cursor feeds a customized VerseCursorAdapter; each edit to
 * a verse restarts that loader so the rows redraw from the database. A bottom banner is filled by
 * a fallback chain among a Facebook native banner, an AdMob native ad, an AdMob banner and a web
 * page, bounded by the adAttempts counter. Text-to-speech is built in onResume and released in
 * onPause, onStop and on back, and the speak methods act only while the engine is ready and the
 * search view is closed.
 */
package bible.louis.segond.gratuit.audio;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements the search view's text listener so typed text filters the verse list, and the loader
 * callbacks that deliver the chapter cursor for loader id 112.
 */
public class VersesActivity extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Parallel arrays: the adapter copies cursor column columnNames[i] into view viewIds[i], so
     * "texto" lands in R.id.ver_texto and "mark" in R.id.ver_mark. Both arrays must keep the same
     * length and order. The click, context menu and getView code reads these hidden TextViews back
     * as strings instead of reading the cursor.
     */
    private final String[] columnNames = new String[]{"_id", "numero", "texto", "mark", "bis"};
    private final int[] viewIds = new int[]{R.id.ver_id, R.id.ver_numero, R.id.ver_texto,
            R.id.ver_mark, R.id.ver_bis};
    private FontSizeDialog fontDialogHelper = new FontSizeDialog(this);
    private Context context;
    /**
     * Opened in onCreate and closed in onDestroy; it answers heading, comment, note, favorite,
     * mark and filter queries, while the chapter list itself comes through VerseProvider.
     */
    private VerseDatabase verseStore;
    /**
     * Book, chapter and chapter total come from the "Book", "Chap" and "ChapQuant" intent extras;
     * bookTotal comes from the "bookTotal" preference with 0 as default.
     */
    private Integer bookNumber;
    private Integer chapterNumber;
    private Integer chapterTotal;
    private int bookTotal;
    /**
     * Key that verseStore.getBookIndex returns for bookNumber; getView uses it, not bookNumber, to
     * look up headings, comments and notes.
     */
    private Integer bookIndex;
    /**
     * Verse to scroll to and highlight, from the "Ver" extra; 0 means none.
     */
    private Integer highlightVerse;
    /**
     * From the "Daily" extra: 1 saves the last-read position, cancels the notification and enables
     * the highlight, and any nonzero value makes navigateChapter finish this instance.
     */
    private Integer dailyFlag;
    private SharedPreferences prefs;
    private ListView verseList;
    /**
     * 0 keeps the layout's own text sizes; a positive value drives every size derived in onCreate
     * and getView.
     */
    private int fontSize;
    /**
     * Counts ad load attempts starting at 1; the three ad loaders run only while it is at most 6,
     * after which they fall to the web banner.
     */
    private int adAttempts = 1;
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    private String bookName;
    /**
     * Set in the engine's onInit on success; speakVerse and speakChapter queue nothing until it is
     * true.
     */
    private boolean ttsReady;
    private String ttsLanguage;
    /**
     * Speech rate and pitch multipliers, computed in onResume from tenth-step preference values.
     */
    private double ttsSpeed;
    private double ttsPitch;
    /**
     * Semicolon-separated description of a chosen voice from "pref_audio_voices", parsed in
     * onInit; null means keep the engine's default voice.
     */
    private String ttsVoices;
    private TextToSpeech tts;
    private SpeechProgressListener speechListener;
    private int colorBlack;
    private int colorWhite;
    private int colorMark;
    private int colorPrimary;
    private int colorYellow;
    private TextView titleView;
    private LinearLayout topMenuLayout;
    private ImageView soundIcon, commentsIcon, notesIcon, numbersIcon;
    private LinearLayout adContainer;
    private UnifiedNativeAdView admobNativeView;
    private AdView admobBannerView;
    private WebView webBannerView;
    private MediaView mediaView;
    private com.facebook.ads.NativeAdLayout facebookAdContainer;
    private NativeBannerAd facebookNativeAd;
    private LinearLayout facebookNativeView;
    /**
     * True while the search action view is expanded; the speak methods do nothing then and the
     * sound icon is grayed.
     */
    private boolean searchActive;
    private VerseCursorAdapter verseAdapter;
    /**
     * Same object as this, kept so anonymous listeners can reach LoaderManager without qualifying
     * the outer class.
     */
    private AppCompatActivity loaderOwner;
    /**
     * White overlay with a spinner placed over the whole content in onCreate and hidden when the
     * first cursor arrives.
     */
    private RelativeLayout loadingLayout;
    private int imageBackground;
    private String translationId;
    /**
     * Kept so onBottomMenuClick can dismiss the sheet opened by showMarkSheet.
     */
    private BottomSheetDialog bottomSheet;

    private NoteDialogHelper noteHelper = new NoteDialogHelper(this);
    private ChapterDialogHelper chapterDialogHelper = new ChapterDialogHelper(this);
    private AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private AppUtils utils = AppUtils.INSTANCE;

    /**
     * Within the attempt budget, puts an adaptive AdMob banner into adContainer. If AdMob is off
     * or the container is missing it passes straight to the Facebook banner without counting an
     * attempt; past the budget it shows the web banner instead. A failed load removes and destroys
     * the view, counts one attempt and moves on to the Facebook banner.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (AppState.admobEnabled && adContainer != null) {
                admobBannerView = new AdView(context.getApplicationContext());
                // Width comes from getAdSize, which sizes the banner to the full screen width in
                // the current orientation.
                admobBannerView.setAdSize(getAdSize());
                admobBannerView.setAdUnitId(getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequest = new AdRequest.Builder();
                // AppState.location, when set, is attached to the request; when it is null the
                // request is sent without a location.
                Location loc = AppState.location;
                if (loc != null) {
                    adRequest.setLocation(loc);
                }
                adContainer.addView(admobBannerView);
                admobBannerView.loadAd(adRequest.build());
                admobBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // The failed view is taken out and destroyed before falling back, so the
                        // next provider does not share the container with a dead banner.
                        adContainer.removeView(admobBannerView);
                        admobBannerView.destroy();
                        analytics.trackEvent(context, "Admob", "Banner", "Error: " + adError.toString());
                        incrementAdAttempts();
                        loadFacebookBanner();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.trackEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.trackEvent(context, "Admob", "Banner", "Closed");
                    }
                });
            } else {
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Stops speech, frees the engine and clears the field, so speakVerse's null check skips until
     * onResume builds a new engine. Calling it again does nothing because tts is already null. It
     * runs from onPause, onStop, onBackPressed and onDestroy.
     */
    private void releaseTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        if (speechListener != null) {
            speechListener = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (utils.isOnline(this)) {
            webBannerView = this.findViewById(R.id.iframe_banner);
            if (webBannerView != null) {
                webBannerView.setVisibility(View.VISIBLE);

                // Android 4.4 and later draw the WebView on a hardware layer; older versions use a
                // software layer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webBannerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webBannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = webBannerView.getSettings();

                // Third-party cookie acceptance only exists from Android 5.0, so older versions
                // skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webBannerView, true);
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
                // so the banner WebView itself does not navigate; a null URL or any other scheme
                // returns false and loads inside the banner.
                webBannerView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null &&
                                (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            utils.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });

                // The page path is server_url, then "a/", then the package name, then
                // ".banner.html"; a package named x.y ends in "a/x.y.banner.html".
                webBannerView.loadUrl(this.getResources().getString(R.string.server_url) + "a/" + this.getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Connects the views of the inflated admob_native_ad layout to the ad's assets and fills them;
     * setNativeAd is called last, after every asset view is registered and filled.
     */
    private void bindNativeAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedAdView) {
        // Set the media view.
        mediaView = unifiedAdView.findViewById(R.id.admobnativead_media);
        unifiedAdView.setMediaView(mediaView);

        // Set other ad assets.
        unifiedAdView.setHeadlineView(unifiedAdView.findViewById(R.id.appinstall_headline));
        unifiedAdView.setBodyView(unifiedAdView.findViewById(R.id.appinstall_body));
        unifiedAdView.setCallToActionView(unifiedAdView.findViewById(R.id.appinstall_call_to_action));
        unifiedAdView.setIconView(unifiedAdView.findViewById(R.id.appinstall_app_icon));

        // Without an icon, the first image is used instead.
        if (unifiedNativeAd.getIcon() == null) {
            List<NativeAd.Image> images = unifiedNativeAd.getImages();
            // When the ad has neither an icon nor any images, the icon view keeps whatever the
            // layout gave it.
            if (images.size() > 0) {
                ((ImageView) unifiedAdView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) unifiedAdView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
        }

        ((TextView) unifiedAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // A missing body or call to action is hidden with INVISIBLE, which keeps its space so the
        // ad layout does not shift.
        if (unifiedNativeAd.getBody() == null) {
            unifiedAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            unifiedAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) unifiedAdView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            unifiedAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            unifiedAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) unifiedAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        unifiedAdView.setNativeAd(unifiedNativeAd);
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts <= 6) {
            if (!AppState.admobEnabled || adContainer == null) {
                incrementAdAttempts();
                loadFacebookBanner();
            } else {
                if (utils.getAdmobNativeMode(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), this.getString(R.string.admob_native));
                    AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // On success the layout is inflated without a parent, bound to the ad,
                            // then appended to adContainer.
                            admobNativeView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.admob_native_ad, null);
                            bindNativeAd(unifiedNativeAd, admobNativeView);
                            adContainer.addView(admobNativeView);
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            adContainer.removeView(admobNativeView);
                            analytics.trackEvent(context, "Admob", "Native", "Error: " + adError.toString());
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
                    }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build()).build();
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    Location loc = AppState.location;
                    if (loc != null) {
                        adRequest.setLocation(loc);
                    }
                    adLoader.loadAd(adRequest.build());
                } else {
                    loadAdmobBanner();
                }
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Every counted fallback goes through here. Worked example with both networks disabled:
     * Facebook moves 1 to 2, native 2 to 3, Facebook 3 to 4, native 4 to 5, Facebook 5 to 6,
     * native 6 to 7, and then loadFacebookBanner sees 7 > 6 and shows the web banner.
     */
    private void incrementAdAttempts() {
        this.adAttempts++;
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; 1080 px at density 3.0
     * gives 360 dp, and 1080 at 2.625 gives 411.4, cut to 411 by the int cast.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Within the budget, loads a Facebook native banner when the SDK is available, Facebook ads
     * are enabled and the container exists; otherwise it counts an attempt and tries the AdMob
     * native ad. A load error also counts an attempt and moves on to the AdMob native ad. Past the
     * budget it shows the web banner.
     */
    private void loadFacebookBanner() {
        if (adAttempts <= 6) {
            if (!utils.isFacebookAvailable(this) || !AppState.facebookEnabled || adContainer == null) {
                incrementAdAttempts();
                loadAdmobNative();
            } else {
                facebookNativeAd = new NativeBannerAd(context.getApplicationContext(), this.getString(R.string.fb_native));
                NativeAdListener fbListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(facebookNativeView);
                        incrementAdAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The ad is drawn into native_banner_ad_container, a different view from
                        // adContainer. unregisterView first detaches any view registered by an
                        // earlier load before the new one is registered.
                        if (facebookNativeAd != null) {
                            facebookNativeAd.unregisterView();

                            facebookAdContainer = findViewById(R.id.native_banner_ad_container);
                            facebookAdContainer.setVisibility(View.VISIBLE);
                            // Add the Audience Network ad to the layout
                            LayoutInflater inflater = LayoutInflater.from(VersesActivity.this);
                            // Inflated with attachToRoot false so that the addView below attaches
                            // it exactly once.
                            facebookNativeView = (LinearLayout) inflater.inflate(R.layout.fb_native_banner, facebookAdContainer, false);

                            if (facebookNativeView != null && facebookAdContainer != null) {
                                facebookAdContainer.addView(facebookNativeView);

                                // Create native UI using the ad metadata.
                                com.facebook.ads.MediaView nativeAdIcon = facebookNativeView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = facebookNativeView.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = facebookNativeView.findViewById(R.id.native_ad_body);
                                Button nativeAdCallToAction = facebookNativeView.findViewById(R.id.native_ad_call_to_action);

                                // Set the Text.
                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                // Add adChoices icon
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                // The options icon goes into ad_choices_container, which is
                                // emptied first so repeated loads do not stack icons; it is a
                                // single 14 dp icon in the primary color.
                                AdOptionsView adOptionsViewBanner = new AdOptionsView(VersesActivity.this, facebookNativeAd, facebookAdContainer);
                                adOptionsViewBanner.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                adOptionsViewBanner.setSingleIcon(true);
                                adOptionsViewBanner.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsViewBanner, 0);

                                // Register the icon, title, body and CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                facebookNativeAd.registerViewForInteraction(facebookNativeView, nativeAdIcon, clickableViews);
                            }
                        } else {
                            // A null ad here is logged and passed on to the AdMob native ad
                            // without counting an attempt.
                            analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(facebookNativeView);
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
                facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(fbListener).build());
            }
        } else {
            loadWebBanner();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Works as a toggle. If the engine is speaking it stops and restores the primary icon color.
     * Otherwise it queues the reference, one second of silence, then the verse text tagged with
     * utterance id "id", which lets SpeechProgressListener.onDone reset the icon. With bookName
     * "X", chapter 3 and number "16" the reference spoken is "X 3 16". The low-volume notice shows
     * even when nothing is spoken.
     */
    public void speakVerse(String text, String number) {
        if (utils.isVolumeLow(context)) {
            utils.showMessage(context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.volume_up)), "SHORT");
        }
        if (ttsReady) {
            if (!searchActive) {
                HashMap<String, String> myHashAlarm = new HashMap<>();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else if (tts != null) {
                    tts.speak(bookName + " " + chapterNumber + " " + number, TextToSpeech.QUEUE_ADD, null);
                    tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(text, TextToSpeech.QUEUE_ADD, myHashAlarm);
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                    tts.speak(null, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                }
            }
        }
    }

    /**
     * Flips the stored "showNotes" preference and recreates the activity, so onCreate reads the
     * new value and every row redraws; stored true writes false and stored false writes true. The
     * black tint set here lasts only until the new instance colors the icons.
     */
    public void toggleNotes() {
        boolean mode = true;
        if (showNotes) {
            mode = false;
            notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showNotes", mode).apply();
        recreate();
    }

    /**
     * Same pattern as toggleNotes for the "showNumbers" key; getView hides numbers with INVISIBLE
     * while it is false.
     */
    public void toggleNumbers() {
        boolean mode = true;
        if (showNumbers) {
            mode = false;
            numbersIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showNumbers", mode).apply();
        recreate();
    }

    /**
     * Accepts "prev" or "next"; any other value returns with no transition. Before leaving it
     * stops speech, saves the target chapter under "last" plus the target book name, and starts a
     * new VersesActivity with the Book, Chap, ChapQuant and BookName extras. This instance
     * finishes only when dailyFlag is nonzero; otherwise it stays under the new one on the back
     * stack.
     */
    public void navigateChapter(String value) {
        int animIn = 0;
        int animOut = 0;
        Intent intent;

        switch (value) {
            case "prev":
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }

                // At chapter 1 it moves to the last chapter of the previous book: from book 5
                // chapter 1, both Chap and ChapQuant become book 4's chapter count. At book 1
                // chapter 1 it returns without navigating.
                if (chapterNumber == 1) {
                    // If first book and first chapter, do nothing
                    if (bookNumber - 1 == 0) {
                        return;
                    }
                    int prevBook = bookNumber - 1;
                    // Get book name and chapter count from previous book
                    String prevBookName = utils.getLocalizedBookName(verseStore.getBookName(prevBook), translationId);
                    int prevChapterTotal = verseStore.getChapterCount(prevBook);
                    SharedPreferences.Editor mEdit = prefs.edit();
                    mEdit.putString("last" + prevBookName, String.valueOf(prevChapterTotal));
                    mEdit.apply();
                    animIn = R.anim.slide_in_left;
                    animOut = R.anim.slide_out_right;
                    intent = new Intent(this, VersesActivity.class);
                    intent.putExtra("Book", prevBook);
                    intent.putExtra("Chap", prevChapterTotal);
                    intent.putExtra("ChapQuant", prevChapterTotal);
                    intent.putExtra("BookName", prevBookName);
                    if (dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(intent);
                } else {
                    // Inside a book it steps back one chapter: at chapter 7 it stores "6" and
                    // opens chapter 6 with the same chapter total.
                    SharedPreferences.Editor mEdit = prefs.edit();
                    mEdit.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    mEdit.apply();
                    animIn = R.anim.slide_in_left;
                    animOut = R.anim.slide_out_right;
                    intent = new Intent(this, VersesActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterTotal);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(intent);
                }
                break;
            case "next":
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }
                // Last chapter of the book: go to the next book
                if (chapterNumber.equals(chapterTotal)) {
                    // If is not in the last Book yet
                    if (bookNumber + 1 <= bookTotal) {
                        int nextBook = bookNumber + 1;
                        // Get book name and chapter count from next book
                        String nextBookName = utils.getLocalizedBookName(verseStore.getBookName(nextBook), translationId);
                        int nextChapterTotal = verseStore.getChapterCount(nextBook);
                        SharedPreferences.Editor mEdit = prefs.edit();
                        mEdit.putString("last" + nextBookName, String.valueOf(1));
                        mEdit.apply();
                        animIn = R.anim.slide_in_right;
                        animOut = R.anim.slide_out_left;
                        intent = new Intent(this, VersesActivity.class);
                        intent.putExtra("Book", nextBook);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", nextChapterTotal);
                        intent.putExtra("BookName", nextBookName);
                        if (dailyFlag != 0) {
                            this.finish();
                        }
                        this.startActivity(intent);
                    } else {
                        return;
                    }
                } else {
                    // Inside a book it steps forward one chapter: at chapter 7 it stores "8" and
                    // opens chapter 8.
                    SharedPreferences.Editor mEdit = prefs.edit();
                    mEdit.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    mEdit.apply();
                    animIn = R.anim.slide_in_right;
                    animOut = R.anim.slide_out_left;
                    intent = new Intent(this, VersesActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterTotal);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(intent);
                }
                break;
            default:
                return;
        }
        // Next slides in from the right and out to the left; prev uses the opposite pair.
        this.overridePendingTransition(animIn, animOut);
    }

    /**
     * Saves the tapped verse's id, list position, current background color, number and text under
     * the "ver_*" preference keys, then opens the color sheet. onBottomMenuClick receives only the
     * clicked View, so it reads these keys back to know which verse to act on.
     */
    public void showMarkSheet(final String id, final int position, final int color, final String number, final String text) {

        SharedPreferences.Editor mEdit = prefs.edit();
        mEdit.putString("ver_id_color", id);
        mEdit.putInt("ver_position_color", position);
        mEdit.putInt("ver_prior_color", color);
        mEdit.putString("ver_number", number);
        mEdit.putString("ver_text", text);
        mEdit.apply();

        // Android 5.0 and later get mark_sheet; older versions get mark_sheet_compat.
        int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                R.layout.mark_sheet : R.layout.mark_sheet_compat;

        View sheetView = this.getLayoutInflater().inflate(layoutId, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    /**
     * Same toggle as speakVerse for the whole chapter. It queues "book chapter", one second of
     * silence, then each row's "texto" value with 800 ms pauses. It walks the adapter's own
     * cursor, so the cursor's position moves. A null or closed cursor queues only the title. The
     * analytics event is sent on every call, stops included.
     */
    public void speakChapter(final Cursor cursor) {
        if (analytics != null) {
            analytics.trackEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
        if (utils.isVolumeLow(context)) {
            utils.showMessage(context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.volume_up)), "SHORT");
        }
        if (ttsReady) {
            if (!searchActive) {
                HashMap<String, String> myHashAlarm = new HashMap<>();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                    tts.speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, null);
                    tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                    if (cursor == null || cursor.isClosed()) {
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            String text = cursor.getString(cursor.getColumnIndex("texto"));
                            tts.speak(text, TextToSpeech.QUEUE_ADD, myHashAlarm);
                            tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                        } while (cursor.moveToNext());
                    }
                    tts.speak(null, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        Uri contentUri = VerseProvider.CONTENT_URI;
        return new CursorLoader(this, contentUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor verses) {
        loadingLayout.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(verses);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        verseAdapter.swapCursor(null);
    }

    /**
     * Same pattern as toggleNotes for the "showComments" key; recreate rebuilds the rows so
     * comments appear or disappear.
     */
    public void toggleComments() {
        boolean mode = true;
        if (showComments) {
            mode = false;
            commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showComments", mode).apply();
        recreate();
    }

    @Override
    public void onBackPressed() {
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        releaseTts();
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        // The row's values are read back from the hidden TextViews the adapter bound, not from the
        // cursor.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        // info.position counts the heading row at position 0; this same value is passed to
        // showMarkSheet and later to utils.getViewByPosition.
        int position = info.position;
        RelativeLayout aView = (RelativeLayout) info.targetView;
        TextView idText = aView.findViewById(R.id.ver_id);
        TextView numberText = aView.findViewById(R.id.ver_numero);
        TextView verseText = aView.findViewById(R.id.ver_texto);
        TextView markText = aView.findViewById(R.id.ver_mark);
        TextView bisText = aView.findViewById(R.id.ver_bis);

        String marked = String.valueOf(markText.getText());
        String id = String.valueOf(idText.getText());
        String number = String.valueOf(numberText.getText());
        String text = String.valueOf(verseText.getText());

        // All three share strings are built up front with the "FB", "Other" and "WA" variants,
        // whichever item was chosen.
        String shareLink = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), number, text);
        String shareText = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), number, text);
        String whatsText = utils.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), number, text);

        switch (aItem.getItemId()) {
            case R.id.fav:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Favorites");
                }
                // A true result shows fav_ok and a false result shows fav_ok_del; the loader
                // restart then redraws the rows.
                if (verseStore.toggleFavorite(id)) {
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, VersesActivity.this);
                return true;
            case R.id.mark:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Mark");
                }
                // Reads the row's current background color; the cast works because getView sets
                // the background with setBackgroundColor, which gives a ColorDrawable.
                int color = ((ColorDrawable) aView.getBackground()).getColor();
                // A mark of "0" means unmarked and opens the color sheet; any other value clears
                // the mark to 0 and fades the row from its color to white over 300 ms.
                if (marked.equals("0")) {
                    showMarkSheet(id, position, color, number, text);
                } else {
                    verseStore.updateMark(id, 0);
                    utils.animateBackground(this.context, aView, color, colorWhite, 300, 0);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.listen:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Listen");
                }
                speakVerse(text, number);
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Notes");
                }
                noteHelper.show(Integer.parseInt(id));
                return true;
            case R.id.whats:
                // The intent names the com.whatsapp package directly; ActivityNotFoundException is
                // swallowed and the item still counts as handled.
                if (this.utils.isWhatsAppInstalled(this.context)) {
                    try {
                        if (analytics != null) {
                            analytics.trackEvent(this.context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, whatsText);
                        whatsappIntent.setType("text/plain");
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException ex) {
                        // no whatsapp
                    }
                }
                return true;
            case R.id.copy:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Copy");
                }
                // Copies the "Other" share text, with the reference, through the legacy
                // android.text.ClipboardManager; a null service skips the copy and the message.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(shareText);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.face:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Facebook");
                }
                // The quote is the "FB" share text and the link points to this package's store
                // listing with referrer parameters.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setQuote(shareLink)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
                        .build();
                com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
                shareDialog.show(linkContent);
                return true;
            case R.id.share_as_img:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Share with img");
                }
                // Opens the image-sharing screen with the verse, reference and background image;
                // the current time set as the action gives each launch a distinct action string.
                Intent intent = new Intent(context, VerseShareActivity.class);
                intent.putExtra("ChapQuant", chapterTotal);
                intent.putExtra("v_text", text);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(number));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookNumber);
                intent.putExtra("imgBg", imageBackground);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                this.startActivity(intent);
                return true;
            case R.id.share:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Share");
                }
                Intent shareContent = new Intent();
                shareContent.setAction(Intent.ACTION_SEND);
                shareContent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                shareContent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareContent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text, titled with the
                // share string.
                Intent shareIntent = Intent.createChooser(shareContent, this.getResources().getString(R.string.share));
                startActivity(shareIntent);
                return true;
            default:
                return super.onContextItemSelected(aItem);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
        super.onCreateContextMenu(aMenu, aView, aMenuInfo);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.verse_context, aMenu);
        MenuItem fav = aMenu.findItem(R.id.fav);
        MenuItem mark = aMenu.findItem(R.id.mark);
        MenuItem whats = aMenu.findItem(R.id.whats);
        MenuItem note = aMenu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aMenuInfo;
        RelativeLayout row = (RelativeLayout) info.targetView;
        TextView idText = row.findViewById(R.id.ver_id);
        String clickedId = String.valueOf(idText.getText());

        if (this.getResources().getString(R.string.notary).equals("0")) {
            note.setVisible(false);
        }
        if (utils.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        if (verseStore.isFavorite(clickedId)) {
            fav.setTitle(this.getResources().getText(R.string.fav_del));
        }

        if (((ColorDrawable) row.getBackground()).getColor() == colorWhite) {
            mark.setTitle(this.getResources().getText(R.string.mark));
        } else {
            mark.setTitle(this.getResources().getText(R.string.mark_del));
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rest of onCreate reads preferences, starts the ad chain, then, when extras exist,
        // builds the list, its header, adapter, buttons and listeners; the search filter, title
        // click and swipe setup after that block use verseAdapter, titleView and verseList, so the
        // activity must be launched with extras.
        setContentView(R.layout.activity_verses);

        context = this;
        loaderOwner = this;
        ActionBar verseBar = this.getSupportActionBar();

        utils.setupWindow(context, getWindow());

        topMenuLayout = this.findViewById(R.id.menuTop);

        adContainer = this.findViewById(R.id.adLayout);
        utils.prepareActivity(this);
        imageBackground = utils.getBackgroundId(context);
        if (verseBar != null) {
            verseBar.setDisplayHomeAsUpEnabled(true);
            verseBar.setDisplayShowHomeEnabled(true);
            verseBar.setDisplayShowTitleEnabled(false);

            // The custom title view replaces the default title and is set only when an action bar
            // exists.
            View actionBarLayout = LayoutInflater.from(this).inflate(
                    R.layout.action_bar_title, null);
            titleView = actionBarLayout.findViewById(R.id.toolbar_title);

            verseBar.setCustomView(actionBarLayout);
            verseBar.setDisplayShowCustomEnabled(true);
        }
        prefs = utils.getPreferences(context);
        translationId = utils.getTranslationId(context);
        // Preference defaults: font size 0, no book total, and comments, notes and numbers all
        // shown.
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        int modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        int shortcutVersion = prefs.getInt("ShorcutInstalled", 0);

        //Ask users to add shortcut
        AppState.verseScreenCount++;
        // AppState.verseScreenCount grows with every onCreate in the process, recreations
        // included; from the second one on, the shortcut prompt appears when the stored
        // "ShorcutInstalled" version differs from utils.getShortcutVersion and a shortcut can be
        // added.
        if (AppState.verseScreenCount >= 2 && (shortcutVersion != utils.getShortcutVersion(context) && utils.canAddShortcut(context))) {
            utils.askToAddShortcut(context, analytics);
        }

        if (analytics != null) {
            analytics.trackScreen(this, "Verses");
        }

        // Hide ads content if user did in app purchase
        LinearLayout bottomBanner = this.findViewById(R.id.footer);
        LinearLayout contentLayout = this.findViewById(R.id.contenido);

        // Ads start only when online and neither noBanner nor isPurchased is set;
        // utils.getBannerType picks where the fallback chain begins.
        if (utils.isOnline(context)) {
            if (!noBanner && !isPurchased) {
                int adsToShow = utils.getBannerType(this);

                switch (adsToShow) {
                    case 1:
                        loadFacebookBanner();
                        break;
                    case 2:
                        loadAdmobNative();
                        break;
                    case 3:
                        loadWebBanner();
                        break;
                    // Type 0 hides the footer and removes the content padding, yet still starts
                    // the Facebook chain; a value other than 0 to 3 loads nothing.
                    case 0:
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            bottomBanner.setVisibility(View.GONE);
                            contentLayout.setPadding(0, 0, 0, 0);
                        }
                        loadFacebookBanner();
                        break;
                }
            }
        }

        // A purchase or noBanner hides the footer whether or not the device is online.
        if (noBanner || isPurchased) {
            bottomBanner.setVisibility(View.GONE);
            contentLayout.setPadding(0, 0, 0, 0);
        }

        // Colors are read once here; getView and onCreateContextMenu compare row backgrounds
        // against these values.
        colorWhite = this.getResources().getColor(R.color.colorWhite);
        colorBlack = this.getResources().getColor(R.color.colorBlack);
        colorMark = this.getResources().getColor(R.color.colorMark);
        colorPrimary = this.getResources().getColor(R.color.colorPrimary);
        colorYellow = this.getResources().getColor(R.color.colorYellow);

        // Applies the night mode stored under "modType", defaulting to night mode off.
        AppCompatDelegate.setDefaultNightMode(modType);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent "Ver" or "Daily" means no
            // highlight and not daily.
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            highlightVerse = extras.getInt("Ver");
            chapterTotal = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            // Daily mode saves this chapter under "last" plus the book name and the book under
            // "lastBook", then cancels the notification with id RecevoirManiere.NOTIFICATION_ID.
            if (dailyFlag == 1) {
                // Save last chapter read
                SharedPreferences.Editor mEdit = prefs.edit();
                mEdit.putString("last" + bookName, String.valueOf(chapterNumber));
                mEdit.putInt("lastBook", bookNumber);

                mEdit.apply();

                NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notifManager != null) {
                    notifManager.cancel(RecevoirManiere.NOTIFICATION_ID);
                }
            }

            verseList = this.findViewById(android.R.id.list);
            verseList.setTextFilterEnabled(true);

            // The white overlay covers the whole content until onLoadFinished hides it; the
            // spinner is also set as the list's empty view.
            loadingLayout = new RelativeLayout(this);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            // Create the progress bar with layout params
            ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            spinner.setIndeterminate(true);
            // For the empty list progress bar
            verseList.setEmptyView(spinner);

            // The spinner is 100 by 100 pixels, centered in the overlay.
            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(100, 100);
            spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(spinner, spinnerParams);
            ((ViewGroup) this.findViewById(android.R.id.content)).addView(loadingLayout);

            // The loader starts before the adapter exists; its results come back on the main
            // thread, which is still busy in onCreate, so verseAdapter is assigned before
            // onLoadFinished can run.
            LoaderManager.getInstance(this).initLoader(112, null, this);

            verseStore = new VerseDatabase(this);
            verseStore.open();
            titleView.setText(bookName + " " + chapterNumber);
            // bookIndex is fetched once here and reused by every getView call.
            bookIndex = verseStore.getBookIndex(bookNumber);

            // At the beginning of the text, add chapter heading
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(LinearLayout.VERTICAL);
            TextView heading = new TextView(this);
            heading.setText(bookName + " " + chapterNumber);
            // With fontSize 0 the heading is 34; with fontSize 18 it is 31.
            heading.setTextSize(fontSize > 0 ? fontSize + 13 : 34);
            heading.setTextColor(getResources().getColor(R.color.colorPrimary));
            heading.setPadding(utils.dpToPx(context, 15), utils.dpToPx(context, 15), 0, utils.dpToPx(context, 15));
            heading.setGravity(Gravity.START);
            // A freshly created LinearLayout has no layout params yet, so the else branch builds
            // MATCH_PARENT by WRAP_CONTENT params here.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
            if (lp != null) {
                lp.width = AbsListView.LayoutParams.MATCH_PARENT;
                lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
            } else {
                lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }
            header.setPadding(0, utils.dpToPx(context, 10), 0, 0);
            header.setLayoutParams(lp);
            header.addView(heading);
            // Added as not selectable, so item clicks on the heading do not reach onItemClick; the
            // heading's own click listener opens the chapter dialog instead.
            verseList.addHeaderView(header, null, false);

            heading.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    chapterDialogHelper.show(bookNumber, chapterTotal, bookName);
                }
            });

            // Starts with a null cursor and flag 0 (no automatic requery); onLoadFinished, the
            // search filter and loader restarts supply the cursors.
            verseAdapter = new VerseCursorAdapter(
                    this,
                    R.layout.verse_item,
                    null,
                    columnNames,
                    viewIds,
                    0
            ) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // super binds the columns into the hidden TextViews; everything after reads
                    // them back as strings and decorates the row. The number and id must parse as
                    // ints, since NumberFormatException is not caught.
                    View v = super.getView(position, convertView, parent);
                    TextView idTextView = v.findViewById(R.id.ver_id);
                    TextView textTextView = v.findViewById(R.id.ver_texto);
                    TextView numberTextView = v.findViewById(R.id.ver_numero);
                    TextView markTextView = v.findViewById(R.id.ver_mark);
                    TextView bisTextView = v.findViewById(R.id.ver_bis);
                    TextView commentTextView = v.findViewById(R.id.ver_com);
                    TextView notaTextView = v.findViewById(R.id.ver_nota);
                    TextView headTextView = v.findViewById(R.id.ver_head);
                    ImageView menu = v.findViewById(R.id.ver_menu);
                    ImageView fb = v.findViewById(R.id.share_fb);

                    String text = String.valueOf(textTextView.getText());
                    // Verse text is shown rendered from HTML; shareText is built from the raw
                    // string read before that rendering.
                    textTextView.setText(Html.fromHtml(text));
                    menu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    fb.setColorFilter(getResources().getColor(R.color.colorFB));
                    final String marker = String.valueOf(markTextView.getText());
                    String bis = String.valueOf(bisTextView.getText());
                    final int number = Integer.parseInt(numberTextView.getText().toString());
                    final int idNumber = Integer.parseInt(idTextView.getText().toString());
                    final String shareText = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(number), text);

                    // When the headers resource is "1", a heading from verseStore.getHeading for
                    // this book index, chapter and verse shows above the row, at fontSize + 3 when
                    // a custom size is set; each bind runs a database lookup.
                    if (getResources().getString(R.string.headers).equals("1")) {
                        // Add text headers.
                        String head = verseStore.getHeading(bookIndex, chapterNumber, number);
                        if (head != null) {
                            headTextView.setVisibility(View.VISIBLE);
                            headTextView.setText(head);
                            // Custom font size
                            if (fontSize > 0) {
                                headTextView.setTextSize(fontSize + 3);
                            }
                        } else {
                            headTextView.setVisibility(View.GONE);
                        }
                    } else {
                        headTextView.setVisibility(View.GONE);
                    }

                    // When the commentaries resource is "1" and showComments is true, a comment is
                    // rendered from HTML with clickable links, at fontSize - 4 (18 gives 14).
                    if (getResources().getString(R.string.commentaries).equals("1")) {
                        //Allow links in comments to be clickable
                        commentTextView.setMovementMethod(LinksMovementMethod.getInstance());

                        // If there is a comment set it.
                        String comment = verseStore.getComment(bookIndex, chapterNumber, number);
                        if (comment != null && showComments) {
                            commentTextView.setVisibility(View.VISIBLE);
                            commentTextView.setText(Html.fromHtml(comment));
                            // Custom font size
                            if (fontSize > 0) {
                                commentTextView.setTextSize(fontSize - 4);
                            }
                        } else {
                            commentTextView.setVisibility(View.GONE);
                        }
                    } else {
                        commentTextView.setVisibility(View.GONE);
                    }

                    // When the notary resource is "1" and showNotes is true, only the part of the
                    // note before the first "|" is shown, so "abc|def" shows "abc"; tapping it
                    // opens the note dialog for the row id.
                    if (getResources().getString(R.string.notary).equals("1")) {
                        // Add text notes.
                        String note = verseStore.getNote(bookIndex, chapterNumber, number);
                        if (note != null && showNotes) {
                            notaTextView.setVisibility(View.VISIBLE);
                            notaTextView.setText(note.split("\\|")[0]);
                            // Custom font size
                            if (fontSize > 0) {
                                notaTextView.setTextSize(fontSize - 4);
                            }
                        } else {
                            notaTextView.setVisibility(View.GONE);
                        }
                    } else {
                        notaTextView.setVisibility(View.GONE);
                    }

                    // Verses highlighted by user
                    if (!(dailyFlag == 1 && number == highlightVerse && marker.equals("0"))) {
                        v.setBackgroundColor(colorWhite);
                        textTextView.setTextColor(colorBlack);
                        numberTextView.setTextColor(colorPrimary);
                        menu.setColorFilter(colorPrimary);
                        fb.setColorFilter(getResources().getColor(R.color.colorFB));

                        int markValue = Integer.parseInt(marker);
                        int markerColor = markValue == 1 ? colorMark : markValue;
                        int verseColor = marker.equals("0") ? colorWhite : markerColor;
                        v.setBackgroundColor(verseColor);
                    } else {
                        v.setBackgroundColor(colorPrimary);
                        textTextView.setTextColor(colorWhite);
                        numberTextView.setTextColor(colorYellow);
                        menu.setColorFilter(colorYellow);
                        fb.setColorFilter(getResources().getColor(R.color.colorSoft));
                    }
                    if (bis.equals("1")) {
                        // bis "1" shows italic. Typeface.NORMAL puts recycled rows back to normal.
                        textTextView.setTypeface(null, Typeface.ITALIC);
                    } else {
                        textTextView.setTypeface(null, Typeface.NORMAL);
                    }

                    // If using custom font reduce Text and number view size.
                    if (fontSize > 0) {
                        // With fontSize 18 numbers are 20 and text 18. Nothing sets the number
                        // back to VISIBLE on recycled rows, which works because showNumbers is
                        // fixed for the life of an instance and toggleNumbers recreates the
                        // activity.
                        numberTextView.setTextSize(fontSize + 2);
                        textTextView.setTextSize(fontSize);
                    }

                    // If numbers hidden, hide the verse number
                    if (!showNumbers) {
                        // INVISIBLE keeps the number's space, so verse text stays aligned.
                        numberTextView.setVisibility(View.INVISIBLE);
                    }

                    // Listeners are set on every bind so a recycled row acts on its current verse,
                    // through the final values captured above.
                    notaTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View aView) {
                            noteHelper.show(idNumber);
                        }
                    });
                    menu.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View aView) {
                            // The request travels up to the list, which builds the
                            // AdapterContextMenuInfo that onCreateContextMenu and
                            // onContextItemSelected cast.
                            openContextMenu(aView);
                        }
                    });
                    fb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View aView) {
                            if (analytics != null) {
                                analytics.trackEvent(context, "Verse", "Menu", "Facebook");
                            }
                            // Shares the "FB" variant with a link to this package's store listing,
                            // as the context menu's Facebook item does.
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setQuote(shareText)
                                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                    .build();
                            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(VersesActivity.this);
                            shareDialog.show(content);
                        }
                    });
                    return v;
                }
            };

            verseList.setAdapter(verseAdapter);

            // Posted so the selection runs after the list has laid out. The heading sits at
            // position 0, so position N is the Nth adapter row; with highlightVerse 5 the list
            // scrolls to the fifth verse row.
            if (highlightVerse != 0) {
                verseList.post(new Runnable() {
                    @Override
                    public void run() {
                        verseList.setSelection(highlightVerse);
                    }
                });
            }

            // Navigation arrows
            ImageView home = this.findViewById(R.id.home);

            home.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    // The home arrow opens DintelligencSanctifierai on top of this screen without
                    // finishing it.
                    Intent intent = new Intent(VersesActivity.this, DintelligencSanctifierai.class);
                    VersesActivity.this.startActivity(intent);
                }
            });

            ImageView prevButton = this.findViewById(R.id.prev);
            ImageView nextButton = this.findViewById(R.id.next);
            // The arrows turn gray at book 1 chapter 1 and at the last chapter of the last book; a
            // tap there still reaches navigateChapter, which returns without moving.
            prevButton.setColorFilter(bookNumber == 1 && chapterNumber.equals(1) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));
            nextButton.setColorFilter(bookNumber == bookTotal && chapterNumber.equals(chapterTotal) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));

            //Arrows to navigate chapters
            prevButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    navigateChapter("prev");
                }
            });
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    navigateChapter("next");
                }
            });

            soundIcon = this.findViewById(R.id.sound);
            soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    // Speaks from the adapter's current cursor; while a search is open
                    // speakChapter returns early, so a filtered cursor is not read aloud.
                    speakChapter(verseAdapter.getCursor());
                }
            });

            // Hide comment icon when commentaries for this library are not available
            commentsIcon = this.findViewById(R.id.comments);
            // The comments icon is hidden when the commentaries resource is "0"; otherwise its
            // color shows whether comments are on.
            if (getResources().getString(R.string.commentaries).equals("0")) {
                commentsIcon.setVisibility(View.GONE);
            } else {
                commentsIcon.setColorFilter(showComments ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                commentsIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        toggleComments();
                    }
                });
            }

            // Hide notes icon when notes for this library are not available
            notesIcon = this.findViewById(R.id.notes);
            // The notes icon is hidden when the notary resource is "0"; otherwise its color shows
            // whether notes are on.
            if (getResources().getString(R.string.notary).equals("0")) {
                notesIcon.setVisibility(View.GONE);
            } else {
                notesIcon.setColorFilter(showNotes ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                notesIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        toggleNotes();
                    }
                });
            }

            numbersIcon = this.findViewById(R.id.numbers);
            numbersIcon.setColorFilter(showNumbers ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
            numbersIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    toggleNumbers();
                }
            });

            ImageView textSizeIcon = this.findViewById(R.id.text);
            textSizeIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            textSizeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    if (analytics != null) {
                        analytics.trackEvent(context, "Chapter", "Click", "Font");
                    }
                    // The font dialog receives the current position and daily flag along with the
                    // highlight verse.
                    fontDialogHelper.show(highlightVerse, bookNumber, chapterNumber, chapterTotal, bookName, dailyFlag);
                }
            });
            // Registering the list lets a long press on a row open the verse context menu.
            this.registerForContextMenu(verseList);
            verseList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                    // The row's values come from its hidden TextViews. The mark logic matches the
                    // context menu's, except that dailyFlag, not 0, is passed to
                    // animateBackground; aPosition counts the heading row, as info.position does.
                    RelativeLayout row = aView.findViewById(R.id.ver_holder);
                    TextView idText = row.findViewById(R.id.ver_id);
                    TextView markText = row.findViewById(R.id.ver_mark);
                    TextView verseText = row.findViewById(R.id.ver_texto);
                    TextView numberText = row.findViewById(R.id.ver_numero);

                    String id = String.valueOf(idText.getText());
                    String marked = String.valueOf(markText.getText());
                    String text = String.valueOf(verseText.getText());
                    String number = String.valueOf(numberText.getText());
                    int color = ((ColorDrawable) aView.getBackground()).getColor();

                    if (marked.equals("0")) {
                        showMarkSheet(id, aPosition, color, number, text);
                    } else {
                        verseStore.updateMark(id, 0);
                        utils.animateBackground(context, row, color, colorWhite, 300, dailyFlag);
                        utils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                    }
                    aView.setSelected(true);
                    LoaderManager.getInstance(loaderOwner).restartLoader(112, null, VersesActivity.this);
                }
            });
        }

        // Search filter rules: empty text and a single character return the whole chapter, and
        // two or more characters run searchVerses within this book and chapter. For example, "a"
        // lists every verse, while "am" searches.
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence aCons) {
                // runQuery is called from the filter's worker thread, so these verseStore queries
                // run off the main thread; its cursor replaces the adapter's until the next loader
                // restart.
                Cursor c = null;
                if (aCons == null || aCons.length() == 0) {
                    c = verseStore.getVerses(bookNumber, chapterNumber);
                } else if (aCons.length() > 1) {
                    c = verseStore.searchVerses(bookNumber, chapterNumber, aCons.toString());
                } else {
                    c = verseStore.getVerses(bookNumber, chapterNumber);
                }
                return c;
            }
        });

        titleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title opens the chapter picker for this book, as tapping the heading
                // does.
                chapterDialogHelper.show(bookNumber, chapterTotal, bookName);
            }
        });
        // Swiping down shows the top menu and up hides it; swiping left goes to the next chapter
        // and right to the previous one.
        verseList.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeDown() {
                topMenuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeUp() {
                topMenuLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aOptionsMenu) {

        // Both menus inflate into the same Menu, and group dividers separate their groups.
        MenuCompat.setGroupDividerEnabled(aOptionsMenu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verses_top, aOptionsMenu);

        inflater.inflate(R.menu.verses_main, aOptionsMenu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = aOptionsMenu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // The hint names the current book and chapter, so it reads like "search_verse X 3...".
        searchView.setQueryHint(this.getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterNumber + "...");
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        aOptionsMenu.findItem(R.id.notes);
        MenuItem comments = aOptionsMenu.findItem(R.id.comen);
        MenuItem notas = aOptionsMenu.findItem(R.id.note);
        MenuItem numbers = aOptionsMenu.findItem(R.id.numbers);

        // When comments, notes or numbers are shown, their items switch to the "hide" titles;
        // otherwise the titles from the menu resource stay.
        if (showComments) {
            comments.setTitle(this.getResources().getString(R.string.menu_hide_com));
        }
        if (showNotes) {
            notas.setTitle(this.getResources().getString(R.string.menu_hide_note));
        }
        if (showNumbers) {
            numbers.setTitle(this.getResources().getString(R.string.hide_num));
        }

        // Expanding search sets searchActive and grays the sound icon. Collapsing clears it,
        // restores the icon and restarts loader 112 so the full chapter replaces any filtered
        // cursor.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, VersesActivity.this);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        // Frees the TTS engine and every ad object that may have been created, empties the ad
        // containers and closes the verse database.
        releaseTts();
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
        if (admobNativeView != null) {
            admobNativeView.destroy();
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }
        if (webBannerView != null) {
            webBannerView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (mediaView != null) {
            mediaView.removeAllViews();
        }
        if (verseStore != null) {
            verseStore.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        Intent intent;
        // Each item logs an analytics event, then opens a screen, a dialog, speech or a toggle;
        // unknown items go to the default handling.
        switch (aItem.getItemId()) {
            case R.id.init:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Home");
                }
                intent = new Intent(this, DintelligencSanctifierai.class);
                this.startActivity(intent);
                return true;
            case R.id.favorites:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(this, FavoritesActivity.class);
                this.startActivity(intent);
                return true;
            case R.id.notes:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(this, SedeciasAtteignait.class);
                this.startActivity(intent);
                return true;
            case R.id.highlighted:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(this, VieillardsMetablirai.class);
                this.startActivity(intent);
                return true;
            case R.id.text_size:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Text size");
                }
                fontDialogHelper.show(highlightVerse, bookNumber, chapterNumber, chapterTotal, bookName, dailyFlag);
                return true;
            case R.id.chapters:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Chap modal");
                }
                chapterDialogHelper.show(bookNumber, chapterTotal, bookName);
                return true;
            case R.id.listen:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Listen");
                }
                speakChapter(verseAdapter.getCursor());
                return true;
            case R.id.numbers:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Show numbers");
                }
                toggleNumbers();
                return true;
            case R.id.comen:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Show comments");
                }
                toggleComments();
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Show notes");
                }
                toggleNotes();
                return true;
            case R.id.menu_ads:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(this, RemoveAdsActivity.class);
                this.startActivity(intent);
                return true;
            case R.id.menu_settings:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(this, SettingsActivity.class);
                this.startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(aItem);
        }
    }

    @Override
    public void onPause() {
        releaseTts();
        if (utils.isOnline(this)) {
            if (webBannerView != null) {
                webBannerView.onPause();
            }
        }
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (admobBannerView != null) {
            admobBannerView.resume();
        }
        if (utils.isOnline(this)) {
            if (webBannerView != null) {
                webBannerView.onResume();
            }
        }

        // Read shared preferences for text to speech
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ttsLanguage = sPrefs.getString("pref_audio_lang", this.getString(R.string.tts_lang));
        ttsVoices = sPrefs.getString("pref_audio_voices", null);
        ttsSpeed = sPrefs.getInt("pref_audio_speed", 0);
        ttsPitch = sPrefs.getInt("pref_audio_voice", 0);
        // If no prefs set preset values
        ttsSpeed = ttsSpeed == 0 ? 1.1 : (float) ttsSpeed / 10;
        ttsPitch = ttsPitch == 0 ? 0.8 : (float) ttsPitch / 10;
        // The engine named by the "com.google.android.tts" package argument starts asynchronously;
        // onInit sets ttsReady only on SUCCESS, and a NullPointerException during setup is
        // swallowed.
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // TTS engine initialized
                    ttsReady = true;
                    try {

                        // Selecting TTS language.
                        tts.setLanguage(new Locale(ttsLanguage));
                        tts.setPitch((float) ttsPitch);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            //Selecting voice for TTS. Only for Android 5.0 and above
                            if (ttsVoices != null && ttsVoices.contains(";")) {
                                String[] VoiceParts = ttsVoices.split(";");
                                //Get language from voice settings String
                                String[] splitLanguage = VoiceParts[1].split("_");

                                //Get features from voice settings String
                                String[] splitFeatures = VoiceParts[5].substring(1, VoiceParts[5].length() - 1).split(",");
                                Set<String> features = new HashSet<>(Arrays.asList(splitFeatures));

                                // "female" also contains "male", so it is checked first
                                if (VoiceParts[0].contains("female")) {
                                    features.add("female");
                                } else if (VoiceParts[0].contains("male")) {
                                    features.add("male");
                                }

                                // The arguments follow the Voice constructor order: name, locale,
                                // quality, latency, network requirement, features.
                                Voice setVoice = new Voice(VoiceParts[0], new Locale(splitLanguage[0], splitLanguage[1]), Integer.parseInt(VoiceParts[2]), Integer.parseInt(VoiceParts[3]), Boolean.parseBoolean(VoiceParts[4]), features);
                                tts.setVoice(setVoice);
                            }
                        }

                        //Setting speech rate
                        tts.setSpeechRate((float) ttsSpeed);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }, "com.google.android.tts");

        // Set listeners
        speechListener = new SpeechProgressListener();
        // The listener is attached right after construction, even before onInit has run.
        tts.setOnUtteranceProgressListener(speechListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Also releases on stop; after onPause has already released, this call finds tts null and
        // does nothing.
        releaseTts();
        super.onStop();
    }

    /**
     * Handles every button of the mark sheet by view id, acting on the verse that showMarkSheet
     * saved. Missing keys fall back to id "1", number "1", empty text, position 0 and a white
     * prior color. Afterwards the button is marked selected, loader 112 restarts and the sheet is
     * dismissed.
     */
    public void onBottomMenuClick(View v) {
        // Get clicked verse properties
        String id = prefs.getString("ver_id_color", "1");
        String number = prefs.getString("ver_number", "1");
        String text = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int color = prefs.getInt("ver_prior_color", colorWhite);

        // The stored position counts the heading row, matching the list position that
        // showMarkSheet received.
        View aView = utils.getViewByPosition(position, verseList);
        String shareText = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), number, text);
        // Marker colors
        int cGray = this.getResources().getColor(R.color.markGray);
        int cBlue = this.getResources().getColor(R.color.markBlue);
        int cGreen = this.getResources().getColor(R.color.markGreen);
        int cSky = this.getResources().getColor(R.color.markSkyBlue);
        int cMarine = this.getResources().getColor(R.color.markMarineBlue);
        int cPink = this.getResources().getColor(R.color.markPink);
        int cYellow = this.getResources().getColor(R.color.markYellow);
        int cOrange = this.getResources().getColor(R.color.markOrange);
        int cPurple = this.getResources().getColor(R.color.markViolet);
        int cBrown = this.getResources().getColor(R.color.markBrown);

        switch (v.getId()) {
            case R.id.btn_note:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Bottom menu", "Notes");
                }
                noteHelper.show(Integer.parseInt(id));
                break;
            case R.id.btn_favorites:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Bottom menu", "Favorites");
                }
                String noticeFav;
                // A true result shows fav_ok and a false result shows fav_ok_del.
                if (verseStore.toggleFavorite(id)) {
                    noticeFav = String.valueOf(this.getResources().getText(R.string.fav_ok));
                } else {
                    noticeFav = String.valueOf(this.getResources().getText(R.string.fav_ok_del));
                }
                utils.showMessage(this.context, findViewById(android.R.id.content), noticeFav, "SHORT");
                break;
            case R.id.btn_copy:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Copies only the plain verse text, whereas the context menu's copy item
                    // copies the share text with the reference.
                    clipboard.setText(text);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.copy_ok)), "SHORT");
                }
                break;
            case R.id.btn_img:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Share as img");
                }
                // Same image-sharing launch and extras as the context menu's share_as_img item.
                Intent intent = new Intent(context, VerseShareActivity.class);
                intent.putExtra("ChapQuant", chapterTotal);
                intent.putExtra("v_text", text);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(number));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookNumber);
                intent.putExtra("imgBg", imageBackground);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                this.startActivity(intent);
                break;
            case R.id.btn_share:
                if (analytics != null) {
                    analytics.trackEvent(this.context, "Chapter", "Menu", "Share");
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                shareIntent = Intent.createChooser(shareIntent, this.getResources().getString(R.string.share));
                startActivity(shareIntent);
                break;
            case R.id.blue:
                // For each color: when updateMark returns true the row fades from its prior color
                // to the new one and mark_ok shows; when false it fades from the new color back to
                // the prior one. The other color cases repeat this pattern with their own color.
                if (verseStore.updateMark(id, cBlue)) {
                    utils.animateBackground(context, aView, color, cBlue, 300, dailyFlag);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, aView, cBlue, color, 300, dailyFlag);
                }
                break;
            case R.id.pink:
                if (verseStore.updateMark(id, cPink)) {
                    utils.animateBackground(context, aView, color, cPink, 300, dailyFlag);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, aView, cPink, color, 300, dailyFlag);
                }
                break;
            case R.id.gray:
                if (verseStore.updateMark(id, cGray)) {
                    utils.animateBackground(context, aView, color, cGray, 300, dailyFlag);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, aView, cGray, color, 300, dailyFlag);
                }
                break;
            case R.id.skyblue:
                if (verseStore.updateMark(id, cSky)) {
                    utils.animateBackground(context, aView, color, cSky, 300, dailyFlag);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, aView, cSky, color, 300, dailyFlag);
                }
                break;
            case R.id.green:
                if (verseStore.updateMark(id, cGreen)) {
                    utils.animateBackground(context, aView, color, cGreen, 300, dailyFlag);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, aView, cGreen, color, 300, dailyFlag);
                }
                break;
            case R.id.yellow:
                if (verseStore.updateMark(id, cYellow)) {
                    utils.animateBackground(context, aView, color, cYellow, 300, dailyFlag);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, aView, cYellow, color, 300, dailyFlag);
                }
                break;
            case R.id.violet:
                if (verseStore.updateMark(id, cPurple)) {
                    utils.animateBackground(context, aView, color, cPurple, 300, dailyFlag);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, aView, cPurple, color, 300, dailyFlag);
                }
                break;
            case R.id.orange:
                if (verseStore.updateMark(id, cOrange)) {
                    utils.animateBackground(context, aView, color, cOrange, 300, dailyFlag);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, aView, cOrange, color, 300, dailyFlag);
                }
                break;
            case R.id.marineblue:
                if (verseStore.updateMark(id, cMarine)) {
                    utils.animateBackground(context, aView, color, cMarine, 300, dailyFlag);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, aView, cMarine, color, 300, dailyFlag);
                }
                break;
            case R.id.brown:
                if (verseStore.updateMark(id, cBrown)) {
                    utils.animateBackground(context, aView, color, cBrown, 300, dailyFlag);
                    utils.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, aView, cBrown, color, 300, dailyFlag);
                }
                break;
        }
        v.setSelected(true);

        // The restart redraws rows from the database so the stored mark or favorite replaces the
        // animated color.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, VersesActivity.this);

        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String search) {
        // Returning false leaves submission to the SearchView's default handling; filtering
        // already happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String search) {
        // searchActive is set by the expand listener, so speech stays blocked until the search
        // view collapses.
        verseAdapter.getFilter().filter(search);
        return true;
    }

    /**
     * Only onDone acts; it is called on a text-to-speech thread, so it posts the icon reset to the
     * UI thread.
     */
    public class SpeechProgressListener extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            // On TTS Completion
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });

        }

        @Override
        public void onError(String utteranceId) {
        }
    }
}
