/*
 * Runs at launch: on a background thread it asks the WiFi module manager for a module at the
 * configured host address and port, then on the UI thread picks the link type from whether that
 * module connected. A connected module sets conntype 1 and records its module number; otherwise
 * conntype is 0, the hub named by the hub_mac setting is initialised through XlinkAgent, wrapped
 * as MainActivity.device and saved as a sub-device of the appid. In both cases it then starts
 * MainActivity and finishes.
 */
package com.example.tophome_android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.tophome_android.R;
import com.example.tophome_android.base.AppManager;
import com.example.tophome_android.base.myApplication;
import com.example.tophome_android.xlink.bean.Device;
import com.example.tophome_android.xlink.manager.UserManage;
import com.topband.wificontrol.WifiModule;
import com.topband.wificontrol.WifiModuleManager;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: connects a WiFi module to the home host (local link, conntype 1); without the host it
 * takes the hub through Xlink (cloud link, conntype 0). Then it opens MainActivity.
 */
public class StartActivity extends Activity {
    /**
     * Grows by one number per launch that connects locally, and is never cleared here.
     */
    public static List<Integer> numberlist = new ArrayList<Integer>();
    public static WifiModuleManager wifiModuleManager = WifiModuleManager.getinstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        final String address = getString(R.string.host_address);
        final int port = getResources().getInteger(R.integer.host_port);
        // The module is created off the UI thread, and its result is handed back through
        // runOnUiThread because connected starts activities.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WifiModule module = wifiModuleManager.CreateWifiModule(address, port);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connected(module);
                    }
                });
            }
        }).start();
    }

    private void connected(WifiModule module) {
        if (module.ConnectOrNot()) {
            MainActivity.conntype = 1;
            numberlist.add(module.GetModuleNumber());
        } else {
            MainActivity.conntype = 0;
            XDevice hub = new XDevice(getString(R.string.hub_mac));
            XlinkAgent.getInstance().initDevice(hub);
            MainActivity.device = new Device(hub);
            // Stores the hub MAC under the appid in preferences, so getSubDevices for that appid
            // includes it afterwards.
            UserManage.getInstance().addSubDevice(myApplication.getIns().getAppid(), hub.getMacAddress());
        }
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the launcher off the back stack, so Back from the main screen does not
        // come back here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().finishActivity(this);
    }
}
