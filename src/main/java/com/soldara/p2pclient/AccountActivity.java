package com.soldara.p2pclient;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import object.p2pipcam.dialog.MessageDialog;
import object.p2pipcam.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form of the account screens (RegisterActivity, ForgetActivity): the camera server's
 * address as the login screen saved it, the user's name and password, and a button named as the
 * screen. The screen sends one request and handles its "resultcode".
 */
public abstract class AccountActivity extends BaseActivity implements View.OnClickListener {

    protected EditText server_et;
    protected EditText port_et;
    protected EditText login_user;
    protected EditText login_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        server_et = findViewById(R.id.server_et);
        port_et = findViewById(R.id.port_et);
        login_user = findViewById(R.id.login_user);
        login_password = findViewById(R.id.login_password);
        server_et.setText(PrefUtils.getString(this, "Server", ""));
        int port = PrefUtils.getInt(this, "Port", 0);
        if (port > 0) {
            port_et.setText("" + port);
        }
        Button submit = findViewById(R.id.account_submit);
        submit.setText(getTitle());
        submit.setOnClickListener(this);
    }

    /**
     * Sends the server's /app/ action with its query; the result code reaches onResult.
     */
    protected void request(String actionAndQuery) {
        new BridgeService.ServerRequest() {
            @Override
            protected void onPostExecute(String jsonstr) {
                try {
                    onResult(new JSONObject(jsonstr).getInt("resultcode"));
                } catch (JSONException e) {
                    showMessage(R.string.server_busy);
                }
            }
        }.execute("http://" + server_et.getText() + ":" + port_et.getText() + "/app/" + actionAndQuery);
    }

    protected abstract void onResult(int resultcode);

    protected void showMessage(int rid) {
        MessageDialog.showCustomMessageOKNoTitle(this, getString(rid));
    }
}
