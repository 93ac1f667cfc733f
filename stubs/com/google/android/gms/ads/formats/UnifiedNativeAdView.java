// Stand-in for AdMob's UnifiedNativeAdView: an inflatable frame that knows which of its child
// views show which asset of the native ad it holds.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // The ad is only kept here. The SDK also ties it to the asset views to track clicks and
        // impressions.
        this.nativeAd = nativeAd;
    }

    /** Lets go of the ad and its asset views. */
    public void destroy() {
        nativeAd = null;
        mediaView = null;
        headlineView = null;
        bodyView = null;
        callToActionView = null;
        iconView = null;
    }
}
