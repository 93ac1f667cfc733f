/*
 * Shows a grid of one book's chapter numbers and opens the chapter that is tapped. onCreate takes
 * the book id and name from the intent and asks VerseDatabase for the chapter count. It then fills
 * an adapter with the strings "1" up to that count. On every draw, each cell compares its label
 * with the stored "last" + name value to pick its colours. A tap goes through
 * AppUtils.markAndOpenChapter, which stores the chapter before opening it, and onResume redraws
 * the grid so the mark follows any change made in the meantime.
 */
package bible.louis.segond.gratuit.audio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

/**
 * The chapters of one book (extras Book and BookName). The last chapter read, stored as
 * "last" + book name, is marked; a chapter opens VersesActivity.
 */
public class AbnerEstce extends BaseActivity {

    private int book;
    private String bookName;
    private int chapterCount;
    private SharedPreferences prefs;
    private ArrayAdapter<String> chaptersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);

        Bundle extras = getIntent().getExtras();
        // Without extras, book stays 0 and bookName stays null, so the title is empty and the
        // preference key becomes "lastnull".
        if (extras != null) {
            book = extras.getInt("Book");
            bookName = extras.getString("BookName");
        }

        prefs = AppUtils.INSTANCE.getPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View view = LayoutInflater.from(this).inflate(R.layout.crierent_autres, null);
            TextView title = view.findViewById(R.id.toolbar_title);
            title.setText(bookName);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        VerseDatabase database = new VerseDatabase(this);
        database.open();
        // The database is opened only to read this count and is closed again at once.
        chapterCount = database.getChapterCount(book);
        database.close();

        TextView heading = findViewById(R.id.chapters_heading);
        heading.setText(getString(R.string.chapters_heading_text, bookName, chapterCount));

        // The labels are strings so they compare directly with the stored decimal string; for
        // example, a count of 3 gives "1", "2" and "3".
        ArrayList<String> chapters = new ArrayList<>();
        for (int chapter = 1; chapter <= chapterCount; chapter++) {
            chapters.add(String.valueOf(chapter));
        }

        // The colours are resolved once here and captured by the adapter, rather than looked up on
        // every draw.
        final int colorPrimary = getResources().getColor(R.color.colorPrimary);
        final int colorWhite = getResources().getColor(R.color.colorWhite);
        final int colorYellow = getResources().getColor(R.color.colorYellow);

        chaptersAdapter = new ArrayAdapter<String>(this, R.layout.chapter_item, R.id.chapter_number, chapters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Grid cells are recycled, so both branches set both the background and the text
                // colour; otherwise a reused cell could keep an earlier mark.
                View view = super.getView(position, convertView, parent);
                TextView number = view.findViewById(R.id.chapter_number);
                // The mark is read on every draw, so it follows the chapter VersesActivity wrote.
                if (getItem(position).equals(prefs.getString("last" + bookName, ""))) {
                    number.setBackgroundColor(colorPrimary);
                    number.setTextColor(colorYellow);
                } else {
                    number.setBackgroundColor(colorWhite);
                    number.setTextColor(colorPrimary);
                }
                return view;
            }
        };

        GridView chaptersList = findViewById(R.id.chapters_list);
        chaptersList.setAdapter(chaptersAdapter);
        chaptersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so position 0 opens chapter 1.
                AppUtils.INSTANCE.markAndOpenChapter(AbnerEstce.this, bookName, position + 1, book, chapterCount);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // VersesActivity moves "last" + book name while the reader pages through chapters.
        chaptersAdapter.notifyDataSetChanged();
    }
}
