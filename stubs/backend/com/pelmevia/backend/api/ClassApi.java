/*
 * Wires request handlers for class-level routes onto the backend through register; each handler
 * reads posted parameters, reads or changes JSON rows in the request's shared store, and answers
 * with an ok, page, success or failure reply. Lists posted as name[0], name[1], … are gathered by
 * indexed, which stops at the first missing index. Dates are kept and compared as dd/MM/yyyy
 * strings, and an unreadable date counts as the epoch. Attendance and homework submissions are
 * rewritten with one row per student of the section. Each concern action is logged in a flow
 * table, and that log also decides who may list the concern. The graph routes total each student's
 * marks in an assessment and reduce them to a minimum, average and maximum, or to counts per A–D
 * grade.
 */
package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: a class and its students (student/, attendance/), the inputs on them,
 * homework, period updates, lesson-plan logs, concerns and the class and subject graphs.
 */
public class ClassApi {
    public void register(KaHOBackend b) {
        students(b);
        attendance(b);
        concerns(b);
        homework(b);
        periods(b);
        graphs(b);
    }

    // ---- students and their inputs ----

    private void students(KaHOBackend b) {
        b.on("student/GetStudentsList", req -> req.page("GetStudentsList", studentsOf(req.store, req.param("SAYCode")), "No records found"));
        b.on("student/ObservationDetailAdd", req -> addInput(req, "OBSERVATION", "Observation saved"));
        b.on("student/ComplimentDetailAdd", req -> addInput(req, "COMPLIMENT", "Compliment saved"));
        b.on("student/getMyInputsList", this::classInputs);
        b.on("student/updateStudentProfile", req -> {
            JSONObject s = req.store.first("students", "Student_Code", req.param("selectedStudentCode"));
            if (s == null) return Req.failure("ERR101", "No such student");
            if (req.params.containsKey("First_Name")) {
                for (String f : new String[]{"First_Name", "Middle_Name", "Last_Name", "Father_Name", "Mother_Name"}) s.put(f, req.param(f));
                s.put("Student_Name", String.join(" ", (s.optString("First_Name") + " " + s.optString("Middle_Name") + " " + s.optString("Last_Name")).trim().split("\\s+")));
            }
            if (!req.param("Photo").isEmpty()) s.put("Photo", req.param("Photo")).put("Photo_Path", req.fileUrl(req.param("Photo")));
            return Req.success("Profile updated");
        });
    }

    /** An observation or compliment: a row per posted student, with its ratings, tags and attachments. */
    private JSONObject addInput(Req req, String type, String done) throws Exception {
        List<String> codes = indexed(req, "StudentCodes");
        if (codes.isEmpty()) return Req.failure("ERR102", "Select a student");
        JSONArray ratings = new JSONArray();
        for (String r : indexed(req, "Ratings")) {
            JSONObject c = req.store.first("characteristics", "Characteristic_ID", r.split(",")[0]);
            if (c != null) ratings.put(new JSONObject().put("Name", c.optString("Characteristic")).put("Rating", r.split(",")[1]));
        }
        for (String code : codes) {
            req.store.insert("inputs", "Input_ID", new JSONObject().put("Type", type).put("Student_Code", code)
                    .put("Teacher_Code", req.userCode()).put("Date", today())
                    .put("Remarks", req.param("Remarks")).put("Likes", req.param("Likes")).put("Dis_Likes", req.param("DisLikes"))
                    .put("Parent_Visibility", req.param("Parent_Visibility")).put("Tags", tagNames(req))
                    .put("Characteristic_Detail", ratings.toString()).put("Attachment_XML", MediaApi.attachments(req))
                    .put("Students", studentNames(req.store, codes)));
        }
        return Req.success(done);
    }

    /** The class's inputs, newest first: observations and compliments (a row per student) and concerns. */
    private JSONObject classInputs(Req req) throws Exception {
        String say = req.param("Section_AY_Code");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject in : req.store.where("inputs")) {
            JSONObject s = req.store.first("students", "Student_Code", in.optString("Student_Code"));
            if (s == null || !s.optString("Section_AY_Code").equals(say)) continue;
            rows.add(Store.pick(withFiles(req, in), "Likes", "Dis_Likes", "Tags", "Remarks", "Characteristic_Detail", "Attachment_XML")
                    .put("Object_Type", "OBJ" + in.optString("Type")).put("Created_Date", in.optString("Date"))
                    .put("Created_By_Name", userName(req.store, in.optString("Teacher_Code"))).put("Students", s.optString("Student_Name")));
        }
        for (JSONObject c : req.store.where("concerns", "Section_AY_Code", say)) {
            rows.add(Store.pick(c, "Tags", "Created_Date", "Created_By_Name", "Current_Assignee", "Current_Assignee_Name", "Students")
                    .put("Object_Type", "OBJCONCERN").put("IsResolved", c.optString("Is_Resolved")).put("Concern_Title", c.optString("Concern"))
                    .put("Concern_Description", c.optString("Description")).put("Trans_ID", c.optString("Concern_ID")));
        }
        rows.sort((x, y) -> date(y.optString("Created_Date")).compareTo(date(x.optString("Created_Date"))));
        return req.page("GetMyInputsList", rows, "No records found");
    }

    // ---- attendance ----

    private void attendance(KaHOBackend b) {
        b.on("attendance/GetAttendancePeriodList/", req -> {
            String say = req.param("Section_AY_Code"), date = req.param("attendance_date");
            JSONObject section = req.store.first("sections", "Section_AY_Code", say);
            if (section == null) return Req.failure("ERR103", "No such class");
            int total = req.store.where("students", "Section_AY_Code", say).size();
            JSONArray out = new JSONArray();
            for (String p : attendancePeriods(req.store, say, date)) {
                List<JSONObject> marks = req.store.where("attendance", "Section_AY_Code", say, "Attendance_Date", date, "PeriodNum", p);
                int absent = req.store.where("attendance", "Section_AY_Code", say, "Attendance_Date", date, "PeriodNum", p, "Is_Present", "0").size();
                JSONObject row = new JSONObject().put("PeriodNum", p).put("Period", "Period " + p).put("Section_AY_Code", say)
                        .put("Class_Name", className(req.store, section.optString("Class_Code"))).put("Section_Name", section.optString("Section_Name"))
                        .put("IsClassTeacher", section.optString("Class_Teacher").equals(req.userCode()) ? "1" : "0")
                        .put("Is_Attendance_Taken", marks.isEmpty() ? "0" : "1").put("No_Of_Absent", String.valueOf(absent))
                        .put("Absent_Count", marks.isEmpty() ? "-" : (total - absent) + "/" + total);
                JSONObject m = marks.isEmpty() ? new JSONObject() : marks.get(0);
                row.put("Attendance_ID", m.optString("Attendance_ID")).put("Attendance_Taken_Date", m.optString("Taken_Date", "-"))
                        .put("First_Name", marks.isEmpty() ? "-" : req.store.first("users", "User_Code", m.optString("Taken_By")).optString("First_Name"));
                out.put(row);
            }
            return Req.ok("GetAttendancePeriodList", out);
        });
        b.on("attendance/GetStudentsForAttendance", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject s : studentsOf(req.store, req.param("SAYCode"))) {
                JSONObject m = req.store.first("attendance", "Section_AY_Code", req.param("SAYCode"), "Attendance_Date", req.param("attendance_date"),
                        "PeriodNum", req.param("periodno"), "Student_Code", s.optString("Student_Code"));
                out.put(s.put("IsAbsent", m != null && m.optString("Is_Present").equals("0") ? "1" : "0").put("Comments", m == null ? "" : m.optString("Comments")));
            }
            return out.length() == 0 ? Req.failure("ERR104", "No students in this class") : Req.ok("GetStudentsForAttendance", out);
        });
        b.on("attendance/AttendanceAdd", req -> {
            String say = req.param("SAYCode"), date = req.param("attendance_date"), period = req.param("periodno");
            if (date(date).after(new Date())) return Req.failure("ERR105", "Attendance can't be taken for a future date");
            JSONObject old = req.store.first("attendance", "Section_AY_Code", say, "Attendance_Date", date, "PeriodNum", period);
            String id = old != null ? old.optString("Attendance_ID") : req.store.nextId("attendance", "Attendance_ID");
            req.store.remove("attendance", a -> a.optString("Attendance_ID").equals(id));
            List<String> absent = indexed(req, "absent_students");
            for (JSONObject s : req.store.where("students", "Section_AY_Code", say)) {
                req.store.insert("attendance", null, new JSONObject().put("Attendance_ID", id).put("Section_AY_Code", say)
                        .put("Attendance_Date", date).put("PeriodNum", period).put("Student_Code", s.optString("Student_Code"))
                        .put("Is_Present", absent.contains(s.optString("Student_Code")) ? "0" : "1")
                        .put("Taken_By", req.userCode()).put("Taken_Date", today()).put("Comments", ""));
            }
            return Req.success("Attendance saved");
        });
        b.on("attendance/updateStudentAttendance", req -> {
            List<JSONObject> rows = req.store.where("attendance", "Attendance_ID", req.param("Attendance_ID"));
            if (rows.isEmpty()) return Req.failure("ERR106", "No such attendance");
            JSONObject section = req.store.first("sections", "Section_AY_Code", rows.get(0).optString("Section_AY_Code"));
            if (!section.optString("Class_Teacher").equals(req.userCode())) return Req.failure("ERR107", "Only the class teacher can change attendance");
            for (String s : indexed(req, "Students")) {
                String[] codeComment = s.split("~", 2);
                for (JSONObject r : rows) {
                    if (r.optString("Student_Code").equals(codeComment[0])) r.put("Is_Present", "1").put("Comments", codeComment.length > 1 ? codeComment[1] : "");
                }
            }
            return Req.success("Attendance updated");
        });
    }

    /** The periods attendance is taken in on a date: each timetabled period (PERIOD), two a day (TWOTIME), else one. */
    static List<String> attendancePeriods(Store store, String say, String date) throws Exception {
        String type = store.table("config").optJSONObject(0) == null ? "" : store.table("config").getJSONObject(0).optString("Attendance_Type");
        List<String> out = new ArrayList<>();
        if (type.equals("PERIOD")) {
            Calendar c = Calendar.getInstance();
            c.setTime(date(date));
            for (JSONObject t : store.where("timetable", "Section_AY_Code", say, "Week_Day", String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1))) out.add(t.optString("PeriodNum"));
            Collections.sort(out);
        } else {
            out.add("1");
            if (type.equals("TWOTIME")) out.add("2");
        }
        return out;
    }

    // ---- concerns ----

    private void concerns(KaHOBackend b) {
        b.on("student/ConcernAdd", req -> {
            List<String> codes = indexed(req, "Student_Codes");
            if (codes.isEmpty()) return Req.failure("ERR102", "Select a student");
            boolean resolved = req.param("IsResolved").equals("1");
            String assignee = resolved || req.param("Assign_To").isEmpty() ? req.userCode() : req.param("Assign_To");
            JSONObject c = req.store.insert("concerns", "Concern_ID", new JSONObject().put("Concern", req.param("Concern"))
                    .put("Description", req.param("Description")).put("Tags", tagNames(req)).put("Created_By", req.userCode())
                    .put("Created_By_Name", userName(req.store, req.userCode())).put("Created_Date", today()).put("Is_Resolved", resolved ? "1" : "0")
                    .put("Current_Assignee", assignee).put("Current_Assignee_Name", userName(req.store, assignee))
                    .put("Students", studentNames(req.store, codes))
                    .put("Section_AY_Code", req.store.first("students", "Student_Code", codes.get(0)).optString("Section_AY_Code")));
            String id = c.getString("Concern_ID");
            for (String code : codes) {
                String name = studentNames(req.store, List.of(code));
                req.store.insert("concernStudents", "Concern_Detail_ID", new JSONObject().put("Concern_ID", id).put("Student_Code", code)
                        .put("Student_Name", name).put("IsResolved", resolved ? "1" : "0")
                        .put("Resolution_Comment", resolved ? req.param("Resolution") : "").put("Resolved_Date", resolved ? today() : ""));
                flow(req, id, name, resolved ? req.param("Resolution") : req.param("Comments"));
            }
            for (String user : indexed(req, "Share_To")) req.store.insert("concernShares", "Share_ID", new JSONObject().put("Concern_ID", id).put("User_Code", user));
            return Req.success("Concern saved");
        });
        b.on("student/GetConcernsList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : req.store.where("concerns", "Is_Resolved", req.param("Is_Resolved"))) {
                if (seesAll(req) || c.optString("Created_By").equals(req.userCode()) || c.optString("Current_Assignee").equals(req.userCode())
                        || !req.store.where("concernFlow", "Concern_ID", c.optString("Concern_ID"), "Action_Taken_By", req.userCode()).isEmpty()) rows.add(c);
            }
            Collections.reverse(rows);
            return req.page("GetConcernsList", rows, "No records found");
        });
        b.on("student/GetConcernShareList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : req.store.where("concernShares", "User_Code", req.userCode())) {
                JSONObject c = req.store.first("concerns", "Concern_ID", s.optString("Concern_ID"));
                rows.add(0, Store.pick(c, "Concern_ID", "Concern", "Description", "Tags", "Created_By_Name", "Created_Date", "Students")
                        .put("Share_ID", s.optString("Share_ID")));
            }
            return req.page("GetConcernShareList", rows, "No records found");
        });
        b.on("student/GetConcernStudents", req -> {
            List<JSONObject> rows = req.store.where("concernStudents", "Concern_ID", req.param("Concern_ID"));
            return rows.isEmpty() ? Req.failure("ERR108", "No students on this concern") : Req.ok("GetConcernStudents", Store.array(rows));
        });
        b.on("student/UpdateConcern", req -> {
            JSONObject c = req.store.first("concerns", "Concern_ID", req.param("Concern_ID"));
            if (c == null) return Req.failure("ERR109", "No such concern");
            if (!c.optString("Current_Assignee").equals(req.userCode())) return Req.failure("ERR110", "This concern is not assigned to you");
            boolean resolve = req.param("IsResolved").equals("1");
            boolean reassign = !req.param("Assigned_To").isEmpty();
            for (String detail : indexed(req, "Concern_Detail_ID")) {
                JSONObject s = req.store.first("concernStudents", "Concern_Detail_ID", detail);
                if (s == null) continue;
                if (resolve) s.put("IsResolved", "1").put("Resolution_Comment", req.param("Action_Taken")).put("Resolved_Date", today());
                flow(req, c.optString("Concern_ID"), s.optString("Student_Name"), reassign ? req.param("Assign_Remarks") : req.param("Action_Taken"));
            }
            if (reassign) c.put("Current_Assignee", req.param("Assigned_To")).put("Current_Assignee_Name", userName(req.store, req.param("Assigned_To")));
            if (req.store.where("concernStudents", "Concern_ID", c.optString("Concern_ID"), "IsResolved", "0").isEmpty()) c.put("Is_Resolved", "1");
            return Req.success(resolve ? "Concern resolved" : reassign ? "Concern reassigned" : "Concern updated");
        });
        b.on("student/AddSharedUserComment", req -> {
            JSONObject share = req.store.first("concernShares", "Share_ID", req.param("Share_ID"));
            if (share == null || !share.optString("User_Code").equals(req.userCode())) return Req.failure("ERR111", "This concern is not shared with you");
            for (String detail : indexed(req, "Concern_Detail_ID")) {
                JSONObject s = req.store.first("concernStudents", "Concern_Detail_ID", detail);
                if (s != null) flow(req, share.optString("Concern_ID"), s.optString("Student_Name"), req.param("Comments"));
            }
            return Req.success("Comment added");
        });
        b.on("student/GetConcernFlow", req -> {
            List<JSONObject> rows = req.store.where("concernFlow", "Concern_ID", req.param("Concern_ID"));
            Collections.reverse(rows);
            return req.page("GetConcernFlow", rows, "No records found");
        });
    }

    private void flow(Req req, String concernID, String student, String comments) throws Exception {
        req.store.insert("concernFlow", null, new JSONObject().put("Concern_ID", concernID).put("Student_Name", student)
                .put("Action_Taken_By", req.userCode()).put("Action_Taken_By_Name", userName(req.store, req.userCode()))
                .put("Comments", comments).put("Action_Date", today()));
    }

    /** A principal, or a user with teachers under them, sees every concern of the school. */
    static boolean seesAll(Req req) {
        return req.user().optString("Has_Teachers_Under_Me").equals("1");
    }

    // ---- homework ----

    private void homework(KaHOBackend b) {
        b.on("homework/AssignHomework", req -> {
            if (req.param("Subject_Code").isEmpty() || req.param("Remarks").isEmpty()) return Req.failure("ERR112", "Subject and remarks are required");
            req.store.insert("homework", "HW_ID", new JSONObject().put("Section_AY_Code", req.param("SAYCode")).put("Subject_Code", req.param("Subject_Code"))
                    .put("Teacher_Code", req.userCode()).put("Remarks", req.param("Remarks")).put("HomeWork_Date", today())
                    .put("Submit_By", req.param("Submit_By")).put("Tags", tagNames(req)).put("Attachment_XML", MediaApi.attachments(req)).put("Updated", "0"));
            return Req.success("Homework assigned");
        });
        b.on("homework/GetHomeworkSubmissions", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject hw : req.store.where("homework", "Section_AY_Code", req.param("SAYCode"), "Teacher_Code", req.userCode(), "Updated", "0")) {
                rows.add(Store.pick(hw, "Remarks", "HomeWork_Date").put("HomeWork_Id", hw.optString("HW_ID")));
            }
            Collections.reverse(rows);
            return req.page("GetHomeworkSubmissions", rows, "No records found");
        });
        b.on("homework/GetPendingHWStudents", req -> {
            JSONObject hw = req.store.first("homework", "HW_ID", req.param("HW_ID"));
            if (hw == null) return Req.failure("ERR113", "No such homework");
            JSONArray out = new JSONArray();
            for (JSONObject s : studentsOf(req.store, hw.optString("Section_AY_Code"))) {
                out.put(s.put("Name_Class_Section", s.optString("Student_Name") + " (" + CommonApi.sectionName(req.store, hw.optString("Section_AY_Code")) + ")"));
            }
            return Req.ok("GetPendingHWStudents", out);
        });
        b.on("homework/UpdateHomeWork", req -> {
            JSONObject hw = req.store.first("homework", "HW_ID", req.param("HW_ID"));
            if (hw == null) return Req.failure("ERR113", "No such homework");
            List<String> pending = indexed(req, "Pending_Student_Code");
            req.store.remove("homeworkSubmissions", s -> s.optString("HW_ID").equals(hw.optString("HW_ID")));
            for (JSONObject s : req.store.where("students", "Section_AY_Code", hw.optString("Section_AY_Code"))) {
                req.store.insert("homeworkSubmissions", null, new JSONObject().put("HW_ID", hw.optString("HW_ID"))
                        .put("Student_Code", s.optString("Student_Code")).put("IsPending", pending.contains(s.optString("Student_Code")) ? "1" : "0"));
            }
            hw.put("Updated", "1");
            return Req.success("Homework updated");
        });
        b.on("homework/HomeWorkListForTeacher", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject hw : req.store.where("homework", "Section_AY_Code", req.param("SAYCode"))) {
                rows.add(0, Store.pick(withFiles(req, hw), "Remarks", "Tags", "Attachment_XML").put("Subject_Name", subjectName(req.store, hw.optString("Subject_Code")))
                        .put("Given_Date", hw.optString("HomeWork_Date")).put("Submission_Date", hw.optString("Submit_By"))
                        .put("Taken_Count", String.valueOf(req.store.where("homeworkSubmissions", "HW_ID", hw.optString("HW_ID"), "IsPending", "0").size())));
            }
            return req.page("HomeWorkListForTeacher", rows, "No records found");
        });
    }

    // ---- period updates and lesson-plan logs ----

    private void periods(KaHOBackend b) {
        b.on("teacher/GetTeacherTask", req -> {
            if (!req.param("Trans_ID").isEmpty()) {
                JSONObject t = req.store.first("teacherTasks", "Trans_ID", req.param("Trans_ID"));
                if (t == null) return Req.failure("ERR114", "No such period update");
                JSONObject period = req.store.first("lpPeriods", "Period_ID", t.optString("Period_ID"));
                JSONObject row = period == null ? taskRow(req.store, new JSONObject().put("Whats_Being_Taught", t.optString("Comments")), new JSONObject())
                        : taskRow(req.store, req.store.first("lpTopics", "Plan_ID", period.optString("Plan_ID")), period);
                return Req.ok("GetTeacherTask", new JSONArray().put(row.put("Anecdotal_Record", t.optString("Feedback")).put("IsCompleted", t.optString("IsCompleted"))
                        .put("Smartboard_Usage_Detail", t.optString("Smartboard_Usage_Detail")).put("Comments", t.optString("Comments"))
                        .put("Tags", t.optString("Tags")).put("Given_Homework", t.optString("Student_Homework"))
                        .put("Reason_For_Not_Completion", t.optString("ReasonNotCompletion"))
                        .put("Completed_Topic", t.optString("IsCompleted").equals("1") ? row.optString("Topic") : "")
                        .put("Remaining_Topic", t.optString("IsCompleted").equals("1") ? "" : row.optString("Topic"))));
            }
            List<JSONObject> open = openPeriods(req, req.param("SectionAYCode"), req.param("SubjectCode"));
            JSONObject period = null;
            for (JSONObject p : open) if (p.optString("Period_ID").equals(req.param("PeriodID"))) period = p;
            if (period == null && !open.isEmpty()) period = open.get(0);
            if (period == null) return Req.failure("ERR115", "No lesson plan for this period");
            return Req.ok("GetTeacherTask", new JSONArray().put(taskRow(req.store, req.store.first("lpTopics", "Plan_ID", period.optString("Plan_ID")), period)));
        });
        b.on("teacher/GetClassForTask", req -> {
            JSONObject period = req.store.first("lpPeriods", "Period_ID", req.param("PeriodID"));
            JSONObject header = period == null ? null : req.store.first("lpHeaders", "Header_ID",
                    req.store.first("lpTopics", "Plan_ID", period.optString("Plan_ID")).optString("Header_ID"));
            if (header == null) return Req.failure("ERR115", "No lesson plan for this period");
            JSONArray out = new JSONArray();
            for (JSONObject t : req.store.where("timetable", "Teacher_Code", req.userCode(), "Week_Day", req.param("Week_Day"), "Subject_Code", header.optString("Subject_Code"))) {
                JSONObject s = req.store.first("sections", "Section_AY_Code", t.optString("Section_AY_Code"));
                if (!s.optString("Class_Code").equals(header.optString("Class_Code"))) continue;
                out.put(new JSONObject().put("Section_AY_Code", s.optString("Section_AY_Code")).put("PeriodNum", t.optString("PeriodNum"))
                        .put("Class_Name", className(req.store, s.optString("Class_Code"))).put("Section_Name", s.optString("Section_Name")));
            }
            return Req.ok("GetClassForTask", out);
        });
        b.on("teacher/GetTeacherOtherTask", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : openPeriods(req, req.param("SectionAYCode"), req.param("SubjectCode"))) {
                if (p.optString("Period_ID").equals(req.param("PeriodID"))) continue;
                out.put(new JSONObject().put("Period_ID", p.optString("Period_ID")).put("Section_AY_Code", req.param("SectionAYCode"))
                        .put("Subject_Code", req.param("SubjectCode"))
                        .put("Whats_Being_Taught", req.store.first("lpTopics", "Plan_ID", p.optString("Plan_ID")).optString("Whats_Being_Taught")));
            }
            return out.length() == 0 ? Req.failure("ERR116", "No other topics") : Req.ok("GetTeacherOtherTask", out);
        });
        b.on("teacher/UpdateTeacherTask", req -> {
            List<String> sections = indexed(req, "SectionAYCodes"), periods = indexed(req, "Periods");
            if (sections.isEmpty()) return Req.failure("ERR117", "Select a class");
            for (int i = 0; i < sections.size(); i++) {
                for (String periodID : req.param("PeriodID").split(",")) {
                    JSONObject t = Store.fill(new JSONObject(), req.params).put("Teacher_Code", req.userCode()).put("Section_AY_Code", sections.get(i))
                            .put("PeriodNumber", periods.get(i)).put("Period_ID", periodID).put("Type", "TP")
                            .put("IsCompleted", req.param("IsFullyCompleted")).put("Tags", tagNames(req));
                    req.store.insert("teacherTasks", "Trans_ID", t);
                }
            }
            return Req.success("Period updated");
        });
        b.on("engagement/GetEngagementObjectives", req -> {
            List<JSONObject> rows = req.store.where("engagementObjectives", "Subject_Code", req.param("Subject_Code"));
            return rows.isEmpty() ? Req.failure("ERR118", "No objectives") : Req.ok("GetEngagementObjectives", Store.array(rows));
        });
        b.on("lessonplan/getLessonPlanLog", req -> {
            String teacher = !req.param("Teacher_Code").isEmpty() ? req.param("Teacher_Code") : seesAll(req) ? "" : req.param("userCode");
            java.util.Map<String, java.util.Map<String, JSONArray>> byClass = new java.util.LinkedHashMap<>();
            for (JSONObject h : req.store.where("lpHeaders")) {
                if (!teacher.isEmpty() && !h.optString("Teacher_Code").equals(teacher)) continue;
                if (!req.param("Class_Code").isEmpty() && !h.optString("Class_Code").equals(req.param("Class_Code"))) continue;
                if (!req.param("Subject_Code").isEmpty() && !h.optString("Subject_Code").equals(req.param("Subject_Code"))) continue;
                if (!req.param("FromDate").isEmpty() && date(h.optString("To_Date")).before(date(req.param("FromDate")))) continue;
                if (!req.param("ToDate").isEmpty() && date(h.optString("From_Date")).after(date(req.param("ToDate")))) continue;
                List<JSONObject> topics = req.store.where("lpTopics", "Header_ID", h.optString("Header_ID"));
                if (!req.param("Contains").isEmpty() && !topics.toString().toLowerCase().contains(req.param("Contains").toLowerCase())) continue;
                int periods = 0;
                for (JSONObject t : topics) periods += req.store.where("lpPeriods", "Plan_ID", t.optString("Plan_ID")).size();
                byClass.computeIfAbsent(h.optString("Class_Code"), k -> new java.util.LinkedHashMap<>())
                        .computeIfAbsent(h.optString("Subject_Code"), k -> new JSONArray())
                        .put(Store.pick(h, "From_Date", "To_Date").put("Header_ID", Integer.parseInt(h.optString("Header_ID")))
                                .put("Class_Name", className(req.store, h.optString("Class_Code"))).put("Subject_Name", subjectName(req.store, h.optString("Subject_Code")))
                                .put("Num_Periods", String.valueOf(periods)));
            }
            if (byClass.isEmpty()) return Req.failure("ERR119", "No lesson plans found");
            JSONArray classes = new JSONArray();
            for (java.util.Map<String, JSONArray> subjects : byClass.values()) classes.put(new JSONObject().put("Subject_Code", new JSONArray(subjects.values())));
            return Req.ok("GetLessonPlanLog", new JSONArray().put(new JSONObject().put("Class_Code", classes)));
        });
        b.on("lessonplan/getLessonPlanDetail", req -> {
            JSONObject h = req.store.first("lpHeaders", "Header_ID", req.param("Header_ID"));
            if (h == null) return Req.failure("ERR120", "No such lesson plan");
            JSONArray topics = new JSONArray();
            for (JSONObject t : req.store.where("lpTopics", "Header_ID", h.optString("Header_ID"))) {
                JSONArray periods = new JSONArray();
                for (JSONObject p : req.store.where("lpPeriods", "Plan_ID", t.optString("Plan_ID"))) {
                    JSONArray sections = new JSONArray();
                    for (JSONObject s : req.store.where("sections", "Class_Code", h.optString("Class_Code"))) {
                        JSONObject task = req.store.first("teacherTasks", "Period_ID", p.optString("Period_ID"), "Section_AY_Code", s.optString("Section_AY_Code"));
                        JSONObject tk = task == null ? new JSONObject() : task;
                        sections.put(new JSONObject().put("Class_Name", className(req.store, s.optString("Class_Code"))).put("Section_Name", s.optString("Section_Name"))
                                .put("Subject_Name", subjectName(req.store, h.optString("Subject_Code"))).put("Teacher_Task_Id", tk.optString("Trans_ID"))
                                .put("Reason_For_Not_Completion", tk.optString("ReasonNotCompletion")).put("Given_Homework", tk.optString("Student_Homework"))
                                .put("Smartboard_Usage_Detail", tk.optString("Smartboard_Usage_Detail")).put("Feedback", tk.optString("Feedback"))
                                .put("Comments", tk.optString("Comments")).put("Parental_Interactions", tk.optString("ParentInteraction")).put("Refection", ""));
                    }
                    periods.put(Store.pick(p, "Attached_MCQ", "Attached_Homework", "Media_ID", "MCQ_ID").put("Section_AY_Code", sections));
                }
                topics.put(new JSONObject(t.toString()).put("NumPeriods", String.valueOf(periods.length())).put("Period_ID", periods));
            }
            return Req.ok("GetLessonPlanDetail", new JSONArray().put(new JSONObject().put("Plan_ID", topics)));
        });
    }

    /** The planned periods of the section's class and subject, in order, that the section hasn't fully covered. */
    private List<JSONObject> openPeriods(Req req, String say, String subject) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONObject section = req.store.first("sections", "Section_AY_Code", say);
        if (section == null) return out;
        for (JSONObject h : req.store.where("lpHeaders", "Class_Code", section.optString("Class_Code"), "Subject_Code", subject)) {
            for (JSONObject t : req.store.where("lpTopics", "Header_ID", h.optString("Header_ID"))) {
                for (JSONObject p : req.store.where("lpPeriods", "Plan_ID", t.optString("Plan_ID"))) {
                    if (req.store.first("teacherTasks", "Period_ID", p.optString("Period_ID"), "Section_AY_Code", say, "IsCompleted", "1") == null) out.add(p);
                }
            }
        }
        return out;
    }

    /** A planned period as GetTeacherTask answers it: ids, topic and the plan's detail. */
    private static JSONObject taskRow(Store store, JSONObject topic, JSONObject period) throws Exception {
        return Store.pick(period, "Period_ID", "HW_ID", "MCQ_ID", "Engagement_ID", "Media_ID")
                .put("Plan_ID", topic.optString("Plan_ID")).put("Whats_Being_Taught", topic.optString("Whats_Being_Taught"))
                .put("Topic", topic.optString("Whats_Being_Taught")).put("Learning_OutCome", topic.optString("Learning_OutCome"))
                .put("HomeWork", period.optString("Attached_Homework")).put("Learning_Activity", topic.optString("Learning_Activity_Detail"))
                .put("Resources", topic.optString("Resources")).put("Assessment_Strategy", topic.optString("Assessment_Strategy"))
                .put("Remedial_Strategy", topic.optString("Remedial_Strategy")).put("Activity_Name", topic.optString("Activity"))
                .put("School_Specific", topic.optString("School_Specific")).put("MCQ_Topic", period.optString("Attached_MCQ"));
    }

    // ---- class and subject graphs ----

    private void graphs(KaHOBackend b) {
        b.on("teacher/GetAssessmentForTeacher", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : req.store.where("assessments")) {
                boolean teaches = false;
                for (JSONObject t : req.store.where("timetable", "Teacher_Code", req.userCode())) {
                    teaches |= req.store.first("sections", "Section_AY_Code", t.optString("Section_AY_Code")).optString("Class_Code").equals(a.optString("Class_Code"));
                }
                if (teaches || seesAll(req)) out.put(new JSONObject().put("Option_Value", a.optString("Assessment_ID")).put("Option_Text", a.optString("Assessment_Name")));
            }
            return out.length() == 0 ? Req.failure("ERR121", "No assessments") : Req.ok("GetAssessmentForTeacher", out);
        });
        b.on("teacher/GetTeacherClassGraph", req -> {
            String say = classGraphSection(req);
            JSONArray out = new JSONArray();
            for (JSONObject s : req.store.where("subjects")) {
                double[] mmm = minAvgMax(sectionMarks(req.store, req.param("AssessmentID"), say, s.optString("Subject_Code")).values());
                if (mmm != null) out.put(new JSONObject().put("Subject_Name", s.optString("Subject_Name")).put("Subject_Code", s.optString("Subject_Code"))
                        .put("MinSectionMarks", num(mmm[0])).put("AvgSectionMarks", num(mmm[1])).put("MaxSectionMarks", num(mmm[2])));
            }
            double[] total = minAvgMax(sectionMarks(req.store, req.param("AssessmentID"), say, "").values());
            if (total == null) return Req.failure("ERR122", "No marks for this assessment");
            out.put(new JSONObject().put("Subject_Name", "Total").put("Subject_Code", "Total")
                    .put("MinSectionMarks", num(total[0])).put("AvgSectionMarks", num(total[1])).put("MaxSectionMarks", num(total[2])));
            return Req.ok("GetTeacherClassGraph", out);
        });
        b.on("teacher/GetTeacherClassGraphBC", req -> buckets(req, "GetTeacherClassGraphBC", classGraphSection(req)));
        b.on("teacher/GetTeacherClassGraphStudent", req -> bucketStudents(req, "GetTeacherClassGraphStudent", classGraphSection(req)));
        b.on("teacher/GetTeacherSubjectGraph", req -> {
            JSONArray out = new JSONArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (JSONObject t : req.store.where("timetable", "Teacher_Code", req.userCode())) {
                JSONObject s = req.store.first("sections", "Section_AY_Code", t.optString("Section_AY_Code"));
                if (!seen.add(s.optString("Class_Code") + t.optString("Subject_Code"))) continue;
                java.util.Map<String, Double> marks = new java.util.HashMap<>();
                for (JSONObject sec : req.store.where("sections", "Class_Code", s.optString("Class_Code"))) {
                    marks.putAll(sectionMarks(req.store, req.param("AssessmentID"), sec.optString("Section_AY_Code"), t.optString("Subject_Code")));
                }
                double[] mmm = minAvgMax(marks.values());
                if (mmm != null) out.put(new JSONObject().put("Class_Code", s.optString("Class_Code")).put("Subject_Code", t.optString("Subject_Code"))
                        .put("Class_Name", className(req.store, s.optString("Class_Code"))).put("Subject_Name", subjectName(req.store, t.optString("Subject_Code")))
                        .put("MinMarks", num(mmm[0])).put("AvgMarks", num(mmm[1])).put("MaxMarks", num(mmm[2])));
            }
            return out.length() == 0 ? Req.failure("ERR122", "No marks for this assessment") : Req.ok("GetTeacherSubjectGraph", out);
        });
        b.on("teacher/GetTeacherSubjectGraphSection", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject sec : req.store.where("sections", "Class_Code", req.param("Class_Code"))) {
                double[] mmm = minAvgMax(sectionMarks(req.store, req.param("AssessmentID"), sec.optString("Section_AY_Code"), req.param("Subject_Code")).values());
                if (mmm != null) out.put(Store.pick(sec, "Section_Code", "Class_Code", "Section_AY_Code")
                        .put("MinMarks", num(mmm[0])).put("AvgMarks", num(mmm[1])).put("MaxMarks", num(mmm[2])));
            }
            return out.length() == 0 ? Req.failure("ERR122", "No marks for this assessment") : Req.ok("GetTeacherSubjectGraphSection", out);
        });
        b.on("teacher/TeacherSubjectGraphSectionBC", req -> buckets(req, "TeacherSubjectGraphSectionBC", req.param("SAY_Code")));
        b.on("teacher/TeacherSubjectGraphStudent", req -> bucketStudents(req, "TeacherSubjectGraphStudent", req.param("SAY_Code")));
    }

    /** The class graph's section: the one asked for, else the user's own class. */
    private static String classGraphSection(Req req) {
        return req.param("SAY_Code").isEmpty() ? req.user().optString("Section_AY_Code") : req.param("SAY_Code");
    }

    /** Marks per student of a section in an assessment, for one subject or ("") the total over subjects. */
    private static java.util.Map<String, Double> sectionMarks(Store store, String assessment, String say, String subject) throws Exception {
        java.util.Map<String, Double> out = new java.util.TreeMap<>();
        for (JSONObject s : store.where("students", "Section_AY_Code", say)) {
            for (JSONObject m : store.where("marks", "Assessment_ID", assessment, "Student_Code", s.optString("Student_Code"))) {
                if (subject.isEmpty() || m.optString("Subject_Code").equals(subject)) out.merge(s.optString("Student_Code"), Double.parseDouble(m.optString("Marks")), Double::sum);
            }
        }
        return out;
    }

    private static final String[] GRADES = {"A", "B", "C", "D"};

    /** A percentage's grade: A from 80, B from 60, C from 40, else D. */
    private static String grade(double percent) {
        return percent >= 80 ? "A" : percent >= 60 ? "B" : percent >= 40 ? "C" : "D";
    }

    /** Each student's marks as a percentage (a total is out of 100 per subject written). */
    private static java.util.Map<String, Double> percents(Store store, String assessment, String say, String subject) throws Exception {
        java.util.Map<String, Double> marks = sectionMarks(store, assessment, say, subject), out = new java.util.TreeMap<>();
        for (java.util.Map.Entry<String, Double> e : marks.entrySet()) {
            int papers = subject.isEmpty() ? store.where("marks", "Assessment_ID", assessment, "Student_Code", e.getKey()).size() : 1;
            out.put(e.getKey(), e.getValue() / papers);
        }
        return out;
    }

    /** How many students fall in each grade (Labels, Cnt). */
    private static JSONObject buckets(Req req, String key, String say) throws Exception {
        java.util.Map<String, Double> percents = percents(req.store, req.param("AssessmentID"), say, req.param("Subject_Code"));
        if (percents.isEmpty()) return Req.failure("ERR122", "No marks for this assessment");
        JSONArray out = new JSONArray();
        for (String g : GRADES) {
            long n = percents.values().stream().filter(p -> grade(p).equals(g)).count();
            if (n > 0) out.put(new JSONObject().put("Labels", g).put("Cnt", String.valueOf(n)));
        }
        return Req.ok(key, out);
    }

    /** The students (Student_Code, Marks) in the Range grade, or all without one. */
    private static JSONObject bucketStudents(Req req, String key, String say) throws Exception {
        java.util.Map<String, Double> marks = sectionMarks(req.store, req.param("AssessmentID"), say, req.param("Subject_Code"));
        java.util.Map<String, Double> percents = percents(req.store, req.param("AssessmentID"), say, req.param("Subject_Code"));
        JSONArray out = new JSONArray();
        for (String s : marks.keySet()) {
            if (req.param("Range").isEmpty() || grade(percents.get(s)).equals(req.param("Range"))) {
                out.put(new JSONObject().put("Student_Code", s).put("Marks", num(marks.get(s))));
            }
        }
        return out.length() == 0 ? Req.failure("ERR122", "No students in this range") : Req.ok(key, out);
    }

    private static double[] minAvgMax(java.util.Collection<Double> values) {
        if (values.isEmpty()) return null;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
        for (double v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
            sum += v;
        }
        return new double[]{min, sum / values.size(), max};
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.ROOT, "%.1f", v);
    }

    // ---- shared helpers ----

    static String className(Store store, String classCode) {
        JSONObject c = store.first("classes", "Class_Code", classCode);
        return c == null ? "" : c.optString("Class_Name");
    }

    static String subjectName(Store store, String code) {
        JSONObject s = store.first("subjects", "Subject_Code", code);
        return s == null ? "" : s.optString("Subject_Name");
    }

    static String userName(Store store, String code) {
        JSONObject u = store.first("users", "User_Code", code);
        return u == null ? "" : (u.optString("First_Name") + " " + u.optString("Last_Name")).trim();
    }

    static List<JSONObject> studentsOf(Store store, String say) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : store.where("students", "Section_AY_Code", say)) {
            out.add(Store.pick(s, "Student_Code", "Student_Name", "Roll_No", "Photo", "Photo_Path"));
        }
        return out;
    }

    static String studentNames(Store store, List<String> codes) {
        List<String> names = new ArrayList<>();
        for (String c : codes) {
            JSONObject s = store.first("students", "Student_Code", c);
            if (s != null) names.add(s.optString("Student_Name"));
        }
        return String.join(", ", names);
    }

    /** The values of name[0], name[1], … */
    static List<String> indexed(Req req, String name) {
        List<String> out = new ArrayList<>();
        for (int i = 0; req.params.containsKey(name + "[" + i + "]"); i++) out.add(req.param(name + "[" + i + "]"));
        return out;
    }

    /** The posted Tags[i] (tag ids) as the comma-separated names the app shows. */
    static String tagNames(Req req) throws Exception {
        List<String> names = new ArrayList<>();
        for (String id : indexed(req, "Tags")) {
            JSONObject t = req.store.first("tags", "Option_Value", id);
            names.add(t == null ? id : t.optString("Option_Text"));
        }
        return String.join(",", names);
    }

    /** A copy of the row whose Attachment_XML files carry their address (Name_Path; an uploaded file's from its Name). */
    static JSONObject withFiles(Req req, JSONObject row) throws Exception {
        JSONObject copy = new JSONObject(row.toString());
        JSONArray files = copy.optJSONArray("Attachment_XML");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            if (f.optString("Name_Path").isEmpty()) f.put("Name_Path", req.fileUrl(f.optString("Name")));
        }
        return copy;
    }

    static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** A dd/MM/yyyy date; an unreadable one counts as the epoch. */
    static Date date(String ddMMyyyy) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy);
        } catch (java.text.ParseException e) {
            return new Date(0);
        }
    }
}
