/*
 * Shows one verse in a dialog as a live preview while the user drags a seek bar to choose its font
 * size, then saves the size and reopens VersesActivity at the passed location. Construction only
 * stores the context. show() reads the verse text and number from the first cursor that
 * VerseDatabase.getVerse() returns, and copies them into the preview views. Seek bar moves only
 * stage the size in a preferences editor. OK applies the editor and restarts the activity with the
 * six arguments as extras. Cancel closes the dialog without applying, so the staged size is not
 * saved.
 */
package bible.louis.segond.gratuit.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Lets the user pick a verse font size with a live preview, then reopens VersesActivity at the
 * same place.
 */
public class FontSizeDialog {
    SeekBar fontSeekBar;
    private TextView numberView, textView;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    private Context context;

    public FontSizeDialog(Context context) {
        this.context = context;
    }

    public void show(final int ver, final int book, final int chap, final int chapQuant, final String bookName, final int daily) {

        VerseDatabase database = new VerseDatabase(context);
        database.open();
        Cursor readDB = database.getVerse();

        final SharedPreferences.Editor editor = appUtils.getPreferences(context).edit();
        final Dialog pop = new Dialog(context);
        pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pop.setCancelable(true);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tenebres_grandeur, null);
        // With a scaledDensity of 2, for example, the minimum height is 4000 / 2 = 2000 px, and
        // the cast drops any fraction.
        root.setMinimumHeight((int)( 4000 / context.getResources().getDisplayMetrics().scaledDensity));
        numberView = root.findViewById(R.id.ver_numero_font);
        textView = root.findViewById(R.id.ver_texto_font);
        Button ok = root.findViewById(R.id.ok);
        Button cancel = root.findViewById(R.id.cancel);
        // Reads by column name from the cursor's current row, before the cursor is closed at the
        // end of show().
        String verse = readDB.getString(readDB.getColumnIndex("texto"));
        verse = appUtils.formatVerse(verse, appUtils.getVerseFormat(context));

        textView.setText(verse);
        numberView.setText(readDB.getString(readDB.getColumnIndex("numero")));
        pop.setContentView(root);
        pop.show();

        fontSeekBar = root.findViewById(R.id.fontSeekBar);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek bar step adds 4 sp to a 16 sp base, so progress 0 gives 16 and
                // progress 3 gives 28; the verse number is drawn 2 sp larger than the text.
                int fontSize = 16 + (progress * 4);
                // The value is only staged here and stays unsaved until OK calls apply() on the
                // same editor.
                editor.putInt("fontSize", fontSize);
                textView.setTextSize(fontSize);
                numberView.setTextSize(fontSize + 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes the staged fontSize in the background, so the relaunched activity
                // reads it from the in-memory preferences.
                editor.apply();
                pop.dismiss();
                Intent intent = new Intent(context, VersesActivity.class);
                // Clear-top reuses an existing VersesActivity so it reloads with the new size.
                // The extras reopen the same version, book and chapter.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Ver", ver);
                intent.putExtra("Book", book);
                intent.putExtra("Chap", chap);
                intent.putExtra("ChapQuant", chapQuant);
                intent.putExtra("BookName", bookName);
                intent.putExtra("Daily", daily);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        // Closing here is possible because the preview text was already copied out of the cursor
        // into the views.
        readDB.close();
        database.close();
    }
}
