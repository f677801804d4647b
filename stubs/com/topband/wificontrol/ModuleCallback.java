/*
 * Stand-in for the WiFi module library (com.topband.wificontrol), written for this project.
 */
package com.topband.wificontrol;

/**
 * Gets each chunk of bytes that a module reads.
 */
public interface ModuleCallback {
    void RcvDataNotify(WifiModule receiver, byte[] buffer);
}
