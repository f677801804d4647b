/*
 * Drives the app through Robolectric, either against the home host over the local link or, with no
 * host, over the cloud path. It checks what each screen shows and which frames the host records.
 * Each test starts the host with startHost, enters MainActivity through start(), then acts on
 * views and waits with waitFor or waitForFrame, because answers arrive on other threads. The
 * static fields MainActivity.conntype and StartActivity.numberlist show which link was chosen and
 * which module numbers the app uses.
 */
package com.example.tophome_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.example.tophome_android.activity.AddDeviceActivity;
import com.example.tophome_android.activity.AddDeviceActivity1;
import com.example.tophome_android.activity.DeviceDetail_OpenWindow_Activity;
import com.example.tophome_android.activity.DeviceTimingActivity;
import com.example.tophome_android.activity.MainActivity;
import com.example.tophome_android.activity.StartActivity;
import com.example.tophome_android.base.myApplication;
import com.example.tophome_android.bean.DeviceBean;
import com.example.tophome_android.bean.SceneBean;
import com.example.tophome_android.xlink.manager.UserManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

public class LocalLinkTest extends AppTestBase {

    @Test
    public void startReachesMainOnLocalLinkWithHostScenes() throws Exception {
        startHost(true, "回家", "离家");
        MainActivity main = start();
        // conntype 1 is the local link, as RunApp prints it, and the one module the app opened is
        // number 0.
        assertEquals(1, MainActivity.conntype);
        assertEquals(Collections.singletonList(0), StartActivity.numberlist);
        final ListView scenes = list(main, R.id.scene_adddevicelist);
        // Scenes come from the host's "22" answer on another thread, so the list fills only after
        // a wait.
        waitFor(() -> scenes.getAdapter().getCount() == 2);
        assertEquals("回家", ((SceneBean) scenes.getAdapter().getItem(0)).getName());
        assertEquals("离家", ((SceneBean) scenes.getAdapter().getItem(1)).getName());
        assertEquals(6, list(main, R.id.device_list).getAdapter().getCount());
    }

    @Test
    public void startWithoutHostFallsBackToCloudHub() {
        // With no host started the app falls back to the cloud: conntype is 0, there are no module
        // numbers, and the hub from settings becomes the main device and one of the user's
        // sub-devices.
        start();
        assertEquals(0, MainActivity.conntype);
        assertTrue(StartActivity.numberlist.isEmpty());
        assertEquals(setting(R.string.hub_mac), MainActivity.device.getMacAddress());
        int appid = myApplication.getIns().getAppid();
        assertTrue(UserManage.getInstance().getSubDevices(appid).contains(setting(R.string.hub_mac)));
    }

    @Test
    public void deviceListSendsSwitchesDeletesAndOpens() throws Exception {
        startHost(true);
        MainActivity main = start();
        ListView devices = list(main, R.id.device_list);
        View light = row(devices, 1).findViewById(R.id.list_device_switch);
        light.performClick();
        // The first click sends order 06 with FFE4 and the second sends FF00, so the toggle
        // alternates between these two contents.
        waitForFrame("ACCF23A10002", "06FFE4");
        light.performClick();
        waitForFrame("ACCF23A10002", "06FF00");
        // The third switch of the next row sends 02 in place of FF, to that row's own MAC.
        row(devices, 2).findViewById(R.id.list_device_switch3).performClick();
        waitForFrame("ACCF23A10003", "0602E4");

        // Row 4 is the window opener; its extras pass the name, the MAC, type 07, one port and
        // picture 6 to the detail screen.
        devices.performItemClick(row(devices, 4), 4, 4);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceDetail_OpenWindow_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("开窗器", detail.getStringExtra("device_name"));
        assertEquals("ACCF23A10007", detail.getStringExtra("device_mac"));
        assertEquals("07", detail.getStringExtra("device_type"));
        assertEquals(1, detail.getIntExtra("device_portcount", 0));
        assertEquals(6, detail.getIntExtra("device_picture", 0));

        row(devices, 0).findViewById(R.id.devicelist_del).performClick();
        // Deleting row 0 leaves five rows, and the type-02 device that was row 1 moves to the top.
        assertEquals(5, devices.getAdapter().getCount());
        assertEquals("02", ((DeviceBean) devices.getAdapter().getItem(0)).getType());

        main.findViewById(R.id.btn_add).performClick();
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recycledRowShowsNoEarlierSwitchState() throws Exception {
        startHost(true);
        ListView devices = list(start(), R.id.device_list);
        View view = row(devices, 1);
        ToggleButton toggle = view.findViewById(R.id.list_device_switch);
        toggle.performClick();
        waitForFrame("ACCF23A10002", "06FFE4");
        // Item 5 is drawn into row 1's view. The toggle must come back unchecked and, when clicked
        // again, address item 5's MAC ACCF23A10008 rather than row 1's.
        devices.getAdapter().getView(5, view, devices);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        waitForFrame("ACCF23A10008", "06FFE4");
    }

    /**
     * An earlier module holds number 0, so the app's module is number 1, at place 0 of numberlist.
     */
    @Test
    public void answersArriveOnModuleNumberedApartFromItsPlace() throws Exception {
        // Status byte 2 is 01, so the rain image can only show once the "81" answer reaches the
        // app over module 1.
        startHost(true, "回家").setStatus("000001000000");
        // This module is created before the app starts, so it takes number 0.
        StartActivity.wifiModuleManager.CreateWifiModule(setting(R.string.host_address),
                RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.host_port));
        MainActivity main = start();
        assertEquals(Collections.singletonList(1), StartActivity.numberlist);
        ListView scenes = list(main, R.id.scene_adddevicelist);
        waitFor(() -> scenes.getAdapter().getCount() == 1);
        DeviceDetail_OpenWindow_Activity detail = openWindowOpener(main);
        waitFor(() -> detail.findViewById(R.id.img_rainshow).getVisibility() == View.VISIBLE);
        // Both add screens must finish on the "02" answer, which also arrives on module 1.
        for (Class<? extends Activity> screen : Arrays.asList(AddDeviceActivity.class, AddDeviceActivity1.class)) {
            Activity add = Robolectric.buildActivity(screen).setup().get();
            add.findViewById(R.id.btn_startlearning).performClick();
            waitFor(add::isFinishing);
        }
    }

    @Test
    public void learningSendsO1AndClosesOnTheAnswer() throws Exception {
        startHost(true);
        start();
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // Learning sends order 01 to the broadcast address FFFFFFFFFFFF; the answer closes the
        // screen.
        add.findViewById(R.id.btn_startlearning).performClick();
        waitForFrame("FFFFFFFFFFFF", "01");
        waitFor(add::isFinishing);
    }

    @Test
    public void frameWithWrongLengthChangesNothing() throws Exception {
        startHost(true);
        start();
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        byte[] answer = frame("02", "");
        // Byte 3 is the low byte of the length field, so the frame now claims one byte more than
        // it holds and must not count as a "02" answer.
        answer[3]++;
        host.push(answer);
        settle();
        assertFalse(add.isFinishing());
    }

    /**
     * Sets the status for the "80" answer, opens the opener's detail screen and waits for its "80"
     * query, so the status is on its way before the caller acts.
     */
    private DeviceDetail_OpenWindow_Activity openWithStatus(String status) throws Exception {
        startHost(true).setStatus(status);
        DeviceDetail_OpenWindow_Activity detail = openWindowOpener(start());
        waitForFrame("ACCF23A10007", "80");
        return detail;
    }

    @Test
    public void windowOpenerShowsRainAndAsksBeforeClosingWithAntiPinch() throws Exception {
        // Byte 2 is 01 (rain) and byte 5 is 01 (anti-pinch on).
        DeviceDetail_OpenWindow_Activity detail = openWithStatus("000001000001");
        waitFor(() -> detail.findViewById(R.id.img_rainshow).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.device_detail_switch_openwindow3).performClick();
        // With anti-pinch on, closing first asks in a dialog and sends no 060000; only the
        // positive button sends it.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(hasFrame(host.getFrames(), "ACCF23A10007", "060000"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFrame("ACCF23A10007", "060000");

        detail.findViewById(R.id.device_openwindow_timing).performClick();
        Intent timing = shadowOf(detail).getNextStartedActivity();
        assertEquals(DeviceTimingActivity.class.getName(), timing.getComponent().getClassName());
        assertEquals("ACCF23A10007", timing.getStringExtra("device_mac"));
        assertEquals("开窗器", timing.getStringExtra("device_name"));
    }

    @Test
    public void windowOpenerClosesAtOnceWithoutAntiPinch() throws Exception {
        // With an all-zero status no rain is shown and no dialog appears, so the close frame goes
        // at once.
        DeviceDetail_OpenWindow_Activity detail = openWithStatus("000000000000");
        detail.findViewById(R.id.device_detail_switch_openwindow3).performClick();
        waitForFrame("ACCF23A10007", "060000");
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_rainshow).getVisibility());
    }
}
