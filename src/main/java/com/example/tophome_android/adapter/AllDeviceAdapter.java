/*
 * Binds a list of DeviceBean records to list rows, each with an icon, a shortened name, up to
 * three toggle switches and a delete button, and turns toggle changes into device orders. getView
 * picks which switches show and which order arguments they send from the device type and port
 * count. When a switch changes, the static MainActivity.conntype at that moment decides the path:
 * open/close send over the local Wi-Fi modules, and xlinkOpen/xlinkClose send over the Xlink
 * cloud. Both paths build a OneOrder and turn its full order into bytes with DataUtil.SendHexData.
 * The local path writes those bytes to every module number in StartActivity.numberlist; the cloud
 * path hands them to controlDevice, which targets MainActivity.device and reports results through
 * sendPipeListener. Delete clicks are passed on by row position to the OnBtnClickListener set
 * through setDelListener.
 */
package com.example.tophome_android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.tophome_android.R;
import com.example.tophome_android.activity.MainActivity;
import com.example.tophome_android.activity.StartActivity;
import com.example.tophome_android.base.myApplication;
import com.example.tophome_android.bean.DeviceBean;
import com.example.tophome_android.bean.OneOrder;
import com.example.tophome_android.util.BaseUtil;
import com.example.tophome_android.util.Constant;
import com.example.tophome_android.util.DataUtil;
import com.example.tophome_android.xlink.bean.Device;
import com.example.tophome_android.xlink.manager.UserManage;
import com.example.tophome_android.xlinkutil.XLinkUtils;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SendPipeListener;

import java.util.List;

public class AllDeviceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list is stored by reference, not copied, so rows reflect its contents whenever
	 * the list view asks for them again.
	 */
	private List<DeviceBean> data;
	
	/**
	 * Single receiver for delete clicks; it stays null until setDelListener is called, and while
	 * it is null delete clicks do nothing.
	 */
	private OnBtnClickListener listener;
	
	/**
	 * Replaces any earlier listener, and passing null turns delete handling off again.
	 */
	public void setDelListener(OnBtnClickListener listener) {
		this.listener = listener;
	}

	public AllDeviceAdapter(Context context, List<DeviceBean> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view asks for no rows rather than failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public DeviceBean getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		Holder holder;
		// A new row is inflated and its child views are looked up once, then cached in a Holder
		// tag; a recycled row reuses that Holder and skips the lookups.
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.device_list_item, null);
			holder.img_device_icon = view.findViewById(R.id.list_device_icon);
			holder.tv_device_name = view.findViewById(R.id.list_device_name);
			holder.toggbtn_switch = view.findViewById(R.id.list_device_switch);
			holder.toggbtn_switch2= view.findViewById(R.id.list_device_switch2);
			holder.toggbtn_switch3= view.findViewById(R.id.list_device_switch3);
			holder.btn_del = view.findViewById(R.id.devicelist_del);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		
		final DeviceBean item = getItem(position);
		
		if (item != null) {
			// A recycled row shows no earlier device's switch state. The old listeners go first,
			// so clearing the state sends nothing.
			for (ToggleButton toggle : new ToggleButton[]{holder.toggbtn_switch, holder.toggbtn_switch2, holder.toggbtn_switch3}) {
				toggle.setOnCheckedChangeListener(null);
				toggle.setChecked(false);
			}
			// Pictures 0 through 12 index Constant.icons; 13 or more hides the icon entirely
			// instead of showing a blank image.
			if (item.getPicture() < 13) {
				holder.img_device_icon.setVisibility(View.VISIBLE);
				holder.img_device_icon.setBackgroundResource(Constant.icons[item.getPicture()]);
			} else {
				holder.img_device_icon.setVisibility(View.GONE);
			}
			// Names of 12 or more characters keep their first 9 and gain an ellipsis, e.g. a
			// 15-character name becomes 9 characters plus "…"; names of 11 or fewer show in full.
			if (item.getName().length() > 11) {
				holder.tv_device_name.setText(item.getName().substring(0,9)+"…");
			} else {
				holder.tv_device_name.setText(item.getName());
			}
			
			// The type string chooses the row layout: 01, 08 and 02 get one switch, 04 a disabled
			// arrow-style button, 07 no switches, and 03, 05 and 06 one to three panel switches.
			// Any other type leaves visibility as the recycled row had it, with listeners already
			// cleared.
			if (item.getType().equals("01")) {
				holder.toggbtn_switch.setVisibility(View.VISIBLE);
				holder.toggbtn_switch2.setVisibility(View.GONE);
				holder.toggbtn_switch3.setVisibility(View.GONE);
				holder.toggbtn_switch.setBackgroundResource(R.drawable.host_switch_onoff);
				holder.toggbtn_switch.setEnabled(true);
				// For type 01, checking sends instruction "31" with content "02" and unchecking
				// sends "31" with "01", addressed from the device MAC to this phone's MAC without
				// colons.
				holder.toggbtn_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							// Only conntype 1 (local) and 0 (cloud) are handled; any other value
							// sends nothing, while the toggle still shows the new state.
							if (MainActivity.conntype == 1) { //本地直连
								open(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "31", "02");
							} else if (MainActivity.conntype == 0) { //Xlink云连接
								xlinkOpen(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "31", "02");
							}
						}else{
							if (MainActivity.conntype == 1) { //本地直连
								close(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "31", "01");
							} else if (MainActivity.conntype == 0) { //Xlink云连接
								xlinkClose(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "31", "01");
							}
						}
					}
				});
			} else if (item.getType().equals("07")) {
				holder.toggbtn_switch2.setVisibility(View.GONE);
				holder.toggbtn_switch3.setVisibility(View.GONE);
				holder.toggbtn_switch.setVisibility(View.GONE);
			} else if (item.getType().equals("08")) {
				holder.toggbtn_switch.setVisibility(View.VISIBLE);
				holder.toggbtn_switch2.setVisibility(View.GONE);
				holder.toggbtn_switch3.setVisibility(View.GONE);
				holder.toggbtn_switch.setBackgroundResource(R.drawable.host_switch_onoff);
				holder.toggbtn_switch.setEnabled(true);
				// Type 08 sends instruction "06" with "FFE4" when checked and "FF00" when
				// unchecked.
				holder.toggbtn_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){//打开
							if (MainActivity.conntype == 1) { //本地直连
								open(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "FFE4");
							} else if (MainActivity.conntype == 0) { //Xlink云连接
								xlinkOpen(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "FFE4");
							}
						}else{//关闭
							if (MainActivity.conntype == 1) { //本地直连
								close(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "FF00");
							} else if (MainActivity.conntype == 0) { //Xlink云连接
								xlinkClose(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "FF00");
							}
						}
					}
				});
			} else if (item.getType().equals("02")) {
				holder.toggbtn_switch.setVisibility(View.VISIBLE);
				holder.toggbtn_switch2.setVisibility(View.GONE);
				holder.toggbtn_switch3.setVisibility(View.GONE);
				holder.toggbtn_switch.setBackgroundResource(R.drawable.light_switch_onoff);
				holder.toggbtn_switch.setEnabled(true);
				// LayoutParams sizes are raw pixels, so the switch is 100 by 100 pixels whatever
				// the screen density.
				ViewGroup.LayoutParams llp0 = holder.toggbtn_switch.getLayoutParams();
				llp0.width = 100;
				llp0.height = 100;
				holder.toggbtn_switch.setLayoutParams(llp0);
				// Type 02 sends exactly the same orders as type 08; only the background and the
				// size differ.
				holder.toggbtn_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){//打开
							if (MainActivity.conntype == 1) { //本地直连
								open(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "FFE4");
							} else if (MainActivity.conntype == 0) { //Xlink云连接
								xlinkOpen(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "FFE4");
							}
						}else{//关闭
							if (MainActivity.conntype == 1) { //本地直连
								close(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "FF00");
							} else if (MainActivity.conntype == 0) { //Xlink云连接
								xlinkClose(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "FF00");
							}
						}
					}
				});
			} else if (item.getType().equals("04")) {
				holder.toggbtn_switch.setVisibility(View.VISIBLE);
				holder.toggbtn_switch2.setVisibility(View.GONE);
				holder.toggbtn_switch3.setVisibility(View.GONE);
				ViewGroup.LayoutParams llpd = holder.toggbtn_switch.getLayoutParams();
				llpd.width = 90;
				llpd.height = 90;
				holder.toggbtn_switch.setLayoutParams(llpd);
				holder.toggbtn_switch.setBackgroundResource(R.drawable.icon_next_scene);
				// The type 04 button is disabled and gets no listener, so it only shows an icon
				// and never sends an order.
				holder.toggbtn_switch.setEnabled(false);
			} else if (item.getType().equals("03") || item.getType().equals("05") || item.getType().equals("06")) {
				holder.toggbtn_switch.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams llp = holder.toggbtn_switch.getLayoutParams();
				llp.width = 100;
				llp.height = 100;
				holder.toggbtn_switch.setLayoutParams(llp);
				ViewGroup.LayoutParams llp2 = holder.toggbtn_switch2.getLayoutParams();
				llp2.width = 100;
				llp2.height = 100;
				holder.toggbtn_switch2.setLayoutParams(llp2);
				ViewGroup.LayoutParams llp3 = holder.toggbtn_switch3.getLayoutParams();
				llp3.width = 100;
				llp3.height = 100;
				holder.toggbtn_switch3.setLayoutParams(llp3);
				holder.toggbtn_switch.setEnabled(true);
				// The port count decides how many panel switches show. A count other than 1, 2 or
				// 3 leaves switch2 and switch3 visibility as the recycled row had it.
				if (item.getPortCount() == 3) {
					holder.toggbtn_switch2.setVisibility(View.VISIBLE);
					holder.toggbtn_switch3.setVisibility(View.VISIBLE);
					holder.toggbtn_switch.setBackgroundResource(R.drawable.switchpanel_onoff);
					holder.toggbtn_switch2.setBackgroundResource(R.drawable.switchpanel_onoff);
					holder.toggbtn_switch3.setBackgroundResource(R.drawable.switchpanel_onoff);
					// The three panel switches send content that differs only in its first two
					// characters, 00, 01 and 02 for the first, second and third switch. The last
					// two characters are E4 when checked and 00 when unchecked.
					holder.toggbtn_switch2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){//打开
								if (MainActivity.conntype == 1) { //本地直连
									open(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "01E4");
								} else if (MainActivity.conntype == 0) { //Xlink云连接
									xlinkOpen(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "01E4");
								}
							}else{//关闭
								if (MainActivity.conntype == 1) { //本地直连
									close(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "0100");
								} else if (MainActivity.conntype == 0) { //Xlink云连接
									xlinkClose(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "0100");
								}
							}
						}
					});
					holder.toggbtn_switch3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){//打开
								if (MainActivity.conntype == 1) { //本地直连
									open(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "02E4");
								} else if (MainActivity.conntype == 0) { //Xlink云连接
									xlinkOpen(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "02E4");
								}
							}else{//关闭
								if (MainActivity.conntype == 1) { //本地直连
									close(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "0200");
								} else if (MainActivity.conntype == 0) { //Xlink云连接
									xlinkClose(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "0200");
								}
							}
						}
					});
				} else if (item.getPortCount() == 2) {
					holder.toggbtn_switch.setVisibility(View.VISIBLE);
					holder.toggbtn_switch2.setVisibility(View.VISIBLE);
					holder.toggbtn_switch3.setVisibility(View.GONE);
					holder.toggbtn_switch.setBackgroundResource(R.drawable.switchpanel_onoff);
					holder.toggbtn_switch2.setBackgroundResource(R.drawable.switchpanel_onoff);
					holder.toggbtn_switch2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){//打开
								if (MainActivity.conntype == 1) { //本地直连
									open(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "01E4");
								} else if (MainActivity.conntype == 0) { //Xlink云连接
									xlinkOpen(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "01E4");
								}
							}else{//关闭
								if (MainActivity.conntype == 1) { //本地直连
									close(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "0100");
								} else if (MainActivity.conntype == 0) { //Xlink云连接
									xlinkClose(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "0100");
								}
							}
						}
					});
				} else if (item.getPortCount() == 1) {
					holder.toggbtn_switch.setVisibility(View.VISIBLE);
					holder.toggbtn_switch2.setVisibility(View.GONE);
					holder.toggbtn_switch3.setVisibility(View.GONE);
					holder.toggbtn_switch.setBackgroundResource(R.drawable.switchpanel_onoff);
				}
				// The first panel switch gets its listener whatever the port count, so it sends
				// "00E4" or "0000" even in the one-port case.
				holder.toggbtn_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){//打开
							if (MainActivity.conntype == 1) { //本地直连
								open(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "00E4");
							} else if (MainActivity.conntype == 0) { //Xlink云连接
								xlinkOpen(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "00E4");
							}
						}else{//关闭
							if (MainActivity.conntype == 1) { //本地直连
								close(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "0000");
							} else if (MainActivity.conntype == 0) { //Xlink云连接
								xlinkClose(item.getMac(), BaseUtil.getMac(context).replace(":", ""), "06", "0000");
							}
						}
					}
				});
			}
			
			// The listener is set again on every bind, so a recycled row reports its current
			// position rather than the one it was first created for.
			holder.btn_del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onClick(position);
					}
				}
			});

			
		}

		return view;
	}
	
	
	class Holder {
		public ImageView img_device_icon;
		public TextView tv_device_name;
		public ToggleButton toggbtn_switch,toggbtn_switch2,toggbtn_switch3;
		public ImageButton btn_del;
	}
	
	/**
	 * Sends one order to every local Wi-Fi module and reports failures with a toast rather than
	 * throwing.
	 */
	public void open(String des, String devicemac, String orderInstr, String content) {
		try {
			OneOrder order;
			// For the all-F address the caller's instruction and content are ignored, and a fixed
			// order "31"/"02" sourced from this phone's MAC is built.
			if(des.equals("FFFFFFFFFFFF")){
				order = new OneOrder("FFFFFFFFFFFF",BaseUtil.getMac(context).replace(":", ""),"31","02");
			}else{
				order = new OneOrder(des, devicemac, orderInstr, content);
			}
			byte[] sendhex = DataUtil.SendHexData(order.getFullOrder());
			// The same bytes go to each module number in the list; an exception from any module
			// ends the loop, so later modules receive nothing.
			for (int i = 0; i < StartActivity.numberlist.size(); i++) {
				Log.i("test", "SocketConnActivity.modleNumber==" + String.valueOf(StartActivity.numberlist.get(i)));
				StartActivity.wifiModuleManager.GetWifiModule(StartActivity.numberlist.get(i)).SendBytes(sendhex, 0, sendhex.length);
			}
		} catch (NumberFormatException nfe) {
			Toast.makeText(context, "指令发送NumberFormatException", Toast.LENGTH_SHORT).show();
		} catch (NullPointerException npe) {
			Toast.makeText(context, "指令发送NullPointerException", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "指令发送出现异常", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Same as open, except the fixed order used for the all-F address carries content "01".
	 */
	public void close(String des, String devicemac, String orderInstr, String content) {
		try {
			OneOrder order;
			if(des.equals("FFFFFFFFFFFF")){
				order = new OneOrder("FFFFFFFFFFFF",BaseUtil.getMac(context).replace(":", ""),"31","01");
			}else{
				order= new OneOrder(des, devicemac, orderInstr, content);
			}
			byte[] sendhex = DataUtil.SendHexData(order.getFullOrder());
			for (int i = 0; i < StartActivity.numberlist.size(); i++) {
				Log.i("test", "SocketConnActivity.modleNumber==" + String.valueOf(StartActivity.numberlist.get(i)));
				StartActivity.wifiModuleManager.GetWifiModule(StartActivity.numberlist.get(i)).SendBytes(sendhex, 0, sendhex.length);
			}
		} catch (NumberFormatException nfe) {
			Toast.makeText(context, "指令发送NumberFormatException", Toast.LENGTH_SHORT).show();
		} catch (NullPointerException npe) {
			Toast.makeText(context, "指令发送NullPointerException", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "指令发送出现异常", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the order the same way as open, but sends it through the cloud with controlDevice and
	 * has no exception handling of its own.
	 */
	public void xlinkOpen(String des, String devicemac, String orderInstr, String content) {
		OneOrder order;
		if(des.equals("FFFFFFFFFFFF")){
			order = new OneOrder("FFFFFFFFFFFF",BaseUtil.getMac(context).replace(":", ""),"31","02");
		}else{
			order = new OneOrder(des, devicemac, orderInstr, content);
		}
		byte[] sendhex = DataUtil.SendHexData(order.getFullOrder());
		controlDevice(sendhex);
	}
	/**
	 * Cloud counterpart of close, with the fixed content "01" for the all-F address.
	 */
	public void xlinkClose(String des, String devicemac, String orderInstr, String content) {
		OneOrder order;
		if(des.equals("FFFFFFFFFFFF")){
			order = new OneOrder("FFFFFFFFFFFF",BaseUtil.getMac(context).replace(":", ""),"31","01");
		}else{
			order = new OneOrder(des, devicemac, orderInstr, content);
		}
		byte[] sendhex = DataUtil.SendHexData(order.getFullOrder());
		controlDevice(sendhex);
	}
	

	/**
	 * 监听设备控制广播返回
	 */
	SendPipeListener sendPipeListener = new SendPipeListener() {

		@Override
		public void onSendLocalPipeData(XDevice xDevice, int result) {
			// A result of 0 is silent. -100 shows a timeout tip, 5 drops the device from the
			// account's sub-devices and asks the user to subscribe again, and any other code is
			// only logged with the device MAC.
			if (result != 0) {
				if (result == -100) {
					XLinkUtils.shortTips("发送命令超时");
				} else if (result == 5) {
					// Removal is keyed on the application's appid and the reporting device's MAC
					// address.
					UserManage.getInstance().removeSubDevice(myApplication.getIns().getAppid(), xDevice.getMacAddress());
					XLinkUtils.shortTips("控制设备失败,当前帐号未订阅此设备，请重新订阅");
				} else {
					Log.e("TAG", "pipe设备:" + xDevice.getMacAddress() + " code:" + result);
				}
			}
		}
	};

	
	/**
	 * 设备控制指令发送
	 * 
	 * @param pipe 指令数据
	 */
	public void controlDevice(byte[] pipe) {
		// A null MainActivity.device means no order is sent and no tip is shown.
		Device device = MainActivity.device;
		if(device!=null){
			// sendPipeData returns at once; the delivery outcome arrives later in
			// sendPipeListener.
			int controlret = XlinkAgent.getInstance().sendPipeData(device.getXDevice(), pipe, sendPipeListener);
			// Only a negative return means the call itself failed. Delivery outcome arrives later
			// in sendPipeListener.
			if (controlret < 0) {
				XLinkUtils.shortTips("调用发送pipe失败!" + controlret);
			} 
		}
	}
	
	/**
	 * Callback through which the hosting screen handles row deletion.
	 */
	public interface OnBtnClickListener{

		/**
		 * Receives the adapter position of the row whose delete button was clicked.
		 */
		public void onClick(int pos);
		
	}
	
}
