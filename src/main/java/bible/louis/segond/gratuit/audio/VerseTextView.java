package bible.louis.segond.gratuit.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The verse text drawn on the share image.
 */
public class VerseTextView extends TextView {

    public VerseTextView(Context context) {
        super(context);
    }

    public VerseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
