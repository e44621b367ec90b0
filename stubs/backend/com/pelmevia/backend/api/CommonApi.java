package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: the common lookups every area's pickers fill from (kahocommon/, classes,
 * subjects, teachers, tags, months, grades, users), device registration and file uploads.
 */
public class CommonApi {
    public void register(KaHOBackend b) {
        lookups(b);
        b.on("kahocommon/GetConfig", req -> Req.ok("GetConfig", req.store.table("config")));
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

    // ---- lookups: classes, subjects, teachers, tags, months, grades, users ----

    private void lookups(KaHOBackend b) {
        // A user's (userCode, else the signed-in user's) sections: IsMine "1" or "" those they are class teacher of or
        // teach by the timetable, "0" the others.
        b.on("classdetails/classSectionListByUser", req -> {
            String who = req.param("userCode").isEmpty() ? req.userCode() : req.param("userCode");
            JSONArray out = new JSONArray();
            for (JSONObject s : req.store.where("sections")) {
                String say = s.optString("Section_AY_Code");
                boolean mine = s.optString("Class_Teacher").equals(who) || req.store.first("timetable", "Teacher_Code", who, "Section_AY_Code", say) != null;
                if (mine != req.param("IsMine").equals("0")) out.put(option(say, sectionName(req.store, say)));
            }
            return Req.ok("ClassSectionListByUser", out);
        });
        b.on("classdetails/GetClassSectionList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : req.store.where("sections")) rows.add(option(s.optString("Section_AY_Code"), sectionName(req.store, s.optString("Section_AY_Code"))));
            return Req.list("GetClassSectionList", rows, "No classes found");
        });
        // All classes (IsAll "1", or no userCode), else those the teacher userCode has a section of.
        b.on("classdetails/GetClassList", req -> {
            String who = req.param("userCode");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : req.store.where("classes")) {
                boolean taught = false;
                for (JSONObject s : req.store.where("sections", "Class_Code", c.optString("Class_Code"))) {
                    taught |= s.optString("Class_Teacher").equals(who) || req.store.first("timetable", "Teacher_Code", who, "Section_AY_Code", s.optString("Section_AY_Code")) != null;
                }
                if (req.param("IsAll").equals("1") || who.isEmpty() || taught) rows.add(option(c.optString("Class_Code"), c.optString("Class_Name")));
            }
            return Req.list("GetClassList", rows, "No classes found");
        });
        b.on("subject/GetSubjectList", req -> Req.list("GetSubjectList", subjects(req, "", "", ""), "No subjects found"));
        // A section's subjects: those of the teacher userCode, else of the signed-in user for IsMine "1", else all taught there.
        b.on("subject/GetSubjectListBySAY", req -> {
            String teacher = !req.param("userCode").isEmpty() ? req.param("userCode") : req.param("IsMine").equals("1") ? req.userCode() : "";
            List<JSONObject> rows = subjects(req, teacher, req.param("Section_AY_Code"), "");
            for (JSONObject r : rows) r.put("Subject_Code", r.optString("Option_Value")).put("Subject_Name", r.optString("Option_Text"));
            return Req.list("GetSubjectListBySAY", rows, "No subjects found");
        });
        // The signed-in user's subjects in the section; all subjects where they teach none (a period taken for another teacher).
        b.on("subject/GetSubjectListByUser", req -> {
            List<JSONObject> rows = subjects(req, req.userCode(), req.param("SAY_Code"), "");
            return Req.list("GetSubjectListByUser", rows.isEmpty() ? subjects(req, "", "", "") : rows, "No subjects found");
        });
        // A class's subjects: those the teacher userCode has there, or all taught there without one.
        b.on("subject/GetSubjectListByClass", req ->
                Req.list("GetSubjectListByClass", subjects(req, req.param("userCode"), "", req.param("Class_Code")), "No subjects found"));
        // The school's staff (of the school session for a management user); without the user for Is_Heirarchy "1".
        b.on("teacher/GetTeachersList", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject u : staff(req)) {
                if (!req.param("Is_Heirarchy").equals("1") || !u.optString("User_Code").equals(req.userCode())) out.put(option(u.optString("User_Code"), userName(req.store, u.optString("User_Code"))));
            }
            return Req.ok("GetTeachersList", out);
        });
        b.on("kahocommon/GetTeachersWithGroup", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : staff(req)) if (!u.optString("User_Code").equals(req.userCode())) rows.add(option(u.optString("User_Code"), userName(req.store, u.optString("User_Code"))));
            return Req.list("GetTeachersWithGroup", rows, "No teachers found");
        });
        b.on("kahocommon/getUserList", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject u : req.store.where("users", "School_Code", req.user().optString("School_Code"))) out.put(option(u.optString("User_Code"), userName(req.store, u.optString("User_Code"))));
            return Req.ok("GetUserList", out);
        });
        b.on("kahocommon/GetAllUserListWithGroup", CommonApi::members);
        // The tags of an object type (the last part of the path).
        b.on("kahocommon/GetTags/*", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : req.store.where("tags", "Object_Type", req.path.substring(req.path.lastIndexOf('/') + 1))) rows.add(Store.pick(t, "Option_Value", "Option_Text"));
            return Req.list("GetTags", rows, "No tags");
        });
        // The rating characteristics grouped by type: an array per type, each row carrying its Type.
        b.on("kahocommon/GetCharacteristicsList", req -> {
            JSONArray byType = new JSONArray();
            List<String> types = new ArrayList<>();
            for (JSONObject c : req.store.where("characteristics")) if (!types.contains(c.optString("Type"))) types.add(c.optString("Type"));
            for (String t : types) byType.put(Store.array(req.store.where("characteristics", "Type", t)));
            return Req.ok("GetCharacteristicsList", new JSONArray().put(new JSONObject().put("Type_ID", byType)));
        });
        b.on("kahocommon/GetMonths", req -> Req.ok("GetMonths", months(req)));
        b.on("kahocommon/getGrades", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : req.store.where("gradeBands")) out.put(option(g.optString("Grade"), g.optString("Grade")));
            return Req.ok("GetGrades", out);
        });
    }

    /** Users to share with or ask (teachers, principals, parents), then the sections (all, or for a teacher with isHierarchy "1" their own) and their students. */
    private static JSONObject members(Req req) throws Exception {
        boolean all = !req.param("isHierarchy").equals("1") || !req.user().optString("User_Type").equals("TEACH");
        JSONArray out = new JSONArray();
        for (JSONObject u : req.store.where("users")) {
            String t = u.optString("User_Type");
            if ((t.equals("TEACH") || t.equals("PRINCIPAL") || t.equals("PARENT")) && !u.optString("User_Code").equals(req.userCode())) out.put(option(u.optString("User_Code"), userName(req.store, u.optString("User_Code"))));
        }
        List<String> mine = new ArrayList<>();
        for (JSONObject s : req.store.where("sections")) {
            String code = s.optString("Section_AY_Code");
            if (all || s.optString("Class_Teacher").equals(req.userCode()) || !req.store.where("timetable", "Section_AY_Code", code, "Teacher_Code", req.userCode()).isEmpty()) {
                mine.add(code);
                out.put(option(code, sectionName(req.store, code)));
            }
        }
        for (JSONObject s : req.store.where("students")) {
            if (mine.contains(s.optString("Section_AY_Code"))) out.put(option(s.optString("Student_Code"), s.optString("Student_Name")));
        }
        return Req.ok("GetAllUserListWithGroup", out);
    }

    /** The twelve months of the session's academic year (from April) as Option_Value (1-12) and Option_Text ("April 2026"). */
    static JSONArray months(Req req) throws Exception {
        String ay = req.session().optString("AY_Code", req.store.first("academicYears", "Current", "1").optString("AY_Code"));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(ay.substring(0, 4)), Calendar.APRIL, 1);
        JSONArray months = new JSONArray();
        for (int i = 0; i < 12; i++, c.add(Calendar.MONTH, 1)) {
            months.put(option("" + (c.get(Calendar.MONTH) + 1), new SimpleDateFormat("MMMM yyyy").format(c.getTime())));
        }
        return months;
    }

    /** The subjects as options, by the timetable: of a teacher, a section, a class ("" for any); every subject when all three are "". */
    private static List<JSONObject> subjects(Req req, String teacher, String say, String classCode) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : req.store.where("subjects")) {
            boolean taught = teacher.isEmpty() && say.isEmpty() && classCode.isEmpty();
            for (JSONObject t : req.store.where("timetable", "Subject_Code", s.optString("Subject_Code"))) {
                JSONObject sec = req.store.first("sections", "Section_AY_Code", t.optString("Section_AY_Code"));
                taught |= (teacher.isEmpty() || teacher.equals(t.optString("Teacher_Code"))) && (say.isEmpty() || say.equals(t.optString("Section_AY_Code")))
                        && (classCode.isEmpty() || sec != null && classCode.equals(sec.optString("Class_Code")));
            }
            if (taught) rows.add(option(s.optString("Subject_Code"), s.optString("Subject_Name")));
        }
        return rows;
    }

    /** The teachers and principal of the user's school, or of the school session's school. */
    static List<JSONObject> staff(Req req) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONObject session = req.store.first("school", "School_Database", req.session().optString("School_Database"));
        for (JSONObject u : req.store.where("users", "School_Code", session != null ? session.optString("School_Code") : req.user().optString("School_Code"))) {
            if (u.optString("User_Type").equals("TEACH") || u.optString("User_Type").equals("PRINCIPAL")) out.add(u);
        }
        return out;
    }

    /** A section as the pickers show it: the class and the section ("6A"). */
    static String sectionName(Store store, String say) {
        JSONObject s = store.first("sections", "Section_AY_Code", say);
        JSONObject c = s == null ? null : store.first("classes", "Class_Code", s.optString("Class_Code"));
        return s == null ? "" : (c == null ? "" : c.optString("Class_Name")) + s.optString("Section_Name");
    }

    static String userName(Store store, String code) {
        JSONObject u = store.first("users", "User_Code", code);
        return u == null ? "" : (u.optString("First_Name") + " " + u.optString("Last_Name")).trim();
    }

    static JSONObject option(String value, String text) throws Exception {
        return new JSONObject().put("Option_Value", value).put("Option_Text", text);
    }
}
