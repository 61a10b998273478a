/*
 * Holds one scanned access point as the Wi-Fi list adapter shows it, with plain accessors that
 * store values unchecked.
 */
package object.p2pipcam.bean;

/**
 * One access point of the camera's Wi-Fi scan.
 */
public class WifiScanBean {
    private String did;
    private String ssid;
    private String security;
    private int dbm0;
    private int channel;
    /**
     * Set and read directly rather than through an accessor; the Wi-Fi test expects it true for
     * HomeNet, the network in the camera's config.
     */
    public boolean connected;

    public void setDid(String did) {
        this.did = did;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public int getDbm0() {
        return dbm0;
    }

    public void setDbm0(int dbm0) {
        this.dbm0 = dbm0;
    }

    public int getChannel() {
        return channel;
    }
}
