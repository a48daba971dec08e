/** Stand-in for Connect SDK's VolumeControl capability: a TV's volume, 0 to 1. */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface VolumeControl {

    String Volume_Get = "VolumeControl.Get";
    String Volume_Set = "VolumeControl.Set";
    String Volume_Subscribe = "VolumeControl.Subscribe";

    void getVolume(VolumeListener listener);

    void setVolume(float volume, ResponseListener<Object> listener);

    /**
     * Returns nothing, unlike Connect SDK's ServiceSubscription.
     */
    void subscribeVolume(VolumeListener listener);

    interface VolumeListener extends ResponseListener<Float> {
    }
}
