/*
 * Keeps the chosen int both in the value field and in the preference store. The initial value
 * comes from the store or from the XML default. The dialog shows a SeekBar set to value. A
 * positive close that the change listener accepts persists the new progress and refreshes the
 * summary.
 */
package bible.louis.segond.gratuit.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int preference (0..20, 0 = the app's own default) set with a SeekBar in a dialog. The
 * framework has no public int preference, and the speech settings are read with getInt.
 */
public class SeekBarPreference extends DialogPreference {

    private static final int MAX = 20;
    private int value;
    private SeekBar seekBar;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int newValue) {
        value = newValue;
        // Persisting first and then calling notifyChanged lets the list redraw the summary from
        // the new value.
        persistInt(newValue);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, with 0 when it has none.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // The current field, 0 on a new object, is the fallback when nothing is stored yet.
            value = getPersistedInt(value);
        } else {
            setValue((Integer) defaultValue);
        }
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(MAX);
        seekBar.setProgress(value);
        // 24 dp converted to pixels: at a density of 2.0 this is 48 pixels on each side.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        seekBar.setPadding(padding, padding, padding, padding);
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancel leaves the value alone, and a change listener that returns false rejects the new
        // progress.
        if (positiveResult) {
            int newValue = seekBar.getProgress();
            if (callChangeListener(newValue)) {
                setValue(newValue);
            }
        }
    }

    @Override
    public CharSequence getSummary() {
        // A value of 0 shows the default text. Any other value is formatted with itself and the
        // maximum, so 7 passes the arguments 7 and 20.
        if (value == 0) {
            return getContext().getString(R.string.settings_seek_default);
        }
        return getContext().getString(R.string.settings_seek_value, value, MAX);
    }
}
