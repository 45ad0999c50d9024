/*
 * Stand-in for the AdMob SDK's AdRequest and its Builder. No ad network is reachable here, so
 * nothing reads what the builder is given.
 */
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {

        /**
         * Builder setters drop their arguments, unlike the real builder.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
