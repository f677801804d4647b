/*
 * Shows the controller's scene list in a swipe list and sends run, delete, list and all-on/all-off
 * commands over one of two transports picked by MainActivity.conntype. With 1, each frame is
 * written to every local WifiModule in StartActivity.numberlist; with 0, it goes through the
 * XlinkAgent pipe to device. Each command is a OneOrder built from the target FFFFFFFFFFFF, this
 * phone's MAC without colons, a two-hex-digit order code and hex content, and DataUtil.SendHexData
 * turns it into bytes. Replies arrive through ModuleCallback.RcvDataNotify or as "recv-pipe"
 * broadcasts, become uppercase hex, and pass through parsedData to receiveData. receiveData only
 * posts Handler messages, so list parsing, adapter refreshes and the refresh dialog all run on
 * handler's thread.
 */
package com.example.tophome_android.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tophome_android.R;
import com.example.tophome_android.activity.AddSceneActivity;
import com.example.tophome_android.activity.MainActivity;
import com.example.tophome_android.activity.StartActivity;
import com.example.tophome_android.adapter.AllSceneAdapter;
import com.example.tophome_android.base.myApplication;
import com.example.tophome_android.bean.OneOrder;
import com.example.tophome_android.bean.SceneBean;
import com.example.tophome_android.util.BaseUtil;
import com.example.tophome_android.util.DataUtil;
import com.example.tophome_android.util.LogHelper;
import com.example.tophome_android.widget.swipelistview.BaseSwipeListViewListener;
import com.example.tophome_android.widget.swipelistview.SwipeListView;
import com.example.tophome_android.xlink.bean.Device;
import com.example.tophome_android.xlink.manager.UserManage;
import com.example.tophome_android.xlinkutil.XLinkUtils;
import com.topband.wificontrol.ModuleCallback;
import com.topband.wificontrol.WifiModule;
import com.topband.wificontrol.WifiModuleManager;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SendPipeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 场景
 */
public class TabSceneFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * These two bars send the all-on and all-off commands through onClick, over whichever
     * transport conntype selects.
     */
    private RelativeLayout btn_allopen;
    private RelativeLayout btn_allclose;

    /**
     * Opens AddSceneActivity in add mode, but onClick refuses once 16 scenes are listed.
     */
    private ImageButton btn_right;
    /**
     * Swipe list of scenes; onViewCreated sets its left offset from the screen width, and onScroll
     * closes any row left swiped open.
     */
    private SwipeListView lv_scenelist;
    /**
     * Refresh dialog: message 4 replaces it, while messages 1 and 2 and the StartTimer task
     * dismiss it.
     */
    private ProgressDialog progress;
    /**
     * Fallback timer from StartTimer; message 5 cancels it when a module frame arrives.
     */
    private Timer timer;
    private AllSceneAdapter adapter;
    /**
     * Static and shared with the adapter and GetDeviceCallback, so it is reachable outside this
     * instance. onCreate assigns a fresh list per fragment; setScenesData and message 6 clear and
     * refill this same object instead of assigning a new one.
     */
    public static List<SceneBean> data;
    private static final String Tag = "TabSceneFragment";
    /**
     * Optional listener that setScenesData notifies after each parse; while null, nobody is
     * notified.
     */
    private GetDeviceCallback getDeviceCallback;
    /**
     * Xlink device used by controlDevice and by the broadcast MAC filter; re-read from
     * MainActivity.device in onViewCreated and onResume.
     */
    Device device ;

    /**
     * Pairs with the registration in onActivityCreated, so each view lifetime registers
     * mBroadcastReceiver once and releases it here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //动态注销广播
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new fragment instance starts with an empty list before the adapter is built on it.
        data = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        device = MainActivity.device;
        btn_allopen = view.findViewById(R.id.btn_allopen);
        btn_allopen.setOnClickListener(this);
        btn_allclose = view.findViewById(R.id.btn_allclose);
        btn_allclose.setOnClickListener(this);
        lv_scenelist = view.findViewById(R.id.scene_adddevicelist);
        lv_scenelist.setOnScrollListener(this);
        btn_right = view.findViewById(R.id.right);
        btn_right.setOnClickListener(this);

        // 按屏幕宽度设置列表项的侧滑偏移量
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        // Worked number: densityDpi 440 gives 100 * 2.0 = 200 px, so on a 1080 px wide screen the
        // offset is 880. The cast truncates any fraction.
        int px = (int) (100 * (dm.densityDpi / 220f));
        lv_scenelist.setOffsetLeft(mScreenWidth - px);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //动态注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        // Only these two actions reach mBroadcastReceiver, and it ignores both unless the intent's
        // device MAC matches device.
        myIntentFilter.addAction("recv-pipe");
        myIntentFilter.addAction("offline");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        // ToConfig only warns; the setup below runs even if the module is disconnected.
        ToConfig();
        // The adapter must exist before either branch below, because the listeners and handler
        // messages call it.
        adapter = new AllSceneAdapter(getActivity(), data);
        lv_scenelist.setAdapter(adapter);
        if (MainActivity.conntype == 1) {
            for (int i = 0; i < StartActivity.numberlist.size(); i++) {
                WifiModuleManager.getinstance().GetWifiModule(StartActivity.numberlist.get(i)).SetModuleCallback(new ModuleCallback() {
                    @Override
                    public void RcvDataNotify(WifiModule receiver, byte[] buffer) {
                        // Posted before parsing, so any module frame, valid or not, stops the 30
                        // second timer; after that the dialog closes only through message 2 from
                        // receiveData.
                        handler.sendEmptyMessage(5);
                        System.out.println("receiver=================>" + receiver);
                        String data = BaseUtil.byte2HexStr(buffer).replace(" ", "").toUpperCase();
                        LogHelper.i("TabSceneFragmentdata==========================" + data);
                        parsedData(data);
                    }
                });
            }
            // onResume also calls getAllScene, so a first display sends two list requests;
            // StartTimer and message 4 each drop the earlier timer and dialog.
            getAllScene();
            /**
             * ListView 每一项中的删除按钮
             */
            adapter.setDelListener(new AllSceneAdapter.OnBtnClickListener() {

                @Override
                public void onClick(int position) {
                    SceneBean scene = adapter.getItem(position);
                    //根据场景num删除场景列表
                    String content = scene.getNum();
                    // Order 0c with the scene number deletes it. The row is removed from data
                    // right after sending, without waiting for a reply, and message 1 refreshes
                    // the list and closes the dialog.
                    deleteScene("FFFFFFFFFFFF", BaseUtil.getMac(getActivity()).replace(":", ""), "0c", content);
                    data.remove(position);
                    lv_scenelist.closeOpenedItems();
                    handler.sendEmptyMessage(1);
                }
            });
            /**
             * 情景名称的点击事件
             */
            lv_scenelist.setSwipeListViewListener(new BaseSwipeListViewListener() {
                @Override
                public void onClickFrontView(int position) {
                    super.onClickFrontView(position);
                    SceneBean scene = adapter.getItem(position);
                    //根据场景num执行场景
                    String content = scene.getNum();
                    // Tapping a row's front view runs that scene with order 0b and its number as
                    // content; the list itself is not changed.
                    startScene("FFFFFFFFFFFF", BaseUtil.getMac(getActivity()).replace(":", ""), "0b", content);

                }
            });

        } else if (MainActivity.conntype == 0) {
            // Xlink mode builds the same frames but sends them through controlDevice; replies come
            // as "recv-pipe" broadcasts instead of module callbacks.
            getXlinkAllScene();
            /**
             * xlink ListView 每一项中的删除按钮
             */
            adapter.setDelListener(new AllSceneAdapter.OnBtnClickListener() {

                @Override
                public void onClick(int position) {
                    SceneBean scene = adapter.getItem(position);
                    //根据场景num删除场景列表
                    String content = scene.getNum();
                    // Same local removal as socket mode. controlDevice reports failures only as
                    // tips, so the row is removed even if the command was not delivered.
                    deleteXlinkScene("FFFFFFFFFFFF", BaseUtil.getMac(getActivity()).replace(":", ""), "0c", content);
                    data.remove(position);
                    lv_scenelist.closeOpenedItems();
                    handler.sendEmptyMessage(1);
                }
            });
            /**
             * 情景名称的点击事件
             */
            lv_scenelist.setSwipeListViewListener(new BaseSwipeListViewListener() {
                @Override
                public void onClickFrontView(int position) {
                    super.onClickFrontView(position);
                    SceneBean scene = adapter.getItem(position);
                    //根据场景num执行场景
                    String content = scene.getNum();
                    startXlinkScene("FFFFFFFFFFFF", BaseUtil.getMac(getActivity()).replace(":", ""), "0b", content);
                }
            });

        }
        /**
         * ListView 每一项中的编辑按钮
         */
        adapter.setSetListener(new AllSceneAdapter.OnBtnSetClickListener() {

            @Override
            public void onClick(int position) {
                SceneBean scene = adapter.getItem(position);
                // Editing works the same in both modes: AddSceneActivity opens in edit mode with
                // the whole SceneBean of the tapped row.
                Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                intent.putExtra("SCENE_TYPE", "scene_edit");
                intent.putExtra("EDIT_SCENE", scene);
                startActivity(intent);
            }
        });

    }


    /**
     * 执行某个场景
     */
    public void startScene(String des, String devicemac, String orderInstr, String content) {
        // Sends the frame to every module in numberlist. An exception stops the loop, so later
        // modules get nothing, and the only report is a toast.
        try {
            OneOrder order = new OneOrder(des, devicemac, orderInstr, content);
            byte[] buffer = DataUtil.SendHexData(order.getFullOrder());

            for (int i = 0; i < StartActivity.numberlist.size(); i++) {
                Log.i(Tag, "SocketConnActivity.modleNumber==" + StartActivity.numberlist.get(i) + "");
                StartActivity.wifiModuleManager.GetWifiModule(StartActivity.numberlist.get(i)).SendBytes(buffer, 0, buffer.length);
            }

        } catch (NumberFormatException nfe) {
            Toast.makeText(getActivity(), "指令发送NumberFormatException", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException npe) {
            Toast.makeText(getActivity(), "指令发送NullPointerException", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "指令发送出现异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 执行xlink某个场景
     */
    public void startXlinkScene(String des, String devicemac, String orderInstr, String content) {
        // No try block here, so an exception while building the frame reaches the caller, the list
        // listener.
        OneOrder order = new OneOrder(des, devicemac, orderInstr, content);
        byte[] buffer = DataUtil.SendHexData(order.getFullOrder());
        controlDevice(buffer);

    }

    /**
     * 删除某个情景
     *
     * @param des        目的设备
     * @param devicemac  源设备
     * @param orderInstr 指令
     * @param content    指令内容
     */
    public void deleteScene(String des, String devicemac, String orderInstr, String content) {
        // Same send loop and toasts as startScene, carrying order 0c instead of 0b.
        try {
            OneOrder order = new OneOrder(des, devicemac, orderInstr, content);
            byte[] buffer = DataUtil.SendHexData(order.getFullOrder());

            for (int i = 0; i < StartActivity.numberlist.size(); i++) {
                Log.i(Tag, "SocketConnActivity.modleNumber==" + StartActivity.numberlist.get(i) + "");
                StartActivity.wifiModuleManager.GetWifiModule(StartActivity.numberlist.get(i)).SendBytes(buffer, 0, buffer.length);
            }

        } catch (NumberFormatException nfe) {
            Toast.makeText(getActivity(), "指令发送NumberFormatException", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException npe) {
            Toast.makeText(getActivity(), "指令发送NullPointerException", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "指令发送出现异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除xlink某个情景
     *
     * @param des        目的设备
     * @param devicemac  源设备
     * @param orderInstr 指令
     * @param content    指令内容
     */
    public void deleteXlinkScene(String des, String devicemac, String orderInstr, String content) {
        OneOrder order = new OneOrder(des, devicemac, orderInstr, content);
        byte[] buffer = DataUtil.SendHexData(order.getFullOrder());
        controlDevice(buffer);

    }

    private void parsedData(String data) {
        // Null or empty frames and those under 35 hex chars are dropped before any field is cut
        // out.
        if (BaseUtil.isNull(data) || data.length() < 35)
            return;

        if (data.startsWith("error")) {
            LogHelper.i(Tag + "test", "socket  parse data===========>error");
        } else {
            // Hex char offsets: 4-8 length field, 8-20 and 20-32 two six-byte MACs, 32-34 order
            // code; content runs to two chars before the end, leaving out the final byte. The
            // first four chars are not read.
            String length = data.substring(4, 8);
            String sourceMac = data.substring(8, 20);
            String targetMac = data.substring(20, 32);
            String order = data.substring(32, 34);
            String content = data.substring(34, data.length() - 2);
            // getLengthAndCheck recomputes the length from the parsed fields. Only when its first
            // element equals the received field, ignoring case, is content passed on, so a frame
            // with a wrong length is dropped without notice.
            String[] lengthAndCheck = BaseUtil.getLengthAndCheck(targetMac, sourceMac, order, content, true);
            if (length.toUpperCase(Locale.getDefault()).equals(lengthAndCheck[0].toUpperCase(Locale.getDefault()))) {
                receiveData(content, order);
            }
        }
    }

    private void getAllScenes() {
        try {
            // Order 21 asks for the scene list; receiveData turns answers with order 22 into rows.
            OneOrder order = new OneOrder("FFFFFFFFFFFF", BaseUtil.getMac(getActivity()).replace(":", ""), "21", BaseUtil.str2HexStr(""));
            byte[] buffer = DataUtil.SendHexData(order.getFullOrder());

            for (int i = 0; i < StartActivity.numberlist.size(); i++) {
                Log.i(Tag, "SocketConnActivity.modleNumber==" + StartActivity.numberlist.get(i) + "");
                StartActivity.wifiModuleManager.GetWifiModule(StartActivity.numberlist.get(i)).SendBytes(buffer, 0, buffer.length);
            }

        } catch (NumberFormatException nfe) {
            Toast.makeText(getActivity(), "指令发送NumberFormatException", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException npe) {
            Toast.makeText(getActivity(), "指令发送NullPointerException", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "指令发送出现异常", Toast.LENGTH_SHORT).show();
        }

    }

    private void getXlinkAllScenes() {
        // Same list request as getAllScenes, sent through the xlink pipe.
        OneOrder order = new OneOrder("FFFFFFFFFFFF", BaseUtil.getMac(getActivity()).replace(":", ""), "21", BaseUtil.str2HexStr(""));
        byte[] buffer = DataUtil.SendHexData(order.getFullOrder());
        controlDevice(buffer);

    }

    /**
     * 获取全部情景
     */
    public void getAllScene() {
        // Order matters: message 4 is queued and the timer armed before the request goes out, so a
        // reply's message 2 is handled after the new dialog appears and closes it.
        handler.sendEmptyMessage(4);
        StartTimer();
        getAllScenes();
    }

    /**
     * xlink 获取全部情景
     */
    public void getXlinkAllScene() {
        handler.sendEmptyMessage(4);
        StartTimer();
        getXlinkAllScenes();
    }

    public void StartTimer() {
        // A new refresh cancels the last one's timer, so that can't dismiss the new dialog.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // After 30000 ms, on the Timer's own thread, whatever dialog progress holds at that moment
        // is dismissed if no reply has come.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (progress != null)
                    progress.dismiss();
            }

        }, 30 * 1000);
    }

    /**
     * 消息响应处理
     */
    public void receiveData(String content, String order) {
        LogHelper.i(Tag, "data==content==>>" + content);
        // Every frame that passes the length check closes the dialog, whatever its order code.
        handler.sendEmptyMessage(2);
        if ("22".equals(order)) {
            LogHelper.i(Tag, "ORDER_SCENES_RES==" + order);
            // An empty list reply clears the shown list through message 6 instead of reaching
            // setScenesData.
            if (content.equals("")) {
                handler.sendEmptyMessage(6);
            } else {
                // Message 3 carries this frame's content, so a later frame can't take its place.
                handler.obtainMessage(3, content).sendToTarget();
            }
        } else if ("06".equals(order)) {
            // Order 06 replies are only logged; the view is not changed.
            LogHelper.i(Tag, "ORDER_SWITCH==" + order);
        }

    }

    /**
     * 处理获取到的情景设备信息
     */

    public List<SceneBean> setScenesData(String content) {
        // Content is a run of hex records, each being scene number (1 byte), name length n (1
        // byte), n name bytes, picture (1 byte). Worked: 0102414205 gives number 01, length 02,
        // name hex 4142 and picture 05.
        data.clear();
        // consumed holds every record read so far minus its number byte, and i*2 adds back the
        // number bytes, so their sum is where record i starts.
        String consumed = "";// 已处理的数据
        List<String> list = new ArrayList<String>();
        List<String> num = new ArrayList<String>();
        String temp = content.substring(0 + consumed.length(), 2 + consumed.length());
        // The loop ends once the next start reaches the content length; in the example record 0
        // leaves the start at 2 + 8 = 10, equal to the length, so one record is read.
        for (int i = 0; temp != null && ((i * 2) + consumed.length()) < content.length(); i++) {
            temp = content.substring((i * 2) + consumed.length(), (i * 2) + 2 + consumed.length());

            String length = content.substring((i * 2) + 2 + consumed.length(), (i * 2) + 2 + consumed.length() + 2);
            // The length byte counts name bytes, so it is doubled to count hex chars: 02 becomes
            // 4.
            int length1 = Integer.parseInt(length, 16) * 2;

            // entry spans the length byte, the name and the picture byte, 2 + length1 + 2 chars;
            // in the example that is 02414205.
            String entry = content.substring(consumed.length() + (i * 2) + 2, consumed.length() + (i * 2) + 2 + length1 + 4);
            consumed = consumed + entry;
            num.add(temp);
            list.add(entry);
        }
        for (int ll = 0; ll < list.size(); ll++) {
            String scenenum = num.get(ll);
            String sceneInstr = list.get(ll);
            String scenenamelength = sceneInstr.substring(0, 2);

            // The name runs from char 2 for length*2 chars, and the picture is taken as the last
            // two chars of entry; the name hex is decoded by BaseUtil.hexStr2Str.
            String scenename = sceneInstr.substring(2, (Integer.parseInt(scenenamelength, 16)) * 2 + 2);
            String scenepicture = sceneInstr.substring(sceneInstr.length() - 2, sceneInstr.length());
            SceneBean bean = new SceneBean();
            bean.setNum(scenenum);
            bean.setNamelength(scenenamelength);
            bean.setName(BaseUtil.hexStr2Str(scenename));
            bean.setPicture(scenepicture);
            data.add(bean);
        }
        adapter.notifyDataSetChanged();

        // The listener gets the shared data list itself, on the handler's thread.
        if (getDeviceCallback != null)
            getDeviceCallback.getDataOver(data);

        return data;
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Device device = (Device) intent.getSerializableExtra("device");
            // Intents without a device extra, or for another MAC, are ignored; the comparison uses
            // the field device, not the local of the same name.
            if (device != null && device.getMacAddress().equals(TabSceneFragment.this.device.getMacAddress())) {
                if (action.equals("recv-pipe")) {
                    // Converted to the same uppercase hex form as module frames, so both
                    // transports share parsedData.
                    String xlinkdata = BaseUtil.byte2HexStr(intent.getByteArrayExtra("data")).replace(" ", "").toUpperCase();
                    LogHelper.i("xlinkdata==========================" + xlinkdata);
                    parsedData(xlinkdata);
                } else if (action.equals("offline")) {
                    XLinkUtils.shortTips("当前设备已离线。");
                }
            }
        }

    };


    private void ToConfig() {
        if (MainActivity.conntype == 1) {
            // Only the last module in numberlist is checked; an empty list, or xlink mode, shows
            // no warning.
            if (StartActivity.numberlist.size() > 0) {
                int i = StartActivity.numberlist.size() - 1;
                int number = StartActivity.numberlist.get(i);
                if (!WifiModuleManager.getinstance().GetWifiModule(number).ConnectOrNot()) {
                    Toast.makeText(getActivity(), "已于主机断开连接，请重新连接", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (MainActivity.conntype == 0) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // size > 15 refuses at 16 scenes, so adding is allowed with 0 to 15 listed.
                if (data.size() > 15) {
                    Toast.makeText(getActivity(), "最多只能创建16个情景", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                    intent.putExtra("SCENE_TYPE", "scene_add");
                    startActivity(intent);
                }
                break;

            case R.id.btn_allopen:
                // The transport follows conntype; any other value sends nothing.
                if (MainActivity.conntype == 1) {
                    openAll();
                } else if (MainActivity.conntype == 0) {
                    openXlinkAll();
                }
                break;
            case R.id.btn_allclose:
                if (MainActivity.conntype == 1) {
                    closeAll();
                } else if (MainActivity.conntype == 0) {
                    closeXlinkAll();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 全开
     */
    public void openAll() {
        try {
            // Order 06 with content FFE4 to the target FFFFFFFFFFFF; closeAll sends the same order
            // with FF00, through the same loop and toasts.
            OneOrder order = new OneOrder("FFFFFFFFFFFF", BaseUtil.getMac(getActivity()).replace(":", ""), "06", "FFE4");
            byte[] buffer = DataUtil.SendHexData(order.getFullOrder());

            for (int i = 0; i < StartActivity.numberlist.size(); i++) {
                Log.i(Tag, "SocketConnActivity.modleNumber==" + StartActivity.numberlist.get(i) + "");

                StartActivity.wifiModuleManager.GetWifiModule(StartActivity.numberlist.get(i)).SendBytes(buffer, 0, buffer.length);
            }

        } catch (NumberFormatException nfe) {
            Toast.makeText(getActivity(), "指令发送NumberFormatException", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException npe) {
            Toast.makeText(getActivity(), "指令发送NullPointerException", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "指令发送出现异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * xlink 控制全开
     */
    public void openXlinkAll() {
        // Same frame as openAll, sent through the xlink pipe without a try block.
        OneOrder order = new OneOrder("FFFFFFFFFFFF", BaseUtil.getMac(getActivity()).replace(":", ""), "06", "FFE4");
        byte[] buffer = DataUtil.SendHexData(order.getFullOrder());
        controlDevice(buffer);
    }

    /**
     * 全关
     */
    public void closeAll() {
        try {
            OneOrder order = new OneOrder("FFFFFFFFFFFF", BaseUtil.getMac(getActivity()).replace(":", ""), "06", "FF00");
            byte[] buffer = DataUtil.SendHexData(order.getFullOrder());

            for (int i = 0; i < StartActivity.numberlist.size(); i++) {
                Log.i(Tag, "SocketConnActivity.modleNumber==" + StartActivity.numberlist.get(i) + "");
                StartActivity.wifiModuleManager.GetWifiModule(StartActivity.numberlist.get(i)).SendBytes(buffer, 0, buffer.length);
            }

        } catch (NumberFormatException nfe) {
            Toast.makeText(getActivity(), "指令发送NumberFormatException", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException npe) {
            Toast.makeText(getActivity(), "指令发送NullPointerException", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "指令发送出现异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * xlink关全
     */
    public void closeXlinkAll() {
        // Same frame as closeAll, sent through the xlink pipe.
        OneOrder order = new OneOrder("FFFFFFFFFFFF", BaseUtil.getMac(getActivity()).replace(":", ""), "06", "FF00");
        byte[] buffer = DataUtil.SendHexData(order.getFullOrder());
        controlDevice(buffer);
    }


    public void setGetDeviceCallback(GetDeviceCallback callback) {
        // Replaces any earlier callback; null stops notifications.
        this.getDeviceCallback = callback;
    }

    public interface GetDeviceCallback {
        /**
         * Called after each non-empty list parse with the shared, refilled list.
         */
        void getDataOver(List<SceneBean> sceneList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read so the broadcast filter and controlDevice follow the device MainActivity holds
        // now.
        device = MainActivity.device;
        if (MainActivity.conntype == 1) {
            System.out.println(StartActivity.numberlist);
            for (int i = 0; i < StartActivity.numberlist.size(); i++) {
                // Callbacks are set on the module numbers stored in numberlist, as the send
                // methods pass them.
                WifiModuleManager.getinstance().GetWifiModule(StartActivity.numberlist.get(i)).SetModuleCallback(new ModuleCallback() {
                    @Override
                    public void RcvDataNotify(WifiModule receiver, byte[] buffer) {
                        // Unlike the callbacks set in onActivityCreated, these post no message 5,
                        // so an arriving frame does not cancel the timer.
                        System.out.println("receiver=================>" + receiver);
                        String data = BaseUtil.byte2HexStr(buffer).replace(" ", "").toUpperCase();
                        LogHelper.i("TabSceneFragmentdata==========================" + data);
                        parsedData(data);
                    }
                });
            }
            LogHelper.i(Tag + "TabSceneFragment,resume==============================>", "data===============>");
            // Each return to the fragment refreshes the list, showing the dialog again.
            getAllScene();
        } else if (MainActivity.conntype == 0) {
            getXlinkAllScene();
        }

    }

    /**
     * Codes: 0 refresh, 1 refresh and close dialog, 2 close dialog, 3 parse list from obj, 4 show
     * dialog, 5 cancel timer, 6 empty list. As a field it uses the looper of the thread that built
     * the fragment.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // No break: message 1 refreshes the list and then runs case 2, closing the
                    // dialog.
                    adapter.notifyDataSetChanged();
                case 2:
                    if (progress != null)
                        progress.dismiss();
                    break;
                case 3:
                    setScenesData((String) msg.obj);
                    break;
                case 4:
                    if (progress != null)
                        progress.dismiss();
                    // The earlier dialog is dismissed first so repeated refreshes do not stack
                    // dialogs; a touch outside cancels this one.
                    progress = ProgressDialog.show(getActivity(), null, "正在刷新...");
                    progress.setCanceledOnTouchOutside(true);
                    break;
                case 5:
                    // Stops only the fallback; the dialog stays up until message 2.
                    timer.cancel();
                    break;
                case 6:
                    // Empty reply: data is cleared so no stale rows remain, and the user is told
                    // there are no scenes.
                    data.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "暂无情景！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;

            }

        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lv_scenelist.closeOpenedItems();

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {


    }
    /**
     * Code 0 is silent. -100 shows a timeout tip, and 5 removes the device from this app's
     * subscriptions in UserManage before asking the user to subscribe again. Any other nonzero
     * code is only logged with the device MAC.
     */
    SendPipeListener sendPipeListener = new SendPipeListener() {

        @Override
        public void onSendLocalPipeData(XDevice device, int code) {
            if(code!=0){
                if(code == -100){
                    XLinkUtils.shortTips("发送命令超时");
                }else if (code == 5) {
                    UserManage.getInstance().removeSubDevice(myApplication.getIns().getAppid(), device.getMacAddress());
                    XLinkUtils.shortTips("控制设备失败,当前帐号未订阅此设备，请重新订阅");
                }else {
                    Log.e(Tag,"pipe设备:"+device.getMacAddress()+" code:"+code);
                }
            }

        }
    };

    /**
     * Every xlink command in this class goes through here, to whatever device holds at the moment
     * of the call.
     */
    public void controlDevice(byte[] data) {
        // A negative return means the send call itself failed. The delivery result arrives later
        // in sendPipeListener.
        int controlret = XlinkAgent.getInstance().sendPipeData(this.device.getXDevice(), data, sendPipeListener);
        if (controlret < 0) {
            XLinkUtils.shortTips("调用发送pipe失败!" + controlret);
        }
    }
}
