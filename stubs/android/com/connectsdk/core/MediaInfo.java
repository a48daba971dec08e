/** Stand-in for Connect SDK's MediaInfo: the media sent to a TV (URL, type, title, description, icon). */
package com.connectsdk.core;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {

    private String url;
    private String mimeType;
    private String title;
    private String description;
    private final List<ImageInfo> images = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public static class Builder {

        private final MediaInfo info = new MediaInfo();

        public Builder(String url, String mimeType) {
            info.url = url;
            info.mimeType = mimeType;
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            info.description = description;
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
