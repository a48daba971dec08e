/** Stand-in for the Cast media description; of what it is built with, only the metadata is read here. */
package com.google.android.gms.cast;

public class MediaInfo {

    public static final int STREAM_TYPE_LIVE = 2;

    private MediaMetadata metadata;

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {

        private final MediaInfo info = new MediaInfo();

        /**
         * The content id, stream type and content type are all dropped, though the real MediaInfo
         * keeps them for its getters.
         */
        public Builder(String contentId) {
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
