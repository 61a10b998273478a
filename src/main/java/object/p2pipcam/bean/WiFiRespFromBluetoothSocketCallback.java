package object.p2pipcam.bean;

/**
 * Handed each reply frame that the camera sends over the Bluetooth link: its command and JSON.
 */
public interface WiFiRespFromBluetoothSocketCallback {
    void Resp(int cmd, String json);
}
