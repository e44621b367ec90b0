package com.pelmevia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the school's backend, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 that answers the endpoint paths the app calls under
 * Const.KaHO_URL, from the data it keeps in a {@link Store} seeded from stubs/backend/seed.json.
 * Each area's endpoints are registered by one class of the api package.
 * The app finds it through the system property kaho.backend.url.
 */
public class KaHOBackend {
    public static final String COOKIE = "KAHOSESSION";

    public interface Handler { JSONObject handle(Req req) throws Exception; }

    private static KaHOBackend sInstance;

    public final Store store = new Store();
    final Map<String, Handler> routes = new HashMap<>();
    final java.util.Set<String> openPaths = new java.util.HashSet<>();
    /** session token -> session data (User_Code, and School_Database for a school session). */
    final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    public final File files = new File("target/backend-files");
    /** The seed's own pictures and documents, served where the upload folder lacks a name. */
    final File seedFiles = new File("stubs/backend/files");
    private HttpServer server;
    private String url;

    private KaHOBackend() {
        new com.pelmevia.backend.api.LoginApi().register(this);
        new com.pelmevia.backend.api.CommonApi().register(this);
        new com.pelmevia.backend.api.TeacherApi().register(this);
        new com.pelmevia.backend.api.MediaApi().register(this);
        new com.pelmevia.backend.api.QualityApi().register(this);
        new com.pelmevia.backend.api.DashboardApi().register(this);
        new com.pelmevia.backend.api.CommunicationApi().register(this);
        new com.pelmevia.backend.api.ParentApi().register(this);
        new com.pelmevia.backend.api.DistrictApi().register(this);
        new com.pelmevia.backend.api.AcademicApi().register(this);
        new com.pelmevia.backend.api.ClassApi().register(this);
    }

    /** Starts the stand-in once per class loader (a previous loader's server on the port is stopped), seeded afresh. */
    public static synchronized KaHOBackend start() throws Exception {
        if (sInstance == null) {
            KaHOBackend b = new KaHOBackend();
            b.listen();
            sInstance = b;
        }
        sInstance.reset();
        return sInstance;
    }

    /** Back to the seed data, no sessions. */
    public synchronized void reset() throws Exception {
        store.load(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()), StandardCharsets.UTF_8));
        sessions.clear();
    }

    public String url() { return url; }

    /** Stops answering until the next start(). */
    public static synchronized void stop() {
        if (sInstance != null) sInstance.server.stop(0);
        sInstance = null;
    }

    private void listen() throws Exception {
        String prop = System.getProperty("kaho.backend.url");
        int port = prop == null ? 0 : URI.create(prop).getPort();
        Object old = System.getProperties().get("kaho.backend.server");
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        System.getProperties().put("kaho.backend.server", server);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("kaho.backend.url", url);
        files.mkdirs();
    }

    /** An endpoint for the signed-in user; without a session it answers ERR401. */
    public void on(String path, Handler h) {
        if (routes.put(path, h) != null) throw new IllegalStateException("registered twice: " + path);
    }

    /** An endpoint that needs no session. */
    public void open(String path, Handler h) {
        on(path, h);
        openPaths.add(path);
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] out;
            int status = HttpURLConnection.HTTP_OK;
            String type = "application/json; charset=utf-8";
            Req req = new Req(this, ex);
            if (path.startsWith("files/")) {
                File f = new File(files, path.substring(6));
                if (!f.isFile()) f = new File(seedFiles, path.substring(6));
                if (f.isFile()) {
                    out = Files.readAllBytes(f.toPath());
                    type = "application/octet-stream";
                } else {
                    status = HttpURLConnection.HTTP_NOT_FOUND;
                    out = new byte[0];
                }
            } else {
                Handler h = routes.get(path);
                if (h == null) h = routes.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
                JSONObject answer;
                if (h == null) {
                    status = HttpURLConnection.HTTP_NOT_FOUND;
                    answer = Req.failure("ERR404", "Unknown path " + path);
                } else {
                    req.parse();
                    answer = !openPaths.contains(path) && req.user() == null
                            ? Req.failure("ERR401", "Please log in again") : h.handle(req);
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (req.newCookie != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + req.newCookie + "; Path=/");
            ex.getResponseHeaders().add("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (Throwable t) {
            t.printStackTrace();
            try { ex.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    String openSession(String userCode) throws org.json.JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new JSONObject().put("User_Code", userCode));
        return token;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }
}
