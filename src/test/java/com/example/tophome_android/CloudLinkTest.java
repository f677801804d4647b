/*
 * Drives the app over the cloud link. The host is started on a port the app cannot reach, so
 * launch falls back to conntype 0 and every frame goes through XlinkAgent's pipe. The tests
 * inspect the sent pipe data and hand answers back with answerLastPipe. Each test checks that a
 * screen sends the expected frame or reacts to a delivered answer, a broadcast or a send error
 * code.
 */
package com.example.tophome_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.example.tophome_android.activity.AddDeviceActivity1;
import com.example.tophome_android.activity.DeviceDetail_OpenWindow_Activity;
import com.example.tophome_android.activity.MainActivity;
import com.example.tophome_android.base.myApplication;
import com.example.tophome_android.xlink.bean.Device;
import com.example.tophome_android.xlink.manager.UserManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

public class CloudLinkTest extends AppTestBase {

    private MainActivity startCloud(String... scenes) throws Exception {
        startHost(false, scenes);
        MainActivity main = start();
        // Fails early if launch took the local link instead of the cloud.
        assertEquals(0, MainActivity.conntype);
        return main;
    }

    private AddDeviceActivity1 learnScreen() {
        return Robolectric.buildActivity(AddDeviceActivity1.class).setup().get();
    }

    @Test
    public void learningGoesThroughThePipe() throws Exception {
        startCloud();
        AddDeviceActivity1 add = learnScreen();
        add.findViewById(R.id.btn_startlearning).performClick();
        assertTrue(hasFrame(piped(), "FFFFFFFFFFFF", "01"));
        // Feeds the host's answer to the learn frame back as pipe data from the hub; the screen
        // finishing shows that the answer arrived.
        answerLastPipe();
        waitFor(add::isFinishing);
    }

    @Test
    public void windowOpenerQueriesThroughThePipe() throws Exception {
        MainActivity main = startCloud();
        // Set before the screen opens, so the answer to its query frame carries this status.
        host.setStatus("000001000000");
        DeviceDetail_OpenWindow_Activity detail = openWindowOpener(main);
        assertTrue(hasFrame(piped(), "ACCF23A10007", "80"));
        answerLastPipe();
        waitFor(() -> detail.findViewById(R.id.img_rainshow).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scenesTabListsDeliveredScenes() throws Exception {
        MainActivity main = startCloud("回家", "离家");
        // The scene query goes out while the main screen starts; the two scenes given to
        // startCloud reach the tab only once the answer is delivered.
        assertTrue(hasFrame(piped(), "FFFFFFFFFFFF", "21"));
        answerLastPipe();
        ListView scenes = list(main, R.id.scene_adddevicelist);
        waitFor(() -> scenes.getAdapter().getCount() == 2);
    }

    @Test
    public void deviceListSwitchGoesThroughThePipe() throws Exception {
        MainActivity main = startCloud();
        ListView devices = list(main, R.id.device_list);
        // row builds a fresh view for position 1; clicking its switch sends the frame at once,
        // with no answer needed.
        row(devices, 1).findViewById(R.id.list_device_switch).performClick();
        assertTrue(hasFrame(piped(), "ACCF23A10002", "06FFE4"));
    }

    @Test
    public void broadcastsForAnotherMacChangeNothingAndOfflineTips() throws Exception {
        startCloud();
        AddDeviceActivity1 add = learnScreen();
        // A MAC other than the hub's: its data and its offline state must neither finish the learn
        // screen nor show a toast.
        XDevice other = new XDevice("ACCF23A1FFFF");
        XlinkAgent.getInstance().deliverPipeData(other, frame("02", ""));
        XlinkAgent.getInstance().setDeviceState(other, XDevice.STATE_OFFLINE);
        // A fixed wait, because when nothing is supposed to happen there is no event to wait for.
        settle();
        assertFalse(add.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The same offline state coming from the hub itself must bring up the toast.
        XlinkAgent.getInstance().setDeviceState(hub(), XDevice.STATE_OFFLINE);
        waitFor(() -> "当前设备已离线。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendAnswersTip() throws Exception {
        startCloud();
        AddDeviceActivity1 add = learnScreen();
        View learn = add.findViewById(R.id.btn_startlearning);
        // Pipe sends return this code until it is changed, and each code leads to its own tip.
        XlinkAgent.getInstance().setAnswerCode(-100);
        learn.performClick();
        assertEquals("发送命令超时", ShadowToast.getTextOfLatestToast());

        int appid = myApplication.getIns().getAppid();
        XlinkAgent.getInstance().setAnswerCode(5);
        learn.performClick();
        assertEquals("控制设备失败,当前帐号未订阅此设备，请重新订阅", ShadowToast.getTextOfLatestToast());
        // After the code 5 tip, the hub's MAC is no longer among the appid's sub-devices.
        assertFalse(UserManage.getInstance().getSubDevices(appid).contains(setting(R.string.hub_mac)));

        // With MainActivity.device replaced by an unknown device, a fresh learn screen's send
        // fails with the pipe failure tip.
        MainActivity.device = new Device(new XDevice("ACCF23A1FFFF"));
        learn = learnScreen().findViewById(R.id.btn_startlearning);
        learn.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调用发送pipe失败!"));
    }
}
