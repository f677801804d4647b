package com.example.tophome_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.tophome_android.activity.DeviceDetail_OpenWindow_Activity;
import com.example.tophome_android.activity.MainActivity;
import com.example.tophome_android.activity.StartActivity;
import com.example.tophome_android.bean.OneOrder;
import com.example.tophome_android.util.BaseUtil;
import com.example.tophome_android.util.DataUtil;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import homehost.HomeHost;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its launcher does, against the home host stand-in, and resets what the app
 * keeps in static fields after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "020000000000";
    protected HomeHost host;

    protected static String setting(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The home host stand-in: on the settings' port for the local link, on any port (unreachable
     * by the app) for the cloud link.
     */
    protected HomeHost startHost(boolean local, String... sceneNames) throws IOException {
        host = new HomeHost(setting(R.string.hub_mac),
                local ? RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.host_port) : 0);
        for (int i = 0; i < sceneNames.length; i++) {
            host.addScene(String.format("%02X", i + 1), sceneNames[i], "01");
        }
        return host;
    }

    /**
     * Launches StartActivity and opens the MainActivity that it starts.
     */
    protected static MainActivity start() {
        final ActivityController<StartActivity> launcher = Robolectric.buildActivity(StartActivity.class).setup();
        waitFor(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets what is on its way arrive, where nothing is awaited.
     */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * True when one of the frames is for target and carries order and content.
     */
    protected static boolean hasFrame(List<String> frames, String target, String orderAndContent) {
        for (String frame : frames) {
            if (frame.substring(20, 32).equals(target) && frame.substring(32, frame.length() - 2).equals(orderAndContent)) {
                return true;
            }
        }
        return false;
    }

    protected void waitForFrame(String target, String orderAndContent) {
        waitFor(() -> hasFrame(host.getFrames(), target, orderAndContent));
    }

    protected static byte[] frame(String order, String content) {
        return DataUtil.SendHexData(new OneOrder(PHONE, setting(R.string.hub_mac), order, content).getFullOrder());
    }

    protected static XDevice hub() {
        return MainActivity.device.getXDevice();
    }

    /**
     * What went through the cloud's pipe, as hex frames.
     */
    protected static List<String> piped() {
        List<String> frames = new ArrayList<String>();
        for (byte[] data : XlinkAgent.getInstance().getSentPipeData()) {
            frames.add(BaseUtil.byte2HexStr(data).replace(" ", ""));
        }
        return frames;
    }

    /**
     * The host stand-in answers the last pipe send through the cloud.
     */
    protected void answerLastPipe() {
        List<byte[]> sent = XlinkAgent.getInstance().getSentPipeData();
        XlinkAgent.getInstance().deliverPipeData(hub(), host.answer(sent.get(sent.size() - 1)));
    }

    protected static ListView list(MainActivity main, int id) {
        return main.findViewById(id);
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Taps the window opener's row (type "07") and opens the screen that the tap starts.
     */
    protected static DeviceDetail_OpenWindow_Activity openWindowOpener(MainActivity main) {
        ListView devices = list(main, R.id.device_list);
        devices.performItemClick(row(devices, 4), 4, 4);
        return Robolectric.buildActivity(DeviceDetail_OpenWindow_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void reset() throws IOException {
        if (host != null) {
            host.close();
        }
        StartActivity.wifiModuleManager.ReleaseAll();
        StartActivity.numberlist.clear();
        MainActivity.device = null;
        XlinkAgent.getInstance().setAnswerCode(0);
        XlinkAgent.getInstance().getSentPipeData().clear();
    }
}
