package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: the teacher's and principal's dashboards (dashboard/, the points, the week's
 * timetable and tasks, today's notifications and attendance by period). Every
 * answer is worked out from the store's tables, those the other areas' screens fill (attendance,
 * teacherTasks, homework, inputs, tasks, mails, meetings, announcements, concerns, observations...)
 * and the dashboards' own (kahoPoints, lessonPlans, reflections, rosterDuties, lateComers);
 * "today" is the clock's date, as dd/MM/yyyy.
 */
public class DashboardApi {
    static final String[] AREAS = {"Execution", "Planning", "Effectiveness", "IndividualAttention", "ParentalAttention"};
    /** What my teachers are doing: the answer's key, the table, who did it, when, and an optional field=value. */
    static final String[][] ACTIVITY = {
            {"Period_Update", "teacherTasks", "Teacher_Code", "Task_Date"},
            {"Teacher_Obs_Count", "observations", "Observed_By", "Observed_On"},
            {"CR_Count", "correctionReports", "Teacher_Code", "Report_Date"},
            {"LP_Create_Count", "lessonPlans", "Teacher_Code", "Created_Date"},
            {"LR_Create_Count", "lrRepo", "Created_By", "Created_Date"},
            {"HW_Create_Count", "homework", "Teacher_Code", "HomeWork_Date"},
            {"MCQ_Create_Count", "mcqs", "Teacher_Code", "Push_Date"},
            {"Inputs_Count", "inputs", "Teacher_Code", "Date"},
            {"Gallery_Share_Count", "galleryShare", "Shared_By", "Shared_On"},
            {"Appreciation_Count", "inputs", "Teacher_Code", "Date", "Type", "COMPLIMENT"}};

    public void register(KaHOBackend b) {
        b.on("teacher/GetAvgKaHOPoints", this::averagePoints);
        b.on("teacher/GetDashboardNotifications", this::notifications);
        b.on("attendance/GetAttendancePeriodList", req -> {
            JSONArray periods = new JSONArray();
            for (int p = 1; p <= periodCount(req); p++) periods.put(new JSONObject().put("Option_Value", "" + p).put("Option_Text", "Period " + p));
            return Req.ok("GetAttendancePeriodList", periods);
        });
        b.on("attendance/GetAttendanceDetailForToday", this::attendanceForToday);
        b.on("attendance/GetAttendanceNotTakenDetail", req -> Req.ok("GetAttendanceNotTakenDetail", rows(req.store.where("sections"), s -> {
            String say = s.optString("Section_AY_Code");
            boolean taken = req.store.first("attendance", "Section_AY_Code", say, "Attendance_Date", dateOr(req.param("Attendance_Date"))) != null;
            return withClass(req, new JSONObject(), say).put("Teacher_Name", name(req, s.optString("Class_Teacher"))).put("IsTaken", taken ? "1" : "0");
        })));

        // What am I doing today
        b.on("dashboard/getLogBookDetail", this::logBook);
        b.on("dashboard/getDashboardRosterDutyList", req -> list(req, "GetDashboardRosterDutyList", "No roster duty today",
                req.store.where("rosterDuties", "Teacher_Code", req.userCode(), "Duty_Date", today()), r -> Store.pick(r, "Duty", "IsCompleted")));
        b.on("dashboard/getDashboardHWUpdate", req -> list(req, "GetDashboardHWUpdate", "No homework updates today",
                mineOrMyTeachers(req, req.store.where("homework", "HomeWork_Date", today()), "Teacher_Code"),
                r -> withClass(req, Store.pick(r, "Remarks"), r.optString("Section_AY_Code")).put("Subject_Name", subject(req, r))));
        b.on("dashboard/getDashboardLPApprovals", req -> list(req, "GetDashboardLPApprovals", "No lesson plans waiting for approval",
                req.store.where("lessonPlans", "Approval_Status", "PENDING", "Approver_Code", req.userCode()),
                r -> withClass(req, new JSONObject(), r.optString("Section_AY_Code")).put("Teacher_Name", name(req, r.optString("Teacher_Code")))
                        .put("Subject_Name", subject(req, r))));
        b.on("dashboard/getDashboardTeacherObservationReview", this::observationReview);
        b.on("dashboard/getDashboardTaskCount", req -> list(req, "GetDashboardTaskCount", "No tasks to finish today",
                filter(req.store.where("tasks", "Assigned_To", req.userCode(), "End_Date", today()), t -> !done(t)),
                t -> Store.pick(t, "Title").put("Created_By_Name", name(req, t.optString("Created_By")))));
        b.on("dashboard/getDashboardTaskFollowUpCount", req -> list(req, "GetDashboardTaskFollowUpCount", "No tasks to follow up",
                filter(req.store.where("tasks", "Created_By", req.userCode()), t -> !done(t) && !t.optString("Assigned_To").equals(req.userCode())),
                t -> Store.pick(t, "Title")));
        b.on("dashboard/getDashboardNewMailCount", req -> list(req, "GetDashboardNewMailCount", "No new mails",
                filter(req.store.where("mails"), m -> in(m, "To", req.userCode()) && m.optString("Sent_On").startsWith(today())),
                m -> Store.pick(m, "Email_Subject", "Email_Message").put("Email_From_Name", name(req, m.optString("From")))));
        b.on("dashboard/getDashboardMeetingList", req -> list(req, "GetDashboardMeetingList", "No meetings today",
                filter(req.store.where("meetings"), m -> m.optString("Meeting_From").startsWith(today())
                        && (m.optString("Organizer").equals(req.userCode()) || in(m, "Attendees", req.userCode()))),
                m -> Store.pick(m, "Subject", "Description").put("Meeting_Start", m.optString("Meeting_From").replaceAll("^\\S+\\s*(\\d+:\\d+)?.*", "$1"))
                        .put("Oraganizer_Name", name(req, m.optString("Organizer")))));
        b.on("dashboard/getDashboardConcernShareCount", req -> list(req, "GetDashboardConcernShareCount", "No concerns shared with you",
                sharedConcerns(req), c -> Store.pick(c, "Concern")));
        b.on("dashboard/getDashboardAnnouncement", req -> list(req, "GetDashboardAnnouncement", "No announcements today",
                req.store.where("announcements", "Announced_Date", today(), "Status", "APPROVED"), a -> Store.pick(a, "Announcement_Subject")));

        // What my teachers are doing, academics and operations
        b.on("dashboard/getDashboardTeacherActivity", this::teacherActivity);
        b.on("dashboard/getDashboardPortionCompletion", req -> {
            List<JSONObject> out = new ArrayList<>();
            for (Map.Entry<String, List<JSONObject>> e : group(duePlans(req, false), "Teacher_Code").entrySet()) {
                long late = e.getValue().stream().filter(p -> !p.optString("Is_Completed").equals("1")).count();
                out.add(new JSONObject().put("Teacher_Name", name(req, e.getKey())).put("Lagging_Percentage", "" + Math.round(100.0 * late / e.getValue().size())));
            }
            return Req.ok("GetDashboardPortionCompletion", Store.array(out));
        });
        b.on("dashboard/getDashboardTeacherReflection", this::reflection);
        b.on("dashboard/GetDashboardTeacherTopicNonCoverage", this::topicNonCoverage);
        b.on("dashboard/getDashboardInputPercentage", this::inputPercentage);
        b.on("dashboard/getDashboardStudentAttendanceTrend", this::attendanceTrend);
        b.on("dashboard/GetDashboardClassAttendanceCount", this::classAttendanceCount);
        b.on("dashboard/getDashboardStudentAttendanceIrregularity", this::irregularity);
        b.on("dashboard/GetDashboardLateComers", req -> Req.ok("GetDashboardLateComers", rows(
                filter(req.store.where("lateComers", "Attendance_Date", dateOr(req.param("Attendance_Date"))), l -> inClass(req, l.optString("Student_Code"))),
                l -> student(req, l.optString("Student_Code")).put("Comments", l.optString("Comments")))));
        b.on("dashboard/getDashboardSubstituteDetail", req -> Req.ok("GetDashboardSubstituteDetail", rows(
                filter(req.store.where("teacherAttendance", "Attendance_Date", today(), "Is_Absent", "1"),
                        a -> under(req, req.param("Teacher_Code")).contains(a.optString("Teacher_Code"))),
                a -> new JSONObject().put("Absent_Teacher_Name", name(req, a.optString("Teacher_Code")))
                        .put("Is_Substitute_Allocated", allocated(req, a.optString("Teacher_Code")) ? "1" : "0"))));
        b.on("dashboard/getDashboardSubstituteCount", req -> {
            List<JSONObject> out = new ArrayList<>();
            for (String t : under(req, req.param("Teacher_Code"))) {
                int n = req.store.where("substitutes", "Substitute_Teacher_Code", t).size();
                if (n > 0) out.add(new JSONObject().put("Teacher_Name", name(req, t)).put("Sub_Count", "" + n));
            }
            return Req.ok("GetDashboardSubstituteCount", Store.array(out));
        });
        b.on("dashboard/getDashboardRosterDutyTeachersList", req -> Req.ok("GetDashboardRosterDutyTeachersList", rows(
                filter(req.store.where("rosterDuties", "Duty_Date", today()), d -> under(req, req.userCode()).contains(d.optString("Teacher_Code"))),
                d -> Store.pick(d, "Duty", "IsCompleted").put("Teacher_Name", name(req, d.optString("Teacher_Code"))))));
        b.on("dashboard/getDashboardConcernList", req -> {
            JSONArray concerns = new JSONArray();
            for (JSONObject c : req.store.where("concerns")) {
                boolean mine = !req.param("IsMine").equals("1") || c.optString("Created_By").equals(req.userCode());
                if (mine && c.optString("Is_Resolved").equals(req.param("IsResolved").equals("1") ? "1" : "0")
                        && between(c.optString("Created_Date"), req.param("From_Date"), req.param("To_Date"))) {
                    concerns.put(new JSONArray().put(Store.pick(c, "Concern_ID", "Concern").put("Concern_Date", c.optString("Created_Date"))));
                }
            }
            return Req.ok("GetDashboardConcernList", new JSONArray().put(new JSONObject().put("Concern_ID", concerns)));
        });
    }

        /** Per month of the year with points, the mean of the user's points over the areas. */
    private JSONObject averagePoints(Req req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray months = CommonApi.months(req);
        for (int i = 0; i < months.length(); i++) {
            String m = months.getJSONObject(i).getString("Option_Value");
            List<JSONObject> points = req.store.where("kahoPoints", "Teacher_Code", req.userCode(), "Month_Number", m);
            if (points.isEmpty()) continue;
            out.put(new JSONObject().put("Month_Number", m).put("Month_Short_Name", months.getJSONObject(i).getString("Option_Text").substring(0, 3))
                    .put("Points", String.format(java.util.Locale.ROOT, "%.1f", (double) sum(points, "Points") / AREAS.length)));
        }
        return Req.ok("GetAvgKaHOPoints", out);
    }

    /** Monday to Saturday, every period of the day; a period the user doesn't teach is free (no Section_AY_Code). */
    private JSONObject timetable(Req req) throws Exception {
        int periods = periodCount(req);
        String[] names = {"", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        JSONArray days = new JSONArray();
        for (int d = 1; d <= 6; d++) {
            JSONArray day = new JSONArray();
            for (int p = 1; p <= periods; p++) {
                JSONObject slot = req.store.first("timetable", "Teacher_Code", req.userCode(), "Week_Day", "" + d, "PeriodNum", "" + p);
                JSONObject o = new JSONObject().put("Week_Day", "" + d).put("PeriodNum", "" + p).put("Period_Count", "" + periods)
                        .put("Oth_Period_Enabled", "0").put("Week_Day_Name", names[d]);
                for (String k : new String[]{"Section_AY_Code", "Class_Code", "Section_Code", "Subject_Code", "Class_Name", "Subject_Name",
                        "Class_Section", "Class_Section_Subject"}) o.put(k, "");
                if (slot != null) {
                    String say = slot.optString("Section_AY_Code");
                    JSONObject s = req.store.first("sections", "Section_AY_Code", say);
                    withClass(req, o, say).put("Section_AY_Code", say).put("Class_Code", s.optString("Class_Code")).put("Section_Code", s.optString("Section_Code"))
                            .put("Subject_Code", slot.optString("Subject_Code")).put("Subject_Name", subject(req, slot))
                            .put("Class_Section", classSection(req, say)).put("Class_Section_Subject", classSection(req, say) + " " + subject(req, slot));
                }
                day.put(o);
            }
            days.put(day);
        }
        return Req.ok("GetTeacherTimeTable", new JSONArray().put(new JSONObject().put("Week_Day", days)));
    }

    /** Today's: birthdays in the user's classes, tasks due today or overdue, homework due, concerns shared, observations of the user. */
    private JSONObject notifications(Req req) throws Exception {
        String me = req.userCode(), today = today();
        JSONArray out = new JSONArray();
        for (JSONObject s : req.store.where("students")) {
            if (s.optString("DOB").startsWith(today.substring(0, 6)) && inClass(req, s.optString("Student_Code"))) {
                out.put(note("BIRTHDAY", s.optString("Student_Name"), classSection(req, s.optString("Section_AY_Code"))));
            }
        }
        for (JSONObject t : filter(req.store.where("tasks", "Assigned_To", me), t -> !done(t) && !parse(t.optString("End_Date")).after(parse(today)))) {
            out.put(note(t.optString("End_Date").equals(today) ? "TASKTODAY" : "TASKDUE", t.optString("Title"), t.optString("End_Date")));
        }
        for (JSONObject h : filter(req.store.where("homework", "Submit_By", today), h -> inClass(req, h.optString("Section_AY_Code")))) {
            out.put(note("HW", h.optString("Remarks"), classSection(req, h.optString("Section_AY_Code")) + " " + subject(req, h)));
        }
        for (JSONObject c : filter(sharedConcerns(req), c -> c.optString("Created_Date").equals(today))) {
            out.put(note("CONCERN", c.optString("Concern"), name(req, c.optString("Created_By"))));
        }
        for (JSONObject o : req.store.where("observations", "Teacher_Code", me, "Observed_On", today)) {
            out.put(note("OBSERVATION", "Observed by " + name(req, o.optString("Observed_By")), o.optString("Observer_Comment")));
        }
        return Req.ok("GetDashboardNotifications", out);
    }

    /** Today's attendance of the period, one array per class of its sections. */
    private JSONObject attendanceForToday(Req req) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject cls : req.store.where("classes")) {
            JSONArray sections = new JSONArray();
            for (JSONObject s : req.store.where("sections", "Class_Code", cls.optString("Class_Code"))) {
                String say = s.optString("Section_AY_Code");
                List<JSONObject> marks = req.store.where("attendance", "Section_AY_Code", say, "Attendance_Date", today(), "PeriodNum", req.param("PeriodNum"));
                int total = req.store.where("students", "Section_AY_Code", say).size(), absent = absent(marks);
                sections.put(withClass(req, new JSONObject(), say).put("Section_AY_Code", say).put("Period", req.param("PeriodNum"))
                        .put("IsTaken", marks.isEmpty() ? "0" : "1").put("Total_Students", "" + total)
                        .put("Absent_Students", "" + absent).put("Present_Students", "" + (total - absent)));
            }
            out.put(sections);
        }
        return Req.ok("GetAttendanceDetailForToday", out);
    }

    /** A head sees every teacher's diary and whether they commented on it today; a teacher sees today's comments on theirs. */
    private JSONObject logBook(Req req) throws Exception {
        boolean head = head(req, req.userCode());
        JSONArray entries = new JSONArray();
        if (head) {
            for (String t : under(req, req.userCode())) {
                JSONObject c = req.store.first("diaryComments", "Teacher_Code", t, "Commented_By", req.userCode(), "Comment_Date", today());
                entries.put(new JSONObject().put("Teacher_Code", t).put("Teacher_Name", name(req, t))
                        .put("Is_Checked", c == null ? "0" : "1").put("Comments", c == null ? "" : c.optString("Comments")));
            }
        } else {
            for (JSONObject c : req.store.where("diaryComments", "Teacher_Code", req.userCode(), "Comment_Date", today())) {
                entries.put(new JSONObject().put("Teacher_Name", name(req, c.optString("Commented_By"))).put("Is_Checked", "1").put("Comments", c.optString("Comments")));
            }
        }
        if (entries.length() == 0) return Req.failure("ERR006", head ? "No teachers" : "No comments on your diary today");
        JSONArray mode = new JSONArray().put(new JSONObject().put("Is_Logbook_Check", head ? "1" : "0"));
        return Req.ok("GetLogBookDetail", new JSONArray().put(mode).put(entries));
    }

    /** A head reviews the observations others made today; a teacher, the observations of their classes they haven't commented on. */
    private JSONObject observationReview(Req req) throws Exception {
        boolean head = head(req, req.userCode());
        List<JSONObject> obs = head
                ? filter(req.store.where("observations", "Observed_On", today()), o -> !o.optString("Observed_By").equals(req.userCode()))
                : req.store.where("observations", "Teacher_Code", req.userCode(), "Teacher_Comment", "");
        if (obs.isEmpty()) return Req.failure("ERR006", "No observations to review");
        JSONArray rows = rows(obs, o -> Store.pick(o, "Observer_Comment").put("Observed_By_Name", name(req, o.optString("Observed_By")))
                .put("Teacher_Name", name(req, o.optString("Teacher_Code"))));
        JSONArray mode = new JSONArray().put(new JSONObject().put("Is_Review", head ? "1" : "0"));
        return Req.ok("GetDashboardTeacherObservationReview", new JSONArray().put(mode).put(rows));
    }

    /** Per teacher under Teacher_Code: today's counts of each activity, and this month's points. */
    private JSONObject teacherActivity(Req req) throws Exception {
        JSONArray out = new JSONArray();
        String month = "" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
        for (String t : under(req, req.param("Teacher_Code"))) {
            JSONObject row = new JSONObject().put("Teacher_Name", name(req, t));
            for (String[] a : ACTIVITY) {
                String[] q = a.length > 4 ? new String[]{a[2], t, a[3], today(), a[4], a[5]} : new String[]{a[2], t, a[3], today()};
                row.put(a[0], "" + req.store.where(a[1], q).size());
            }
            out.put(row.put("KaHO_Points", "" + sum(req.store.where("kahoPoints", "Teacher_Code", t, "Month_Number", month), "Points")));
        }
        return Req.ok("GetDashboardTeacherActivity", out);
    }

    /** Min, mean and max of the students' MCQ reflections per class section. */
    private JSONObject reflection(Req req) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        List<String> teachers = under(req, req.userCode());
        List<JSONObject> all = filter(req.store.where("reflections"),
                r -> teachers.contains(r.optString("Teacher_Code")) && match(req, r, "Teacher_Code") && classMatch(req, r));
        for (Map.Entry<String, List<JSONObject>> e : group(all, "Section_AY_Code").entrySet()) {
            double min = 100, max = 0, sum = 0;
            for (JSONObject r : e.getValue()) {
                double v = r.optDouble("Reflection", 0);
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
            }
            out.add(withClass(req, new JSONObject(), e.getKey()).put("Min_Reflection", "" + Math.round(min))
                    .put("Avg_Reflection", "" + Math.round(sum / e.getValue().size())).put("Max_Reflection", "" + Math.round(max)));
        }
        return Req.ok("GetDashboardTeacherReflection", Store.array(out));
    }

    /** Per teacher, per topic, the sections where a plan due by today isn't completed, with the days it lags. */
    private JSONObject topicNonCoverage(Req req) throws Exception {
        JSONArray teachers = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> t : group(duePlans(req, true), "Teacher_Code").entrySet()) {
            JSONArray plans = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> topic : group(t.getValue(), "Whats_Being_Taught").entrySet()) {
                JSONArray sections = new JSONArray();
                for (JSONObject p : topic.getValue()) {
                    long days = (parse(today()).getTime() - parse(p.optString("Planned_Date")).getTime()) / 86400000L;
                    sections.put(withClass(req, new JSONObject(), p.optString("Section_AY_Code")).put("Lagging", "" + days));
                }
                plans.put(new JSONObject().put("Whats_Being_Taught", topic.getKey()).put("Section_AY_Code", sections));
            }
            teachers.put(new JSONObject().put("Teacher_Name", name(req, t.getKey())).put("Plan_ID", plans));
        }
        return Req.ok("GetDashboardTeacherTopicNonCoverage", new JSONArray().put(new JSONObject().put("Teacher_Code", teachers)));
    }

    /** Per teacher, the share of the students they teach who got an input from them. */
    private JSONObject inputPercentage(Req req) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String t : under(req, req.userCode())) {
            if (head(req, t)) continue;
            List<String> taught = new ArrayList<>(), reached = new ArrayList<>();
            for (JSONObject slot : req.store.where("timetable", "Teacher_Code", t)) {
                for (JSONObject s : req.store.where("students", "Section_AY_Code", slot.optString("Section_AY_Code"))) {
                    if (!taught.contains(s.optString("Student_Code"))) taught.add(s.optString("Student_Code"));
                }
            }
            String type = req.param("Input_Type");
            for (JSONObject i : filter(req.store.where("inputs", "Teacher_Code", t), i -> type.isEmpty() || i.optString("Type").equals(type))) {
                if (taught.contains(i.optString("Student_Code")) && !reached.contains(i.optString("Student_Code"))
                        && between(i.optString("Date"), req.param("From_Date"), req.param("To_Date"))) reached.add(i.optString("Student_Code"));
            }
            if (!taught.isEmpty()) out.add(new JSONObject().put("Teacher_Name", name(req, t)).put("Input_Percentage", "" + Math.round(100.0 * reached.size() / taught.size())));
        }
        return Req.ok("GetDashboardInputPercentage", Store.array(out));
    }

    /** The school's present share on each of the last Days (7 when 0) days that have attendance, oldest first. */
    private JSONObject attendanceTrend(Req req) throws Exception {
        Map<String, List<JSONObject>> byDate = group(filter(req.store.where("attendance"),
                a -> !parse(a.optString("Attendance_Date")).after(parse(today()))), "Attendance_Date");
        List<String> dates = new ArrayList<>(byDate.keySet());
        dates.sort((x, y) -> parse(x).compareTo(parse(y)));
        int days = req.param("Days").isEmpty() || req.param("Days").equals("0") ? 7 : Integer.parseInt(req.param("Days"));
        JSONArray out = new JSONArray();
        for (String d : dates.subList(Math.max(0, dates.size() - days), dates.size())) {
            List<JSONObject> marks = byDate.get(d);
            out.put(new JSONObject().put("Attendance_Date", d).put("Attendance_Percentage", "" + Math.round(100.0 * (marks.size() - absent(marks)) / marks.size())));
        }
        return Req.ok("GetDashboardStudentAttendanceTrend", out);
    }

    /** On the day: how many class sections took attendance, and the present share of their marks. */
    private JSONObject classAttendanceCount(Req req) throws Exception {
        String date = dateOr(req.param("Attendance_Date"));
        List<JSONObject> sections = req.store.where("sections");
        List<JSONObject> marks = req.store.where("attendance", "Attendance_Date", date);
        int taken = group(marks, "Section_AY_Code").size();
        return Req.ok("GetDashboardClassAttendanceCount", new JSONArray().put(new JSONObject()
                .put("Total_Class_Sections", "" + sections.size()).put("Taken_Class_Sections", "" + taken)
                .put("Percentage_Taken", "" + Math.round(100.0 * taken / Math.max(1, sections.size())))
                .put("Attendance_Percentage", "" + (marks.isEmpty() ? 0 : Math.round(100.0 * (marks.size() - absent(marks)) / marks.size())))));
    }

    /** Students absent on more than one day, most absences first. */
    private JSONObject irregularity(Req req) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : filter(req.store.where("students"), s -> inClass(req, s.optString("Student_Code")))) {
            List<String> days = new ArrayList<>();
            for (JSONObject a : req.store.where("attendance", "Student_Code", s.optString("Student_Code"), "Is_Present", "0")) {
                if (!days.contains(a.optString("Attendance_Date"))) days.add(a.optString("Attendance_Date"));
            }
            if (days.size() > 1) out.add(student(req, s.optString("Student_Code")).put("Num_Of_Absent", "" + days.size()));
        }
        out.sort((x, y) -> y.optInt("Num_Of_Absent") - x.optInt("Num_Of_Absent"));
        return Req.ok("GetDashboardStudentAttendanceIrregularity", Store.array(out));
    }

    // ---- shared helpers ----

    static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    static Date parse(String date) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(date);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    static String dateOr(String date) {
        return date.isEmpty() ? today() : date;
    }

    static boolean between(String date, String from, String to) {
        return (from.isEmpty() || !parse(date).before(parse(from))) && (to.isEmpty() || !parse(date).after(parse(to)));
    }

    static int periodCount(Req req) throws Exception {
        return Integer.parseInt(req.store.table("config").getJSONObject(0).optString("Periods_Per_Day", "8"));
    }

    static String name(Req req, String userCode) {
        JSONObject u = req.store.first("users", "User_Code", userCode);
        return u == null ? "" : (u.optString("First_Name") + " " + u.optString("Last_Name")).trim();
    }

    static String subject(Req req, JSONObject row) {
        JSONObject s = req.store.first("subjects", "Subject_Code", row.optString("Subject_Code"));
        return s == null ? "" : s.optString("Subject_Name");
    }

    /** Puts the section's Class_Name and Section_Name into the row. */
    static JSONObject withClass(Req req, JSONObject row, String say) throws Exception {
        JSONObject s = req.store.first("sections", "Section_AY_Code", say);
        JSONObject c = s == null ? null : req.store.first("classes", "Class_Code", s.optString("Class_Code"));
        return row.put("Class_Name", c == null ? "" : c.optString("Class_Name")).put("Section_Name", s == null ? "" : s.optString("Section_Name"));
    }

    static String classSection(Req req, String say) throws Exception {
        JSONObject o = withClass(req, new JSONObject(), say);
        return o.getString("Class_Name") + " " + o.getString("Section_Name");
    }

    static JSONObject student(Req req, String code) throws Exception {
        JSONObject s = req.store.first("students", "Student_Code", code);
        return withClass(req, new JSONObject().put("Student_Name", s.optString("Student_Name")), s.optString("Section_AY_Code"));
    }

    /** Whether the user has teachers under them (a principal, or a district user in a school session). */
    static boolean head(Req req, String userCode) {
        JSONObject u = req.store.first("users", "User_Code", userCode);
        return u != null && u.optString("Has_Teachers_Under_Me").equals("1");
    }

    /** The teachers under the given user: every teacher of the school (of the school session for a district user) for a head, else the user alone. */
    static List<String> under(Req req, String userCode) {
        List<String> out = new ArrayList<>();
        if (!head(req, userCode)) {
            out.add(userCode);
            return out;
        }
        String school = req.user().optString("School_Code");
        if (school.isEmpty() || school.equals("null")) {
            JSONObject s = req.store.first("school", "School_Database", req.session().optString("School_Database", "-"));
            school = s == null ? "-" : s.optString("School_Code");
        }
        try {
            for (JSONObject u : req.store.where("users", "User_Type", "TEACH", "School_Code", school)) out.add(u.optString("User_Code"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The rows a head may see all of; a teacher sees their own. */
    static List<JSONObject> mineOrMyTeachers(Req req, List<JSONObject> rows, String field) throws Exception {
        List<String> teachers = under(req, req.userCode());
        return filter(rows, r -> teachers.contains(r.optString(field)));
    }

    /** Whether a student (or a section) is in a class the user teaches or heads; a head has every class. */
    static boolean inClass(Req req, String studentOrSection) {
        JSONObject s = req.store.first("students", "Student_Code", studentOrSection);
        String say = s == null ? studentOrSection : s.optString("Section_AY_Code");
        if (head(req, req.userCode())) return true;
        return req.store.first("sections", "Section_AY_Code", say, "Class_Teacher", req.userCode()) != null
                || req.store.first("timetable", "Section_AY_Code", say, "Teacher_Code", req.userCode()) != null;
    }

    /** Lesson plans planned by today (or by To_Date) for the filters sent; only the uncovered ones when lagging. */
    static List<JSONObject> duePlans(Req req, boolean lagging) throws Exception {
        List<String> teachers = under(req, req.userCode());
        return filter(req.store.where("lessonPlans"), p -> teachers.contains(p.optString("Teacher_Code")) && match(req, p, "Teacher_Code")
                && match(req, p, "Subject_Code") && classMatch(req, p)
                && between(p.optString("Planned_Date"), req.param("From_Date"), req.param("To_Date").isEmpty() ? today() : req.param("To_Date"))
                && !(lagging && p.optString("Is_Completed").equals("1")));
    }

    /** The row holds the param's value, or the param is empty. */
    static boolean match(Req req, JSONObject row, String field) {
        return req.param(field).isEmpty() || row.optString(field).equals(req.param(field));
    }

    static boolean classMatch(Req req, JSONObject row) {
        JSONObject s = req.store.first("sections", "Section_AY_Code", row.optString("Section_AY_Code"));
        return s != null && (req.param("Class_Code").isEmpty() || s.optString("Class_Code").equals(req.param("Class_Code")))
                && (req.param("Section_Code").isEmpty() || s.optString("Section_Code").equals(req.param("Section_Code")));
    }

    /** Every period the absent teacher teaches today has a substitute. */
    static boolean allocated(Req req, String teacher) {
        Calendar c = Calendar.getInstance();
        String day = "" + (c.get(Calendar.DAY_OF_WEEK) - 1);
        try {
            for (JSONObject slot : req.store.where("timetable", "Teacher_Code", teacher, "Week_Day", day)) {
                if (req.store.first("substitutes", "Absent_Teacher_Code", teacher, "Substitute_Date", today(), "PeriodNum", slot.optString("PeriodNum")) == null) return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    static boolean done(JSONObject task) {
        return task.optString("Status").equals("Completed");
    }

    /** The field (an array, or a comma-separated list) holds the code. */
    static boolean in(JSONObject row, String field, String code) {
        JSONArray a = row.optJSONArray(field);
        return a == null ? ("," + row.optString(field) + ",").contains("," + code + ",") : a.toString().contains("\"" + code + "\"");
    }

    /** The unresolved concerns shared with the user. */
    static List<JSONObject> sharedConcerns(Req req) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : req.store.where("concernShares", "User_Code", req.userCode())) {
            JSONObject c = req.store.first("concerns", "Concern_ID", s.optString("Concern_ID"), "Is_Resolved", "0");
            if (c != null) out.add(c);
        }
        return out;
    }

    static int absent(List<JSONObject> marks) {
        return filter(marks, m -> m.optString("Is_Present").equals("0")).size();
    }

    static int sum(List<JSONObject> rows, String field) {
        int n = 0;
        for (JSONObject r : rows) n += r.optInt(field);
        return n;
    }

    static JSONObject note(String type, String title, String subTitle) throws Exception {
        return new JSONObject().put("Type", type).put("Title", title).put("Sub_Title", subTitle);
    }

    static List<JSONObject> filter(List<JSONObject> rows, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) if (keep.test(r)) out.add(r);
        return out;
    }

    static Map<String, List<JSONObject>> group(List<JSONObject> rows, String field) {
        Map<String, List<JSONObject>> out = new LinkedHashMap<>();
        for (JSONObject r : rows) out.computeIfAbsent(r.optString(field), k -> new ArrayList<>()).add(r);
        return out;
    }

    interface Row { JSONObject of(JSONObject r) throws Exception; }

    static JSONArray rows(List<JSONObject> in, Row f) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject r : in) out.put(f.of(r));
        return out;
    }

    /** A card's list; with no rows, the card's message. */
    static JSONObject list(Req req, String key, String none, List<JSONObject> in, Row f) throws Exception {
        return in.isEmpty() ? Req.failure("ERR006", none) : Req.ok(key, rows(in, f));
    }
}
