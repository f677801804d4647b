/*
 * Stand-in for the WiFi module library (com.topband.wificontrol), written for this project.
 */
package com.topband.wificontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * The connected modules, numbered 0, 1, 2... in the order they were created.
 */
public class WifiModuleManager {
    private static final WifiModuleManager instance = new WifiModuleManager();
    private final List<WifiModule> modules = new ArrayList<WifiModule>();

    public static WifiModuleManager getinstance() {
        return instance;
    }

    /**
     * Connects a module to ip:port; only a connected module gets a number.
     */
    public synchronized WifiModule CreateWifiModule(String ip, int port) {
        WifiModule module = new WifiModule(modules.size(), ip, port);
        if (module.ConnectOrNot()) {
            modules.add(module);
        }
        return module;
    }

    public synchronized WifiModule GetWifiModule(int number) {
        return modules.get(number);
    }

    /**
     * Closes every module and frees their numbers.
     */
    public synchronized void ReleaseAll() {
        for (WifiModule module : modules) {
            module.close();
        }
        modules.clear();
    }
}
