/*
 * Stand-in for the P2P camera server and the cameras behind it, so the app can be tried and
 * tested without them. It answers the HTTP actions that the app calls under /app/: userLogin,
 * userRegister, forgetPassword, and cmd (a command for one camera, answered as that camera).
 * Accounts and their cameras come from accounts.txt beside this file; registrations and password
 * resets live in memory. Each camera keeps its own colour, encode and Wi-Fi settings as the JSON
 * it answers with: a get returns what is stored, a set stores what was sent.
 *
 * Run: java stubs/CameraServer.java <port> [accounts file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CameraServer {

    /** Result codes as the app reads them (its ContentCommon); 5 is success. */
    static final int OK = 5, SERVER_ERROR = 1, PASSWORD_ERROR = 2, USERNAME_ERROR = 3;

    public static final String DEFAULT_COLOUR = "{\"CamColorCfg\":{\"Brightness\":128,\"Contrast\":128,"
            + "\"Saturtion\":128,\"Acutance\":128,\"Chroma\":128,\"SetDefault\":false}}";
    static final String RESOLUTIONS = "\"VideoResolutionOpt\":[{\"Witdh\":1920,\"Height\":1080},"
            + "{\"Witdh\":1280,\"Height\":720},{\"Witdh\":640,\"Height\":360}]";
    static final String DEFAULT_ENCODE = "{\"VideoEncodeCfg\":{\"VideoEncode\":["
            + "{\"Encode\":\"H264\",\"OpionEncode\":[\"H264\",\"H265\"],\"RateCtrl\":0,\"Witdh\":1920,"
            + "\"Height\":1080," + RESOLUTIONS + ",\"PicQuantity\":2,\"FrameRate\":25,\"IFrame\":50},"
            + "{\"Encode\":\"H264\",\"OpionEncode\":[\"H264\"],\"RateCtrl\":1,\"Witdh\":640,"
            + "\"Height\":360," + RESOLUTIONS + ",\"PicQuantity\":4,\"FrameRate\":15,\"IFrame\":30}]}}";
    static final String DEFAULT_WIFI = "{\"WiFiConfig\":{\"WirelessEnable\":true,\"WirelessStatus\":1,"
            + "\"SsidSetMode\":\"manual\",\"EncType\":\"WPA2-AES\",\"SSID\":\"HomeNet\",\"Password\":\"home-pass\","
            + "\"DhcpEnble\":true,\"IP\":\"192.168.1.20\",\"Netmask\":\"255.255.255.0\",\"Getway\":\"192.168.1.1\"}}";

    /** One camera and its settings. */
    public static class Camera {
        public final String did, name;
        public String colour = DEFAULT_COLOUR, encode = DEFAULT_ENCODE, wifi = DEFAULT_WIFI;
        public int reboots;

        Camera(String did, String name) {
            this.did = did;
            this.name = name;
        }
    }

    static class Account {
        final String password;
        final List<Camera> cameras = new ArrayList<>();

        Account(String password) {
            this.password = password;
        }
    }

    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Camera> cameras = new ConcurrentHashMap<>();
    /** Accounts whose password reset was asked for. */
    public final Set<String> resets = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public CameraServer(int port, Path accountsFile) throws IOException {
        for (String line : Files.readAllLines(accountsFile)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            Account account = new Account(fields[1]);
            for (String entry : fields[2].split(",")) {
                String[] camera = entry.split("=", 2);
                Camera c = new Camera(camera[0], camera[1]);
                cameras.put(c.did, c);
                account.cameras.add(c);
            }
            accounts.put(fields[0], account);
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/app/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        String action = exchange.getRequestURI().getPath().substring("/app/".length());
        String body;
        switch (action) {
            case "userLogin.action":
                body = login(query.get("username"), query.get("mPassword"));
                break;
            case "userRegister.action":
                Account added = new Account(query.get("password"));
                body = result(accounts.putIfAbsent(query.get("username"), added) == null ? OK : USERNAME_ERROR);
                break;
            case "forgetPassword.action":
                body = forget(query.get("username"));
                break;
            case "cmd.action":
                body = command(query.get("did"), Integer.parseInt(query.get("cmd")), query.get("json"));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String login(String user, String password) {
        Account account = accounts.get(user);
        if (account == null) {
            return result(USERNAME_ERROR);
        }
        if (!account.password.equals(password)) {
            return result(PASSWORD_ERROR);
        }
        StringBuilder devices = new StringBuilder();
        for (Camera c : account.cameras) {
            devices.append(devices.length() > 0 ? "," : "").append("{\"did\":").append(quote(c.did))
                    .append(",\"name\":").append(quote(c.name)).append('}');
        }
        return "{\"resultcode\":" + OK + ",\"devices\":[" + devices + "]}";
    }

    private String forget(String user) {
        if (!accounts.containsKey(user)) {
            return result(USERNAME_ERROR);
        }
        resets.add(user);
        System.out.println("password reset requested for " + user);
        return result(OK);
    }

    /** Runs cmd on camera did and answers {"cmd":reply code,"json":the camera's reply}. */
    private String command(String did, int cmd, String json) {
        Camera c = cameras.get(did);
        if (c == null) {
            return result(SERVER_ERROR);
        }
        synchronized (c) {
            switch (cmd) {
                case 1040:
                    c.reboots++;
                    System.out.println(did + " is rebooting");
                    return reply(1041, "{}");
                case 1050:
                    c.wifi = c.wifi.replaceFirst("\"WirelessEnable\":(true|false)",
                            "\"WirelessEnable\":" + isTrue(json, "WirelessEnable"));
                    return reply(1051, c.wifi);
                case 1054:
                    c.encode = json;
                    return reply(1055, c.encode);
                case 1056:
                    return reply(1057, c.encode);
                case 1494:
                    c.colour = isTrue(json, "SetDefault") ? DEFAULT_COLOUR : json;
                    return reply(1495, c.colour);
                case 1496:
                    return reply(1497, c.colour);
                default:
                    return result(SERVER_ERROR);
            }
        }
    }

    private static boolean isTrue(String json, String key) {
        return json.matches("(?s).*\"" + key + "\"\\s*:\\s*true.*");
    }

    private static String reply(int cmd, String json) {
        return "{\"cmd\":" + cmd + ",\"json\":" + json + "}";
    }

    private static String result(int code) {
        return "{\"resultcode\":" + code + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        CameraServer server = new CameraServer(Integer.parseInt(args[0]),
                Path.of(args.length > 1 ? args[1] : "stubs/accounts.txt"));
        System.out.println("camera server stand-in listening on port " + server.port());
    }
}
