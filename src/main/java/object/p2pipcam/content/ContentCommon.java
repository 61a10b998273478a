package object.p2pipcam.content;

/**
 * Result codes of the camera server's account actions ("resultcode"); 5 is success.
 */
public class ContentCommon {
    public static final int severerror = 1;
    public static final int passworderror = 2;
    public static final int usernamerror = 3;
}
