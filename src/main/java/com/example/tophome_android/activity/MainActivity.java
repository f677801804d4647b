/*
 * Shows the device list built from the devices string array, opens the window-opener detail screen
 * for rows of type "07", starts the add-device screen from the add button, and hosts a
 * TabSceneFragment in the scene container. The public static conntype and device are set by
 * StartActivity before it starts this screen, so other code can read the link type and the cloud
 * device from here. The screen adds itself to AppManager on create, removes itself on destroy, and
 * reports itself to the application as current on each resume.
 */
package com.example.tophome_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.tophome_android.R;
import com.example.tophome_android.adapter.AllDeviceAdapter;
import com.example.tophome_android.base.AppManager;
import com.example.tophome_android.base.myApplication;
import com.example.tophome_android.bean.DeviceBean;
import com.example.tophome_android.fragment.TabSceneFragment;
import com.example.tophome_android.xlink.bean.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the device list and, below it, the scenes tab.
 */
public class MainActivity extends FragmentActivity {
    /** 1: local link through the WiFi modules; 0: cloud link through Xlink. */
    public static int conntype;
    /** The cloud device that the screens send to. */
    public static Device device;
    /**
     * The adapter is built on this list, and the delete callback removes from it by the position
     * the adapter reports.
     */
    private List<DeviceBean> devices = new ArrayList<DeviceBean>();
    private AllDeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        AppManager.getInstance().addActivity(this);
        // Each entry is one comma-separated line of name, MAC, type, port count and picture
        // number: "a,b,07,2,5" gives name a, MAC b, type 07, port count 2 and picture 5. A line
        // with fewer than five fields throws ArrayIndexOutOfBoundsException, and a non-numeric
        // fourth or fifth field throws NumberFormatException; either one fails onCreate.
        for (String line : getResources().getStringArray(R.array.devices)) {
            String[] fields = line.split(",");
            devices.add(new DeviceBean(fields[0], fields[1], fields[2], Integer.parseInt(fields[3]), Integer.parseInt(fields[4])));
        }
        adapter = new AllDeviceAdapter(this, devices);
        adapter.setDelListener(new AllDeviceAdapter.OnBtnClickListener() {
            @Override
            public void onClick(int pos) {
                devices.remove(pos);
                // Without this call the list keeps drawing the removed row.
                adapter.notifyDataSetChanged();
            }
        });
        ListView list = findViewById(R.id.device_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceBean item = adapter.getItem(position);
                // Only type "07" opens a screen; taps on rows of any other type do nothing. The
                // literal comes first, so a null type gives false rather than an exception.
                if ("07".equals(item.getType())) {
                    // The detail screen gets the row's five fields as extras under these keys.
                    Intent intent = new Intent(MainActivity.this, DeviceDetail_OpenWindow_Activity.class);
                    intent.putExtra("device_name", item.getName());
                    intent.putExtra("device_mac", item.getMac());
                    intent.putExtra("device_type", item.getType());
                    intent.putExtra("device_portcount", item.getPortCount());
                    intent.putExtra("device_picture", item.getPicture());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddDeviceActivity.class));
            }
        });
        // Adds the fragment only on first creation; after a re-creation the fragment manager
        // restores the one it had, and adding again would stack a second fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.scene_container, new TabSceneFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the application's current screen follows whichever screen came
        // to the front last.
        myApplication.getIns().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps AppManager's stack from holding a screen that is being destroyed.
        AppManager.getInstance().finishActivity(this);
    }
}
