/*
 * Shows and edits the video encoding settings of the first stream of one camera. onCreate looks up
 * the camera by the "cameraid" extra; when it is found, it builds the controls, wires their
 * listeners and binds to BridgeService. Once the service is connected, the screen registers
 * mServiceStub and requests the current settings. Replies are reposted to P2PMsgHandler on the
 * main thread, parsed into mIPCNetVideoEncodeCfg_st and pushed into the controls by
 * updateUIfromDevice. Each control writes its value back into VideoEncode[0] of that same object,
 * and Save sends the whole object as JSON.
 */
package com.soldara.p2pclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class SettingImgEncodeActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "SettingActivity";

    private View view;

    private ImageButton back;
    private String[] mRateCtrl;
    private String[] mEncoderList;
    private ComboBox encoder_cb;
    private EditText iframe_interval_et;
    private ComboBox bitrate_control_cb;
    private ComboBox resolution_cb;
    private String[] mResolutionList;
    private SeekBar encode_seekbar;
    private SeekBar framerate_seekbar;
    private TextView pic_quality_tv;
    private TextView framerate_tv;
    private Button save_btn;
    private Button reboot_btn;
    private String strDID = "";
    private CameraParamsBean mCameraParamsBean = null;

    private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();
    /**
     * The one config object that the parser, every control listener and the save command all
     * share. It is an inner-class instance, so it needs the outer mJSONStructProtocal to exist
     * first.
     */
    private JSONStructProtocal.IPCNetVideoEncodeCfg_st mIPCNetVideoEncodeCfg_st = mJSONStructProtocal.new IPCNetVideoEncodeCfg_st();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // A translucent status bar lets the layout draw under it, so a plain View as tall as the
        // status bar, coloured like the top bar, is added to the decor view to paint that strip.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        int statusBarHeight = getStatusBarHeight(this);
        view = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
        decorViewGroup.addView(view);

        getDataFromOther();
        // Without a camera there is no layout and no bind; onDestroy checks the same field to skip
        // unbinding.
        if (mCameraParamsBean == null) {
            return;
        }

        setContentView(R.layout.img_encode_setting_layout);

        initData();
        initView();
        setListener();

        // Binding comes last because the connection callback requests settings whose reply calls
        // updateUIfromDevice, which needs the views and listeners set up above.
        Intent it = new Intent(this, BridgeService.class);
        bindService(it, mConn, Service.BIND_AUTO_CREATE);
    }

    /**
     * Reads the platform dimen "status_bar_height"; getDimensionPixelOffset truncates it to whole
     * pixels.
     */
    private static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        Log.e("TAG", identifier + " -> " + resources.getDimensionPixelOffset(identifier));

        return resources.getDimensionPixelOffset(identifier);
    }

    private void getDataFromOther() {
        strDID = getIntent().getStringExtra("cameraid");
        Log.i("info", "did:" + strDID);

        mCameraParamsBean = BridgeService.getCameraBean(strDID);
        if (mCameraParamsBean == null) {
            // finish() only schedules the close, so onCreate returns on its own before the view
            // setup and the service bind.
            finish();
        }
    }

    private void initData() {
    }

    private void initView() {
        back = findViewById(R.id.back);
        iframe_interval_et = findViewById(R.id.iframe_interval_et);
        encoder_cb = findViewById(R.id.encoder_cb);
        bitrate_control_cb = findViewById(R.id.bitrate_control_cb);
        resolution_cb = findViewById(R.id.resolution_cb);
        encode_seekbar = findViewById(R.id.encode_seekbar);
        framerate_seekbar = findViewById(R.id.framerate_seekbar);
        pic_quality_tv = findViewById(R.id.pic_quality_tv);
        framerate_tv = findViewById(R.id.framerate_tv);
        // setProgress clamps to 0..max and calls onProgressChanged only when the progress actually
        // changes. A device value of 30 frames then becomes 25, and that 25 is written back into
        // the config.
        encode_seekbar.setMax(6);
        framerate_seekbar.setMax(25);
        save_btn = findViewById(R.id.save_btn);
        reboot_btn = findViewById(R.id.reboot_btn);
    }

    private void setListener() {
        back.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        reboot_btn.setOnClickListener(this);
        encoder_cb.setListViewOnClickListener(new ComboBox.ListViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions match the encoder list built in updateUIfromDevice, so the chosen
                // entry maps straight to its OpionEncode string.
                mIPCNetVideoEncodeCfg_st.VideoEncode[0].Encode = mIPCNetVideoEncodeCfg_st.VideoEncode[0].OpionEncode[position];
            }
        });

        bitrate_control_cb.setListViewOnClickListener(new ComboBox.ListViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The index is stored as is: 0 is VBR and 1 is CBR, following the order of
                // mRateCtrl.
                mIPCNetVideoEncodeCfg_st.VideoEncode[0].RateCtrl = position;
            }
        });

        resolution_cb.setListViewOnClickListener(new ComboBox.ListViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Width and height are always taken together from the same option, at the same
                // index as in mResolutionList.
                mIPCNetVideoEncodeCfg_st.VideoEncode[0].Height = mIPCNetVideoEncodeCfg_st.VideoEncode[0].VideoResolutionOpt[position].Height;
                mIPCNetVideoEncodeCfg_st.VideoEncode[0].Witdh = mIPCNetVideoEncodeCfg_st.VideoEncode[0].VideoResolutionOpt[position].Witdh;
            }
        });

        encode_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pic_quality_tv.setText("" + progress);
                // This also fires, with fromUser false, when updateUIfromDevice calls setProgress,
                // so loading from the device rewrites PicQuantity with the shown value.
                mIPCNetVideoEncodeCfg_st.VideoEncode[0].PicQuantity = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        framerate_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                framerate_tv.setText("" + progress);
                mIPCNetVideoEncodeCfg_st.VideoEncode[0].FrameRate = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        iframe_interval_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text, or a number too large for an int, leaves IFrame at its previous value.
                // setText in updateUIfromDevice also triggers this.
                if (charSequence.length() > 0) {
                    try {
                        // Text such as a lone "-" while typing, or any non-digit input, also
                        // throws and is ignored.
                        mIPCNetVideoEncodeCfg_st.VideoEncode[0].IFrame = Integer.parseInt(charSequence.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.reboot_btn:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.reboot_alert);
                builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The reboot command is sent only on OK; Cancel just closes the dialog.
                        Cmds.rebootDevice(mServiceStub, strDID);
                        Toast.makeText(getApplicationContext(), getString(R.string.rebooting_now), Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.show();
                break;
            case R.id.save_btn:
                // Sends every field of the config, including ones the user left alone; the
                // device's confirmation comes back as message 1055.
                Cmds.setCameraPictureSetting(mServiceStub, strDID, mIPCNetVideoEncodeCfg_st.toJSONString());
                break;
        }
    }

    private BridgeService mBridgeService;
    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        // The cast holds only for an in-process bind to BridgeService. Registering the stub before
        // the request ensures that the 1057 reply is routed to this screen.
        public void onServiceConnected(ComponentName name, IBinder service) {
            BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
            mBridgeService = myBinder.getBridgeService();
            mBridgeService.setServiceStub(mServiceStub);

            Cmds.getCameraPictureSetting(mServiceStub, strDID);
        }
    };

    private ServiceStub mServiceStub = new ServiceStub() {
        // The did argument is not checked, so every message the service passes to this stub is
        // forwarded. The JSON is copied into a Bundle so that all UI work happens on the handler's
        // thread.
        public void onMessageRecieve(String did, int msgType, String json) {
            Log.d(TAG, "msg:" + msgType);
            Bundle bd = new Bundle();
            Message msg = P2PMsgHandler.obtainMessage();
            msg.what = msgType;
            bd.putString("json", json);
            msg.setData(bd);
            P2PMsgHandler.sendMessage(msg);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage may touch views.
     */
    private Handler P2PMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            int msgType = msg.what;
            String json = bd.getString("json");
            JSONObject jsonData = null;
            try {
                // Malformed JSON is logged and the message is dropped by the null check below.
                jsonData = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonData == null) return;
            switch (msgType) {
                // video encode settings saved on the device
                case 1055:
                    Toast.makeText(getApplicationContext(), getString(R.string.setting_ok), Toast.LENGTH_LONG).show();
                    break;
                // video encode settings received from the device
                case 1057:
                    Log.d(TAG, "Parse json");
                    // When parseJSON returns false, the controls keep whatever they showed before.
                    if (mIPCNetVideoEncodeCfg_st.parseJSON(jsonData)) {
                        Log.d(TAG, "IPC_VIDEO_ENC_GET_RESP");
                        updateUIfromDevice();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds first, then drops this screen's stub from the service so no more messages are
        // posted to it. An unknown camera id never bound it.
        if (mCameraParamsBean != null) {
            unbindService(mConn);
        }

        if (mBridgeService != null) {
            // Null when the service never connected, such as for an unknown camera id.
            mBridgeService.removeServiceStub(mServiceStub);
            mBridgeService = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Rebuilds every list from the latest parsed config each time a 1057 reply arrives. The
     * selection defaults to index 0 when the current value matches no option, and the last match
     * wins if options repeat. For example, with OpionEncode ["H264","H265"] and Encode "H265",
     * cur_sel ends at 1.
     */
    private void updateUIfromDevice() {
        int cur_sel = 0;
        mEncoderList = new String[mIPCNetVideoEncodeCfg_st.VideoEncode[0].OpionEncode.length];

        for (int i = 0; i < mIPCNetVideoEncodeCfg_st.VideoEncode[0].OpionEncode.length; i++) {
            mEncoderList[i] = mIPCNetVideoEncodeCfg_st.VideoEncode[0].OpionEncode[i];
            if (mIPCNetVideoEncodeCfg_st.VideoEncode[0].Encode.contentEquals(mEncoderList[i]))
                cur_sel = i;
        }

        encoder_cb.setData(mEncoderList);
        encoder_cb.setCurPos(cur_sel);

        // These labels are fixed here; their positions must match the device's RateCtrl numbering,
        // since the index is used directly both here and in the listener.
        mRateCtrl = new String[2];
        mRateCtrl[0] = "VBR";
        mRateCtrl[1] = "CBR";
        bitrate_control_cb.setData(mRateCtrl);
        bitrate_control_cb.setCurPos(mIPCNetVideoEncodeCfg_st.VideoEncode[0].RateCtrl);

        cur_sel = 0;
        mResolutionList = new String[mIPCNetVideoEncodeCfg_st.VideoEncode[0].VideoResolutionOptNum];
        for (int i = 0; i < mIPCNetVideoEncodeCfg_st.VideoEncode[0].VideoResolutionOpt.length; i++) {
            JSONStructProtocal.IPCNetVideoResolutionOpt_st res = mIPCNetVideoEncodeCfg_st.VideoEncode[0].VideoResolutionOpt[i];
            // Each label has the form width "x" height, for example 1920x1080. A resolution counts
            // as current only when both width and height match.
            mResolutionList[i] = res.Witdh + "x" + res.Height;
            if ((mIPCNetVideoEncodeCfg_st.VideoEncode[0].Height == res.Height)
                    && (mIPCNetVideoEncodeCfg_st.VideoEncode[0].Witdh == res.Witdh))
                cur_sel = i;
        }

        resolution_cb.setData(mResolutionList);
        resolution_cb.setCurPos(cur_sel);

        // The text is set before setProgress; if the progress clamps or changes, the seek bar
        // listener overwrites both the text and the config value.
        pic_quality_tv.setText("" + mIPCNetVideoEncodeCfg_st.VideoEncode[0].PicQuantity);
        encode_seekbar.setProgress(mIPCNetVideoEncodeCfg_st.VideoEncode[0].PicQuantity);
        framerate_tv.setText("" + mIPCNetVideoEncodeCfg_st.VideoEncode[0].FrameRate);
        framerate_seekbar.setProgress(mIPCNetVideoEncodeCfg_st.VideoEncode[0].FrameRate);
        iframe_interval_et.setText("" + mIPCNetVideoEncodeCfg_st.VideoEncode[0].IFrame);
    }
}
