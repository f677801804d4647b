/*
 * Stand-in for the Xlink cloud SDK (io.xlink.wifi.sdk), written for this project.
 */
package io.xlink.wifi.sdk;

import java.io.Serializable;

/**
 * A device of the cloud, known by its MAC.
 */
public class XDevice implements Serializable {
    public static final int STATE_OFFLINE = 0;
    private final String macAddress;

    public XDevice(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
