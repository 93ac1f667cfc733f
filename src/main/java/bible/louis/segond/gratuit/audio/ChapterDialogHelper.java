/*
 * Builds a cancelable dialog with no title, holding a grid of the numbers 1 to chapterTotal. A tap
 * dismisses it and passes the book, its name, the tapped chapter and the total to
 * AppUtils.markAndOpenChapter. Each show call inflates a fresh layout, so the helper keeps only
 * the activity between calls.
 */
package bible.louis.segond.gratuit.audio;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with the chapter numbers of a book; a tap opens that chapter.
 */
public class ChapterDialogHelper {

    private final Activity activity;

    public ChapterDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(final int book, final int chapterTotal, final String bookName) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_chapters, null);
        TextView title = root.findViewById(R.id.chapters_title);
        GridView grid = root.findViewById(R.id.chapters_grid);

        title.setText(activity.getString(R.string.chapters_dialog_title, bookName));

        // One label per chapter, counting from 1. A chapterTotal of 0 or less gives an empty grid
        // with nothing to tap.
        List<String> chapters = new ArrayList<>();
        for (int i = 1; i <= chapterTotal; i++) {
            chapters.add(String.valueOf(i));
        }
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Grid positions start at 0 and chapters at 1, so position 4 opens chapter 5. The
                // dialog is dismissed before the chapter is marked and opened.
                AppUtils.INSTANCE.markAndOpenChapter(activity, bookName, position + 1, book, chapterTotal);
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }
}
