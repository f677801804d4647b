/*
 * Shows one window-opener device and sends it commands. Each command goes one of two ways, chosen
 * by MainActivity.conntype: when it is 1, the frame is written to every local WifiModule listed in
 * StartActivity.numberlist; when it is 0, it goes out as an XlinkAgent pipe to the device copied
 * from MainActivity.device. Replies come back either through the ModuleCallback set in initData or
 * through the "recv-pipe" broadcast, and both feed parsedData, which checks the frame's length
 * field and passes the content on to receiveData. An "81" reply updates isRain and isClip; the
 * handler then redraws the rain icon, and isClip decides whether the third button asks for
 * confirmation. onCreate must run initView before initData, because initData uses the views that
 * initView finds.
 */
package com.example.tophome_android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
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

public class DeviceDetail_OpenWindow_Activity extends Activity implements View.OnClickListener{
	private String Tag=DeviceDetail_OpenWindow_Activity.class.getSimpleName();
	private String name="";
	private String mac="";
	private String type="";
	private String defaultStatus="";
	private String defaultStatus2="";
	private String defaultStatus3="";
	private TextView tv_title;
	private ImageButton btn_left;
	private TextView btn_right;
	private Button togbtn_deviceswitch;
	private Button togbtn_deviceswitch2;
	private Button togbtn_deviceswitch3;
	private Button btn_timeset;
	private Button btn_timedelay;
	private int portcount;
	private int picture;
	private ImageView img_rainshow;
	/**
	 * Reacts only when the broadcast's device has the same MAC as this activity's device field, so
	 * replies and offline notices for other devices are ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Device device = (Device) intent.getSerializableExtra("device");
            if (device != null && device.getMacAddress().equals(DeviceDetail_OpenWindow_Activity.this.device.getMacAddress())) {
                if (action.equals("recv-pipe")) {
                	// Spaces are removed and letters uppercased so the string has the same form as
                	// the one parsedData gets from the local path.
                	String xlinkdata=BaseUtil.byte2HexStr(intent.getByteArrayExtra("data")).replace(" ", "").toUpperCase();
                		LogHelper.i("xlinkdata=========================="+xlinkdata);
                		parsedData(xlinkdata);
				}
                else if (action.equals("offline")) {
                    XLinkUtils.shortTips("当前设备已离线。");
                }
            }
        }
    };
	/**
	 * Set only by an "81" reply in receiveData and read by the handler when it redraws the rain
	 * icon.
	 */
	private boolean isRain = false;
	private boolean isClip = false;//防夹开关状态
	/**
	 * Target of controlDevice and reference for the broadcast MAC filter; initView and onResume
	 * refresh it from MainActivity.device.
	 */
	Device device;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity; receiveData posts message 0 here so the image view is changed on that
	 * thread, whatever thread delivered the reply.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isRain) {
    		        img_rainshow.setVisibility(View.VISIBLE);
    		        
    			} else {
    		         // INVISIBLE rather than GONE keeps the icon's space in the layout, so nothing
    		         // shifts when the rain state changes.
    		         img_rainshow.setVisibility(View.INVISIBLE);
    		        
    			}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_detail_openwindow);
		// Registers with AppManager; onDestroy removes it again through finishActivity.
		AppManager.getInstance().addActivity(this);
		initView();
		initData();
		initListener();
	}
	/**
	 * Sends the "80" status query once at creation so that isRain and isClip get filled in by the
	 * reply. If conntype is neither 0 nor 1, nothing is sent.
	 */
	private void initListener() {
		if (MainActivity.conntype==1) {
			// This phone's MAC without colons is used as the source address, and the content is
			// empty.
			getDefaultStatus(mac,BaseUtil.getMac(this).replace(":", ""), "80", "");//查询默认状态
		}else if (MainActivity.conntype==0) {
			getXlinkDefaultStatus(mac,BaseUtil.getMac(this).replace(":", ""), "80", "");//查询默认状态
		}
		
	}

	/**
	 * Builds a OneOrder, turns its full hex order into bytes, and writes the same buffer to every
	 * module in numberlist. If the list is empty, nothing is sent and no error is shown.
	 * NumberFormatException and NullPointerException each get their own toast; any other exception
	 * is printed and shown with a generic toast.
	 */
	public void getDefaultStatus(String des,String devicemac, String orderInstr,String content) { 
      try {
	          OneOrder order = new OneOrder(des, devicemac, orderInstr,
	                  content);
	          byte[] buffer = DataUtil.SendHexData(order.getFullOrder());
	          for (int i = 0; i < StartActivity.numberlist.size(); i++) {
	              Log.i("test",
	                      "SocketConnActivity.modleNumber=="
	                              + String
	                                      .valueOf(StartActivity.numberlist
	                                              .get(i)));
	              StartActivity.wifiModuleManager
	                      .GetWifiModule(StartActivity.numberlist.get(i))
	                      .SendBytes(buffer, 0,
	                              buffer.length);
	          }
      } catch (NumberFormatException e) {
          Toast.makeText(this,"指令发送NumberFormatException", Toast.LENGTH_SHORT).show();
      } catch (NullPointerException e) {
          Toast.makeText(this,
                  "指令发送NullPointerException", Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(this, "指令发送出现异常",
                  Toast.LENGTH_SHORT).show();
      }
	}
	/**
	 * Xlink counterpart of getDefaultStatus. It has no try block, so exceptions from building the
	 * order or from controlDevice reach the caller.
	 */
	public void getXlinkDefaultStatus(String des,String devicemac, String orderInstr,String content) { 
     
	          OneOrder order = new OneOrder(des, devicemac, orderInstr,
	                  content);
	          byte[] buffer = DataUtil.SendHexData(order.getFullOrder());
	          controlDevice(buffer);
	      
	}

	private void initData() {
		Intent intent=getIntent();
		// getStringExtra returns null for a missing extra, and that null replaces the empty-string
		// default.
		name= intent.getStringExtra("device_name");
		mac= intent.getStringExtra("device_mac");
		type= intent.getStringExtra("device_type");
		portcount =intent.getIntExtra("device_portcount", 0);
		picture =intent.getIntExtra("device_picture", 0);
        // Every module in numberlist gets a callback that hex-encodes its bytes like the broadcast
        // path does and hands them to parsedData.
        for (int i=0;i<StartActivity.numberlist.size();i++) {
        	// Modules are looked up by the number stored in numberlist, as sending does.
        	WifiModuleManager.getinstance().GetWifiModule(StartActivity.numberlist.get(i)).SetModuleCallback(new ModuleCallback() {
				@Override
				public void RcvDataNotify(WifiModule receiver, byte[] buffer) {
					System.out.println("receiver=================>"+receiver);
					String data=BaseUtil.byte2HexStr(buffer).replace(" ", "").toUpperCase();
					LogHelper.i("data=========================="+data);
					parsedData(data);
				}
			});
		}
        // Name in large text, with the MAC on a second line in small text.
        String title="<big size = 18>"+name+"</big><br><small>"+mac+"</small>";
        tv_title.setText(Html.fromHtml(title));
		//开关1
		togbtn_deviceswitch.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			if (MainActivity.conntype == 1) {
				// Switch 1 sends order "92" with content "02" over whichever transport conntype
				// selects.
				open(mac,BaseUtil.getMac(DeviceDetail_OpenWindow_Activity.this).replace(":", ""), "92", "02");
			} else if (MainActivity.conntype == 0) {
				openXlink(mac,BaseUtil.getMac(DeviceDetail_OpenWindow_Activity.this).replace(":", ""), "92", "02");
			}
			
		    }
		});
		//开关2
		togbtn_deviceswitch2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.conntype == 1) {
					// Switch 2 sends order "06" with content "00E4".
					open(mac,BaseUtil.getMac(DeviceDetail_OpenWindow_Activity.this).replace(":", ""), "06", "00E4");
				} else if (MainActivity.conntype == 0){
					openXlink(mac,BaseUtil.getMac(DeviceDetail_OpenWindow_Activity.this).replace(":", ""), "06", "00E4");
				}
				
			}
		});
		//开关3
		togbtn_deviceswitch3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switch 3 first re-sends the "80" query. The click does not wait for that reply,
				// so the isClip test below uses the value from the latest "81" reply already
				// processed.
				if (MainActivity.conntype==1) {
					getDefaultStatus(mac,BaseUtil.getMac(DeviceDetail_OpenWindow_Activity.this).replace(":", ""), "80", "");//查询默认状态
				}else if (MainActivity.conntype==0) {
					getXlinkDefaultStatus(mac,BaseUtil.getMac(DeviceDetail_OpenWindow_Activity.this).replace(":", ""), "80", "");//查询默认状态
				}

							  	                // 弹出确认框
							  	                if (isClip) {
							  	                    // While isClip is set, the "06"/"0000" command is
							  	                    // sent only after the user presses the dialog's
							  	                    // positive button; the negative button just closes
							  	                    // the dialog.
							  	                    new AlertDialog.Builder(DeviceDetail_OpenWindow_Activity.this).setTitle("防夹提示")
							  	                            .setMessage("遇到障碍物是否继续！")
							  	                            .setPositiveButton("继续",
							  	                                    new DialogInterface.OnClickListener() {
							  	                                        @Override
							  	                                        public void onClick(DialogInterface dialog,
							  	                                                int which) {
							  	                                            dialog.dismiss();
							  	                                            // Continuing sends the close command in spite
							  	                                            // of the anti-pinch warning.
							  	                                            if (MainActivity.conntype == 1) {
							  	                                                open(mac,BaseUtil.getMac(DeviceDetail_OpenWindow_Activity.this).replace(":", ""), "06", "0000");
							  	                                            } else if (MainActivity.conntype == 0) {
							  	                                                openXlink(mac,BaseUtil.getMac(DeviceDetail_OpenWindow_Activity.this).replace(":", ""), "06", "0000");
							  	                                            }
							  	                                        }
							  	                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							  	                                        @Override
							  	                                        public void onClick(DialogInterface dialog,
							  	                                                int which) {
							  	                                            dialog.dismiss();
							  	                                        }
							  	                                    }).show();
							  	                } else {
							  	    		        // When isClip is clear, the same "06"/"0000" command
							  	    		        // is sent at once, with no prompt.
							  	    		        if (MainActivity.conntype == 1) {
							  						open(mac,BaseUtil.getMac(DeviceDetail_OpenWindow_Activity.this).replace(":", ""), "06", "0000");
							  					} else if (MainActivity.conntype == 0) {
							  						openXlink(mac,BaseUtil.getMac(DeviceDetail_OpenWindow_Activity.this).replace(":", ""), "06", "0000");
							  					}
							  	                }

			}
		});

	}
	/**
	 * Registers the receiver for "recv-pipe" and "offline", copies the shared device, and finds
	 * the views that initData later uses.
	 */
	private void initView() {
		IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("recv-pipe");
        myIntentFilter.addAction("offline");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        device=MainActivity.device;
		
		btn_left=findViewById(R.id.left);
		btn_left.setOnClickListener(this);
		tv_title=findViewById(R.id.title_text);
		btn_right=findViewById(R.id.right);
		btn_right.setOnClickListener(this);
		img_rainshow = findViewById(R.id.img_rainshow);
		//开关
		  togbtn_deviceswitch=findViewById(R.id.device_detail_switch_openwindow);
		  togbtn_deviceswitch2=findViewById(R.id.device_detail_switch_openwindow2);
		  togbtn_deviceswitch3=findViewById(R.id.device_detail_switch_openwindow3);
		  //定时  延时
		  btn_timeset=findViewById(R.id.device_openwindow_timing);
		  btn_timeset.setOnClickListener(this);
		  btn_timedelay=findViewById(R.id.device_openwindow_timedelay);
		  btn_timedelay.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 // Pairs with registerReceiver in initView; the receiver stays registered for the whole
		 // life of the activity.
		 unregisterReceiver(mBroadcastReceiver);
		 AppManager.getInstance().finishActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads MainActivity.device on every resume, so if that device changed while this
		// screen was in the background, pipe commands and the broadcast filter follow the new one.
		device=MainActivity.device;
		myApplication.getIns().setCurrentActivity(this);
	}
	/**
	 * Frame layout in hex characters: 4 to 8 is the length, 8 to 20 the source MAC, 20 to 32 the
	 * target MAC, 32 to 34 the order, and from 34 up to the last two characters the content. For a
	 * 40-character frame, the content is characters 34 to 37. Only element 0 of getLengthAndCheck
	 * is compared with the length field, and a frame that does not match is dropped without
	 * notice.
	 */
	private void parsedData(String data) {
		if (!BaseUtil.isNull(data) && data.length() >= 35) {
			if (data.startsWith("error")) {
				LogHelper.i("test", "socket  parse data===========>error");
			} else {
				String length = data.substring(4, 8);
				String sourceMac = data.substring(8, 20);
				String targetMac = data.substring(20, 32);
				String order = data.substring(32, 34);
				String content = data.substring(34, data.length() - 2);
				
				// The arguments go in as target MAC first, then source MAC, then order and
				// content, with the flag true.
				String[] lengthAndCheck = BaseUtil.getLengthAndCheck(targetMac,
						sourceMac, order, content,true);
				if (length.toUpperCase(Locale.getDefault()).equals(lengthAndCheck[0].toUpperCase(Locale.getDefault()))) {
					receiveData(content,order);

				}
			}
		}
		
	}
	/**
	 * Order "84" is only logged. For "81", content characters 4 to 6 give the rain flag ("00"
	 * means false) and characters 8 to 12 give the anti-pinch flag ("0000" means false). For
	 * example, the content "AABB01CC0005" sets both flags to true.
	 */
	public void receiveData(String data, String order) {
		LogHelper.i(Tag, "data=="+data);
		if ("84".equals(order)) {
			LogHelper.i(Tag, "ORDER_DEVICESTATUS_RES=="+order);
		}else if("81".equals(order)){
            if (!data.equals("")) {
                if (data.substring(4, 6).equals("00")) {
                    isRain = false;
                } else {
                    isRain = true;
                }
                if (data.substring(8,12).equals("0000")) {
                	isClip = false;
                } else {
                	isClip = true;
                }
            }
            // Sent even when the content is empty, so the icon is redrawn from the current flag.
            handler.sendEmptyMessage(0);
		}

	}
	@Override
	public void onClick(View v) {
		// Handles only the title bar and the timing buttons; the three switches have their own
		// listeners set in initData.
		switch (v.getId()) {
		case R.id.left:
			onBackPressed();
			break;
		case R.id.right://编辑设备信息
			// Passes the same five extras this screen received, so the edit screen opens on the
			// same device.
			Intent intent2=new Intent(DeviceDetail_OpenWindow_Activity.this,EditDeviceInfoActivity.class);
			intent2.putExtra("device_name", name);
			intent2.putExtra("device_mac", mac);
			intent2.putExtra("device_type", type);
			intent2.putExtra("device_portcount", portcount);
			intent2.putExtra("device_picture", picture);
			startActivity(intent2);
			break;
		case R.id.device_openwindow_timing://定时
			toTimingList();// 跳转页面
			break;
		case R.id.device_openwindow_timedelay://延时
			toTimeDelay();// 跳转页面
			break;
		default:
			break;
		}
	}
	/**
	 * Same fan-out as getDefaultStatus; a failure is printed and reported with a toast.
	 */
	public void open(String des,String devicemac, String orderInstr,String content) {
		// Unlike getDefaultStatus, there is a single catch for every exception.
		try {
		        OneOrder order = new OneOrder(des, devicemac, orderInstr,
		                content);
		        byte[] buffer = DataUtil.SendHexData(order.getFullOrder());
		        for (int i = 0; i < StartActivity.numberlist.size(); i++) {
		            Log.i("test",
		                    "SocketConnActivity.modleNumber=="
		                            + String
		                                    .valueOf(StartActivity.numberlist
		                                            .get(i)));
		            StartActivity.wifiModuleManager
		                    .GetWifiModule(StartActivity.numberlist.get(i))
		                    .SendBytes(buffer, 0,
		                            buffer.length);
		        }
		} catch (Exception e) {
		        e.printStackTrace();
		        Toast.makeText(this, "指令发送出现异常", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Same frame building as open, but sent as a pipe through controlDevice, with no exception
	 * handling.
	 */
	public void openXlink(String des,String devicemac, String orderInstr,String content) {
		    OneOrder order = new OneOrder(des, devicemac, orderInstr,
		            content);
		    byte[] buffer = DataUtil.SendHexData(order.getFullOrder());
		    controlDevice(buffer);
	}
	/**
	 * Needs the device field to be non-null, since it calls device.getXDevice() directly.
	 */
	public void controlDevice(byte contrCmdData[]) {
        // A negative return means the send could not be started. The outcome of a started send
        // arrives later in sendPipeListener.
        int controlret = XlinkAgent.getInstance().sendPipeData(device.getXDevice(), contrCmdData, sendPipeListener);
        if (controlret < 0)
            XLinkUtils.shortTips("调用发送pipe失败!" +controlret);
		}
	//定时
	public void toTimingList() {
		// The timing screen gets the same five extras as the edit screen.
		Intent intent = new Intent(DeviceDetail_OpenWindow_Activity.this,
				DeviceTimingActivity.class);
		intent.putExtra("device_name", name);
		intent.putExtra("device_mac", mac);
		intent.putExtra("device_type", type);
		intent.putExtra("device_portcount", portcount);
		intent.putExtra("device_picture", picture);
		startActivity(intent);
	}
	//延时
	public void toTimeDelay() {
		// The delay screen also gets those five extras.
		Intent intent = new Intent(DeviceDetail_OpenWindow_Activity.this,
				DeviceDelayActivity.class);
		intent.putExtra("device_name", name);
		intent.putExtra("device_mac", mac);
		intent.putExtra("device_type", type);
		intent.putExtra("device_portcount", portcount);
		intent.putExtra("device_picture", picture);
		startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		// overridePendingTransition only takes effect right after finish or startActivity, so it
		// has to stay the last call here.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.popwin_in, R.anim.popwin_out);
	}
	 /**
     * control device 结果回调接口
     */
    SendPipeListener sendPipeListener = new SendPipeListener() {

        // Code 0 is silent. -100 shows a timeout toast. Code 5 removes the device through
        // UserManage.removeSubDevice for the current app id and asks the user to subscribe again.
        // Any other non-zero code is only logged, with the device MAC.
        public void onSendLocalPipeData(XDevice xDevice, int code) {
            if (code != 0) {
                if (code == -100)
                    XLinkUtils.shortTips("发送命令超时");
                else if (code == 5) {
                    UserManage.getInstance().removeSubDevice(myApplication.getIns().getAppid(), xDevice.getMacAddress());
                    XLinkUtils.shortTips("控制设备失败,当前帐号未订阅此设备，请重新订阅");
                } else
                    Log.e(Tag, "pipe设备:" + xDevice.getMacAddress() + " code:" + code);
            }
        }
    };
}
