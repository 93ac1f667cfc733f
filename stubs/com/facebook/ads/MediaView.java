// Stand-in for Audience Network's MediaView: an inflatable frame for an ad's media or icon.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops whatever media the view shows. */
    public void destroy() {
        removeAllViews();
    }
}
