/** Stand-in for Connect SDK's MediaInfo: the media sent to a TV (its title and icon are what the app reads back). */
package com.connectsdk.core;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {

    private String title;
    private final List<ImageInfo> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public static class Builder {

        private final MediaInfo info = new MediaInfo();

        /**
         * Ignores the URL and MIME type, which Connect SDK's builder keeps for getUrl and
         * getMimeType.
         */
        public Builder(String url, String mimeType) {
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setIcon(String iconUrl) {
            info.images.add(new ImageInfo(iconUrl));
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
