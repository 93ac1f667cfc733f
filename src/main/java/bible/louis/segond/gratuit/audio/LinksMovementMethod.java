/*
 * A single shared instance, created lazily, filters touches before LinkMovementMethod sees them. A
 * down or up event is checked for a ClickableSpan at the touched character. If there is none, the
 * method returns false and the touch falls through.
 */
package bible.louis.segond.gratuit.audio;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes the links of a text (the commentaries) clickable: a touch on a link opens it, a touch
 * elsewhere is not consumed and goes on to the text view's own handling.
 */
public class LinksMovementMethod extends LinkMovementMethod {

    private static LinksMovementMethod instance;

    public static LinksMovementMethod getInstance() {
        if (instance == null) {
            instance = new LinksMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Character under the touch
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            // Padding is removed and scroll added to turn the touch into layout coordinates. A tap
            // at x 120 with a left padding of 16 and no scroll reads x 104, and the line and
            // character offset come from there.
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // With no link under the finger the event is left unconsumed. Move and cancel events
            // skip this check and always go to LinkMovementMethod.
            if (links.length == 0) {
                return false;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
