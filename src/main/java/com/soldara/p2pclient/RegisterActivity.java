/*
 * Reuses the account form to register a user. Both name and password must be non-empty after
 * trimming before the userRegister action is sent. Code 5 closes the screen, usernamerror reports
 * a taken name, and any other code reports a busy server.
 */
package com.soldara.p2pclient;

import android.view.View;
import android.widget.Toast;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.utils.String_StreamTools;

/**
 * Registers a new account on the camera server.
 */
public class RegisterActivity extends AccountActivity {

    @Override
    public void onClick(View v) {
        String userName = login_user.getText().toString().trim();
        // Leading and trailing spaces are dropped from the password before it is checked and sent.
        String password = login_password.getText().toString().trim();
        if (userName.equals("")) {
            showMessage(R.string.user_name_no_empty);
            return;
        }
        if (password.equals("")) {
            showMessage(R.string.pwd_no_empty);
            return;
        }
        // Both values are encoded because they become part of the URL query.
        request("userRegister.action?username=" + String_StreamTools.encode(userName)
                + "&password=" + String_StreamTools.encode(password));
    }

    @Override
    protected void onResult(int resultcode) {
        if (resultcode == 5) {
            Toast.makeText(this, R.string.register_ok, Toast.LENGTH_SHORT).show();
            // Returns to the screen that opened registration.
            finish();
        } else if (resultcode == ContentCommon.usernamerror) {
            showMessage(R.string.user_name_taken);
        } else {
            showMessage(R.string.server_busy);
        }
    }
}
