/*
 * Shows a tile for each school day, loads the teacher's weekly timetable from the server, and
 * opens a detail screen for the tapped day. onCreateView reads the period counts from the app
 * config, hides Saturday when its count is "0", starts getTimeTable, and wires each tile to
 * redirectDetailPage with a day number from "1" to "6". getTimeTable resets mTimetableArr to empty
 * and fills it only when its callback runs, so a tap before that sends an empty day array.
 * onActivityResult reloads the timetable after the detail screen returns request code 11 with
 * RESULT_OK.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOUpdateTimeTableListDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTimetable;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOUpdateTimeTableListFragment extends KaHOFragment {

    /**
     * Day tiles; each is bound to a fixed day number string, Monday "1" through Saturday "6".
     */
    private LinearLayout mMondayLayout, mTuesLayout, mWedLayout, mThursLayout, mFriLayout, mSatLayout;
    /**
     * Per-day timetable groups: each element is itself an array whose first object carries the
     * "Week_Day" number. Reset to empty at the start of every load.
     */
    private JSONArray mTimetableArr;
    /**
     * Period counts kept as the config's strings and passed unchanged to the detail screen; Monday
     * to Friday all share the weekday count.
     */
    private String mWeekDayPeriodCnt, mSaturdayPeriodCnt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_time_table_list, container, false);

        try {
            mMondayLayout = (LinearLayout) view.findViewById(R.id.monday);
            mTuesLayout = (LinearLayout) view.findViewById(R.id.tueday);
            mWedLayout = (LinearLayout) view.findViewById(R.id.Wedday);
            mThursLayout = (LinearLayout) view.findViewById(R.id.thursday);
            mFriLayout = (LinearLayout) view.findViewById(R.id.friday);
            mSatLayout = (LinearLayout) view.findViewById(R.id.satday);

            JSONObject confObj = KaHOAppController.getConfig();

            // optString yields "" for a missing key, so a missing Saturday count keeps the
            // Saturday tile visible.
            mWeekDayPeriodCnt = confObj.optString("NumPeriodOnWeekDay");
            mSaturdayPeriodCnt = confObj.optString("NumPeriodOnSaturday");

            // Only the exact string "0" hides Saturday; "" or "00" leave it shown.
            if (mSaturdayPeriodCnt.equals("0")) {
                mSatLayout.setVisibility(View.GONE);
            }

            // Loading starts before the listeners are set, but tiles only read mTimetableArr when
            // tapped.
            getTimeTable();

            mMondayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectDetailPage("1", mWeekDayPeriodCnt);
                }
            });
            mTuesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectDetailPage("2", mWeekDayPeriodCnt);
                }
            });
            mWedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectDetailPage("3", mWeekDayPeriodCnt);
                }
            });
            mThursLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectDetailPage("4", mWeekDayPeriodCnt);
                }
            });
            mFriLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectDetailPage("5", mWeekDayPeriodCnt);
                }
            });

            mSatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saturday is the only tile that passes the Saturday period count.
                    redirectDetailPage("6", mSaturdayPeriodCnt);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * Shows a progress dialog, clears the stored timetable, and requests it again; the callback
     * hides the dialog and stores the "Week_Day" array of the response's first entry.
     */
    public void getTimeTable() {
        try {
            KaHOUtility.showProgressDialog(mContext, true);
            mTimetableArr = new JSONArray();
            final KaHObTimetable mBTimetable = new KaHObTimetable();

            HashMap paramMap = new HashMap();

            mBTimetable.getTeacherTimetable(paramMap, "GetTeacherTimeTable", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // The dialog is hidden before parsing, so a malformed response still
                        // dismisses it.
                        KaHOUtility.hideProgressDialog();
                        JSONObject response = (JSONObject) viewResponse;
                        String msg = response.getString("msg");
                        String code = response.getString("code");
                        // Any message other than "Success" leaves mTimetableArr as the empty array
                        // set above.
                        if (msg.equals("Success")) {
                            try {
                                JSONArray timeTableArr = response.getJSONArray("GetTeacherTimeTable");
                                // Only the first element of "GetTeacherTimeTable" is read; its
                                // "Week_Day" value holds all the day groups.
                                JSONObject jsonObject = timeTableArr.getJSONObject(0);
                                mTimetableArr = jsonObject.getJSONArray("Week_Day");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception exc) {
                    }
                }
            });
        } catch (Exception ex) {
            // Dismisses the dialog when the request could not be started.
            KaHOUtility.hideProgressDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Scans the day groups for the first one whose first object's "Week_Day" equals weekDay; for
     * example, tapping Wednesday passes "3" and sends the group starting with Week_Day "3". With
     * no match the detail screen gets "[]". The group goes as a JSON string because it travels in
     * an Intent extra.
     */
    private void redirectDetailPage(String weekDay, String periodCnt) {
        try {
            JSONArray weekDayArr = new JSONArray();
            if (mTimetableArr.length() > 0) {
                for (int k = 0; k < mTimetableArr.length(); k++) {
                    JSONArray jsonArray = mTimetableArr.getJSONArray(k);
                    // Only the first entry of each group is checked; an empty group throws here,
                    // the catch below prints it, and no screen opens.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String wkDay = jsonObject.getString("Week_Day");

                    if (weekDay.equals(wkDay)) {
                        weekDayArr = jsonArray;
                        break;
                    }
                }
            }


            Intent intent = new Intent(mContext, KaHOUpdateTimeTableListDetailActivity.class);
            intent.putExtra("WeekDay", weekDay);
            intent.putExtra("PeriodCnt", periodCnt);
            intent.putExtra("WeekDayArr", weekDayArr.toString());
            // Request code 11 is the one onActivityResult checks before reloading.
            startActivityForResult(intent, 11);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, before the request code is checked.
        super.setActivityTag(getActivity().getLocalClassName());

        // A cancelled or other result keeps the timetable as it is.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            try {
                getTimeTable();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

}
