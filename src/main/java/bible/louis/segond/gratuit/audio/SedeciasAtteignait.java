/*
 * Shows a list of saved verse rows that a CursorLoader reads from SacrificateuPremier.CONTENT_URI,
 * with a white overlay and a progress bar until the first result arrives. The adapter rewrites
 * each bound row: it turns the book number into a name through VerseDatabase, applies the chosen
 * font, colors the background from the mark column, sets italics from bis and applies the stored
 * font size. The row menu icon or a long press opens a context menu for favorite, mark, WhatsApp,
 * share, copy and note actions. Marking goes through showColorPicker, which saves the row id and
 * position in SharedPreferences and shows a bottom sheet, and pmariaEnfants reads both values back
 * when a color is picked. Favorite and mark changes restart loader 112 so the rows rebind with the
 * stored values, and the database opened in onCreate is closed in onDestroy.
 */
package bible.louis.segond.gratuit.audio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class SedeciasAtteignait extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set to this activity in onCreate and passed to the appUtils helpers and the listeners inside
     * the adapter.
     */
    public Context context;

    /**
     * Sizes in sp, recomputed for each bound row in getView from the pixel size divided by
     * scaledDensity.
     */
    float verseTextSize;
    float bookTextSize;
    /**
     * Read from the "fontSize" preference with a default of 0, and any value of 0 or less keeps
     * the sizes from the row layout.
     */
    int fontSize;
    /**
     * Background of an unmarked row, used as the start or end of every fade and compared by value
     * when the context menu chooses the mark title.
     */
    int whiteColor;
    int markColor;

    private TextView toolbarTitle;
    /**
     * Reassigned on every getView call, so these point at the most recently bound row and not at
     * any given row; the click handlers read from the clicked view instead.
     */
    private TextView textBook, textChapter, textNumber, textVerse, textMark, textBookId, textId, textBis;
    private ListView versesList;
    private RelativeLayout lyt;
    private VerseDatabase db;
    private VerseCursorAdapter adapter;
    private SharedPreferences pref;
    /**
     * Built with this when the field is initialized, which is before onCreate runs.
     */
    private NoteDialogHelper dialogo = new NoteDialogHelper(this);
    /**
     * Holds the bottom sheet from the latest showColorPicker call so that pmariaEnfants can
     * dismiss it.
     */
    private BottomSheetDialog dialog;

    private String fonte;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    /**
     * Always this activity, kept so inner listeners can pass a LoaderManager owner without
     * qualifying the outer class.
     */
    private AppCompatActivity lifecycleOwner;

    /**
     * Cursor columns matched to view ids in dadosADD by index, so both arrays must keep the same
     * order and length; for example "texto" at index 1 fills R.id.ver_texto.
     */
    String[] colunas = new String[] {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
            "bis",
            "notas",
            "date"
    };

    /**
     * Nine ids for the nine columns. R.id.book_id is not listed here; getView fills it itself.
     */
    int[] dadosADD = new int[] {
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark,
            R.id.ver_bis,
            R.id.ver_nota,
            R.id.note_date
    };

    @Override
    public void onBackPressed() {
        // The transition is requested before super.onBackPressed finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schaphan_jignore);

        context = this;
        lifecycleOwner = this;
        appUtils.setupWindow(this, getWindow());

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            // toolbarTitle is assigned only inside this block, and the setText call below uses it.
            View titleBar = LayoutInflater.from(this).inflate(R.layout.crierent_autres, null);
            toolbarTitle = titleBar.findViewById(R.id.toolbar_title);
            supportActionBar.setCustomView(titleBar);
            supportActionBar.setDisplayShowCustomEnabled(true);
        }

        if (tracker != null) {
            tracker.trackScreen(this, "Notes");
        }
        toolbarTitle.setText(getResources().getString(R.string.notes));

        pref = appUtils.getPreferences(context);
        fonte = appUtils.getFont(this.context);
        // A default of 0 leaves the layout text sizes unchanged.
        fontSize = pref.getInt("fontSize", 0);

        // Loader 112 is the id used by every restartLoader call. Its result goes to
        // onLoadFinished, which uses adapter and lyt, both assigned further down in this method.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);
        // Stays open for the activity's lifetime, since getView and the menu handlers query it,
        // and onDestroy closes it.
        db = new VerseDatabase(this);
        db.open();

        versesList = findViewById(R.id.versiculosList);

        // A full screen white overlay laid over the content view, holding a centered progress bar;
        // onLoadFinished hides it.
        lyt = new RelativeLayout(this);
        lyt.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        // The same bar is set as the list's empty view and is then placed inside lyt.
        ProgressBar pbar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        pbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pbar.setIndeterminate(true);
        versesList.setEmptyView(pbar);

        // The size is 100 by 100 in pixels, not dp.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        lyt.addView(pbar, lp);
        ((ViewGroup) findViewById(android.R.id.content)).addView(lyt);

        // Header row showing the notes title in 34 sp text.
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.notes));
        textView.setTextSize(34);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        textView.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15),0,appUtils.dpToPx(context, 15));
        textView.setGravity(Gravity.START);

        // A TextView created in code has no layout params yet, so the else branch normally
        // supplies AbsListView params, which a list header needs.
        android.widget.AbsListView.LayoutParams params = (android.widget.AbsListView.LayoutParams) textView.getLayoutParams();
        if (params != null) {
            params.width = android.widget.AbsListView.LayoutParams.MATCH_PARENT;
            params.height = android.widget.AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new android.widget.AbsListView.LayoutParams(
                    android.widget.AbsListView.LayoutParams.MATCH_PARENT, android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
        }
        textView.setLayoutParams(params);

        // Not selectable, and added before setAdapter. It occupies list position 0, so list
        // positions are one higher than cursor positions.
        versesList.addHeaderView(textView, null, false);

        // Starts with a null cursor; onLoadFinished supplies the cursor through swapCursor.
        adapter = new VerseCursorAdapter(this, R.layout.jerusalem_pleurs, null, colunas, dadosADD, 0) {

            public View getView(int position, View convertView, ViewGroup parent) {
                // super binds the cursor columns to the views, so at this point the text views
                // hold raw column values: ver_book holds the book number and ver_mark the stored
                // mark.
                View v = super.getView(position, convertView, parent);

                textId = v.findViewById(R.id.ver_id);
                textVerse = v.findViewById(R.id.ver_texto);
                textNumber = v.findViewById(R.id.ver_num);
                textMark = v.findViewById(R.id.ver_mark);
                textChapter = v.findViewById(R.id.ver_chap);
                textBook = v.findViewById(R.id.ver_book);
                textBookId = v.findViewById(R.id.book_id);
                ImageView menu = v.findViewById(R.id.ver_menu);
                textBis = v.findViewById(R.id.ver_bis);

                // Throws NumberFormatException if the book column is not a whole number.
                int num = Integer.parseInt(textBook.getText().toString());
                String livro = db.getBookName(num);
                String capitulo = textChapter.getText().toString();

                String livroFonte = appUtils.applyFont(livro, fonte);
                String textFonte = appUtils.applyFont(textVerse.getText().toString(), fonte);

                String bis = String.valueOf(textBis.getText());

                String mark = String.valueOf(textMark.getText());

                // Copies the numeric book id into book_id before ver_book is overwritten with the
                // name; the click handler parses book_id, so this order must be kept.
                textBookId.setText(textBook.getText().toString());//ID

                textVerse.setText(Html.fromHtml(textFonte));
                textBook.setText(livroFonte);
                // The trailing colon makes chapter and verse number read as "3:16". The click
                // handler passes this text through appUtils.extractDigits before parsing it.
                textChapter.setText(capitulo + ":");

                // A mark of "0" gives the unmarked background and "1" gives markColor. Any other
                // value is used as the color int itself. parseInt throws on an empty or
                // non-numeric mark, and it runs before the "0" check.
                int markValue = Integer.parseInt(mark);
				int markedColor = (markValue == 1) ? markColor : markValue;
				int background = (mark.equals("0")) ? whiteColor : markedColor;
                v.setBackgroundColor(background);

                // Both branches set a typeface because a recycled row view may still be italic
                // from an earlier row.
                if (bis.equals("1")) {
                    textVerse.setTypeface(null, Typeface.ITALIC);
                } else {
                    textVerse.setTypeface(null, Typeface.NORMAL);
                }

                // Pixel size divided by scaledDensity gives sp; for example 48 px at scaledDensity
                // 3 gives 16.
                verseTextSize = textVerse.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSize = textBook.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // Book, chapter and number get two sp more than the verse; a fontSize of 16 gives
                // 18 sp for them and 16 sp for the verse text.
                if (fontSize > 0) {
                    textBook.setTextSize(fontSize + 2);
                    textChapter.setTextSize(fontSize + 2);
                    textNumber.setTextSize(fontSize + 2);
                    textVerse.setTextSize(fontSize);
                }

                // Reads the values from the clicked row view because the text view fields point at
                // whichever row was bound last.
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TextView txt_num = v.findViewById(R.id.ver_num);
                        TextView txt_livro = v.findViewById(R.id.ver_book);
                        TextView txt_cap = v.findViewById(R.id.ver_chap);
                        TextView txt_id = v.findViewById(R.id.book_id);

                        String livro = txt_livro.getText().toString();
                        // Each parseInt throws if its text is not numeric, so ver_num and book_id
                        // must hold plain integers.
                        int capitulo = Integer.parseInt(appUtils.extractDigits(txt_cap.getText().toString()));
                        int livroID = Integer.parseInt(txt_id.getText().toString());
                        int versiculo = Integer.parseInt(txt_num.getText().toString());
                        // The book's chapter count comes from the database and is passed to
                        // openChapter with the book, chapter and verse.
                        int chapterCount = db.getChapterCount(livroID);

                        appUtils.openChapter(context, livro, capitulo, livroID, versiculo, chapterCount, 0);
                    }
                });

                menu.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The request moves up to versesList, which is registered for context
                        // menus below and supplies the AdapterContextMenuInfo that the menu
                        // handlers cast.
                        openContextMenu(v);
                    }
                });

                return v;
            }
        };

        versesList.setAdapter(adapter);

        // A long press on a row now calls onCreateContextMenu and then onContextItemSelected with
        // that row's AdapterContextMenuInfo.
        registerForContextMenu(versesList);
        // Selecting an item marks its view selected and restarts loader 112, which rebinds every
        // row.
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, android.view.View view, int position, long id) {
                RelativeLayout holder = view.findViewById(R.id.ver_holder);
                TextView textId = holder.findViewById(R.id.ver_id);
                view.setSelected(true);

                LoaderManager.getInstance(SedeciasAtteignait.this.lifecycleOwner).restartLoader(112, null, SedeciasAtteignait.this);
            }
        });
    }

    /**
     * The home arrow finishes the activity. There is no break, so control falls through to super
     * for every item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hides the loading overlay on every result; it is never shown again.
        lyt.setVisibility(View.INVISIBLE);
        // swapCursor does not close the old cursor; the CursorLoader owns its cursors and closes
        // them.
        adapter.swapCursor(data);

        // An empty result shows a long message but keeps the list empty.
        if (data.getCount() == 0) {
            appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every column of the content URI with no selection and no sort order.
        return new CursorLoader(this, bible.louis.segond.gratuit.audio.SacrificateuPremier.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor reference before the loader closes it.
        adapter.swapCursor(null);
    }

    /**
     * Values are read from the long-pressed row's displayed text, so ver_book holds the book name
     * and ver_chap holds the chapter with its trailing colon.
     */
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // ListView position, which counts the header row; it is saved by showColorPicker and later
        // passed to getViewByPosition.
        final int linha = info.position;
        RelativeLayout rl = (RelativeLayout) info.targetView;

        TextView txt_id = rl.findViewById(R.id.ver_id);
        TextView txt_num = rl.findViewById(R.id.ver_num);
        TextView txt_verse = rl.findViewById(R.id.ver_texto);
        TextView txt_cap = rl.findViewById(R.id.ver_chap);
        TextView txt_livro = rl.findViewById(R.id.ver_book);
        TextView txt_mark = rl.findViewById(R.id.ver_mark);

        String id = String.valueOf(txt_id.getText());
        String num = String.valueOf(txt_num.getText());
        String capitulo = String.valueOf(txt_cap.getText());
        String versiculo = String.valueOf(txt_verse.getText());
        String livro = String.valueOf(txt_livro.getText());
        String mark = String.valueOf(txt_mark.getText());

        // The chapter text already ends in a colon, so a book name, chapter "3:" and number "16"
        // give "✝ Name 3:16", then the quoted verse, the app title and the store link.
        String msg = "✝ " + livro + " " +  capitulo + num + "\n\n"
                + "\"" + versiculo + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n"
                + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {

            case R.id.fav:

                // A true result shows fav_ok and a false result shows fav_ok_del.
                if (db.toggleFavorite(id)) {
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }

                LoaderManager.getInstance(this.lifecycleOwner).restartLoader(112, null, this);
                return true;

            case R.id.mark:

                // The cast assumes the row background is a ColorDrawable, which getView sets
                // through setBackgroundColor. Its current color is where the fade starts.
                ColorDrawable colorDrawable = (ColorDrawable) rl.getBackground();
                int cores = colorDrawable.getColor();

                // An unmarked row opens the color picker. A marked row is reset to 0 and fades
                // back to whiteColor.
                if (mark.equals("0")) {
                    showColorPicker(id, linha);
                } else {
                    db.updateMark(id, 0);
                    appUtils.animateBackground(context, rl, cores, whiteColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                // Also runs when the picker was just opened; pmariaEnfants restarts the loader
                // again once a color is chosen.
                LoaderManager.getInstance(this.lifecycleOwner).restartLoader(112, null, this);
                return true;

            case R.id.whats:

                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                // Limited to the WhatsApp package; onCreateContextMenu shows this item only when
                // that app is installed.
                intent2.setPackage("com.whatsapp");
                intent2.putExtra(Intent.EXTRA_TEXT, msg);
                intent2.setType("text/plain");
                startActivity(intent2);
                return true;

            case R.id.share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                intent.setType("text/plain");
                // The chooser lets the user pick any app that accepts text/plain.
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                return true;

            case R.id.copy:
                // The text-only android.text.ClipboardManager; nothing is copied or shown if the
                // service is null.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (cm != null) {
                    cm.setText(msg);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

            case R.id.note:
                // Throws NumberFormatException if the row id is not numeric.
                dialogo.show(Integer.parseInt(id));
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The menu is inflated fresh on every open, so titles changed here hold only for this showing.
     * The listen item is always hidden.
     */
    public void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edomites_paissez, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem listenItem = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout rl = (RelativeLayout) info.targetView;
        TextView txt_id = rl.findViewById(R.id.ver_id);
        String id = String.valueOf(txt_id.getText());

        listenItem.setVisible(false);

        if (appUtils.isWhatsAppInstalled(context)) {
            whatsItem.setVisible(true);
        } else {
            whatsItem.setVisible(false);
        }

        // Only the favorite case changes the title; otherwise the title from the menu resource
        // stays.
        if (db.isFavorite(id)) {
            favItem.setTitle(getResources().getText(R.string.fav_del));
        }

        ColorDrawable colorDrawable = (ColorDrawable) rl.getBackground();
        int cores = colorDrawable.getColor();

        // The title follows the row background rather than the mark text. Only a row painted with
        // whiteColor counts as unmarked.
        if (cores == whiteColor) {
            markItem.setTitle(getResources().getText(R.string.mark));
        } else {
            markItem.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    /**
     * Handles a click on a color view of the picker sheet. The row id and list position come from
     * the preferences written by showColorPicker, with defaults "1" and 0.
     */
    public void pmariaEnfants(View view) {
        String id = pref.getString("ver_id_color", "1");
        int linha = pref.getInt("ver_position_color", 0);
        // Looks up the row view from the saved list position so it can be animated.
        View v = appUtils.getViewByPosition(linha, versesList);

        // Ten palette colors; each case below stores its color int as the mark, which getView
        // later uses directly as the row background.
        final int gray = getResources().getColor(R.color.zabondanceLholocauste);
        final int blue = getResources().getColor(R.color.enethaniaGalaad);
        final int green = getResources().getColor(R.color.speresLhabilete);
        final int skyblue = getResources().getColor(R.color.kdorgeLeternel);
        final int marineblue = getResources().getColor(R.color.lprononcentDallegresse);
        final int pink = getResources().getColor(R.color.vreellementAccordes);
        final int yellow = getResources().getColor(R.color.kdisaientPierre);
        final int orange = getResources().getColor(R.color.tvoulaitPremiers);
        final int violet = getResources().getColor(R.color.xjonadabPeres);
        final int brown = getResources().getColor(R.color.mchristSacrificateu);

        // The clicked view id selects the color. When setMark returns true the row fades from
        // whiteColor to that color and a message is shown. Otherwise the row fades back toward whiteColor.
        switch (view.getId()) {

            case R.id.gray:
                if (db.updateMark(id, gray)) {
                    appUtils.animateBackground(this.context, v, whiteColor, gray, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(this.context, v, gray, whiteColor, 300, 0);
                }
                break;

            case R.id.blue:
                if (db.updateMark(id, blue)) {
                    appUtils.animateBackground(this.context, v, whiteColor, blue, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(this.context, v, blue, whiteColor, 300, 0);
                }
                break;

            case R.id.skyblue:
                if (db.updateMark(id, skyblue)) {
                    appUtils.animateBackground(this.context, v, whiteColor, skyblue, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(this.context, v, skyblue, whiteColor, 300, 0);
                }
                break;

            case R.id.green:
                if (db.updateMark(id, green)) {
                    appUtils.animateBackground(this.context, v, whiteColor, green, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(this.context, v, green, whiteColor, 300, 0);
                }
                break;

            case R.id.marineblue:
                if (db.updateMark(id, marineblue)) {
                    appUtils.animateBackground(this.context, v, whiteColor, marineblue, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(this.context, v, marineblue, whiteColor, 300, 0);
                }
                break;

            case R.id.pink:
				if (db.updateMark(id, pink)) {
					appUtils.animateBackground(this.context, v, whiteColor, pink, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(this.context, v, pink, whiteColor, 300, 0);
				}
				break;

            case R.id.yellow:
                if (db.updateMark(id, yellow)) {
                    appUtils.animateBackground(this.context, v, whiteColor, yellow, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(this.context, v, yellow, whiteColor, 300, 0);
                }
                break;

            case R.id.orange:
                if (db.updateMark(id, orange)) {
                    appUtils.animateBackground(this.context, v, whiteColor, orange, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(this.context, v, orange, whiteColor, 300, 0);
                }
                break;

            case R.id.violet:
                if (db.updateMark(id, violet)) {
                    appUtils.animateBackground(this.context, v, whiteColor, violet, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(this.context, v, violet, whiteColor, 300, 0);
                }
                break;

            case R.id.brown:
                if (db.updateMark(id, brown)) {
                    appUtils.animateBackground(this.context, v, whiteColor, brown, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(this.context, v, brown, whiteColor, 300, 0);
                }
                break;
        }

        // Marks the tapped color view as selected.
        view.setSelected(true);

        // Reloads so every row rebinds with its stored mark, then closes the picker if one is
        // showing.
        LoaderManager.getInstance(this.lifecycleOwner).restartLoader(112, null, this);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The id and position go to preferences instead of fields, and each call overwrites the
     * previous pair; pmariaEnfants reads them back.
     */
    public void showColorPicker(String id, int posi) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ver_id_color", id);
        editor.putInt("ver_position_color", posi);
        editor.apply();

        // Every call builds a new sheet and replaces the dialog field.
        View view = getLayoutInflater().inflate(R.layout.pardessus_soient, null);
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onResume() {
        super.onResume();
        // Clears the "ExtraData" preference each time the activity resumes.
        pref.edit().putString("ExtraData", "").apply();
    }

    public void onDestroy() {
        // Closes the database before super.onDestroy.
        db.close();
        super.onDestroy();
    }
}
