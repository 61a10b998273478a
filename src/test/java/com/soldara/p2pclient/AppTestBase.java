package com.soldara.p2pclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import object.p2pipcam.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.CameraServer;

/**
 * Starts the camera server stand-in on a free port, saves it as the login screen's server, and
 * runs BridgeService as Android would when a screen binds it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected CameraServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new CameraServer(0, Paths.get("stubs/accounts.txt"));
        app = RuntimeEnvironment.getApplication();
        PrefUtils.setString(app, "Server", "localhost");
        PrefUtils.setInt(app, "Port", server.port());
        BridgeService service = Robolectric.setupService(BridgeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BridgeService.class), service.onBind(null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds; server replies reach it from other threads. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The next screen of the app that activity starts; permission requests are passed over. */
    protected static Intent started(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0];
    }

    /** Types user and password on a new login screen and taps Log in. */
    protected static LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the latest r_okdialogview dialog, or "" when none shows. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_message);
        return message == null ? "" : message.getText().toString();
    }
}
