/*
 * Registers handlers on the backend that answer each path by reading and changing Store tables
 * through the request, then reply with Req.ok, success, failure or a paged list. An announcement
 * sent with ApprovedBy is stored as CREATED along with a workflow row. workflowStep lets the
 * approver move it to APPROVED or REJECTED, or lets its creator move a rejected one back to
 * CREATED, and appends each step to History. Announcement, calendar and meeting lists keep only
 * rows whose author, group members or attendees meet the audience set. Shared helpers decode
 * indexed or pipe-separated list params and sort rows by numeric id, newest first.
 */
package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: communication — announcements and acknowledgements, the district notice board,
 * announcement approvals, mail, the calendar, groups, and the pickers they use (groups, the
 * attachment dialog's gallery files). Tables: announcements, acknowledgements, workflows,
 * dmAnnouncements, mails, events, meetings, groups, gallery.
 */
public class CommunicationApi {
    public void register(KaHOBackend b) {
        b.on("announcement/GetAnnouncement", req -> req.page("GetAnnouncement", announcements(req), "No announcements"));
        b.on("announcement/AnnouncementDetailAdd", this::addAnnouncement);
        b.on("announcement/deleteAnnouncement", req -> {
            String id = req.param("Announcement_Id");
            int n = req.store.remove("announcements", a -> a.optString("Announcement_Id").equals(id)
                    && a.optString("Announced_By").equals(req.userCode()));
            return n == 0 ? Req.failure("ERR201", "Only the author can delete this announcement") : Req.success("Announcement deleted");
        });
        b.on("acknowledgement/GetAcknowledgementDetail", req -> {
            JSONObject ack = ack(req);
            return Req.ok("GetAcknowledgementDetail", new JSONArray().put(new JSONObject()
                    .put("Comments", ack == null ? "" : ack.optString("Comments")).put("Is_Acknowledged", ack == null ? "0" : "1")));
        });
        b.on("acknowledgement/AddAcknowledgement", req -> {
            JSONObject old = ack(req);
            req.store.remove("acknowledgements", a -> a == old);
            req.store.insert("acknowledgements", null, new JSONObject().put("Transaction_ID", req.param("Transaction_ID"))
                    .put("Object_Type", req.param("Object_Type")).put("Comments", req.param("Comments"))
                    .put("User_Code", req.userCode()).put("Ack_Date", now("dd/MM/yyyy")));
            return Req.success("Thank you for acknowledging");
        });

        b.on("report/GetAnnouncements", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : newestFirst(req.store.where("dmAnnouncements", "Management_Type_ID", req.user().optString("Management_Type_ID")), "Announcement_Id")) {
                rows.add(Store.pick(a, "Announcement_Id", "Announcement_Subject", "Announcement_Message", "Announced_Date", "Attachment_XML"));
            }
            return rows.isEmpty() ? Req.failure("ERR100", "No announcements") : Req.ok("GetAnnouncements", Store.array(rows));
        });
        b.on("report/RptAnnouncementDetailAdd", req -> {
            if (req.param("Subject").isEmpty()) return Req.failure("ERR202", "Please enter the subject");
            req.store.insert("dmAnnouncements", "Announcement_Id", new JSONObject().put("Announced_By", req.userCode())
                    .put("Management_Type_ID", req.user().optString("Management_Type_ID")).put("Announced_Date", now("dd/MM/yyyy"))
                    .put("Announcement_Subject", req.param("Subject")).put("Announcement_Message", req.param("Message"))
                    .put("Attachment_XML", MediaApi.attachments(req)));
            return Req.success("Announcement created");
        });

        b.on("approval/getApprovalList", req -> {
            String status = req.param("Status");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject w : newestFirst(req.store.where("workflows", "Current_Status", status,
                    status.equals("REJECTED") ? "Created_By" : "Approver", req.userCode()), "Workflow_ID")) {
                JSONObject a = req.store.first("announcements", "Announcement_Id", w.optString("Ref_ID"));
                rows.add(Store.pick(w, "Object_Type", "Created_On", "Workflow_ID", "Ref_ID", "Current_Status")
                        .put("Created_By_Name", name(req.store, w.optString("Created_By"))).put("Object_Name", a.optString("Announcement_Subject")));
            }
            return req.page("GetApprovalList", rows, status.equals("REJECTED") ? "No rejected items" : "No pending approvals");
        });
        b.on("approval/getAnnouncementWorkFlow", req -> {
            JSONObject w = workflow(req);
            if (w == null) return Req.failure("ERR203", "No such approval");
            JSONObject a = req.store.first("announcements", "Announcement_Id", w.optString("Ref_ID"));
            JSONObject file = a.getJSONArray("Attachment_XML").optJSONObject(0);
            return Req.ok("GetAnnouncementWorkFlow", new JSONArray().put(Store.pick(a, "Announcement_Subject", "Announcement_Message", "Is_Ack_Required")
                    .put("Tag_ID", join(a.getJSONArray("Tags"), "|")).put("Tag_Names", names(req.store, "tags", "Option_Value", "Option_Text", a.getJSONArray("Tags"), "|"))
                    .put("Announcement_To", join(a.getJSONArray("Announce_To"), "|"))
                    .put("Announcement_To_Names", names(req.store, "groups", "Group_Id", "Group_Name", a.getJSONArray("Announce_To"), "|"))
                    .put("Announcement_Attachment", file == null ? "" : file.optString("File_Original_Name"))
                    .put("Announcement_Attachment_Path", file == null ? "" : file.optString("Name_Path"))));
        });
        b.on("approval/addAnnouncementWorkflow", this::workflowStep);

        b.on("teachercommunication/GetTeacherInboxMail", req -> mailList(req, "GetTeacherInboxMail", "To"));
        b.on("teachercommunication/GetTeacherSentMail", req -> mailList(req, "GetTeacherSentMail", "From"));
        b.on("teachercommunication/GetTeacherConversationMail", req -> {
            JSONObject mail = req.store.first("mails", "Mail_Id", req.param("Mail_Id"));
            if (mail == null || !involves(mail, req.userCode())) return Req.failure("ERR204", "No such mail");
            String root = root(mail);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : req.store.where("mails")) {
                if (!root(m).equals(root) || !involves(m, req.userCode())) continue;
                List<String> others = new ArrayList<>();
                for (String c : people(m)) if (!c.equals(req.userCode())) others.add(c);
                List<String> otherNames = new ArrayList<>();
                for (String c : others) otherNames.add(name(req.store, c));
                JSONObject from = req.store.first("users", "User_Code", m.optString("From"));
                rows.add(Store.pick(m, "Mail_Id", "Email_Subject", "Email_Message", "Attachment_XML")
                        .put("Email_From_Name", name(req.store, m.optString("From"))).put("Photo_Path", from == null ? "" : from.optString("Photo_Path"))
                        .put("Sender_Recipient_Name", String.join(",", otherNames)).put("To_Mail", String.join("|", others))
                        .put("Sent_Time", m.optString("Sent_On")));
            }
            return Req.ok("GetTeacherConversationMail", Store.array(rows));
        });
        b.on("teachercommunication/AddMailDetail", req -> sendMail(req, ""));
        b.on("teachercommunication/replyMail", req -> {
            JSONObject parent = req.store.first("mails", "Mail_Id", req.param("Reply_Parent_Code"));
            return parent == null || !involves(parent, req.userCode()) ? Req.failure("ERR204", "No such mail") : sendMail(req, root(parent));
        });
        b.on("teachercommunication/getMailRecipients", req -> {
            JSONObject kid = req.store.first("students", "Student_Code", req.param("userCode"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : schoolUsers(req)) {
                boolean staff = !u.optString("User_Type").equals("PARENT");
                if (u.optString("User_Code").equals(req.userCode()) || (kid != null && !(staff && teaches(req.store, u, kid)))) continue;
                rows.add(option(u.optString("User_Code"), name(req.store, u.optString("User_Code"))));
            }
            return Req.ok("GetMailRecipients", Store.array(rows));
        });
        b.on("teachercommunication/UploadMailAttachment", req -> {
            JSONArray stored = new JSONArray();
            for (String[] f : req.files.values()) {
                stored.put(new JSONObject().put("Name", f[0]).put("File_Original_Name", f[1]).put("Name_Path", req.fileUrl(f[0])));
            }
            return stored.length() == 0 ? Req.failure("ERR005", "No file received") : Req.success("File uploaded").put("UploadMailAttachment", stored);
        });

        // The attachment dialog's gallery picker: the user's own files and everyone's public ones.

        b.on("calendar/GetEvents", this::events);
        b.on("calendar/AddCalendarEvent", req -> {
            if (day(req.param("Start_Date")) == null) return Req.failure("ERR205", "Please choose the start date");
            if (req.param("Short_Desc").isEmpty()) return Req.failure("ERR206", "Please enter the title");
            req.store.insert("events", "Event_ID", new JSONObject().put("Created_By", req.userCode())
                    .put("Event_Short_Description", req.param("Short_Desc")).put("Event_Description", req.param("Desc"))
                    .put("Start_Date_Time", req.param("Start_Date")).put("End_Date_Time", req.param("End_Date"))
                    .put("IsHoliday", req.param("IsHoliday")).put("Group_IDs", list(req, "Group_IDs")).put("Tags", list(req, "Tags"))
                    .put("Attachment_XML", MediaApi.attachments(req)));
            return Req.success("Event added");
        });

        b.on("group/GetGroups", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : req.store.where("groups")) {
                if (req.param("Mine").equals("1") && !g.optString("Created_By_User").equals(req.userCode())) continue;
                rows.add(option(g.optString("Group_Id"), g.optString("Group_Name")));
            }
            return Req.ok("GetGroups", Store.array(rows));
        });
        b.on("group/getGroupList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : newestFirst(req.store.where("groups"), "Group_Id")) {
                if (!g.optString("Created_By_User").equals(req.userCode()) && !has(g.getJSONArray("Members"), req.userCode())) continue;
                rows.add(Store.pick(g, "Group_Id", "Group_Name", "Created_On", "Created_By_User")
                        .put("Created_By", name(req.store, g.optString("Created_By_User"))));
            }
            return req.page("GetGroupList", rows, "No groups yet");
        });
        b.on("group/addGroup", req -> {
            if (req.param("Group_Name").isEmpty() || list(req, "Users").length() == 0) return Req.failure("ERR207", "Please enter the name and the members");
            req.store.insert("groups", "Group_Id", new JSONObject().put("Group_Name", req.param("Group_Name"))
                    .put("Created_By_User", req.userCode()).put("Created_On", now("dd/MM/yyyy")).put("Members", list(req, "Users")));
            return Req.success("Group created");
        });
        b.on("group/getGroupDetails", req -> {
            JSONObject g = req.store.first("groups", "Group_Id", req.param("Group_Id"));
            if (g == null) return Req.failure("ERR208", "No such group");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : schoolUsers(req)) {
                String code = u.optString("User_Code");
                rows.add(new JSONObject().put("Group_Name", g.optString("Group_Name")).put("User_Code", code)
                        .put("User_Name", name(req.store, code)).put("InGroup", has(g.getJSONArray("Members"), code) ? "1" : "0")
                        .put("Photo", "").put("Photo_Path", u.optString("Photo_Path")));
            }
            return Req.ok("GetGroupDetails", Store.array(rows));
        });
        b.on("group/updateGroup", req -> {
            JSONObject g = req.store.first("groups", "Group_Id", req.param("Group_Id"), "Created_By_User", req.userCode());
            if (g == null) return Req.failure("ERR209", "Only the group's creator can change it");
            g.put("Group_Name", req.param("Group_Name")).put("Members", list(req, "Users"));
            return Req.success("Group updated");
        });
        b.on("group/deleteGroup", req -> req.store.remove("groups", g -> g.optString("Group_Id").equals(req.param("Group_Id"))
                && g.optString("Created_By_User").equals(req.userCode())) == 0
                ? Req.failure("ERR209", "Only the group's creator can delete it") : Req.success("Group deleted"));

        b.on("kahocommon/deleteAttachment", req -> {
            String path = req.param("absFilePath");
            File f = new File(req.backend.files, path.substring(path.lastIndexOf('/') + 1));
            return path.startsWith(req.fileUrl("")) && f.delete() ? Req.success("File removed") : Req.failure("ERR210", "No such file");
        });
    }

    /** AnnouncementDetailAdd: published at once, or held for the approver named in ApprovedBy. */
    private JSONObject addAnnouncement(Req req) throws Exception {
        if (req.param("Subject").isEmpty()) return Req.failure("ERR202", "Please enter the subject");
        String approver = req.param("ApprovedBy");
        JSONObject a = req.store.insert("announcements", "Announcement_Id", new JSONObject().put("Announced_By", req.userCode())
                .put("Announced_Date", now("dd/MM/yyyy")).put("Status", approver.isEmpty() ? "APPROVED" : "CREATED")
                .put("Is_Ack_Required", req.param("Ack")).put("Announcement_Subject", req.param("Subject"))
                .put("Announcement_Message", req.param("Message")).put("Announce_To", list(req, "Announce_To"))
                .put("Tags", list(req, "Tags")).put("Attachment_XML", MediaApi.attachments(req)));
        if (approver.isEmpty()) return Req.success("Announcement created");
        req.store.insert("workflows", "Workflow_ID", new JSONObject().put("Ref_ID", a.optString("Announcement_Id"))
                .put("Object_Type", "OBJANNOUNCEMENT").put("Created_By", req.userCode()).put("Approver", approver)
                .put("Current_Status", "CREATED").put("Created_On", now("dd/MM/yyyy")).put("History", new JSONArray()));
        return Req.success("Announcement sent for approval");
    }

    /** addAnnouncementWorkflow: the approver approves or rejects a pending item, its creator resubmits a rejected one. */
    private JSONObject workflowStep(Req req) throws Exception {
        JSONObject w = workflow(req);
        String to = req.param("Status"), from = w == null ? "" : w.optString("Current_Status");
        boolean approver = w != null && w.optString("Approver").equals(req.userCode());
        boolean creator = w != null && w.optString("Created_By").equals(req.userCode());
        if (!(from.equals("CREATED") && approver && (to.equals("APPROVED") || to.equals("REJECTED")))
                && !(from.equals("REJECTED") && creator && to.equals("CREATED"))) {
            return Req.failure("ERR211", "This item can't be changed");
        }
        JSONObject a = req.store.first("announcements", "Announcement_Id", w.optString("Ref_ID"));
        a.put("Announcement_Subject", req.param("Announcement_Subject")).put("Announcement_Message", req.param("Announcement_Message"))
                .put("Is_Ack_Required", req.param("Is_Ack_Required")).put("Announce_To", list(req, "Announcement_To"))
                .put("Tags", list(req, "Tags")).put("Announcement_Attachment", req.param("Announcement_Attachment"));
        if (to.equals("APPROVED")) a.put("Status", "APPROVED").put("Announced_Date", now("dd/MM/yyyy"));
        w.put("Current_Status", to).getJSONArray("History").put(new JSONObject().put("By", req.userCode())
                .put("Status", to).put("Comments", req.param("Comments")).put("On", now("dd/MM/yyyy HH:mm")));
        return Req.success(to.equals("APPROVED") ? "Announcement approved" : to.equals("REJECTED") ? "Announcement rejected" : "Announcement resubmitted");
    }

    /** Published announcements the user (or, for a parent, the kid) may read: their own, those to everyone, and those to a group they are in. */
    private List<JSONObject> announcements(Req req) throws Exception {
        Set<String> who = audience(req);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : newestFirst(req.store.where("announcements", "Status", "APPROVED"), "Announcement_Id")) {
            if (!who.contains(a.optString("Announced_By")) && a.getJSONArray("Announce_To").length() > 0
                    && !inGroups(req.store, a.getJSONArray("Announce_To"), who)) continue;
            rows.add(Store.pick(a, "Announcement_Id", "Announcement_Subject", "Announcement_Message", "Announced_Date",
                    "Announced_By", "Is_Ack_Required", "Attachment_XML").put("Name", name(req.store, a.optString("Announced_By")))
                    .put("Tags", names(req.store, "tags", "Option_Value", "Option_Text", a.getJSONArray("Tags"), ",")));
        }
        return rows;
    }

    private JSONObject mailList(Req req, String key, String side) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : newestFirst(req.store.where("mails"), "Mail_Id")) {
            if (side.equals("From") ? !m.optString("From").equals(req.userCode()) : !has(m.getJSONArray("To"), req.userCode())) continue;
            List<String> toNames = new ArrayList<>();
            for (int i = 0; i < m.getJSONArray("To").length(); i++) toNames.add(name(req.store, m.getJSONArray("To").getString(i)));
            rows.add(Store.pick(m, "Mail_Id", "Email_Subject", "Email_Message").put("Sent_Date", m.optString("Sent_On"))
                    .put("Email_From_Name", name(req.store, m.optString("From"))).put("To_Mail_Names", String.join(", ", toNames))
                    .put("To_Mail_Ids", join(m.getJSONArray("To"), ",")));
        }
        return req.page(key, rows, side.equals("From") ? "No sent mail" : "No mail in your inbox");
    }

    private JSONObject sendMail(Req req, String root) throws Exception {
        JSONArray to = list(req, "Selected_User_Code");
        if (to.length() == 0 || req.param("Email_Message").isEmpty()) return Req.failure("ERR212", "Please choose the recipients and write the message");
        req.store.insert("mails", "Mail_Id", new JSONObject().put("Reply_Parent_Code", root).put("From", req.userCode()).put("To", to)
                .put("Sent_On", now("dd/MM/yyyy HH:mm")).put("Email_Subject", req.param("Email_Subject"))
                .put("Email_Message", req.param("Email_Message")).put("Attachment_XML", MediaApi.attachments(req)));
        return Req.success(root.isEmpty() ? "Mail sent" : "Reply sent");
    }

    /** One month of events (by their groups) and meetings (by organizer and attendees) for the user or the kid. */
    private JSONObject events(Req req) throws Exception {
        Set<String> who = audience(req);
        String month = String.format("%02d/%s", Integer.parseInt(req.param("Month")), req.param("Year"));
        JSONArray events = new JSONArray(), meetings = new JSONArray();
        for (JSONObject e : req.store.where("events")) {
            String start = e.optString("Start_Date_Time");
            if (!start.startsWith(month, 3) || (!who.contains(e.optString("Created_By")) && !inGroups(req.store, e.getJSONArray("Group_IDs"), who))) continue;
            events.put(Store.pick(e, "Event_ID", "Event_Short_Description", "Event_Description", "Start_Date_Time", "End_Date_Time",
                    "IsHoliday", "Attachment_XML").put("Start_Date", start.split(" ")[0]).put("Created_By_Name", name(req.store, e.optString("Created_By")))
                    .put("Group_Names", names(req.store, "groups", "Group_Id", "Group_Name", e.getJSONArray("Group_IDs"), ", "))
                    .put("Tags", names(req.store, "tags", "Option_Value", "Option_Text", e.getJSONArray("Tags"), ",")));
        }
        for (JSONObject m : req.store.where("meetings")) {
            String from = m.optString("Meeting_From");
            if (!from.startsWith(month, 3) || (!who.contains(m.optString("Organizer")) && Collections.disjoint(who, strings(m.getJSONArray("Attendees"))))) continue;
            List<String> invitees = new ArrayList<>();
            for (String c : strings(m.getJSONArray("Attendees"))) invitees.add(name(req.store, c));
            meetings.put(Store.pick(m, "Meeting_Request_ID", "Subject", "Description", "Location")
                    .put("Meeting_From_Date", from.split(" ")[0]).put("Meeting_From_Time", from.substring(from.indexOf(' ') + 1))
                    .put("Meeting_To_Time", m.optString("Meeting_To").substring(m.optString("Meeting_To").indexOf(' ') + 1))
                    .put("Invitees", String.join(", ", invitees)).put("Organizer_Name", name(req.store, m.optString("Organizer")))
                    .put("Tags", names(req.store, "tags", "Option_Value", "Option_Text", m.getJSONArray("Tags"), ",")));
        }
        return Req.ok("GetEvents", new JSONArray().put(new JSONObject()
                .put("Calendar_Event_Details", new JSONObject().put("Event_ID", events))
                .put("Meeting_Request_Details", new JSONObject().put("Meeting_Request_ID", meetings))));
    }

    // ---- shared helpers ----

    private static int parse(String s, int otherwise) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return otherwise; }
    }

    /** The codes a list is read for: the signed-in user, the userCode sent (a parent's kid), and that kid's parent. */
    private static Set<String> audience(Req req) {
        Set<String> who = new HashSet<>();
        who.add(req.userCode());
        String code = req.param("userCode");
        if (!code.isEmpty()) who.add(code);
        JSONObject kid = req.store.first("students", "Student_Code", code);
        if (kid != null) who.add(kid.optString("Parent_Code"));
        return who;
    }

    static boolean inGroups(Store store, JSONArray groupIds, Set<String> who) throws Exception {
        for (String id : strings(groupIds)) {
            JSONObject g = store.first("groups", "Group_Id", id);
            if (g != null && !Collections.disjoint(who, strings(g.getJSONArray("Members")))) return true;
        }
        return false;
    }

    /** Staff of the signed-in user's school and the parents of its students. */
    private static List<JSONObject> schoolUsers(Req req) throws Exception {
        return req.store.where("users", "School_Code", req.user().optString("School_Code"));
    }

    /** Whether a staff member teaches the kid's section (class teacher, a timetable period) or heads the school. */
    private static boolean teaches(Store store, JSONObject staff, JSONObject kid) {
        String code = staff.optString("User_Code"), section = kid.optString("Section_AY_Code");
        return staff.optString("User_Type").equals("PRINCIPAL") || store.first("sections", "Section_AY_Code", section, "Class_Teacher", code) != null
                || store.first("timetable", "Section_AY_Code", section, "Teacher_Code", code) != null;
    }

    /** A list param as the app sends it: Key[0], Key[1]… (or Key="" when empty; "a|b" from an SMS replay). */
    private static JSONArray list(Req req, String key) {
        JSONArray out = new JSONArray();
        for (int i = 0; req.params.containsKey(key + "[" + i + "]"); i++) out.put(req.param(key + "[" + i + "]"));
        for (String v : req.param(key).split("\\|")) if (!v.isEmpty()) out.put(v);
        return out;
    }

    private static JSONObject ack(Req req) {
        return req.store.first("acknowledgements", "Transaction_ID", req.param("Transaction_ID"),
                "Object_Type", req.param("Object_Type"), "User_Code", req.userCode());
    }

    /** The workflow of Workflow_ID, for its approver or its creator only. */
    private static JSONObject workflow(Req req) {
        JSONObject w = req.store.first("workflows", "Workflow_ID", req.param("Workflow_ID"));
        return w != null && (w.optString("Approver").equals(req.userCode()) || w.optString("Created_By").equals(req.userCode())) ? w : null;
    }

    private static String root(JSONObject mail) {
        return mail.optString("Reply_Parent_Code").isEmpty() ? mail.optString("Mail_Id") : mail.optString("Reply_Parent_Code");
    }

    /** The sender first, then the recipients. */
    private static List<String> people(JSONObject mail) throws Exception {
        List<String> all = new ArrayList<>();
        all.add(mail.optString("From"));
        for (String c : strings(mail.getJSONArray("To"))) if (!all.contains(c)) all.add(c);
        return all;
    }

    private static boolean involves(JSONObject mail, String code) throws Exception {
        return people(mail).contains(code);
    }

    private static String name(Store store, String code) {
        JSONObject u = store.first("users", "User_Code", code);
        if (u != null) return (u.optString("First_Name") + " " + u.optString("Last_Name")).trim();
        JSONObject kid = store.first("students", "Student_Code", code);
        return kid == null ? code : kid.optString("Student_Name");
    }

    /** The names of the rows of a table whose idField is one of the ids, in the ids' order. */
    private static String names(Store store, String table, String idField, String nameField, JSONArray ids, String sep) throws Exception {
        List<String> out = new ArrayList<>();
        for (String id : strings(ids)) {
            JSONObject row = store.first(table, idField, id);
            if (row != null) out.add(row.optString(nameField));
        }
        return String.join(sep, out);
    }

    private static JSONObject option(String value, String text) throws Exception {
        return new JSONObject().put("Option_Value", value).put("Option_Text", text);
    }

    private static List<String> strings(JSONArray a) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
        return out;
    }

    static boolean has(JSONArray a, String value) throws Exception {
        return strings(a).contains(value);
    }

    private static String join(JSONArray a, String sep) throws Exception {
        return String.join(sep, strings(a));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows, String idField) {
        rows.sort((x, y) -> Long.compare(parse(y.optString(idField), 0), parse(x.optString(idField), 0)));
        return rows;
    }

    private static Date day(String dateTime) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
            f.setLenient(false);
            return f.parse(dateTime.split(" ")[0]);
        } catch (Exception e) {
            return null;
        }
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(Calendar.getInstance().getTime());
    }
}
