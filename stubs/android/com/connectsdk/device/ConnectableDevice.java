/**
 * Stand-in for Connect SDK's ConnectableDevice: a stand-in TV. Connecting pairs as stub.tv.pairing
 * says ("none", "confirm": the TV confirms a second later, "pin": the key must be stub.tv.pin).
 */
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.DeviceService.PairingType;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ConnectableDevice {

    private final String friendlyName;
    private final DeviceService service = new DeviceService();
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PairingType pairingType;
    private PairingType awaitedPairing;
    private boolean connected;

    public ConnectableDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public void setPairingType(PairingType pairingType) {
        this.pairingType = pairingType;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        String setting = System.getProperty("stub.tv.pairing", "none");
        PairingType type = "pin".equals(setting) ? PairingType.PIN_CODE
                : "confirm".equals(setting) ? PairingType.FIRST_SCREEN : PairingType.NONE;
        // Connect SDK connects each of the device's services over the network; this stub just
        // reports ready when no pairing is asked or pairing is off.
        if (connected || type == PairingType.NONE
                || DiscoveryManager.getInstance().getPairingLevel() == DiscoveryManager.PairingLevel.OFF) {
            ready();
            return;
        }
        if (pairingType != null && pairingType != PairingType.NONE) type = pairingType;
        final PairingType asked = type;
        awaitedPairing = asked;
        tell(l -> l.onPairingRequired(this, service, asked));
        if (asked == PairingType.FIRST_SCREEN) {
            handler.postDelayed(() -> {
                if (awaitedPairing == PairingType.FIRST_SCREEN) ready();
            }, 1000);
        }
    }

    public void sendPairingKey(String key) {
        if (awaitedPairing != PairingType.PIN_CODE && awaitedPairing != PairingType.MIXED) return;
        if (key.equals(System.getProperty("stub.tv.pin", "1234"))) {
            ready();
        } else {
            awaitedPairing = null;
            tell(l -> l.onConnectionFailed(this, new ServiceCommandError(401, "Wrong pairing key")));
        }
    }

    public void cancelPairing() {
        awaitedPairing = null;
    }

    public void disconnect() {
        connected = false;
        awaitedPairing = null;
        tell(l -> l.onDeviceDisconnected(this));
    }

    public boolean hasCapability(String capability) {
        return service.hasCapability(capability);
    }

    public <T> T getCapability(Class<T> controllerClass) {
        return controllerClass.isInstance(service) ? controllerClass.cast(service) : null;
    }

    private void ready() {
        awaitedPairing = null;
        connected = true;
        tell(l -> l.onDeviceReady(this));
    }

    private void tell(Consumer<ConnectableDeviceListener> event) {
        handler.post(() -> {
            for (ConnectableDeviceListener listener : listeners) event.accept(listener);
        });
    }
}
