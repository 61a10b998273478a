/*
 * Robolectric tests of LoginActivity, run against the server field of AppTestBase and using that
 * base class's login, started, waitFor, dialogMessage and text helpers. Each test drives the login
 * screen's views and then checks the next activity, the dialog shown, the BridgeService state or
 * the restored account.
 */
package com.soldara.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import object.p2pipcam.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginOpensTheCameraListWithTheAccountsCameras() throws Exception {
        LoginActivity login = login("demo", "demo123");
        // A successful login shows up as MainActivity being the next activity and BridgeService
        // holding the cameras listed for the account.
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("Garage", BridgeService.getCameraBean("CAM-100002").getName());
        // A did that was not listed for this login must not be loaded.
        assertNull(BridgeService.getCameraBean("CAM-200001"));
        // getUserStatus becomes true after this login, while the wrong-password test below expects
        // it to stay false.
        assertTrue(BridgeService.mSelf.getUserStatus());
    }

    @Test
    public void wrongPasswordShowsItsDialogAndOtherFailuresEndTheProgress() throws Exception {
        login("demo", "wrong");
        // The wrong-password reply is checked through its own dialog text, while the unknown user
        // below is only checked for the progress dialog closing.
        waitFor(() -> dialogMessage().equals("密码错误"));
        assertFalse(BridgeService.mSelf.getUserStatus());

        login("nobody", "demo123");
        // This is read right after login returns, so the progress dialog must still be showing,
        // and waitFor then waits until the failure reply dismisses it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void emptyUserOrPasswordIsRefused() {
        // The checks run in the order user name, password, port. Each step fills the field refused
        // before and empties the next, so each dialog also proves that the earlier checks passed.
        LoginActivity login = login("", "demo123");
        assertEquals(login.getString(R.string.user_name_no_empty), dialogMessage());
        ((EditText) login.findViewById(R.id.login_user)).setText("demo");
        ((EditText) login.findViewById(R.id.login_password)).setText("");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.pwd_no_empty), dialogMessage());
        ((EditText) login.findViewById(R.id.login_password)).setText("demo123");
        ((EditText) login.findViewById(R.id.port_et)).setText("");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.port_no_empty), dialogMessage());
    }

    @Test
    public void savedAccountIsRestoredAndAutoLoginUsesIt() throws Exception {
        // All four preference keys are written before setupActivity creates the activity. RmbPwd
        // lets the password be restored, and AutoLogin makes it log in without a click.
        PrefUtils.setString(app, "UserName", "demo");
        PrefUtils.setBoolean(app, "RmbPwd", true);
        PrefUtils.setString(app, "UserPwd", "demo123");
        PrefUtils.setBoolean(app, "AutoLogin", true);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Server and port are not among the keys set here, so these values come from the rest of
        // the test setup.
        assertEquals("localhost", text(login, R.id.server_et));
        assertEquals("" + server.port(), text(login, R.id.port_et));
        assertEquals("demo", text(login, R.id.login_user));
        assertEquals("demo123", text(login, R.id.login_password));
        assertTrue(((CheckBox) login.findViewById(R.id.bt_rember)).isChecked());
        // No button is pressed, so reaching MainActivity shows that AutoLogin started the login.
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void rememberedUserIsOfferedInTheDropDown() throws Exception {
        // The first activity logs in as guest with remember checked, and started(first) is checked
        // before the second activity is built to read what was saved.
        LoginActivity first = Robolectric.setupActivity(LoginActivity.class);
        ((CheckBox) first.findViewById(R.id.bt_rember)).setChecked(true);
        ((EditText) first.findViewById(R.id.login_user)).setText("guest");
        ((EditText) first.findViewById(R.id.login_password)).setText("guest123");
        first.findViewById(R.id.bt_login).performClick();
        started(first);

        LoginActivity second = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) second.findViewById(R.id.login_password)).setText("");
        // The password is cleared first, and then show_pwd must switch the field to
        // visible-password input, which is compared as the combined InputType flags.
        second.findViewById(R.id.show_pwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) second.findViewById(R.id.login_password)).getInputType());
        // Clicking the user field opens a PopupWindow whose content is a ListView. Picking row 0
        // must fill both fields with guest's saved credentials and close the popup.
        second.findViewById(R.id.login_user).performClick();
        PopupWindow dropDown = shadowOf(app).getLatestPopupWindow();
        assertTrue(dropDown.isShowing());
        ((ListView) dropDown.getContentView()).performItemClick(null, 0, 0);
        assertEquals("guest", text(second, R.id.login_user));
        assertEquals("guest123", text(second, R.id.login_password));
        assertFalse(dropDown.isShowing());
    }
}
