/*
 * Shows the user's favourite verses in a list fed by a cursor loader over
 * VerseProvider.FAVORITES_URI, with a heading row and a white loading overlay that hides once data
 * arrives. onCreate builds the list and an adapter that rewrites each row's book number, chapter
 * and mark into display text and a background colour. Each row's context menu can toggle the
 * favourite, mark or unmark, open a note, copy or share, and every data change restarts loader 112
 * so the list reloads. Marking takes two steps: showColorSheet saves the verse id and list
 * position in preferences and opens a colour sheet, then pmariaEnfants reads them back, stores the
 * colour and closes the sheet.
 */
package bible.louis.segond.gratuit.audio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Cursor column names paired by index with viewIds, so the adapter puts column n into view n;
     * both arrays must keep the same order and length. They only drive the binding, because the
     * loader itself asks for every column.
     */
    String[] projection = new String[]{
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark"

    };
    /**
     * Target views for the projection columns, in the same order: _id into ver_id, libro into
     * ver_book, mark into ver_mark and so on.
     */
    int[] viewIds = new int[]{
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark
    };
    /**
     * Set to this activity in onCreate and passed to appUtils helpers and the row click handler.
     */
    public Context context;
    private VerseDatabase database;
    private ListView verseList;
    private SharedPreferences prefs;
    private RelativeLayout loadingLayout;
    private VerseCursorAdapter adapter;
    /**
     * Also set to this in onCreate; used to reach the LoaderManager from inside the anonymous
     * listeners and callbacks.
     */
    private AppCompatActivity activity;
    /**
     * Overwritten on every getView call, so they only ever point at the last row bound; the click
     * and menu handlers look views up in the clicked row instead.
     */
    private TextView bookView, chapterView, verseNumView, verseText, verseIdView, markView, bookIdView;
    private TextView toolbarTitle;
    /**
     * whiteColor is the unmarked background; onCreateContextMenu compares a row's background
     * against it to choose the mark title.
     */
    private int markColor, whiteColor;
    private NoteDialogHelper noteHelper = new NoteDialogHelper(this);
    private BottomSheetDialog colorSheet;
    private String fontFamily;
    /**
     * Read from preferences with a default of 0, which keeps the layout's own text sizes.
     */
    private int fontSize;
    private float bookTextSize, verseTextSize;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    @Override
    public void onBackPressed() {
        // Sets the slide animation for leaving this screen before the default back handling
        // finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // targetView is the row the menu was opened for, either by long press or through the row's
        // menu icon; the casts assume the row root is a RelativeLayout with a ColorDrawable
        // background.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Counts the header view, so the first verse is position 1. This matches the ListView
        // lookup in pmariaEnfants.
        int position = info.position;

        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;
        TextView verIdView = relativeLayout.findViewById(R.id.ver_id);
        TextView verNumView = relativeLayout.findViewById(R.id.ver_num);
        TextView verTxtView = relativeLayout.findViewById(R.id.ver_texto);
        TextView verChapView = relativeLayout.findViewById(R.id.ver_chap);
        TextView verBookView = relativeLayout.findViewById(R.id.ver_book);
        TextView verMarkView = relativeLayout.findViewById(R.id.ver_mark);

        // Values come from the row's views, not the cursor, so they are the displayed texts: the
        // book name after applyFont and the chapter with its trailing colon.
        String verseId = String.valueOf(verIdView.getText());
        String verseNum = String.valueOf(verNumView.getText());
        String chapter = String.valueOf(verChapView.getText());
        String verseTxt = String.valueOf(verTxtView.getText());
        String bookName = String.valueOf(verBookView.getText());
        String mark = String.valueOf(verMarkView.getText());

        // Share text is a cross sign, the book, the chapter joined straight to the verse number,
        // the quoted verse, the app title and a store listing URL built from the package name. For
        // chapter "3:" and verse "16" the reference reads "3:16".
        String share = "\u271D "+bookName+" "+chapter+verseNum+"\n\n\""+verseTxt+"\"\n\n"+getResources().getString(R.string.title)+"\n\n"+
                "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {
            case R.id.fav:
                // A true result shows the fav_ok message and a false one shows fav_ok_del; the
                // reload that follows drops the row from the list if it is no longer a favourite.
                if (database.toggleFavorite(verseId)) {
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }

                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;

            case R.id.mark:
                // The cast holds once getView has run, because setBackgroundColor leaves a
                // ColorDrawable as the background.
                ColorDrawable colorDrawable = (ColorDrawable) relativeLayout.getBackground();
                int colorCell = colorDrawable.getColor();

                // A mark of "0" means unmarked, so the colour sheet opens; any other value is
                // cleared to 0 and the row fades from its current colour to white over 300.
                if (mark.equals("0")){
                    showColorSheet(verseId, position);
                }else{
                    database.updateMark(verseId, 0);
                    appUtils.animateBackground( context, relativeLayout, colorCell, whiteColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok_del)),"SHORT");
                }
                // Runs on both branches, including just after the sheet opens; pmariaEnfants
                // restarts the loader again once a colour is picked.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;

            case R.id.note:
                // The id text must parse as an int, otherwise parseInt throws.
                noteHelper.show(Integer.parseInt(verseId));
                return true;

            case R.id.copy:
                // The legacy text clipboard takes plain text only; nothing is copied or shown if
                // the service is missing.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(share);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

            case R.id.share:
                Intent intentShare = new Intent();
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                intentShare.putExtra(Intent.EXTRA_TEXT, share);
                intentShare.setType("text/plain");
                startActivity(Intent.createChooser(intentShare, getResources().getString(R.string.share)));
                return true;

            case R.id.whats:
                Intent whatsShare = new Intent();
                whatsShare.setAction(Intent.ACTION_SEND);
                // setPackage sends the intent only to that one app; onCreateContextMenu shows this
                // item only when appUtils reports the app installed.
                whatsShare.setPackage("com.whatsapp");
                whatsShare.putExtra(Intent.EXTRA_TEXT, share);
                whatsShare.setType("text/plain");
                startActivity(whatsShare);
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nombre_ramenerai);
        this.context = this;
        this.activity = this;

        // Window setup happens before the action bar is configured.
        appUtils.setupWindow(this, getWindow());

        // Replaces the default title with a custom view; toolbarTitle is only assigned here, and
        // the next lines set its text.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View view = LayoutInflater.from(this).inflate(R.layout.crierent_autres, null);
            toolbarTitle = view.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (tracker != null) tracker.trackScreen(this, "Favorites");
        toolbarTitle.setText(getResources().getString(R.string.favorites));


        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        fontFamily = appUtils.getFont(context);
        // 0 is the default when the user never picked a size.
        fontSize = prefs.getInt("fontSize", 0);

        // Id 112 is reused by every restartLoader call in this class, so each restart reloads this
        // same favourites query.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);
        database = new VerseDatabase(this);
        database.open();

        verseList = findViewById(R.id.versiculosList);

        // White overlay laid over the whole content root so the list is hidden until
        // onLoadFinished makes it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        // The same progress bar serves as the list's empty view and as the overlay's centred
        // child; the 100 by 100 params passed at addView replace the match-parent params set on
        // the next line.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        verseList.setEmptyView(progressBar);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(progressBar, params);

        ViewGroup rootView = findViewById(android.R.id.content);
        rootView.addView(loadingLayout);

        // Headings
        TextView headingView = new TextView(this);
        headingView.setText(getResources().getString(R.string.favorites));
        headingView.setTextSize(34);
        headingView.setTextColor(getResources().getColor(R.color.colorPrimary));
        headingView.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        headingView.setGravity(Gravity.START);

        // A newly built TextView normally has no layout params yet, so the else branch creates
        // list params for a full-width header.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headingView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headingView.setLayoutParams(layoutParams);
        // Added as a non-selectable header, so verse rows start at list position 1 and every
        // position taken from the list includes it.
        verseList.addHeaderView(headingView, null, false);

        // Starts with no cursor; onLoadFinished supplies one through swapCursor, and flag 0 leaves
        // the adapter without content observers.
        adapter = new VerseCursorAdapter(this, R.layout.benjamin_voyant, null, projection, viewIds, 0) {
            @Override
            public View getView(int i, View convertView, ViewGroup parent) {

                // super binds the raw cursor values into the views, and the code below turns them
                // into display form.
                final View view = super.getView(i, convertView, parent);

                verseIdView = view.findViewById(R.id.ver_id);
                verseText = view.findViewById(R.id.ver_texto);
                verseNumView = view.findViewById(R.id.ver_num);
                markView = view.findViewById(R.id.ver_mark);
                chapterView = view.findViewById(R.id.ver_chap);
                bookView = view.findViewById(R.id.ver_book);
                bookIdView = view.findViewById(R.id.book_id);
                final ImageView menuView = view.findViewById(R.id.ver_menu);


                // ver_book still holds the book number from the libro column here; it is copied
                // into book_id before ver_book is overwritten with the name, and the click handler
                // parses that copy.
                int bookNumber = Integer.parseInt(bookView.getText().toString());
                String bookName = database.getBookName(bookNumber);
                String chapterTitle = chapterView.getText().toString();

                String conformTitle = appUtils.applyFont(bookName,fontFamily);
                String conformText = appUtils.applyFont(verseText.getText().toString(),fontFamily);
                String mark = String.valueOf(markView.getText());

                bookIdView.setText(bookView.getText().toString());
                // fromHtml renders whatever markup applyFont wrapped around the verse text.
                verseText.setText(Html.fromHtml(conformText));
                bookView.setText(conformTitle);
                // Adds a trailing colon, so chapter 3 shows as "3:". The click handler strips it
                // with extractDigits.
                chapterView.setText(chapterTitle +":");

                // 0 means no mark and 1 maps to markColor. Any other value is a colour int stored
                // by pmariaEnfants and is used as the background directly.
                int markColorValue = Integer.parseInt(mark);
                // For mark "1" the switch gives markColor, for a stored colour such as -16776961
                // that same int is used, and "0" becomes white on the next line.
                int markColorFinal = markColorValue;

                switch (markColorValue) {
                    case 1:
                        markColorFinal = markColor;
                        break;
                }

                view.setBackgroundColor(mark.equals("0") ? whiteColor : markColorFinal);

                // getTextSize returns pixels, so dividing by scaledDensity gives the size in sp.
                verseTextSize = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSize = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // With a saved size of 18, the verse text is 18 sp and the book, chapter and verse
                // number are 20 sp.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);

                }

                // Tapping a row opens its chapter at that verse; chapter text "3:" becomes 3
                // through extractDigits and the book number comes from the hidden book_id view.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView verNumView = view.findViewById(R.id.ver_num);
                        TextView verBookView = view.findViewById(R.id.ver_book);
                        TextView verChapView = view.findViewById(R.id.ver_chap);
                        TextView verBookId = view.findViewById(R.id.book_id);

                        String book = verBookView.getText().toString();
                        int chapter = Integer.parseInt(appUtils.extractDigits(verChapView.getText().toString()));
                        int book_id = Integer.parseInt(verBookId.getText().toString());
                        int verse = Integer.parseInt(verNumView.getText().toString());
                        // The book's chapter count is looked up and handed to openChapter with the
                        // rest.
                        int chapterCount = database.getChapterCount(book_id);

                        appUtils.openChapter(context, book, chapter, book_id, verse, chapterCount, 0);

                    }
                });
                // openContextMenu on the icon passes up to the list registered below, which
                // supplies the icon's row as the menu info.
                menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });
                return view;
            }
        };
        verseList.setAdapter(adapter);
        // Registering the list makes long presses and the menu icon call onCreateContextMenu with
        // AdapterContextMenuInfo.
        registerForContextMenu(verseList);
        // A plain item click only marks the row selected and reloads the list; opening the chapter
        // is left to the row's own click listener.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                RelativeLayout relativeLayout = view.findViewById(R.id.ver_holder);
                TextView verIdView = relativeLayout.findViewById(R.id.ver_id);

                view.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, FavoritesActivity.this);

            }
        });


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        // The same menu backs every row; the steps below hide or retitle items for the chosen
        // verse.
        inflater.inflate(R.menu.edomites_paissez, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsAppShare = menu.findItem(R.id.whats);
        MenuItem listenVerse = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;
        TextView verIdView = relativeLayout.findViewById(R.id.ver_id);
        String verseId = String.valueOf(verIdView.getText());

        // The listen action is always hidden on this screen.
        listenVerse.setVisible(false);

        if (appUtils.isWhatsAppInstalled(context)) {
            whatsAppShare.setVisible(true);
        } else {
            whatsAppShare.setVisible(false);
        }


        // The favourite item keeps its inflated title unless the verse is already a favourite,
        // which is the case for rows loaded from this list.
        if (database.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        ColorDrawable colorDrawable = (ColorDrawable) relativeLayout.getBackground();
        int colorCell = colorDrawable.getColor();

        // The title is chosen from the row's background colour, while onContextItemSelected
        // decides by the mark text; getView keeps the two in step, because only mark "0" gives a
        // white background.
        mark.setTitle((colorCell == whiteColor) ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));

    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate before the activity is torn down.
        database.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes the activity; the call still falls through to the default
                // handling.
                FavoritesActivity.this.finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences.Editor editor = prefs.edit();
        // Clears the ExtraData preference each time this screen comes to the front.
        editor.putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void pmariaEnfants(View view) {
        // Reads what showColorSheet stored; the defaults are "1" and 0 if the sheet never ran.
        String verIdColor = prefs.getString("ver_id_color", "1");
        int verPosition = prefs.getInt("ver_position_color", 0);

        // The stored position counts the header row, matching how getViewByPosition is called with
        // the list.
        View relativeLayout = appUtils.getViewByPosition(verPosition, verseList);

        final int grayColor = getResources().getColor(R.color.zabondanceLholocauste);
        final int blueColor = getResources().getColor(R.color.enethaniaGalaad);
        final int greenColor = getResources().getColor(R.color.speresLhabilete);
        final int skyBlueColor = getResources().getColor(R.color.kdorgeLeternel);
        final int marineBlueColor = getResources().getColor(R.color.lprononcentDallegresse);
        final int pinkColor = getResources().getColor(R.color.vreellementAccordes);
        final int yellowColor = getResources().getColor(R.color.kdisaientPierre);
        final int orangeColor = getResources().getColor(R.color.tvoulaitPremiers);
        final int violetColor = getResources().getColor(R.color.xjonadabPeres);
        final int brownColor = getResources().getColor(R.color.mchristSacrificateu);

        // Each colour case follows the same pattern: when updateMark succeeds the row fades from
        // white to the colour and mark_ok is shown, otherwise it fades from the colour back to
        // white. A new colour needs a view with its own id in the sheet layout and a matching case
        // here.
        switch(view.getId()){

            case R.id.gray:
                if (database.updateMark(verIdColor, grayColor)) {
                    appUtils.animateBackground( context, relativeLayout, whiteColor,
                            grayColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else {
                    appUtils.animateBackground( context, relativeLayout, grayColor, whiteColor,
                            300,0);
                }

                break;

            case R.id.blue:
                if (database.updateMark(verIdColor, blueColor)) {
                    appUtils.animateBackground( context, relativeLayout, whiteColor, blueColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else {
                    appUtils.animateBackground( context, relativeLayout,  blueColor, whiteColor,300,0);
                }
                break;

            case R.id.green:
                if (database.updateMark(verIdColor, greenColor)) {
                    appUtils.animateBackground( context, relativeLayout, whiteColor, greenColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else {
                    appUtils.animateBackground( context, relativeLayout,  greenColor, whiteColor,300,0);
                }
                break;

            case R.id.skyblue:
                if (database.updateMark(verIdColor, skyBlueColor)) {
                    appUtils.animateBackground( context, relativeLayout, whiteColor, skyBlueColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else {
                    appUtils.animateBackground( context, relativeLayout,  skyBlueColor, whiteColor,300,0);
                }
                break;

            case R.id.marineblue:
                if (database.updateMark(verIdColor, marineBlueColor)) {
                    appUtils.animateBackground( context, relativeLayout, whiteColor, marineBlueColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else {
                    appUtils.animateBackground( context, relativeLayout,  marineBlueColor, whiteColor,300,0);
                }
                break;


            case R.id.pink:
                if (database.updateMark(verIdColor, pinkColor)) {
                    appUtils.animateBackground( context, relativeLayout, whiteColor, pinkColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else {
                    appUtils.animateBackground( context, relativeLayout,  pinkColor, whiteColor,300,0);
                }
                break;

            case R.id.yellow:
                if (database.updateMark(verIdColor, yellowColor)) {
                    appUtils.animateBackground( context, relativeLayout, whiteColor, yellowColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else {
                    appUtils.animateBackground( context, relativeLayout,  yellowColor, whiteColor,300,0);
                }
                break;

            case R.id.orange:
                if (database.updateMark(verIdColor, orangeColor)) {
                    appUtils.animateBackground( context, relativeLayout, whiteColor, orangeColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else {
                    appUtils.animateBackground( context, relativeLayout,  orangeColor, whiteColor,300,0);
                }
                break;

            case R.id.violet:
                if (database.updateMark(verIdColor, violetColor)) {
                    appUtils.animateBackground( context, relativeLayout, whiteColor, violetColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else {
                    appUtils.animateBackground( context, relativeLayout,  violetColor, whiteColor,300,0);
                }
                break;

            case R.id.brown:
                if (database.updateMark(verIdColor, brownColor)) {
                    appUtils.animateBackground( context, relativeLayout, whiteColor, brownColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else {
                    appUtils.animateBackground( context, relativeLayout,  brownColor, whiteColor,300,0);
                }
                break;
        }



        // The reload redraws every row from the stored mark values once the fade has started.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        if (colorSheet != null) {
            colorSheet.dismiss();
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // No projection, selection or sort order is given, so the provider alone decides which
        // rows and columns come back.
        return new CursorLoader(this, VerseProvider.FAVORITES_URI, null, null, null, null);
    }

    public void showColorSheet(String verID, int verPosition) {

        // The id and position are kept in preferences because pmariaEnfants receives only the
        // clicked colour view.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verID);
        editor.putInt("ver_position_color", verPosition);
        editor.apply();

        // The inflated sheet holds the colour views whose clicks reach pmariaEnfants.
        View view = getLayoutInflater().inflate(R.layout.pardessus_soient, null);
        // Kept in a field so pmariaEnfants can dismiss it after a colour is chosen.
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view);
        colorSheet.show();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hides the overlay after the first load and again after each reload.
        loadingLayout.setVisibility(View.INVISIBLE);
        adapter.swapCursor(data);
        // An empty result shows a long favorites_empty message, and the list keeps showing its
        // progress bar empty view.
        if (data.getCount() == 0) {
            appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the loader can close it.
        adapter.swapCursor(null);
    }
}
