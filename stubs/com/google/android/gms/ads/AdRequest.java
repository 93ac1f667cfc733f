// Stand-in for AdMob's AdRequest: what an ad load asks with (here only the location).
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Location location;

    private AdRequest(Location location) {
        this.location = location;
    }

    public static class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(location);
        }
    }
}
