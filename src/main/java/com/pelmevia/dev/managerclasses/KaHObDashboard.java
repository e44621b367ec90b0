/*
 * Fetches each dashboard figure or list from its own server endpoint and hands the reply to the
 * caller's KaHOViewInterface. All 24 request methods share one shape: store the context argument
 * in the inherited curContext, call the inherited callWS with a method constant, the endpoint, the
 * caller's map and the tag "GET", then in the callback cast the reply to JSONObject and pass it to
 * viewHandler. They differ only in endpoint and in Method_GET versus Method_POST. An exception in
 * a callback, including one thrown by viewHandler, is printed and nothing further reaches the
 * view.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The constructor is private, so outside code gets an instance only through
 * getKaHObDashboardInstance or by reading mBDashboard.
 */
public class KaHObDashboard extends KaHOBManager {

    /**
     * Builds the instance on the first call with that call's context and returns the same one
     * afterwards; later context arguments are ignored here, but each request method replaces
     * curContext with its own.
     */
    public static KaHObDashboard getKaHObDashboardInstance(Context _context) {
        if (mBDashboard == null) {
            mBDashboard = new KaHObDashboard(_context);
        }
        return mBDashboard;
    }

    /**
     * Null until getKaHObDashboardInstance first runs; being public and non-final, other code can
     * also read or reassign it.
     */
    public static KaHObDashboard mBDashboard;
    private JSONObject mJsonObjectResponse;
    String mJsonRespKey;
    public ContentResolver mContentResolver;

    private boolean mNoTable = false;
    public ContentValues mContentValues = new ContentValues();
    private String mUserCode;
    /**
     * Each path is joined to Const.KaHO_URL once, by the time the class is initialized, so a later
     * change to that base does not reach these constants.
     */
    private static final String mGetLogBookDetails = Const.KaHO_URL + "dashboard/getLogBookDetail";

    private static final String mGetRosterDutyList = Const.KaHO_URL + "dashboard/getDashboardRosterDutyList";
    private static final String mGetHwUpdate = Const.KaHO_URL + "dashboard/getDashboardHWUpdate";
    private static final String mGetLPApprovals = Const.KaHO_URL + "dashboard/getDashboardLPApprovals";
    private static final String mGetTeacherObservationReview = Const.KaHO_URL + "dashboard/getDashboardTeacherObservationReview";

    /**
     * Task count, task follow-up count and new-mail count, read by getTaskCountInfo,
     * getTaskFollowUpCountInfo and getMailsInfo in that order.
     */
    private static final String mGetTaskCount = Const.KaHO_URL + "dashboard/getDashboardTaskCount";
    private static final String mGetTaskFollowUpCount = Const.KaHO_URL + "dashboard/getDashboardTaskFollowUpCount";
    private static final String mGetMailsCount = Const.KaHO_URL + "dashboard/getDashboardNewMailCount";
    /**
     * getMeetingListInfo passes its response to the view unchanged.
     */
    private static final String mGetMeetingsList = Const.KaHO_URL + "dashboard/getDashboardMeetingList";


    private static final String mGetConcernShareCount = Const.KaHO_URL + "dashboard/getDashboardConcernShareCount";

    private String mMemoryKeys;
    /**
     * Each endpoint from here down is read by exactly one method, starting with
     * getDashboardAnnouncementInfo.
     */
    private static final String mGetDashboardAnnouncementURL = Const.KaHO_URL + "dashboard/getDashboardAnnouncement";
    private static final String mGetDashboardTeachersActivityURL = Const.KaHO_URL + "dashboard/getDashboardTeacherActivity";
    private static final String mGetDashboardSubstituteDetailURL = Const.KaHO_URL + "dashboard/getDashboardSubstituteDetail";
    private static final String mGetDashboardSubstituteCountURL = Const.KaHO_URL + "dashboard/getDashboardSubstituteCount";
    private static final String mGetDashboardStudentIrregularityURL = Const.KaHO_URL + "dashboard/getDashboardStudentAttendanceIrregularity";
    private static final String mGetDashboardRosterDutyListURL = Const.KaHO_URL + "dashboard/getDashboardRosterDutyTeachersList";
    private static final String mGetDashboardConcernListURL = Const.KaHO_URL + "dashboard/getDashboardConcernList";
    private static final String mGetDashboardAttendanceTrendURL = Const.KaHO_URL + "dashboard/getDashboardStudentAttendanceTrend";
    /**
     * Read by getPortionChatInfo.
     */
    private static final String mGetDashboardPortionCompletionURL = Const.KaHO_URL + "dashboard/getDashboardPortionCompletion";
    private static final String mGetDashboardTeacherReflectionURL = Const.KaHO_URL + "dashboard/getDashboardTeacherReflection";
    private static final String mGetDashboardInputPercentageURL = Const.KaHO_URL + "dashboard/getDashboardInputPercentage";
    /**
     * This and the next two paths start with "GetDashboard" in upper case, unlike the rest; they
     * are used exactly as written.
     */
    private static final String mGetDashboardLateComersURL = Const.KaHO_URL + "dashboard/GetDashboardLateComers";
    private static final String mGetDashboardClassAttendanceCountURL = Const.KaHO_URL + "dashboard/GetDashboardClassAttendanceCount";
    private static final String mGetDashboardTeacherTopicNonCoverageURL = Const.KaHO_URL + "dashboard/GetDashboardTeacherTopicNonCoverage";


    /**
     * Sets only curContext; the instance fields keep their declared initial values.
     */
    private KaHObDashboard(Context _context) {
        curContext = _context;
    }

    /**
     * Reads mGetLogBookDetails with Method_GET and forwards the reply to the view once it casts to
     * JSONObject.
     */
    public void getLogBookInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        // Copied into final locals, here and in every method below, so the anonymous callback can
        // capture them.
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetLogBookDetails;
        // The method is Method_GET here, for every method through getConcernCountInfo, for
        // getDashboardAnnouncementInfo and for getRosterDutyListInfo. All other methods send
        // Method_POST. Its meaning lies in callWS, so keep each endpoint's value when copying a method.
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    // Casting null succeeds, so a null reply reaches viewHandler as null; any
                    // other non-JSONObject reply throws ClassCastException into the catch below.
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    // The failure is only printed; the view gets no call, so a screen waiting on
                    // this reply receives no signal.
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * This method uses getDashboardRosterDutyList with Method_GET. The roster duty teachers list
     * comes from getRosterDutyListInfo instead.
     */
    public void getRosterDutyInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        // As in getLogBookInfo, curContext is overwritten on every call, so the context of the
        // latest request replaces any earlier one.
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetRosterDutyList;
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads mGetHwUpdate with Method_GET; handling of the reply matches getLogBookInfo.
     */
    public void getHomeWorkInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetHwUpdate;
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads mGetLPApprovals; the caller's map goes to callWS unchanged, so every key the endpoint
     * expects must already be in it.
     */
    public void getLPApprovalInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetLPApprovals;
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads mGetTeacherObservationReview with Method_GET and the same cast-then-forward callback.
     */
    public void getTeacherObsInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetTeacherObservationReview;
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * First of three count requests (tasks, task follow-ups, new mail), each fetching its own
     * endpoint in a separate call.
     */
    public void getTaskCountInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetTaskCount;
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as getTaskCountInfo except for the endpoint, mGetTaskFollowUpCount.
     */
    public void getTaskFollowUpCountInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetTaskFollowUpCount;
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the new-mail count from mGetMailsCount, a dashboard endpoint separate from the mail
     * requests in KaHObCommunication.
     */
    public void getMailsInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetMailsCount;
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads mGetMeetingsList; a reply that is not a JSONObject, such as a JSONArray, is caught by
     * the cast and only printed.
     */
    public void getMeetingListInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetMeetingsList;
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }


    /**
     * Reads only the concern share count with Method_GET; getConcernListInfo fetches the list with
     * Method_POST from another endpoint.
     */
    public void getConcernCountInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetConcernShareCount;
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * This is the last method in file order that sends Method_GET, apart from getRosterDutyListInfo
     * further down.
     */
    public void getDashboardAnnouncementInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardAnnouncementURL;
        // Tag "GET" is passed to callWS here as in every method of this class, whichever method
        // constant is used.
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * From here on every method sends Method_POST, except getRosterDutyListInfo.
     */
    public void getTeacherActivitiesInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardTeachersActivityURL;
        // Reads mGetDashboardTeachersActivityURL; reply handling is the same cast-then-forward as
        // in the Method_GET methods above.
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Substitute detail and substitute count come from two endpoints in two separate calls; a
     * caller showing both must make both.
     */
    public void getSubstiuteDetailInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardSubstituteDetailURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Count half of the substitute pair; reply handling matches getSubstiuteDetailInfo.
     */
    public void getSubstiuteCountInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardSubstituteCountURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads mGetDashboardStudentIrregularityURL with Method_POST; on a bad reply only a stack
     * trace is printed, as elsewhere.
     */
    public void getStudentIrregularityInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardStudentIrregularityURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * This sends Method_GET, unlike the methods around it, and uses the roster duty teachers list
     * endpoint rather than the one in getRosterDutyInfo.
     */
    public void getRosterDutyListInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardRosterDutyListURL;
        callWS(Method_GET, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }


    /**
     * Reads mGetDashboardConcernListURL with Method_POST; the count of the same concerns comes
     * from getConcernCountInfo.
     */
    public void getConcernListInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardConcernListURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads mGetDashboardAttendanceTrendURL; the reply must be a single JSONObject, since an array
     * at the top level would fail the cast and be dropped.
     */
    public void getAttendanceTrendInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardAttendanceTrendURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads mGetDashboardPortionCompletionURL, the portion completion endpoint, with Method_POST.
     */
    public void getPortionChatInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardPortionCompletionURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads mGetDashboardTeacherReflectionURL with Method_POST and forwards the cast reply.
     */
    public void getTeacherReflectionInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardTeacherReflectionURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads mGetDashboardInputPercentageURL with Method_POST; the view receives the whole
     * JSONObject and no value is taken out of it here.
     */
    public void getInputPercentageDataInfo(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardInputPercentageURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads mGetDashboardClassAttendanceCountURL, one of the three upper-case "GetDashboard"
     * paths.
     */
    public void getDashboardClassAttendanceCount(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardClassAttendanceCountURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }


    /**
     * Reads mGetDashboardLateComersURL with Method_POST, with the same reply handling as the other
     * methods.
     */
    public void getDashboardLateComers(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardLateComersURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Last request method; like the others it returns nothing, and the result reaches the caller
     * only through viewHandler.
     */
    public void getDashboardTeacherTopicNonCoverage(final HashMap map, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        final String url = mGetDashboardTeacherTopicNonCoverageURL;
        callWS(Method_POST, url, map, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }
}
