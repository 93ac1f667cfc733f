// Stand-in for AdMob's NativeAdOptions: how a native ad's images should be oriented. No ad is
// served here, so the choice is taken and not kept.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ORIENTATION_PORTRAIT = 1;

    private NativeAdOptions() {
    }

    public static final class Builder {
        public Builder setImageOrientation(int imageOrientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
