/*
 * Stores, per appid, the set of subscribed device MACs as a string set in the private
 * "user_manage" preferences, under "subdevices_" plus the appid. add and remove both read the set,
 * change a copy and write that copy back.
 */
package com.example.tophome_android.xlink.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.tophome_android.base.myApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The MACs of the devices subscribed under each appid, kept in the app's preferences.
 */
public class UserManage {
    private static final UserManage instance = new UserManage();

    public static UserManage getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return myApplication.getIns().getSharedPreferences("user_manage", Context.MODE_PRIVATE);
    }

    public Set<String> getSubDevices(int appid) {
        // The copy is needed because the set returned by getStringSet must not be modified;
        // changes reach storage only through putStringSet.
        return new HashSet<String>(preferences().getStringSet("subdevices_" + appid, new HashSet<String>()));
    }

    public void addSubDevice(int appid, String mac) {
        Set<String> devices = getSubDevices(appid);
        devices.add(mac);
        // apply writes in the background. Adding a MAC that is already there leaves the set
        // unchanged, and removing an absent MAC rewrites the same set.
        preferences().edit().putStringSet("subdevices_" + appid, devices).apply();
    }

    public void removeSubDevice(int appid, String mac) {
        Set<String> devices = getSubDevices(appid);
        devices.remove(mac);
        preferences().edit().putStringSet("subdevices_" + appid, devices).apply();
    }
}
