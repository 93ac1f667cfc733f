/*
 * Shows the user's highlighted verses in a list filled by a CursorLoader (id 112) over
 * SacrificateuPremier.HIGHLIGHTS_URI. A header row sits at the top, and a full-screen progress
 * overlay covers the list until the first result arrives. Each row's getView turns raw columns
 * (book number, chapter, mark value) into display text and a colored marker. Tapping a row opens
 * its chapter through appUtils.openChapter. A long press or the row's menu button opens a context
 * menu for favorite, mark, note, share, WhatsApp and copy. Picking a mark color goes through a
 * bottom sheet whose swatch handler reads the pending verse id and list position back from
 * SharedPreferences. Favorite and mark changes restart loader 112 so the list shows the new state,
 * and the VerseDatabase opened in onCreate is closed in onDestroy.
 */
package bible.louis.segond.gratuit.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

public class VieillardsMetablirai extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Cursor columns the adapter copies into row views, matched by index with the view ids in to,
	 * so both arrays must keep the same order and length; for example "texto" at index 1 goes to
	 * R.id.ver_texto.
	 */
	String [] projection = {"_id","texto", "numero", "capitulo", "libro", "mark"};
	int[] to = new int[] { R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark };
	private VerseDatabase highlightDatabase;
	private VerseCursorAdapter adapter;
	private ListView versesList;
	/**
	 * getView reassigns these on every bind, so they only point into the row bound most recently;
	 * the click and menu handlers look their views up again from the clicked row instead.
	 */
	private TextView verseTextView, bookIdView, bookView, numberView, chapterView, markView, idView, toolbarTitleView;
	/**
	 * A fontSize of 0 leaves the layout's text sizes alone, and markColor replaces a stored mark
	 * value of 1.
	 */
	private int fontSize, darkGrayColor, markColor;
	private SharedPreferences preferences;
	private String language;
	private AppCompatActivity loaderOwner;
	public Context context;
	private BottomSheetDialog colorPickerSheet;
	private float verseTextSize, bookTextSize;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private final AppUtils appUtils = AppUtils.INSTANCE;
	private RelativeLayout progressContainer;
	/**
	 * Built at construction with this activity; the note menu action passes it the row's numeric
	 * id.
	 */
	private NoteDialogHelper noteDialog = new NoteDialogHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.perdrix_plaies);
		// context and loaderOwner both refer to this activity, so the anonymous listeners below
		// can reach it without a qualified this.
		context = this;
		loaderOwner = this;
		appUtils.setupWindow(this, getWindow());
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated with no parent because the view becomes the action bar's custom view
			// instead of part of the layout.
			@SuppressLint("InflateParams") View view = inflater.inflate(R.layout.crierent_autres, null);
			toolbarTitleView = view.findViewById(R.id.toolbar_title);
			actionBar.setCustomView(view);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		if(analytics != null){
			analytics.trackScreen(this, "Highlighted");
		}

		toolbarTitleView.setText(getResources().getString(R.string.highlighted));
		preferences = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		language = appUtils.getFont(context);
		// With no saved value, the default of 0 means getView applies no size override.
		fontSize = preferences.getInt("fontSize", 0);
		// Every restartLoader call below reuses id 112, so a restart replaces this query instead
		// of adding a second one.
		LoaderManager.getInstance(this).initLoader(112, null, this);

		// darkGrayColor is the background of an unmarked row; the context menu and the mark
		// animations compare against it.
		darkGrayColor = getResources().getColor(R.color.colorDarkGray);
		markColor = getResources().getColor(R.color.colorMark);

		highlightDatabase = new VerseDatabase(this);
		highlightDatabase.open();

		versesList = findViewById(R.id.versiculosList);

		// A white overlay holding a large spinner is added on top of the whole content root,
		// hiding the list until onLoadFinished makes it invisible.
		progressContainer = new RelativeLayout(this);
		progressContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		// The same spinner is also the list's empty view, so ListView changes its visibility
		// depending on whether the adapter has rows.
		versesList.setEmptyView(progressBar);
		// The spinner is 100 by 100 pixels, centered in the overlay.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressContainer.addView(progressBar, layoutParams);
		ViewGroup root = findViewById(android.R.id.content);
		root.addView(progressContainer);

		final TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.highlighted));
		header.setTextSize(34);
		header.setTextColor(getResources().getColor(R.color.colorPrimary));
		header.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
		header.setGravity(Gravity.START);

		// A newly built TextView has no layout params yet, so the else branch normally runs. A
		// ListView header needs AbsListView params.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
		if(params != null){
			params.width = AbsListView.LayoutParams.MATCH_PARENT;
			params.height = AbsListView.LayoutParams.WRAP_CONTENT;
		}else{
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		}

		header.setLayoutParams(params);
		// The header is not selectable, but it still takes ListView position 0, so the first
		// highlighted verse has position 1 in menu info and in getViewByPosition.
		versesList.addHeaderView(header, null, false);

		// Starts with no cursor; onLoadFinished supplies one through swapCursor.
		adapter = new VerseCursorAdapter(this, R.layout.benjamin_voyant, null, projection, to, 0){
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The superclass binds the projection columns as plain text, so the reads below
				// see raw values such as the book number and the integer mark.
				View view = super.getView(position, convertView, parent);

				idView = view.findViewById(R.id.ver_id);
				verseTextView = view.findViewById(R.id.ver_texto);
				numberView = view.findViewById(R.id.ver_num);
				markView = view.findViewById(R.id.ver_mark);
				chapterView = view.findViewById(R.id.ver_chap);
				bookView = view.findViewById(R.id.ver_book);
				bookIdView = view.findViewById(R.id.book_id);
				ImageView btnVerMenu = view.findViewById(R.id.ver_menu);

				// ver_book holds the numeric book column at this point, and parseInt throws if it
				// does not. It is replaced with the book's name further down.
				int book = Integer.parseInt(bookView.getText().toString());
				String bookName = highlightDatabase.getBookName(book);
				String chapter = chapterView.getText().toString();
				String formattedBookName = appUtils.applyFont(bookName, language);
				String markValue = String.valueOf(markView.getText());
				// The book number is copied to book_id before bookView is overwritten, so the row
				// click handler can still recover the number.
				bookIdView.setText(bookView.getText().toString());
				String formattedVerse = appUtils.applyFont(verseTextView.getText().toString(), language);
				verseTextView.setText(Html.fromHtml(formattedVerse));

				// A stored mark of 0 means no marker, 1 means the default markColor, and any other
				// value is used as the color itself, which is how pmariaEnfants stores its swatch
				// colors.
				int markColorValue = Integer.parseInt(markValue);
				if (markColorValue == 1) {
					markColorValue = markColor;
				}

				bookView.setTypeface(Typeface.DEFAULT);
				if (!markValue.equals("0")) {
					// The marker prefix is later stripped by the row click handler and swapped for
					// another symbol in the share text.
					bookView.setText(appUtils.colorMarker("\u2588 " + formattedBookName, "\u2588", markColorValue));
				} else {
					bookView.setText(formattedBookName);
				}

				// The chapter is shown as, for example, "3:", so the share text reads "3:16". The
				// click handler calls extractDigits to get 3 back.
				chapterView.setText(chapter+":");

				// Converts the current pixel size back to sp by dividing by scaledDensity.
				verseTextSize = (verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
				bookTextSize = (bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);

				// For example, with a saved fontSize of 16, book, chapter and number are set to 18
				// sp and the verse text to 16 sp.
				if (fontSize > 0) {
					bookView.setTextSize(fontSize + 2);
					chapterView.setTextSize(fontSize + 2);
					numberView.setTextSize(fontSize + 2);
					verseTextView.setTextSize(fontSize);
				}

				// Reads everything from the clicked row v, because the shared view fields may
				// belong to a different row by now.
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						TextView rowNumber = v.findViewById(R.id.ver_num);
						TextView rowBookName = v.findViewById(R.id.ver_book);
						TextView rowChapter = v.findViewById(R.id.ver_chap);
						TextView rowBookId = v.findViewById(R.id.book_id);
						String bookName = rowBookName.getText().toString();
						int chapter = Integer.parseInt(appUtils.extractDigits(rowChapter.getText().toString()));
						int book = Integer.parseInt(rowBookId.getText().toString());
						int chapterCount = highlightDatabase.getChapterCount(book);
						int verse = Integer.parseInt(rowNumber.getText().toString());
						// The marker prefix is removed so the chapter screen gets the plain book
						// name.
						appUtils.openChapter(context, bookName.replace("\u2588 ", ""), chapter, book, verse, chapterCount, 0);
					}
				});

				btnVerMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The context menu request travels up to the ListView registered below,
						// which supplies the row's position and view as AdapterContextMenuInfo.
						openContextMenu(v);
					}
				});

				return view;
			}
		};

		versesList.setAdapter(adapter);
		registerForContextMenu(versesList);
		versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
				RelativeLayout verView = view.findViewById(R.id.ver_holder);
				TextView openVerse = verView.findViewById(R.id.ver_id);
				view.setSelected(true);
				// Selecting a row also reloads the highlights.
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, VieillardsMetablirai.this);
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Null projection, selection and sort order, so the loader returns every column and row
		// the provider gives for this URI.
		Uri allHighlights = SacrificateuPremier.HIGHLIGHTS_URI;
		return new CursorLoader(this, allHighlights, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Hides the overlay on the first result; later restarts leave it hidden.
		progressContainer.setVisibility(View.INVISIBLE);
		adapter.swapCursor(cursor);
		
		// An empty result also shows a long message telling the user there are no highlights.
		if(cursor.getCount() == 0){
			appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor from the adapter so the list stops reading it once the loader
		// resets.
		adapter.swapCursor(null);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edomites_paissez, menu);

		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem listen = menu.findItem(R.id.listen);

		// targetView is the whole row, whose root must be a RelativeLayout for this cast.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		RelativeLayout verView = (RelativeLayout) info.targetView;
		TextView idView = verView.findViewById(R.id.ver_id);
		String id = String.valueOf(idView.getText());

		// The listen action is always hidden on this screen.
		listen.setVisible(false);

		// The WhatsApp action is shown only when appUtils reports the app as installed, which the
		// R.id.whats case depends on.
		if (appUtils.isWhatsAppInstalled(context)) {
			whats.setVisible(true);
		}else{
			whats.setVisible(false);
		}

		// The title changes only for favorites; other rows keep the menu's default title.
		if (highlightDatabase.isFavorite(id)) {
			fav.setTitle(getResources().getText(R.string.fav_del));
		}

		// The mark title depends on the row background, which must be a ColorDrawable. A dark gray
		// row offers "mark" and any other color offers removal. onContextItemSelected decides
		// instead from the stored mark text.
		ColorDrawable background = (ColorDrawable) verView.getBackground();
		int bgColor = background.getColor();

		if (bgColor == darkGrayColor) {
			mark.setTitle(getResources().getText(R.string.mark));
		}else{
			mark.setTitle(getResources().getText(R.string.mark_del));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// This is a ListView position, offset by one because of the header row.
		int position = info.position;
		RelativeLayout verView = (RelativeLayout) info.targetView;
		TextView idView = verView.findViewById(R.id.ver_id);
		TextView numberView = verView.findViewById(R.id.ver_num);
		TextView verseTextView = verView.findViewById(R.id.ver_texto);
		TextView chapterView = verView.findViewById(R.id.ver_chap);
		TextView bookView = verView.findViewById(R.id.ver_book);
		TextView markView = verView.findViewById(R.id.ver_mark);

		String id = String.valueOf(idView.getText());
		String verseNum = String.valueOf(numberView.getText());
		String verseChap = String.valueOf(chapterView.getText());
		String verseBod = String.valueOf(verseTextView.getText());
		String verseTit = String.valueOf(bookView.getText());
		String verseMark = String.valueOf(markView.getText());

		// For a row showing the marker plus a book name, "3:" and "16", this builds the
		// marker-swapped name, " 3:16", the verse in quotes, the app title and a store link built
		// from the package name.
		String shareText = verseTit.replace("\u2588", "\u271d") + " " + verseChap + verseNum + "\n\n\"" + verseBod + "\"\n\n" + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

		switch (item.getItemId()) {
			case R.id.fav:
				if (highlightDatabase.toggleFavorite(id)) {
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
				}else{
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
				}
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, VieillardsMetablirai.this);
				return true;

			case R.id.mark:
				ColorDrawable background = (ColorDrawable) verView.getBackground();
				int bgColor = background.getColor();
				// An unmarked verse (mark "0") opens the color sheet, and the color is written
				// later by pmariaEnfants. A marked verse is cleared to 0 right away and its
				// background animated back to dark gray.
				if (verseMark.equals("0")) {
					showColorPicker(id, position);
				} else {
					highlightDatabase.updateMark(id, 0);
					appUtils.animateBackground(context, verView, bgColor, darkGrayColor, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
				}
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, VieillardsMetablirai.this);
				return true;

			case R.id.note:
				// The row id column must hold an integer here, or parseInt throws.
				noteDialog.show(Integer.parseInt(id));
				return true;

			case R.id.share:
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
				return true;

			case R.id.whats:
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// setPackage restricts the send intent to that one app, so no chooser is shown.
				sendIntent.setPackage("com.whatsapp");
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
				return true;

			case R.id.copy:
				// Uses the android.text ClipboardManager's setText, and copies the same text that
				// sharing sends.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if(clipboard != null){
					clipboard.setText(shareText);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
				}
				return true;

			default:
				break;
		}

		return super.onContextItemSelected(item);
	}

	public void showColorPicker(String id, int pos) {
		// The swatch handler receives only the clicked view, so the verse id and list position are
		// stored in preferences for it to read back.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ver_id_color", id);
		editor.putInt("ver_position_color", pos);
		editor.apply();

		@SuppressLint("InflateParams") View contentView = getLayoutInflater().inflate(R.layout.pardessus_soient, null);
		colorPickerSheet = new BottomSheetDialog(this);
		colorPickerSheet.setContentView(contentView);
		colorPickerSheet.show();
	}

	// Click handler of the color swatches in the color picker sheet
	public void pmariaEnfants(View view) {
		// The defaults "1" and 0 apply only if showColorPicker never stored values. The target row
		// is found by its stored ListView position.
		String idBack = preferences.getString("ver_id_color", "1");
		int posBack = preferences.getInt("ver_position_color", 0);
		View target = appUtils.getViewByPosition(posBack, versesList);

		// Ten palette colors; the chosen color's int is stored as the verse's mark value.
		int grey = getResources().getColor(R.color.zabondanceLholocauste);
		int blue = getResources().getColor(R.color.enethaniaGalaad);
		int green = getResources().getColor(R.color.speresLhabilete);
		int skyBlue = getResources().getColor(R.color.kdorgeLeternel);
		int marineBlue = getResources().getColor(R.color.lprononcentDallegresse);
		int pink = getResources().getColor(R.color.vreellementAccordes);
		int yellow = getResources().getColor(R.color.kdisaientPierre);
		int orange = getResources().getColor(R.color.tvoulaitPremiers);
		int purple = getResources().getColor(R.color.xjonadabPeres);
		int brown = getResources().getColor(R.color.mchristSacrificateu);

		switch (view.getId()) {
			case R.id.yellow:
				// Every case follows the same pattern. When updateMark returns true, the row
				// animates from dark gray to the color and a confirmation shows; otherwise it
				// animates from the color back to dark gray.
				if (highlightDatabase.updateMark(idBack, yellow)) {
					appUtils.animateBackground(context, target, darkGrayColor, yellow, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(context, target, yellow, darkGrayColor, 300, 0);
				}
				break;

			case R.id.green:
				if (highlightDatabase.updateMark(idBack, green)) {
					appUtils.animateBackground(context, target, darkGrayColor, green, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(context, target, green, darkGrayColor, 300, 0);
				}
				break;

			case R.id.blue:
				if (highlightDatabase.updateMark(idBack, blue)) {
					appUtils.animateBackground(context, target, darkGrayColor, blue, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(context, target, blue, darkGrayColor, 300, 0);
				}
				break;

			case R.id.orange:
				if (highlightDatabase.updateMark(idBack, orange)) {
					appUtils.animateBackground(context, target, darkGrayColor, orange, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(context, target, orange, darkGrayColor, 300, 0);
				}
				break;

			case R.id.pink:
				if (highlightDatabase.updateMark(idBack, pink)) {
					appUtils.animateBackground(context, target, darkGrayColor, pink, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(context, target, pink, darkGrayColor, 300, 0);
				}
				break;

			case R.id.skyblue:
				if (highlightDatabase.updateMark(idBack, skyBlue)) {
					appUtils.animateBackground(context, target, darkGrayColor, skyBlue, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(context, target, skyBlue, darkGrayColor, 300, 0);
				}
				break;

			case R.id.gray:
				if (highlightDatabase.updateMark(idBack, grey)) {
					appUtils.animateBackground(context, target, darkGrayColor, grey, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(context, target, grey, darkGrayColor, 300, 0);
				}
				break;

			case R.id.brown:
				if (highlightDatabase.updateMark(idBack, brown)) {
					appUtils.animateBackground(context, target, darkGrayColor, brown, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(context, target, brown, darkGrayColor, 300, 0);
				}
				break;

			case R.id.violet:
				if (highlightDatabase.updateMark(idBack, purple)) {
					appUtils.animateBackground(context, target, darkGrayColor, purple, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(context, target, purple, darkGrayColor, 300, 0);
				}
				break;

			case R.id.marineblue:
				if (highlightDatabase.updateMark(idBack, marineBlue)) {
					appUtils.animateBackground(context, target, darkGrayColor, marineBlue, 300, 0);
					appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else {
					appUtils.animateBackground(context, target, marineBlue, darkGrayColor, 300, 0);
				}
				break;

			default:
				break;
		}

		// Runs for any click, including ids that reach the default case: the list reloads and the
		// sheet is dismissed.
		view.setSelected(true);
		LoaderManager.getInstance(loaderOwner).restartLoader(112, null, VieillardsMetablirai.this);

		// The sheet exists only after showColorPicker has run.
		if(colorPickerSheet!=null){
			colorPickerSheet.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The home button is the up arrow enabled in onCreate; the item is still passed to the
		// superclass afterward.
		if (id == android.R.id.home) {
			finish();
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
		// Clears the "ExtraData" preference each time this screen resumes.
		preferences.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Closes the database opened in onCreate before the activity is torn down.
		highlightDatabase.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Sets the slide animations for the transition away from this screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}
}
