/*
 * Stand-in for the Xlink cloud SDK (io.xlink.wifi.sdk), written for this project.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

/**
 * Answers a pipe send: code 0 is success.
 */
public interface SendPipeListener {
    void onSendLocalPipeData(XDevice device, int code);
}
