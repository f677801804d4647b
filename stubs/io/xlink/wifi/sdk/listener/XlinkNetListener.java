/*
 * Stand-in for the Xlink cloud SDK (io.xlink.wifi.sdk), written for this project.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

/**
 * The app's listener for what the cloud delivers.
 */
public interface XlinkNetListener {
    void onRecvPipeData(XDevice device, byte[] data);

    void onDeviceStateChanged(XDevice device, int state);
}
