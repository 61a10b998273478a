/*
 * Tests the register and forgot-password screens against the CameraServer that AppTestBase starts.
 * Each screen is opened from a login-screen button, prefilled with a user name and the password
 * "pw-" plus that name, and then submitted. The tests follow a new account from registration to a
 * working login and a refused second registration, check the empty-field dialogs, and check that
 * resets are recorded only for names the server knows.
 */
package com.soldara.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountActivityTest extends AppTestBase {

    /**
     * Taps button on a fresh login screen and builds the screen from the intent it started; the
     * server field must show "localhost", the value AppTestBase saved.
     */
    private <T extends AccountActivity> T openFromLogin(Class<T> screen, int button, String user) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(button).performClick();
        T account = Robolectric.buildActivity(screen, started(login)).setup().get();
        assertEquals("localhost", text(account, R.id.server_et));
        ((EditText) account.findViewById(R.id.login_user)).setText(user);
        ((EditText) account.findViewById(R.id.login_password)).setText("pw-" + user);
        return account;
    }

    @Test
    public void registeredAccountCanLogInAndItsNameIsThenTaken() throws Exception {
        RegisterActivity register = openFromLogin(RegisterActivity.class, R.id.bt_register, "newbie");
        register.findViewById(R.id.account_submit).performClick();
        // The screen finishes once registration succeeds, so waiting for that marks the reply's
        // arrival.
        waitFor(register::isFinishing);
        assertEquals(register.getString(R.string.register_ok), ShadowToast.getTextOfLatestToast());
        // Logging in with the new name and "pw-newbie" must lead to MainActivity.
        assertEquals(MainActivity.class.getName(), started(login("newbie", "pw-newbie")).getComponent().getClassName());

        RegisterActivity again = openFromLogin(RegisterActivity.class, R.id.bt_register, "newbie");
        again.findViewById(R.id.account_submit).performClick();
        // Registering the same name a second time is expected to end in the user_name_taken
        // dialog.
        waitFor(() -> dialogMessage().equals(again.getString(R.string.user_name_taken)));
    }

    @Test
    public void registerRefusesEmptyFields() throws Exception {
        RegisterActivity register = openFromLogin(RegisterActivity.class, R.id.bt_register, "");
        register.findViewById(R.id.account_submit).performClick();
        // There is no wait, so the empty-name dialog must appear at once, before any request.
        assertEquals(register.getString(R.string.user_name_no_empty), dialogMessage());
        ((EditText) register.findViewById(R.id.login_user)).setText("someone");
        ((EditText) register.findViewById(R.id.login_password)).setText("");
        register.findViewById(R.id.account_submit).performClick();
        assertEquals(register.getString(R.string.pwd_no_empty), dialogMessage());
    }

    @Test
    public void forgetRecordsAResetForExistingAccountsOnly() throws Exception {
        ForgetActivity forget = openFromLogin(ForgetActivity.class, R.id.bt_forget, "guest");
        forget.findViewById(R.id.account_submit).performClick();
        waitFor(() -> forget.getString(R.string.reset_requested).equals(ShadowToast.getTextOfLatestToast()));
        // The server records a reset for guest.
        assertTrue(server.resets.contains("guest"));

        ((EditText) forget.findViewById(R.id.login_user)).setText("nobody");
        forget.findViewById(R.id.account_submit).performClick();
        waitFor(() -> dialogMessage().equals(forget.getString(R.string.account_not_found)));
        // The unknown name adds no reset, leaving only the one for guest.
        assertEquals(1, server.resets.size());
    }
}
