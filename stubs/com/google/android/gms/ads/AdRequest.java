// Stand-in for AdMob's AdRequest: what an ad load asks with (here only the location). No ad is
// served here, so the location is taken and not kept.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
