/*
 * Turns raw touch events into directional callbacks: onTouch hands each event to a
 * GestureDetector, whose fling callback compares the horizontal and vertical travel between the
 * first and last event and fires the matching hooks. The hooks do nothing unless a subclass
 * overrides them.
 */
package bible.louis.segond.gratuit.audio;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detects swipes on a list. A left swipe calls onSwipeLeft and onNext, a right swipe onSwipeRight
 * and onPrevious, an upward or downward swipe onSwipeUp or onSwipeDown; the screens override the
 * set they use. Taps are not consumed, so the list's own clicks still work.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Distance is in pixels and velocity in pixels per second; a fling must exceed both along its
     * dominant axis before any hook fires.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onNext() {
    }

    public void onPrevious() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger travel picks the axis, so a fling with diffX -150 and diffY 80 counts as
            // a left swipe; an exact tie goes to the vertical branch.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    // A negative diffX means the finger moved left, which calls onSwipeLeft and
                    // then onNext, always in that order.
                    if (diffX < 0) {
                        onSwipeLeft();
                        onNext();
                    } else {
                        onSwipeRight();
                        onPrevious();
                    }
                    // Consumed, so the end of the swipe is not taken as a click on a row
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                if (diffY < 0) {
                    onSwipeUp();
                } else {
                    onSwipeDown();
                }
                // Not consumed: the list still scrolls with the finger
            }
            return false;
        }
    }
}
