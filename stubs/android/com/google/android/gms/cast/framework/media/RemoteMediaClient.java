/** Stand-in for the Cast remote media client: keeps what was loaded on the receiver. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {

    private MediaInfo mediaInfo;

    /**
     * Autoplay and position are ignored here.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
