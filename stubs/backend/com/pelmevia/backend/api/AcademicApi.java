package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: evaluations, pushed MCQ reflections, timetables, substitutes, free periods,
 * teacher attendance, the teacher diary, tasks and meeting requests. Everything is answered from the store
 * (seeded from seed.json) and what the app posts is stored there.
 * Dates are dd/MM/yyyy; week days run 1 (Monday) to 6 (Saturday) as in the timetable.
 */
public class AcademicApi {
    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public void register(KaHOBackend b) {
        lookups(b);
        evaluations(b);
        mcq(b);
        timetable(b);
        attendance(b);
        freePeriodsAndDiary(b);
        tasks(b);
    }

    // ---- lookups: a class's assessments ----

    private void lookups(KaHOBackend b) {
        b.on("student/getAssessmentListByClass", req -> {
            JSONObject s = req.store.first("sections", "Section_AY_Code", req.param("Section_AY_Code"));
            String cls = req.param("Class_Code").isEmpty() && s != null ? s.optString("Class_Code") : req.param("Class_Code");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : req.store.where("assessments", "Class_Code", cls)) rows.add(opt(a.optString("Assessment_ID"), a.optString("Assessment_Name")));
            return Req.list("GetAssessmentListByClass", rows, "No assessments found");
        });
    }

    // ---- evaluations ----

    private void evaluations(KaHOBackend b) {
        b.on("evaluation/getEvaluationTemplates", req -> {
            List<JSONObject> rows = new ArrayList<>();
            JSONObject s = req.store.first("sections", "Section_AY_Code", req.param("Section_AY_Code"));
            for (JSONObject t : req.store.where("evaluationTemplates")) {
                if ((s != null && !s.optString("Class_Code").equals(t.optString("Class_Code")))
                        || (!req.param("Subject_Code").isEmpty() && !req.param("Subject_Code").equals(t.optString("Subject_Code")))) continue;
                JSONObject c = req.store.first("classes", "Class_Code", t.optString("Class_Code"));
                rows.add(Store.pick(t, "Template_ID", "Title", "Class_Code", "Subject_Code").put("Class_Name", c == null ? "" : c.optString("Class_Name"))
                        .put("Subject_Name", subjectName(req, t.optString("Subject_Code"))));
            }
            return Req.list("GetEvaluationTemplates", rows, "No templates found");
        });
        b.on("evaluation/addEvaluation", req -> {
            if (req.param("Evaluation_Title").trim().isEmpty()) return Req.failure("ERR101", "Give the evaluation a title");
            if (req.store.first("sections", "Section_AY_Code", req.param("Section_AY_Code")) == null) return Req.failure("ERR102", "Select a class");
            JSONObject e = Store.fill(new JSONObject(), req.params).put("Teacher_Code", req.userCode()).put("Conducted_Date", req.param("Conducted_On"));
            e.remove("Conducted_On");
            req.store.insert("evaluations", "Evaluation_ID", e);
            return Req.success("Evaluation " + e.optString("Evaluation_Title") + " created");
        });
        b.on("evaluation/getEvaluationList", req -> {
            String teacher = req.param("IsMine").equals("0") ? "" : req.userCode();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : req.store.where("evaluations")) {
                if ((!teacher.isEmpty() && !teacher.equals(e.optString("Teacher_Code"))) || !matches(req, e, "Section_AY_Code", "Subject_Code")
                        || !between(e.optString("Conducted_Date"), req.param("From_Date"), req.param("To_Date"))) continue;
                String say = e.optString("Section_AY_Code");
                JSONObject t = req.store.first("evaluationTemplates", "Template_ID", e.optString("Template_ID"));
                rows.add(0, new JSONObject(e.toString()).put("Class_Name", className(req, say)).put("Section_Name", req.store.first("sections", "Section_AY_Code", say).optString("Section_Name"))
                        .put("Teacher_Name", name(req, e.optString("Teacher_Code"))).put("Subject_Name", subjectName(req, e.optString("Subject_Code")))
                        .put("Total_Students", String.valueOf(req.store.where("students", "Section_AY_Code", say).size()))
                        .put("Conducted_Students", String.valueOf(req.store.where("evaluationDetails", "Evaluation_ID", e.optString("Evaluation_ID")).size()))
                        .put("Template", t == null ? new JSONObject() : t.getJSONObject("Template")));
            }
            return req.page("GetEvaluationList", rows, "No evaluations found");
        });
        b.on("evaluation/getStudentsEvaluationDetail", req -> {
            JSONObject e = req.store.first("evaluations", "Evaluation_ID", req.param("Evaluation_ID"));
            if (e == null) return Req.failure("ERR103", "No such evaluation");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : req.store.where("students", "Section_AY_Code", e.optString("Section_AY_Code"))) {
                JSONObject d = req.store.first("evaluationDetails", "Evaluation_ID", e.optString("Evaluation_ID"), "Student_Code", s.optString("Student_Code"));
                JSONObject row = Store.pick(s, "Student_Code", "Student_Name", "Photo").put("Photo_Path", s.optString("Photo")).put("IsCompleted", d == null ? "0" : "1");
                rows.add(d == null ? row : row.put("Marks", d.optString("Marks")).put("Grade", d.optString("Grade")).put("Comments", d.optString("Comments"))
                        .put("Template", d.optJSONObject("Template") == null ? new JSONObject() : d.getJSONObject("Template")));
            }
            return Req.list("GetStudentsEvaluationDetail", rows, "No students in this class");
        });
        b.on("evaluation/addStudentEvaluationDetail", req -> {
            JSONObject e = req.store.first("evaluations", "Evaluation_ID", req.param("Evaluation_ID"));
            if (e == null) return Req.failure("ERR103", "No such evaluation");
            if (e.optString("IsMark").equals("1")) {
                double max = Double.parseDouble(e.optString("Max_Marks", "0")), marks;
                try { marks = Double.parseDouble(req.param("Marks")); } catch (NumberFormatException x) { marks = -1; }
                if (marks < 0 || marks > max) return Req.failure("ERR104", "Marks must be between 0 and " + e.optString("Max_Marks"));
            }
            String student = req.param("Student_Code");
            req.store.remove("evaluationDetails", d -> d.optString("Evaluation_ID").equals(e.optString("Evaluation_ID")) && d.optString("Student_Code").equals(student));
            JSONObject d = Store.fill(new JSONObject(), req.params);
            d.remove("Template_XML");
            d.put("Template", req.param("Template_XML").isEmpty() ? new JSONObject() : new JSONObject(req.param("Template_XML")));
            req.store.insert("evaluationDetails", null, d);
            return Req.success("Saved for " + name(req, student));
        });
    }

    // ---- pushed MCQ topics and their reflections ----

    private void mcq(KaHOBackend b) {
        b.on("mcq/GetPushedMCQTopicsList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : req.store.where("mcqs")) {
                String say = m.optString("Section_AY_Code");
                JSONObject s = req.store.first("sections", "Section_AY_Code", say);
                if (!matches(req, m, "Teacher_Code", "Subject_Code") || s == null || !req.param("Class_Code").isEmpty() && !req.param("Class_Code").equals(s.optString("Class_Code"))) continue;
                rows.add(Store.pick(m, "Topic_Question_ID", "Title", "Topic", "Push_Date").put("Class_Section", cls(req, say))
                        .put("Taken_Students", String.valueOf(req.store.where("studentMcqs", "Topic_Question_ID", m.optString("Topic_Question_ID"), "IsCompleted", "1").size()))
                        .put("Total_Students", String.valueOf(req.store.where("students", "Section_AY_Code", say).size())));
            }
            return Req.list("GetPushedMCQTopicsList", rows, "No MCQs pushed");
        });
        b.on("mcq/GetMCQBYID", req -> {
            JSONObject m = req.store.first("mcqs", "Topic_Question_ID", req.param("MCQ_ID"));
            if (m == null) return Req.failure("ERR105", "No such MCQ");
            JSONArray questions = new JSONArray();
            for (JSONObject q : rows(m.getJSONArray("Questions"))) questions.put(Store.pick(q, "Question_ID", "Question_Description").put("Answer_ID", q.getJSONArray("Answers")));
            return Req.ok("GetMCQBYID", new JSONArray().put(Store.pick(m, "Topic_Question_ID", "Title").put("Question_ID", questions)));
        });
        b.on("mcq/GetQuestionwiseReflection", req -> {
            JSONObject m = topic(req);
            if (m == null) return Req.failure("ERR105", "No such MCQ");
            JSONArray out = new JSONArray();
            for (JSONObject q : rows(m.getJSONArray("Questions"))) {
                out.put(new JSONObject().put("Topic_Question_ID", m.optString("Topic_Question_ID")).put("Question_ID", q.optString("Question_ID"))
                        .put("Section_AY_Code", new JSONArray().put(reflection(req, m, List.of(q.optString("Question_ID"))))));
            }
            return Req.ok("GetQuestionwiseReflection", new JSONArray().put(new JSONObject().put("Question_ID", out)));
        });
        b.on("mcq/getCategorywiseReflection", req -> {
            JSONObject m = topic(req);
            if (m == null) return Req.failure("ERR105", "No such MCQ");
            Set<String> categories = new LinkedHashSet<>();
            for (JSONObject q : rows(m.getJSONArray("Questions"))) categories.add(q.optString("Category"));
            JSONArray out = new JSONArray();
            for (String c : categories) {
                List<String> ids = new ArrayList<>();
                for (JSONObject q : rows(m.getJSONArray("Questions"))) if (q.optString("Category").equals(c)) ids.add(q.optString("Question_ID"));
                out.put(new JSONObject().put("Description", c).put("Section_AY_Code", new JSONArray().put(reflection(req, m, ids))));
            }
            return Req.ok("GetCategorywiseReflection", new JSONArray().put(new JSONObject().put("LookUp_Code", out)));
        });
        // Students whose answer to the question (to any question when none is picked) was wrong.
        b.on("mcq/GetMCQStudentsToWatch", req -> {
            JSONObject m = topic(req);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject sm : m == null ? List.<JSONObject>of() : taken(req, m)) {
                for (JSONObject q : rows(m.getJSONArray("Questions"))) {
                    if ((req.param("Question_ID").isEmpty() || req.param("Question_ID").equals(q.optString("Question_ID"))) && !correct(q, sm)) {
                        rows.add(new JSONObject().put("Student_Name", name(req, sm.optString("Student_Code"))));
                        break;
                    }
                }
            }
            return Req.ok("GetMCQStudentsToWatch", Store.array(rows));
        });
        b.on("mcq/GetMCQStudentsYetToTake", req -> {
            JSONObject m = topic(req);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : m == null ? List.<JSONObject>of() : req.store.where("students", "Section_AY_Code", m.optString("Section_AY_Code"))) {
                if (req.store.first("studentMcqs", "Topic_Question_ID", m.optString("Topic_Question_ID"), "Student_Code", s.optString("Student_Code"), "IsCompleted", "1") == null) {
                    rows.add(Store.pick(s, "Student_Code", "Student_Name"));
                }
            }
            return Req.ok("GetMCQStudentsYetToTake", Store.array(rows));
        });
        b.on("mcq/GetMCQCount", req -> count("GetMCQCount", req.store.where("mcqs", "Teacher_Code", req.param("User_Code"), "Push_Date", req.param("Date")).size()));
    }

    /** The topic named by TopicQuestion_ID, if its section is one the section filter allows. */
    private static JSONObject topic(Req req) {
        JSONObject m = req.store.first("mcqs", "Topic_Question_ID", req.param("TopicQuestion_ID"));
        return m == null || !req.param("Section_AY_Code").isEmpty() && !req.param("Section_AY_Code").equals(m.optString("Section_AY_Code")) ? null : m;
    }

    private static List<JSONObject> taken(Req req, JSONObject m) throws Exception {
        return req.store.where("studentMcqs", "Topic_Question_ID", m.optString("Topic_Question_ID"), "IsCompleted", "1");
    }

    /** The share (0-100) of right answers to the given questions in the topic's section. */
    private static JSONObject reflection(Req req, JSONObject m, List<String> questionIds) throws Exception {
        int right = 0, all = 0;
        for (JSONObject sm : taken(req, m)) {
            for (JSONObject q : rows(m.getJSONArray("Questions"))) {
                if (!questionIds.contains(q.optString("Question_ID"))) continue;
                all++;
                if (correct(q, sm)) right++;
            }
        }
        String say = m.optString("Section_AY_Code");
        return new JSONObject().put("Class_Name", className(req, say)).put("Section_Name", req.store.first("sections", "Section_AY_Code", say).optString("Section_Name"))
                .put("Section_AY_Code", say).put("Reflection", String.valueOf(all == 0 ? 0 : Math.round(100f * right / all)));
    }

    /** The student ticked exactly the right answers. */
    private static boolean correct(JSONObject question, JSONObject studentMcq) throws Exception {
        Set<String> right = new LinkedHashSet<>(), chosen = new LinkedHashSet<>();
        for (JSONObject a : rows(question.getJSONArray("Answers"))) if (a.optString("IsCorrect").equals("1")) right.add(a.optString("Answer_ID"));
        JSONObject answers = studentMcq.optJSONObject("Answers");
        for (String a : (answers == null ? "" : answers.optString(question.optString("Question_ID"))).split(",")) if (!a.trim().isEmpty()) chosen.add(a.trim());
        return right.equals(chosen);
    }

    // ---- timetables ----

    private void timetable(KaHOBackend b) {
        // A grid of day name -> one cell per period (Monday first); a teacher's or a class's.
        b.on("timetable/getTimeTable", req -> {
            String teacher = req.param("Teacher_Code"), say = req.param("Section_AY_Code");
            if (teacher.isEmpty() && say.isEmpty()) return Req.failure("ERR106", "Select a teacher or a class");
            JSONObject grid = new JSONObject();
            for (int d = 1; d <= lastDay(req); d++) {
                JSONArray cells = new JSONArray();
                for (int p = 1; p <= periods(req, d); p++) {
                    JSONObject slot = teacher.isEmpty() ? req.store.first("timetable", "Section_AY_Code", say, "Week_Day", "" + d, "PeriodNum", "" + p)
                            : req.store.first("timetable", "Teacher_Code", teacher, "Week_Day", "" + d, "PeriodNum", "" + p);
                    String text = slot == null ? "" : teacher.isEmpty() ? subjectName(req, slot.optString("Subject_Code")) + "<br>" + name(req, slot.optString("Teacher_Code"))
                            : cls(req, slot.optString("Section_AY_Code")) + "<br>" + subjectName(req, slot.optString("Subject_Code"));
                    cells.put(new JSONObject().put("Period", "" + p).put("Subject", text));
                }
                grid.put(DAYS[d], cells);
            }
            return Req.ok("GetTimeTable", new JSONArray().put(grid));
        });
        // The signed-in teacher's week: every period of every school day, free ones without a class.
        b.on("timetable/GetTeacherTimeTable", req -> {
            JSONArray days = new JSONArray();
            for (int d = 1; d <= lastDay(req); d++) {
                JSONArray day = new JSONArray();
                for (int p = 1; p <= periods(req, d); p++) {
                    JSONObject slot = req.store.first("timetable", "Teacher_Code", req.userCode(), "Week_Day", "" + d, "PeriodNum", "" + p);
                    String say = slot == null ? "" : slot.optString("Section_AY_Code"), sub = slot == null ? "" : slot.optString("Subject_Code");
                    JSONObject s = req.store.first("sections", "Section_AY_Code", say);
                    day.put(new JSONObject().put("Week_Day", "" + d).put("Week_Day_Name", DAYS[d]).put("PeriodNum", "" + p).put("Period_Count", "" + periods(req, d))
                            .put("Oth_Period_Enabled", "0").put("Section_AY_Code", say).put("Subject_Code", sub).put("Subject_Name", subjectName(req, sub))
                            .put("Class_Code", s == null ? "" : s.optString("Class_Code")).put("Section_Code", s == null ? "" : s.optString("Section_Code"))
                            .put("Class_Name", className(req, say)).put("Class_Section", cls(req, say))
                            .put("Class_Section_Subject", slot == null ? "" : cls(req, say) + " " + subjectName(req, sub)));
                }
                days.put(day);
            }
            return Req.ok("GetTeacherTimeTable", new JSONArray().put(new JSONObject().put("Week_Day", days)));
        });
        // One day of the teacher's periods replaced; a class another teacher has at that time is refused.
        b.on("timetable/addOrUpdateTeacherTimeTable", req -> {
            String teacher = req.userCode(), day = req.param("Week_Day");
            List<JSONObject> periods = rows(new JSONObject(req.param("Data_XML")).getJSONArray("Data"));
            for (JSONObject p : periods) {
                if (p.optString("IsFreePeriod").equals("1")) continue;
                JSONObject other = req.store.first("timetable", "Section_AY_Code", p.optString("SectionAY"), "Week_Day", day, "PeriodNum", p.optString("Period"));
                if (other != null && !other.optString("Teacher_Code").equals(teacher)) {
                    return Req.failure("ERR107", "Class " + cls(req, p.optString("SectionAY")) + " has " + name(req, other.optString("Teacher_Code")) + " in period " + p.optString("Period"));
                }
            }
            req.store.remove("timetable", t -> t.optString("Teacher_Code").equals(teacher) && t.optString("Week_Day").equals(day));
            for (JSONObject p : periods) {
                if (p.optString("IsFreePeriod").equals("1")) continue;
                req.store.insert("timetable", null, new JSONObject().put("Week_Day", day).put("PeriodNum", p.optString("Period")).put("Teacher_Code", teacher)
                        .put("Section_AY_Code", p.optString("SectionAY")).put("Subject_Code", p.optString("SubjectCode")));
            }
            return Req.success(DAYS[Integer.parseInt(day)] + "'s timetable updated");
        });
    }

    // ---- teacher attendance and substitutes ----

    private void attendance(KaHOBackend b) {
        b.on("teacherattendance/GetTeachersForAttendance", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : CommonApi.staff(req)) {
                rows.add(new JSONObject().put("Teacher_Code", u.optString("User_Code")).put("Teacher_Name", name(req, u.optString("User_Code")))
                        .put("Photo", u.optString("Photo_Path")).put("Photo_Path", u.optString("Photo_Path")).put("IsAbsent", absent(req, u.optString("User_Code"), req.param("Date")) ? "1" : "0"));
            }
            return Req.list("GetTeachersForAttendance", rows, "No teachers found");
        });
        b.on("teacherattendance/AddTeacherAttendance", req -> {
            String date = req.param("Date");
            if (parse(date).after(parse(today()))) return Req.failure("ERR108", "Attendance can't be marked for a future date");
            List<String> absent = indexed(req, "AbsentTeachers");
            req.store.remove("teacherAttendance", a -> a.optString("Attendance_Date").equals(date));
            for (JSONObject u : CommonApi.staff(req)) {
                req.store.insert("teacherAttendance", null, new JSONObject().put("Teacher_Code", u.optString("User_Code")).put("Attendance_Date", date)
                        .put("Is_Absent", absent.contains(u.optString("User_Code")) ? "1" : "0").put("Marked_By", req.userCode()));
            }
            return Req.success("Attendance of " + date + " saved, " + absent.size() + " absent");
        });
        b.on("teacherattendance/GetTeachersForSubstitute", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : req.store.where("teacherAttendance", "Attendance_Date", req.param("Date"), "Is_Absent", "1")) {
                String t = a.optString("Teacher_Code");
                rows.add(new JSONObject().put("Teacher_Code", t).put("Teacher_Name", name(req, t)).put("Photo_Path", req.store.first("users", "User_Code", t).optString("Photo_Path"))
                        .put("IsSubstituted", req.store.where("substitutes", "Absent_Teacher_Code", t, "Substitute_Date", req.param("Date")).isEmpty() ? "0" : "1"));
            }
            return Req.list("GetTeachersForSubstitute", rows, "No teacher is absent on " + req.param("Date"));
        });
        // The absent teacher's periods that day, each with the teachers free then (or the one chosen).
        b.on("teacherattendance/GetSubstituteTeacher", req -> {
            String absentee = req.param("Teacher_Code"), date = req.param("Date"), day = "" + weekDay(date);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject slot : req.store.where("timetable", "Teacher_Code", absentee, "Week_Day", day)) {
                String p = slot.optString("PeriodNum");
                JSONObject chosen = req.store.first("substitutes", "Absent_Teacher_Code", absentee, "Substitute_Date", date, "PeriodNum", p);
                List<String> codes = new ArrayList<>(), names = new ArrayList<>();
                for (JSONObject u : CommonApi.staff(req)) {
                    String c = u.optString("User_Code");
                    boolean free = chosen == null ? !absent(req, c, date) && req.store.first("timetable", "Teacher_Code", c, "Week_Day", day, "PeriodNum", p) == null
                            && req.store.first("substitutes", "Substitute_Teacher_Code", c, "Substitute_Date", date, "PeriodNum", p) == null
                            : c.equals(chosen.optString("Substitute_Teacher_Code"));
                    if (free) { codes.add(c); names.add(name(req, c)); }
                }
                rows.add(new JSONObject().put("Period_Num", p).put("Section_AY_Code", slot.optString("Section_AY_Code")).put("Class_Section", cls(req, slot.optString("Section_AY_Code")))
                        .put("Teacher_Code", absentee).put("Teacher_Name", name(req, absentee)).put("Subject_Code", slot.optString("Subject_Code"))
                        .put("Subject_Name", subjectName(req, slot.optString("Subject_Code"))).put("Substitute", String.join(",", codes)).put("SubstituteName", String.join(",", names)));
            }
            rows.sort((x, y) -> Integer.parseInt(x.optString("Period_Num")) - Integer.parseInt(y.optString("Period_Num")));
            return Req.list("GetSubstituteTeacher", rows, name(req, absentee) + " has no periods on " + date);
        });
        // DataIn: ('absent',period,'substitute',section,'subject'),(...)
        b.on("teacherattendance/AddSubstitute", req -> {
            Matcher m = Pattern.compile("\\('([^']*)',(\\d+),'([^']*)',([^,]*),'([^']*)'\\)").matcher(req.param("DataIn"));
            int n = 0;
            while (m.find()) {
                String absentee = m.group(1), p = m.group(2), date = req.param("Date");
                req.store.remove("substitutes", s -> s.optString("Absent_Teacher_Code").equals(absentee) && s.optString("Substitute_Date").equals(date) && s.optString("PeriodNum").equals(p));
                req.store.insert("substitutes", null, new JSONObject().put("Absent_Teacher_Code", absentee).put("PeriodNum", p).put("Substitute_Teacher_Code", m.group(3))
                        .put("Section_AY_Code", m.group(4).replace("'", "")).put("Subject_Code", m.group(5)).put("Substitute_Date", date).put("Assigned_By", req.userCode()));
                n++;
            }
            return n == 0 ? Req.failure("ERR109", "Pick a substitute for a period") : Req.success(n + " substitute(s) assigned");
        });
    }

    // ---- free periods and the teacher diary ----

    private void freePeriodsAndDiary(KaHOBackend b) {
        b.on("teacher/GetFreePeriods", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (int p = 1; p <= periods(req, Integer.parseInt(req.param("WeekDay"))); p++) {
                if (req.store.first("timetable", "Teacher_Code", req.userCode(), "Week_Day", req.param("WeekDay"), "PeriodNum", "" + p) == null
                        && req.store.first("teacherTasks", "Teacher_Code", req.userCode(), "Task_Date", req.param("ActionDate"), "PeriodNumber", "" + p) == null) {
                    rows.add(opt("" + p, "Period " + p));
                }
            }
            return Req.list("GetFreePeriods", rows, "No free periods left on " + req.param("ActionDate"));
        });
        b.on("teacher/AddFreePeriodDetail", req -> {
            List<String> periods = indexed(req, "Period_No");
            if (periods.isEmpty()) return Req.failure("ERR110", "Select a free period");
            String tags = String.join(",", indexed(req, "Tags"));
            for (String p : periods) {
                req.store.insert("teacherTasks", "Trans_ID", new JSONObject().put("Teacher_Code", req.userCode()).put("Task_Date", req.param("Action_Date"))
                        .put("PeriodNumber", p).put("Type", "FP").put("Period_ID", "").put("Section_AY_Code", "").put("Comments", req.param("Comments")).put("Tags", tags));
            }
            return Req.success("Free period updated");
        });
        b.on("teacher/GetFreePeriodDetail", req -> {
            JSONObject t = req.store.first("teacherTasks", "Trans_ID", req.param("TransID"), "Type", "FP");
            if (t == null) return Req.failure("ERR111", "No such free period");
            return Req.ok("GetFreePeriodDetail", new JSONArray().put(new JSONObject().put("Comments", t.optString("Comments")).put("Tags", tagNames(req, t.optString("Tags")))));
        });
        // The signed-in teacher's period updates in the week (Monday to Saturday) of Action_Date.
        b.on("teacher/GetTeacherTaskForWeek", req -> {
            Calendar monday = Calendar.getInstance();
            monday.setTime(parse(req.param("Action_Date")));
            monday.add(Calendar.DATE, 1 - (weekDay(req.param("Action_Date")) == 0 ? 7 : weekDay(req.param("Action_Date"))));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : req.store.where("teacherTasks", "Teacher_Code", req.userCode())) {
                long day = (parse(t.optString("Task_Date")).getTime() - parse(format(monday.getTime())).getTime()) / 86400000L;
                if (day < 0 || day > 5) continue;
                String say = t.optString("Section_AY_Code");
                JSONObject s = req.store.first("sections", "Section_AY_Code", say);
                rows.add(Store.pick(t, "PeriodNumber", "Period_ID", "Trans_ID", "Type", "Section_AY_Code").put("Week_Day", "" + (day + 1))
                        .put("Class_Name", className(req, say)).put("Section_Name", s == null ? "" : s.optString("Section_Name")));
            }
            return Req.ok("GetTeacherTaskForWeek", Store.array(rows));
        });
        // One row a period of the day: what the teacher recorded, or the timetable's plan.
        b.on("teacher/getTeacherDairy", req -> {
            String teacher = req.param("User_Code"), date = req.param("Date");
            int day = weekDay(date);
            List<JSONObject> rows = new ArrayList<>();
            for (int p = 1; day > 0 && day <= lastDay(req) && p <= periods(req, day); p++) {
                JSONObject slot = req.store.first("timetable", "Teacher_Code", teacher, "Week_Day", "" + day, "PeriodNum", "" + p);
                JSONObject t = req.store.first("teacherTasks", "Teacher_Code", teacher, "Task_Date", date, "PeriodNumber", "" + p);
                String planned = slot == null ? "" : slot.optString("Section_AY_Code"), done = t == null ? "" : t.optString("Section_AY_Code");
                JSONObject row = new JSONObject().put("Period", "" + p).put("PeriodType", slot == null ? "FP" : "TP").put("Taken_Type", t == null ? "" : t.optString("Type"))
                        .put("Actual_Class", className(req, planned)).put("Actual_Section", section(req, planned)).put("Actual_Subject", slot == null ? "" : subjectName(req, slot.optString("Subject_Code")))
                        .put("Class_Name", className(req, done)).put("Section_Name", section(req, done)).put("Subject_Name", t == null ? "" : subjectName(req, t.optString("Subject_Code")))
                        .put("Activity", t == null ? "" : t.optString("Activity", t.optString("Comments"))).put("Tags", t == null ? "" : tagNames(req, t.optString("Tags")));
                for (String k : new String[]{"Feedback", "Teacher_Comments", "Reason_For_Not_Completion", "Homework", "Smartboard_Usage_Detail", "Parental_Interactions"}) {
                    row.put(k, t == null ? "" : t.optString(k));
                }
                rows.add(row);
            }
            return Req.list("GetTeacherDairy", rows, "No periods on " + date);
        });
        b.on("teacher/GetComments", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : req.store.where("diaryComments", "Teacher_Code", req.param("User_Code"), "Comment_Date", req.param("Date"))) {
                rows.add(Store.pick(c, "Comments").put("Commented_By", name(req, c.optString("Commented_By"))));
            }
            return Req.list("GetComments", rows, "No comments");
        });
        b.on("teacher/addTeacherTaskComment", req -> {
            if (req.param("Comment_Text").trim().isEmpty()) return Req.failure("ERR112", "Write a comment");
            req.store.insert("diaryComments", null, new JSONObject().put("Teacher_Code", req.param("Teacher_Code")).put("Comment_Date", req.param("Date"))
                    .put("Comments", req.param("Comment_Text")).put("Commented_By", req.userCode()));
            return Req.success("Comment added");
        });
    }

    // ---- tasks and meeting requests ----

    private void tasks(KaHOBackend b) {
        b.on("task/getTaskPriorityList", req -> Req.list("GetTaskPriorityList", rows(req.store.table("taskPriorities")), "No priorities"));
        // 0: pending, given to me; 2: to follow, pending, given by me to others; 1: completed, mine either way.
        b.on("task/GetTaskList", req -> {
            String me = req.userCode(), type = req.param("Task_Type");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : req.store.where("tasks")) {
                boolean toMe = t.optString("Assigned_To").equals(me), byMe = t.optString("Created_By").equals(me), done = t.optString("Status").equals("Completed");
                if (type.equals("0") ? toMe && !done : type.equals("2") ? byMe && !toMe && !done : (toMe || byMe) && done) rows.add(0, taskRow(req, t));
            }
            return req.page("GetTaskList", rows, type.equals("1") ? "No completed tasks" : "No pending tasks");
        });
        // A new task for each assignee, or with TicektID the creator's edit of one task.
        b.on("task/TaskAdd", req -> {
            List<String> assignees = indexed(req, "Assigned_To");
            if (assignees.isEmpty()) return Req.failure("ERR113", "Select whom to assign the task to");
            if (req.param("Title").trim().isEmpty()) return Req.failure("ERR114", "Give the task a title");
            String id = req.param("TicektID");
            if (!id.isEmpty()) {
                JSONObject t = req.store.first("tasks", "Ticket_ID", id);
                if (t == null || !t.optString("Created_By").equals(req.userCode())) return Req.failure("ERR115", "Only the task's creator can edit it");
                fillTask(req, t).put("Assigned_To", assignees.get(0));
                history(req, id, "Edited by " + name(req, req.userCode()));
                return Req.success("Task updated");
            }
            for (String a : assignees) {
                JSONObject t = req.store.insert("tasks", "Ticket_ID", fillTask(req, new JSONObject()).put("Assigned_To", a).put("Created_By", req.userCode())
                        .put("Created_Date", today()).put("Status", "Pending"));
                history(req, t.optString("Ticket_ID"), "Assigned to " + name(req, a));
            }
            return Req.success("Task assigned");
        });
        b.on("task/TaskUpdate", req -> {
            JSONObject t = req.store.first("tasks", "Ticket_ID", req.param("TicektID"));
            if (t == null || !t.optString("Assigned_To").equals(req.userCode())) return Req.failure("ERR116", "Only the assignee can update the task");
            if (req.param("Status").equals("1")) t.put("Status", "Completed");
            history(req, t.optString("Ticket_ID"), (req.param("Status").equals("1") ? "Completed. " : "") + req.param("Remarks"));
            return Req.success(req.param("Status").equals("1") ? "Task completed" : "Task updated");
        });
        b.on("task/TaskDelete", req -> {
            String id = req.param("TicektID");
            JSONObject t = req.store.first("tasks", "Ticket_ID", id);
            if (t == null || !t.optString("Created_By").equals(req.userCode())) return Req.failure("ERR117", "Only the task's creator can delete it");
            req.store.remove("tasks", x -> x.optString("Ticket_ID").equals(id));
            req.store.remove("taskHistory", x -> x.optString("Ticket_ID").equals(id));
            return Req.success("Task deleted");
        });
        b.on("task/GetTaskHistory", req -> Req.list("GetTaskHistory", pick(req.store.where("taskHistory", "Ticket_ID", req.param("TaskID")), "Created_Date", "Remarks"), "No history"));
        b.on("calendar/AddMeetingRequest", req -> {
            List<String> attendees = indexed(req, "Attendees");
            if (attendees.isEmpty()) return Req.failure("ERR118", "Select the attendees");
            if (req.param("Subject").trim().isEmpty()) return Req.failure("ERR119", "Give the meeting a subject");
            String from = req.param("Meeting_From"), to = req.param("Meeting_To");
            if (to.isEmpty() || parse(to.split(" ")[0]).before(parse(from.split(" ")[0]))) return Req.failure("ERR120", "The meeting can't end before it starts");
            req.store.insert("meetings", "Meeting_Request_ID", new JSONObject().put("Subject", req.param("Subject")).put("Description", req.param("Desc"))
                    .put("Location", req.param("Location")).put("Meeting_From", from).put("Meeting_To", to).put("Organizer", req.userCode())
                    .put("Attendees", new JSONArray(attendees)).put("Tags", new JSONArray(indexed(req, "Tags"))));
            return Req.success("Meeting request sent to " + attendees.size());
        });
    }

    private static JSONObject fillTask(Req req, JSONObject t) throws Exception {
        return t.put("Title", req.param("Title")).put("Description", req.param("Description")).put("Priority", req.param("Priority"))
                .put("End_Date", req.param("Finish_By")).put("FollowUp_Date", req.param("FollowUp_Date")).put("Tags", String.join(",", indexed(req, "Tags")));
    }

    private static JSONObject taskRow(Req req, JSONObject t) throws Exception {
        JSONObject p = req.store.first("taskPriorities", "Option_Value", t.optString("Priority"));
        return new JSONObject(t.toString()).put("Created_By_Name", name(req, t.optString("Created_By"))).put("Assigned_To_Name", name(req, t.optString("Assigned_To")))
                .put("Date", t.optString("Created_Date")).put("Finish_By", t.optString("End_Date")).put("TagIds", t.optString("Tags"))
                .put("Tags", tagNames(req, t.optString("Tags"))).put("Priority_Description", p == null ? "" : p.optString("Option_Text"));
    }

    private static void history(Req req, String id, String remarks) throws Exception {
        req.store.insert("taskHistory", null, new JSONObject().put("Ticket_ID", id).put("Created_Date", today()).put("Remarks", remarks));
    }

    // ---- shared helpers ----



    static JSONObject count(String key, int n) throws Exception {
        return Req.ok(key, new JSONArray().put(new JSONObject().put("Transaction_Count", "" + n)));
    }

    static JSONObject opt(String value, String text) throws Exception {
        return new JSONObject().put("Option_Value", value).put("Option_Text", text);
    }

    static List<JSONObject> rows(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static List<JSONObject> pick(List<JSONObject> rows, String... fields) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) out.add(Store.pick(r, fields));
        return out;
    }

    /** Indexed params Key[0], Key[1]...; none when only Key="" was sent. */
    static List<String> indexed(Req req, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; req.params.containsKey(key + "[" + i + "]"); i++) out.add(req.param(key + "[" + i + "]"));
        return out;
    }

    /** Each non-empty filter param equals the row's field. */
    static boolean matches(Req req, JSONObject row, String... fields) {
        for (String f : fields) if (!req.param(f).isEmpty() && !req.param(f).equals(row.optString(f))) return false;
        return true;
    }

    /** A teacher's own lists (IsMine "1") unless the user oversees teachers. */
    static boolean mine(Req req, String user) {
        JSONObject u = req.store.first("users", "User_Code", user);
        return !req.param("IsMine").equals("0") && (u == null || !u.optString("Has_Teachers_Under_Me").equals("1"));
    }

    static boolean absent(Req req, String teacher, String date) {
        return req.store.first("teacherAttendance", "Teacher_Code", teacher, "Attendance_Date", date, "Is_Absent", "1") != null;
    }

    static String name(Req req, String userCode) {
        JSONObject u = req.store.first("users", "User_Code", userCode);
        if (u == null) u = req.store.first("students", "Student_Code", userCode);
        return u == null ? "" : u.has("Student_Name") ? u.optString("Student_Name") : (u.optString("First_Name") + " " + u.optString("Last_Name")).trim();
    }

    static String className(Req req, String say) {
        JSONObject s = req.store.first("sections", "Section_AY_Code", say);
        JSONObject c = s == null ? null : req.store.first("classes", "Class_Code", s.optString("Class_Code"));
        return c == null ? "" : c.optString("Class_Name");
    }

    static String section(Req req, String say) {
        JSONObject s = req.store.first("sections", "Section_AY_Code", say);
        return s == null ? "" : s.optString("Section_Name");
    }

    /** "6A" */
    static String cls(Req req, String say) {
        return className(req, say) + section(req, say);
    }

    static String subjectName(Req req, String code) {
        JSONObject s = req.store.first("subjects", "Subject_Code", code);
        return s == null ? "" : s.optString("Subject_Name");
    }

    static String tagNames(Req req, String ids) {
        List<String> names = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject t = req.store.first("tags", "Option_Value", id.trim());
            if (t != null) names.add(t.optString("Option_Text"));
        }
        return String.join(",", names);
    }

    static int periods(Req req, int day) throws Exception {
        JSONObject c = req.store.table("config").getJSONObject(0);
        return Integer.parseInt(day == 6 ? c.optString("NumPeriodOnSaturday", "0") : c.optString("NumPeriodOnWeekDay", c.optString("Periods_Per_Day", "8")));
    }

    /** Saturday is a school day when it has periods. */
    static int lastDay(Req req) throws Exception {
        return periods(req, 6) > 0 ? 6 : 5;
    }

    static Date parse(String date) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy").parse(date);
    }

    static String format(Date d) {
        return new SimpleDateFormat("dd/MM/yyyy").format(d);
    }

    static String today() {
        return format(new Date());
    }

    /** 1 (Monday) to 6 (Saturday), 0 for Sunday. */
    static int weekDay(String date) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(date));
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    static boolean between(String date, String from, String to) throws Exception {
        return (from.isEmpty() || !parse(date).before(parse(from))) && (to.isEmpty() || !parse(date).after(parse(to)));
    }
}
