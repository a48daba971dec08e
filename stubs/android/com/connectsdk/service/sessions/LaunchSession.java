/** Stand-in for Connect SDK's LaunchSession: media launched on a stand-in TV; close ends it. */
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class LaunchSession {

    private final MediaPlayer player;

    public LaunchSession(MediaPlayer player) {
        this.player = player;
    }

    public void close(ResponseListener<Object> listener) {
        player.closeMedia(this, listener);
    }
}
