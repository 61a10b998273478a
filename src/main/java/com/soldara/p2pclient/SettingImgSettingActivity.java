/*
 * Lets the user adjust a camera's picture values (brightness, contrast, saturation, acutance,
 * chroma) over the P2P link, and reboot the camera. onCreate looks up the camera by the id in the
 * intent, builds the views and binds BridgeService. Once connected, it registers mServiceStub and
 * asks for the current picture config. Replies pass through mServiceStub to P2PMsgHandler, are
 * parsed into the shared mIPCNetCamColorCfg_st and pushed into the sliders. Dragging a slider
 * edits that same struct, and releasing a slider, saving or resetting sends the whole struct as
 * JSON.
 */
package com.soldara.p2pclient;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.JSONStructProtocal;
import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.ServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图像调节页面
 */
public class SettingImgSettingActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "SettingActivity";

    /**
     * A strip at status-bar height, painted in the top-bar colour and added straight to the decor
     * view, so the translucent status bar shows that colour.
     */
    private View view;

    private ImageButton back;
    private SeekBar brightness_seekbar;
    private SeekBar contrast_seekbar;
    private SeekBar saturation_seekbar;
    private SeekBar acutance_seekbar;
    private SeekBar chroma_seekbar;
    private Button reboot_btn;
    private Button save_btn;

    private Button set_default_btn;  //设置设备参数到初始值按钮

    private TextView brightness_tv;
    private TextView contrast_tv;
    private TextView saturation_tv;
    private TextView acutance_tv;
    private TextView chroma_tv;

    /**
     * Set only in onServiceConnected and cleared in onDestroy, so it stays null until the bind
     * completes.
     */
    private BridgeService mBridgeService=null;
    /**
     * The camera id from the "cameraid" extra, passed with every command this screen sends.
     */
    private String strDID = "";
    /**
     * Only ever checked against null: it decides whether onCreate goes on past the lookup and
     * whether onDestroy unbinds.
     */
    private CameraParamsBean mCameraParamsBean = null;
    private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();
    /**
     * The one copy of the five picture values and the SetDefault flag, shared by the sliders, the
     * buttons and the reply handler; each send serialises all of it. Because it is an inner-class
     * instance, mJSONStructProtocal must be initialised before it, as the field order does.
     */
    private JSONStructProtocal.IPCNetCamColorCfg_st mIPCNetCamColorCfg_st = mJSONStructProtocal.new IPCNetCamColorCfg_st();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // With a translucent status bar the window draws under it, and the strip added below fills
        // that area.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup mContentView = (ViewGroup) window.getDecorView();
        view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));
        view.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
        // Added before setContentView, as a direct child of the decor view rather than part of the
        // inflated layout.
        mContentView.addView(view);
        getDataFromOther();
        if(mCameraParamsBean == null)
            return;
        setContentView(R.layout.img_setting_layout);
        initView();
        setListener();
        Intent service = new Intent(SettingImgSettingActivity.this, BridgeService.class);
        // Bound last, after the listeners exist; the request for the device's current values waits
        // until onServiceConnected.
        bindService(service, mConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 获取状态栏高度
     * @param activity
     * @return
     */
    private static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // The status bar height is a platform dimension looked up by name at run time, in the
        // "android" package.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        Log.e("TAG", resourceId + " -> " + resources.getDimensionPixelOffset(resourceId));
        return resources.getDimensionPixelOffset(resourceId);
    }

    private void getDataFromOther()
    {
        strDID = getIntent().getStringExtra("cameraid");
        Log.i("info", "did:" + strDID);
        mCameraParamsBean = BridgeService.getCameraBean(strDID);
        // finish() does not end onCreate, so onCreate returns on its own for an unknown camera id,
        // before any view is built or the service bound.
        if(mCameraParamsBean == null)
            finish();
    }
    private void initView()
    {
        back = findViewById(R.id.back);
        brightness_seekbar = findViewById(R.id.brightness_seekbar);
        contrast_seekbar = findViewById(R.id.contrast_seekbar);
        saturation_seekbar = findViewById(R.id.saturation_seekbar);
        acutance_seekbar = findViewById(R.id.acutance_seekbar);
        chroma_seekbar = findViewById(R.id.chroma_seekbar);
        // Progress goes into the struct with no scaling, so each value the device receives is
        // between 0 and 255.
        brightness_seekbar.setMax(255);
        contrast_seekbar.setMax(255);
        saturation_seekbar.setMax(255);
        acutance_seekbar.setMax(255);
        chroma_seekbar.setMax(255);

        brightness_tv = findViewById(R.id.brightness_tv);
        contrast_tv = findViewById(R.id.contrast_tv);
        saturation_tv = findViewById(R.id.saturation_tv);
        acutance_tv = findViewById(R.id.acutance_tv);
        chroma_tv = findViewById(R.id.chroma_tv);

        save_btn = findViewById(R.id.save_btn);
        reboot_btn = findViewById(R.id.reboot_btn);
        set_default_btn = findViewById(R.id.set_default_btn);
    }
    
    private void setListener()
    {
        back.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        reboot_btn.setOnClickListener(this);
        set_default_btn.setOnClickListener(this);

        // All five sliders follow one pattern. Every progress change updates the slider's label
        // and its struct field, but only lifting the finger sends, so a drag sends one command
        // rather than one per step, and that command carries all five values plus SetDefault.
        brightness_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG,"onStopTrackingTouch");
                Cmds.P2PCameraPicCfg(mServiceStub, strDID, mIPCNetCamColorCfg_st.toJSONString());
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
            		boolean fromUser) {
            	 // This also runs when updateUIfromDevice calls setProgress, where it just writes
            	 // back the value that was parsed.
            	 brightness_tv.setText(progress+"");
                 mIPCNetCamColorCfg_st.Brightness = progress;
            }
        });
        
        contrast_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Cmds.P2PCameraPicCfg(mServiceStub, strDID, mIPCNetCamColorCfg_st.toJSONString());
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
            		boolean fromUser) {
            	contrast_tv.setText(progress+"");
                mIPCNetCamColorCfg_st.Contrast = progress;
            }
        });
        
        saturation_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Cmds.P2PCameraPicCfg(mServiceStub, strDID, mIPCNetCamColorCfg_st.toJSONString());
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            	saturation_tv.setText(progress+"");
                mIPCNetCamColorCfg_st.Saturtion = progress;
            }
        });
        
        acutance_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Cmds.P2PCameraPicCfg(mServiceStub, strDID, mIPCNetCamColorCfg_st.toJSONString());
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                acutance_tv.setText(progress+"");
                mIPCNetCamColorCfg_st.Acutance = progress;
            }
        });
        
        chroma_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Cmds.P2PCameraPicCfg(mServiceStub, strDID, mIPCNetCamColorCfg_st.toJSONString());
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            	chroma_tv.setText(progress+"");
                mIPCNetCamColorCfg_st.Chroma = progress;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.back:
            finish();
            break;
        case R.id.save_btn:
            // Sends the struct as it stands, the same payload a slider release sends.
            Cmds.P2PCameraPicCfg(mServiceStub, strDID, mIPCNetCamColorCfg_st.toJSONString());
            break;
        case R.id.set_default_btn:
            // Sends the current slider values with the flag set; the 1495 reply then triggers a
            // fresh read of the device values.
            mIPCNetCamColorCfg_st.SetDefault = true;
            Cmds.P2PCameraPicCfg(mServiceStub, strDID, mIPCNetCamColorCfg_st.toJSONString());
            break;
        case R.id.reboot_btn:
        	// A reboot is sent only after confirmation. The toast appears as soon as the command
        	// is sent, not on any reply from the device, and Cancel only dismisses the dialog.
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage(R.string.reboot_alert);
        	builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Cmds.rebootDevice(mServiceStub, strDID);
					Toast.makeText(getApplicationContext(), getString(R.string.rebooting_now), Toast.LENGTH_LONG).show();
				}
			});
        	builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
        	builder.show();
            break;
        default:
            break;
        }
    }



    /**
     * Completes the startup begun in onCreate: it takes the service from the binder, registers the
     * stub, then requests the current config.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder)service;
            mBridgeService = myBinder.getBridgeService();
            // The stub is registered before the request so that the 1497 reply can reach this
            // screen.
            mBridgeService.setServiceStub(mServiceStub);
            Cmds.P2PCameraGetPicCfg(mServiceStub,strDID,"null");
        }
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate, which binds only when the camera bean was found.
        if(mCameraParamsBean != null)
            unbindService(mConn);
        if(mBridgeService != null)
        {
            // Removing the stub stops further device messages from reaching this activity's
            // handler after it is gone.
            mBridgeService.removeServiceStub(mServiceStub);
            mBridgeService=null;
        }
    }
    
    /**
     * Receives device messages on whatever thread BridgeService delivers them and forwards the
     * type and raw JSON text to P2PMsgHandler. Parsing and view updates therefore happen on the
     * thread that created the activity.
     */
    private ServiceStub mServiceStub = new ServiceStub(){
        @Override
        public void onMessageRecieve(String did, int msgType, String msgContent) {

            Log.d(TAG, "msg:" + msgType);
            Bundle bd = new Bundle();
            Message msg = P2PMsgHandler.obtainMessage();
            msg.what = msgType;
            bd.putString("json", msgContent);
            msg.setData(bd);
            P2PMsgHandler.sendMessage(msg);
        }
    };

    /**
     * The Handler is built during field initialisation, so it is tied to the looper of the thread
     * constructing the activity.
     */
    private Handler P2PMsgHandler = new Handler()
    {
      @Override
      public void handleMessage(Message msg) {
          Bundle bd = msg.getData();
          int msgType = msg.what;
          String json = bd.getString("json");
          JSONObject jsonData = null;
          try {
              // Text that fails to parse leaves jsonData null, and the message is then dropped
              // without effect.
              jsonData = new JSONObject(json);
          } catch (JSONException e1) {
              e1.printStackTrace();
          }
          if(jsonData != null){

              switch (msgType) {
                  case 1497:  //获取设备返回的参数
                      Log.d(TAG, "Parse json");
                      // The sliders move only when parseJSON reports success; otherwise they keep
                      // their positions.
                      if (mIPCNetCamColorCfg_st.parseJSON(jsonData)) {
                          Log.d(TAG, "IPCNET_GET_CAM_PIC_CFG_RESP");
                          updateUIfromDevice();
                      }
                      break;
                  case 1495:  //设置参数的应答
                      // Clearing the flag here is the only reset after the default button. Until a
                      // 1495 reply arrives, every save or slider release still sends SetDefault as
                      // true. After a reset the restored values are asked for again (1497), so the
                      // sliders and the next send carry them.
                      if (mIPCNetCamColorCfg_st.SetDefault)
                          Cmds.P2PCameraGetPicCfg(mServiceStub, strDID, "null");
                      mIPCNetCamColorCfg_st.SetDefault = false;
                      Toast.makeText(getApplicationContext(), getString(R.string.setting_ok), Toast.LENGTH_LONG).show();
                      break;
                  default:
                      break;
              }
          }
      }
    };

    /**
     * Each setProgress fires the slider's onProgressChanged but not onStopTrackingTouch. The
     * labels refresh and nothing is sent back to the device; a value outside 0 to 255 is clamped
     * by the SeekBar, and the listener stores the clamped value.
     */
    private void updateUIfromDevice()
    {
    	brightness_seekbar.setProgress(mIPCNetCamColorCfg_st.Brightness);
    	contrast_seekbar.setProgress(mIPCNetCamColorCfg_st.Contrast);
    	saturation_seekbar.setProgress(mIPCNetCamColorCfg_st.Saturtion);
    	acutance_seekbar.setProgress(mIPCNetCamColorCfg_st.Acutance);
    	chroma_seekbar.setProgress(mIPCNetCamColorCfg_st.Chroma);
    }
}
