/*
 * Gathers global flags and server endpoint strings; every endpoint is the base KaHO_URL plus a
 * path, joined once at class load. Static fields initialize top to bottom, so the base is set
 * before the strings that use it. The nested OfflineURL strings are joined only when that class is
 * first used.
 */
package com.pelmevia.dev.helpers;

import com.pelmevia.dev.activities.KaHOAppController;

public class Const {

    // Base of every endpoint, read once when the class loads: the system property
    // "kaho.backend.url" (ending in "/") when set, else the address KaHOAppController.getAppURL
    // gives.
    public static String KaHO_URL = getBackendURL();

    /**
     * When true, KaHOUtility.writeDebug sends its messages to the log; false silences them.
     */
    public static boolean __DEBUG = false;
    public static String debug_method_name = "";

    // Page size sent as NoOfRec.
    public static int mNumOfRecords = 10;

    public static final String READONLY = "READONLY";
    public static final String CREATE = "CREATE";

    public static final float ENABLE_ALPHA = 1.0f;
    public static final float DISABLE_ALPHA = 0.5f;

    // Upload endpoints; the reply carries the file array under the last path segment.
    public static String Parent_Profile_Pic_UPLOAD_URL = KaHO_URL + "upload/UpdateParentProfilePic";
    /**
     * Each of these is a fixed string made from KaHO_URL at load time, so reassigning KaHO_URL
     * later does not update them.
     */
    public static String Teacher_Profile_Pic_UPLOAD_URL = KaHO_URL + "upload/UpdateTeacherProfilePic";
    public static String Student_Profile_Pic_UPLOAD_URL = KaHO_URL + "upload/UploadStudentProfilePics";
    public static String LEARNING_RESOURCE_UPLOAD_URL = KaHO_URL + "upload/UploadLearningResourcesAttachment";
    public static String KAHO_GALLERY_UPLOAD_URL = KaHO_URL + "upload/UploadGalleryAttachment";
    public static String Announce_Attachment_UPLOAD_URL = KaHO_URL + "upload/UploadAnnouncementAttachment";
    public static String MID_DAY_MEAL_UPLOAD_URL = KaHO_URL + "upload/UploadAnnouncementAttachment";
    public static String HW_Attachment_UPLOAD_URL = KaHO_URL + "upload/UploadAttachmentHomework";
    public static String EVENT_ATTACHMENT_UPLOAD_URL = KaHO_URL + "upload/UploadEventAttachment";
    public static String COMPOSE_COMPLIMENT_UPLOAD_URL = KaHO_URL + "upload/UploadStudentInputAttachment";
    public static String COMPOSE_OBSERVATION_UPLOAD_URL = KaHO_URL + "upload/UploadStudentInputAttachment";

    // Mail endpoints and reply keys; each mail manager's setURL overwrites them.
    public static String GET_INBOX_MAIl_URL = KaHO_URL + "teachercommunication/GetTeacherInboxMail";
    public static String GET_SENT_MAIl_URL = KaHO_URL + "teachercommunication/GetTeacherSentMail";
    public static String COMPOSE_MAIL_URL = KaHO_URL + "teachercommunication/AddMailDetail";
    public static String GET_CONVERSATION_MAIL_URL = KaHO_URL + "teachercommunication/GetTeacherConversationMail";
    public static String UPLOAD_MAIL_ATTACHMENT_URL = KaHO_URL + "teachercommunication/UploadMailAttachment";
    public static String REPLY_MAIL_URL = KaHO_URL + "teachercommunication/replyMail";
    public static String GET_INBOX_MAIL_KEY = "GetTeacherInboxMail";
    public static String GET_SENT_MAIL_KEY = "GetTeacherSentMail";
    public static String GET_CONVERSATION_MAIL_KEY = "GetTeacherConversationMail";
    public static String GET_COMPOSE_MAIL_KEY = "AddMailDetail";
    public static String GET_ATTACHMENT_MAIL_KEY = "UploadMailAttachment";

    // The endpoint named in the "URL" field of an offline SMS payload.
    public static class OfflineURL {
        /**
         * Joined when OfflineURL is first touched, which also loads Const if needed; with a base B
         * this reads B followed by "attendance/updateStudentAttendance".
         */
        public static String STUDENT_ATTENDANCE_UPDATE_URL = KaHO_URL + "attendance/updateStudentAttendance";
        public static String STUDENT_ATTENDANCE_ADD_URL = KaHO_URL + "attendance/AttendanceAdd";
        public static String MID_DAY_MEAL_ADD_URL = KaHO_URL + "general/updateMDM";
        public static String FACILITY_ADD_URL = KaHO_URL + "general/updateFacility";
        public static String EVENT_ADD_URL = KaHO_URL + "calendar/AddCalendarEvent";
    }

    /**
     * Chooses the base in three steps: a non-empty system property, then a non-empty
     * KaHOAppController.mAppURL, then a fixed default. Because this runs during class load,
     * mAppURL only counts if it is set before Const is first used.
     */
    private static String getBackendURL() {
        String url = System.getProperty("kaho.backend.url");
        // An empty property counts as unset, the same as null.
        if (url != null && url.length() > 0) {
            return url;
        }
        if (KaHOAppController.mAppURL != null && KaHOAppController.mAppURL.length() > 0) {
            return KaHOAppController.mAppURL;
        }
        // Reached when neither source gives a value, so every endpoint points at the default host.
        return "http://backend.app.example/";
    }
}
