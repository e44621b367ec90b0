/*
 * Lists the app-wide event log held in KaHOAppController.mEventLogArr and refreshes it whenever a
 * local "EVENTLOG" broadcast arrives. Each entry's Module selects a title suffix and an icon,
 * Params.Date fills the time line, and only teacher-attendance entries show the location line. The
 * list uses a reversed linear layout from setRecyclerListView. The broadcast receiver is created
 * in onCreateView, and onDestroy unregisters it.
 */
package com.pelmevia.dev.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.ListviewItemDecoration;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.customclasses.VerticalSpaceItemDecoration;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOEventLogFrament extends KaHOFragment {

    private RecyclerView mRecyclerListView;
    private EventLogAdapter mAdapter;
    private KaHOTextView mTxtNoData;
    private BroadcastReceiver mTimelineChangeReceiver;

    public KaHOEventLogFrament() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_log_list, container, false);
        try {
            mRecyclerListView = (RecyclerView) view.findViewById(R.id.list);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            // The adapter holds the same array reference as KaHOAppController, so it shows
            // whatever that object contains when it redraws.
            mAdapter = new EventLogAdapter(KaHOAppController.mEventLogArr);
            setRecyclerListView(mRecyclerListView, mContext, true);
            mRecyclerListView.setAdapter(mAdapter);

            if (mTimelineChangeReceiver != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTimelineChangeReceiver);
            }
            mTimelineChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // The intent's contents are ignored. Each broadcast just reloads from the
                        // shared array.
                        showList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Registered here; an earlier receiver is unregistered first, and the last one in onDestroy.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mTimelineChangeReceiver, new IntentFilter("EVENTLOG"));
            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public class EventLogAdapter extends RecyclerView.Adapter<EventLogAdapter.ViewHolder> {
        private JSONArray mJSONArr;

        public EventLogAdapter(JSONArray JSONArr) {
            this.mJSONArr = JSONArr;
        }

        public void setData(JSONArray JSONArr) {
            this.mJSONArr = JSONArr;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_event_log, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder mHolder, int position) {
            try {
                // Recycled rows are reset first: the location line is hidden and cleared, and only
                // the teacher-attendance case shows it again.
                mHolder.locLay.setVisibility(View.GONE);
                mHolder.txtxLocTitle.setText("");
                JSONObject obj = mJSONArr.optJSONObject(position);
                String module = obj.optString("Module");
                // If an entry has no "Params" object, optJSONObject returns null and the call
                // throws. The catch below then leaves the title, time and icon from the row's
                // previous binding.
                String strDate = obj.optJSONObject("Params").optString("Date");
                String mTitle = obj.optString("User_Name");
                Integer tag=0;
                // Maps the module name to an icon and title case. An unknown module gets -1, which
                // hits the default case below, so the title is just the user name and the icon is cleared.
                switch (module){
                    case "FACILITY_ADD":
                        tag=3;
                        break;
                    case "MID_DAY_MEAL_ADD":
                        tag=0;
                        break;
                    case "TEACHER_ATTENDANCE_ADD":
                        tag=2;
                        break;
                    case "GALLERY_ADD":
                        tag=1;
                        break;
                    default:
                        tag=-1;
                        break;
                }
                // For example, "GALLERY_ADD" gives tag 1, so a user name "Ann" becomes "Ann -
                // Updated Gallery" with the gallery icon.
                switch (tag) {
                    case 0:
                        mTitle=mTitle+" - Updated Midday Meal";
                        mHolder.img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.menu_midday_meal));
                        break;
                    case 1:
                        mTitle=mTitle+" - Updated Gallery";
                        mHolder.img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.menu_gallery));
                        break;
                    case 2:
                        // Teacher attendance is the only module that shows the location row.
                        mHolder.locLay.setVisibility(View.VISIBLE);
                        mTitle=mTitle+" - Updated Teacher Attendance";
                        mHolder.img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.menu_teacher_attendance));
                        break;
                    case 3:
                        mTitle=mTitle+" - Updated Facilities";
                        mHolder.img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.menu_facility));
                        break;
                    default:
                        mHolder.img.setImageDrawable(null);
                        break;
                }
                String strLocation="+/- 30 mts from school premises";
                // The fixed location text is wrapped in a font-color tag before it is passed to
                // ValidateUtility with the location view.
                String txtLocDes = "<font color='#08c283'>" + strLocation + "</font>";
                ValidateUtility.checkEmptyString(mHolder.txtTitle, mTitle);
                ValidateUtility.checkDescIsEmpty(mHolder.txtTime, strDate);
                ValidateUtility.checkEmptyString(mHolder.txtxLocTitle, txtLocDes);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the array last given to the adapter, through the constructor or
            // setData.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtTitle, txtxLocTitle,txtTime;
            public ImageView img;
            public LinearLayout locLay;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtxLocTitle = (KaHOTextView) view.findViewById(R.id.txtLocation);
                txtTime = (KaHOTextView) view.findViewById(R.id.txtTime);
                locLay=(LinearLayout)view.findViewById(R.id.locLay);
                img = (ImageView) view.findViewById(R.id.img);

            }
        }
    }

    /**
     * An empty shared array leaves the adapter unchanged. Otherwise the adapter is pointed at the
     * current KaHOAppController.mEventLogArr, which may be a new object, and the whole list is
     * redrawn.
     */
    public void showList() {
        try {
            if (KaHOAppController.mEventLogArr.length() > 0) {
                mAdapter.setData(KaHOAppController.mEventLogArr);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setRecyclerListView(RecyclerView mRecyclerListView, Context mContext, boolean isListDivider) {
        try {
            mRecyclerListView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            // Reverse layout with stack-from-end puts index 0 at the bottom, so the last entry in
            // the array appears at the top.
            layoutManager.setReverseLayout(true);
            layoutManager.setStackFromEnd(true);
            mRecyclerListView.setLayoutManager(layoutManager);
            // Item decorations are added on every call. onCreateView calls this once for each
            // newly inflated RecyclerView.
            mRecyclerListView.addItemDecoration(new VerticalSpaceItemDecoration(18));
            mRecyclerListView.addItemDecoration(new ListviewItemDecoration(mContext, R.drawable.listview_divider_style));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // onDestroy unregisters only the receiver created most recently, which is the one
            // still registered.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTimelineChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
