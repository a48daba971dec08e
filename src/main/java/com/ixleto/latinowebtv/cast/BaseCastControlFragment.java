/*
 * Keeps the chosen Connect SDK device, the capability handles taken from it, and the channel
 * (name, logo, stream link) to send to it, so subclasses can act on the device through the
 * getters. setDevice is the single entry point: it records the channel, then either refreshes
 * every capability and enables the button array, or clears them all and disables it.
 * onActivityCreated replays setDevice with the stored values. This lets a subclass assign buttons
 * during its view setup and still get the enabled state that matches the current device.
 */
package com.ixleto.latinowebtv.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.ExternalInputControl;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.MouseControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.ToastControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.WebAppLauncher;

/**
 * Holds the device capabilities and the channel to send to it. Buttons are enabled while a device
 * is set and disabled while it is null.
 */
public class BaseCastControlFragment extends Fragment {

    /**
     * Assigned by the owning fragment once its views exist; while it is null, enableButtons and
     * disableButtons do nothing.
     */
    public Button[] buttons;
    /**
     * Package-private so code in this package can set it; getContext hands it back unchanged.
     */
    Context hostContext;
    /**
     * The device from the last setDevice call; when it is null every capability field below is
     * null too.
     */
    private ConnectableDevice device;
    /**
     * Capability handles read from device in setDevice and all reset to null together when device
     * is null; only mediaPlayer and volumeControl have getters here.
     */
    private Launcher launcher;
    private MediaPlayer mediaPlayer;
    private MediaControl mediaControl;
    private TVControl tvControl;
    private VolumeControl volumeControl;
    private ToastControl toastControl;
    private MouseControl mouseControl;
    private TextInputControl textInputControl;
    private PowerControl powerControl;
    private ExternalInputControl externalInputControl;
    private KeyControl keyControl;
    private WebAppLauncher webAppLauncher;
    /**
     * Kept even when device is null, so the replay in onActivityCreated and later callers of the
     * getters still have the channel.
     */
    private String channelName;
    private String channelLogo;
    private String channelUrl;

    /**
     * The channel fields are stored in both branches. A null device clears every capability and
     * disables the buttons. Otherwise each capability is looked up again on the new device.
     */
    public void setDevice(ConnectableDevice device, String channelName, String channelLogo, String channelUrl) {
        // With a null argument this drops the previous device, and the branch below clears its
        // capabilities so no stale handle outlives it.
        this.device = device;

        if (device == null) {
            this.channelName = channelName;
            this.channelLogo = channelLogo;
            this.channelUrl = channelUrl;

            this.launcher = null;
            this.mediaPlayer = null;
            this.mediaControl = null;
            this.tvControl = null;
            this.volumeControl = null;
            this.toastControl = null;
            this.textInputControl = null;
            this.mouseControl = null;
            this.externalInputControl = null;
            this.powerControl = null;
            this.keyControl = null;
            this.webAppLauncher = null;

            // Listeners are removed here too, so after the next non-null setDevice a subclass has
            // to attach listeners again for the buttons to act.
            disableButtons();
        } else {
            this.channelName = channelName;
            this.channelLogo = channelLogo;
            this.channelUrl = channelUrl;

            // These lookups read this.device, so they depend on the assignment made above.
            this.launcher = this.device.getCapability(Launcher.class);
            this.mediaPlayer = this.device.getCapability(MediaPlayer.class);
            this.mediaControl = this.device.getCapability(MediaControl.class);
            this.tvControl = this.device.getCapability(TVControl.class);
            this.volumeControl = this.device.getCapability(VolumeControl.class);
            this.toastControl = this.device.getCapability(ToastControl.class);
            this.textInputControl = this.device.getCapability(TextInputControl.class);
            this.mouseControl = this.device.getCapability(MouseControl.class);
            this.externalInputControl = this.device.getCapability(ExternalInputControl.class);
            this.powerControl = this.device.getCapability(PowerControl.class);
            this.keyControl = this.device.getCapability(KeyControl.class);
            this.webAppLauncher = this.device.getCapability(WebAppLauncher.class);
            enableButtons();
        }
    }

    /**
     * Only sets the enabled flag. Listeners cleared by disableButtons are not restored here.
     */
    public void enableButtons() {
        // Does nothing until buttons is assigned, so calling setDevice before the views exist has
        // no effect on them.
        if (buttons != null) {
            // Every element must be non-null, since each one is dereferenced.
            for (Button button : buttons) {
                button.setEnabled(true);
            }
        }
    }

    /**
     * Clears the click listeners as well as disabling the buttons. A button that is later
     * re-enabled stays inert until it gets a new listener.
     */
    public void disableButtons() {
        if (buttons != null) {
            for (Button button : buttons) {
                button.setOnClickListener(null);
                button.setEnabled(false);
            }
        }
    }

    /**
     * Null while no device is set.
     */
    public ConnectableDevice getDevice() {
        return this.device;
    }

    /**
     * Returns hostContext, not the context the Fragment is attached to. It is null until
     * hostContext is assigned.
     */
    @Override
    public Context getContext() {
        return this.hostContext;
    }

    /**
     * Null whenever getDevice returns null.
     */
    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    public VolumeControl getVolumeControl() {
        return this.volumeControl;
    }

    /**
     * The channel getters return the values from the last setDevice call, whether or not a device
     * is set.
     */
    public String getChannelName() {
        return this.channelName;
    }

    public String getChannelLogo() {
        return this.channelLogo;
    }

    public String getChannelUrl() {
        return this.channelUrl;
    }

    /**
     * Applies the stored device again once the activity exists, so buttons assigned after an
     * earlier setDevice call get the matching enabled state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If setDevice never ran before, device and channel are still null, so this takes the null
        // branch and disables any buttons already assigned.
        setDevice(device, channelName, channelLogo, channelUrl);
    }
}
