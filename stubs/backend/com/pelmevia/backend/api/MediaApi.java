/*
 * Registers gallery and learning-resource handlers that read list params sent as Key[0], Key[1]
 * and so on, and filter repository rows. A row with Is_Private "1" is visible only to its creator,
 * and the class, subject, tag and media-type filters each pass when left empty. galleryRow and
 * lrRow turn stored rows into reply rows, adding file URLs and joining codes into names. A share
 * stores user or section codes, and reaches() matches a code directly or through a student's
 * Section_AY_Code. Uploads need the named file to exist in the backend's files folder. Page
 * replies are reversed to newest first.
 */
package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: the gallery (kahogallery/) and learning resources (learningresources/).
 * Tables: galleryRepo, galleryShare, lrRepo, lrShare.
 */
public class MediaApi {
    private static final String[] LR = {"Repo_ID", "File_Title", "File_Description", "File_Name", "File_Type", "URL", "Is_Private", "Views"};

    public void register(KaHOBackend b) {
        b.on("kahogallery/getFilesToShare", req -> page(req, galleryFiles(req), "GetFilesToShare", "No files in the gallery yet"));
        b.on("kahogallery/getGalleryRepoList", req -> galleryFiles(req).isEmpty() ? Req.failure("ERR100", "No files in the gallery yet")
                : Req.ok("GetGalleryRepoList", Store.array(galleryFiles(req))));
        b.on("kahogallery/updateGalleryFileViewCount", req -> count(req, "galleryRepo", "Gallery_Repo_ID", "View_Count"));
        b.on("kahogallery/addGalleryRepo", req -> {
            JSONArray files = new JSONArray(req.param("File_Detail"));
            for (int i = 0; i < files.length(); i++) {
                if (!uploaded(req, files.getJSONObject(i))) return Req.failure("ERR101", "Upload the file again");
            }
            for (int i = 0; i < files.length(); i++) {
                JSONObject f = files.getJSONObject(i);
                req.store.insert("galleryRepo", "Gallery_Repo_ID", new JSONObject().put("Created_By", req.userCode())
                        .put("Created_Date", today()).put("File_Title", f.optString("Attachment_Title"))
                        .put("File_Description", f.optString("Attachment_Description")).put("File_Name", f.optString("Name"))
                        .put("File_Type", type(f.optString("File_Original_Name"))).put("Is_Private", f.optString("Is_Attachment_Private", "0"))
                        .put("View_Count", "0"));
            }
            return Req.success(files.length() + " files added to the gallery");
        });
        b.on("kahogallery/addGalleryFileShare", req -> {
            List<String> users = list(req, "Users"), ids = list(req, "File_IDs");
            if (users.isEmpty() || ids.isEmpty()) return Req.failure("ERR102", "Select the files and the people to share with");
            for (String id : ids) {
                if (req.store.first("galleryRepo", "Gallery_Repo_ID", id) == null) return Req.failure("ERR103", "Unknown file " + id);
            }
            for (String id : ids) {
                req.store.insert("galleryShare", "Gallery_Share_ID", new JSONObject().put("Gallery_Repo_ID", id)
                        .put("Users", new JSONArray(users)).put("Comments", req.param("Comments"))
                        .put("Shared_By", req.userCode()).put("Shared_On", today()));
            }
            return Req.success("Shared");
        });
        b.on("kahogallery/getGallerySharedWithMe", req -> {
            String who = req.param("User_Code");
            if (!mine(req, who)) return Req.failure("ERR104", "Not allowed");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : req.store.where("galleryShare")) {
                JSONObject f = req.store.first("galleryRepo", "Gallery_Repo_ID", s.optString("Gallery_Repo_ID"));
                if (f != null && reaches(req, s.getJSONArray("Users"), who)) {
                    rows.add(galleryRow(req, f).put("Gallery_Share_ID", s.optString("Gallery_Share_ID")));
                }
            }
            return page(req, rows, "GetGallerySharedWithMe", "Nothing has been shared yet");
        });

        b.on("learningresources/GetAllResourcesFromRepo", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : req.store.where("lrRepo")) {
                if (visible(req, r) && matches(r, list(req, "Class_Code"), list(req, "Subject_Code"), list(req, "Tags"), req.param("Media_Type"))) {
                    JSONObject u = req.store.first("users", "User_Code", r.optString("Created_By"));
                    rows.add(lrRow(req, r).put("Shared_On", r.optString("Created_Date")).put("Shared_By", name(u)));
                }
            }
            return page(req, rows, "GetAllResourcesFromRepo", "No resources found");
        });
        b.on("learningresources/GetSharedResources", req -> {
            boolean byMe = req.param("IsCreatedByMe").equals("1");
            String who = req.params.containsKey("Student_Code") ? req.param("Student_Code") : req.userCode();
            if (!mine(req, who)) return Req.failure("ERR104", "Not allowed");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : req.store.where("lrShare")) {
                if (byMe ? !s.optString("Shared_By").equals(req.userCode()) : !reaches(req, s.getJSONArray("Users"), who)) continue;
                if (!inRange(s.optString("Shared_On"), req.param("From_Date"), req.param("To_Date"))) continue;
                JSONArray ids = s.getJSONArray("Repo_IDs");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject r = req.store.first("lrRepo", "Repo_ID", ids.getString(i));
                    if (r == null || !matches(r, List.of(), List.of(), list(req, "Tags"), req.param("Media_Type"))) continue;
                    rows.add(lrRow(req, r).put("Title", s.optString("Title")).put("Description", s.optString("Description"))
                            .put("Shared_On", s.optString("Shared_On")).put("Shared_By", name(req.store.first("users", "User_Code", s.optString("Shared_By"))))
                            .put("Shared_With_Users", names(req, s.getJSONArray("Users"))));
                }
            }
            return page(req, rows, "GetSharedResources", "No resources have been shared");
        });
        b.on("learningresources/AddLearningResourceFileView", req -> count(req, "lrRepo", "Repo_ID", "Views"));
        b.on("learningresources/AddLearningResourceRepo", req -> {
            JSONObject f = new JSONObject(req.param("UploadedAttachment").isEmpty() ? "{}" : req.param("UploadedAttachment"));
            if (!uploaded(req, f)) return Req.failure("ERR101", "Upload the file again");
            if (req.param("File_Title").isEmpty()) return Req.failure("ERR105", "Give the resource a title");
            JSONObject r = Store.pick(new JSONObject(req.params), "File_Title", "File_Description", "URL", "Is_Private");
            for (String k : new String[]{"Class_Code", "Subject_Code", "Tags"}) {
                r.put(k, new JSONArray(list(req, k)));
            }
            req.store.insert("lrRepo", "Repo_ID", r.put("Created_By", req.userCode()).put("Created_Date", today())
                    .put("File_Name", f.optString("Name")).put("File_Type", type(f.optString("File_Original_Name"))).put("Views", "0"));
            return Req.success("Resource added");
        });
        b.on("learningresources/AddLearningResource", req -> {
            List<String> users = list(req, "Users"), ids = list(req, "FileIDs");
            if (users.isEmpty() || ids.isEmpty()) return Req.failure("ERR102", "Select the files and the people to share with");
            for (String id : ids) {
                JSONObject r = req.store.first("lrRepo", "Repo_ID", id);
                if (r == null || !visible(req, r)) return Req.failure("ERR103", "Unknown resource " + id);
            }
            req.store.insert("lrShare", "LR_Share_ID", new JSONObject().put("Repo_IDs", new JSONArray(ids)).put("Users", new JSONArray(users))
                    .put("Title", req.param("Title")).put("Description", req.param("Description"))
                    .put("Shared_By", req.userCode()).put("Shared_On", today()));
            return Req.success("Resources shared");
        });
        b.on("learningresources/getFilesFromRepoById", req -> {
            JSONArray rows = new JSONArray();
            for (String id : req.param("Media_ID").split("[,|]")) {
                JSONObject r = req.store.first("lrRepo", "Repo_ID", id.trim());
                if (r != null && visible(req, r)) rows.put(Store.pick(lrRow(req, r), "Repo_ID", "File_Title", "File_Type", "File_Name_Path").put("View_Count", r.optString("Views")));
            }
            return rows.length() == 0 ? Req.failure("ERR106", "No media for this plan") : Req.ok("GetFilesFromRepoById", rows);
        });
        b.on("learningresources/GetLRCount", req -> {
            String who = req.param("User_Code"), day = req.param("Date");
            int n = req.store.where("lrRepo", "Created_By", who, "Created_Date", day).size() + req.store.where("lrShare", "Shared_By", who, "Shared_On", day).size();
            return Req.ok("GetLRCount", new JSONArray().put(new JSONObject().put("Transaction_Count", String.valueOf(n))));
        });
        b.on("learningresources/GetLearningResourcesFromRepo", req -> {
            JSONArray rows = new JSONArray();
            for (JSONObject r : req.store.where("lrRepo")) {
                if (visible(req, r) && matches(r, split(req.param("ClassCode")), split(req.param("SubjectCode")), split(req.param("Tags")), "")) {
                    rows.put(Store.pick(lrRow(req, r), "Repo_ID", "File_Title", "File_Type", "File_Name", "File_Name_Path", "File_Name_Path_Thumbnail"));
                }
            }
            return rows.length() == 0 ? Req.failure("ERR106", "No resources found") : Req.ok("GetLearningResourcesFromRepo", rows);
        });
    }

    /** Staff, classes (sections) and students to share with; a teacher (isHierarchy 1) gets the classes they teach and their students. */
    /** One page (PageNo, NoOfRec) of the rows, newest first, each with Total_Pages and Total_Records. */
    private static JSONObject page(Req req, List<JSONObject> rows, String key, String none) throws Exception {
        Collections.reverse(rows); // newest first
        return req.page(key, rows, none);
    }

    private static JSONObject count(Req req, String table, String id, String field) throws Exception {
        JSONObject row = req.store.first(table, id, req.param(id));
        if (row == null) return Req.failure("ERR103", "Unknown file");
        row.put(field, String.valueOf(Integer.parseInt(row.optString(field, "0")) + 1));
        return Req.success("");
    }

    /** The gallery files the user sees: everyone's public ones and their own. */
    private static List<JSONObject> galleryFiles(Req req) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : req.store.where("galleryRepo")) {
            if (f.optString("Is_Private").equals("0") || f.optString("Created_By").equals(req.userCode())) rows.add(galleryRow(req, f));
        }
        return rows;
    }

    /**
     * The files of UploadedAttachment and SharedAttachment (JSON arrays) as Attachment_XML rows (Name,
     * File_Original_Name, Name_Path, Type); a shared gallery file (Gallery_Repo_ID) or Learning Resources
     * file (Repo_ID) takes its type and address from the row it names.
     */
    static JSONArray attachments(Req req) throws Exception {
        JSONArray out = new JSONArray();
        for (String key : new String[]{"UploadedAttachment", "SharedAttachment"}) {
            if (!req.param(key).startsWith("[")) continue;
            JSONArray files = new JSONArray(req.param(key));
            for (int i = 0; i < files.length(); i++) {
                JSONObject f = files.getJSONObject(i), row = Store.pick(f, "Name", "File_Original_Name", "Name_Path", "Type");
                JSONObject gallery = f.optString("Source_Type").equals("GALLERY") ? req.store.first("galleryRepo", "Gallery_Repo_ID", f.optString("Gallery_Repo_ID")) : null;
                JSONObject lr = f.optString("Source_Type").equals("LR") ? req.store.first("lrRepo", "Repo_ID", f.optString("Repo_ID")) : null;
                JSONObject kept = gallery != null ? galleryRow(req, gallery) : lr != null ? lrRow(req, lr) : null;
                if (kept != null) row.put("Type", kept.optString("File_Type")).put("Name_Path", kept.optString("File_Name_Path"));
                out.put(row.put("Type", row.optString("Type").isEmpty() ? "IMAGE" : row.optString("Type")));
            }
        }
        return out;
    }

    private static JSONObject galleryRow(Req req, JSONObject f) throws Exception {
        String path = req.fileUrl(f.optString("File_Name"));
        return Store.pick(f, "Gallery_Repo_ID", "Created_Date", "File_Title", "File_Description", "File_Type", "Is_Private", "View_Count")
                .put("File_Name_Path", path).put("File_Link", path).put("File_Name_Path_Thumbnail", f.optString("File_Type").equals("IMAGE") ? path : "");
    }

    private static JSONObject lrRow(Req req, JSONObject r) throws Exception {
        JSONObject o = Store.pick(r, LR);
        String path = r.optString("File_Type").equals("LINK") ? r.optString("URL") : req.fileUrl(r.optString("File_Name"));
        return o.put("File_Name_Path", path).put("File_Name_Path_Thumbnail", r.optString("File_Type").equals("IMAGE") ? path : "")
                .put("Class_Name", joined(req, r.optJSONArray("Class_Code"), "classes", "Class_Code", "Class_Name"))
                .put("Subject_Name", joined(req, r.optJSONArray("Subject_Code"), "subjects", "Subject_Code", "Subject_Name"))
                .put("Tag_Name", joined(req, r.optJSONArray("Tags"), "tags", "Option_Value", "Option_Text"));
    }

    private static String joined(Req req, JSONArray codes, String table, String code, String text) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject row = req.store.first(table, code, codes.getString(i));
            if (row != null) out.add(row.optString(text));
        }
        return String.join(",", out);
    }

    private static String names(Req req, JSONArray codes) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < codes.length(); i++) {
            String c = codes.getString(i);
            JSONObject u = req.store.first("users", "User_Code", c), s = req.store.first("students", "Student_Code", c),
                    sec = req.store.first("sections", "Section_AY_Code", c);
            out.add(u != null ? name(u) : s != null ? s.optString("Student_Name") : sec != null ? CommonApi.sectionName(req.store, c) : c);
        }
        return String.join(", ", out);
    }

    private static String name(JSONObject u) {
        return u == null ? "" : (u.optString("First_Name") + " " + u.optString("Last_Name")).trim();
    }

    /** The code is the user's own, or, for a parent, one of their kids. */
    private static boolean mine(Req req, String code) throws Exception {
        return code.equals(req.userCode()) || !req.store.where("students", "Student_Code", code, "Parent_Code", req.userCode()).isEmpty();
    }

    /** A share reaches the code directly, or a student through their class. */
    static boolean reaches(Req req, JSONArray users, String code) throws Exception {
        JSONObject kid = req.store.first("students", "Student_Code", code);
        for (int i = 0; i < users.length(); i++) {
            if (users.getString(i).equals(code) || (kid != null && users.getString(i).equals(kid.optString("Section_AY_Code")))) return true;
        }
        return false;
    }

    /** Is_Private 0 (all) and 2 (school) are seen by everyone here; 1 only by its owner. */
    private static boolean visible(Req req, JSONObject r) {
        return !r.optString("Is_Private").equals("1") || r.optString("Created_By").equals(req.userCode());
    }

    private static boolean matches(JSONObject r, List<String> classes, List<String> subjects, List<String> tags, String mediaType) {
        return any(r.optJSONArray("Class_Code"), classes) && any(r.optJSONArray("Subject_Code"), subjects)
                && any(r.optJSONArray("Tags"), tags) && (mediaType.isEmpty() || r.optString("File_Type").equals(mediaType));
    }

    private static boolean any(JSONArray have, List<String> wanted) {
        if (wanted.isEmpty()) return true;
        for (int i = 0; have != null && i < have.length(); i++) {
            if (wanted.contains(have.optString(i))) return true;
        }
        return false;
    }

    private static boolean inRange(String date, String from, String to) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        return (from.isEmpty() || !f.parse(date).before(f.parse(from))) && (to.isEmpty() || !f.parse(date).after(f.parse(to)));
    }

    /** The values of a list param sent as Key[0], Key[1], … (or Key="" when empty). */
    private static List<String> list(Req req, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; req.params.containsKey(key + "[" + i + "]"); i++) out.add(req.param(key + "[" + i + "]"));
        return out;
    }

    private static List<String> split(String pipes) {
        return pipes.isEmpty() ? List.of() : Arrays.asList(pipes.split("\\|"));
    }

    /** The uploaded file the object names is on the server. */
    private static boolean uploaded(Req req, JSONObject f) {
        return !f.optString("Name").isEmpty() && new File(req.backend.files, f.optString("Name")).isFile();
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(ext)) return "IMAGE";
        if (Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm").contains(ext)) return "VIDEO";
        if (Arrays.asList("mp3", "wav", "m4a", "aac", "ogg", "amr").contains(ext)) return "AUDIO";
        return "DOCS";
    }

    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
    }
}
