/**
 * Stand-in for Connect SDK's DiscoveryManager: finds the TVs named in stub.tv.names
 * (comma-separated friendly names; none: no TVs).
 */
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {

    public enum PairingLevel { OFF, ON }

    private static DiscoveryManager instance;
    private boolean typesRegistered;
    private PairingLevel pairingLevel = PairingLevel.OFF;
    private Map<String, ConnectableDevice> devices = new LinkedHashMap<>();

    public static synchronized void init(Context context) {
        instance = new DiscoveryManager();
    }

    /**
     * Gives null before init in this stub, where Connect SDK throws an Error asking for init
     * first.
     */
    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    public void registerDefaultDeviceTypes() {
        typesRegistered = true;
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    public PairingLevel getPairingLevel() {
        return pairingLevel;
    }

    /** Finds the named TVs at once; a TV found before keeps its object and state. */
    public void start() {
        Map<String, ConnectableDevice> found = new LinkedHashMap<>();
        for (String name : System.getProperty("stub.tv.names", "").split(",")) {
            name = name.trim();
            if (typesRegistered && !name.isEmpty()) {
                found.put(name, devices.containsKey(name) ? devices.get(name) : new ConnectableDevice(name));
            }
        }
        devices = found;
    }

    public Map<String, ConnectableDevice> getCompatibleDevices() {
        return devices;
    }
}
