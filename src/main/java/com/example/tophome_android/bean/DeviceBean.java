/*
 * An immutable row of the device list, filled from one comma-separated line of the devices array
 * in MainActivity; its fields become the extras of the detail screen's intent.
 */
package com.example.tophome_android.bean;

/**
 * One device of the device list.
 */
public class DeviceBean {
    private String name;
    private String mac;
    private String type;
    private int portCount;
    /**
     * The index of the device's icon in Constant.icons.
     */
    private int picture;

    public DeviceBean(String name, String mac, String type, int portCount, int picture) {
        this.name = name;
        this.mac = mac;
        this.type = type;
        this.portCount = portCount;
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getType() {
        return type;
    }

    public int getPortCount() {
        return portCount;
    }

    public int getPicture() {
        return picture;
    }
}
