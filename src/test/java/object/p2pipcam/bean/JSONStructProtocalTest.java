/*
 * Checks that the inner config classes of JSONStructProtocal return false from parseJSON when a
 * required key is missing, and true with derived fields set when the object is complete.
 */
package object.p2pipcam.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JSONStructProtocalTest {

    private final JSONStructProtocal protocal = new JSONStructProtocal();

    @Test
    public void parseJSONIsFalseWhenARequiredKeyIsMissing() throws Exception {
        // These classes are inner classes, so each one is built from the protocal instance. This
        // colour object lacks SetDefault, which CameraServer.DEFAULT_COLOUR carries, and it is
        // refused.
        JSONStructProtocal.IPCNetCamColorCfg_st colour = protocal.new IPCNetCamColorCfg_st();
        assertFalse(colour.parseJSON(new JSONObject("{\"CamColorCfg\":{\"Brightness\":1,\"Contrast\":2,"
                + "\"Saturtion\":3,\"Acutance\":4,\"Chroma\":5}}")));

        // stream is left unclosed so that each case can append its own tail. With IFrame it
        // parses, and VideoResolutionOptNum counts the single VideoResolutionOpt entry. Without
        // IFrame it is refused.
        String stream = "{\"Encode\":\"H264\",\"OpionEncode\":[\"H264\"],\"RateCtrl\":0,\"Witdh\":640,\"Height\":360,"
                + "\"VideoResolutionOpt\":[{\"Witdh\":640,\"Height\":360}],\"PicQuantity\":1,\"FrameRate\":9";
        JSONStructProtocal.IPCNetVideoEncodeCfg_st encode = protocal.new IPCNetVideoEncodeCfg_st();
        assertTrue(encode.parseJSON(new JSONObject("{\"VideoEncodeCfg\":{\"VideoEncode\":[" + stream + ",\"IFrame\":2}]}}")));
        assertEquals(1, encode.VideoEncode[0].VideoResolutionOptNum);
        assertFalse(encode.parseJSON(new JSONObject("{\"VideoEncodeCfg\":{\"VideoEncode\":[" + stream + "}]}}")));

        // wifi lacks both SsidSetMode and Getway. Missing Getway is refused, while SsidSetMode is
        // not required and then reads as the text "null".
        String wifi = "{\"WirelessEnable\":true,\"WirelessStatus\":1,\"EncType\":\"WEP\",\"SSID\":\"a\","
                + "\"Password\":\"b\",\"DhcpEnble\":false,\"IP\":\"\",\"Netmask\":\"\"";
        JSONStructProtocal.IPCNetWirelessConfig_st wireless = protocal.new IPCNetWirelessConfig_st();
        assertFalse(wireless.parseJSON(new JSONObject("{\"WiFiConfig\":" + wifi + "}}")));
        assertTrue(wireless.parseJSON(new JSONObject("{\"WiFiConfig\":" + wifi + ",\"Getway\":\"\"}}")));
        assertEquals("null", wireless.SsidSetMode);
    }
}
