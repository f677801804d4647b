/*
 * Starts the app on the local link with two scenes on the host and waits for them to load. It then
 * writes the main screen out as text: each device row's name with how many of its three switches
 * are visible, then each scene name. It has no assertions, so the printout is its only result.
 */
package com.example.tophome_android;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tophome_android.activity.MainActivity;
import com.example.tophome_android.bean.SceneBean;

import org.junit.Test;

/**
 * Not a test: starts the app as its users would here (StartActivity against the home host
 * stand-in holding two scenes) and prints what the main screen then shows.
 * mvn -q test -Dtest=RunApp
 */
public class RunApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        startHost(true, "回家", "离家");
        MainActivity main = start();
        final ListView scenes = list(main, R.id.scene_adddevicelist);
        // The scenes arrive asynchronously, so without this wait the printout could list none of
        // them.
        waitFor(() -> scenes.getAdapter().getCount() == 2);
        ListView devices = list(main, R.id.device_list);
        StringBuilder screen = new StringBuilder("== Main screen (" + (MainActivity.conntype == 1 ? "local" : "cloud") + " link) ==\nDevices:\n");
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            View row = row(devices, i);
            int switches = 0;
            // A row may show zero to three of these switches, and each visible one adds one to the
            // count.
            for (int id : new int[]{R.id.list_device_switch, R.id.list_device_switch2, R.id.list_device_switch3}) {
                switches += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            screen.append("  ").append(((TextView) row.findViewById(R.id.list_device_name)).getText())
                    .append(" (").append(switches).append(" switches)\n");
        }
        screen.append("Scenes:\n");
        for (int i = 0; i < scenes.getAdapter().getCount(); i++) {
            screen.append("  ").append(((SceneBean) scenes.getAdapter().getItem(i)).getName()).append('\n');
        }
        System.out.println(screen);
    }
}
