package object.p2pipcam.utils;

import com.soldara.p2pclient.BridgeService;

/**
 * Camera commands, sent through BridgeService to the camera server. The camera's reply reaches
 * stub, while it is registered with BridgeService, as the command's reply code noted below.
 */
public class Cmds {

    /** Reboots the camera. */
    public static void rebootDevice(ServiceStub stub, String did) {
        BridgeService.mSelf.sendCmd(stub, did, 1040, "");
    }

    /** Switches the camera's Wi-Fi; the reply, 1051, is the whole WiFiConfig. */
    public static void enableWifiConfig(ServiceStub stub, String did, boolean enable) {
        BridgeService.mSelf.sendCmd(stub, did, 1050, "{\"WirelessEnable\":" + enable + "}");
    }

    /** Sets the video encode settings (VideoEncodeCfg); reply 1055. */
    public static void setCameraPictureSetting(ServiceStub stub, String did, String json) {
        BridgeService.mSelf.sendCmd(stub, did, 1054, json);
    }

    /** Asks for the video encode settings; reply 1057 (VideoEncodeCfg). */
    public static void getCameraPictureSetting(ServiceStub stub, String did) {
        BridgeService.mSelf.sendCmd(stub, did, 1056, "");
    }

    /** Sets the image colour settings (CamColorCfg); reply 1495. */
    public static void P2PCameraPicCfg(ServiceStub stub, String did, String json) {
        BridgeService.mSelf.sendCmd(stub, did, 1494, json);
    }

    /** Asks for the image colour settings; reply 1497 (CamColorCfg). */
    public static void P2PCameraGetPicCfg(ServiceStub stub, String did, String json) {
        BridgeService.mSelf.sendCmd(stub, did, 1496, json);
    }
}
