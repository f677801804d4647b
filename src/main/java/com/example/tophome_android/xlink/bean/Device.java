package com.example.tophome_android.xlink.bean;

import java.io.Serializable;

import io.xlink.wifi.sdk.XDevice;

/**
 * A cloud device of the app, around the Xlink device.
 */
public class Device implements Serializable {
    private final XDevice xDevice;

    public Device(XDevice xDevice) {
        this.xDevice = xDevice;
    }

    public XDevice getXDevice() {
        return xDevice;
    }

    public String getMacAddress() {
        return xDevice.getMacAddress();
    }
}
