// Stand-in for Audience Network's AdOptionsView: the AdChoices mark, an icon with an
// "AdChoices" label that setSingleIcon(true) hides.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdOptionsView extends LinearLayout {
    private final ImageView icon;
    private final TextView label;

    /**
     * Ad and layout are ignored; icon and label are fixed, and taps do nothing, unlike the real
     * view.
     */
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_dialog_info);
        label = new TextView(context);
        label.setText("AdChoices");
        addView(icon);
        addView(label);
    }

    public void setIconColor(int color) {
        icon.setColorFilter(color);
        label.setTextColor(color);
    }

    public void setSingleIcon(boolean singleIcon) {
        label.setVisibility(singleIcon ? GONE : VISIBLE);
    }

    public void setIconSizeDp(int sizeDp) {
        int size = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        icon.setLayoutParams(new LayoutParams(size, size));
    }
}
