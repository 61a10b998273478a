/*
 * Fetches text from the camera server over HTTP and encodes query values. getJsonData buffers the
 * whole response and decodes it as UTF-8. Any IOException turns into "", so a caller cannot tell a
 * failure from an empty body.
 */
package object.p2pipcam.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP helpers for the camera server.
 */
public class String_StreamTools {
    private static final String TAG = "String_StreamTools";

    /**
     * GETs url and returns the body, or "" when the request fails. Call it off the main thread.
     */
    public static String getJsonData(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Five seconds to connect and ten per read; a timeout throws SocketTimeoutException,
            // an IOException, so it ends in the catch and yields "".
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // HttpURLConnection throws here for 4xx and 5xx statuses, so error pages also come
            // back as "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "request failed: " + e);
            return "";
        } finally {
            // Runs on both the success and failure paths, so the connection is released either
            // way.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * value encoded for a URL's query.
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
