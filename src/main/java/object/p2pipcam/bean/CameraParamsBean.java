package object.p2pipcam.bean;

/**
 * One camera of the logged-in account, as the server's login reply lists it.
 */
public class CameraParamsBean {
    private String did;
    private String name;

    public CameraParamsBean(String did, String name) {
        this.did = did;
        this.name = name;
    }

    public String getDid() {
        return did;
    }

    public String getName() {
        return name;
    }
}
