/**
 * Stand-in for Connect SDK's DeviceService: the one service of a stand-in TV, keeping its media,
 * play state, position (it does not advance), duration and volume, and answering on the main looper.
 */
package com.connectsdk.service;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceService implements MediaPlayer, MediaControl, VolumeControl {

    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE, MIXED }

    private static final long DURATION_MS = 3600000;
    private static final long STEP_MS = 10000;
    private static final List<String> CAPABILITIES = Arrays.asList(Play_Video, MediaInfo_Subscribe, Close,
            Play, Pause, Stop, Rewind, FastForward, Seek, Duration, Position, PlayState_Subscribe,
            Volume_Get, Volume_Set, Volume_Subscribe);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayStateListener> playStateListeners = new ArrayList<>();
    private final List<MediaInfoListener> mediaInfoListeners = new ArrayList<>();
    private final List<VolumeListener> volumeListeners = new ArrayList<>();
    private MediaInfo media;
    private LaunchSession session;
    private PlayStateStatus state = PlayStateStatus.Idle;
    private long position;
    private long duration;
    private float volume = 0.5f;

    public boolean hasCapability(String capability) {
        return CAPABILITIES.contains(capability);
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        media = mediaInfo;
        session = new LaunchSession(this);
        position = 0;
        duration = DURATION_MS;
        answer(listener, new MediaLaunchObject(session, this));
        setState(PlayStateStatus.Playing);
        for (MediaInfoListener l : mediaInfoListeners) answer(l, media);
    }

    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        if (launchSession == session) {
            media = null;
            session = null;
            position = duration = 0;
            setState(PlayStateStatus.Idle);
        }
        answer(listener, null);
    }

    @Override
    public void subscribeMediaInfo(MediaInfoListener listener) {
        if (!mediaInfoListeners.contains(listener)) mediaInfoListeners.add(listener);
        if (media != null) answer(listener, media);
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        control(PlayStateStatus.Playing, position, listener);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        control(PlayStateStatus.Paused, position, listener);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        control(PlayStateStatus.Idle, 0, listener);
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        control(state, position - STEP_MS, listener);
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        control(state, position + STEP_MS, listener);
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        control(state, position, listener);
    }

    @Override
    public void getDuration(DurationListener listener) {
        if (media == null) fail(listener);
        else answer(listener, duration);
    }

    @Override
    public void getPosition(PositionListener listener) {
        if (media == null) fail(listener);
        else answer(listener, position);
    }

    /**
     * Here a listener can never be removed, while Connect SDK returns a ServiceSubscription that
     * unsubscribes it.
     */
    @Override
    public void subscribePlayState(PlayStateListener listener) {
        if (!playStateListeners.contains(listener)) playStateListeners.add(listener);
        answer(listener, state);
    }

    @Override
    public void getVolume(VolumeListener listener) {
        answer(listener, volume);
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {
        this.volume = Math.max(0f, Math.min(1f, volume));
        for (VolumeListener l : volumeListeners) answer(l, this.volume);
        answer(listener, null);
    }

    @Override
    public void subscribeVolume(VolumeListener listener) {
        if (!volumeListeners.contains(listener)) volumeListeners.add(listener);
        answer(listener, volume);
    }

    private void control(PlayStateStatus newState, long newPosition, ResponseListener<Object> listener) {
        if (media == null) {
            fail(listener);
            return;
        }
        position = Math.max(0, Math.min(duration, newPosition));
        if (newState != state) setState(newState);
        answer(listener, null);
    }

    private void setState(PlayStateStatus newState) {
        state = newState;
        for (PlayStateListener l : playStateListeners) answer(l, newState);
    }

    private <T> void answer(ResponseListener<T> listener, T value) {
        if (listener != null) handler.post(() -> listener.onSuccess(value));
    }

    private void fail(ResponseListener<?> listener) {
        if (listener != null) handler.post(() -> listener.onError(new ServiceCommandError(500, "No media on the TV")));
    }
}
