package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend stand-in: school operations and the district. Facilities and midday meals of a school
 * (general/), the district manager's reports (report/), the school session (login/set|unsetSchoolContext),
 * how the school is doing (howschooldoing/), teacher points and the engagements teachers pushed.
 * A school user works on their own school; a MANAGEMENT user sees the schools of their block
 * (Management_Type_ID), or every school for a TRUST, and works on one school inside a school session.
 * Dates are dd/MM/yyyy as the app sends them. It reads what other areas keep under the same table
 * names: teacherAttendance (Teacher_Code, Attendance_Date, Is_Absent), attendance (Section_AY_Code,
 * Attendance_Date, PeriodNum, Student_Code, Is_Present), events, assessments and marks,
 * userEngagements and userEngagementAnswers, kahoPoints.
 */
public class DistrictApi {
    static final String[] MDM_KEYS = {"MDM_Date", "Is_Served", "Number_Served", "Reason_ID", "Reason", "Remarks", "Attachment_XML"};

    public void register(KaHOBackend b) {
        b.on("login/setSchoolContext", req -> {
            JSONObject school = req.store.first("school", "School_Database", req.param("School_Database"));
            if (school == null || !inScope(req, school)) return Req.failure("ERR020", "This school is not in your area");
            req.session().put("School_Database", school.optString("School_Database"));
            return Req.success("Session set for " + school.optString("School_Name"));
        });
        b.on("login/unsetSchoolContext", req -> {
            if (req.session().remove("School_Database") == null) return Req.failure("ERR021", "No school session is set");
            return Req.success("Session closed");
        });

        b.on("general/getFacilities", req -> {
            JSONObject school = school(req);
            if (school == null) return Req.failure("ERR022", "Choose a school first");
            JSONArray rows = new JSONArray();
            for (JSONObject f : req.store.where("facilities")) rows.put(facilityRow(req, f, school.optString("School_Code")));
            return Req.ok("GetFacilities", rows);
        });
        b.on("general/updateFacility", this::updateFacility);
        b.on("general/getMDMUpdates", req -> {
            JSONObject school = school(req);
            if (school == null) return Req.failure("ERR022", "Choose a school first");
            List<JSONObject> rows = req.store.where("mdm", "School_Code", school.optString("School_Code"));
            rows.removeIf(r -> !between(r.optString("MDM_Date"), req.param("From_Date"), req.param("To_Date")));
            rows.sort((x, y) -> date(y.optString("MDM_Date")).compareTo(date(x.optString("MDM_Date"))));
            JSONArray out = new JSONArray();
            for (JSONObject r : rows) out.put(Store.pick(r, MDM_KEYS).put("Updated_By_Name", name(req, r.optString("Updated_By"))));
            if (out.length() == 0) return Req.failure("ERR023", "No midday meal updates yet");
            return Req.ok("GetMDMUpdates", out);
        });
        b.on("general/updateMDM", this::updateMDM);

        b.on("report/getSchoolsList", req -> {
            JSONArray rows = new JSONArray();
            for (JSONObject s : schools(req, req.param("Block_ID"), req.param("Search_Keyword"))) {
                String code = s.optString("School_Code");
                rows.put(Store.pick(s, "School_Name", "Block_Name", "School_Database", "School_Code")
                        .put("Last_MDM_Update", latest(req.store.where("mdm", "School_Code", code), "MDM_Date"))
                        .put("Last_Attendance_Update", latest(attendance(req, "Teacher", code, null), "Attendance_Date")));
            }
            return rows.length() == 0 ? Req.failure("ERR024", "No schools found") : Req.ok("GetSchoolsList", rows);
        });
        b.on("report/getFacilityDetail", req -> {
            JSONArray rows = new JSONArray();
            for (JSONObject s : schools(req, "", req.param("Search_Keyword"))) {
                rows.put(Store.pick(s, "School_Name", "Block_Name", "School_Code")
                        .put("Last_Updated", latest(req.store.where("schoolFacilities", "School_Code", s.optString("School_Code")), "Updated_On")));
            }
            return rows.length() == 0 ? Req.failure("ERR024", "No schools found") : Req.ok("GetFacilityDetail", rows);
        });
        b.on("report/getFacilityDetailBySchool", req -> {
            JSONObject school = req.store.first("school", "School_Code", req.param("School_Code"));
            if (school == null || !inScope(req, school)) return Req.failure("ERR020", "This school is not in your area");
            JSONArray rows = new JSONArray();
            for (JSONObject f : req.store.where("facilities")) rows.put(facilityRow(req, f, school.optString("School_Code")));
            return Req.ok("GetFacilityDetailBySchool", rows);
        });
        b.on("report/getFacilitySummary", req -> {
            List<JSONObject> schools = scope(req);
            JSONArray rows = new JSONArray();
            for (JSONObject f : req.store.where("facilities")) {
                String id = f.optString("Facility_ID");
                rows.put(Store.pick(f, "Facility_ID", "Facility").put("Total_Schools", String.valueOf(schools.size()))
                        .put("Total_Available", String.valueOf(withFacility(req, schools, id, "1").size()))
                        .put("Total_Not_Available", String.valueOf(withFacility(req, schools, id, "0").size())));
            }
            return Req.ok("GetFacilitySummary", rows);
        });
        b.on("report/getFacilitySummaryDetail", req -> {
            List<JSONObject> found = withFacility(req, scope(req), req.param("Facility_ID"), "1".equals(req.param("Type")) ? "1" : "0");
            JSONArray rows = new JSONArray();
            for (JSONObject s : found) rows.put(Store.pick(s, "School_Name", "School_Code", "Block_Name"));
            return rows.length() == 0 ? Req.failure("ERR025", "No schools") : Req.ok("GetFacilitySummaryDetail", rows);
        });
        b.on("report/getMDMSummary", req -> {
            List<JSONObject> schools = scope(req);
            List<JSONObject> day = mdmOn(req, schools, req.param("Date"));
            long served = day.stream().filter(r -> r.optString("Is_Served").equals("1")).count();
            return Req.ok("GetMDMSummary", new JSONArray().put(new JSONObject().put("Total_Schools", String.valueOf(schools.size()))
                    .put("Total_Updated", String.valueOf(day.size())).put("Total_Served", String.valueOf(served))));
        });
        b.on("report/getMDMReasonSummary", req -> {
            List<JSONObject> notServed = mdmOn(req, scope(req), req.param("Date"));
            notServed.removeIf(r -> r.optString("Is_Served").equals("1"));
            Map<String, Integer> byReason = new LinkedHashMap<>();
            for (JSONObject r : notServed) byReason.merge(r.optString("Reason"), 1, Integer::sum);
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, Integer> e : byReason.entrySet()) {
                rows.put(new JSONObject().put("Reason", e.getKey()).put("Percent_Reason", String.valueOf(e.getValue() * 100 / notServed.size())));
            }
            return Req.ok("GetMDMReasonSummary", rows);
        });
        b.on("report/getMDMDetailSchoolList", req -> {
            String served = "1".equals(req.param("Is_Served")) ? "1" : "0";
            JSONArray rows = new JSONArray();
            for (JSONObject r : mdmOn(req, schools(req, req.param("Block_ID"), ""), req.param("Date"))) {
                if (!r.optString("Is_Served").equals(served)) continue;
                rows.put(Store.pick(r, MDM_KEYS).put("Updated_By_Name", name(req, r.optString("Updated_By")))
                        .put("School_Name", req.store.first("school", "School_Code", r.optString("School_Code")).optString("School_Name")));
            }
            return rows.length() == 0 ? Req.failure("ERR025", "No schools") : Req.ok("GetMDMDetailSchoolList", rows);
        });
        b.on("report/getAttendanceSummary", req ->
                Req.ok("GetAttendanceSummary", new JSONArray().put(attendanceCounts(req, scope(req)))));
        b.on("report/getAttendanceSummaryBlockwise", req -> {
            Map<String, List<JSONObject>> blocks = new LinkedHashMap<>();
            for (JSONObject s : scope(req)) blocks.computeIfAbsent(s.optString("Block_ID"), k -> new ArrayList<>()).add(s);
            JSONArray rows = new JSONArray();
            for (List<JSONObject> schools : blocks.values()) {
                rows.put(attendanceCounts(req, schools).put("Block_ID", schools.get(0).optString("Block_ID"))
                        .put("Block_Name", schools.get(0).optString("Block_Name")));
            }
            return Req.ok("GetAttendanceSummaryBlockwise", rows);
        });
        b.on("report/getAttendanceDetailBlockwise", req -> {
            String type = req.param("Type");
            JSONArray rows = new JSONArray();
            for (JSONObject s : schools(req, req.param("Block_ID"), "")) {
                JSONObject counts = attendanceCounts(req, List.of(s));
                rows.put(Store.pick(counts, "Total_Present", "Total_Absent").put("School_Name", s.optString("School_Name"))
                        .put(type.equals("Teacher") ? "Total_Teachers" : "Total_Students", counts.optString("Total_Users")));
            }
            return rows.length() == 0 ? Req.failure("ERR024", "No schools found") : Req.ok("GetAttendanceDetailBlockwise", rows);
        });
        b.on("report/getCalendarEventsForADay", req -> {
            Set<String> codes = codes(scope(req));
            JSONArray rows = new JSONArray();
            for (JSONObject e : req.store.where("events")) {
                String start = e.optString("Start_Date_Time");
                String school = schoolOf(req, req.store.first("users", "User_Code", e.optString("Created_By")));
                if (start.startsWith(req.param("Date")) && codes.contains(school)) {
                    rows.put(new JSONObject().put("Event_Description", e.optString("Event_Description", e.optString("Event_Short_Description"))));
                }
            }
            return rows.length() == 0 ? Req.failure("ERR026", "No highlights for the day") : Req.ok("GetCalendarEventsForADay", rows);
        });
        b.on("report/getInspectionSummary", req -> {
            Set<String> codes = codes(scope(req));
            Calendar now = Calendar.getInstance();
            int total = 0, month = 0, week = 0, day = 0;
            for (JSONObject i : req.store.where("inspections")) {
                if (!codes.contains(i.optString("School_Code"))) continue;
                Calendar c = Calendar.getInstance();
                c.setTime(date(i.optString("Inspection_Date")));
                boolean sameYear = c.get(Calendar.YEAR) == now.get(Calendar.YEAR);
                total++;
                if (sameYear && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) month++;
                if (sameYear && c.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) week++;
                if (sameYear && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) day++;
            }
            return Req.ok("GetInspectionSummary", new JSONArray().put(new JSONObject().put("Total", String.valueOf(total))
                    .put("Total_Month", String.valueOf(month)).put("Total_Week", String.valueOf(week)).put("Total_Day", String.valueOf(day))));
        });
        b.on("report/getOverallSummary", req -> {
            List<JSONObject> schools = scope(req);
            int teachers = 0, students = 0, dropouts = 0;
            for (JSONObject s : schools) {
                teachers += teachers(req, s.optString("School_Code")).size();
                for (JSONObject st : students(req, s.optString("School_Code"))) {
                    students++;
                    if (st.optString("Status").equals("Dropout")) dropouts++;
                }
            }
            return Req.ok("GetOverallSummary", new JSONArray().put(new JSONObject().put("Total_Schools", String.valueOf(schools.size()))
                    .put("Total_Teachers", String.valueOf(teachers)).put("Total_Students", String.valueOf(students))
                    .put("Total_Student_Enrollment", String.valueOf(students - dropouts)).put("Total_Student_Dropout", String.valueOf(dropouts))));
        });

        registerSchoolDoing(b);

        // A teacher's engagement is a chain of steps pushed to students (userEngagements); its answers are userEngagementAnswers.
        b.on("engagement/GetEngagementList", req -> {
            Map<String, List<JSONObject>> chains = new LinkedHashMap<>();
            for (JSONObject u : pushed(req, req.param("Push_By"))) chains.computeIfAbsent(u.optString("Chain_ID"), k -> new ArrayList<>()).add(u);
            List<JSONObject> rows = new ArrayList<>();
            for (List<JSONObject> pushed : chains.values()) {
                int likes = 0;
                for (JSONObject u : pushed) likes += req.store.where("userEngagementAnswers", "UserEngagement_ID", u.optString("UserEngagement_ID"), "IsLiked", "1").size();
                rows.add(new JSONObject().put("Topic_Engagement_ID", pushed.get(0).optString("Chain_ID")).put("Description", pushed.get(0).optString("Description"))
                        .put("Total_Pushed", String.valueOf(pushed.size())).put("Total_Likes", String.valueOf(likes))
                        .put("Total_Taken", count(pushed, u -> u.optString("IsCompleted").equals("1"))));
            }
            return req.page("GetEngagementList", rows, "No engagements pushed yet");
        });
        b.on("engagement/GetEngagementComments", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : pushed(req, req.param("Push_By"))) {
                if (!u.optString("Chain_ID").equals(req.param("TopicEngagement_ID"))) continue;
                List<JSONObject> answers = req.store.where("userEngagementAnswers", "UserEngagement_ID", u.optString("UserEngagement_ID"));
                StringBuilder comments = new StringBuilder();
                for (JSONObject a : answers) if (!a.optString("Comments").isEmpty()) comments.append(comments.length() == 0 ? "" : " / ").append(a.optString("Comments"));
                JSONObject student = req.store.first("students", "Student_Code", u.optString("Student_Code"));
                rows.add(new JSONObject().put("Student_Name", student == null ? "" : student.optString("Student_Name")).put("Comments", comments.toString())
                        .put("IsSeen", answers.isEmpty() ? "0" : "1").put("IsLiked", count(answers, a -> a.optString("IsLiked").equals("1")).equals("0") ? "0" : "1"));
            }
            return req.page("GetEngagementComments", rows, "No comments yet");
        });

        b.on("teacher/KaHOPointsGet", this::points);
    }

    // ---- facilities and midday meals ----

    private JSONObject updateFacility(Req req) throws Exception {
        JSONObject school = school(req);
        if (school == null) return Req.failure("ERR022", "Choose a school first");
        String sc = school.optString("School_Code"), day = req.param("Date").isEmpty() ? today() : req.param("Date");
        List<String[]> answers = new ArrayList<>();
        for (String item : req.param("Facility_Detail").split("§")) {
            String[] a = item.split("~", -1);
            if (a.length < 2 || req.store.first("facilities", "Facility_ID", a[0]) == null || !a[1].matches("[01]")) {
                return Req.failure("ERR027", "Please add facility");
            }
            answers.add(a);
        }
        for (String[] a : answers) {
            req.store.remove("schoolFacilities", r -> r.optString("School_Code").equals(sc) && r.optString("Facility_ID").equals(a[0]));
            req.store.insert("schoolFacilities", null, new JSONObject().put("School_Code", sc).put("Facility_ID", a[0]).put("Is_Available", a[1])
                    .put("Remarks", a.length > 2 ? a[2] : "").put("Updated_On", day).put("Updated_By", req.userCode()));
        }
        req.store.insert("facilityComments", null, new JSONObject().put("School_Code", sc).put("Date", day)
                .put("General_Comment", req.param("General_Comment")).put("Updated_By", req.userCode()));
        return Req.success("Facilities updated");
    }

    private JSONObject updateMDM(Req req) throws Exception {
        JSONObject school = school(req);
        if (school == null) return Req.failure("ERR022", "Choose a school first");
        String day = req.param("Date"), served = req.param("Is_Served");
        if (date(day).getTime() == 0 || date(day).after(new Date())) return Req.failure("ERR028", "Choose a date up to today");
        JSONObject row = new JSONObject().put("School_Code", school.optString("School_Code")).put("MDM_Date", day).put("Is_Served", served)
                .put("Remarks", req.param("Remarks")).put("Updated_By", req.userCode()).put("Updated_On", today());
        if (served.equals("1")) {
            if (!req.param("Number_Served").matches("\\d+") || req.param("Number_Served").matches("0+")) {
                return Req.failure("ERR029", "Enter the number of students served");
            }
            row.put("Number_Served", req.param("Number_Served")).put("Reason_ID", "").put("Reason", "");
        } else if (served.equals("0")) {
            JSONObject reason = req.store.first("mdmReasons", "Option_Value", req.param("Reason_ID"));
            if (req.param("Reason_ID").equals("0") ? req.param("Remarks").trim().isEmpty() : reason == null) {
                return Req.failure("ERR030", "Choose a reason");
            }
            row.put("Number_Served", "0").put("Reason_ID", req.param("Reason_ID")).put("Reason", reason == null ? "Other" : reason.optString("Option_Text"));
        } else {
            return Req.failure("ERR031", "Say whether the meal was served");
        }
        // The uploaded photos as the app sent them (each with its Name_Path), kept as JSON text.
        JSONArray photos = new JSONArray(req.param("UploadedAttachment").isEmpty() ? "[]" : req.param("UploadedAttachment"));
        row.put("Attachment_XML", photos.length() == 0 ? "" : photos.toString());
        req.store.remove("mdm", r -> r.optString("School_Code").equals(row.optString("School_Code")) && r.optString("MDM_Date").equals(day));
        req.store.insert("mdm", null, row);
        return Req.success("Midday meal updated");
    }

    private static JSONObject facilityRow(Req req, JSONObject facility, String schoolCode) throws JSONException {
        JSONObject answer = req.store.first("schoolFacilities", "School_Code", schoolCode, "Facility_ID", facility.optString("Facility_ID"));
        JSONObject row = Store.pick(facility, "Facility_ID", "Facility");
        row.put("Is_Available", answer == null ? "" : answer.optString("Is_Available"));
        row.put("Remarks", answer == null ? "" : answer.optString("Remarks"));
        row.put("Updated_On", answer == null ? "" : answer.optString("Updated_On"));
        return row.put("Updated_By_Name", answer == null ? "" : name(req, answer.optString("Updated_By")));
    }

    private static List<JSONObject> withFacility(Req req, List<JSONObject> schools, String facilityId, String available) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : schools) {
            if (req.store.first("schoolFacilities", "School_Code", s.optString("School_Code"), "Facility_ID", facilityId, "Is_Available", available) != null) out.add(s);
        }
        return out;
    }

    private static List<JSONObject> mdmOn(Req req, List<JSONObject> schools, String day) throws JSONException {
        Set<String> codes = codes(schools);
        List<JSONObject> rows = req.store.where("mdm", "MDM_Date", day);
        rows.removeIf(r -> !codes.contains(r.optString("School_Code")));
        return rows;
    }

    // ---- attendance ----

    /**
     * A school's attendance of one day (or of every day when day is null), one row per person with
     * Is_Present: teachers from teacherAttendance, students from attendance (absent in any period
     * counts as absent that day).
     */
    private static List<JSONObject> attendance(Req req, String type, String schoolCode, String day) throws JSONException {
        Map<String, JSONObject> people = new LinkedHashMap<>();
        boolean teachers = type.equals("Teacher");
        for (JSONObject a : req.store.where(teachers ? "teacherAttendance" : "attendance")) {
            if (day != null && !a.optString("Attendance_Date").equals(day)) continue;
            JSONObject owner = teachers ? req.store.first("users", "User_Code", a.optString("Teacher_Code"))
                    : req.store.first("sections", "Section_AY_Code", a.optString("Section_AY_Code"));
            if (owner == null || !schoolOf(req, owner).equals(schoolCode)) continue;
            String present = teachers ? (a.optString("Is_Absent").equals("1") ? "0" : "1") : a.optString("Is_Present");
            String key = a.optString(teachers ? "Teacher_Code" : "Student_Code") + "|" + a.optString("Attendance_Date");
            JSONObject seen = people.get(key);
            if (seen == null || present.equals("0")) people.put(key, new JSONObject().put("Attendance_Date", a.optString("Attendance_Date")).put("Is_Present", present));
        }
        return new ArrayList<>(people.values());
    }

    /** Total_Schools, Total_Updated (schools that took attendance), Total_Present, Total_Absent, Total_Users. */
    private static JSONObject attendanceCounts(Req req, List<JSONObject> schools) throws JSONException {
        String type = req.param("Type");
        int updated = 0, present = 0, absent = 0, users = 0;
        for (JSONObject s : schools) {
            String code = s.optString("School_Code");
            List<JSONObject> rows = attendance(req, type, code, req.param("Date"));
            if (!rows.isEmpty()) updated++;
            for (JSONObject r : rows) {
                if (r.optString("Is_Present").equals("1")) present++;
                else absent++;
            }
            users += type.equals("Teacher") ? teachers(req, code).size() : students(req, code).size();
        }
        return new JSONObject().put("Total_Schools", String.valueOf(schools.size())).put("Total_Updated", String.valueOf(updated))
                .put("Total_Present", String.valueOf(present)).put("Total_Absent", String.valueOf(absent)).put("Total_Users", String.valueOf(users));
    }

    // ---- how the school is doing: grades of the marks of one assessment ----

    private void registerSchoolDoing(KaHOBackend b) {
        b.on("howschooldoing/GetAssessmentList", req -> Req.ok("GetAssessmentList", rows(req.store.where("assessments"), "Assessment_ID", "Assessment_Name")));
        b.on("howschooldoing/GetClasswiseGraph", req -> {
            JSONArray classes = new JSONArray();
            for (JSONObject c : req.store.where("classes")) {
                if (!listed(req, "Class_Code", c.optString("Class_Code"))) continue;
                JSONArray slices = new JSONArray();
                for (JSONObject g : req.store.where("gradeBands")) {
                    String grade = g.optString("Grade");
                    int n = students(marks(req, m -> m.optString("Class_Code").equals(c.optString("Class_Code")) && m.optString("Grade").equals(grade)));
                    if (n > 0 && listed(req, "Grade", grade)) slices.put(Store.pick(c, "Class_Code", "Class_Name").put("Grade", grade)
                            .put("Num_Students", String.valueOf(n)).put("Assessment_Id", assessment(req)));
                }
                if (slices.length() > 0) classes.put(slices);
            }
            return Req.ok("GetClasswiseGraph", new JSONArray().put(new JSONObject().put("Class_Code", classes)));
        });
        b.on("howschooldoing/GetClassSectionwiseGraph", req -> group(req, "GetClassSectionwiseGraph", "Section_AY_Code", "Num_Students",
                "Section_Code", "Section_Name"));
        b.on("howschooldoing/GetClassSectionSubjectwiseGraph", req -> group(req, "GetClassSectionSubjectwiseGraph", "Subject_Code", "Num_Students",
                "Subject_Code", "Subject_Name"));
        b.on("howschooldoing/GetClassSectionStudentGraph", req -> studentMarks(req, "GetClassSectionStudentGraph"));
        b.on("howschooldoing/GetTeacherSubjectwiseGraph", req -> {
            Map<String, JSONArray> pairs = new LinkedHashMap<>();
            for (JSONObject g : req.store.where("gradeBands")) {
                String grade = g.optString("Grade");
                if (!listed(req, "Grade", grade)) continue;
                Map<String, List<JSONObject>> byPair = new LinkedHashMap<>();
                for (JSONObject m : marks(req, m -> m.optString("Grade").equals(grade) && listed(req, "Teacher_Code", m.optString("Teacher_Code"))
                        && listed(req, "Subject_Code", m.optString("Subject_Code")))) {
                    byPair.computeIfAbsent(m.optString("Teacher_Code") + "|" + m.optString("Subject_Code"), k -> new ArrayList<>()).add(m);
                }
                for (Map.Entry<String, List<JSONObject>> e : byPair.entrySet()) {
                    pairs.computeIfAbsent(e.getKey(), k -> new JSONArray()).put(Store.pick(e.getValue().get(0), "Teacher_Code", "Teacher_Name",
                            "Subject_Code", "Subject_Name").put("Grade", grade).put("Students", String.valueOf(students(e.getValue())))
                            .put("Assessment_Id", assessment(req)));
                }
            }
            return Req.ok("GetTeacherSubjectwiseGraph", new JSONArray().put(new JSONObject().put("Teacher_Subject", new JSONArray(pairs.values()))));
        });
        b.on("howschooldoing/GetTeacherSubjectClasswiseGraph", req -> group(req, "GetTeacherSubjectClasswiseGraph", "Class_Code", "Students",
                "Class_Code", "Class_Name"));
        b.on("howschooldoing/GetTeacherSubjectClassSectionwiseGraph", req -> group(req, "GetTeacherSubjectClassSectionwiseGraph", "Section_AY_Code",
                "Students", "Section_Code", "Section_Name"));
        b.on("howschooldoing/GetTeacherSubjectClassSectionStudentGraph", req -> studentMarks(req, "GetTeacherSubjectClassSectionStudentGraph"));
    }

    /** The assessment asked for, or the one conducted last. */
    private static String assessment(Req req) throws JSONException {
        if (!req.param("Assessment_Id").isEmpty()) return req.param("Assessment_Id");
        List<JSONObject> all = req.store.where("assessments");
        return all.isEmpty() ? "" : Collections.max(all, (x, y) -> date(x.optString("Conducted_Date")).compareTo(date(y.optString("Conducted_Date"))))
                .optString("Assessment_ID");
    }

    /**
     * The marks of the school's students in the assessment, each with its student's class and
     * section, the subject's teacher (from the timetable), names and grade, filtered by the single
     * params sent (Class_Code, Section_Code, Subject_Code, Teacher_Code, Grade) and the test.
     */
    private static List<JSONObject> marks(Req req, Predicate<JSONObject> test) throws JSONException {
        JSONObject school = school(req);
        String id = assessment(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : req.store.where("marks", "Assessment_ID", id)) {
            JSONObject st = req.store.first("students", "Student_Code", m.optString("Student_Code"));
            JSONObject sec = st == null ? null : req.store.first("sections", "Section_AY_Code", st.optString("Section_AY_Code"));
            if (sec == null || school == null || !schoolOf(req, sec).equals(school.optString("School_Code"))) continue;
            JSONObject slot = req.store.first("timetable", "Section_AY_Code", sec.optString("Section_AY_Code"), "Subject_Code", m.optString("Subject_Code"));
            JSONObject teacher = slot == null ? null : req.store.first("users", "User_Code", slot.optString("Teacher_Code"));
            JSONObject row = Store.pick(m, "Student_Code", "Subject_Code", "Marks").put("Student_Name", st.optString("Student_Name"))
                    .put("Section_AY_Code", sec.optString("Section_AY_Code")).put("Section_Code", sec.optString("Section_Code"))
                    .put("Section_Name", sec.optString("Section_Name")).put("Class_Code", sec.optString("Class_Code"))
                    .put("Class_Name", req.store.first("classes", "Class_Code", sec.optString("Class_Code")).optString("Class_Name"))
                    .put("Subject_Name", req.store.first("subjects", "Subject_Code", m.optString("Subject_Code")).optString("Subject_Name"))
                    .put("Teacher_Code", teacher == null ? "" : teacher.optString("User_Code")).put("Teacher_Name", teacher == null ? "" : fullName(teacher))
                    .put("Grade", grade(req, m.optString("Marks")));
            boolean match = test.test(row);
            for (String k : new String[]{"Class_Code", "Section_Code", "Subject_Code", "Teacher_Code", "Grade"}) match &= matches(row, k, req.param(k));
            if (match) out.add(row);
        }
        return out;
    }

    private static String grade(Req req, String marks) throws JSONException {
        double value = Double.parseDouble(marks);
        String best = "";
        double bestMin = -1;
        for (JSONObject g : req.store.where("gradeBands")) {
            double min = g.optDouble("Min_Marks", 0);
            if (value >= min && min > bestMin) { best = g.optString("Grade"); bestMin = min; }
        }
        return best;
    }

    /** The filtered marks grouped by key: one row per group with the named fields and its number of students. */
    private static JSONObject group(Req req, String answerKey, String key, String countKey, String... fields) throws JSONException {
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject m : marks(req, m -> true)) groups.computeIfAbsent(m.optString(key), k -> new ArrayList<>()).add(m);
        JSONArray rows = new JSONArray();
        for (List<JSONObject> g : groups.values()) rows.put(Store.pick(g.get(0), fields).put(countKey, String.valueOf(students(g))));
        return rows.length() == 0 ? Req.failure("ERR032", "No students in this grade") : Req.ok(answerKey, rows);
    }

    private static JSONObject studentMarks(Req req, String answerKey) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject m : marks(req, m -> true)) rows.put(Store.pick(m, "Student_Name", "Marks"));
        return rows.length() == 0 ? Req.failure("ERR032", "No students in this grade") : Req.ok(answerKey, rows);
    }

    private static int students(List<JSONObject> marks) {
        Set<String> codes = new LinkedHashSet<>();
        for (JSONObject m : marks) codes.add(m.optString("Student_Code"));
        return codes.size();
    }

    /** A multi-select param sent as Name[0], Name[1]… (or Name "" for all) lists the value. */
    private static boolean listed(Req req, String name, String value) {
        boolean any = false;
        for (Map.Entry<String, String> p : req.params.entrySet()) {
            if (!p.getKey().startsWith(name + "[")) continue;
            any = true;
            if (p.getValue().equals(value)) return true;
        }
        return !any;
    }

    // ---- teacher points ----

    /** With IsHierarchy 1: every point of the teachers under the user for the month; else the KaHO areas of one teacher (or the user). */
    private JSONObject points(Req req) throws Exception {
        String month = req.param("Month_Number");
        JSONObject school = school(req);
        JSONArray rows = new JSONArray();
        if (req.param("IsHierarchy").equals("1")) {
            for (JSONObject t : teachers(req, school == null ? "" : school.optString("School_Code"))) {
                for (JSONObject p : req.store.where("kahoPoints", "Teacher_Code", t.optString("User_Code"), "Month_Number", month)) {
                    rows.put(Store.pick(p, "Teacher_Code", "KaHO_Name", "Points").put("Teacher_Name", fullName(t)).put("MonthOfYear", monthName(month)));
                }
            }
        } else {
            String teacher = req.param("Teacher_Code").isEmpty() ? req.userCode() : req.param("Teacher_Code");
            for (JSONObject p : req.store.where("kahoPoints", "Teacher_Code", teacher, "Month_Number", month)) rows.put(Store.pick(p, "KaHO_Name", "Points"));
        }
        return Req.ok("KaHOPointsGet", rows);
    }

    private static String monthName(String number) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, Integer.parseInt(number.isEmpty() ? "1" : number) - 1);
        return new SimpleDateFormat("MMMM").format(c.getTime());
    }

    // ---- shared helpers ----

    /** The school the request works on: the school session's, else the user's own. */
    static JSONObject school(Req req) {
        JSONObject session = req.session();
        String db = session == null ? "" : session.optString("School_Database");
        if (!db.isEmpty()) return req.store.first("school", "School_Database", db);
        JSONObject user = req.user();
        return user == null ? null : req.store.first("school", "School_Code", user.optString("School_Code"));
    }

    /** The schools a MANAGEMENT user oversees (a TRUST: all, else the block of Management_Type_ID); a school user's own school. */
    static List<JSONObject> scope(Req req) throws JSONException {
        JSONObject user = req.user();
        if (!user.optString("User_Type").equals("MANAGEMENT")) {
            JSONObject own = req.store.first("school", "School_Code", user.optString("School_Code"));
            return own == null ? new ArrayList<>() : new ArrayList<>(List.of(own));
        }
        if (user.optString("Management_Type").equals("TRUST")) return req.store.where("school");
        return req.store.where("school", "Block_ID", user.optString("Management_Type_ID"));
    }

    private static boolean inScope(Req req, JSONObject school) throws JSONException {
        return codes(scope(req)).contains(school.optString("School_Code"));
    }

    /** Schools in scope, of a block when one is given, whose name or block holds the keyword. */
    private static List<JSONObject> schools(Req req, String blockId, String keyword) throws JSONException {
        List<JSONObject> out = scope(req);
        String k = keyword.trim().toLowerCase();
        out.removeIf(s -> !blockId.isEmpty() && !s.optString("Block_ID").equals(blockId)
                || !(s.optString("School_Name") + " " + s.optString("Block_Name")).toLowerCase().contains(k));
        return out;
    }

    private static Set<String> codes(List<JSONObject> schools) {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject s : schools) out.add(s.optString("School_Code"));
        return out;
    }

    /** A row's School_Code; rows of the base seed carry none and belong to its one school. */
    private static String schoolOf(Req req, JSONObject row) {
        String code = row == null ? "" : row.optString("School_Code");
        if (!code.isEmpty() && !code.equals("null")) return code;
        try {
            return req.store.table("school").getJSONObject(0).optString("School_Code");
        } catch (JSONException e) {
            return "";
        }
    }

    private static List<JSONObject> teachers(Req req, String schoolCode) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : req.store.where("users", "School_Code", schoolCode)) {
            if (u.optString("User_Type").equals("TEACH") || u.optString("User_Type").equals("PRINCIPAL")) out.add(u);
        }
        return out;
    }

    /** What teachers of the request's school pushed to students (of one teacher when given). */
    private static List<JSONObject> pushed(Req req, String teacher) throws JSONException {
        JSONObject school = school(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : req.store.where("userEngagements")) {
            JSONObject by = req.store.first("users", "User_Code", u.optString("Teacher_Code"));
            if (school != null && by != null && schoolOf(req, by).equals(school.optString("School_Code")) && matches(u, "Teacher_Code", teacher)) out.add(u);
        }
        return out;
    }

    private static List<JSONObject> students(Req req, String schoolCode) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : req.store.where("students")) {
            JSONObject sec = req.store.first("sections", "Section_AY_Code", st.optString("Section_AY_Code"));
            if (sec != null && schoolOf(req, sec).equals(schoolCode)) out.add(st);
        }
        return out;
    }

    private static String fullName(JSONObject user) {
        return (user.optString("First_Name") + " " + user.optString("Last_Name")).trim();
    }

    private static String name(Req req, String userCode) {
        JSONObject u = req.store.first("users", "User_Code", userCode);
        return u == null ? "" : fullName(u);
    }

    /** An empty param matches every row. */
    private static boolean matches(JSONObject row, String key, String value) {
        return value.isEmpty() || row.optString(key).equals(value);
    }

    private static String count(List<JSONObject> rows, Predicate<JSONObject> test) {
        return String.valueOf(rows.stream().filter(test).count());
    }

    private static JSONArray rows(List<JSONObject> rows, String value, String text) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : rows) out.put(new JSONObject().put("Option_Value", r.optString(value)).put("Option_Text", r.optString(text)));
        return out;
    }


    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** dd/MM/yyyy; an unreadable date is the epoch. */
    static Date date(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
            f.setLenient(false);
            return f.parse(s);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    private static boolean between(String day, String from, String to) {
        return (from.isEmpty() || !date(day).before(date(from))) && (to.isEmpty() || !date(day).after(date(to)));
    }

    /** The latest of the rows' dates under key, or "". */
    private static String latest(List<JSONObject> rows, String key) {
        String best = "";
        for (JSONObject r : rows) if (best.isEmpty() || date(r.optString(key)).after(date(best))) best = r.optString(key);
        return best;
    }
}
