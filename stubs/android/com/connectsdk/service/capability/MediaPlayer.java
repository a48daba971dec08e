/** Stand-in for Connect SDK's MediaPlayer capability: launches and closes media on a TV. */
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer {

    String Play_Video = "MediaPlayer.Play.Video";
    String MediaInfo_Subscribe = "MediaPlayer.MediaInfo.Subscribe";
    String Close = "MediaPlayer.Close";

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener);

    /**
     * Returns nothing here, where Connect SDK returns a ServiceSubscription for unsubscribing.
     */
    void subscribeMediaInfo(MediaInfoListener listener);

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    interface MediaInfoListener extends ResponseListener<MediaInfo> {
    }

    class MediaLaunchObject {

        public LaunchSession launchSession;
        public MediaControl mediaControl;
        public PlaylistControl playlistControl;

        public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl) {
            this.launchSession = launchSession;
            this.mediaControl = mediaControl;
        }
    }
}
