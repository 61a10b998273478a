package object.p2pipcam.utils;

/**
 * A screen's receiver for camera replies, registered with BridgeService.setServiceStub.
 */
public abstract class ServiceStub {
    public abstract void onMessageRecieve(String did, int msgType, String json);
}
