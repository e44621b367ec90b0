/*
 * Shows a teacher's points for one month in five categories plus their total. When the "From"
 * argument is "Dashboard", it first loads a month list into a spinner. After that, points are
 * fetched only when a spinner selection arrives after mOnload is cleared, or when refresh is
 * tapped. For any other non-null "From", the spinner and refresh are hidden and the current
 * month's points load at once. A null bundle or null "From" loads nothing. Each fetch zeroes the
 * display, and the response callback fills in the values and sums the total.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOTeacherKaHOPointsFragment extends KaHOFragment {

    /**
     * Value views, one per category. The response names map to them as follows: Execution to
     * implementation, IndividualAttention to attention, Planning to planning, ParentalAttention to
     * appreciation, and Effectiveness to effectiveness.
     */
    private TextView mTxtImplementation, mTxtPlanning, mTxtEffectiveness, mTxtAttention, mTxtAppreciation;
    private ProgressBar mPBar;
    private Spinner mSpnMonth;
    /**
     * mMonthsArr holds the month option objects, each with an "Option_Value", in the same order as
     * the spinner items. mGetPointsForMonthArr holds the entries of the latest points response.
     */
    private JSONArray mMonthsArr, mGetPointsForMonthArr;
    /**
     * While true, the spinner listener ignores selections. It is cleared by a successful month
     * load, by any points response and by refresh.
     */
    private boolean mOnload;
    /**
     * Month number sent as "Month_Number". It starts as the current month and is replaced by the
     * selected spinner entry's "Option_Value".
     */
    public String mMonthNumber;
    private LinearLayout mPointsLayout;
    private KaHOTextView mTotalPoints;
    private ImageView mImgRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_teacher_performance, container, false);
        try {
            mTxtImplementation = (TextView) view.findViewById(R.id.implementpoints);
            mTxtPlanning = (TextView) view.findViewById(R.id.planpoints);
            mTxtEffectiveness = (TextView) view.findViewById(R.id.effectivepoints);
            mTxtAttention = (TextView) view.findViewById(R.id.indivattentionpoints);
            mTxtAppreciation = (TextView) view.findViewById(R.id.parentappreciationpoints);

            mSpnMonth = (Spinner) view.findViewById(R.id.spnMonth);
            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mImgRefresh = (ImageView) view.findViewById(R.id.refresh);
            mPointsLayout = (LinearLayout) view.findViewById(R.id.pointLayout);

            // Stays empty until GetMonths succeeds, so the spinner has no items before then.
            mMonthsArr = new JSONArray();
            mOnload = true;
            mMonthNumber = DateUtility.getCurrentMonthNumber(getActivity());
            mTotalPoints = (KaHOTextView) view.findViewById(R.id.totalPoints);

            // Kept hidden until a points response arrives; the getKaHOPoints callback makes it
            // visible again.
            mPointsLayout.setVisibility(View.GONE);

            mSpnMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // A spinner position indexes mMonthsArr directly because the spinner was
                        // built from that same array. Any failure here is swallowed without a
                        // trace.
                        if (!mOnload) {
                            JSONObject monthObj = (JSONObject) mMonthsArr.get(position);
                            mMonthNumber = monthObj.getString("Option_Value");
                            // Hides the previous month's values while the new month loads.
                            mPointsLayout.setVisibility(View.GONE);
                            getKaHOPoints();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            mImgRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refresh always returns to the current month. It moves the spinner back to
                    // that entry and reloads, and it clears mOnload so later selections are
                    // honoured.
                    mOnload = false;
                    mMonthNumber = DateUtility.getCurrentMonthNumber(getActivity());
                    mPointsLayout.setVisibility(View.GONE);
                    LayoutUtility.setSpinnerItemPosition(mSpnMonth, mMonthsArr, mMonthNumber);
                    getKaHOPoints();
                }
            });

            Bundle bundle = getArguments();
            if (bundle != null) {
                String from = bundle.getString("From");
                if (from != null) {
                    // The dashboard path only loads months here, with no direct points request.
                    if (from.equals("Dashboard")) {
                        getMonths();
                    } else {
                        // Outside the dashboard, the month cannot be changed, so points always use
                        // the current month.
                        mSpnMonth.setVisibility(View.GONE);
                        mImgRefresh.setVisibility(View.GONE);
                        getKaHOPoints();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Zeroes every category and the total, so categories missing from a response show 0 and the
     * previous month's values never linger.
     */
    private void setDefaultPoints() {
        mTxtImplementation.setText("0");
        mTxtAttention.setText("0");
        mTxtPlanning.setText("0");
        mTxtAppreciation.setText("0");
        mTxtEffectiveness.setText("0");
        mTotalPoints.setText("0");
    }

    /**
     * The spinner is filled only when msg is "Success" and code is "SUC001". It then selects the
     * entry matching mMonthNumber and only then clears mOnload. Any other response leaves the
     * spinner empty and mOnload true.
     */
    private void getMonths() {
        try {

            HashMap<String, String> params = new HashMap<>();
            KaHObCommon.getKaHObCommonInstance(mContext).getMonths(params, "GetMonths", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject responseObject = (JSONObject) viewResponse;
                        String msg = responseObject.getString("msg");
                        String code = responseObject.getString("code");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mMonthsArr = responseObject.getJSONArray("GetMonths");
                            LayoutUtility.createSpinnerWithObj(mMonthsArr, mSpnMonth, getActivity());
                            LayoutUtility.setSpinnerItemPosition(mSpnMonth, mMonthsArr, mMonthNumber);
                            mOnload = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows progress, zeroes the display and requests points for mMonthNumber. Call it only after
     * mMonthNumber is set, since it is sent as-is.
     */
    public void getKaHOPoints() {
        mPBar.setVisibility(View.VISIBLE);
        setDefaultPoints();
        mGetPointsForMonthArr = new JSONArray();
        HashMap<String, String> params = new HashMap<>();
        params.put("Month_Number", mMonthNumber);

        KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherPointsForMonth(params, "KaHOPointsGet", mContext, new KaHOViewInterface() {

            @Override
            public void viewHandler(Object viewResponse) {
                try {
                    // The layout is shown and progress hidden before msg and code are checked. An
                    // unsuccessful response therefore leaves the zeros from setDefaultPoints on
                    // screen.
                    mPointsLayout.setVisibility(View.VISIBLE);
                    mPBar.setVisibility(View.GONE);
                    // Cleared here as well so that, after the first points load, spinner
                    // selections trigger new requests.
                    mOnload = false;

                    JSONObject responseObject = (JSONObject) viewResponse;
                    String msg = responseObject.getString("msg");
                    String code = responseObject.getString("code");

                    if (msg.equals("Success") && code.equals("SUC001")) {
                        mGetPointsForMonthArr = responseObject.getJSONArray("KaHOPointsGet");
                        populateMonthlyPoints();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes each recognised category's "Points" into its view and adds it to the total. For
     * example, Execution "4", Planning "3" and Effectiveness "5" give a total of 12, while
     * IndividualAttention and ParentalAttention stay at "0".
     */
    private void populateMonthlyPoints() {

        // The running total starts at zero, so an empty array shows a total of 0.
        int tPoints = 0;
        for (int i = 0; i < mGetPointsForMonthArr.length(); i++) {
            // Errors are caught per entry, so one bad entry does not stop the rest. A non-numeric
            // "Points" is already displayed by the time parseInt fails, but it is not added to the
            // total.
            try {
                JSONObject KaHOPointObject = mGetPointsForMonthArr.getJSONObject(i);

                String kahoName = KaHOPointObject.getString("KaHO_Name");
                // Names outside these five are ignored. A repeated name overwrites the view's text
                // but is added to the total each time.
                switch (kahoName) {
                    case "Execution":
                        mTxtImplementation.setText(KaHOPointObject.getString("Points"));
                        tPoints += Integer.parseInt(KaHOPointObject.getString("Points"));
                        break;
                    case "IndividualAttention":
                        mTxtAttention.setText(KaHOPointObject.getString("Points"));
                        tPoints += Integer.parseInt(KaHOPointObject.getString("Points"));
                        break;
                    case "Planning":
                        mTxtPlanning.setText(KaHOPointObject.getString("Points"));
                        tPoints += Integer.parseInt(KaHOPointObject.getString("Points"));
                        break;
                    case "ParentalAttention":
                        mTxtAppreciation.setText(KaHOPointObject.getString("Points"));
                        tPoints += Integer.parseInt(KaHOPointObject.getString("Points"));
                        break;
                    case "Effectiveness":
                        mTxtEffectiveness.setText(KaHOPointObject.getString("Points"));
                        tPoints += Integer.parseInt(KaHOPointObject.getString("Points"));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mTotalPoints.setText(String.valueOf(tPoints));
    }
}
