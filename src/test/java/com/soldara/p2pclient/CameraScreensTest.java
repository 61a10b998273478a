/*
 * Tests the camera screens reached from the camera list after logging in as demo. The list's menu
 * routes to three screens, the image colour screen loads, saves, resets and reboots, and the
 * encode screen loads and saves. Each change is checked by reading back the JSON or reboot count
 * that CameraServer stores for that camera.
 */
package com.soldara.p2pclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.soldara.BluetoothConfig.BluetoothConfigActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CameraServer;

public class CameraScreensTest extends AppTestBase {

    @Before
    public void logIn() throws Exception {
        // Runs before each test; waiting for the next screen ensures the login reply has arrived.
        started(login("demo", "demo123"));
    }

    private <T extends Activity> T open(Class<T> screen, String did) {
        // Builds and sets up screen with only the cameraid extra.
        return Robolectric.buildActivity(screen, new Intent().putExtra("cameraid", did)).setup().get();
    }

    private static void choose(int item) {
        // Picks item in the latest AlertDialog, which is the chooser or menu that the previous tap
        // opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private JSONObject colour(String did) throws Exception {
        // The CamColorCfg object that the server holds for did.
        return new JSONObject(server.cameras.get(did).colour).getJSONObject("CamColorCfg");
    }

    @Test
    public void cameraListOpensTheChosenScreenForTheTappedCamera() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView cameras = main.findViewById(R.id.camera_list);
        // Demo has two cameras; row 1 is expected to be CAM-100002, named Garage.
        assertEquals(2, cameras.getAdapter().getCount());
        assertEquals("Front door", cameras.getAdapter().getItem(0));
        Class<?>[] screens = {SettingImgSettingActivity.class, SettingImgEncodeActivity.class, BluetoothConfigActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Menu item i must open screens[i] (0 image colour, 1 encode, 2 Bluetooth setup), each
            // carrying the camera's id and name.
            cameras.performItemClick(null, 1, 1);
            choose(i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("CAM-100002", intent.getStringExtra("cameraid"));
            assertEquals("Garage", intent.getStringExtra("camera_name"));
        }
    }

    @Test
    public void imageSettingsLoadSaveResetAndReboot() throws Exception {
        // Distinct preset values of 10 to 50 make each field identifiable on screen.
        server.cameras.get("CAM-100002").colour = "{\"CamColorCfg\":{\"Brightness\":10,\"Contrast\":20,"
                + "\"Saturtion\":30,\"Acutance\":40,\"Chroma\":50,\"SetDefault\":false}}";
        SettingImgSettingActivity img = open(SettingImgSettingActivity.class, "CAM-100002");
        // Waits for chroma to read 50, then expects the rest of the reply to be shown too.
        waitFor(() -> text(img, R.id.chroma_tv).equals("50"));
        assertEquals("10 20 30 40", text(img, R.id.brightness_tv) + " " + text(img, R.id.contrast_tv) + " "
                + text(img, R.id.saturation_tv) + " " + text(img, R.id.acutance_tv));
        assertEquals(30, ((SeekBar) img.findViewById(R.id.saturation_seekbar)).getProgress());

        SeekBar contrast = img.findViewById(R.id.contrast_seekbar);
        contrast.setProgress(99);
        // The listener's onStopTrackingTouch is called directly, as lifting a finger would, after
        // setProgress(99).
        shadowOf(contrast).getOnSeekBarChangeListener().onStopTrackingTouch(contrast);
        waitFor(() -> server.cameras.get("CAM-100002").colour.contains("\"Contrast\":99"));
        // The other values are sent along with the new contrast, so Acutance stays 40.
        assertEquals(40, colour("CAM-100002").getInt("Acutance"));
        waitFor(() -> img.getString(R.string.setting_ok).equals(ShadowToast.getTextOfLatestToast()));

        // Clearing toasts lets the next wait see the reset's own toast, not the earlier
        // setting_ok.
        ShadowToast.reset();
        img.findViewById(R.id.set_default_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the reset, the server holds DEFAULT_COLOUR and the screen reloads it, showing
        // contrast 128.
        assertEquals(CameraServer.DEFAULT_COLOUR, server.cameras.get("CAM-100002").colour);
        waitFor(() -> text(img, R.id.contrast_tv).equals("128"));
        // Emptying the stored JSON makes the next check prove that Save wrote it anew.
        server.cameras.get("CAM-100002").colour = "";
        img.findViewById(R.id.save_btn).performClick();
        waitFor(() -> server.cameras.get("CAM-100002").colour.contains("\"Contrast\":128"));
        // Save sends SetDefault false, so it does not request another reset.
        assertFalse(colour("CAM-100002").getBoolean("SetDefault"));

        img.findViewById(R.id.reboot_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is sent until the confirmation's positive button is tapped; after that, exactly
        // one reboot is recorded.
        assertEquals(0, server.cameras.get("CAM-100002").reboots);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.cameras.get("CAM-100002").reboots == 1);
    }

    @Test
    public void encodeSettingsLoadAndSave() throws Exception {
        SettingImgEncodeActivity enc = open(SettingImgEncodeActivity.class, "CAM-100001");
        // Resolution marks the loaded reply; in the next check, "2 25 50" are picture quality,
        // frame rate and I-frame interval.
        waitFor(() -> text(enc, R.id.resolution_cb).equals("1920x1080"));
        assertEquals("H264 VBR 2 25 50", text(enc, R.id.encoder_cb) + " " + text(enc, R.id.bitrate_control_cb) + " "
                + text(enc, R.id.pic_quality_tv) + " " + text(enc, R.id.framerate_tv) + " " + text(enc, R.id.iframe_interval_et));

        enc.findViewById(R.id.encoder_cb).performClick();
        // Item 1 of each chooser is expected to mean H265, CBR and 1280x720.
        choose(1);
        enc.findViewById(R.id.bitrate_control_cb).performClick();
        choose(1);
        enc.findViewById(R.id.resolution_cb).performClick();
        choose(1);
        ((SeekBar) enc.findViewById(R.id.framerate_seekbar)).setProgress(20);
        ((EditText) enc.findViewById(R.id.iframe_interval_et)).setText("60");
        assertEquals("H265 CBR 1280x720", text(enc, R.id.encoder_cb) + " " + text(enc, R.id.bitrate_control_cb) + " "
                + text(enc, R.id.resolution_cb));
        enc.findViewById(R.id.save_btn).performClick();
        waitFor(() -> enc.getString(R.string.setting_ok).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject streams = new JSONObject(server.cameras.get("CAM-100001").encode).getJSONObject("VideoEncodeCfg");
        JSONObject first = streams.getJSONArray("VideoEncode").getJSONObject(0);
        // The first VideoEncode entry carries the edits: RateCtrl 1 for CBR, width and height from
        // 1280x720, picture quality unchanged at 2, frame rate 20 and I-frame 60.
        assertEquals("H265 1 1280 720 2 20 60", first.getString("Encode") + " " + first.getInt("RateCtrl") + " "
                + first.getInt("Witdh") + " " + first.getInt("Height") + " " + first.getInt("PicQuantity") + " "
                + first.getInt("FrameRate") + " " + first.getInt("IFrame"));
        // The second entry is expected to keep width 640, unaffected by the 1280x720 choice.
        assertEquals(640, streams.getJSONArray("VideoEncode").getJSONObject(1).getInt("Witdh"));
    }
}
