/*
 * Stand-in for the servers this project talks to (not rebuilt here): the ad SDK's server (init and
 * reports) and the game's CDN (config, version file and game page). Plain HTTP on loopback.
 *   POST /ad/init    {appId, deviceId, sign}: sign = MD5 hex of appId + deviceId + the app's sign key;
 *                    answers the app's four ad maps from apps.json, or an error code and message.
 *   POST /ad/report  one ad event; printed and kept.
 *   GET  anything else: a file under www/, with ${host} read as the host the request was sent to.
 * Run: mvn -q exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=compile [-Dexec.args=PORT]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int PORT = 18765;
    private static final File HOME = new File("stubs/standin");
    private static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server on http://127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : PORT));
    }

    /** Starts the server once in this JVM (port 0: any free port); later calls only return its port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StandInServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static List<JSONObject> reports() {
        return reports;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/ad/init")) {
                send(ex, 200, "application/json", init(readJson(ex)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ad/report")) {
                JSONObject report = readJson(ex);
                System.out.println("report: " + report);
                reports.add(report);
                send(ex, 200, "application/json", answer(0, "ok").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(HOME, "www" + path);
                if (path.contains("..") || !file.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                            .replace("${host}", ex.getRequestHeaders().getFirst("Host"));
                    send(ex, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "application/json",
                            body.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject init(JSONObject req) throws Exception {
        String appId = req.optString("appId");
        JSONArray apps = new JSONArray(new String(Files.readAllBytes(new File(HOME, "apps.json").toPath()),
                StandardCharsets.UTF_8));
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("appId").equals(appId)) {
                String sign = md5(appId + req.optString("deviceId") + app.getString("signKey"));
                if (!sign.equals(req.optString("sign"))) {
                    return answer(1002, "bad sign");
                }
                return answer(0, "ok").put("data", app.getJSONObject("maps"));
            }
        }
        return answer(1001, "unknown app");
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static JSONObject answer(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject readJson(HttpExchange ex) throws Exception {
        return new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
