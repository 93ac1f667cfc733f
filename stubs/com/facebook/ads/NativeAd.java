// Stand-in for Audience Network's NativeAd (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView iconView,
                                           List<View> clickableViews) {
        // adView, mediaView and iconView are ignored here, unlike the SDK.
        registerClicks(clickableViews);
    }
}
