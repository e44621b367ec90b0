package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in: the common lookups (kahocommon/), device registration and file uploads. */
public class CommonApi {
    public void register(KaHOBackend b) {
        // One config row: the seed's, with the keys the seed parts add in rows of their own.
        b.on("kahocommon/GetConfig", req -> {
            JSONObject config = new JSONObject();
            JSONArray rows = req.store.table("config");
            for (int i = 0; i < rows.length(); i++) {
                for (java.util.Iterator<String> k = rows.getJSONObject(i).keys(); k.hasNext(); ) {
                    String key = k.next();
                    config.put(key, rows.getJSONObject(i).get(key));
                }
            }
            return Req.ok("GetConfig", new JSONArray().put(config));
        });
        b.on("kahocommon/getMDMReasons", req -> Req.ok("GetMDMReasons", req.store.table("mdmReasons")));
        b.on("kahocommon/getAcademicYearList", req -> Req.ok("GetAcademicYearList", req.store.table("academicYears")));
        b.on("kahocommon/changeAYCode", req -> {
            String ay = req.param("ayCode");
            if (req.store.first("academicYears", "AY_Code", ay) == null) return Req.failure("ERR004", "Unknown academic year");
            req.session().put("AY_Code", ay);
            return Req.success("Academic year changed").put("ChangeAYYear", new JSONObject().put("ayCode", ay));
        });
        b.open("kahocommon/getLatestAppVersion", req -> Req.ok("GetLatestAppVersion", req.store.table("appVersion")));
        b.on("notification/registerDeviceId", req -> {
            req.store.remove("devices", d -> d.optString("Device_ID").equals(req.param("Device_ID")));
            req.store.insert("devices", null, Store.fill(new JSONObject(), req.params).put("User_Code", req.userCode()));
            return Req.success("Device registered");
        });
        // Every upload URL is upload/<Key>; the answer carries the stored file under that key.
        b.on("upload/*", req -> {
            JSONArray stored = new JSONArray();
            for (Map.Entry<String, String[]> f : req.files.entrySet()) {
                String name = f.getValue()[0], original = f.getValue()[1];
                String type = original.contains(".") ? original.substring(original.lastIndexOf('.') + 1) : "";
                stored.put(new JSONObject().put("Name", name).put("File_Original_Name", original)
                        .put("Type", type).put("Name_Path", req.fileUrl(name)));
            }
            if (stored.length() == 0) return Req.failure("ERR005", "No file received");
            return Req.success("File uploaded").put(req.path.substring(req.path.indexOf('/') + 1), stored);
        });
    }
}
