package com.pelmevia.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the backend stand-in: one request, its form or multipart params, its session and the answers it builds. */
public class Req {
    public final KaHOBackend backend;
    public final Store store;
    public final String path;
    public final Map<String, String> params = new HashMap<>();
    /** Uploaded files by part name: the stored file's name under the backend's files folder. */
    public final Map<String, String[]> files = new HashMap<>();
    private final HttpExchange ex;
    String newCookie;
    private String token;

    Req(KaHOBackend backend, HttpExchange ex) {
        this.backend = backend;
        this.store = backend.store;
        this.ex = ex;
        this.path = ex.getRequestURI().getPath().substring(1);
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split("[;,]")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(KaHOBackend.COOKIE)) token = kv[1];
            }
        }
    }

    void parse() throws Exception {
        KaHOBackend.parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = KaHOBackend.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            KaHOBackend.parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private void parseMultipart(byte[] body, String boundary) throws Exception {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (name == null) continue;
            if (fileName == null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                String stored = System.nanoTime() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(new File(backend.files, stored).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                files.put(name, new String[]{stored, fileName});
            }
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The session's data, or null without a valid session. */
    public JSONObject session() {
        return token == null ? null : backend.sessions.get(token);
    }

    /** The signed-in user's row, or null. */
    public JSONObject user() {
        JSONObject s = session();
        return s == null ? null : store.first("users", "User_Code", s.optString("User_Code"));
    }

    public String userCode() {
        JSONObject u = user();
        return u == null ? "" : u.optString("User_Code");
    }

    /** Signs the given user in: a new session whose cookie goes back with this answer. */
    public void login(String userCode) throws org.json.JSONException {
        newCookie = backend.openSession(userCode);
    }

    public void logout() {
        if (token != null) backend.sessions.remove(token);
    }

    /** The file's address as the app reads it back (Name_Path). */
    public String fileUrl(String stored) {
        return backend.url() + "files/" + stored;
    }

    public static JSONObject success(String cusmsg) throws org.json.JSONException {
        return new JSONObject().put("msg", "Success").put("code", "SUC001").put("cusmsg", cusmsg);
    }

    /** {"msg":"Success","code":"SUC001","cusmsg":"", key: rows} */
    public static JSONObject ok(String key, JSONArray rows) throws org.json.JSONException {
        return success("").put(key, rows);
    }

    public static JSONObject failure(String code, String cusmsg) throws org.json.JSONException {
        return new JSONObject().put("msg", "Failure").put("code", code).put("cusmsg", cusmsg);
    }

    /** The rows under the key, or a failure whose cusmsg the screens show as their no-data text. */
    public static JSONObject list(String key, List<JSONObject> rows, String none) throws org.json.JSONException {
        return rows.isEmpty() ? failure("ERR100", none) : ok(key, Store.array(rows));
    }

    /** The page PageNo (from 1) of NoOfRec rows (10 unless sent), each a copy carrying Total_Pages and Total_Records; an empty page is a failure. */
    public JSONObject page(String key, List<JSONObject> rows, String none) throws org.json.JSONException {
        int size = Math.max(1, number(param("NoOfRec"), 10)), no = Math.max(1, number(param("PageNo"), 1));
        List<JSONObject> out = new ArrayList<>();
        for (int i = (no - 1) * size; i < Math.min(rows.size(), no * size); i++) {
            out.add(new JSONObject(rows.get(i).toString()).put("Total_Pages", String.valueOf((rows.size() + size - 1) / size))
                    .put("Total_Records", String.valueOf(rows.size())));
        }
        return list(key, out, none);
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
