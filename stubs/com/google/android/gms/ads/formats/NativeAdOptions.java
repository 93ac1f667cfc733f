// Stand-in for AdMob's NativeAdOptions: how a native ad's images should be oriented.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ORIENTATION_ANY = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    private final int imageOrientation;

    private NativeAdOptions(int imageOrientation) {
        this.imageOrientation = imageOrientation;
    }

    public static final class Builder {
        private int imageOrientation = ORIENTATION_ANY;

        public Builder setImageOrientation(int imageOrientation) {
            this.imageOrientation = imageOrientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(imageOrientation);
        }
    }
}
