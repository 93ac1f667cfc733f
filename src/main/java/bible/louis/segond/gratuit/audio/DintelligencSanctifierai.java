/*
 * Shows a home screen with a grid of books. The books come from a CursorLoader that queries one of
 * three content URIs, and the URI is chosen by tabs. onCreate reads stored settings, applies night
 * mode and counts launches that came from the splash or intro screens. It also wires tab taps and
 * left/right swipes to restart the loader and schedules a delayed network request. selectTab must
 * set mCurrentTab before the loader is created or restarted, because onCreateLoader reads it.
 * Tapping a book stores its number and opens the reading screen, onResume opens a screen named by
 * stored extra data, and the back key shows an exit dialog.
 */
package bible.louis.segond.gratuit.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DintelligencSanctifierai extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Stored night-mode value, read from "modType" at creation and changed by the night menu item
     * before the activity is recreated.
     */
    int themeMode;
    /**
     * Exit-ad interval from "exits", falling back to the exit_inter resource; zero or less means
     * the exit ad is never tried.
     */
    int exitInterval;
    int alarmSet;
    /**
     * Launch count from "numRun", raised only for launches whose "Ref" extra is Splash or
     * IntroActivity.
     */
    int runCount;
    /**
     * Number of the last opened book, used by selectTab to scroll the grid back to it.
     */
    int lastBook;
    /**
     * Static boundary between the two split tabs, parsed from the last_nt_book string resource in
     * onCreate; books up to it belong to the oldBooks tab, and newBooks positions are offsets past
     * it.
     */
    public static int lastNtBook;
    private Context context;
    private AppCompatActivity activity;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils appHelper = AppUtils.INSTANCE;
    // SharedPreferences object
    private SharedPreferences prefs;
    // SharedPreferences editor
    private SharedPreferences.Editor prefsEditor;
    /**
     * Read from "isPurchased"; when true the exit dialog skips the exit ad.
     */
    private boolean purchased;
    /**
     * Name of a screen to open on resume, read from "ExtraData"; set to null once a matching
     * screen has been started or the activity is destroyed.
     */
    private String extraData;
    /**
     * Used only to post and remove the delayed request runnable.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    private com.android.volley.RequestQueue adConfigQueue;
    /**
     * Kept so onPause and onDestroy can remove the pending post by identity.
     */
    private Runnable adConfigRunnable;

    /**
     * This is the Adapter being used to display the list's data.
     */
    private VerseCursorAdapter mAdapter;

    // Columns shown in each grid item
    private final String[] mProjection =
            {
                    "_id", "nombre"
            };

    /**
     * Holds one of the three URI constants from SacrificateuPremier, so clickAdjacentTab can
     * compare by reference; it stays null until selectTab gets a known tab name.
     */
    private Uri mCurrentTab;
    private TextView tabAll, tabFirst, tabSecond, bookNumber, bookName, title;
    private GridView librosList;
    /**
     * Launch source from the "Ref" extra, with "nulo" used when the extra is absent or empty so
     * later equals calls never see null.
     */
    private String source = "nulo";

    // Provides an identifier for the incoming column names
    private final int[] mTo = new int[]
            {
                    R.id.fhommesMains, R.id.libro_name
            };

    /**
     * Waits 200 ms, which gives the grid time to lay out. It treats position as one-based: it
     * checks item position - 1, then scrolls so that item sits a little below the top. For
     * example, position 10 checks index 9 and scrolls index 7 to the top over 120 ms. A position
     * of 0 checks nothing.
     */
    public void scrollToBook(GridView lv, final int position) {
        lv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position > 0) {
                    lv.setSelection(position - 1);
                    lv.setItemChecked(position - 1, true);
                }
                lv.smoothScrollToPositionFromTop(position - 3, 0, 120);
            }
        }, 200);
    }

    /**
     * Highlights one tab and whitens the other two. It also switches mCurrentTab and scrolls to
     * lastBook, converted to that tab's positions. With lastNtBook 39 and lastBook 43, oldBooks
     * scrolls to 0 because 43 > 39, and newBooks scrolls to 43 - 39 = 4. An unknown name changes
     * nothing.
     */
    public void selectTab(String tab) {
        switch (tab) {
            case "allBooks":
                tabAll.setBackgroundResource(R.drawable.top_border_bottom_selected);
                tabSecond.setBackgroundResource(0);
                tabFirst.setBackgroundResource(0);
                tabAll.setTextColor(getResources().getColor(R.color.colorYellow));
                tabSecond.setTextColor(Color.WHITE);
                tabFirst.setTextColor(Color.WHITE);
                mCurrentTab = SacrificateuPremier.ALL_BOOKS_URI;
                scrollToBook(librosList, lastBook);
                break;
            case "oldBooks":
                tabFirst.setBackgroundResource(R.drawable.top_border_bottom_selected);
                tabSecond.setBackgroundResource(0);
                tabAll.setBackgroundResource(0);
                tabAll.setTextColor(Color.WHITE);
                tabSecond.setTextColor(Color.WHITE);
                tabFirst.setTextColor(getResources().getColor(R.color.colorYellow));
                mCurrentTab = SacrificateuPremier.OLD_BOOKS_URI;
                if (lastBook <= lastNtBook) {
                    scrollToBook(librosList, lastBook);
                } else {
                    scrollToBook(librosList, 0);
                }
                break;
            case "newBooks":
                tabSecond.setBackgroundResource(R.drawable.top_border_bottom_selected);
                tabAll.setBackgroundResource(0);
                tabFirst.setBackgroundResource(0);
                tabAll.setTextColor(Color.WHITE);
                tabSecond.setTextColor(getResources().getColor(R.color.colorYellow));
                tabFirst.setTextColor(Color.WHITE);
                mCurrentTab = SacrificateuPremier.NEW_BOOKS_URI;
                if (lastBook >= lastNtBook) {
                    scrollToBook(librosList, lastBook - lastNtBook);
                } else {
                    scrollToBook(librosList, 0);
                }
                break;
        }
    }

    /**
     * Moves to the neighbouring tab in a cycle. "next" goes all → first → second → all and "prev"
     * goes the other way. It works by performClick, so the target tab's listener saves the tab,
     * calls selectTab and restarts the loader. It does nothing while mCurrentTab is null.
     */
    public void clickAdjacentTab(String direction) {
        TextView tab;
        switch (direction) {
            case "prev":
                if (mCurrentTab == SacrificateuPremier.ALL_BOOKS_URI) {
                    tab = tabSecond;
                } else if (mCurrentTab == SacrificateuPremier.OLD_BOOKS_URI) {
                    tab = tabAll;
                } else if (mCurrentTab == SacrificateuPremier.NEW_BOOKS_URI) {
                    tab = tabFirst;
                } else {
                    return;
                }
                tab.performClick();
                break;
            case "next":
                if (mCurrentTab == SacrificateuPremier.ALL_BOOKS_URI) {
                    tab = tabFirst;
                } else if (mCurrentTab == SacrificateuPremier.OLD_BOOKS_URI) {
                    tab = tabSecond;
                } else if (mCurrentTab == SacrificateuPremier.NEW_BOOKS_URI) {
                    tab = tabAll;
                } else {
                    return;
                }
                tab.performClick();
                break;

        }
    }


    /**
     * Replaces the default back behaviour with a cancelable exit dialog that has three buttons.
     */
    @Override
    public void onBackPressed() {


        final Dialog dialog = new Dialog(this, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout exitLayout = (LinearLayout) (LayoutInflater.from(this)).inflate(R.layout.tribun_dentre, null);

        Button btnExitYes = exitLayout.findViewById(R.id.yes);
        Button btnOther = exitLayout.findViewById(R.id.more);
        Button btnExitNo = exitLayout.findViewById(R.id.no);
        dialog.setContentView(exitLayout);

        dialog.show();

        btnExitYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // The exit ad is tried only when the interval is positive, the device is online,
                // nothing is purchased and the application counter is above 1. In that branch this
                // code does not finish the activity itself.
                if (exitInterval > 0 && appHelper.isOnline(context) && !purchased && ((BibleApplication) getApplication()).getCounter() > 1) {
                    appHelper.showExitAd(exitInterval, context);
                } else {
                    appHelper.setRunning(getApplicationContext(), false);
                    // finishAffinity closes this activity and those below it in the same task.
                    finishAffinity();
                }
            }
        });
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit_url page in a viewer and then closes the app, the same way the
                // plain exit does.
                dialog.dismiss();
                if (analytics != null) {
                    analytics.trackEvent(context, "Exit menu", "Button", "More");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(intent);
                appHelper.setRunning(getApplicationContext(), false);
                finishAffinity();

            }
        });
        btnExitNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The tab is selected before initLoader because onCreateLoader reads
        // mCurrentTab, and the title view is inflated before its click listener is set.
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.racine_disentils);

        context = this;
        activity = this;
        appHelper.setupWindow(this, getWindow());

        tabAll = findViewById(R.id.allBooks);
        tabFirst = findViewById(R.id.oldBooks);
        tabSecond = findViewById(R.id.newBooks);
        LinearLayout topMenu;
        // Throws NumberFormatException if the last_nt_book resource is not an integer; when it is
        // below 30 the tab bar is hidden and only the current tab's books show.
        lastNtBook = Integer.parseInt(context.getString(R.string.last_nt_book));
        topMenu = findViewById(R.id.topMenu);
        if (lastNtBook < 30) {
            topMenu.setVisibility(View.GONE);
        }

        // default shared preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        prefs = appHelper.getPreferences(context);

        int fontSize = prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "allBooks");
        runCount = prefs.getInt("numRun", 0);
        alarmSet = prefs.getInt("isAlarm", 0);
        themeMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        // Read before setDefaultValues runs below, so on a first launch the value comes from
        // appHelper.getDefaultVerseTime() rather than the XML defaults.
        String verTime = sharedPref.getString("verTime", appHelper.getDefaultVerseTime());
        exitInterval = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        purchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");

        boolean locationEnabled = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean phoneStateEnabled = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        // Evaluates to false below API 23 because of the short-circuit, so canDrawOverlays is only
        // called where it exists.
        boolean overlayEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);

        // Mirrors the current permission states into the default preferences each time the screen
        // is created, presumably for the settings screen to read.
        sharedPref.edit().putBoolean("pref_perm_location", locationEnabled).apply();
        sharedPref.edit().putBoolean("pref_perm_state", phoneStateEnabled).apply();
        sharedPref.edit().putBoolean("pref_perm_overlay", overlayEnabled).apply();

        // Adds the app-wide default preferences
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        // Get preferences editor
        prefsEditor = prefs.edit();

        // Applies the stored mode before any views are themed; the night menu item later changes
        // it and recreates the activity.
        AppCompatDelegate.setDefaultNightMode(themeMode);


        // Get the launch source
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if ((extras != null) && !extras.isEmpty()) {
            source = extras.getString("Ref");
        }

        if (source == null || source.isEmpty()) {
            source = "nulo";
        }

        if (analytics != null) { // log screen view
            analytics.trackScreen(this, "Home");
        }


        // Only launches tagged Splash or IntroActivity count toward runCount and may schedule the
        // daily alarm or show a promo.
        if (source.equals("Splash") || source.equals("IntroActivity")) {
            appHelper.trackLaunch(context, analytics, "tool");

            // Count the number of launches of the app
            runCount++;
            prefs.edit().putInt("numRun", runCount).apply();

            if (alarmSet == 0 && getResources().getString(R.string.notification).equals("1")) {
                // Expects "hour:minute" text and rebuilds it from the parsed integers, which drops
                // leading zeros: "07:05" becomes "7:5". Text without a colon throws
                // ArrayIndexOutOfBoundsException.
                String[] verseTime = verTime.split(":");
                int minutes = Integer.parseInt(verseTime[1]);
                int hour = Integer.parseInt(verseTime[0]);
                String time = hour + ":" + minutes;
                appHelper.setAlarm(1, time, context, "day", "RecevoirManiere", 1, "verTime");

                // Indicate that the alarm has now been set
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // The promo appears only on these launch counts, with gaps widening from 2 to 6
            // launches, and only while online.
            if ((runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 || runCount == 12 || runCount == 15 || runCount == 18 || runCount == 22 || runCount == 27 || runCount == 33 || runCount == 38) && appHelper.isOnline(context) && source != null) {
                if (analytics != null) {
                    appHelper.showPromo(analytics, context, this);
                }
            }
        }

        // Custom title view for the action bar
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {

            View toolBarView = LayoutInflater.from(this).inflate(R.layout.crierent_autres, null);
            title = toolBarView.findViewById(R.id.toolbar_title);


            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setCustomView(toolBarView);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setElevation(0);

            // title stays null if there is no action bar, and the title click listener set further
            // down needs it.
            title.setText(getResources().getString(R.string.title));
        }

        // Opens List of Books
        // Gets a handle to the GridView
        librosList = findViewById(R.id.librosList);
        librosList.setTextFilterEnabled(true);
        // Selects the last used tab
        selectTab(lastTab);


        // Starts the books loader
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // Column "_id" is bound to fhommesMains and "nombre" to libro_name, in the order of
        // mProjection and mTo; the item click later parses the fhommesMains text as the book
        // number.
        mAdapter = new VerseCursorAdapter(this, R.layout.tournera_daniel, null, mProjection, mTo,
                0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The super call rebinds the raw name from the cursor, so formatting its text
                // again here does not stack across recycled views.
                View view = super.getView(position, convertView, parent);
                TextView bookNumberView = view.findViewById(R.id.fhommesMains);
                TextView bookNameView = view.findViewById(R.id.libro_name);

                String curBook = bookNameView.getText().toString();
                bookNameView.setText(appHelper.formatBookName(curBook, appHelper.getBookNameFormat(context)));
                return view;
            }
        };

        // Sets the adapter for the GridView
        librosList.setAdapter(mAdapter);

        // Tab Click Listener
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tab listener runs the same steps: animate, persist the tab name, select it,
                // then restart loader 112. The restart makes onCreateLoader build a new
                // CursorLoader for the new mCurrentTab; initLoader would keep the old one.
                appHelper.animateList(librosList, 1000);

                // Save the selected tab
                // Stores the last selected tab in the designated shared preference
                prefsEditor.putString("lastTab", "allBooks").apply();

                selectTab("allBooks");

                // Reloads the books for the selected tab
                LoaderManager.getInstance(activity).restartLoader(112, null, DintelligencSanctifierai.this);
            }
        });

        tabFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appHelper.animateList(librosList, 1000);

                // Save the selected tab
                prefsEditor.putString("lastTab", "oldBooks").apply();

                selectTab("oldBooks");

                // Reloads the books for the selected tab
                LoaderManager.getInstance(activity).restartLoader(112, null, DintelligencSanctifierai.this);
            }
        });

        tabSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appHelper.animateList(librosList, 1000);

                // Save the selected tab
                prefsEditor.putString("lastTab", "newBooks").apply();

                selectTab("newBooks");

                // Reloads the books for the selected tab
                LoaderManager.getInstance(activity).restartLoader(112, null, DintelligencSanctifierai.this);
            }
        });

        // Opens the selected book
        librosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {

                bookNumber = v.findViewById(R.id.fhommesMains);
                // Throws NumberFormatException if the shown _id text is not an integer.
                int libroNumber = Integer.parseInt(bookNumber.getText().toString());

                bookName = v.findViewById(R.id.libro_name);

                String book_name = bookName.getText().toString();

                // Stores the last selected book in the designated shared preference
                prefsEditor.putInt("lastBook", libroNumber);
                // Applies changes
                prefsEditor.apply();

                // Highlights the selected item
                v.setSelected(true);

                // Passes the book number and its displayed, formatted name to the reading screen
                // as "Book" and "BookName".
                Intent intent = new Intent(DintelligencSanctifierai.this, AbnerEstce.class);
                intent.putExtra("Book", libroNumber);
                intent.putExtra("BookName", book_name);
                startActivity(intent);
            }
        });



        // Title click
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the event and the promo depend on analytics being non-null.
                if (analytics != null) {
                    analytics.trackEvent(context, "Home title", "Click", "Play");
                    appHelper.showPromo(analytics, context, DintelligencSanctifierai.this);
                }

            }
        });

        // Swipe handlers
        // Set the TouchListener on the GridView
        librosList.setOnTouchListener(new SwipeTouchListener(DintelligencSanctifierai.this) {
            @Override
            public void onNext() {
                DintelligencSanctifierai.this.clickAdjacentTab("next");
            }

            @Override
            public void onPrevious() {
                DintelligencSanctifierai.this.clickAdjacentTab("prev");
            }

        });

        // Starts the request after a short wait
        handler.postDelayed(adConfigRunnable = new Runnable() {
            @Override
            public void run() {
                adConfigQueue = appHelper.startRequest(context);
            }
        }, 7000);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Shows dividers between the menu groups.
        MenuCompat.setGroupDividerEnabled(menu, true);

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.retourne_lorsque, menu);

        final MenuItem menu_night = menu.findItem(R.id.menu_night);
        final MenuItem menu_notes = menu.findItem(R.id.notes);
        final MenuItem menu_store = menu.findItem(R.id.menu_store);
        final MenuItem menu_vid = menu.findItem(R.id.menu_video);

        // Store link
        if (!appHelper.hasLink(context, "str")) {
            menu_store.setVisible(false);
        }

        // Video link
        if (!appHelper.hasLink(context, "vid")) {
            menu_vid.setVisible(false);
        }


        // The item's title names the mode it will switch to, so in night mode it shows the day
        // label.
        if (themeMode == AppCompatDelegate.MODE_NIGHT_YES)
            menu_night.setTitle(getResources().getString(R.string.menu_day));

        return true;

    }

    @Override
    public void onDestroy() {
        // Cancels queued requests tagged with this activity, drops the pending delayed post, and
        // clears "ExtraData" in the "BiblePreferences" file so a requested screen is not reopened
        // on a later launch.
        super.onDestroy();
        appHelper.setActivityActive(false, this);
        extraData = null;
        // Cancels the pending request, if any
        if (adConfigQueue != null)
            adConfigQueue.cancelAll(DintelligencSanctifierai.this);
        handler.removeCallbacks(adConfigRunnable);

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPref.edit().putString("ExtraData", "").apply();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // NightMode
            case R.id.menu_night:
                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "Night");
                }

                // Works out as: MODE_NIGHT_NO becomes MODE_NIGHT_YES, and any other value,
                // including follow-system, becomes MODE_NIGHT_NO. The new value is saved and
                // recreate() rebuilds the screen with it.
                if ((themeMode == AppCompatDelegate.MODE_NIGHT_YES) ||
                        (themeMode != AppCompatDelegate.MODE_NIGHT_NO)) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = AppCompatDelegate.MODE_NIGHT_NO;
                } else if ((themeMode == AppCompatDelegate.MODE_NIGHT_NO) ||
                        (themeMode != AppCompatDelegate.MODE_NIGHT_YES)) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    themeMode = AppCompatDelegate.MODE_NIGHT_YES;
                }

                // Store the night mode in shared preferences
                prefs.edit().putInt("modType", themeMode).apply();

                // Refresh the activity
                recreate();
                return true;
            // Fav verses
            case R.id.menu_fav:
                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "Favorites");
                }
                // Start the favorites activity
                intent = new Intent(this, FavoritesActivity.class);
                startActivity(intent);
                return true;
            // Notes
            case R.id.menu_notes:
                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "Notes");
                }
                // Start the notes activity
                intent = new Intent(this, SedeciasAtteignait.class);
                startActivity(intent);
                return true;
            case R.id.menu_high:
                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "Marked");
                }
                // Start the marked verses activity
                intent = new Intent(this, VieillardsMetablirai.class);
                startActivity(intent);
                return true;
            // More apps page
            case R.id.menu_more:
                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "More apps");
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                startActivity(intent);
                return true;
            // Settings
            case R.id.menu_settings:
                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "Settings");
                }
                // Starts the settings activity
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_video:
                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "Video");
                }

                appHelper.openLink(context, "vid");
                return true;
            case R.id.menu_store:
                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "Store");
                }

                appHelper.openLink(context, "str");
                return true;
            case R.id.menu_rateus:
                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "Rate Us");
                }

                appHelper.rateApp(context);
                return true;
            case R.id.menu_ads:

                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "Remove ads");
                }

                String productId = getResources().getString(R.string.product_id);
                String merchantId = getResources().getString(R.string.merchant_id);

                // The purchase screen opens only when both product_id and merchant_id resources
                // are non-empty; otherwise the tap does nothing visible.
                if (!productId.equals("") && !merchantId.equals("")) {
                    // Purchase app upgrade
                    intent = new Intent(this, RemoveAdsActivity.class);

                    startActivity(intent);
                }

                return true;
            // E-mail
            case R.id.menu_feedback:
                if (analytics != null) {
                    analytics.trackEvent(context, "Home menu", "Click", "Feedback");
                }

                // Send feedback e-mail
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title) +
                        ": " + getPackageName());
                // The message/rfc822 type keeps the chooser to apps that handle e-mail.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent,
                        getResources().getString(R.string.feedback_client)));

                return true;
            // Share
            case R.id.menu_share:
                if (analytics != null) {

                    analytics.trackEvent(context, "Home menu", "Click", "Share app");
                }

                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
                // The shared text ends with a store page address built from this application's
                // package name.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.menu_share)));
                return true;
            default:
                break;
        }

        // Unmatched items are reported as handled too.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the post here stops the request from starting while the screen is in the
        // background; onResume does not post it again.
        handler.removeCallbacks(adConfigRunnable);

    }

    @Override
    public void onResume() {
        super.onResume();
        // finish() only schedules the close, so the extra-data handling below still runs on this
        // call.
        if (appHelper.shouldClose(DintelligencSanctifierai.this)) {
            finish();
        }
        // Open the screen requested through the extra data
        if (extraData != null && !extraData.equals("")) {
            // Maps the stored name to a screen; a value with no case leaves intent null, so
            // extraData is kept and checked again on the next resume.
            Intent intent = null;
            switch (extraData) {
                case "Favorites":
                    intent = new Intent(context, FavoritesActivity.class);
                    break;
                case "Notes":
                    intent = new Intent(context, SedeciasAtteignait.class);
                    break;
                case "Daily":
                    intent = new Intent(context, VerseShareActivity.class);

                    // Expects eight strings in a fixed order: chapter count, text, book id, book
                    // name, verse number, chapter number, reference id and background image. An
                    // empty list opens VerseShareActivity without extras.
                    ArrayList<String> todayV = appHelper.getDailyVerse(context);
                    if (todayV.size() > 0) {
                        int chapQuant = Integer.parseInt(todayV.get(0));
                        String v_text = todayV.get(1);
                        int b_id = Integer.parseInt(todayV.get(2));
                        String b_name = todayV.get(3);
                        int v_number = Integer.parseInt(todayV.get(4));
                        int c_number = Integer.parseInt(todayV.get(5));
                        int ref_id = Integer.parseInt(todayV.get(6));
                        int imgBg = Integer.parseInt(todayV.get(7));
                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("v_text", v_text);
                        intent.putExtra("b_name", b_name);
                        intent.putExtra("v_number", v_number);
                        intent.putExtra("c_number", c_number);
                        intent.putExtra("b_id", b_id);
                        intent.putExtra("imgBg", imgBg);
                        intent.putExtra("from", "daily");
                    }
                    break;
                case "Random":
                    intent = new Intent(context, VerseShareActivity.class);
                    break;
                case "Settings":
                    intent = new Intent(context, SettingsActivity.class);
                    break;
            }

            if (intent != null) {
                // Clear the pending request
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                // NEW_TASK is added because the intent is built from the stored context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked on start as well as on resume so the activity closes as soon as it becomes
        // visible.
        if (appHelper.shouldClose(DintelligencSanctifierai.this)) {
            finish();
        }
    }

    // Creates the loader for the current tab
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Ignores loaderId and args and queries every column of mCurrentTab, with no selection or
        // sort order.
        return new CursorLoader(activity, mCurrentTab,
                null, null, null, null);
    }

    // Once the load is complete, load the cursor into the adapter
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A cursor that has already been closed is skipped, so the adapter keeps its current data.
        if (!cursor.isClosed()) {
            mAdapter.swapCursor(cursor);
        }
    }

    /**
     * Releases the adapter's reference when the loader's cursor is about to be closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // delete the reference to the book cursor
        mAdapter.swapCursor(null);
    }

    /**
     * Posts and removes the delayed request runnable; the constructor keeps no field.
     */
    private static class ActivityHandler extends Handler {

        public ActivityHandler(DintelligencSanctifierai activity) {
            new WeakReference<>(activity);
        }

    }
}
