package com.connectsdk.core;

/** Stand-in for Connect SDK's ImageInfo: an image of a media item, by its URL. */
public class ImageInfo {

    private final String url;

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
