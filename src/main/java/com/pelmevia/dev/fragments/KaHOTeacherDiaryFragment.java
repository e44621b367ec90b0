/*
 * Shows one teacher's diary for one date: that day's periods, the comments left on the diary, and
 * six activity counts. Opening the screen loads the teacher list first, then runs a chain of
 * requests in which each response handler starts the next one: diary periods, comments, points,
 * then the input, homework, observation, MCQ and learning-resource counts. Only after the last
 * count arrives are the counts drawn and the whole day cached in mDairyMap under the date plus the
 * teacher code. Changing the date or teacher goes through showDairy, which either restores a
 * cached day or restarts the chain at the diary request. Every request captures mLoadSeq, and a
 * handler whose captured value no longer matches drops its response, so only the newest load fills
 * the screen.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObClassroomObs;
import com.pelmevia.dev.managerclasses.KaHObHomework;
import com.pelmevia.dev.managerclasses.KaHObLearningResources;
import com.pelmevia.dev.managerclasses.KaHObMCQ;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the mutable state of the displayed day: the date, the selected teacher, the
 * period and comment arrays and six count strings. The request handlers, the cache and the two
 * dialogs all read and overwrite these fields in place. It uses the inherited mContext for every
 * request and every view it builds.
 */
public class KaHOTeacherDiaryFragment extends KaHOFragment {
    private RecyclerView mRecyclerView;
    private KaHOTeacherDiaryAdapter mAdapter;
    private KaHOTextView mTxtNoData, mTxtDate;
    private KaHOTextView mTxtName;
    private ProgressBar mPBar;
    private KaHOTextView mBtnNext, mBtnPrev;

    /**
     * Date being shown, in the string form produced by DateUtility. It starts as today and is
     * moved by the arrow buttons and the date picker. It goes into every request and into the
     * cache key.
     */
    public String mStrDate;
    /**
     * Load generation counter. Each handler compares the value captured when its request was sent
     * against this field. Bumping it in initializeListView therefore silently cancels every chain
     * still in flight.
     */
    private int mLoadSeq;
    /**
     * Counts are kept as text exactly as the server returns them. Each starts at "0" on reset and
     * keeps that value when its request does not report Success.
     */
    private String mStrLRCnt, mStrHWCnt, mStrTOCnt, mStrMCQCnt, mStrIPCnt, mStrKPCnt;
    /**
     * Period rows for the list and comment rows for the comment block. Responses and cache
     * restores replace both arrays wholesale, while posting a comment appends to mCommentArr.
     */
    private JSONArray mPeriodArr, mCommentArr;

    /**
     * Options for the teacher spinner. It stays empty when the teacher list request fails, and an
     * empty list hides the spinner row in the filter dialog.
     */
    private JSONArray mTeacherListArr;
    /**
     * Code and display name of the teacher whose diary is shown. The code goes into every request
     * and into the cache key. It is also compared with the logged-in user to decide whether the
     * add-comment item appears.
     */
    private String mStrSelectedTeacher, mStrTeacherName;

    /**
     * Holds the last picked date, which is handed to the date picker each time it opens.
     */
    private Calendar mCalendar;
    /**
     * Assigned inside showFilterDialog after the touch listener that passes it to the picker. The
     * listener reads the field at touch time, so it is already set by then.
     */
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    private KaHOEditText mEditDatePickr, mEditComment;
    /**
     * Text of the comment being posted. postComments sends it, and addObjectToCommentsArr reads it
     * again once the post succeeds.
     */
    private String mStrEditComment;

    private KaHOTextView mTxtHWCnt, mTxtTOCnt, mTxtLRCnt, mTxtMCQCnt, mTxtIPCnt, mTxtKPCnt;

    /**
     * Both dialogs are built on first use and afterwards only reset and shown again.
     */
    private Dialog mFilterDialog, mCommentDialog;
    /**
     * Cache of fully loaded days, keyed by the date string followed directly by the teacher code.
     * Each value is a map holding the two arrays as JSON text plus the six count strings.
     */
    private HashMap mDairyMap;
    private LinearLayout mCommentMainLayout;
    /**
     * Label texts for the sections of a diary row, read by key in the adapter.
     */
    private JSONObject mConfigObj;
    /**
     * Add-comment menu item, assigned in onCreateOptionsMenu and shown or hidden by
     * showAddCommentMenu.
     */
    private MenuItem mCommentMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Everything after inflation sits in one try block. A failure part way, such as an
        // unparsable SelObj argument, leaves the later listeners unset and no load started. The
        // inflated view is still returned.
        View rootView = inflater.inflate(R.layout.fragment_teacher_diary_list, container, false);

        try {
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.teacherDiaryList);
            mTxtNoData = (KaHOTextView) rootView.findViewById(R.id.txtNoData);
            mTxtDate = (KaHOTextView) rootView.findViewById(R.id.txtDate);
            mTxtName = (KaHOTextView) rootView.findViewById(R.id.txtName);
            mPBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            mBtnNext = (KaHOTextView) rootView.findViewById(R.id.BtnNext);
            mBtnPrev = (KaHOTextView) rootView.findViewById(R.id.BtnPrev);
            mCommentMainLayout = (LinearLayout) rootView.findViewById(R.id.commentMainLayout);
            mTxtHWCnt = (KaHOTextView) rootView.findViewById(R.id.hwCnt);
            mTxtMCQCnt = (KaHOTextView) rootView.findViewById(R.id.mcqCnt);
            mTxtLRCnt = (KaHOTextView) rootView.findViewById(R.id.lrCnt);
            mTxtIPCnt = (KaHOTextView) rootView.findViewById(R.id.ipCnt);
            mTxtTOCnt = (KaHOTextView) rootView.findViewById(R.id.toCnt);
            mTxtKPCnt = (KaHOTextView) rootView.findViewById(R.id.kpCnt);

            mCalendar = Calendar.getInstance();
            // Next starts hidden because the first day shown is today. showDairy keeps it hidden
            // whenever the date equals today, so the arrows never step past the current date.
            mBtnNext.setVisibility(View.GONE);
            mDairyMap = new HashMap<>();
            mStrDate = DateUtility.getCurrentDate();
            // Resets the arrays and counts, shows the progress bar and bumps mLoadSeq for the
            // first load. It must run before the adapter is built, because the adapter takes
            // mPeriodArr as its initial data.
            initializeListView();
            // Placeholder so the field is non-null until getLPConfig replaces it further down.
            mConfigObj = new JSONObject();
            mAdapter = new KaHOTeacherDiaryAdapter(mPeriodArr);
            // The helper configures the RecyclerView before the adapter is attached on the next
            // line.
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext, true);
            mRecyclerView.setAdapter(mAdapter);

            // With a SelObj argument, a JSON string carrying Teacher_Name and Teacher_Code, the
            // diary belongs to that teacher. Without arguments the logged-in user's own diary is
            // shown.
            Bundle bundle = getArguments();
            if(bundle != null) {
                JSONObject selObject = new JSONObject(bundle.getString("SelObj"));
                mStrTeacherName = selObject.getString("Teacher_Name");
                mStrSelectedTeacher = selObject.getString("Teacher_Code");
            } else {
                mStrTeacherName = KaHOAppController.getLoggedInUserName();
                mStrSelectedTeacher = KaHOAppController.getLoggedInUserCode();
            }

            mBtnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Steps one day forward and reloads through showDairy. That reuses the
                        // cache when this day was already loaded for the same teacher.
                        mStrDate = DateUtility.getNextDate(mStrDate);
                        showDairy();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            mBtnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Steps one day back. There is no lower bound here; any earlier date is
                        // requested.
                        mStrDate = DateUtility.getPreviousDate(mStrDate);
                        showDairy();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            mConfigObj = KaHOAppController.getLPConfig();
            // Starts the load chain. The diary itself is requested only after the teacher list
            // response arrives.
            getTeachersList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Puts the screen into its loading state for a new date or teacher. It clears the data, draws
     * the zeroed counts, hides the list, comments and no-data text, and shows the progress bar.
     */
    private void initializeListView() {
        mPeriodArr = new JSONArray();
        mCommentArr = new JSONArray();
        mStrHWCnt = "0";
        mStrLRCnt = "0";
        mStrMCQCnt = "0";
        mStrIPCnt = "0";
        mStrTOCnt = "0";
        mStrKPCnt = "0";
        setPoints();
        // Responses to requests sent before this point are ignored.
        mLoadSeq++;
        // Views stay hidden until a response or cache restore turns them back on.
        mRecyclerView.setVisibility(View.GONE);
        mCommentMainLayout.setVisibility(View.GONE);
        mPBar.setVisibility(View.VISIBLE);
        mTxtNoData.setVisibility(View.GONE);
    }

    //Get teacher list to show in spinner
    private void getTeachersList() {
        // Reset first so that a failed request leaves an empty list rather than an older one.
        mTeacherListArr = new JSONArray();
        HashMap map = new HashMap();
        map.put("Is_Heirarchy", "1");
        // This request is not guarded by mLoadSeq; it runs once, from onCreateView.
        KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherList(map, "GetTeachersList", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                KaHOUtility.hideProgressDialog();
                JSONObject responseObject = (JSONObject) viewResponse;
                try {
                    String msg = responseObject.getString("msg");
                    responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");

                    // Only msg Success together with code SUC001 fills the list. Any other answer
                    // still goes on to load the diary. A missing msg, cusmsg or code key throws,
                    // and then the diary is never requested.
                    if (msg.equals("Success") && code.equals("SUC001")) {
                        mTeacherListArr = responseObject.getJSONArray("GetTeachersList");
                    }
                    getTeacherDairy();
                } catch (Exception e) {
                    KaHOUtility.hideProgressDialog();
                }
            }
        });
    }

    //get teacher diary details
    private void getTeacherDairy() {
        // Starts the per-day request chain for the current date and teacher. It writes the header
        // labels first so they show while loading.
        try {
            mTxtDate.setText(mStrDate);
            mTxtName.setText(mStrTeacherName);

            HashMap map = new HashMap();
            map.put("Date", mStrDate);
            map.put("User_Code", mStrSelectedTeacher);

            // Generation captured at send time; the handler compares it before touching any state.
            final int seq = mLoadSeq;
            KaHObTeacher.getKaHObTeacherInstance(mContext).getTeachersDairy(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    if (seq != mLoadSeq) return;
                    try {
                        JSONObject responseObj = (JSONObject)viewResponse;
                        String msg = responseObj.getString("msg");
                        responseObj.getString("cusmsg");
                        // Any answer hides the progress bar. A non-Success msg shows the no-data
                        // text, yet the chain still continues to the comments and counts.
                        mPBar.setVisibility(View.GONE);
                        if(msg.equals("Success")) {
                            mPeriodArr = responseObj.getJSONArray("GetTeacherDairy");
                            showList();
                        } else {
                            showNoData();
                        }
                        // Each handler starts exactly one next request, so the requests run one
                        // after another, never in parallel.
                        getComments();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mPBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Loads the diary comments for the same date and teacher, then hands on to the points request.
     */
    private void getComments() {
        try {
            HashMap map = new HashMap();
            map.put("Date", mStrDate);
            map.put("User_Code", mStrSelectedTeacher);
            final int seq = mLoadSeq;
            KaHObTeacher.getKaHObTeacherInstance(mContext).getDiaryComments(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    if (seq != mLoadSeq) return;
                    try {
                        JSONObject responseObj = (JSONObject)viewResponse;
                        String msg = responseObj.getString("msg");
                        responseObj.getString("cusmsg");
                        if(msg.equals("Success")) {
                            mCommentArr = responseObj.getJSONArray("GetComments");
                            showCommentsLayout();
                        } else {
                            // Without Success the comment block is hidden. mCommentArr keeps its
                            // reset value, an empty array.
                            mCommentMainLayout.setVisibility(View.GONE);
                        }
                        getPointsForToday();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //get today Points
    private void getPointsForToday() {
        // Loads the day's points into mStrKPCnt, then requests the input count.
        try {
            HashMap map = new HashMap();
            map.put("Date", mStrDate);
            map.put("User_Code", mStrSelectedTeacher);
            final int seq = mLoadSeq;
            KaHObTeacher.getKaHObTeacherInstance(mContext).getTodaysKaHOPoints(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    if (seq != mLoadSeq) return;
                    try {
                        JSONObject responseObj = (JSONObject)viewResponse;
                        String msg = responseObj.getString("msg");
                        responseObj.getString("cusmsg");
                        if(msg.equals("Success")) {
                            JSONArray kahoPoints = responseObj.getJSONArray("GetKaHOPointsForToday");
                            // Only the first element is read. An empty array makes
                            // getJSONObject(0) throw JSONException, which stops the chain here.
                            JSONObject pObj = kahoPoints.getJSONObject(0);
                            mStrKPCnt = pObj.getString("KaHO_Points");
                        }
                        getMyInputsCount();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //get My input count
    private void getMyInputsCount() {
        // Same pattern as the points request. It stores Transaction_Count of the first row in
        // mStrIPCnt and passes on to the homework count.
        try {
            HashMap map = new HashMap();
            map.put("Date", mStrDate);
            map.put("User_Code", mStrSelectedTeacher);
            final int seq = mLoadSeq;
            KaHObTeacher.getKaHObTeacherInstance(mContext).getMyInputsCount(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    if (seq != mLoadSeq) return;
                    try {
                        JSONObject responseObj = (JSONObject)viewResponse;
                        String msg = responseObj.getString("msg");
                        responseObj.getString("cusmsg");
                        if(msg.equals("Success")) {
                            JSONArray inputCount = responseObj.getJSONArray("GetMyInputCount");
                            JSONObject pObj = inputCount.getJSONObject(0);
                            mStrIPCnt = pObj.getString("Transaction_Count");
                        }
                        getHWCountForToday();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //get Home work count
    private void getHWCountForToday() {
        // Homework count, requested through the homework manager rather than the teacher manager;
        // the result goes into mStrHWCnt.
        try {
            HashMap map = new HashMap();
            map.put("Date",mStrDate);
            map.put("User_Code", mStrSelectedTeacher);
            final int seq = mLoadSeq;
            KaHObHomework.getKaHObHW(mContext).getHWCountForToday(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    if (seq != mLoadSeq) return;
                    try {
                        JSONObject responseObj = (JSONObject)viewResponse;
                        String msg = responseObj.getString("msg");
                        responseObj.getString("cusmsg");
                        if(msg.equals("Success")) {
                            JSONArray hwCount = responseObj.getJSONArray("GetHomeworkCount");
                            JSONObject pObj = hwCount.getJSONObject(0);
                            mStrHWCnt = pObj.getString("Transaction_Count");
                        }
                        getTeacherObservationCountForToday();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //get Teacher Observation Count
    private void getTeacherObservationCountForToday() {
        // Classroom observation count into mStrTOCnt, then the MCQ count.
        try {
            HashMap map = new HashMap();
            map.put("Date",mStrDate);
            map.put("User_Code", mStrSelectedTeacher);
            final int seq = mLoadSeq;
            KaHObClassroomObs.getKaHObClsObs(mContext).getClassRoomObservationCountForToday(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    if (seq != mLoadSeq) return;
                    try {
                        JSONObject responseObj = (JSONObject)viewResponse;
                        String msg = responseObj.getString("msg");
                        responseObj.getString("cusmsg");
                        if(msg.equals("Success")) {
                            JSONArray toCount = responseObj.getJSONArray("GetTeacherObservationCount");
                            JSONObject pObj = toCount.getJSONObject(0);
                            mStrTOCnt = pObj.getString("Transaction_Count");
                        }
                        getMCQCountForToday();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //get MCQ Count
    private void getMCQCountForToday() {
        // MCQ count into mStrMCQCnt, then the learning-resource count.
        try {
            HashMap map = new HashMap();
            map.put("Date",mStrDate);
            map.put("User_Code", mStrSelectedTeacher);
            final int seq = mLoadSeq;
            KaHObMCQ.getKaHObMCQ(mContext).getMCQCountForToday(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    if (seq != mLoadSeq) return;
                    try {
                        JSONObject responseObj = (JSONObject)viewResponse;
                        String msg = responseObj.getString("msg");
                        responseObj.getString("cusmsg");
                        if(msg.equals("Success")) {
                            JSONArray mcqCount = responseObj.getJSONArray("GetMCQCount");
                            JSONObject pObj = mcqCount.getJSONObject(0);
                            mStrMCQCnt = pObj.getString("Transaction_Count");
                        }
                        getLRCountForToday();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //get LR count
    private void getLRCountForToday() {
        // Last link of the chain: the learning-resource count into mStrLRCnt.
        try {
            HashMap map = new HashMap();
            map.put("Date",mStrDate);
            map.put("User_Code", mStrSelectedTeacher);
            final int seq = mLoadSeq;
            KaHObLearningResources.getLRInstance(mContext).getLRCountForToday(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    if (seq != mLoadSeq) return;
                    try {
                        JSONObject responseObj = (JSONObject)viewResponse;
                        String msg = responseObj.getString("msg");
                        responseObj.getString("cusmsg");
                        if(msg.equals("Success")) {
                            JSONArray lrCount = responseObj.getJSONArray("GetLRCount");
                            JSONObject pObj = lrCount.getJSONObject(0);
                            mStrLRCnt = pObj.getString("Transaction_Count");
                        }
                        // Only here, after all six counts, are the counts drawn and the day
                        // cached. If any earlier link stopped on an exception, the day stays
                        // uncached and is requested in full next time.
                        setPoints();
                        createObjectMap();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the six count strings into their text views. It is called with zeros on reset, after
     * the last count arrives, and after a cache restore.
     */
    private void setPoints(){
        mTxtKPCnt.setText(mStrKPCnt);
        mTxtHWCnt.setText(mStrHWCnt);
        mTxtTOCnt.setText(mStrTOCnt);
        mTxtLRCnt.setText(mStrLRCnt);
        mTxtMCQCnt.setText(mStrMCQCnt);
        mTxtIPCnt.setText(mStrIPCnt);
    }

    /**
     * Snapshots the loaded day into mDairyMap. The arrays are stored as JSON text and parsed back
     * on restore, so later edits to mPeriodArr or mCommentArr never change the cached copy.
     */
    private void createObjectMap() {
        try {
            HashMap map = new HashMap();
            map.put("PeriodArr", mPeriodArr.toString());
            map.put("CommentsArr", mCommentArr.toString());
            map.put("LRCnt", mStrLRCnt);
            map.put("HWCnt", mStrHWCnt);
            map.put("TOCnt", mStrTOCnt);
            map.put("MCQCnt", mStrMCQCnt);
            map.put("IPCnt", mStrIPCnt);
            map.put("KPCnt", mStrKPCnt);
            // For example, date string D and teacher code T7 give the key DT7. An existing entry
            // under that key is overwritten.
            mDairyMap.put(mStrDate+mStrSelectedTeacher, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores a cached day without any request. It chooses between the list and the no-data text
     * by the number of periods, whereas the live path chooses by the response msg.
     */
    private void processObjectMap() {
        try {
            // Callers check containsKey first. A missing entry would leave map null, and the catch
            // would only hide the progress bar.
            HashMap map = (HashMap) mDairyMap.get(mStrDate+mStrSelectedTeacher);
            mPBar.setVisibility(View.GONE);

            String pArr = map.get("PeriodArr").toString();
            String coArr = map.get("CommentsArr").toString();
            // Fresh arrays are parsed from the stored text on every restore.
            mPeriodArr =  new JSONArray(pArr);
            mCommentArr = new JSONArray(coArr);
            if(mPeriodArr.length() > 0) {
                showList();
            } else {
                showNoData();
            }
            // The comment block is redrawn even when there are no comments.
            showCommentsLayout();
            mStrLRCnt = map.get("LRCnt").toString();
            mStrHWCnt = map.get("HWCnt").toString();
            mStrTOCnt = map.get("TOCnt").toString();
            mStrMCQCnt = map.get("MCQCnt").toString();
            mStrIPCnt = map.get("IPCnt").toString();
            mStrKPCnt = map.get("KPCnt").toString();
            setPoints();
        } catch (Exception e) {
            mPBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * No-data state: hides the list and the comment block and shows the no-data text.
     */
    private void showNoData() {
        mCommentMainLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.VISIBLE);
        mTxtNoData.setText(mContext.getString(R.string.nodata));
    }

    /**
     * Shared entry point for date and teacher changes. It updates the menu item, the Next button
     * and the header, then resets the screen, which cancels in-flight loads via mLoadSeq. Finally
     * it restores the day from the cache or starts the request chain.
     */
    private void showDairy() {
        try {
            showAddCommentMenu();
            // Example: on today Next is hidden; after Prev it shows, and after Next back to today
            // it hides again.
            if(mStrDate.equals(DateUtility.getCurrentDate())) {
                mBtnNext.setVisibility(View.GONE);
            } else {
                mBtnNext.setVisibility(View.VISIBLE);
            }

            mTxtDate.setText(mStrDate);
            mTxtName.setText(mStrTeacherName);
            initializeListView();
            // A cache hit restores the day at once. A miss goes straight to the diary request and
            // skips the teacher list, which is fetched only once.
            if(mDairyMap.containsKey(mStrDate+mStrSelectedTeacher)) {
                processObjectMap();
            } else {
                getTeacherDairy();
            }
        } catch (Exception e) {
            mPBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Shows the list and points the adapter at the current mPeriodArr, which may be a new array
     * object after a response or restore.
     */
    private void showList() {
        try {
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setData(mPeriodArr);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the comment block from mCommentArr. Old rows are cleared first, so repeated calls
     * never duplicate rows.
     */
    private void showCommentsLayout() {
        try {
            mCommentMainLayout.removeAllViews();
            // The block is made visible even if every entry is skipped, which leaves it empty.
            mCommentMainLayout.setVisibility(View.VISIBLE);
            for(int k = 0 ; k < mCommentArr.length(); k++) {
                JSONObject comObj = mCommentArr.getJSONObject(k);
                String comments = comObj.getString("Comments");
                String commentsBy = comObj.getString("Commented_By");
                // Entries whose text is empty, the string "null" or "-" are skipped. Both keys are
                // read before this check, so an entry lacking either one throws and stops the
                // loop.
                if(comments.equals("") ||
                        comments.equals("null") ||
                        comments.equals("-")) {
                    continue;
                }

                LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Each row is horizontal with a weight sum of 4. It is shared by the 1 given to
                // the author label and the 3 given to the comment text.
                linearLayout.setWeightSum(4);

                KaHOTextView labelTextView = LayoutUtility.generateLabelTextViews(mContext, R.string.kaho_segoeui_regular_font);
                LinearLayout.LayoutParams labelParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
                labelTextView.setLayoutParams(labelParams);

                // The author name is followed by " - " as a separator.
                labelTextView.setText(commentsBy+" - ");
                labelTextView.setTextColor(mContext.getResources().getColor(R.color.colorLabel));
                linearLayout.addView(labelTextView);

                KaHOTextView txtComments = LayoutUtility.generateTextViews(mContext, R.string.kaho_cursive_font, R.color.colorContent, 17);
                LinearLayout.LayoutParams commParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 3);
                txtComments.setLayoutParams(commParams);
                txtComments.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
                // The comment text is set through the HTML-aware helper rather than plain setText.
                ValidateUtility.checkEmptyStringWithHTML(txtComments, comments);
                linearLayout.addView(txtComments);

                mCommentMainLayout.addView(linearLayout);
            }
            // The menu rule is applied again here because this method runs after every load and
            // every post.
            showAddCommentMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The add-comment item is hidden when the selected teacher is the logged-in user, so a teacher
     * cannot add comments to their own diary.
     */
    private void showAddCommentMenu() {
            if(mStrSelectedTeacher.equals(KaHOAppController.getLoggedInUserCode())) {
                mCommentMenu.setVisible(false);
            } else {
                mCommentMenu.setVisible(true);
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu, so that onCreateOptionsMenu runs and the add-comment and
        // filter items appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.teacher_diary_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        try {
            // Looks up the item and applies the own-diary rule right away. Any exception here is
            // ignored.
            mCommentMenu = menu.findItem(R.id.addComment);
            showAddCommentMenu();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.addComment:
                    showCommentDialog();
                    break;
                case R.id.filter_menu:
                    showFilterDialog();
                    break;
                default:
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    /**
     * Builds the comment dialog on first use and reuses it afterwards. Reopening clears the text
     * field, and mStrEditComment is cleared on both paths.
     */
    private void showCommentDialog() {
        mStrEditComment = "";
        if(mCommentDialog != null) {
            mEditComment.setText("");
            mCommentDialog.show();
        } else {
            mCommentDialog = new Dialog(mContext);
            mCommentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mCommentDialog.setContentView(R.layout.pop_up_teacher_diary_comment);
            mCommentDialog.setCanceledOnTouchOutside(true);

            ImageView cancel = (ImageView) mCommentDialog.findViewById(R.id.imgClose);
            KaHOButton submitBtn = (KaHOButton) mCommentDialog.findViewById(R.id.btnSubmit);
            mEditComment = (KaHOEditText) mCommentDialog.findViewById(R.id.txtComment);
            mCommentDialog.show();

            // Submit copies the typed text, posts it and hides the dialog without waiting for the
            // server's answer.
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mStrEditComment = mEditComment.getText().toString();
                    postComments();
                    mCommentDialog.hide();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCommentDialog.hide();
                }
            });
        }
    }

    /**
     * Sends the comment for the selected teacher and date under a progress dialog, which the
     * handler hides on every answer.
     */
    private void postComments() {
        try {
            KaHOUtility.showProgressDialog(mContext);
            HashMap map = new HashMap();
            map.put("Teacher_Code", mStrSelectedTeacher);
            map.put("Date", mStrDate);
            map.put("Comment_Text",mStrEditComment);
            KaHObTeacher.getKaHObTeacherInstance(mContext).postDiaryComments(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    KaHOUtility.hideProgressDialog();
                    JSONObject responseObject = (JSONObject) viewResponse;
                    try {
                        String msg = responseObject.getString("msg");
                        String cusMsg = responseObject.getString("cusmsg");
                        responseObject.getString("code");
                        // The comment is appended locally and drawn only when msg is "Success".
                        if (msg.equals("Success")) {
                            addObjectToCommentsArr();
                            showCommentsLayout();
                            // Drops the cached day, because its stored comment list no longer
                            // matches. The next visit to this date and teacher reloads from the
                            // server.
                            mDairyMap.remove(mStrDate+mStrSelectedTeacher);
                        }
                        // The server's cusmsg is shown as a toast whether or not the post
                        // succeeded.
                        KaHOUtility.showToast(mContext, cusMsg);
                    } catch (Exception e ) {
                        KaHOUtility.hideProgressDialog();
                    }

                }
            });
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Appends the new comment locally with the logged-in user's name as its author, so it shows
     * without refetching the comments.
     */
    private void addObjectToCommentsArr(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Commented_By", KaHOAppController.getLoggedInUserName());
            jsonObject.put("Comments", mStrEditComment);
            mCommentArr.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filter dialog for picking another date and teacher. It is built once. Later opens only reset
     * the date field to mStrDate and keep the spinner's previous selection.
     */
    private void showFilterDialog(){
        try {
            if(mFilterDialog != null) {
                mEditDatePickr.setText(mStrDate);
                mFilterDialog.show();
            } else {
                mFilterDialog = new Dialog(mContext);
                mFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mFilterDialog.setContentView(R.layout.pop_up_teacher_diary);
                mFilterDialog.setCanceledOnTouchOutside(true);

                ImageView cancel = (ImageView) mFilterDialog.findViewById(R.id.imgClose);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFilterDialog.hide();
                    }
                });

                mEditDatePickr = (KaHOEditText) mFilterDialog.findViewById(R.id.txtFrom);
                LinearLayout spinnerLayout = (LinearLayout) mFilterDialog.findViewById(R.id.spinnerLayout);
                KaHOButton submitBtn = (KaHOButton) mFilterDialog.findViewById(R.id.btnSubmit);

                // Removing the key listener makes the field read-only, so the date comes only from
                // the picker.
                mEditDatePickr.setKeyListener(null);
                mEditDatePickr.setText(mStrDate);

                Spinner teachSpinner = (Spinner) mFilterDialog.findViewById(R.id.teacherSpinner);

                // With no teacher list the spinner row is hidden and the teacher cannot be
                // changed. Otherwise the spinner starts on the currently selected teacher.
                if(mTeacherListArr.length() == 0) {
                    spinnerLayout.setVisibility(View.GONE);
                } else {
                    LayoutUtility.createSpinnerWithSelection(mTeacherListArr, teachSpinner, getActivity(), mStrSelectedTeacher);
                }

                mEditDatePickr.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Opens the picker only when the finger is released. Returning true
                        // consumes every touch, so the field's own touch handling never runs.
                        if ( event.getAction() == MotionEvent.ACTION_UP ){
                            DateUtility.openDatePickerTillToday(mContext, mOnDateSetListener, mCalendar);
                        }
                        return true;
                    }
                });

                // Stores the picked day in mCalendar and writes the label with DateUtility.
                // mStrDate is then read back from that label, so it takes the label's format. The
                // change is kept even if the dialog is closed without Submit, but no reload
                // happens until showDairy runs.
                mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        DateUtility.updateDateLabel(mContext, mEditDatePickr, mCalendar);
                        mStrDate = mEditDatePickr.getText().toString();
                    }
                };

                teachSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Maps the spinner position to the same index in mTeacherListArr. The
                            // code comes from Option_Value and the name from Option_Text.
                            mStrSelectedTeacher = ((JSONObject) mTeacherListArr.get(position)).getString("Option_Value");
                            mStrTeacherName = ((JSONObject) mTeacherListArr.get(position)).getString("Option_Text");
                        } catch(Exception e) {
                            // On a read failure the code becomes an empty string while the name
                            // keeps its old value.
                            mStrSelectedTeacher = "";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reloads with whatever date and teacher are now set, using the cache when
                        // possible.
                        showDairy();
                        mFilterDialog.hide();
                    }
                });

                mFilterDialog.show();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Shows a detail row with its value only when the text is non-empty and not the string "null".
     * Otherwise the whole row is hidden, which also clears anything left from the holder's
     * previous binding.
     */
    private void showLayout(String text, KaHOTextView valText, LinearLayout layout) {
        if(text.equals("") ||
                text.equals("null") || text == null) {
            layout.setVisibility(View.GONE);
        } else {
            valText.setText(text);
            ValidateUtility.checkEmptyStringWithHTML(valText, text);
            layout.setVisibility(View.VISIBLE);
        }
    }

    //Default template adapter of teacher diary
    public class KaHOTeacherDiaryAdapter extends RecyclerView.Adapter<KaHOTeacherDiaryAdapter.ViewHolder> {
        /**
         * Period rows currently shown. setData replaces the array, and rows are read from it by
         * position.
         */
        public JSONArray mJSONArr;

        public KaHOTeacherDiaryAdapter (JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        /**
         * Only swaps the array; the caller must then call notifyDataSetChanged, as showList does.
         */
        public void setData (JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        @Override
        public KaHOTeacherDiaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_teacher_dairy_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(KaHOTeacherDiaryAdapter.ViewHolder holder, final int position) {
            try {
                // Binds one period. A filled-in period shows its header and detail rows; an
                // unfilled one shows only a not-updated notice.
                JSONObject jsonObject = mJSONArr.getJSONObject(position);

                // Reset first because holders are reused. The branches below then set the
                // visibility of both the notice and the detail block.
                holder.notUpdatedLayout.setVisibility(View.GONE);

                // Header text starts with the period number, for example "Period 3".
                String pNum = "Period "+jsonObject.getString("Period");
                String takenType = jsonObject.getString("Taken_Type");
                String periodType = jsonObject.getString("PeriodType");
                String className = jsonObject.getString("Class_Name");
                String sectionName = jsonObject.getString("Section_Name");
                String subName = jsonObject.getString("Subject_Name");

                String actClassName = jsonObject.getString("Actual_Class");
                String actSectionName = jsonObject.getString("Actual_Section");
                String actSubName = jsonObject.getString("Actual_Subject");

                String topic = jsonObject.getString("Activity");
                String tags = jsonObject.getString("Tags");
                String feedbackComments = jsonObject.getString("Feedback");
                String teacherComments = jsonObject.getString("Teacher_Comments");
                String reasonForNotComp = jsonObject.getString("Reason_For_Not_Completion");
                String hw = jsonObject.getString("Homework");
                String moduleUsed = jsonObject.getString("Smartboard_Usage_Detail");
                String parentInte = jsonObject.getString("Parental_Interactions");
                String pTxt = "";

                // A period counts as filled in when Taken_Type is neither the string "null" nor
                // empty.
                if(!takenType.equals("null") && !takenType.equals("") && takenType != null) {
                    pTxt = pNum+" "+className+sectionName+" "+subName;
                    // Concatenation turns missing parts into the text "null", which is then
                    // stripped. For example, "Period 3 8null Maths" becomes "Period 3 8 Maths".
                    ValidateUtility.checkEmptyStringWithHTML(holder.txtPeriod, pTxt.replace("null", ""));
                    holder.periodLayout.setVisibility(View.VISIBLE);

                    //config labels
                    ValidateUtility.checkEmptyStringWithHTML(holder.txtTopicLabel, mConfigObj.getString("MainTopic"));
                    // Section labels come from the config object. Each key must exist there, or
                    // getString throws and the rest of this row is left unbound.
                    ValidateUtility.checkEmptyStringWithHTML(holder.txtRFNotCompLabel, mConfigObj.getString("Reason"));
                    ValidateUtility.checkEmptyStringWithHTML(holder.txtFeedbackLabel, mConfigObj.getString("Anecdotal"));
                    ValidateUtility.checkEmptyStringWithHTML(holder.txtTeachCommentLabel, mConfigObj.getString("TeacherComments"));
                    ValidateUtility.checkEmptyStringWithHTML(holder.txtStHWLabel, mConfigObj.getString("Student_HW"));
                    ValidateUtility.checkEmptyStringWithHTML(holder.txtModuleLabel, mConfigObj.getString("module_used"));
                    ValidateUtility.checkEmptyStringWithHTML(holder.txtPILabel, mConfigObj.getString("ParentInteraction"));

                    // Each detail row is shown or hidden according to its own value.
                    showLayout(topic, holder.txtTopic, holder.topicLayout);
                    showLayout(tags, holder.txtTags, holder.tagsLayout);
                    showLayout(feedbackComments, holder.txtFeedback, holder.feedbackLayout);
                    showLayout(teacherComments, holder.txtTeachComment, holder.teachCommentLayout);
                    showLayout(reasonForNotComp, holder.txtRFNC, holder.RFNCLayout);
                    showLayout(hw, holder.txtStHW, holder.stHWLayout);
                    showLayout(moduleUsed, holder.txtModule, holder.moduleLayout);
                    showLayout(parentInte, holder.txtPI, holder.PILayout);

                } else {
                    holder.notUpdatedLayout.setVisibility(View.VISIBLE);
                    // PeriodType TP gets the not-updated notice with the actual class, section and
                    // subject. Any other type is treated as a free period and shows just the
                    // period number.
                    if (periodType.equals("TP")) {
                        holder.txtNotUpdated.setText(mContext.getString(R.string.teacher_diary_template_not_update_label));
                        pTxt = pNum+" "+actClassName+actSectionName+" "+actSubName;
                        ValidateUtility.checkEmptyStringWithHTML(holder.txtPeriod, pTxt.replace("null", ""));
                    } else {
                        holder.txtNotUpdated.setText(mContext.getString(R.string.teacher_diary_template_not_update_free_period_label));
                        ValidateUtility.checkEmptyStringWithHTML(holder.txtPeriod, pNum);
                    }
                    // The detail block stays hidden for unfilled periods.
                    holder.periodLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The item count is the length of the array given to the adapter.
            return (mJSONArr.length());
        }

        /**
         * Holds the views of one row template, looked up once per holder. Each detail value comes
         * with a label view and a containing layout that showLayout shows or hides as a unit.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtPeriod;
            public KaHOTextView txtTopicLabel, txtTopic;
            public KaHOTextView txtRFNotCompLabel, txtRFNC;
            public KaHOTextView txtStHWLabel, txtStHW;
            public KaHOTextView txtFeedbackLabel, txtFeedback;
            public KaHOTextView txtModuleLabel, txtModule;
            public KaHOTextView txtPILabel, txtPI;
            public KaHOTextView txtTeachCommentLabel, txtTeachComment;
            public KaHOTextView txtTags;
            public LinearLayout periodLayout, topicLayout, RFNCLayout, stHWLayout, feedbackLayout, moduleLayout, PILayout, teachCommentLayout, tagsLayout;
            public LinearLayout notUpdatedLayout;
            public KaHOTextView txtNotUpdated;

            public ViewHolder(View view) {
                super(view);
                txtPeriod = (KaHOTextView) view.findViewById(R.id.txtPeriod);
                txtTopicLabel = (KaHOTextView) view.findViewById(R.id.txtTopicLabel);
                txtTopic = (KaHOTextView) view.findViewById(R.id.txtTopic);
                txtRFNotCompLabel = (KaHOTextView) view.findViewById(R.id.txtReasonLabel);
                txtRFNC = (KaHOTextView) view.findViewById(R.id.txtReason);
                txtStHWLabel     = (KaHOTextView) view.findViewById(R.id.txtAtHmLabel);
                txtStHW = (KaHOTextView) view.findViewById(R.id.txtAtHm);
                txtFeedbackLabel  = (KaHOTextView) view.findViewById(R.id.txtAnecdotalLabel);
                txtFeedback = (KaHOTextView) view.findViewById(R.id.txtAnecdotal);
                txtModuleLabel = (KaHOTextView) view.findViewById(R.id.txtUsageOfBoardLabel);
                txtModule = (KaHOTextView) view.findViewById(R.id.txtUsageOfBoard);
                txtPILabel = (KaHOTextView) view.findViewById(R.id.txtInteractParentsLabel);
                txtPI = (KaHOTextView) view.findViewById(R.id.txtInteractParents);
                txtTeachCommentLabel= (KaHOTextView) view.findViewById(R.id.txtTeachCommentLabel);
                txtTeachComment = (KaHOTextView) view.findViewById(R.id.txtTeachComment);
                txtTags = (KaHOTextView) view.findViewById(R.id.txtTags);

                periodLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
                topicLayout = (LinearLayout) view.findViewById(R.id.topicLayout);
                RFNCLayout = (LinearLayout) view.findViewById(R.id.rfncLayout);
                stHWLayout = (LinearLayout) view.findViewById(R.id.hwLayout);
                feedbackLayout = (LinearLayout) view.findViewById(R.id.feedbackLayout);
                moduleLayout = (LinearLayout) view.findViewById(R.id.moduleLayout);
                PILayout = (LinearLayout) view.findViewById(R.id.PILayout);
                teachCommentLayout = (LinearLayout) view.findViewById(R.id.teachCommentLayout);
                tagsLayout = (LinearLayout) view.findViewById(R.id.tagsLayout);

                notUpdatedLayout = (LinearLayout) view.findViewById(R.id.notUpdatedLayout);
                txtNotUpdated = (KaHOTextView) view.findViewById(R.id.txtNotUpdated);
            }
        }
    }
}
