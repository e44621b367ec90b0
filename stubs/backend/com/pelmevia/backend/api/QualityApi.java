package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: classroom observations (classroomobservation/), quality checks
 * (qualityaspect/) and feedback surveys (survey/).
 */
public class QualityApi {
    private static final String DATE = "dd/MM/yyyy";

    public void register(KaHOBackend b) {
        // Classroom observations: the templates, the observations with their answers and comments.
        b.on("classroomobservation/GetClassRoomObservationList", req -> req.page("GetClassRoomObservationList",
                templates(req, "OBSERVATION", null), "No observation templates found"));
        b.on("classroomobservation/AddClassRoomObservation", this::addObservation);
        b.on("classroomobservation/GetMyClassRoomObservation", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : req.store.where("observations")) if (sees(req, o)) rows.add(0, observationRow(req, o));
            return req.page("GetMyClassRoomObservation", rows, "No observations found");
        });
        b.on("classroomobservation/GetUserInput/*", req -> {
            JSONObject o = req.store.first("observations", "Observation_ID", req.path.substring(req.path.lastIndexOf('/') + 1));
            if (o == null || !sees(req, o)) return Req.failure("ERR004", "Observation not found");
            return Req.ok("GetUserInput", new JSONArray().put(new JSONObject().put("XMLData",
                    new JSONArray().put(new JSONObject().put("Question", questions(o.optString("User_Input")))))));
        });
        b.on("classroomobservation/GetClassRoomObservationComments", req -> {
            JSONObject o = req.store.first("observations", "Observation_ID", req.param("ObservationID"));
            if (o == null || !sees(req, o)) return Req.failure("ERR004", "Observation not found");
            List<JSONObject> rows = req.store.where("observationComments", "Observation_ID", req.param("ObservationID"));
            return Req.ok("GetClassRoomObservationComments", Store.array(rows));
        });
        b.on("classroomobservation/AddClassRoomObservationComment", this::addComment);

        // Quality checks: what is due, the students, the checklist per student, the checks done.
        b.on("qualityaspect/getQualityCheckList", this::dueChecks);
        b.on("qualityaspect/getStudentListQuality", this::studentsToCheck);
        b.on("qualityaspect/qualityDetailAdd", this::addCheck);
        b.on("qualityaspect/getQualityListForUser", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : req.store.where("qualityChecks", "Created_By", req.userCode())) {
                if (matches(req, c, "Teacher_Code", "Section_AY_Code", "Subject_Code")) rows.add(0, checkRow(req, c));
            }
            return req.page("GetQualityListForUser", rows, "No quality checks found");
        });
        b.on("qualityaspect/getQualityDetail", req -> {
            JSONObject c = req.store.first("qualityChecks", "Quality_Aspect_ID", req.param("Quality_Aspect_ID"));
            if (c == null || !c.optString("Created_By").equals(req.userCode())) return Req.failure("ERR004", "Quality check not found");
            JSONArray rows = new JSONArray();
            for (JSONObject d : req.store.where("qualityCheckDetails", "Quality_Aspect_ID", c.optString("Quality_Aspect_ID"))) {
                JSONObject s = req.store.first("students", "Student_Code", d.optString("Student_Code"));
                rows.put(new JSONObject().put("Student_Code", d.optString("Student_Code")).put("Student_Name", s.optString("Student_Name"))
                        .put("Photo_Path", s.optString("Photo")).put("XML_Data", d.get("XML_Data")));
            }
            return Req.ok("GetQualityDetail", rows);
        });

        // Feedback surveys: the owner's templates and instances, and each member's form.
        b.on("survey/getSurveyList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : templates(req, "FEEDBACK", req.userCode())) {
                rows.add(t.put("Instance_Count", String.valueOf(req.store.where("surveyInstances",
                        "Survey_ID", t.optString("Survey_ID"), "Created_By", req.userCode()).size())));
            }
            return req.page("GetSurveyList", rows, "No feedback templates found");
        });
        b.on("survey/GetSurveyDetail", req -> {
            JSONObject s = req.store.first("surveys", "Survey_ID", req.param("Survey_ID"));
            if (s == null) return Req.failure("ERR004", "Template not found");
            return Req.ok("GetSurveyDetail", new JSONArray().put(Store.pick(s, "Survey_ID", "Title", "SurveyForm")));
        });
        b.on("survey/AddSurveyInstance", this::addInstance);
        b.on("survey/GetSurveyInstanceList", req -> {
            JSONArray rows = new JSONArray();
            for (JSONObject i : req.store.where("surveyInstances", "Survey_ID", req.param("Survey_ID"), "Created_By", req.userCode())) {
                rows.put(Store.pick(i, "Survey_Instance_ID", "Title", "Created_On").put("Pushed", String.valueOf(i.getJSONArray("Members").length()))
                        .put("Taken", String.valueOf(req.store.where("surveyInputs", "Survey_Instance_ID", i.optString("Survey_Instance_ID")).size())));
            }
            if (rows.length() == 0) return Req.failure("ERR002", "No instances yet");
            return Req.ok("GetSurveyInstanceList", reversed(rows));
        });
        b.on("survey/GetSurveyUserInputList", req -> {
            JSONObject i = req.store.first("surveyInstances", "Survey_Instance_ID", req.param("Survey_Instance_ID"));
            if (i == null || !i.optString("Created_By").equals(req.userCode())) return Req.failure("ERR004", "Feedback not found");
            List<JSONObject> rows = new ArrayList<>();
            JSONArray members = i.getJSONArray("Members");
            for (int m = 0; m < members.length(); m++) {
                String code = members.getString(m);
                rows.add(new JSONObject().put("Survey_Instance_ID", i.optString("Survey_Instance_ID")).put("User_Code", code)
                        .put("User_Name", name(req.store.first("users", "User_Code", code)))
                        .put("IsTaken", input(req, i, code) == null ? "0" : "1"));
            }
            return req.page("GetSurveyUserInputList", rows, "No users");
        });
        b.on("survey/GetSurveyListForUser", req -> {
            List<JSONObject> rows = new ArrayList<>();
            Date now = new Date();
            for (JSONObject i : req.store.where("surveyInstances")) {
                boolean taken = input(req, i, req.userCode()) != null;
                if (!member(i, req.userCode()) || parse(i.optString("Trigger_Date"), now).after(now)
                        || taken != req.param("IsTaken").equals("1") || (!taken && expired(i, now))) continue;
                rows.add(0, new JSONObject().put("Survey_Instance_ID", i.optString("Survey_Instance_ID"))
                        .put("Instance_Title", i.optString("Title")).put("Created_Date", i.optString("Trigger_Date").split(" ")[0])
                        .put("Title", req.store.first("surveys", "Survey_ID", i.optString("Survey_ID")).optString("Title")));
            }
            return req.page("GetSurveyListForUser", rows, req.param("IsTaken").equals("1") ? "No completed feedback" : "No pending feedback");
        });
        b.on("survey/GetSurveyTemplateForUser", req -> {
            JSONObject i = req.store.first("surveyInstances", "Survey_Instance_ID", req.param("Survey_Instance_ID"));
            if (i == null || !(member(i, req.userCode()) || i.optString("Created_By").equals(req.userCode()))) {
                return Req.failure("ERR004", "Feedback not found");
            }
            // The owner reads any member's answers; a member only their own.
            String whose = i.optString("Created_By").equals(req.userCode()) ? req.param("userCode") : req.userCode();
            JSONObject in = input(req, i, whose);
            if (req.param("IsTaken").equals("1") && in == null) return Req.failure("ERR004", "No response yet");
            JSONObject s = req.store.first("surveys", "Survey_ID", i.optString("Survey_ID"));
            JSONObject row = new JSONObject().put("XMLData", new JSONObject().put("SurveyForm", s.get("SurveyForm")));
            if (in != null) row.put("User_Input", new JSONArray().put(new JSONObject().put("Question", questions(in.optString("Input")))));
            return Req.ok("GetSurveyTemplateForUser", new JSONArray().put(row));
        });
        b.on("survey/addSurveyUserInput", req -> {
            JSONObject i = req.store.first("surveyInstances", "Survey_Instance_ID", req.param("Survey_Instance_ID"));
            if (i == null || !member(i, req.userCode())) return Req.failure("ERR004", "Feedback not found");
            if (input(req, i, req.userCode()) != null) return Req.failure("ERR006", "You have already given this feedback");
            if (expired(i, new Date())) return Req.failure("ERR007", "This feedback has expired");
            req.store.insert("surveyInputs", null, new JSONObject().put("Survey_Instance_ID", i.optString("Survey_Instance_ID"))
                    .put("User_Code", req.userCode()).put("Input", req.param("Input")).put("Submitted_On", today()));
            return Req.success("Thank you for your feedback");
        });
    }

    private JSONObject addObservation(Req req) throws Exception {
        JSONObject t = req.store.first("surveys", "Survey_ID", req.param("Survey_ID"), "Survey_Type", "OBSERVATION");
        if (t == null) return Req.failure("ERR004", "Template not found");
        JSONObject teacher = req.store.first("users", "User_Code", req.param("Teacher_Code"));
        if (teacher == null || req.store.first("sections", "Section_AY_Code", req.param("Section_AY_Code")) == null
                || req.store.first("subjects", "Subject_Code", req.param("Subject_Code")) == null) {
            return Req.failure("ERR003", "Please choose a teacher, class and subject");
        }
        JSONObject o = Store.fill(new JSONObject(), req.params).put("Teacher_Comment", "")
                .put("Observed_By", req.userCode()).put("Observed_On", today());
        req.store.insert("observations", "Observation_ID", o);
        return Req.success("Observation saved");
    }

    private JSONObject addComment(Req req) throws Exception {
        JSONObject o = req.store.first("observations", "Observation_ID", req.param("Observation_ID"));
        if (o == null || !sees(req, o)) return Req.failure("ERR004", "Observation not found");
        if (req.param("Comments").trim().isEmpty()) return Req.failure("ERR003", "Please enter a comment");
        if (o.optString("Teacher_Code").equals(req.userCode())) {
            if (!o.optString("Teacher_Comment").isEmpty()) return Req.failure("ERR006", "You have already commented");
            o.put("Teacher_Comment", req.param("Comments"));
        }
        req.store.insert("observationComments", null, new JSONObject().put("Observation_ID", o.optString("Observation_ID"))
                .put("Comment_By", req.userCode()).put("Comment_By_Name", name(req.user()))
                .put("Comment_Date", today()).put("Comments", req.param("Comments")));
        return Req.success("Comment added");
    }

    /** Each class, subject and teacher of the timetable (but the asking user's own) and the days since its last check. */
    private JSONObject dueChecks(Req req) throws Exception {
        Map<String, JSONObject> due = new LinkedHashMap<>();
        for (JSONObject t : req.store.where("timetable")) {
            if (t.optString("Teacher_Code").equals(req.userCode()) || !matches(req, t, "Teacher_Code", "Section_AY_Code", "Subject_Code")) continue;
            String key = t.optString("Teacher_Code") + t.optString("Section_AY_Code") + t.optString("Subject_Code");
            if (due.containsKey(key)) continue;
            String last = "";
            for (JSONObject c : req.store.where("qualityChecks", "Teacher_Code", t.optString("Teacher_Code"),
                    "Section_AY_Code", t.optString("Section_AY_Code"), "Subject_Code", t.optString("Subject_Code"))) {
                if (last.isEmpty() || parse(c.optString("Created_Date"), null).after(parse(last, null))) last = c.optString("Created_Date");
            }
            long days = last.isEmpty() ? -1 : TimeUnit.MILLISECONDS.toDays(parse(today(), null).getTime() - parse(last, null).getTime());
            due.put(key, checkRow(req, t).put("Last_Checked", last.isEmpty() ? "Never" : last)
                    .put("Days_Since_Last_Checked", days < 0 ? "-" : String.valueOf(days)).put("Days", days < 0 ? Long.MAX_VALUE : days));
        }
        List<JSONObject> rows = new ArrayList<>(due.values());
        rows.sort((x, y) -> Long.compare(y.optLong("Days"), x.optLong("Days")));
        for (JSONObject r : rows) r.remove("Days");
        return Req.list("GetQualityCheckList", rows, "No classes to check");
    }

    private JSONObject studentsToCheck(Req req) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : req.store.where("students", "Section_AY_Code", req.param("Section_AY_Code"))) {
            rows.add(Store.pick(s, "Student_Code", "Student_Name", "Photo").put("Photo_Path", s.optString("Photo")));
        }
        if (req.param("Filter_Type").equals("2")) {
            int n;
            try {
                n = Integer.parseInt(req.param("Num_Students").trim());
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n <= 0) return Req.failure("ERR003", "Please enter the number of students");
            Collections.shuffle(rows);
            rows = rows.subList(0, Math.min(n, rows.size()));
        }
        return Req.list("GetStudentListQuality", rows, "No students in this class");
    }

    /** One student's checklist, under the header the first student's post opened. */
    private JSONObject addCheck(Req req) throws Exception {
        JSONObject c;
        if (req.param("Header_ID").isEmpty()) {
            c = req.store.insert("qualityChecks", "Quality_Aspect_ID", Store.pick(new JSONObject(req.params),
                    "Teacher_Code", "Section_AY_Code", "Subject_Code").put("Created_By", req.userCode()).put("Created_Date", today()));
        } else {
            c = req.store.first("qualityChecks", "Quality_Aspect_ID", req.param("Header_ID"), "Created_By", req.userCode());
            if (c == null) return Req.failure("ERR004", "Quality check not found");
        }
        String id = c.optString("Quality_Aspect_ID");
        JSONObject checkList = new JSONObject(req.param("CheckList"));
        for (int i = 0; req.params.containsKey("Student_Codes[" + i + "]"); i++) {
            String student = req.param("Student_Codes[" + i + "]");
            req.store.remove("qualityCheckDetails", d -> d.optString("Quality_Aspect_ID").equals(id) && d.optString("Student_Code").equals(student));
            req.store.insert("qualityCheckDetails", null, new JSONObject().put("Quality_Aspect_ID", id)
                    .put("Student_Code", student).put("XML_Data", checkList));
        }
        return Req.success("Quality check saved").put("QualityDetailAdd", new JSONArray().put(new JSONObject().put("TRANSACTION_ID", id)));
    }

    private JSONObject addInstance(Req req) throws Exception {
        JSONObject s = req.store.first("surveys", "Survey_ID", req.param("Survey_ID"), "Survey_Type", "FEEDBACK");
        if (s == null) return Req.failure("ERR004", "Template not found");
        JSONArray members = new JSONArray();
        for (int i = 0; req.params.containsKey("Members[" + i + "]"); i++) {
            if (req.store.first("users", "User_Code", req.param("Members[" + i + "]")) != null) members.put(req.param("Members[" + i + "]"));
        }
        if (req.param("Title").trim().isEmpty() || members.length() == 0) return Req.failure("ERR003", "Please give a title and the users");
        if (parse(req.param("Trigger_Date"), null) == null) return Req.failure("ERR003", "Please give the start date");
        req.store.insert("surveyInstances", "Survey_Instance_ID", Store.pick(new JSONObject(req.params),
                "Survey_ID", "Title", "Expiry_Date", "Trigger_Date")
                .put("Created_By", req.userCode()).put("Created_On", today()).put("Members", members));
        return Req.success("Feedback sent to " + members.length() + " users");
    }

    // --- helpers ---




    /** Survey templates of a type (of an owner when given), as list rows. */
    private static List<JSONObject> templates(Req req, String type, String owner) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : req.store.where("surveys", "Survey_Type", type)) {
            if (owner == null || s.optString("Owner").equals(owner)) out.add(Store.pick(s, "Survey_ID", "Title", "Title_Description"));
        }
        return out;
    }

    /** The observed teacher, the observer and whoever has teachers under them see an observation. */
    private static boolean sees(Req req, JSONObject o) {
        return o.optString("Teacher_Code").equals(req.userCode()) || o.optString("Observed_By").equals(req.userCode())
                || req.user().optString("Has_Teachers_Under_Me").equals("1");
    }

    private static JSONObject observationRow(Req req, JSONObject o) throws Exception {
        JSONObject t = req.store.first("surveys", "Survey_ID", o.optString("Survey_ID"));
        JSONObject row = Store.pick(o, "Observation_ID", "Survey_ID", "Teacher_Code", "Topic", "Obtained_Grade", "Max_Grade",
                "Teacher_Comment", "Observer_Comment", "Observed_On", "Observed_By")
                .put("Title", t.optString("Title")).put("Title_Description", t.optString("Title_Description"))
                .put("Period", o.optString("PeriodNum"))
                .put("Observed_By_Name", name(req.store.first("users", "User_Code", o.optString("Observed_By"))))
                .put("Teacher_Name", name(req.store.first("users", "User_Code", o.optString("Teacher_Code"))));
        return names(req, row, o.optString("Section_AY_Code"), o.optString("Subject_Code"));
    }

    private static JSONObject checkRow(Req req, JSONObject c) throws Exception {
        JSONObject row = Store.pick(c, "Quality_Aspect_ID", "Teacher_Code", "Section_AY_Code", "Subject_Code", "Created_Date")
                .put("Teacher_Name", name(req.store.first("users", "User_Code", c.optString("Teacher_Code"))));
        if (row.optString("Quality_Aspect_ID").isEmpty()) row.remove("Quality_Aspect_ID");
        return names(req, row, c.optString("Section_AY_Code"), c.optString("Subject_Code"));
    }

    /** Adds Class_Name, Section_Name and Subject_Name. */
    private static JSONObject names(Req req, JSONObject row, String say, String subject) throws Exception {
        JSONObject s = req.store.first("sections", "Section_AY_Code", say);
        JSONObject c = s == null ? null : req.store.first("classes", "Class_Code", s.optString("Class_Code"));
        JSONObject sub = req.store.first("subjects", "Subject_Code", subject);
        return row.put("Class_Name", c == null ? "" : c.optString("Class_Name")).put("Section_Name", s == null ? "" : s.optString("Section_Name"))
                .put("Subject_Name", sub == null ? "" : sub.optString("Subject_Name"));
    }

    private static boolean matches(Req req, JSONObject row, String... fields) {
        for (String f : fields) if (!req.param(f).isEmpty() && !req.param(f).equals(row.optString(f))) return false;
        return true;
    }

    /** The answers "'1','Yes'|'2','A,B'" as the app reads them back: Question[] of {Ans: "'Yes'"}. */
    private static JSONArray questions(String input) throws Exception {
        JSONArray out = new JSONArray();
        Matcher m = Pattern.compile("'(\\d+)','(.*?)'(?=\\||$)").matcher(input);
        while (m.find()) out.put(new JSONObject().put("Ans", "'" + m.group(2) + "'"));
        return out;
    }

    private static boolean member(JSONObject instance, String user) {
        JSONArray m = instance.optJSONArray("Members");
        for (int i = 0; m != null && i < m.length(); i++) if (m.optString(i).equals(user)) return true;
        return false;
    }

    private static JSONObject input(Req req, JSONObject instance, String user) {
        return req.store.first("surveyInputs", "Survey_Instance_ID", instance.optString("Survey_Instance_ID"), "User_Code", user);
    }

    /** Past the end of its expiry day. */
    private static boolean expired(JSONObject instance, Date now) {
        Date exp = parse(instance.optString("Expiry_Date"), null);
        return exp != null && now.getTime() >= exp.getTime() + TimeUnit.DAYS.toMillis(1);
    }

    private static JSONArray reversed(JSONArray a) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = a.length() - 1; i >= 0; i--) out.put(a.get(i));
        return out;
    }

    private static String name(JSONObject user) {
        return user == null ? "" : (user.optString("First_Name") + " " + user.optString("Last_Name")).trim();
    }

    private static String today() {
        return new SimpleDateFormat(DATE).format(new Date());
    }

    /** "dd/MM/yyyy" with an optional " H:m:s" (the app writes times unpadded); dflt when it doesn't parse. */
    private static Date parse(String s, Date dflt) {
        for (String f : new String[]{DATE + " H:m:s", DATE}) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f);
                df.setLenient(false);
                return df.parse(s.trim());
            } catch (Exception ignored) { }
        }
        return dflt;
    }
}
