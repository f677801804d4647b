/*
 * Runs a device-learning screen on layout activity_adddevices1: it sends a "learn" frame and
 * closes when a "02" reply comes back. The start button builds a OneOrder frame and, based on
 * MainActivity.conntype, writes it either to every module in StartActivity.numberlist (1) or to
 * the Xlink pipe (0). Module callbacks set in initData and the "recv-pipe" broadcast both decode
 * replies to hex and pass them to parsedData. That method checks the length field before
 * receiveData posts to the handler, which goes back.
 */
package com.example.tophome_android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.tophome_android.R;
import com.example.tophome_android.base.AppManager;
import com.example.tophome_android.base.myApplication;
import com.example.tophome_android.bean.OneOrder;
import com.example.tophome_android.util.BaseUtil;
import com.example.tophome_android.util.DataUtil;
import com.example.tophome_android.util.LogHelper;
import com.example.tophome_android.xlink.bean.Device;
import com.example.tophome_android.xlink.manager.UserManage;
import com.example.tophome_android.xlinkutil.XLinkUtils;
import com.topband.wificontrol.ModuleCallback;
import com.topband.wificontrol.WifiModule;
import com.topband.wificontrol.WifiModuleManager;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SendPipeListener;

import java.util.Locale;

public class AddDeviceActivity1 extends Activity implements View.OnClickListener {
    private String Tag="AddDeviceActivity1";
    private ImageButton btn_left;
    private Button btn_startlearn;

    /**
     * Copied from MainActivity.device in initView and again in onResume; used to filter broadcasts
     * and as the pipe-send target.
     */
    Device device;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_adddevices1);
        // Registers this screen with AppManager; onDestroy removes it with finishActivity.
        AppManager.getInstance().addActivity(this);
        initView();
        initData();
        initListener();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here keeps the field current if MainActivity.device changed while the screen
        // was hidden.
        device = MainActivity.device;
        myApplication.getIns().setCurrentActivity(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made once in initView during onCreate.
        unregisterReceiver(mBroadcastReceiver);
        AppManager.getInstance().finishActivity(this);
    }
    public void initView(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("recv-pipe");
        myIntentFilter.addAction("offline");
        // Listens for "recv-pipe" and "offline" broadcasts; onReceive keeps only those whose
        // device MAC matches.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        device = MainActivity.device;

        btn_left=findViewById(R.id.left);
        btn_left.setOnClickListener(this);

        btn_startlearn=findViewById(R.id.btn_startlearning);
        btn_startlearn.setOnClickListener(this);
    }
    public void initData(){
        // Only conntype 1 needs module callbacks; for 0, replies come through the broadcast
        // receiver.
        if(MainActivity.conntype==1){
            for (int i = 0; i <StartActivity.numberlist.size(); i++) {
                // Sets a callback on each listed module so that every buffer it receives is turned
                // into hex and parsed.
                WifiModuleManager.getinstance().GetWifiModule(StartActivity.numberlist.get(i)).SetModuleCallback(new ModuleCallback() {
                    @Override
                    public void RcvDataNotify(WifiModule receiver, byte[] buffer) {
                        System.out.println("receiver=================>"+receiver);
                        // Without spaces and in uppercase, each byte is exactly two chars, which
                        // the fixed substrings in parsedData depend on.
                        String data=BaseUtil.byte2HexStr(buffer ).replace(" ","").toUpperCase();
                        LogHelper.i("data=========================="+data);
                        parsedData(data);
                    }
                });
            }
        }else if(MainActivity.conntype==0){

        }

    }

    public void initListener(){

    }

    private void parsedData(String data) {
        // Offsets used below: 4-8 length, 8-20 sender, 20-32 receiver, 32-34 command, payload up
        // to two chars from the end. A 36-char frame has an empty payload.
        if (BaseUtil.isNull(data) || data.length() < 35 ) {
            return;
        }
        if (data.startsWith("error")) {
            LogHelper.i("test", "socket  parse data===========>" + "error");
            return;
        }

        String length = data.substring(4, 8);
        String fromDeviceId = data.substring(8, 20);
        String toDeviceId = data.substring(20, 32);
        String cmdCode = data.substring(32, 34);
        String Data = data.substring(34, data.length() - 2);

        // Rebuilds the expected length from the parsed parts; only element 0 of the result is
        // compared, not the trailing two chars.
        String[] lengthAndCheck = BaseUtil.getLengthAndCheck(toDeviceId, fromDeviceId, cmdCode, Data, true);

        //校验成功
        if (length.toUpperCase(Locale.getDefault()).equals(lengthAndCheck[0].toUpperCase(Locale.getDefault()))) {
            // If the length does not match, the frame is discarded without notice.
            receiveData(Data, cmdCode);
        }
    }
    public void receiveData(String content, String order){
        LogHelper.i("test---------------->","data=="+content);

        // "02" is the learn reply; other command codes are only logged.
        if ("02".equals(order)) {
            LogHelper.i("test", "ORDER_LEARN_RES==" + order);
            // Posting to the handler makes onBackPressed run on the thread that created the
            // activity, not on whichever thread delivered the data.
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Handles message 0 by leaving the screen; it has no other case.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left:
            onBackPressed();
            break;
        case R.id.btn_startlearning:
            // This toast is shown before and regardless of the send result.
            Toast.makeText(this,"learning",Toast.LENGTH_SHORT).show();
            if(MainActivity.conntype==1){
                startLearning();
            }else if(MainActivity.conntype==0){
                startXlinkLearning();
            }
            break;
        default:
            break;
        }
    }

    public void startLearning() {
        try {
            // The frame holds the all-F address, the phone's MAC stripped to 12 hex chars, command
            // "01", and an empty hex payload.
            OneOrder oneOrder = new OneOrder("FFFFFFFFFFFF", BaseUtil.getMac(this).replace(":", ""), "01", BaseUtil.str2HexStr(""));
            byte[] buffer = DataUtil.SendHexData(oneOrder.getFullOrder());
            for (int i = 0; i < StartActivity.numberlist.size(); i++) {
                Log.i("test","SocketConnActivity.modleNumber=="+String.valueOf(StartActivity.numberlist.get(i)));
                // An exception here stops the loop, so later modules in numberlist get no frame.
                StartActivity.wifiModuleManager.GetWifiModule(StartActivity.numberlist.get(i)).SendBytes(buffer, 0, buffer.length);
            }

        } catch (NumberFormatException e) {
            // Separate toasts for number-format and null errors; other exceptions also print a
            // stack trace.
            Toast.makeText(this, "指令发送NumberFormatException", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            Toast.makeText(this, "指令发送NullPointerException", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "指令发送出现异常", Toast.LENGTH_SHORT).show();
        }
    }
    public void startXlinkLearning(){
        // Same frame as startLearning, sent to device.getXDevice() through controlDevice.
        OneOrder oneOrder = new OneOrder("FFFFFFFFFFFF", BaseUtil.getMac(this).replace(":", ""), "01", BaseUtil.str2HexStr(""));
        byte[] buffer = DataUtil.SendHexData(oneOrder.getFullOrder());
        controlDevice(buffer);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Set right after finish so the exit uses the slide-left/slide-right pair.
        overridePendingTransition(android.R.anim.slide_in_left,
          android.R.anim.slide_out_right);
    }
    private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            Device recDevice = (Device) intent.getSerializableExtra("device");
            // Drops broadcasts with no "device" extra or from any device other than the current
            // one.
            if (null == recDevice ||!recDevice.getMacAddress().equals(device.getMacAddress())) return;
            if(action.equals("recv-pipe")) {
                // Normalised like the module path so parsedData sees the same format.
                String xlinkdata=BaseUtil.byte2HexStr(intent.getByteArrayExtra("data")).replace(" ","").toUpperCase();
                LogHelper.i("xlinkdata=========================="+xlinkdata);
                parsedData(xlinkdata);
            }else if(action.equals("offline")){
                // Offline notices only show a tip; the screen stays open.
                XLinkUtils.shortTips("当前设备已离线。");
            }
        }
    };
    SendPipeListener sendPipeListener=new SendPipeListener() {
        @Override
        public void onSendLocalPipeData(final XDevice device, final int code) {
            // 0 is success and ignored. -100 shows a timeout tip. 5 removes the device under the
            // app id and prompts the user to subscribe again. Any other code is only logged with
            // the device MAC.
            if(code!=0){
                if(code==-100){
                    XLinkUtils.shortTips("发送命令超时");
                }else if(code==5){//授权不足
                    UserManage.getInstance().removeSubDevice(myApplication.getIns().getAppid(),device.getMacAddress());
                    XLinkUtils.shortTips("控制设备失败,当前帐号未订阅此设备，请重新订阅");
                }else{
                    Log.e(Tag, "pipe设备:" + device.getMacAddress() + " code:" + code);
                }
            }
        }
    };
    /**
     *  控制设备
     */
    public void controlDevice(byte[] data){
        // A negative return means the send was not started. Later results arrive through
        // sendPipeListener.
        int controlret=XlinkAgent.getInstance().sendPipeData(device.getXDevice(),data,sendPipeListener);
        if(controlret<0){
            XLinkUtils.shortTips("调用发送pipe失败!"+controlret);
        }
    }
}
