package com.soldara.p2pclient;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.soldara.BluetoothConfig.BluetoothConfigActivity;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.LoginRespCallback;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.utils.ServiceStub;
import object.p2pipcam.utils.String_StreamTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's link to the camera server typed on the login screen. It logs in over HTTP, keeps the
 * account's cameras, sends the camera commands of Cmds and hands each reply to the screen's
 * ServiceStub while that stub is registered. It also holds the Bluetooth link of the Wi-Fi setup.
 */
public class BridgeService extends Service {

    private static final String TAG = "BridgeService";
    public static BridgeService mSelf = null;
    /** The cameras of the last successful login. */
    static List<CameraParamsBean> mCameraList = new ArrayList<CameraParamsBean>();

    private ControllerBinder mBinder = new ControllerBinder();
    private List<ServiceStub> mServiceStubs = new ArrayList<ServiceStub>();
    private LoginRespCallback mLoginResp = null;
    private boolean mUserStatus = false;
    private String mServerUrl = "";
    private BluetoothConfigActivity mBluetoothAgent = null;

    /**
     * GETs its URL off the main thread; onPostExecute gets the body ("" on failure) on the main
     * thread.
     */
    abstract static class ServerRequest extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return String_StreamTools.getJsonData(params[0]);
        }
    }

    public class ControllerBinder extends Binder {
        public BridgeService getBridgeService() {
            return BridgeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSelf = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setServiceStub(ServiceStub stub) {
        if (!mServiceStubs.contains(stub)) {
            mServiceStubs.add(stub);
        }
    }

    public void removeServiceStub(ServiceStub stub) {
        mServiceStubs.remove(stub);
    }

    public void setLoginResp(LoginRespCallback loginResp) {
        mLoginResp = loginResp;
    }

    public boolean getUserStatus() {
        return mUserStatus;
    }

    public void setUserStatus(boolean status) {
        mUserStatus = status;
    }

    /**
     * Logs in to http://server:port/app/ off the main thread; the reply reaches the LoginResp
     * callback on the main thread.
     */
    public void LoginToServer(String user, String pwd, String server, int port) {
        mServerUrl = "http://" + server + ":" + port + "/app/";
        new ServerRequest() {
            @Override
            protected void onPostExecute(String jsonstr) {
                onLoginReply(jsonstr);
            }
        }.execute(mServerUrl + "userLogin.action?username=" + String_StreamTools.encode(user)
                + "&mPassword=" + String_StreamTools.encode(pwd));
    }

    private void onLoginReply(String jsonstr) {
        int resp = 0;
        try {
            JSONObject jsonobject = new JSONObject(jsonstr);
            int resultcode = jsonobject.getInt("resultcode");
            if (resultcode == 5) {
                JSONArray devices = jsonobject.getJSONArray("devices");
                List<CameraParamsBean> cameras = new ArrayList<CameraParamsBean>();
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    cameras.add(new CameraParamsBean(device.getString("did"), device.getString("name")));
                }
                mCameraList = cameras;
                setUserStatus(true);
                resp = 1;
            } else if (resultcode == ContentCommon.passworderror) {
                resp = 2;
            }
        } catch (JSONException e) {
            Log.e(TAG, "login reply: " + e);
        }
        if (mLoginResp != null) {
            mLoginResp.LoginResp(resp);
        }
    }

    /**
     * Sends cmd with its JSON for camera did; the reply {"cmd":..,"json":{..}} goes to stub on the
     * main thread if stub is still registered then.
     */
    public void sendCmd(final ServiceStub stub, final String did, int cmd, String json) {
        new ServerRequest() {
            @Override
            protected void onPostExecute(String jsonstr) {
                try {
                    JSONObject reply = new JSONObject(jsonstr);
                    if (mServiceStubs.contains(stub)) {
                        stub.onMessageRecieve(did, reply.getInt("cmd"), reply.getJSONObject("json").toString());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "command reply: " + e);
                }
            }
        }.execute(mServerUrl + "cmd.action?did=" + String_StreamTools.encode(did) + "&cmd=" + cmd
                + "&json=" + String_StreamTools.encode(json));
    }

    public static CameraParamsBean getCameraBean(String did) {
        for (CameraParamsBean bean : mCameraList) {
            if (bean.getDid().equals(did)) {
                return bean;
            }
        }
        return null;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean requestCameraPermission(Activity activity) {
        return requestPermission(activity, Manifest.permission.CAMERA);
    }

    public static boolean requestWriteExternalStorage(Activity activity) {
        return requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestRecordPermission(Activity activity) {
        return requestPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Whether the app holds permission; asks the user for it when it does not.
     */
    public static boolean requestPermission(Activity activity, String permission) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{permission}, 1);
        return false;
    }

    public void SetBluetoothSocketServiceAgent(BluetoothConfigActivity agent) {
        mBluetoothAgent = agent;
    }

    public BluetoothConfigActivity GetBluetoothSocketServiceAgent() {
        return mBluetoothAgent;
    }

    /**
     * The screen who is leaving; the Bluetooth agent stops handing it replies.
     */
    public void unbindSetNull(String who) {
        Log.d(TAG, "unbindSetNull: " + who);
        if (mBluetoothAgent != null) {
            mBluetoothAgent.SetWiFiRespFromBluetoothSocketCallback(null);
        }
    }
}
