/*
 * Recycler adapter that shows one mail summary row per JSON element: sender name, subject, message
 * text and a short send date. Each value is handed to a ValidateUtility helper for display, and
 * only the subject helper also receives the context. The send date is reformatted from
 * day/month/year to month and day. Any exception while binding is logged with the row position,
 * and fields already filled keep their new text.
 */
package com.pelmevia.dev.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.ValidateUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOMailListAdapter extends RecyclerView.Adapter<KaHOMailListAdapter.MyViewHolder> {

    private JSONArray mJSONArr;
    private Context mContext;
    private String mType;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public KaHOTextView mTxtName, mTxtDesc, mTxtSubject, mTxtDate;

        public MyViewHolder(View view) {
            super(view);

            mTxtName = view.findViewById(R.id.txtName);
            mTxtDesc = view.findViewById(R.id.txtDesc);
            mTxtSubject = view.findViewById(R.id.txtSubject);
            mTxtDate = view.findViewById(R.id.txtDate);

        }
    }

    /**
     * The array is held by reference, and getItemCount reads its length on each call.
     */
    public KaHOMailListAdapter(JSONArray jsonArr, Context context, String type) {

        mJSONArr = jsonArr;
        mContext =context;
        mType = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_mail_list, parent, false);

        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Fields are filled in order, and getString throws on the first missing key. Later
            // fields are cleared first so a recycled holder shows nothing old.
            holder.mTxtName.setText("");
            holder.mTxtSubject.setText("");
            holder.mTxtDesc.setText("");
            holder.mTxtDate.setText("");
            JSONObject obj = mJSONArr.getJSONObject(position);
            KaHOAppController.getLoggedInUserCode();
            String name = obj.getString("Sender_Name");

            ValidateUtility.checkEmptyString(holder.mTxtName, name);

            String msgSubject = obj.getString("Email_Subject");
            ValidateUtility.checkMailSubjectWithHTML(holder.mTxtSubject, msgSubject, mContext);

            String msgText = obj.getString("Email_Message");
            ValidateUtility.checkDescIsEmpty(holder.mTxtDesc, msgText);

            // "Sent_Date_New" is the only key read for the date.
            String date = obj.getString("Sent_Date_New");

            // Converts pattern "dd/MM/yyyy" to "MMM dd", so the year is dropped from the shown
            // date.
            date = DateUtility.changeDateFormat(date, "dd/MM/yyyy", "MMM dd");

            ValidateUtility.checkEmptyString(holder.mTxtDate, date);
        } catch (Exception e) {
            // The log includes the position and the exception itself.
            Log.e("Exception", "Could not bind mail row at position " + position, e);
        }
    }

    @Override
    public int getItemCount() {
        return mJSONArr.length();
    }
}
