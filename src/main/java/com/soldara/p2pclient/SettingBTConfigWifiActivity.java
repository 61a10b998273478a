/*
 * Shows a camera's Wi-Fi settings and changes them over a Bluetooth link obtained from
 * BridgeService. After the service binds, the screen registers a service stub and a Bluetooth
 * reply callback, then sends message 9 to ask for the current wireless config. That reply starts a
 * scan (message 11), and the AP reply fills the list. Tapping a row, or the add button, opens a
 * dialog whose connect button sends the chosen config as message 10 and closes the screen.
 * mHandler runs the scan, timeout and result steps; P2PMsgHandler handles JSON from the service
 * stub, including the 1051 config reply. wifiBean, mConnectedWifiSSID and mWifiApList are shared
 * across these paths.
 */
package com.soldara.p2pclient;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldara.BluetoothConfig.BluetoothConfigActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.WifiScanListAdapter;
import object.p2pipcam.bean.JSONStructProtocal;
import object.p2pipcam.bean.WiFiRespFromBluetoothSocketCallback;
import object.p2pipcam.bean.WifiBean;
import object.p2pipcam.bean.WifiScanBean;
import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.ServiceStub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, row-click and Bluetooth reply callbacks itself; the reply callback is
 * registered only in onServiceConnected, so Resp cannot run before the bind completes.
 */
public class SettingBTConfigWifiActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,WiFiRespFromBluetoothSocketCallback {

	/**
	 * Reply timeout in milliseconds, used by setTimeOut for a scan and by enableWifi for the
	 * enable switch's progress dialog.
	 */
	private static final int INITTIMEOUT = 9000;
	/**
	 * Set only in onServiceConnected; null until the bind completes.
	 */
	private BridgeService mBridgeService;
	private String TAG = "SettingWifiActivity";
	/**
	 * Device id from the cameraid extra; setPPPPMsgNotifyData compares it with incoming ids, and
	 * it is copied into each scan bean.
	 */
	private String strDID;
	/**
	 * Shown while a request from the enable switch waits; the 1051 reply dismisses it, or runnable
	 * does after INITTIMEOUT.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Recreated for every scan request; SCANPARAMS and TIMEOUT both cancel whichever dialog the
	 * field holds at that moment.
	 */
	private ProgressDialog scanDialog;
	private Button btnOk;
	private ImageButton btnCancel;
	private CheckBox cbxShowPwd;
	private ListView mListView;
	private TextView tvCameraName;
	private WifiScanListAdapter mAdapter;
	/**
	 * Working copy of the network on screen: filled from the 1051 reply, then overwritten by the
	 * tapped row in onItemClick; the dialogs read SSID, encryption and addresses from it.
	 */
	private WifiBean wifiBean;
	private String cameraName;
	private PopupWindow popupWindow;
	private boolean changeWifiFlag = false;
	/**
	 * Set only by the OVER message; while it is false, runnable dismisses the progress dialog on
	 * timeout and settingRunnable shows the failure toast.
	 */
	private boolean successFlag = false;
	/**
	 * what codes for mHandler only; P2PMsgHandler uses the service's function types, such as 1051,
	 * as its codes.
	 */
	private final int END  = 1 ;
	private final int SCANPARAMS = 2;
	private final int OVER = 3;
	private final int TIMEOUT = 4;
	private final int SCANWIFILIST = 5;
	/**
	 * Last param from a type 0 notification for this device; -1 until one arrives.
	 */
	private int CAMERAPARAM = -1;
	/**
	 * Read by the OVER case: 1 shows success and closes the screen, 0 shows failure, any other
	 * value shows nothing.
	 */
	private int result;
	private ImageButton wifi_add_btn;//添加wifi
	private ImageButton wifi_search_btn;//搜索wifi
	CheckBox wifi_enable;
	/**
	 * These values index mEncryptList: NO is 0 for "WEP-NONE", WEP is 1, up to WPA2_PSK_TKIP at 5
	 * for "WPA2-TKIP". Only NO is read, and it means no encryption.
	 */
	private final int NO = 0;
	private final int WEP = 1;
	private final int WPA_PSK_AES = 2;
	private final int WPA_PSK_TKIP = 3;
	private final int WPA2_PSK_AES = 4;
	private final int WPA2_PSK_TKIP = 5;
	/**
	 * True once TIMEOUT has fired for the current scan; setTimeOut resets it, and SCANPARAMS
	 * checks it before removing the queued TIMEOUT.
	 */
	private boolean isTimerOver = false;
	/**
	 * SSID that the device reports as connected (cmd 9 or 1051 reply), or the one just sent from
	 * the dialog; it marks the matching scan row and decides which dialog a tap opens.
	 */
	private String mConnectedWifiSSID = null;
	private boolean isOpenWifi = false;
	/**
	 * Choices for the encryption combo box. The same strings are compared with wifiBean's auth
	 * type, so a network whose type equals the first entry gets no password row.
	 */
	private String[] mEncryptList={"WEP-NONE","WEP","WPA-AES","WPA-TKIP","WPA2-AES","WPA2-TKIP"};
	public void parseJsonCmd(int cmd, String json){
	}

	/**
	 * Must come before the fields that follow, because they are inner-class instances needing this
	 * object as their enclosing instance; field initializers run in textual order, so it is
	 * already set for them, including mIPCNetBtWirelessConfig.
	 */
	private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();
	/**
	 * Target for parsing the 1051 reply that arrives through the service stub.
	 */
	private JSONStructProtocal.IPCNetWirelessConfig_st mIPCNetWirelessConfig_st = mJSONStructProtocal.new IPCNetWirelessConfig_st();
	private JSONStructProtocal.IPCNetWifiAplist mIPCNetWifiAplist = mJSONStructProtocal.new IPCNetWifiAplist();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getDataFromOther runs first so that cameraName is set before the title text is built.
		// requestWindowFeature has to come before setContentView, and findView needs the layout in
		// place.
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// With a translucent status bar the content draws underneath it, so a plain view the
		// height of the status bar, in the top-bar colour, is added to the decor view to fill that
		// strip.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//使用ViewGroup.LayoutParams，相当于设置成MATCH_PARENT
		ViewGroup decorView = (ViewGroup) window.getDecorView();
		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));
		view.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
		decorView.addView(view);
		setContentView(R.layout.settingwifi);

		// Created before setListener, which attaches the back-key handler to it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.wifi_getparams));
		wifiBean = new WifiBean();
		findView();
		setListener();
		// The adapter is attached to the list only in SCANPARAMS, once the first scan reply has
		// been handled.
		mAdapter = new WifiScanListAdapter(this);
		mListView.setOnItemClickListener(this);
		//获取WiFi列表开始

		Intent intent = new Intent(SettingBTConfigWifiActivity.this, BridgeService.class);
		// Binding starts the whole flow: onServiceConnected registers the callbacks and sends the
		// first Bluetooth request.
		bindService(intent, mConn, Context.BIND_AUTO_CREATE);
		tvCameraName.setText(cameraName + "  "
				+ this.getResources().getString(R.string.setting_wifi));
	}
	/**
	 * Looks up the platform's status_bar_height dimension and converts it to whole pixels; a 24dp
	 * value at density 3.0, for example, gives 72. The value is computed twice, once for the log.
	 */
	private static int getStatusBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int resourId = resources.getIdentifier("status_bar_height", "dimen", "android");
		Log.e("TAG",resourId+" -> "+resources.getDimensionPixelOffset(resourId));
		return resources.getDimensionPixelOffset(resourId);
	}

	/**
	 * Read-only view of the current network from wifiBean: encryption and addresses, with DHCP
	 * shown only through the checkbox's visibility. Both buttons only dismiss the dialog, so
	 * nothing is sent from here.
	 */
	private void showConnectedWifiInfoDialog(String title) {
		final Dialog lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_conneced_wifi_info_dialog_layout);
		((TextView) lDialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) lDialog.findViewById(R.id.wifi_edit_encrypt)).setText(wifiBean.getAuthtype());
		((TextView) lDialog.findViewById(R.id.ip_addr_et)).setText(wifiBean.getIP());
		lDialog.findViewById(R.id.dhcp_cb).setVisibility(wifiBean.isDHCPEnable() ? View.VISIBLE:View.GONE);
		((TextView) lDialog.findViewById(R.id.netmask_et)).setText(wifiBean.getNetmask());
		((TextView) lDialog.findViewById(R.id.gateway_et)).setText(wifiBean.getGateway());
		((TextView) lDialog.findViewById(R.id.dns1_et)).setText(wifiBean.getDNS1());
		((TextView) lDialog.findViewById(R.id.dns2_et)).setText(wifiBean.getDNS2());
		
		lDialog.findViewById(R.id.wifi_cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lDialog.dismiss();						
			}
		});
		lDialog.findViewById(R.id.wifi_connect_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lDialog.dismiss();						
			}
		});
		lDialog.show();
	}
	/**
	 * Edits a network and sends it to the device. With isAddwifi the user types the SSID and picks
	 * the encryption. Otherwise both come from wifiBean, as set by onItemClick, and only the
	 * password row's visibility depends on that encryption.
	 */
	public void showWifiSettingDialog(final String title, final boolean isAddwifi) {

		final Dialog lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_wifi_setting_dialog_layout);
		((TextView) lDialog.findViewById(R.id.dialog_title)).setText(title);
		// Adds the same status-bar strip as onCreate, this time to the dialog's full-screen
		// window.
		Window window = lDialog.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//使用ViewGroup.LayoutParams，相当于设置成MATCH_PARENT
		ViewGroup decorView = (ViewGroup) window.getDecorView();
		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));
		view.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
		decorView.addView(view);
		final ComboBox wifi_edit_encrypt = lDialog.findViewById(R.id.wifi_edit_encrypt);
		wifi_edit_encrypt.setData(mEncryptList);

		// Position 0 means no encryption, so the password row is hidden; any other choice shows
		// it.
		wifi_edit_encrypt.setListViewOnClickListener(new ComboBox.ListViewItemClickListener() {
			@Override
			public void onItemClick(int position) {
							if(position == NO){
							lDialog.findViewById(R.id.wifi_pwd_layout).setVisibility(View.GONE);
							}else{
								lDialog.findViewById(R.id.wifi_pwd_layout).setVisibility(View.VISIBLE);
							}
			}
		});
		wifi_edit_encrypt.setCurPos(NO);

		if (isAddwifi == true) {
			lDialog.findViewById(R.id.encrypt_layout).setVisibility(View.VISIBLE);
			lDialog.findViewById(R.id.ssid_layout).setVisibility(View.VISIBLE);
		} else {
			// For a scanned network the row follows its encryption: hidden when it equals the
			// first list entry, shown for anything else, including null.
			lDialog.findViewById(R.id.wifi_pwd_layout).setVisibility(mEncryptList[NO].equals(wifiBean.getAuthtype()) ? View.GONE : View.VISIBLE);
		}
		CheckBox dhcp_cb = lDialog.findViewById(R.id.dhcp_cb);
		// Checked before the listener is attached, so the listener does not run for this initial
		// state; edit_layout keeps the visibility the layout gives it until the box is toggled.
		dhcp_cb.setChecked(true);
		dhcp_cb.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked == true){
					lDialog.findViewById(R.id.edit_layout).setVisibility(View.GONE);	
				}else{
					lDialog.findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
				}
			}
		});

		((CheckBox) lDialog.findViewById(R.id.wifi_more_setting_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lDialog.findViewById(R.id.edit_wifi_options_layout).setVisibility(View.VISIBLE);
				} else {
					lDialog.findViewById(R.id.edit_wifi_options_layout).setVisibility(View.GONE);
				}
			}
		});
		((CheckBox) lDialog.findViewById(R.id.wifi_cbox_show_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EditText pwdet = lDialog.findViewById(R.id.wifi_edit_pwd);
				if (pwdet != null) {
					// Either branch then puts the cursor back at the end of the text after
					// switching between plain and masked display.
					if (isChecked) {
						pwdet.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						pwdet.setSelection(pwdet.getText().length());
					} else {
						pwdet.setTransformationMethod(PasswordTransformationMethod.getInstance());
						pwdet.setSelection(pwdet.getText().length());
					}
				}
			}
		});
		lDialog.findViewById(R.id.wifi_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});
		lDialog.findViewById(R.id.wifi_connect_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				EditText pwdet = lDialog.findViewById(R.id.wifi_edit_pwd);
				// Connect goes ahead with a non-empty password, or with none when the password
				// row is hidden (no encryption). Otherwise a toast is shown and the dialog stays
				// open.
				if (pwdet != null && (pwdet.getText().toString().length() >= 1
						|| lDialog.findViewById(R.id.wifi_pwd_layout).getVisibility() == View.GONE)) {
					String ssid   	    = wifiBean.getSsid();
					String encryto	    = wifiBean.getAuthtype();
					// When adding, the SSID and encryption come from the dialog's fields instead
					// of wifiBean; the encryption is whatever text the combo box shows.
					if (isAddwifi) {
						ssid   	    = ((TextView) lDialog.findViewById(R.id.wifi_ssid_et)).getText().toString();
						encryto	    = ((TextView) lDialog.findViewById(R.id.wifi_edit_encrypt)).getText().toString();
					}
					String  pwd		    = ((TextView) lDialog.findViewById(R.id.wifi_edit_pwd)).getText().toString();
					// The static address fields are read even when DHCP is checked; setWifi sends
					// them along with the DHCP flag.
					boolean dhcp =  ((CheckBox) lDialog.findViewById(R.id.dhcp_cb)).isChecked();
					String ip  			= ((TextView) lDialog.findViewById(R.id.ip_addr_et)).getText().toString();
					String netmask = ((TextView) lDialog.findViewById(R.id.netmask_et)).getText().toString();
					String gw      = ((TextView) lDialog.findViewById(R.id.gateway_et)).getText().toString();
					// Sends cmd 10 and closes the screen at once, without waiting for a reply;
					// mConnectedWifiSSID takes the SSID just sent.
					setWifi(true, ssid ,  pwd , dhcp ,ip, netmask, gw,encryto);
					mConnectedWifiSSID = ssid;
					lDialog.dismiss();
					finish();
				} else {
					showToast(R.string.new_pwd_hint);
				}
		
			}
		});
		lDialog.show();
		
	}
	@Override
	protected void onPause() {
		// Sets the transition animation as this screen leaves.
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}
	/**
	 * If an extra is absent, strDID stays null and cameraName shows as the text "null" in the
	 * title.
	 */
	private void getDataFromOther() {
		Intent intent = this.getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName  = intent.getStringExtra("camera_name");
	}

	/**
	 * The bottom bar stays visible in both states; only the list area is hidden. With req, the
	 * command goes through the service stub and the progress dialog blocks until the 1051 reply
	 * or INITTIMEOUT.
	 */
	private void enableWifi(boolean enable,boolean req) {
		if(enable){
			findViewById(R.id.wifi_bottom_setting_lay).setVisibility(View.VISIBLE);
			findViewById(R.id.wifi_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.wifi_bottom_setting_lay).setVisibility(View.VISIBLE);
			findViewById(R.id.wifi_layout).setVisibility(View.INVISIBLE);
		}

		// wifiBean takes the new state before any reply arrives.
		wifiBean.enableWiFi(enable);
		if(req){
			progressDialog.show();
			// runnable dismisses the dialog after INITTIMEOUT unless OVER has set successFlag
			// first.
			mHandler.postDelayed(runnable, INITTIMEOUT);
			Cmds.enableWifiConfig(mServiceStub, strDID, enable);
		}
		// Turning Wi-Fi off closes the screen right after the request. The 1051 path calls this
		// with req false, so a reply reporting Wi-Fi off also closes it.
		if(enable==false)finish();
	}
	private void setListener() {
		btnOk.setOnClickListener(this);
		wifi_add_btn.setOnClickListener(this);
		wifi_search_btn.setOnClickListener(this);
		// setChecked from the 1051 reply fires this listener but not the click listener, so only a
		// user tap sends an enable request.
		wifi_enable.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				Log.d(TAG, "wifi_enable onCheckedChanged");
			}
		});
		wifi_enable.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Back is consumed so the dialog can only be closed by the config reply or its timeout.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode==KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	private void findView() {
		btnOk = findViewById(R.id.wifi_ok);
		btnCancel = findViewById(R.id.wifi_back);
		cbxShowPwd = findViewById(R.id.wifi_cbox_show_pwd);
		mListView = findViewById(R.id.wifi_listview);
		tvCameraName = findViewById(R.id.tv_camera_setting);
		wifi_add_btn = findViewById(R.id.wifi_add_btn);
		wifi_search_btn = findViewById(R.id.wifi_search_btn);
		wifi_enable = findViewById(R.id.wifi_enable);
	}
	
 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch the activity receives closes the popup if one is showing.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Keeps the param of a type 0 notification for this device only; every other notification is
	 * dropped.
	 */
	public void setPPPPMsgNotifyData(String did, int type, int param) {
		if(strDID.equals(did)){
			if(type == 0){
				CAMERAPARAM = param;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_back:
			finish();
			break;
		// Reads the switch after the tap has already toggled it.
		case R.id.wifi_enable:
			isOpenWifi = true;
			enableWifi(wifi_enable.isChecked(),true);
			break;
		case R.id.wifi_search_btn:
			Log.e(TAG, "Search wifi now...");
			// The list and adapter are emptied before the request, so only the reply's APs are
			// shown.
			mWifiApList.clear();
			mAdapter.clearWifi();
			mAdapter.notifyDataSetChanged();
			// Message 11 asks the device to scan; its reply arrives in Resp as cmd 11.
			mBluetoothConfigActivity.sendBytes(BluetoothConfigActivity.BuildBTIpcMsg(11," "));
			scanDialog = new ProgressDialog(this);
			// Not cancelable, and back is swallowed, so only SCANPARAMS or TIMEOUT can close it.
			scanDialog.setCancelable(false);
			scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			scanDialog.setMessage(getResources().getString(R.string.wifi_scanning));
			scanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode==KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			scanDialog.show();
			// Queues TIMEOUT after INITTIMEOUT (9000 ms) in case the scan reply never comes.
			setTimeOut();
			break;
		case R.id.wifi_add_btn:
			showWifiSettingDialog(getResources().getString(R.string.config_wifi_and_add_device), true);
			break;
		default:
			break;
		}
	}
	/**
	 * Clears isTimerOver for the new scan and queues TIMEOUT; SCANPARAMS removes it if the list
	 * arrives first.
	 */
	private void setTimeOut() {
		isTimerOver = false;
		mHandler.sendEmptyMessageDelayed(TIMEOUT, INITTIMEOUT);
	}
	/**
	 * Created during construction, so its messages run on the thread that builds the activity.
	 * onDestroy removes pending TIMEOUT messages.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SCANPARAMS:
				// If the list arrives in time, this cancels the dialog and the queued TIMEOUT.
				// After a timeout the dialog is already gone, but the list is still shown.
				if(scanDialog.isShowing()){
					scanDialog.cancel();
					if(!isTimerOver){
						mHandler.removeMessages(TIMEOUT);
					}
				}
				mListView.setAdapter(mAdapter);
				// Runs after setAdapter because it measures the rows through the list's adapter.
				setListViewHeight();
				mListView.setVisibility(View.VISIBLE);
				break;
			case OVER:
				successFlag = true;
				if(result==1){
					Log.d("tag", "over");
					showToast(R.string.wifi_set_success);
					finish();
				}else if(result==0){
					showToast(R.string.wifi_set_failed);
				}

				break;
			case TIMEOUT:
				isTimerOver = true;
				if(scanDialog.isShowing()){
					scanDialog.cancel();
				}
				break;
			// Same scan request as the search button, but triggered by the cmd 9 and 1051 replies.
			// The dialog takes the activity as its context because this code runs inside the
			// handler.
			case SCANWIFILIST:
				mWifiApList.clear();
				mAdapter.clearWifi();
				mAdapter.notifyDataSetChanged();
				mBluetoothConfigActivity.sendBytes(BluetoothConfigActivity.BuildBTIpcMsg(11," "));
				scanDialog = new ProgressDialog(SettingBTConfigWifiActivity.this);
				scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				scanDialog.setCancelable(false);
				scanDialog.setMessage(getResources().getString(R.string.wifi_scanning));
				scanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						if (keyCode==KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});
				scanDialog.show();
				setTimeOut();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Timeout for the enable switch's progress dialog; it leaves the dialog alone once successFlag
	 * is set.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(!successFlag){
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		}
	};

	private BluetoothConfigActivity mBluetoothConfigActivity = null;

	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Relies on the service returning its ControllerBinder from onBind.
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			mBridgeService = myBinder.getBridgeService();
			// Registering the stub routes the service's JSON messages into P2PMsgHandler;
			// onDestroy removes it again.
			mBridgeService.setServiceStub(mServiceStub);
			mBluetoothConfigActivity = mBridgeService.GetBluetoothSocketServiceAgent();
			if(mBluetoothConfigActivity != null){
				mBluetoothConfigActivity.SetWiFiRespFromBluetoothSocketCallback(SettingBTConfigWifiActivity.this);
				// Message 9 asks for the current wireless config; the reply in Resp sets the
				// connected SSID and starts the first scan.
				mBluetoothConfigActivity.sendBytes(BluetoothConfigActivity.BuildBTIpcMsg(9," "));
			}else{
				Log.d(TAG,"SetWiFiRespFromBluetoothSocketCallback failed! call from somewhere without setting the SetBluetoothSocketServiceAgent in BridgeService");
				// Without a Bluetooth agent no request can be sent, so the screen closes.
				finish();
			}

		}
	};

	/**
	 * mBridgeService is set only in onServiceConnected, so it is null when the screen closes
	 * before the service connected. TIMEOUT and the enable switch's dialog timeout are removed so
	 * they do not run after destroy.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(TIMEOUT);
		mHandler.removeCallbacks(runnable);
		if (mBridgeService != null) {
			mBridgeService.removeServiceStub(mServiceStub);
			mBridgeService.unbindSetNull("SettingWifiActivity");
		}
		// Pairs with the bindService call in onCreate.
		unbindService(mConn);
	};

	private ServiceStub mServiceStub = new ServiceStub() {

		@Override
		public void onMessageRecieve(String did, int functionType, String jsonResult) {
			
			Log.d(TAG,"msg:" + functionType);
			
			Bundle bd = new Bundle();
			// The function type becomes what and the JSON goes under "json", so the handling runs
			// on P2PMsgHandler's thread.
			Message msg = P2PMsgHandler.obtainMessage();
			msg.what = functionType;
			bd.putString("json", jsonResult);
			msg.setData(bd);			
			P2PMsgHandler.sendMessage(msg);		
		}
	};

	/**
	 *  Handles the JSON messages forwarded by the service stub.
	 */
	private Handler P2PMsgHandler = new Handler(){
		// JSON that fails to parse is printed and leaves jsonData null, so the message is ignored.
		public void handleMessage(android.os.Message msg) {
			Bundle bd = msg.getData();
			int msgType = msg.what;
			String json = bd.getString("json");
			JSONObject jsonData = null;
			try {
				jsonData = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonData != null){
				switch (msgType){
				// 1051 is the wireless config reply; a failed parse leaves the dialog and wifiBean
				// unchanged.
				case 1051:
					
					if(mIPCNetWirelessConfig_st.parseJSON(jsonData) == true){
						
						if(progressDialog.isShowing())progressDialog.dismiss();
						String ssid =  mIPCNetWirelessConfig_st.SSID;
						
						String passwd =  mIPCNetWirelessConfig_st.Password;
						boolean enable = mIPCNetWirelessConfig_st.WirelessEnable;
						boolean dhcp = mIPCNetWirelessConfig_st.DhcpEnble;
						String encrypto = mIPCNetWirelessConfig_st.EncType;
				
						String ip = mIPCNetWirelessConfig_st.IP;
						String netmask = mIPCNetWirelessConfig_st.Netmask;
						String gateway = mIPCNetWirelessConfig_st.Getway;
						
						// Every field goes into wifiBean so that both dialogs show the device's
						// current values.
						mConnectedWifiSSID = ssid;
						wifiBean.setSsid(ssid);
						wifiBean.SetPasswd(passwd);
						wifiBean.enableDHCP(dhcp);
						wifiBean.enableWiFi(enable);
						wifiBean.SetIP(ip);
						wifiBean.SetNetmask(netmask);
						wifiBean.SetGateway(gateway);
						wifiBean.SetEncrypt(encrypto);
						wifi_enable.setChecked(enable);
						Log.d(TAG,"JIANLE_NET_CFG_GET_REQ");
						// With req false this only updates the layout, or closes the screen when
						// Wi-Fi is off.
						enableWifi(enable,false);
						if (wifi_enable.isChecked()) {
							// Wi-Fi on starts a scan, which refills the list.
							mHandler.sendEmptyMessage(SCANWIFILIST);
							}

					}

					break;
				default:
					break;
				}
			}
		}
	};
	boolean isConnectWifi = false;
	/**
	 * Shows the failure toast unless OVER has set successFlag first.
	 */
	private Runnable settingRunnable = new Runnable(){
		@Override
		public void run() {
			if(successFlag==false){
				showToast(R.string.wifi_set_failed);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		changeWifiFlag = true;
		// The tapped row's SSID, security, channel and signal overwrite wifiBean, which the
		// dialogs then read.
		WifiScanBean wifiidScan = mAdapter.getWifiScan(position);
		wifiBean.setSsid(wifiidScan.getSsid());
		wifiBean.setAuthtype(wifiidScan.getSecurity());
		wifiBean.setChannel(wifiidScan.getChannel());
		wifiBean.setDbm0(wifiidScan.getDbm0());	
		// If the device reported "HomeNet" and that row is tapped, the info dialog opens. Any
		// other row, or no known connected SSID, opens the settings dialog titled with the row's
		// SSID.
		if(mConnectedWifiSSID != null && wifiBean != null && wifiBean.getSsid() != null){
			if(mConnectedWifiSSID.contentEquals(wifiBean.getSsid()))
				showConnectedWifiInfoDialog(wifiidScan.getSsid());
			else
				showWifiSettingDialog(wifiidScan.getSsid(), false);
		}else
			showWifiSettingDialog(wifiidScan.getSsid(), false);
	}

	/**
	 * Sets the list to its full content height so that every row shows without scrolling inside
	 * the list.
	 */
	public void setListViewHeight(){
		ListAdapter adapter = mListView.getAdapter();
		if(adapter != null){
			int totalHeight = 0;
			int len = adapter.getCount();
			for(int i = 0;i < len;i++){
				View listItem = adapter.getView(i, null, mListView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			
			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			// Sum of item heights plus one divider between each pair. Example: 3 items of 60 px
			// with 2 px dividers give 180 + 2*2 = 184 px. With no items the result is 0.
			params.height = totalHeight + (mListView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
			
			mListView.setLayoutParams(params);
		}
	}
	
	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The resource-id version uses the long duration; the string version uses the short one.
	 */
	public void showToast(int rid) {
		Toast.makeText(this, getResources().getString(rid), Toast.LENGTH_LONG).show();
	}

	private List<IPCNetWifiApItem> mWifiApList = new ArrayList<IPCNetWifiApItem>();
	@Override
	public void Resp(int cmd, String json) {
		if(json != null) {
			JSONObject jsonData = null;
			try {
				jsonData = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "BT IPC Msg Json str is broken!");
				return;
			}
			switch (cmd)
			{
				case 9:
					mIPCNetBtWirelessConfig.parseJSON(jsonData);
					// This SSID marks the connected row when the scan list arrives.
					mConnectedWifiSSID = mIPCNetBtWirelessConfig.SSID;
					mWifiApList.clear();
					mHandler.sendEmptyMessage(SCANWIFILIST);
					break;
				// mWifiApList is appended to, never cleared here. It is cleared before each scan
				// request (search button, or SCANWIFILIST after the cmd 9 or 1051 reply), so each reply's
				// APs are added once.
				case 11:
					try {
						// A missing Aplist key throws and is caught below, so no SCANPARAMS is
						// sent and the scan dialog stays open until TIMEOUT.
						JSONArray Aplist = jsonData.getJSONArray("Aplist");
						if (Aplist != null) {
							int apcount = Aplist.length();
							Log.d(TAG, "ap num:" + apcount);
							for (int i = 0; i < apcount; i++) {
								// Each AP needs SSID, EncType and RSSI. A missing key throws, and
								// the APs added so far stay in mWifiApList.
								JSONObject ap = Aplist.getJSONObject(i);
								IPCNetWifiApItem apitem = new IPCNetWifiApItem();
								apitem.SSID = ap.getString("SSID");
								apitem.EncType = ap.getString("EncType");
								apitem.RSSI = ap.getInt("RSSI");
								mWifiApList.add(apitem);
							}
							// The adapter is rebuilt from the whole accumulated list, not just
							// from this reply.
							mAdapter.clearWifi();
							for (IPCNetWifiApItem it : mWifiApList) {
								WifiScanBean bean = new WifiScanBean();
								bean.setDid(strDID);
								bean.setSsid(it.SSID);
								bean.setSecurity(it.EncType);
								bean.setDbm0(it.RSSI);
								// Exact, case-sensitive SSID match.
								if (mConnectedWifiSSID != null && (it.SSID.contentEquals(mConnectedWifiSSID))) {
									bean.connected = true;
								} else {
									bean.connected = false;
								}

								mAdapter.addWifiScan(bean);

							}
							// The list is shown through mHandler's SCANPARAMS step.
							mHandler.sendEmptyMessage(SCANPARAMS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				default:break;
			}
		}
	}
	/**
	 * One AP parsed from a cmd 11 reply.
	 */
	public class IPCNetWifiApItem {
		public String SSID = "";
		public String EncType = "";
		public int RSSI;
	}
	/**
	 * Same fields as the 1051 config type, used here for the cmd 9 reply and the cmd 10 request.
	 */
	public class IPCNetBtWirelessConfig_st extends JSONStructProtocal.IPCNetWirelessConfig_st {
		public IPCNetBtWirelessConfig_st() {
			// The parent is an inner class of JSONStructProtocal, so its constructor needs an
			// enclosing instance; mJSONStructProtocal supplies it.
			mJSONStructProtocal.super();
		}
	}
	private IPCNetBtWirelessConfig_st mIPCNetBtWirelessConfig = new IPCNetBtWirelessConfig_st();

	/**
	 * Fills mIPCNetBtWirelessConfig with the dialog's values and sends it as cmd 10. The object is
	 * shared with the cmd 9 reply, so whatever that reply put there is overwritten.
	 */
	private void setWifi(boolean enable, String ssid, String pwd, boolean dhcp,String ip,String netmask,String gw, String encryto) {

		if(ssid.length() >0){
		try {
			// Encodes with the platform default charset and decodes as UTF-8; an empty SSID is
			// stored as an empty string.
			mIPCNetBtWirelessConfig.SSID = new String(ssid.getBytes(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}}else{
			mIPCNetBtWirelessConfig.SSID = "";
		}
		mIPCNetBtWirelessConfig.Password = pwd;
		mIPCNetBtWirelessConfig.DhcpEnble = dhcp;
		mIPCNetBtWirelessConfig.WirelessEnable = enable;
		mIPCNetBtWirelessConfig.IP = ip;
		mIPCNetBtWirelessConfig.Netmask = netmask;
		mIPCNetBtWirelessConfig.Getway = gw;
		mIPCNetBtWirelessConfig.EncType = encryto;
		isConnectWifi = true;
		Log.d(TAG,"setWifi");
		// Sends the config as JSON over Bluetooth; nothing here waits for a reply.
		mBluetoothConfigActivity.sendBytes(BluetoothConfigActivity.BuildBTIpcMsg(10,mIPCNetBtWirelessConfig.toJSONString()));
	}


}
