/*
 * Holds one camera Wi-Fi configuration as plain fields that the Wi-Fi screen fills and reads. No
 * setter checks its input, so nulls, empty strings and any int are stored as given. Accessor names
 * differ in case and wording (SetIP, enableDHCP, isDHCPEnable, getDNS1), so callers must match
 * them exactly.
 */
package object.p2pipcam.bean;

/**
 * The camera's Wi-Fi settings as the Wi-Fi screen shows and edits them.
 */
public class WifiBean {
    private String ssid;
    private String passwd;
    /**
     * Whether the camera takes its address by DHCP; written with enableDHCP and read with
     * isDHCPEnable.
     */
    private boolean dhcp;
    private boolean wifiEnable;
    /**
     * The static address strings ip, netmask and gateway are kept exactly as passed, with no
     * format check.
     */
    private String ip;
    private String netmask;
    private String gateway;
    private String dns1;
    private String dns2;
    /** The encryption; SetEncrypt and setAuthtype both write it. */
    private String authtype;
    /**
     * channel and dbm0 are stored as given, so any int, including a negative signal level, is
     * accepted.
     */
    private int channel;
    private int dbm0;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void SetPasswd(String passwd) {
        this.passwd = passwd;
    }

    public boolean isDHCPEnable() {
        return dhcp;
    }

    public void enableDHCP(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public void enableWiFi(boolean enable) {
        this.wifiEnable = enable;
    }

    public String getIP() {
        return ip;
    }

    public void SetIP(String ip) {
        this.ip = ip;
    }

    public String getNetmask() {
        return netmask;
    }

    public void SetNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public void SetGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDNS1() {
        return dns1;
    }

    public String getDNS2() {
        return dns2;
    }

    public String getAuthtype() {
        return authtype;
    }

    public void setAuthtype(String authtype) {
        this.authtype = authtype;
    }

    public void SetEncrypt(String encrypt) {
        this.authtype = encrypt;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDbm0(int dbm0) {
        this.dbm0 = dbm0;
    }
}
