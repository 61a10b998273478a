/*
 * Drives the Bluetooth Wi-Fi setup end to end: it logs in, offers one bonded device, opens the
 * Wi-Fi screen from the device list, then reads the app's frames from the socket and feeds replies
 * into it. A frame is a 4-byte command, a 4-byte length, and that many bytes of UTF-8 JSON;
 * replies are built with the app's own BuildBTIpcMsg. The tests cover the scan, the connect and
 * add dialogs, the Wi-Fi switch that goes through CameraServer, and frame handling after the Wi-Fi
 * screen is destroyed.
 */
package com.soldara.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldara.BluetoothConfig.BluetoothConfigActivity;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import object.p2pipcam.adapter.WifiScanListAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The test plays the camera's end of the Bluetooth link.
 */
public class BluetoothWifiTest extends AppTestBase {

    /**
     * The camera's current settings, sent in reply to command 9; its SSID, HomeNet, is also the
     * first entry of AP_LIST.
     */
    private static final String WIFI_CONFIG = "{\"WiFiConfig\":{\"WirelessEnable\":true,\"WirelessStatus\":1,"
            + "\"EncType\":\"WPA2-AES\",\"SSID\":\"HomeNet\",\"Password\":\"x\",\"DhcpEnble\":true,"
            + "\"IP\":\"10.0.0.5\",\"Netmask\":\"255.0.0.0\",\"Getway\":\"10.0.0.1\"}}";
    /**
     * Three access points sent in reply to command 11; the second SSID has a non-ASCII character,
     * so it must survive UTF-8 both ways and come back intact in the connect frame.
     */
    private static final String AP_LIST = "{\"Aplist\":[{\"SSID\":\"HomeNet\",\"EncType\":\"WPA2-AES\",\"RSSI\":-40},"
            + "{\"SSID\":\"Café 5G\",\"EncType\":\"WPA-TKIP\",\"RSSI\":-70},"
            + "{\"SSID\":\"Lobby\",\"EncType\":\"WEP-NONE\",\"RSSI\":-80}]}";

    /**
     * The screen that opened the socket; it outlives the Wi-Fi screen and takes frames directly in
     * the last test.
     */
    private BluetoothConfigActivity agent;
    private ActivityController<SettingBTConfigWifiActivity> wifiController;
    private SettingBTConfigWifiActivity wifi;
    /**
     * fromApp reads what the app writes and toApp writes what the app will read; fromCamera is the
     * app's own read side, used to see when it has drained a reply.
     */
    private DataInputStream fromApp;
    private OutputStream toApp;
    private InputStream fromCamera;

    @Before
    public void connectToTheCamera() throws Exception {
        // Waits until the login has started the next screen, so the session exists before any
        // camera screen opens.
        started(login("demo", "demo123"));
        // Granted before the config screen is set up, because the bonded device list is filled
        // during setup.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("IPCAM-BT");
        // The single bonded device becomes row 0 of bt_device_list, shown by its name.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Intent intent = new Intent().putExtra("cameraid", "CAM-100001").putExtra("camera_name", "Front door");
        agent = Robolectric.buildActivity(BluetoothConfigActivity.class, intent).setup().get();
        ListView devices = agent.findViewById(R.id.bt_device_list);
        assertEquals("IPCAM-BT", devices.getAdapter().getItem(0));
        // Tapping the device connects and starts SettingBTConfigWifiActivity, passing camera_name
        // through.
        devices.performItemClick(null, 0, 0);
        Intent next = started(agent);
        assertEquals(SettingBTConfigWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Front door", next.getStringExtra("camera_name"));
        // The private mSocket field gives the test Robolectric's shadow socket, whose sink and
        // feeder are the app's two directions.
        BluetoothSocket socket = ReflectionHelpers.getField(agent, "mSocket");
        fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        toApp = shadowOf(socket).getInputStreamFeeder();
        fromCamera = socket.getInputStream();
        // Built from the exact intent the agent started, so it has the same extras.
        wifiController = Robolectric.buildActivity(SettingBTConfigWifiActivity.class, next).setup();
        wifi = wifiController.get();
    }

    /** The next frame that the app sent: its command, then its JSON. */
    private String frame() throws Exception {
        // Waits for the 8-byte header before reading, because a blocking readInt would stop the
        // main looper that the app needs to write the frame.
        waitFor(() -> available(fromApp) >= 8);
        int cmd = fromApp.readInt();
        // The second int is the body length; readFully then blocks until that many bytes arrive.
        byte[] body = new byte[fromApp.readInt()];
        fromApp.readFully(body);
        // For example, command 9 with a one-space body comes out as "9  ", and command 10 as "10 "
        // followed by its JSON.
        return cmd + " " + new String(body, StandardCharsets.UTF_8);
    }

    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void reply(int cmd, String json) throws Exception {
        // Uses the app's own frame builder, so replies match the format it parses.
        toApp.write(BluetoothConfigActivity.BuildBTIpcMsg(cmd, json));
        toApp.flush();
    }

    /**
     * Plays the camera through one scan: it answers request 9 with WIFI_CONFIG and request 11 with
     * AP_LIST, then polls until the list shows three rows.
     */
    private WifiScanListAdapter scan() throws Exception {
        assertEquals("9  ", frame());
        reply(9, WIFI_CONFIG);
        assertEquals("11  ", frame());
        reply(11, AP_LIST);
        ListView list = wifi.findViewById(R.id.wifi_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return (WifiScanListAdapter) list.getAdapter();
    }

    @Test
    public void scanListsTheAccessPointsAndConnectSendsTheChosenOne() throws Exception {
        WifiScanListAdapter aps = scan();
        // HomeNet, the SSID in WIFI_CONFIG, must be marked connected, and Café 5G must not.
        assertTrue(aps.getWifiScan(0).connected);
        assertFalse(aps.getWifiScan(1).connected);
        ListView list = wifi.findViewById(R.id.wifi_listview);

        // Tapping the connected network opens a dialog titled with its SSID, which is cancelled
        // without sending anything.
        list.performItemClick(null, 0, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("HomeNet", ((TextView) info.findViewById(R.id.dialog_title)).getText().toString());
        info.findViewById(R.id.wifi_cancel_btn).performClick();

        list.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.wifi_connect_btn).performClick();
        // With no password typed for the WPA-TKIP network, Connect shows new_pwd_hint and writes
        // no frame.
        assertEquals(wifi.getString(R.string.new_pwd_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, available(fromApp));
        ((EditText) dialog.findViewById(R.id.wifi_edit_pwd)).setText("espresso");
        dialog.findViewById(R.id.wifi_connect_btn).performClick();
        String sent = frame();
        // Exactly one frame, command 10, is expected; substring(3) drops "10 " to leave its JSON.
        assertEquals(0, available(fromApp));
        assertTrue(sent.startsWith("10 "));
        JSONObject config = new JSONObject(sent.substring(3)).getJSONObject("WiFiConfig");
        assertEquals("Café 5G espresso WPA-TKIP true", config.getString("SSID") + " " + config.getString("Password")
                + " " + config.getString("EncType") + " " + config.getBoolean("WirelessEnable"));
        // Sending the chosen network closes the Wi-Fi screen.
        assertTrue(wifi.isFinishing());
    }

    /** Taps Connect on dialog; returns the WiFiConfig sent as "SSID Password EncType". */
    private String connect(Dialog dialog) throws Exception {
        // substring(3) skips the "10 " prefix that frame() adds; with an empty password, the
        // result has two spaces, as in "Lobby  WEP-NONE".
        dialog.findViewById(R.id.wifi_connect_btn).performClick();
        JSONObject config = new JSONObject(frame().substring(3)).getJSONObject("WiFiConfig");
        return config.getString("SSID") + " " + config.getString("Password") + " " + config.getString("EncType");
    }

    @Test
    public void addButtonSendsTheTypedNetwork() throws Exception {
        scan();
        ((ListView) wifi.findViewById(R.id.wifi_listview)).performItemClick(null, 2, 2);
        // Lobby's WEP-NONE lets Connect send with an empty password, unlike the WPA-TKIP case.
        assertEquals("Lobby  WEP-NONE", connect(ShadowDialog.getLatestDialog()));
        wifi.findViewById(R.id.wifi_add_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.wifi_ssid_et)).setText("Guest");
        // A network added by hand with only an SSID typed goes out with an empty password and
        // EncType WEP-NONE.
        assertEquals("Guest  WEP-NONE", connect(ShadowDialog.getLatestDialog()));

        wifi.findViewById(R.id.wifi_add_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wifi_ssid_et)).setText("Hidden");
        dialog.findViewById(R.id.wifi_edit_encrypt).performClick();
        // Item 4 of the encryption chooser is expected to yield WPA2-AES, as the sent frame shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ((EditText) dialog.findViewById(R.id.wifi_edit_pwd)).setText("secret");
        assertEquals("Hidden secret WPA2-AES", connect(dialog));
    }

    @Test
    public void enableSwitchGoesThroughTheServer() throws Exception {
        WifiScanListAdapter aps = scan();
        CheckBox enable = wifi.findViewById(R.id.wifi_enable);
        // String.replace changes every "true" in the stored WiFiConfig to "false", so finding
        // WirelessEnable true later shows the app wrote it through the server.
        server.cameras.get("CAM-100001").wifi = server.cameras.get("CAM-100001").wifi.replace("true", "false");
        // The switch goes to the camera through CameraServer rather than the socket; the next
        // socket frame is a fresh scan request, 11.
        enable.performClick();
        assertEquals("11  ", frame());
        reply(11, "{\"Aplist\":[{\"SSID\":\"Cellar\",\"EncType\":\"WEP\",\"RSSI\":-60},"
                + "{\"SSID\":\"HomeNet\",\"EncType\":\"WPA2-AES\",\"RSSI\":-40}]}");
        waitFor(() -> aps.getCount() > 0);
        StringBuilder listed = new StringBuilder();
        for (int i = 0; i < aps.getCount(); i++) {
            listed.append(aps.getWifiScan(i).getSsid()).append(' ');
        }
        // Two names in the reply's order show that the three earlier rows were replaced rather
        // than kept.
        assertEquals("Cellar HomeNet ", listed.toString());
        // After the round trip, the server holds WirelessEnable true again, the box stays checked,
        // and the screen stays open.
        assertTrue(server.cameras.get("CAM-100001").wifi.contains("\"WirelessEnable\":true"));
        assertTrue(enable.isChecked());
        assertFalse(wifi.isFinishing());

        // Switching off closes the screen at once, while the server's copy turns false later, so
        // that is polled.
        enable.performClick();
        assertTrue(wifi.isFinishing());
        waitFor(() -> server.cameras.get("CAM-100001").wifi.contains("\"WirelessEnable\":false"));
    }

    @Test
    public void framesKeepCommandAndJsonAndStopWhenTheScreenLeaves() throws Exception {
        WifiScanListAdapter aps = scan();
        // The screen is destroyed before the next reply, which must then not reach its list.
        wifiController.destroy();
        reply(11, "{\"Aplist\":[{\"SSID\":\"Other\",\"EncType\":\"WEP\",\"RSSI\":-50}]}");
        // Once the app has drained the reply and another 200 ms has passed, the list must still
        // hold the three AP_LIST rows.
        waitFor(() -> available(fromCamera) == 0);
        Thread.sleep(200);
        waitFor(() -> aps.getCount() == 3);

        String[] got = new String[1];
        // A callback set directly on the agent receives the frames that follow.
        agent.SetWiFiRespFromBluetoothSocketCallback((cmd, json) -> got[0] = cmd + " " + json);
        // 70000 is larger than 65535, and the SSID has multi-byte UTF-8 characters, so the round
        // trip checks that the command stays whole and the JSON decodes intact.
        reply(70000, "{\"SSID\":\"Café ☕\"}");
        waitFor(() -> got[0] != null);
        assertEquals("70000 {\"SSID\":\"Café ☕\"}", got[0]);
        // Creating and destroying another Wi-Fi screen after the callback was replaced must not
        // throw; nothing else is asserted.
        Robolectric.buildActivity(SettingBTConfigWifiActivity.class, wifi.getIntent()).create().destroy();
    }
}
