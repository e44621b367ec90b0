/*
 * Loads today's dashboard notifications and shows them in a list. onCreateView shows the progress
 * bar and starts the request. The callback then either hands the returned JSON array to showData
 * or replaces the list with the no-data text. The adapter reads the fragment's
 * mNotificationListArr field on every count and bind, so that field must hold the new data before
 * showData installs the adapter. Each row picks its icon, and whether its subtitle is reformatted
 * as a date, from the item's Type.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHONotificationListFragment extends KaHOFragment {

    private NotificationListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Starts empty in onCreateView and is replaced by the server array only on a successful
     * response; every row the adapter shows comes from this field.
     */
    private JSONArray mNotificationListArr;
    private ProgressBar mPBar;
    private KaHOIFragmentItemClickListener mListener;
    private KaHOTextView mTxtNoData;

    @Override
    public void onAttach(Context context) {
        // The host context is cast directly, so attaching to an activity that does not implement
        // KaHOIFragmentItemClickListener throws ClassCastException.
        mListener = (KaHOIFragmentItemClickListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_notification_list, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.notificationList);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
        mNotificationListArr = new JSONArray();
        mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Stays visible until the response callback hides it, or until the request setup fails.
        mPBar.setVisibility(View.VISIBLE);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerView,new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Started only after every view lookup above, because the callback writes to mPBar,
        // mRecyclerView and mTxtNoData.
        getNotificationListForToday();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getNotificationListForToday() {
        try {
            // No parameters are sent; "GetDashboardNotifications" is passed with the request and
            // is also the key the array is read from in the response.
            HashMap<String, String> params = new HashMap<String, String>();
            KaHObTeacher.getKaHObTeacherInstance(mContext).getNotificationListForToday(params, "GetDashboardNotifications", mContext, new KaHOViewInterface() {

                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject responseObject = (JSONObject) viewResponse;
                    try {
                        String msg = responseObject.getString("msg");
                        String code = responseObject.getString("code");
                        String cusmsg = responseObject.getString("cusmsg");

                        // This is reached only after msg, code and cusmsg all parse. If any key is
                        // missing, control jumps to the catch, which hides the spinner and shows
                        // the no-data text.
                        mPBar.setVisibility(View.GONE);
                        // Both values must match exactly. A response with msg "Success" but any
                        // other code is treated the same as a failure: no list, no-data text
                        // shown.
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            // Replaces the field the adapter reads. An empty array also succeeds
                            // here and gives a list with no rows; the no-data text is not touched
                            // on this path.
                            mNotificationListArr = responseObject.getJSONArray("GetDashboardNotifications");
                            showData();
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        mPBar.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.GONE);
                        mTxtNoData.setVisibility(View.VISIBLE);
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
     * Each call builds a new adapter and sets the layout through LayoutUtility; because the
     * adapter reads mNotificationListArr at bind time, it shows whatever that field holds then.
     * Exceptions are swallowed, which leaves the list without an adapter.
     */
    private void showData() {
        try {
            mAdapter = new NotificationListAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * An inner, non-static class, so it can read the enclosing fragment's mNotificationListArr;
     * row count and row contents come from that array by position.
     */
    public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_notification_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            try {
                // Any missing key or unparsable date is swallowed below. The recycled holder then
                // has its text and icon cleared.
                JSONObject jsonObject = mNotificationListArr.getJSONObject(position);
                // org.json getString throws for a missing key, so an item without Type, Title or
                // Sub_Title ends in the catch below.
                holder.strType = jsonObject.getString("Type");
                holder.strTitle = jsonObject.getString("Title");
                holder.strSubTitle = jsonObject.getString("Sub_Title");
                ValidateUtility.checkDescIsEmpty(holder.txtTitle, holder.strTitle);
                // Only these types set an icon. Any other Type shows the subtitle as given and
                // no icon.
                switch (holder.strType)
                {
                    // Matching is exact and case-sensitive, so a lower-case "birthday" falls to
                    // the default case.
                    case "BIRTHDAY":
                        ValidateUtility.checkDescIsEmpty(holder.txtSubTitle, holder.strSubTitle);
                        holder.imageView.setImageResource(R.drawable.notif_birthday);
                        break;
                    // TASKTODAY and TASKDUE are handled identically: the subtitle is read as a
                    // "dd/MM/yyyy" date and shown as "MMM dd", with the task icon.
                    case "TASKTODAY":
                        ValidateUtility.checkDescIsEmpty(holder.txtSubTitle, DateUtility.changeDateFormat(holder.strSubTitle,"dd/MM/yyyy","MMM dd"));
                        holder.imageView.setImageResource(R.drawable.notif_task);
                        break;
                    case "TASKDUE":
                        ValidateUtility.checkDescIsEmpty(holder.txtSubTitle, DateUtility.changeDateFormat(holder.strSubTitle,"dd/MM/yyyy","MMM dd"));
                        holder.imageView.setImageResource(R.drawable.notif_task);
                        break;
                    case "HW":
                        ValidateUtility.checkDescIsEmpty(holder.txtSubTitle, holder.strSubTitle);
                        holder.imageView.setImageResource(R.drawable.notif_homework);
                        break;
                    case "CONCERN":
                        ValidateUtility.checkDescIsEmpty(holder.txtSubTitle, holder.strSubTitle);
                        holder.imageView.setImageResource(R.drawable.notif_concern);
                        break;
                    case "OBSERVATION":
                        ValidateUtility.checkDescIsEmpty(holder.txtSubTitle, holder.strSubTitle);
                        holder.imageView.setImageResource(R.drawable.notif_observation);
                        break;
                    default:
                        ValidateUtility.checkDescIsEmpty(holder.txtSubTitle, holder.strSubTitle);
                        // Holders are recycled, so the drawable must be cleared here; otherwise
                        // the row would keep the icon of the item it showed last.
                        holder.imageView.setImageDrawable(null);
                        break;
                }
            } catch (Exception e) {
                holder.txtTitle.setText("");
                holder.txtSubTitle.setText("");
                holder.imageView.setImageDrawable(null);
            }

        }

        @Override
        public int getItemCount() {
            // Read on every call, so the count follows whichever array the field holds.
            return mNotificationListArr.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * txtSubTitle is bound to the view with id txtDate, where the subtitle or reformatted
             * date appears.
             */
            public KaHOTextView txtTitle, txtSubTitle;
            public ImageView imageView;
            /**
             * Raw values of the item last bound to this holder; every bind overwrites them.
             */
            public String strTitle, strType, strSubTitle;

            public MyViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtSubTitle = (KaHOTextView) view.findViewById(R.id.txtDate);
                imageView = (ImageView) view.findViewById(R.id.imgNotification);
            }
        }
    }
}
