/*
 * Sends school report requests to fixed report endpoints and hands each JSON reply to a
 * caller-supplied view listener. One lazily created shared instance holds the endpoint strings.
 * Every public method follows the same pattern: it stores the caller's Context in the inherited
 * curContext, picks one URL and calls the inherited callWS with Method_POST and the label "GET".
 * Its KaHOInterface callback then casts the reply to JSONObject and passes it to viewHandler.
 * Results reach the caller only through the listener, and a reply that fails the cast or is null
 * is logged and dropped without calling the listener.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Inherits curContext, callWS, Method_POST and the KaHOInterface callback plumbing from
 * KaHOBManager; this class adds the choice of endpoint and the unwrapping of the reply.
 */
public class KaHObManagement extends KaHOBManager {

    /**
     * Shared instance, public and mutable; if it is set back to null, the next
     * getKaHOBManagementInstance call builds a fresh instance with newly computed URL strings.
     */
    public static KaHObManagement mBManagement;
    /**
     * The URL fields are instance fields, so each is Const.KaHO_URL plus a report path as read
     * when the shared instance is constructed. For example, with base B this field holds B
     * followed by report/getAttendanceSummary, and a later change to Const.KaHO_URL does not reach
     * an existing instance.
     */
    private String  mGetTeacherAttendanceURL = Const.KaHO_URL + "report/getAttendanceSummary";
    /**
     * Same path as the teacher attendance URL, so a teacher request and a student attendance
     * request differ only in the passparams they send.
     */
    private String  mGetStudentAttendanceURL = Const.KaHO_URL + "report/getAttendanceSummary";
    private String  mGetMiddayMealPieGraphDataURL = Const.KaHO_URL + "report/getMDMSummary";
    private String  mGetMiddayMealBarGraphDataURL = Const.KaHO_URL + "report/getMDMReasonSummary";
    private String  mGetHighlightsListURL = Const.KaHO_URL + "report/getCalendarEventsForADay";
    private String  mGetInspectionDataURL = Const.KaHO_URL + "report/getInspectionSummary";
    private String  mGetSummeryDataURL = Const.KaHO_URL + "report/getOverallSummary";
    /**
     * The two blockwise graph URLs share one path, as do the two blockwise school list URLs below;
     * passparams carry any distinction between teachers and students.
     */
    private String  mGetBlockwiseTeachersGraphListURL = Const.KaHO_URL + "report/getAttendanceSummaryBlockwise";
    private String  mGetBlockwiseStudentsGraphListURL = Const.KaHO_URL + "report/getAttendanceSummaryBlockwise";
    private String  mGetBlockwiseTeachersSchoolsListURL = Const.KaHO_URL + "report/getAttendanceDetailBlockwise";
    private String  mGetBlockwiseStudentsSchoolsListURL = Const.KaHO_URL + "report/getAttendanceDetailBlockwise";
    private String  mGetTeachersListURL = Const.KaHO_URL + "report/getTeachersList";
    private String  mGetStudentListURL = Const.KaHO_URL + "report/getStudentList";
    private String  mGetSchoolListURL = Const.KaHO_URL + "report/getSchoolsList";
    private String mMemoryKeys;
    KaHOViewInterface mKaHOViewInterfaces;

    /**
     * Private so that instances come only from getKaHOBManagementInstance; the Context goes into
     * the inherited curContext.
     */
    private KaHObManagement(Context context){
        curContext = context;
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the context
     * passed on later calls is ignored here, though each request method replaces curContext with
     * its own argument.
     */
    public static KaHObManagement getKaHOBManagementInstance(Context context) {
        if (mBManagement == null) {
            mBManagement = new KaHObManagement(context);
        }
        return mBManagement;
    }

    /**
     * Posts passparams to the attendance summary endpoint and reports the JSON reply to
     * kaHOViewInterface; the method returns nothing, so the result only comes through the
     * callback.
     */
    public void getTeacherAttendance(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        // Overwrites the shared curContext on every call, so the single instance holds the Context
        // of whichever caller made the latest request.
        curContext = curcontext;
        // A final local copy lets the anonymous callback capture the listener; it shadows the
        // field of the same name, and the callback reads only this local.
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetTeacherAttendanceURL;
        // Passes Method_POST and the label "GET" to the inherited callWS together with the
        // caller's parameters; the reply is delivered later to responseHandler.
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    // object.toString() runs first, so a null reply throws NullPointerException
                    // here and lands in the catch block before any cast.
                    KaHOUtility.writeDebug("response", object.toString());
                    // Any reply that is not a JSONObject raises ClassCastException, which the
                    // catch logs; viewHandler is then never called for this request.
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as getTeacherAttendance against the same attendance summary path; only passparams
     * separate the two reports.
     */
    public void getStudentAttendance(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetStudentAttendanceURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Posts to report/getMDMSummary and forwards the JSON reply unchanged to the listener.
     */
    public void getMiddayMealPieGraphData(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetMiddayMealPieGraphDataURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Posts to report/getMDMReasonSummary; reply handling, logging and the swallowing of errors
     * match the other report calls.
     */
    public void getMiddayMealBarGraphData(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetMiddayMealBarGraphDataURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Posts to report/getCalendarEventsForADay; the day requested comes entirely from passparams,
     * since nothing here adds a date.
     */
    public void getHighlightsList(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetHighlightsListURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Posts to report/getInspectionSummary with the caller's parameters and relays the JSON
     * object.
     */
    public void getInspectionData(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetInspectionDataURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Posts to report/getOverallSummary; the whole reply is logged through writeDebug before it is
     * passed on.
     */
    public void getSummeryData(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetSummeryDataURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Uses report/getAttendanceSummaryBlockwise, the same path that getBlockwiseStudentsGraphList
     * uses.
     */
    public void getBlockwiseTeachersGraphList(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetBlockwiseTeachersGraphListURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Identical to getBlockwiseTeachersGraphList except for the URL field it reads, and that field
     * holds the same path.
     */
    public void getBlockwiseStudentsGraphList(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetBlockwiseStudentsGraphListURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Uses report/getAttendanceDetailBlockwise, the path shared with
     * getBlockwiseStudentsSchoolsList.
     */
    public void getBlockwiseTeachersSchoolsList(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetBlockwiseTeachersSchoolsListURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Same path as getBlockwiseTeachersSchoolsList; the listener can tell the two replies apart
     * only by their content.
     */
    public void getBlockwiseStudentsSchoolsList(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetBlockwiseStudentsSchoolsListURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Posts to report/getTeachersList and hands the JSON reply to the listener.
     */
    public void getTeachersList(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetTeachersListURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Posts to report/getStudentList; a reply that is null or not JSON is logged and the listener
     * is skipped.
     */
    public void getStudentList(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetStudentListURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    /**
     * Posts to report/getSchoolsList; like every method here, it reports its result only through
     * viewHandler.
     */
    public void getSchoolList(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetSchoolListURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    KaHOUtility.writeDebug("response", object.toString());
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }
}
