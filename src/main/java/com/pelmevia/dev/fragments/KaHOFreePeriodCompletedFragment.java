/*
 * Shows the details of a completed free period. The period is read from a JSON string in the
 * fragment arguments, and its date and period number become the toolbar title. The period's task
 * ID is then sent to the server, and the reply fills in the comments text and, when tags exist, a
 * child fragment that lists them. A progress dialog covers the request, and each path that ends it
 * hides the dialog. Any exception is printed, which leaves the screen partly filled.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHOFreePeriodCompletedFragment extends KaHOFragment {

    private KaHOTextView mTxtDone;
    private KaHOTextView mToolbarTxtView;
    private String mPeriodNum;
    private String mTaskDate;
    /**
     * Holds the TeacherTaskID from the arguments; getFreePeriodDetail sends it as TransID, so it
     * must be set before that call.
     */
    private String mTransID;
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_period_add_completed, container, false);
        try {
            mTxtDone = (KaHOTextView) view.findViewById(R.id.txtWhtDone);
            // The toolbar belongs to the hosting activity, not to this layout, so that activity
            // must have a toolbar containing txtToolbarTitle.
            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            mToolbarTxtView = (KaHOTextView) mToolbar.findViewById(R.id.txtToolbarTitle);
            Bundle bundle = getArguments();
            if (bundle != null) {
                // With no arguments nothing is loaded. A missing key throws a JSONException, which
                // is caught, leaving the view empty.
                JSONObject jsonObject = new JSONObject(bundle.getString("freePeriodObject"));
                mPeriodNum = jsonObject.getString("PeriodNum");
                mTaskDate = jsonObject.getString("TaskDate");
                // Uses the first five characters of TaskDate, two spaces and "P" plus the period.
                // For example, TaskDate "abcdefgh" with PeriodNum "3" gives "abcde  P3". A
                // TaskDate shorter than five characters throws, and the detail request is never
                // made.
                String title = mTaskDate.substring(0, 5) + "  P" + mPeriodNum;
                mToolbarTxtView.setText(title);
                mTransID = jsonObject.getString("TeacherTaskID");
                getFreePeriodDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void getFreePeriodDetail() {
        try {
            // The dialog is shown before the request and hidden either in the callback or in one
            // of the catch blocks.
            KaHOUtility.showProgressDialog(getActivity());
            HashMap<String, String> params = new HashMap<>();
            params.put("TransID", mTransID);
            KaHObTeacher.getKaHObTeacherInstance(mContext).getFreePeriodDetail(params,
                    "GetFreePeriodDetail", mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            JSONObject Obj = (JSONObject) viewResponse;
                            // Hidden before parsing, so a malformed reply cannot leave the dialog
                            // on screen.
                            KaHOUtility.hideProgressDialog();
                            try {
                                String message = Obj.getString("msg");
                                String code = Obj.getString("code");
                                // Both the message and the code must match; otherwise nothing is
                                // filled in and nothing is shown to the user.
                                if (message.equals("Success") && code.equals("SUC001")) {
                                    // Only the first element of the detail array is used.
                                    JSONObject freePeriodObj = Obj.getJSONArray("GetFreePeriodDetail").getJSONObject(0);
                                    ValidateUtility.checkEmptyStringWithHTML(mTxtDone,
                                            freePeriodObj.getString("Comments"));
                                    String tags = freePeriodObj.getString("Tags");
                                    mFragmentManager = getChildFragmentManager();
                                    // Tags are skipped when empty or when they are the literal
                                    // text "null".
                                    if (!tags.equals("") && !tags.equals("null")) {
                                        Bundle vBundle = new Bundle();
                                        vBundle.putString("Selected_Tags", tags);
                                        KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
                                        mTagFragment.setArguments(vBundle);
                                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                        // Replacing by container, rather than adding, means a
                                        // second reply swaps the tag view instead of stacking a
                                        // second one.
                                        transaction.replace(R.id.tagsFrameLayout, mTagFragment, "viewTagFragment");
                                        transaction.commit();
                                    }
                                }
                            } catch (Exception e) {
                                KaHOUtility.hideProgressDialog();
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }
}
