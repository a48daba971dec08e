/** Stand-in for the Cast framework's options: receiver application id and media options. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {

    private CastMediaOptions castMediaOptions;

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    public static class Builder {

        private final CastOptions options = new CastOptions();

        /**
         * The id is discarded here; the real builder keeps it in the options.
         */
        public Builder setReceiverApplicationId(String id) {
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            options.castMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
