// Stand-in for Audience Network's NativeAdBase: no network, so every loadAd reports "no fill"
// (AdError.NO_FILL) to the listener, posted on the main looper; the text getters of an ad that
// never loaded return null. Registered views report taps as ad clicks.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;
    private Runnable pendingReport;

    /**
     * The context and placementId are ignored, because nothing is ever fetched.
     */
    NativeAdBase(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        handler.removeCallbacks(pendingReport);
        pendingReport = new Runnable() {
            @Override
            public void run() {
                pendingReport = null;
                if (listener != null) {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        };
        handler.post(pendingReport);
    }

    // No ad is ever loaded, so there is no text to show.

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    void registerClicks(List<View> clickableViews) {
        for (View view : clickableViews) {
            // This replaces any click listener the view already had. A tap only reports
            // onAdClicked and opens nothing, unlike the SDK.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAdBase.this);
                    }
                }
            });
            registeredViews.add(view);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    @Override
    public void destroy() {
        handler.removeCallbacks(pendingReport);
        pendingReport = null;
        listener = null;
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
