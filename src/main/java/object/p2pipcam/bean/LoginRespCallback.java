package object.p2pipcam.bean;

/**
 * Told the outcome of BridgeService.LoginToServer: 1 logged in, 2 wrong password, 0 anything else.
 */
public interface LoginRespCallback {
    void LoginResp(int resp);
}
