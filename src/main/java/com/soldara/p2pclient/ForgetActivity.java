/*
 * Reuses the account form to ask for a password reset by user name alone. It hides the password
 * field and sends the forgetPassword action. The result code then chooses a toast for success, a
 * not-found message, or a busy message for any other code.
 */
package com.soldara.p2pclient;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.utils.String_StreamTools;

/**
 * Asks the camera server to reset an account's forgotten password.
 */
public class ForgetActivity extends AccountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reset request carries only the user name, so the password field is hidden.
        login_password.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        String userName = login_user.getText().toString().trim();
        if (userName.equals("")) {
            showMessage(R.string.user_name_no_empty);
            return;
        }
        // The name is encoded because it becomes part of the URL query.
        request("forgetPassword.action?username=" + String_StreamTools.encode(userName));
    }

    @Override
    protected void onResult(int resultcode) {
        // 5 is the same code BridgeService treats as a successful login; this screen stays open
        // afterwards.
        if (resultcode == 5) {
            Toast.makeText(this, R.string.reset_requested, Toast.LENGTH_LONG).show();
        } else if (resultcode == ContentCommon.usernamerror) {
            showMessage(R.string.account_not_found);
        } else {
            showMessage(R.string.server_busy);
        }
    }
}
