/*
 * Runs the login screen. It restores the saved server, port, credentials and checkbox states from
 * preferences, checks the entered values, saves them, and hands the login to BridgeService,
 * binding to the service first if no binding exists yet. The result comes back through LoginResp:
 * 1 opens MainActivity, 2 shows an error dialog that closes the screen, and any other value
 * refreshes the login button text. Remembered user/password pairs are stored in preferences as a
 * JSON array and kept in mUsrAndPwdPairList, which feeds the drop-down under the user field.
 * Unless a successful login cleared mDestroyService, onDestroy stops the service and ends the
 * process.
 */
package com.soldara.p2pclient;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.AdapterItemClick;
import object.p2pipcam.bean.LoginRespCallback;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.dialog.MessageDialog;
import object.p2pipcam.utils.PrefUtils;
import object.p2pipcam.utils.ServiceStub;
import object.p2pipcam.utils.SpinnerPopupWindow;
import object.p2pipcam.utils.String_StreamTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginRespCallback, AdapterItemClick {

    private static final String TAG = "LoginActivity";
    private EditText server_et;
    private EditText port_et;
    private CheckBox bt_rember;
    private CheckBox auto_login;
    private EditText login_user;
    private EditText login_password;
    private CheckBox show_pwd;
    private TextView bt_register;
    private TextView bt_forget;
    private Button bt_login;
    /**
     * Mirrors the remember checkbox. While true, the text watchers save the name and password on
     * every edit, and LoginToServer rewrites the saved pair list.
     */
    private Boolean is_rember_password = false;
    /**
     * Restored from the "AutoLogin" preference. autoLoginHandler checks it after its delay to
     * decide whether to log in without a tap.
     */
    private boolean mAutoLogin = false;
    private ProgressDialog progressDialog;

    private SpinnerPopupWindow mSpinerPopWindow;
    /**
     * Starts true, and only a result of 1 in LoginResp sets it false. It decides whether onDestroy
     * stops BridgeService and ends the process or leaves them running for MainActivity.
     */
    private boolean mDestroyService = true;

    private ProgressBar pbProgress;

    private TextView tint;

    /**
     * These four values hold the last input that was restored or entered. onServiceConnected reads
     * them to log in after binding, so LoginToServer sets them before it calls bindService.
     */
    private String mServer = "";
    private int mPort = 0;
    private String userName = "";
    private String mPassword = "";

    /**
     * Stays null until mConn's onServiceConnected runs. It decides whether LoginToServer calls the
     * service directly or binds first, and whether onDestroy unbinds.
     */
    private BridgeService mBridgeService = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initView();
        initListener();
        mServer = PrefUtils.getString(this, "Server", "");
        // A stored server is shown only if it is longer than one character, so the empty default
        // leaves the field as the layout set it.
        if (mServer.length() > 1) {
            server_et.setText(mServer);
        }
        mPort = PrefUtils.getInt(this, "Port", 0);
        // A port of 0, the default, counts as "no saved port" and leaves the field unchanged.
        if (mPort > 0) {
            port_et.setText("" + mPort);
        }

        userName = PrefUtils.getString(this, "UserName", "");
        login_user.setText(userName);
        is_rember_password = PrefUtils.getBoolean(this, "RmbPwd", false);
        Log.d(TAG, "userName:"+userName + " is_rember_password:"+is_rember_password);
        // The password and the checkbox are restored only when the remember flag was saved as
        // true. Otherwise mPassword stays empty.
        if (is_rember_password) {
            mPassword = PrefUtils.getString(this, "UserPwd", "");
            login_password.setText(mPassword);
            bt_rember.setChecked(is_rember_password);
            Log.d(TAG, " mPassword restored");
        }

        mAutoLogin = PrefUtils.getBoolean(this, "AutoLogin", false);
        // If this changes the checkbox state, its listener fires and writes the same value back
        // through setAutoLogin.
        auto_login.setChecked(mAutoLogin);

        // UserList holds objects with "usr" and "pwd" strings, for example
        // [{"usr":"a","pwd":"b"}]. Each entry adds its name to the drop-down and its pair to
        // mUsrAndPwdPairList in the same order, so at startup a drop-down index equals a list
        // index.
        String usrlist = PrefUtils.getString(this, "UserList", "");
        mSpinerPopWindow = new SpinnerPopupWindow(getApplicationContext(), this);
        if (usrlist.length() > 0) {
            try {
                JSONArray usrlistjsa = new JSONArray(usrlist);
                for (int i = 0; i < usrlistjsa.length(); i++) {
                    JSONObject usrpwdjs = usrlistjsa.getJSONObject(i);
                    UsrAndPwdPair uapp = new UsrAndPwdPair();
                    uapp.usr = usrpwdjs.getString("usr");
                    uapp.pwd = usrpwdjs.getString("pwd");
                    mSpinerPopWindow.addData(uapp.usr);
                    mUsrAndPwdPairList.add(uapp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The spinner dialog is built once here. LoginToServer then shows it, and LoginResp and
        // onDestroy dismiss it.
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.login_status_logging_in));
        if(!BridgeService.requestCameraPermission(LoginActivity.this)) {

        }
        if(!BridgeService.requestWriteExternalStorage(LoginActivity.this)) {

        }
        if(!BridgeService.requestRecordPermission(LoginActivity.this)) {

        }
        // When the service is already running, this activity registers as the receiver of login
        // results. mBridgeService is still null at this point, so the first login still goes
        // through bindService.
        if (BridgeService.mSelf != null) {
            BridgeService.mSelf.setLoginResp(this);
        }
        // Message 0 is queued on the main looper, so the delayed auto-login check runs only after
        // onCreate returns.
        autoLoginHandler.sendEmptyMessage(0);
    }

    private void initListener() {
        bt_register.setOnClickListener(this);
        bt_forget.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        login_user.setOnClickListener(this);
        // Toggling the box writes or clears the saved password at once through remberPassword.
        bt_rember.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_rember_password = isChecked;
                Log.d(TAG, "onCheckedChanged:" + isChecked);
                remberPassword(is_rember_password);
            }
        });
        auto_login.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAutoLogin = isChecked;
                Log.d(TAG, "onCheckedChanged:" + isChecked);
                setAutoLogin(mAutoLogin);
            }
        });


        // Both branches keep the text input class and switch only between visible and masked
        // password variations.
        show_pwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    login_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    login_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        login_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only while remember is on does each edit save the trimmed name, keeping the
                // preference in step with the field.
                if (is_rember_password) {
                    PrefUtils.setString(LoginActivity.this, "UserName", login_user.getText().toString().trim());
                }
            }
        });

        login_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only while remember is on does each edit save the trimmed password.
                if (is_rember_password) {
                    PrefUtils.setString(LoginActivity.this, "UserPwd", login_password.getText().toString().trim());
                }
            }
        });

    }

    private void initView() {
        server_et = findViewById(R.id.server_et);
        port_et = findViewById(R.id.port_et);
        bt_rember = findViewById(R.id.bt_rember);
        auto_login = findViewById(R.id.auto_login);
        show_pwd = findViewById(R.id.show_pwd);
        bt_register = findViewById(R.id.bt_register);
        bt_forget = findViewById(R.id.bt_forget);
        //添加下划线
        bt_forget.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        bt_login = findViewById(R.id.bt_login);
        login_password = findViewById(R.id.login_password);
        login_user = findViewById(R.id.login_user);

        tint = findViewById(R.id.login_tint);
        pbProgress = findViewById(R.id.login_pb_progress);

        // The button reads exit or login from the running service's user status. If the service
        // has not started, the layout text stays.
        if (BridgeService.mSelf != null) {
            if (BridgeService.mSelf.getUserStatus()) {
                bt_login.setText(R.string.exit);
            } else {
                bt_login.setText(R.string.login);
            }

        }

    }

    /**
     * Reads and checks the fields, then saves them and updates the remembered pairs. It then shows
     * the progress dialog and starts the login, either directly on the bound service or by
     * binding, in which case onServiceConnected makes the call with the fields stored here.
     */
    private void LoginToServer() {
        userName = login_user.getText().toString().trim();
        mPassword = login_password.getText().toString().trim();
        // Because the value is trimmed, a name made only of spaces counts as empty. Each rejected
        // check returns before this method writes any preference.
        if (userName == null || userName.equals("")) {
            MessageDialog.showCustomMessageOKNoTitle(LoginActivity.this, getResources().getText(R.string.user_name_no_empty).toString());
            return;
        }
        if (mPassword == null || mPassword.equals("")) {
            MessageDialog.showCustomMessageOKNoTitle(LoginActivity.this, getResources().getText(R.string.pwd_no_empty).toString());
            return;
        }

        mServer = server_et.getText().toString();
        // An empty or non-numeric port makes parseInt throw. That shows the port message and
        // aborts before the server and port are saved.
        try {
            mPort = Integer.parseInt(port_et.getText().toString());
        } catch (NumberFormatException e) {
            MessageDialog.showCustomMessageOKNoTitle(LoginActivity.this, getResources().getText(R.string.port_no_empty).toString());
            return;
        }
        Log.d(TAG, "mServer:"+mServer + " mPort:"+mPort);

        PrefUtils.setString(this, "Server", mServer);
        PrefUtils.setInt(this, "Port", mPort);

        PrefUtils.setString(this, "UserName", userName);
        String url = "http://203.0.113.10:8080/app/userLogin.action?username=" + userName + "&mPassword=" + mPassword;

        if( is_rember_password) {
            PrefUtils.setString(this, "UserPwd", mPassword);
            PrefUtils.setBoolean(this, "RmbPwd", true);
            boolean found = false;
            // A known name gets its new password and is moved to the end. For example, logging in
            // as a with [a,b,c] gives [b,c,a]. Names are compared exactly, including case, and
            // unknown names are appended.
            for (int i = 0; i < mUsrAndPwdPairList.size(); ++i) {
                UsrAndPwdPair uapp = mUsrAndPwdPairList.get(i);
                if (uapp.usr.contentEquals(userName)) {
                    uapp.pwd = mPassword;
                    found = true;
                    mUsrAndPwdPairList.remove(i);
                    mUsrAndPwdPairList.add(uapp);
                    break;
                }
            }
            if (!found) {
                UsrAndPwdPair uapp = new UsrAndPwdPair();
                uapp.usr = userName;
                uapp.pwd = mPassword;
                mUsrAndPwdPairList.add(uapp);
            }

            //packing json
            JSONArray usrlistja = new JSONArray();
            // The whole list is rewritten to UserList on every remembered login, in the same
            // format onCreate parses.
            for (int i = 0; i < mUsrAndPwdPairList.size(); ++i) {
                UsrAndPwdPair uapp = mUsrAndPwdPairList.get(i);
                JSONObject usrpwdjs = new JSONObject();
                try {
                    usrpwdjs.put("usr", uapp.usr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    usrpwdjs.put("pwd", uapp.pwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                usrlistja.put(usrpwdjs);
            }
            String usrlist = usrlistja.toString();
            PrefUtils.setString(LoginActivity.this, "UserList", usrlist);
        }

        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.login_status_logging_in));
            progressDialog.show();
        }
        // Binding with BIND_AUTO_CREATE creates the service if needed. The actual login call then
        // happens in onServiceConnected.
        if (mBridgeService != null) {
            mBridgeService.LoginToServer(userName, mPassword, mServer, mPort);
        } else {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, BridgeService.class);
            intent.putExtra("UserName", userName);
            intent.putExtra("UserPwd", mPassword);
            bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        }
    }
    @Override
    public void LoginResp(int resp) {
        Log.e(TAG, "resp:"+resp);
        if (resp == 1) {
            mDestroyService = false;
            Intent in = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(in);
            mBridgeService.setLoginResp(null);
        } else if (resp == 2){
            // UI changes go through runOnUiThread, so they run on the main thread whichever thread
            // calls LoginResp.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    final Dialog lDialog = new Dialog(LoginActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                    lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    lDialog.setContentView(R.layout.r_okdialogview);
                    ((TextView) lDialog.findViewById(R.id.dialog_title)).setText(R.string.notice);
                    ((TextView) lDialog.findViewById(R.id.dialog_message)).setText("密码错误");
                    ((Button) lDialog.findViewById(R.id.ok)).setText(R.string.str_ok);
                    // OK also finishes the activity. mDestroyService is still true here, so
                    // onDestroy then stops the service and ends the process.
                    lDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lDialog.dismiss();
                            finish();
                        }
                    });
                    lDialog.show();
                }
            });
            return;

        }
        // Any result other than 1 or 2 only hides the progress dialog and relabels the button from
        // the service's current status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (BridgeService.mSelf != null) {
                    if (BridgeService.mSelf.getUserStatus()) {
                        LoginActivity.this.bt_login.setText(R.string.exit);
                    } else {
                        LoginActivity.this.bt_login.setText(R.string.login);
                    }
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Login, forget and register each check the network first and show a hint instead when it
        // is down. Tapping the user field opens the remembered-name drop-down.
        switch (v.getId()) {
            case R.id.login_user:

                showSpinWindow();
                break;
            case R.id.bt_login:
                if (!BridgeService.isNetworkConnected(this)) {
                    MessageDialog.showCustomMessageOKNoTitle(this, getResources().getText(R.string.no_network_hint).toString());
                    break;
                }

                LoginToServer();
                break;
            case R.id.bt_forget:
                if (!BridgeService.isNetworkConnected(this)) {
                    MessageDialog.showCustomMessageOKNoTitle(this, getResources().getText(R.string.no_network_hint).toString());
                    break;
                }
                Intent forget_intent = new Intent(this, ForgetActivity.class);
                startActivity(forget_intent);
                break;
            case R.id.bt_register:
                if (!BridgeService.isNetworkConnected(this)) {
                    MessageDialog.showCustomMessageOKNoTitle(this, getResources().getText(R.string.no_network_hint).toString());
                    break;
                }
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Downloads a JSON reply in the background and shows the progress bar and hint text while the
     * request runs. The reply's "resultcode" picks the outcome: 5 marks the service user as logged
     * in and closes the screen, the ContentCommon codes each show their own message, and any other
     * code shows a fixed message.
     */
    private class NewsAsyncTask extends AsyncTask<String, Void, String> {

        private String mUrl;

        public NewsAsyncTask(String url) {
            mUrl = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbProgress.setVisibility(View.VISIBLE);
            tint.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The download uses the URL passed to execute, not the one given to the constructor.
            return String_StreamTools.getJsonData(params[0]);
        }

        @Override
        protected void onPostExecute(String jsonstr) {
            super.onPostExecute(jsonstr);
            pbProgress.setVisibility(View.GONE);
            tint.setVisibility(View.GONE);
            // A null or empty reply shows the busy message, while a reply that is not valid JSON
            // or has no resultcode is only logged.
            if (jsonstr != null && !jsonstr.equals("")) {
                try {
                    JSONObject jsonobject = new JSONObject(jsonstr);
                    int resultcode = jsonobject.getInt("resultcode");
                    if (resultcode == 5) {
                        BridgeService.mSelf.setUserStatus(true);

                        Toast.makeText(LoginActivity.this, "Login successfully!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (resultcode == ContentCommon.severerror) {
                        MessageDialog.showCustomMessageOKNoTitle(LoginActivity.this, "服务器繁忙,请重试");
                    } else if (resultcode == ContentCommon.passworderror) {
                        MessageDialog.showCustomMessageOKNoTitle(LoginActivity.this, "密码错误");
                    } else if (resultcode == ContentCommon.usernamerror) {
                        MessageDialog.showCustomMessageOKNoTitle(LoginActivity.this, "账号不存在");
                    } else {
                        MessageDialog.showCustomMessageOKNoTitle(LoginActivity.this, "账号或密码为空");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                MessageDialog.showCustomMessageOKNoTitle(LoginActivity.this, "服务器繁忙,请重试");
            }

        }
    }

    /**
     * Holds one remembered credential. Its fields are mutable, so LoginToServer can update pwd in
     * place.
     */
    class UsrAndPwdPair {
        public String usr;
        public String pwd;
    }

    private void showSpinWindow() {
        Log.e("", "showSpinWindow");
        // The popup is sized to the user field so the list lines up directly under it.
        mSpinerPopWindow.setWidth(login_user.getWidth());
        mSpinerPopWindow.showAsDropDown(login_user);
    }

    private List<UsrAndPwdPair> mUsrAndPwdPairList = new ArrayList<UsrAndPwdPair>();

    @Override
    public void itemClick(int index, String string_content) {
        // An index inside the pair list fills both name and password, and anything else fills only
        // the name text. The text watchers then save the filled fields if remember is on.
        if (index < mUsrAndPwdPairList.size()) {
            UsrAndPwdPair uapp = mUsrAndPwdPairList.get(index);
            login_user.setText(uapp.usr);
            login_password.setText(uapp.pwd);
        } else {
            login_user.setText(string_content);
        }
        mSpinerPopWindow.dismiss();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch on the activity closes an open drop-down and still passes the event on to the
        // default handling.
        if (mSpinerPopWindow != null) {
            if (mSpinerPopWindow.isShowing())
                mSpinerPopWindow.dismiss();
        }

        return super.onTouchEvent(event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The stub is removed and the service unbound only if a binding was made.
        if (mBridgeService != null) {
            mBridgeService.removeServiceStub(mServiceStub);
            unbindService(mConn);
        }
        // Unless a successful login cleared the flag, leaving this screen stops BridgeService and
        // ends the whole process.
        if (mDestroyService) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, BridgeService.class);
            stopService(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Saves the flag, which onCreate reads the next time the screen opens.
     */
    private void setAutoLogin(boolean autoLogin){
        if(autoLogin)
            PrefUtils.setBoolean(this, "AutoLogin", true);
        else
            PrefUtils.setBoolean(this, "AutoLogin", false);
    }

    /**
     * Turning it on saves the current name, password and flag. Turning it off clears the saved
     * password and the flag but leaves the saved name and UserList as they are.
     */
    private void remberPassword(Boolean is_check) {
        is_rember_password = is_check;
        if (is_rember_password) {
            PrefUtils.setString(this, "UserName", login_user.getText().toString().trim());
            PrefUtils.setString(this, "UserPwd", login_password.getText().toString().trim());
            PrefUtils.setBoolean(this, "RmbPwd", true);
        } else {
            PrefUtils.setString(this, "UserPwd", "");
            PrefUtils.setBoolean(this, "RmbPwd", false);
        }
    }

    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        // After binding, this registers the message stub, logs in with the fields LoginToServer
        // stored, and then registers this activity for the result.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
            mBridgeService = myBinder.getBridgeService();
            mBridgeService.setServiceStub(mServiceStub);
            Log.d(TAG, "onServiceConnected--------------------");
            mBridgeService.LoginToServer(userName, mPassword, mServer, mPort);
            mBridgeService.setLoginResp(LoginActivity.this);
        }
    };

    private ServiceStub mServiceStub = new ServiceStub() {

        @Override
        public void onMessageRecieve(String uuid, int cmd, String json) {
            Log.d(TAG, "msg:" + cmd);
            Bundle bd = new Bundle();
            Message msg = P2PMsgHandler.obtainMessage();
            msg.what = cmd;
            bd.putString("json", json);
            bd.putString("uuid", uuid);
            msg.setData(bd);
            LoginActivity.this.P2PMsgHandler.sendMessage(msg);
        }

    };

    private Handler P2PMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            JSONObject jsonData = null;
            String json = bd.getString("json");
            try {
                jsonData = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    Handler autoLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 pauses for 2000 ms and then starts a login only if auto login is on. An
            // interrupt during the pause is logged, and the check still runs.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        try {
                            Thread.sleep(2000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        if(mAutoLogin) {
                            LoginToServer();
                        }
                        break;

                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };
}
