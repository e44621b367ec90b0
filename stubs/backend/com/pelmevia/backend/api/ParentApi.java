/*
 * Every handler about one student first resolves it through kid(): a parent gets only their own
 * kids, any other user gets any student, and a miss gives ERR403. The dashboard feed merges
 * inputs, homework, open engagements and quizzes, approved notices, shares and mail. Each item is
 * marked seen if the parent has a follow-up for it, and the feed is sorted newest first by
 * dd/MM/yyyy date and cut to NoOfRec, or 100 when that is missing. trend() groups rows by month,
 * or by week of a given month, and count() totals them; percentages are rounded half-up to one
 * decimal. Quiz answers are kept on the studentMcqs row as comma-joined answer ids per question.
 */
package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: what a parent's screens read about the selected kid (the dashboard feed,
 * with the notices, resources, gallery files and mail that reach the kid or the parent;
 * upcoming events, the class timetable, Get Involved, the kid's inputs, homework, profile, marks,
 * attendance, homework and quiz analysis, the quizzes and their answers), the parent's profile and
 * the switch between kids; a teacher's student screens read the same student/ and analysis
 * endpoints. Every kid asked for is checked against the session's user.
 */
public class ParentApi {
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final String[] PROFILE = {"Bio", "Parent_Occupation", "Permanent_Address", "Local_Address",
            "Fav_Colour", "Fav_Restaurant", "Fav_Drink", "Fav_Hobby", "Fav_Store", "Fav_Books", "Fav_Movies",
            "About_Parent", "LinkedIn_Profile", "Facebook_Profile"};

    public void register(KaHOBackend b) {
        b.on("parentdashboard/getParentDashboardSummary", this::feed);
        b.on("kahocommon/addUserFollowUp", req -> {
            Predicate<JSONObject> same = f -> f.optString("User_Code").equals(req.userCode())
                    && f.optString("Object_Type").equals(req.param("Object_Type"))
                    && f.optString("Transaction_ID").equals(req.param("Transaction_ID"));
            req.store.remove("followUps", same);
            req.store.insert("followUps", null, Store.fill(new JSONObject(), req.params)
                    .put("User_Code", req.userCode()).put("Date", LocalDate.now().format(DMY)));
            return Req.success("Follow-up saved");
        });
        b.on("calendar/GetUpComingEvents", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : req.store.where("events")) {
                JSONObject by = req.store.first("users", "User_Code", e.optString("Created_By"));
                LocalDate start = date(e.optString("Start_Date_Time"));
                if (by == null || !by.optString("School_Code").equals(req.user().optString("School_Code")) || start == null || start.isBefore(LocalDate.now())) continue;
                rows.add(Store.pick(e, "Event_ID", "Event_Short_Description", "IsHoliday")
                        .put("Start_Date", e.optString("Start_Date_Time").substring(0, 10)).put("End_Date", e.optString("End_Date_Time").substring(0, 10)));
            }
            rows.sort(Comparator.comparing(e -> date(e.optString("Start_Date"))));
            return Req.list("GetUpComingEvents", rows, "No upcoming events");
        });

        // Get Involved: a teacher's chain of steps (engagements, linked by option ids) pushed to a kid.
        b.on("engagement/GetEngagementListForParent", req -> {
            if (kid(req, req.param("Student_Code")) == null) return refused();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject ue : req.store.where("userEngagements", "Student_Code", req.param("Student_Code"),
                    "IsCompleted", req.param("IsCompleted"))) {
                rows.add(new JSONObject(ue.toString()).put("Teacher_Name", teacher(req, ue.optString("Teacher_Code"))));
            }
            return page(req, "GetEngagementListForParent", byDate(rows, "Push_Date"));
        });
        b.on("engagement/GetEngagementDetailForParent", req -> {
            JSONObject ue = userEngagement(req);
            if (ue == null) return refused();
            List<JSONObject> rows = new ArrayList<>();
            if (req.param("IsCompleted").equals("1")) {
                for (JSONObject a : req.store.where("userEngagementAnswers", "UserEngagement_ID", ue.optString("UserEngagement_ID"))) {
                    JSONObject step = req.store.first("engagements", "Engagement_ID", a.optString("Engagement_ID"));
                    rows.add(Store.pick(a, "Engagement_ID", "Comments", "IsLiked", "Opt_ID")
                            .put("Description", step == null ? "" : step.optString("Description")));
                }
            } else {
                rows = req.store.where("engagements", "Chain_ID", ue.optString("Chain_ID"));
            }
            return Req.list("GetEngagementDetailForParent", rows, "No steps found");
        });
        b.on("engagement/AddUserEngagement", req -> {
            JSONObject ue = userEngagement(req);
            if (ue == null) return refused();
            req.store.remove("userEngagementAnswers", a -> a.optString("UserEngagement_ID").equals(req.param("UserEngagement_ID"))
                    && a.optString("Engagement_ID").equals(req.param("Engagement_ID")));
            req.store.insert("userEngagementAnswers", null, Store.pick(Store.fill(new JSONObject(), req.params),
                    "UserEngagement_ID", "Engagement_ID", "Opt_ID", "IsLiked", "Comments").put("Date", LocalDate.now().format(DMY)));
            if (req.param("IsCompleted").equals("1")) ue.put("IsCompleted", "1");
            return Req.success("Saved");
        });

        // The kid's record.
        b.on("student/GetStudentMyInputs", req -> {
            if (kid(req, req.param("StudentCode")) == null) return refused();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject in : req.store.where("inputs", "Student_Code", req.param("StudentCode"), "Type", req.param("Type"))) {
                rows.add(ClassApi.withFiles(req, in).put("Teacher_Name", teacher(req, in.optString("Teacher_Code"))));
            }
            for (JSONObject cs : req.param("Type").equals("CONCERN") ? req.store.where("concernStudents", "Student_Code", req.param("StudentCode")) : rows(null)) {
                JSONObject c = req.store.first("concerns", "Concern_ID", cs.optString("Concern_ID"));
                if (c != null) rows.add(Store.pick(c, "Concern_ID", "Description", "Tags", "Students").put("Remarks", c.optString("Concern"))
                        .put("Teacher_Name", c.optString("Created_By_Name")).put("Date", c.optString("Created_Date")));
            }
            return page(req, "GetStudentMyInputs", byDate(rows, "Date"));
        });
        b.on("student/GetHomeworkListForStudent", req -> {
            JSONObject kid = kid(req, req.param("StudentCode"));
            if (kid == null) return refused();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject hw : req.store.where("homework", "Section_AY_Code", kid.optString("Section_AY_Code"))) {
                rows.add(ClassApi.withFiles(req, hw).put("Teacher_Name", teacher(req, hw.optString("Teacher_Code")))
                        .put("Subject_Name", subject(req, hw.optString("Subject_Code")))
                        .put("IsPending", pending(req, hw, kid.optString("Student_Code"))));
            }
            return page(req, "GetHomeworkListForStudent", byDate(rows, "HomeWork_Date"));
        });
        b.on("student/GetStudentProfile", req -> {
            JSONObject kid = kid(req, req.param("Student_Code"));
            if (kid == null) return refused();
            JSONObject row = new JSONObject(kid.toString());
            JSONObject more = req.store.first("studentProfiles", "Student_Code", kid.optString("Student_Code"));
            for (Map.Entry<String, String> e : more == null ? Map.<String, String>of().entrySet() : toMap(more).entrySet()) {
                if (!row.has(e.getKey())) row.put(e.getKey(), e.getValue()); // what the school edited on the student stands
            }
            row.put("Photo_Path", kid.optString("Photo").isEmpty() ? "" : req.fileUrl(kid.optString("Photo")));
            Map<String, JSONObject> teachers = new LinkedHashMap<>();
            for (JSONObject t : req.store.where("timetable", "Section_AY_Code", kid.optString("Section_AY_Code"))) {
                teachers.put(t.optString("Teacher_Code") + t.optString("Subject_Code"), new JSONObject()
                        .put("Teacher_Code", t.optString("Teacher_Code")).put("Teacher_Name", teacher(req, t.optString("Teacher_Code")))
                        .put("Subject_Name", subject(req, t.optString("Subject_Code"))));
            }
            return Req.ok("GetStudentProfile", new JSONArray().put(new JSONObject()
                    .put("Student_Profile", new JSONObject().put("Student_Code", new JSONArray().put(row)))
                    .put("Teachers_List", new JSONObject().put("Teacher_Code", Store.array(new ArrayList<>(teachers.values()))))));
        });

        // Marks: the kid's against the averages of the section and of the class.
        b.on("student/GetAssessmentListForStudent", req -> {
            if (kid(req, req.param("StudentCode")) == null) return refused();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : byDate(req.store.where("assessments"), "Conducted_Date")) {
                if (req.store.first("marks", "Assessment_ID", a.optString("Assessment_ID"), "Student_Code", req.param("StudentCode")) != null) {
                    rows.add(new JSONObject().put("Option_Value", a.optString("Assessment_ID")).put("Option_Text", a.optString("Assessment_Name")));
                }
            }
            return Req.list("GetAssessmentListForStudent", rows, "No assessments yet");
        });
        b.on("student/GetStudentAssessmentGraph", req -> {
            JSONObject kid = kid(req, req.param("StudentCode"));
            if (kid == null) return refused();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : req.store.where("marks", "Assessment_ID", req.param("AssessmentID"), "Student_Code", req.param("StudentCode"))) {
                rows.add(marks(req, kid, m).put("Subject_Code", m.optString("Subject_Code")).put("Subject_Name", subject(req, m.optString("Subject_Code"))));
            }
            return Req.list("GetStudentAssessmentGraph", rows, "No marks for this assessment");
        });
        b.on("student/GetStudentSubjectTrend", req -> {
            JSONObject kid = kid(req, req.param("StudentCode"));
            if (kid == null) return refused();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : req.store.where("assessments")) {
                JSONObject m = req.store.first("marks", "Assessment_ID", a.optString("Assessment_ID"),
                        "Student_Code", req.param("StudentCode"), "Subject_Code", req.param("Subject_Code"));
                if (m != null) rows.add(marks(req, kid, m).put("Conducted_Date", a.optString("Conducted_Date")));
            }
            rows.sort(Comparator.comparing(r -> date(r.optString("Conducted_Date"))));
            return Req.list("GetStudentSubjectTrend", rows, "No marks in this subject");
        });

        // Attendance, homework and quizzes: the share done, by month, by week of a month, in all.
        b.on("attendance/GetAttendanceTrend", req -> Req.list("GetAttendanceTrend",
                trend(attendance(req), "Attendance_Date", present(), "Present_Percentage", null), "No attendance yet"));
        b.on("attendance/GetAttendanceTrendForMonth", req -> Req.list("GetAttendanceTrendForMonth",
                trend(attendance(req), "Attendance_Date", present(), "Present_Percentage", req.param("Month_Number")), "No attendance in this month"));
        b.on("attendance/GetAttendanceCount", req -> Req.ok("GetAttendanceCount", new JSONArray().put(
                count(attendance(req), "Attendance_Date", present(), req.param("Month_Number"), "Total", "Present", "Present_Percentage"))));
        b.on("homework/GetHomeWorkTrend", req -> Req.list("GetHomeWorkTrend",
                trend(homework(req), "HomeWork_Date", submitted(), "Submission_Percentage", null), "No homework yet"));
        b.on("homework/GetHomeWorkUpdateCount", req -> Req.ok("GetHomeWorkUpdateCount", new JSONArray().put(
                count(homework(req), "HomeWork_Date", submitted(), "", "Total_Pushed", "Submitted", "Percent_Submitted"))));
        b.on("mcq/GetMCQTrend", req -> Req.list("GetMCQTrend",
                trend(quizzes(req), "Push_Date", taken(), "Reflection", null), "No quizzes yet"));
        b.on("mcq/GetMCQTrendForMonth", req -> Req.list("GetMCQTrendForMonth",
                trend(quizzes(req), "Push_Date", taken(), "Reflection", req.param("Month_Number")), "No quizzes in this month"));
        b.on("mcq/GetMCQDetailCount", req -> Req.ok("GetMCQDetailCount", new JSONArray().put(
                count(quizzes(req), "Push_Date", taken(), req.param("Month_Number"), "Total", "Taken", "Reflection"))));

        // The kid's quizzes: by subject, pending or taken, their questions and the answers given.
        b.on("mcq/getMCQListForStudentBySubject", req -> {
            if (kid(req, req.param("Student_Code")) == null) return refused();
            Map<String, int[]> bySubject = new LinkedHashMap<>();
            for (JSONObject sm : req.store.where("studentMcqs", "Student_Code", req.param("Student_Code"))) {
                JSONObject mcq = mcq(req, sm);
                int[] c = bySubject.computeIfAbsent(mcq.optString("Subject_Code"), k -> new int[3]);
                if (sm.optString("IsCompleted").equals("1")) {
                    c[0]++;
                    c[1] += correct(mcq, sm);
                    c[2] += mcq.optJSONArray("Questions").length();
                }
            }
            List<JSONObject> rows = new ArrayList<>();
            for (Map.Entry<String, int[]> e : bySubject.entrySet()) {
                rows.add(new JSONObject().put("Subject_Code", e.getKey()).put("Subject_Name", subject(req, e.getKey()))
                        .put("Total_Completed", String.valueOf(e.getValue()[0])).put("Rating_Percentage", pct(e.getValue()[1], e.getValue()[2])));
            }
            return Req.list("GetMCQListForStudentBySubject", rows, "No quizzes yet");
        });
        b.on("mcq/getMCQListForStudent", req -> {
            if (kid(req, req.param("Student_Code")) == null) return refused();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject sm : req.store.where("studentMcqs", "Student_Code", req.param("Student_Code"), "IsCompleted", req.param("IsCompleted"))) {
                JSONObject mcq = mcq(req, sm);
                if (!mcq.optString("Subject_Code").equals(req.param("Subject_Code"))) continue;
                rows.add(Store.pick(mcq, "Topic_Question_ID", "Title", "Topic", "Push_Date", "Subject_Code")
                        .put("Student_MCQ_ID", sm.optString("Student_MCQ_ID")).put("Completed_Date", sm.optString("Completed_Date"))
                        .put("Correct_Count", sm.optString("IsCompleted").equals("1") ? String.valueOf(correct(mcq, sm)) : ""));
            }
            return page(req, "GetMCQListForStudent", byDate(rows, "Push_Date"));
        });
        b.on("mcq/getQuestionsForStudent", req -> {
            JSONObject sm = studentMcq(req);
            if (sm == null) return refused();
            boolean done = sm.optString("IsCompleted").equals("1");
            JSONArray questions = new JSONArray();
            for (JSONObject q : rows(mcq(req, sm).optJSONArray("Questions"))) {
                JSONArray answers = new JSONArray();
                for (JSONObject a : rows(q.optJSONArray("Answers"))) {
                    answers.put(Store.pick(a, "Answer_ID", "Answer_Description").put("IsCorrect", done ? a.optString("IsCorrect") : ""));
                }
                questions.put(Store.pick(q, "Question_ID", "Question_Description").put("Answer_ID", answers)
                        .put("Student_Answer", sm.optJSONObject("Answers").optString(q.optString("Question_ID"))));
            }
            return Req.ok("GetQuestionsForStudent", new JSONArray().put(new JSONObject()
                    .put("Student_MCQ_ID", sm.optString("Student_MCQ_ID")).put("Question_ID", questions)));
        });
        b.on("mcq/addMCQStudentAnswer", req -> {
            JSONObject sm = studentMcq(req);
            if (sm == null) return refused();
            List<String> ids = new ArrayList<>();
            for (int i = 0; req.params.containsKey("Answer_ID[" + i + "]"); i++) ids.add(req.param("Answer_ID[" + i + "]"));
            sm.optJSONObject("Answers").put(req.param("Question_ID"), String.join(",", ids));
            if (!req.param("IsCompleted").equals("1")) return Req.success("Answer saved");
            sm.put("IsCompleted", "1").put("Completed_Date", LocalDate.now().format(DMY));
            return Req.success("Quiz submitted");
        });

        // The parent's own profile and the kid the session is about.
        b.on("parentdashboard/getParentProfile", req -> {
            JSONObject user = req.user();
            JSONObject row = Store.pick(profile(req), PROFILE).put("Email", user.optString("Email"))
                    .put("Phone", user.optString("Phone")).put("Photo_Path", user.optString("Photo_Path"))
                    .put("Parent_Name", (user.optString("First_Name") + " " + user.optString("Last_Name")).trim());
            return Req.ok("GetParentProfile", new JSONArray().put(row));
        });
        b.on("parentdashboard/updateParentProfile", req -> {
            JSONObject user = req.user();
            if (req.param("Parent_Name").trim().isEmpty()) return Req.failure("ERR007", "Please enter your name");
            String[] name = req.param("Parent_Name").trim().split("\\s+", 2);
            user.put("First_Name", name[0]).put("Last_Name", name.length > 1 ? name[1] : "").put("Phone", req.param("Phone"));
            if (!req.param("Photo").isEmpty()) user.put("Photo_Path", req.fileUrl(req.param("Photo")));
            JSONObject profile = profile(req);
            for (String f : PROFILE) profile.put(f, req.param(f));
            return Req.success("Profile updated");
        });
        b.on("kahocommon/switchStudentInSession", req -> {
            for (JSONObject kid : rows(LoginApi.userInfo(req.store, req.user()))) {
                if (kid.optString("Student_Code").equals(req.param("selectedStudentCode"))) {
                    req.session().put("Student_Code", kid.optString("Student_Code"));
                    return Req.ok("SwitchStudentInSession", new JSONArray().put(kid));
                }
            }
            return refused();
        });
    }

    /** The kid's recent items, newest first; Is_Seen once the parent has followed one up. */
    private JSONObject feed(Req req) throws Exception {
        JSONObject kid = kid(req, req.param("selectedStudentCode"));
        if (kid == null) return refused();
        String code = kid.optString("Student_Code");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject in : req.store.where("inputs", "Student_Code", code)) {
            String type = in.optString("Type");
            rows.add(item(req, "OBJ" + type, in.optString("Input_ID"), in.optString("Date"), type.charAt(0) + type.substring(1).toLowerCase()
                    + " by " + teacher(req, in.optString("Teacher_Code")) + ": " + in.optString("Remarks")));
        }
        for (JSONObject hw : req.store.where("homework", "Section_AY_Code", kid.optString("Section_AY_Code"))) {
            rows.add(item(req, "OBJHW", hw.optString("HW_ID"), hw.optString("HomeWork_Date"),
                    "Homework in " + subject(req, hw.optString("Subject_Code")) + ": " + hw.optString("Remarks")));
        }
        for (JSONObject ue : req.store.where("userEngagements", "Student_Code", code, "IsCompleted", "0")) {
            rows.add(item(req, "OBJENGAGEMENT", ue.optString("UserEngagement_ID"), ue.optString("Push_Date"), "Get involved: " + ue.optString("Description")));
        }
        for (JSONObject sm : req.store.where("studentMcqs", "Student_Code", code, "IsCompleted", "0")) {
            JSONObject mcq = mcq(req, sm);
            rows.add(item(req, "OBJMCQ", sm.optString("Student_MCQ_ID"), mcq.optString("Push_Date"), "New quiz: " + mcq.optString("Title")));
        }
        for (JSONObject a : req.store.where("announcements", "Status", "APPROVED")) {
            JSONArray to = a.getJSONArray("Announce_To");
            if (to.length() > 0 && !MediaApi.reaches(req, to, code) && !CommunicationApi.inGroups(req.store, to, Set.of(code, kid.optString("Parent_Code")))) continue;
            rows.add(item(req, "OBJANNOUNCEMENT", a.optString("Announcement_Id"), a.optString("Announced_Date"),
                    "Notice from " + teacher(req, a.optString("Announced_By")) + ": " + a.optString("Announcement_Subject")));
        }
        for (JSONObject sh : req.store.where("lrShare")) {
            if (MediaApi.reaches(req, sh.getJSONArray("Users"), code)) rows.add(item(req, "OBJLRNGRESC", sh.optString("LR_Share_ID"), sh.optString("Shared_On"),
                    "Resources from " + teacher(req, sh.optString("Shared_By")) + ": " + sh.optString("Title")));
        }
        for (JSONObject sh : req.store.where("galleryShare")) {
            JSONObject file = req.store.first("galleryRepo", "Gallery_Repo_ID", sh.optString("Gallery_Repo_ID"));
            if (file != null && MediaApi.reaches(req, sh.getJSONArray("Users"), code)) rows.add(item(req, "OBJGALLERY", sh.optString("Gallery_Share_ID"),
                    sh.optString("Shared_On"), "In the gallery from " + teacher(req, sh.optString("Shared_By")) + ": " + file.optString("File_Title")));
        }
        for (JSONObject m : req.store.where("mails")) {
            if (CommunicationApi.has(m.getJSONArray("To"), req.userCode())) rows.add(item(req, "OBJMAIL", m.optString("Mail_Id"),
                    m.optString("Sent_On").split(" ")[0], "Mail from " + teacher(req, m.optString("From")) + ": " + m.optString("Email_Subject")));
        }
        rows = byDate(rows, "Date");
        int max = number(req.param("NoOfRec"), 100);
        return Req.list("GetParentDashboardSummary", rows.subList(0, Math.min(max, rows.size())), "No updates yet");
    }

    private static JSONObject item(Req req, String type, String id, String date, String text) throws Exception {
        boolean seen = req.store.first("followUps", "User_Code", req.userCode(), "Object_Type", type, "Transaction_ID", id) != null;
        return new JSONObject().put("Object_Type", type).put("Ref_ID", id).put("Concated_Val", text).put("Date", date)
                .put("Trans_Date", date + " 00:00:00").put("Is_Seen", seen ? "1" : "0");
    }

    /** The week, Monday to Saturday, each day one subject per period, for a section or a teacher. */
    private JSONObject timetable(Req req) throws Exception {
        String field = req.param("Teacher_Code").isEmpty() ? "Section_AY_Code" : "Teacher_Code";
        if (req.param(field).isEmpty()) return Req.failure("ERR008", "Please choose a class or a teacher");
        int periods = number(req.store.table("config").optJSONObject(0).optString("Periods_Per_Day"), 8);
        JSONObject week = new JSONObject();
        for (int d = 0; d < DAYS.length; d++) {
            JSONArray day = new JSONArray();
            for (int p = 1; p <= periods; p++) {
                JSONObject t = req.store.first("timetable", "Week_Day", String.valueOf(d + 1), "PeriodNum", String.valueOf(p), field, req.param(field));
                day.put(new JSONObject().put("Period", String.valueOf(p))
                        .put("Subject", t == null ? "" : subject(req, t.optString("Subject_Code")))
                        .put("Subject_Code", t == null ? "" : t.optString("Subject_Code"))
                        .put("Section_AY_Code", t == null ? "" : t.optString("Section_AY_Code"))
                        .put("Teacher_Name", t == null ? "" : teacher(req, t.optString("Teacher_Code"))));
            }
            week.put(DAYS[d], day);
        }
        return Req.ok("GetTimeTable", new JSONArray().put(week));
    }

    /** The student if the session's user may see it: a parent their own kids, school staff their school's. */
    private static JSONObject kid(Req req, String code) {
        JSONObject kid = req.store.first("students", "Student_Code", code);
        if (kid == null || code.isEmpty()) return null;
        boolean parent = req.user().optString("User_Type").equals("PARENT");
        return !parent || kid.optString("Parent_Code").equals(req.userCode()) ? kid : null;
    }

    private static JSONObject refused() throws Exception {
        return Req.failure("ERR403", "This student is not yours to see");
    }

    private static JSONObject userEngagement(Req req) {
        JSONObject ue = req.store.first("userEngagements", "UserEngagement_ID", req.param("UserEngagement_ID"));
        return ue == null || kid(req, ue.optString("Student_Code")) == null ? null : ue;
    }

    private static JSONObject studentMcq(Req req) {
        JSONObject sm = req.store.first("studentMcqs", "Student_MCQ_ID", req.param("Student_MCQ_ID"));
        return sm == null || kid(req, sm.optString("Student_Code")) == null ? null : sm;
    }

    private static JSONObject mcq(Req req, JSONObject studentMcq) {
        return req.store.first("mcqs", "Topic_Question_ID", studentMcq.optString("Topic_Question_ID"));
    }

    /** Questions answered with exactly the right answers. */
    private static int correct(JSONObject mcq, JSONObject studentMcq) {
        int n = 0;
        for (JSONObject q : rows(mcq.optJSONArray("Questions"))) {
            Set<String> right = new LinkedHashSet<>(), given = new LinkedHashSet<>();
            for (JSONObject a : rows(q.optJSONArray("Answers"))) {
                if (a.optString("IsCorrect").equals("1")) right.add(a.optString("Answer_ID"));
            }
            for (String id : studentMcq.optJSONObject("Answers").optString(q.optString("Question_ID")).split(",")) {
                if (!id.isEmpty()) given.add(id);
            }
            if (right.equals(given)) n++;
        }
        return n;
    }

    private static JSONObject profile(Req req) throws Exception {
        JSONObject p = req.store.first("parentProfiles", "User_Code", req.userCode());
        return p != null ? p : req.store.insert("parentProfiles", null, new JSONObject().put("User_Code", req.userCode()));
    }

    /** The kid's marks in one assessment and subject, with the section's and the class's averages. */
    private static JSONObject marks(Req req, JSONObject kid, JSONObject m) throws Exception {
        JSONObject section = req.store.first("sections", "Section_AY_Code", kid.optString("Section_AY_Code"));
        double sectionSum = 0, classSum = 0;
        int sectionN = 0, classN = 0;
        for (JSONObject o : req.store.where("marks", "Assessment_ID", m.optString("Assessment_ID"), "Subject_Code", m.optString("Subject_Code"))) {
            JSONObject st = req.store.first("students", "Student_Code", o.optString("Student_Code"));
            JSONObject sec = st == null ? null : req.store.first("sections", "Section_AY_Code", st.optString("Section_AY_Code"));
            if (sec == null || section == null || !sec.optString("Class_Code").equals(section.optString("Class_Code"))) continue;
            double v = Double.parseDouble(o.optString("Marks"));
            classSum += v;
            classN++;
            if (sec.optString("Section_AY_Code").equals(section.optString("Section_AY_Code"))) {
                sectionSum += v;
                sectionN++;
            }
        }
        return new JSONObject().put("Marks", m.optString("Marks"))
                .put("Section_Avg", decimal(sectionN == 0 ? 0 : sectionSum / sectionN)).put("Class_Avg", decimal(classN == 0 ? 0 : classSum / classN));
    }

    /** The kid asked for (selectedStudentCode), or else the section's students (Section_AY_Code) for school staff. */
    private static List<String> students(Req req) throws Exception {
        List<String> codes = new ArrayList<>();
        JSONObject kid = kid(req, req.param("selectedStudentCode"));
        if (kid != null) {
            codes.add(kid.optString("Student_Code"));
        } else if (req.param("selectedStudentCode").isEmpty() && !req.user().optString("User_Type").equals("PARENT")) {
            for (JSONObject s : req.store.where("students", "Section_AY_Code", req.param("Section_AY_Code"))) codes.add(s.optString("Student_Code"));
        }
        return codes;
    }

    private static List<JSONObject> attendance(Req req) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (String s : students(req)) rows.addAll(req.store.where("attendance", "Student_Code", s));
        return rows;
    }

    /** One row per homework of the student's section (and subject, if one is asked for) and student. */
    private static List<JSONObject> homework(Req req) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (String s : students(req)) {
            String say = req.store.first("students", "Student_Code", s).optString("Section_AY_Code");
            for (JSONObject hw : req.store.where("homework", "Section_AY_Code", say)) {
                if (!req.param("Subject_Code").isEmpty() && !hw.optString("Subject_Code").equals(req.param("Subject_Code"))) continue;
                rows.add(new JSONObject().put("HomeWork_Date", hw.optString("HomeWork_Date")).put("IsPending", pending(req, hw, s)));
            }
        }
        return rows;
    }

    private static List<JSONObject> quizzes(Req req) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (String s : students(req)) {
            for (JSONObject sm : req.store.where("studentMcqs", "Student_Code", s)) {
                rows.add(new JSONObject().put("Push_Date", mcq(req, sm).optString("Push_Date")).put("IsCompleted", sm.optString("IsCompleted")));
            }
        }
        return rows;
    }

    /** 0 submitted, 2 submitted and waiting for the teacher, 1 (no submission) pending. */
    private static String pending(Req req, JSONObject hw, String student) {
        JSONObject s = req.store.first("homeworkSubmissions", "HW_ID", hw.optString("HW_ID"), "Student_Code", student);
        return s == null ? "1" : s.optString("IsPending");
    }

    private static Predicate<JSONObject> present() { return r -> r.optString("Is_Present").equals("1"); }
    private static Predicate<JSONObject> submitted() { return r -> r.optString("IsPending").equals("0"); }
    private static Predicate<JSONObject> taken() { return r -> r.optString("IsCompleted").equals("1"); }

    /** The per cent of rows that pass, by month of their date; or, for a month number, by week of that month. */
    private static List<JSONObject> trend(List<JSONObject> rows, String dateField, Predicate<JSONObject> pass, String key, String month) throws Exception {
        Map<String, int[]> counts = new TreeMap<>();
        Map<String, JSONObject> labels = new TreeMap<>();
        for (JSONObject r : rows) {
            LocalDate d = date(r.optString(dateField));
            if (d == null || (month != null && !month.equals(String.valueOf(d.getMonthValue())))) continue;
            String k = month == null ? d.getYear() + "-" + (d.getMonthValue() + 100) : "Week " + ((d.getDayOfMonth() - 1) / 7 + 1);
            labels.put(k, month != null ? new JSONObject().put("Week_Name", k) : new JSONObject()
                    .put("Month_Short_Name", d.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH))
                    .put("Month_Name", d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                    .put("Month_Number", String.valueOf(d.getMonthValue())));
            int[] c = counts.computeIfAbsent(k, x -> new int[2]);
            c[0]++;
            if (pass.test(r)) c[1]++;
        }
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, int[]> e : counts.entrySet()) out.add(labels.get(e.getKey()).put(key, pct(e.getValue()[1], e.getValue()[0])));
        return out;
    }

    /** How many rows (of a month number, or all for "" or "0") there are and pass. */
    private static JSONObject count(List<JSONObject> rows, String dateField, Predicate<JSONObject> pass, String month,
                                    String totalKey, String passKey, String pctKey) throws Exception {
        int total = 0, passed = 0;
        for (JSONObject r : rows) {
            LocalDate d = date(r.optString(dateField));
            if (!month.isEmpty() && !month.equals("0") && (d == null || !month.equals(String.valueOf(d.getMonthValue())))) continue;
            total++;
            if (pass.test(r)) passed++;
        }
        return new JSONObject().put(totalKey, String.valueOf(total)).put(passKey, String.valueOf(passed)).put(pctKey, pct(passed, total));
    }

    /** A page of rows; past the first page, none left reads "No more records". */
    private static JSONObject page(Req req, String key, List<JSONObject> rows) throws Exception {
        return req.page(key, rows, number(req.param("PageNo"), 1) > 1 ? "No more records" : "No records found");
    }

    /** Newest first by the date field. */
    private static List<JSONObject> byDate(List<JSONObject> rows, String field) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing((JSONObject r) -> date(r.optString(field)), Comparator.nullsLast(Comparator.reverseOrder())));
        return sorted;
    }

    private static String teacher(Req req, String code) {
        JSONObject t = req.store.first("users", "User_Code", code);
        return t == null ? "" : (t.optString("First_Name") + " " + t.optString("Last_Name")).trim();
    }

    private static String subject(Req req, String code) {
        JSONObject s = req.store.first("subjects", "Subject_Code", code);
        return s == null ? "" : s.optString("Subject_Name");
    }

    private static Map<String, String> toMap(JSONObject row) {
        Map<String, String> m = new LinkedHashMap<>();
        for (java.util.Iterator<String> it = row.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, row.optString(k));
        }
        return m;
    }

    private static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private static LocalDate date(String dmy) {
        try {
            return LocalDate.parse(dmy.length() > 10 ? dmy.substring(0, 10) : dmy, DMY);
        } catch (Exception e) {
            return null;
        }
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static String pct(int part, int whole) {
        return whole == 0 ? "0" : decimal(100.0 * part / whole);
    }

    private static String decimal(double v) {
        return new BigDecimal(v).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
