/*
 * Tests MainActivity's scene tab on the local link: listing, running, editing, deleting and adding
 * scenes, the all-on and all-off buttons, and swiping rows. Each test calls openTab first, because
 * it fills main and scenes. It also waits until both scene queries have been answered, so later
 * frame checks and list sizes start from a known state.
 */
package com.example.tophome_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.tophome_android.activity.AddSceneActivity;
import com.example.tophome_android.activity.MainActivity;
import com.example.tophome_android.bean.SceneBean;
import com.example.tophome_android.widget.swipelistview.SwipeListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SceneTabTest extends AppTestBase {
    private MainActivity main;
    private ListView scenes;

    /**
     * Starts on the local link and waits for both "22" answers (onActivityCreated and onResume
     * each ask "21").
     */
    private void openTab(String... names) throws Exception {
        startHost(true, names);
        main = start();
        scenes = list(main, R.id.scene_adddevicelist);
        // Exactly two frames, the two "21" queries, must be recorded before the list is checked;
        // settle then lets the second answer reach the UI.
        waitFor(() -> host.getFrames().size() == 2);
        settle();
        assertEquals(names.length, scenes.getAdapter().getCount());
    }

    @Test
    public void emptyListTips() throws Exception {
        openTab();
        assertEquals("暂无情景！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapRunsEditOpensDeleteRemoves() throws Exception {
        openTab("回家", "离家");
        // Tapping the second scene sends order 0B with content 02 to the broadcast address.
        scenes.performItemClick(row(scenes, 1), 1, 1);
        waitForFrame("FFFFFFFFFFFF", "0B02");

        row(scenes, 0).findViewById(R.id.scene_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AddSceneActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("scene_edit", edit.getStringExtra("SCENE_TYPE"));
        assertEquals("回家", ((SceneBean) edit.getSerializableExtra("EDIT_SCENE")).getName());

        row(scenes, 0).findViewById(R.id.scene_del).performClick();
        // Deleting the first row sends 0C with content 01, and the list then keeps only 离家.
        waitForFrame("FFFFFFFFFFFF", "0C01");
        assertEquals(1, scenes.getAdapter().getCount());
        assertEquals("离家", ((SceneBean) scenes.getAdapter().getItem(0)).getName());
    }

    /**
     * The list and a switch answer come in one after the other, before the UI thread runs.
     */
    @Test
    public void sceneListFollowedAtOnceByAnotherFrameLoads() throws Exception {
        openTab();
        // The content 01 02 4142 01 holds one scene: number 01, a name 2 bytes long, the name "AB"
        // in hex, and picture 01. This is the layout the host uses in its own "22" answers.
        host.push(frame("22", "0102414201"));
        Thread.sleep(100);
        // The second frame lands before the UI thread has handled the first, so the list must
        // still come from the "22" frame.
        host.push(frame("06", "FFE4"));
        Thread.sleep(300);
        waitFor(() -> scenes.getAdapter().getCount() == 1);
        assertEquals("AB", ((SceneBean) scenes.getAdapter().getItem(0)).getName());
    }

    @Test
    public void addOpensAddScene() throws Exception {
        openTab("回家");
        main.findViewById(R.id.right).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddSceneActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("scene_add", add.getStringExtra("SCENE_TYPE"));
    }

    @Test
    public void addAtSixteenScenesTips() throws Exception {
        // Sixteen scenes reach the limit, so the add button starts no screen and only shows a tip.
        String[] names = new String[16];
        for (int i = 0; i < names.length; i++) {
            names[i] = "情景" + i;
        }
        openTab(names);
        main.findViewById(R.id.right).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("最多只能创建16个情景", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allOnAndAllOff() throws Exception {
        openTab();
        main.findViewById(R.id.btn_allopen).performClick();
        // All on and all off go to FFFFFFFFFFFF with 06FFE4 and 06FF00, the same contents a single
        // switch sends.
        waitForFrame("FFFFFFFFFFFF", "06FFE4");
        main.findViewById(R.id.btn_allclose).performClick();
        waitForFrame("FFFFFFFFFFFF", "06FF00");
    }

    private void touch(int action, float x, float y) {
        // The event is obtained from the platform's pool, so it is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        scenes.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipeOpensRowAndCloseOpenedItemsClosesIt() throws Exception {
        openTab("回家");
        View front = scenes.getChildAt(0).findViewById(R.id.front);
        float y = scenes.getChildAt(0).getHeight() / 2f;
        // A leftward drag across the middle of the first row, from x 200 to 60, opens the row;
        // closeOpenedItems then slides the front back to 0.
        touch(MotionEvent.ACTION_DOWN, 200, y);
        touch(MotionEvent.ACTION_MOVE, 120, y);
        touch(MotionEvent.ACTION_UP, 60, y);
        assertTrue(front.getTranslationX() < 0);
        assertEquals(View.VISIBLE, scenes.getChildAt(0).findViewById(R.id.back).getVisibility());
        ((SwipeListView) scenes).closeOpenedItems();
        assertEquals(0f, front.getTranslationX(), 0f);
    }
}
