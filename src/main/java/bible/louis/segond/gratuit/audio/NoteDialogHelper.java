/*
 * Opens its own VerseDatabase for each dialog and loads the verse's note into an editable field.
 * That database is closed when the dialog goes away, whichever way it is dismissed. Save writes
 * the trimmed text and reports saved or deleted with a toast.
 */
package bible.louis.segond.gratuit.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The note dialog of a verse: shows its note, saves it (an empty note clears it). VerseDatabase.saveNote tells the
 * chapter and notes lists, so the note shows at once under the verse or in the notes list.
 */
public class NoteDialogHelper {

    private final Activity activity;

    public NoteDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(final int verseId) {
        final VerseDatabase database = new VerseDatabase(activity);
        // The database stays open for the dialog's whole life because the save listener writes
        // through it later. The dismiss listener closes it.
        database.open();
        String note = database.getNoteText(verseId);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_note, null);
        final EditText noteText = root.findViewById(R.id.note_text);
        Button save = root.findViewById(R.id.note_save);
        Button cancel = root.findViewById(R.id.note_cancel);

        // With no note the field starts empty. With a note, the cursor is placed after its last
        // character, ready for more text.
        if (note != null) {
            noteText.setText(note);
            noteText.setSelection(note.length());
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before saving, so a note of only spaces counts as empty and
                // shows the deleted toast.
                String text = noteText.getText().toString().trim();
                database.saveNote(verseId, text);
                Toast.makeText(activity, text.isEmpty() ? R.string.note_deleted : R.string.note_saved, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Save, Cancel, Back and a touch outside all end in dismiss, so this one close covers
        // every way out of the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                database.close();
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }
}
