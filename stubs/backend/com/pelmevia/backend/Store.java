package com.pelmevia.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: its data, tables of JSON rows by name, seeded from
 * stubs/backend/seed.json; what the app posts is stored here.
 */
public class Store {
    private JSONObject tables = new JSONObject();

    synchronized void load(String seed) throws JSONException {
        tables = new JSONObject(seed);
    }

    /** The rows of a table (created empty when missing). */
    public synchronized JSONArray table(String name) throws JSONException {
        JSONArray t = tables.optJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            tables.put(name, t);
        }
        return t;
    }

    /** Rows whose fields equal the given field/value pairs. */
    public synchronized List<JSONObject> where(String name, String... fieldValues) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray t = table(name);
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.getJSONObject(i);
            boolean match = true;
            for (int k = 0; k + 1 < fieldValues.length && match; k += 2) {
                match = row.optString(fieldValues[k]).equals(fieldValues[k + 1]);
            }
            if (match) out.add(row);
        }
        return out;
    }

    public synchronized JSONObject first(String name, String... fieldValues) {
        try {
            List<JSONObject> rows = where(name, fieldValues);
            return rows.isEmpty() ? null : rows.get(0);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Adds a row, giving it the next number in idField when it has none; returns the row. */
    public synchronized JSONObject insert(String name, String idField, JSONObject row) throws JSONException {
        if (idField != null && row.optString(idField).isEmpty()) row.put(idField, nextId(name, idField));
        table(name).put(row);
        return row;
    }

    public synchronized String nextId(String name, String idField) throws JSONException {
        long max = 0;
        JSONArray t = table(name);
        for (int i = 0; i < t.length(); i++) {
            try {
                max = Math.max(max, Long.parseLong(t.getJSONObject(i).optString(idField).replaceAll("\\D", "")));
            } catch (NumberFormatException ignored) { }
        }
        return String.valueOf(max + 1);
    }

    /** Removes the rows the test accepts; returns how many went. */
    public synchronized int remove(String name, Predicate<JSONObject> test) throws JSONException {
        JSONArray t = table(name);
        JSONArray kept = new JSONArray();
        int n = 0;
        for (int i = 0; i < t.length(); i++) {
            if (test.test(t.getJSONObject(i))) n++;
            else kept.put(t.get(i));
        }
        tables.put(name, kept);
        return n;
    }

    /** A copy of the row holding only the given fields (missing ones as ""). */
    public static JSONObject pick(JSONObject row, String... fields) throws JSONException {
        JSONObject o = new JSONObject();
        for (String f : fields) o.put(f, row.opt(f) == null ? "" : row.opt(f));
        return o;
    }

    public static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(r);
        return a;
    }

    /** Copies every param into the row. */
    public static JSONObject fill(JSONObject row, java.util.Map<String, String> params) throws JSONException {
        for (java.util.Map.Entry<String, String> e : params.entrySet()) row.put(e.getKey(), e.getValue());
        return row;
    }
}
