// Stand-in for AdMob's AdView (banner): no network, so every loadAd reports "no fill" to the
// listener, posted on the main looper (the app sets the listener right after loadAd).
// pause() holds back a report not yet delivered, resume() delivers it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private String adUnitId;
    private Runnable pendingReport;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        // The size only becomes this view's minimum width and height.
        setMinimumWidth(size.getWidthInPixels(getContext()));
        setMinimumHeight(size.getHeightInPixels(getContext()));
    }

    public void setAdUnitId(String adUnitId) {
        // The id is kept but never read, because no ad is requested.
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.removeCallbacks(pendingReport);
        pendingReport = new Runnable() {
            @Override
            public void run() {
                pendingReport = null;
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill"));
                }
            }
        };
        handler.post(pendingReport);
    }

    public void pause() {
        handler.removeCallbacks(pendingReport);
    }

    public void resume() {
        if (pendingReport != null) {
            handler.removeCallbacks(pendingReport);
            handler.post(pendingReport);
        }
    }

    public void destroy() {
        handler.removeCallbacks(pendingReport);
        pendingReport = null;
        listener = null;
    }
}
