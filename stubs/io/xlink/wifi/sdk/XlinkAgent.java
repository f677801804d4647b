/*
 * Stand-in for the Xlink cloud SDK (io.xlink.wifi.sdk), written for this project: no cloud is
 * reached. It keeps each pipe send and answers it with the code the cloud side set; the cloud side
 * (setAnswerCode, deliverPipeData, setDeviceState) delivers to the app's listener.
 */
package io.xlink.wifi.sdk;

import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XlinkAgent {
    public static final int ERROR_NO_DEVICE = -1;
    private static final XlinkAgent instance = new XlinkAgent();
    private final Set<String> devices = new HashSet<String>();
    private final List<byte[]> sentPipeData = new ArrayList<byte[]>();
    private int answerCode;
    private XlinkNetListener listener;

    public static XlinkAgent getInstance() {
        return instance;
    }

    public void setXlinkNetListener(XlinkNetListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the device known, so that pipe data can be sent to it.
     */
    public void initDevice(XDevice device) {
        devices.add(device.getMacAddress());
    }

    /**
     * Sends pipe data to a known device and answers the listener; returns the send's number, or
     * a negative code when there is no such device.
     */
    public int sendPipeData(XDevice device, byte[] data, SendPipeListener sendPipeListener) {
        if (device == null || !devices.contains(device.getMacAddress())) {
            return ERROR_NO_DEVICE;
        }
        sentPipeData.add(data);
        sendPipeListener.onSendLocalPipeData(device, answerCode);
        return sentPipeData.size();
    }

    /**
     * Cloud side: what was sent, oldest first.
     */
    public List<byte[]> getSentPipeData() {
        return sentPipeData;
    }

    /**
     * Cloud side: the code that answers the sends from now on (0, success, unless set).
     */
    public void setAnswerCode(int answerCode) {
        this.answerCode = answerCode;
    }

    /**
     * Cloud side: pipe data from a device to the app.
     */
    public void deliverPipeData(XDevice device, byte[] data) {
        listener.onRecvPipeData(device, data);
    }

    /**
     * Cloud side: a device's state to the app.
     */
    public void setDeviceState(XDevice device, int state) {
        listener.onDeviceStateChanged(device, state);
    }
}
