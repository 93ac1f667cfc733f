/*
 * Adds no behaviour to TextView; the two-argument constructor is the one layout inflation calls,
 * so the view can be declared in XML.
 */
package bible.louis.segond.gratuit.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The verse text drawn on the share image.
 */
public class VerseTextView extends TextView {

    public VerseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
