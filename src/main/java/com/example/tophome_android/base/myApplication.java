/*
 * Keeps the single application instance reachable through getIns and turns Xlink network callbacks
 * into broadcasts. It also holds the screen given by setCurrentActivity and reads the Xlink appid
 * from resources.
 */
package com.example.tophome_android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.example.tophome_android.R;
import com.example.tophome_android.xlink.bean.Device;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

/**
 * The app: it hands the cloud's pipe data on as the broadcast "recv-pipe" and a device going
 * offline as "offline", each with the device in the extra "device".
 */
public class myApplication extends Application {
    private static myApplication ins;
    private Activity currentActivity;

    public static myApplication getIns() {
        return ins;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the listener is registered; getIns returns null to any code that runs before
        // this line.
        ins = this;
        XlinkAgent.getInstance().setXlinkNetListener(new XlinkNetListener() {
            @Override
            public void onRecvPipeData(XDevice xDevice, byte[] data) {
                Intent intent = new Intent("recv-pipe");
                // Wrapped in the Serializable Device so the device can travel as an intent extra.
                intent.putExtra("device", new Device(xDevice));
                intent.putExtra("data", data);
                sendBroadcast(intent);
            }

            @Override
            public void onDeviceStateChanged(XDevice xDevice, int state) {
                // Only the offline state is broadcast; every other state change is dropped.
                if (state == XDevice.STATE_OFFLINE) {
                    Intent intent = new Intent("offline");
                    intent.putExtra("device", new Device(xDevice));
                    sendBroadcast(intent);
                }
            }
        });
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public int getAppid() {
        // Read from resources on each call, not cached.
        return getResources().getInteger(R.integer.xlink_appid);
    }
}
