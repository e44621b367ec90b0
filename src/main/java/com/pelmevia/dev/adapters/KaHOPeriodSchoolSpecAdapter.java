/*
 * Recycler adapter that lists label and value pairs from a JSON array. Each row shows the label
 * and the value, and both texts go through ValidateUtility's HTML-aware helper. setData replaces
 * the array and context without notifying the adapter.
 */
package com.pelmevia.dev.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.ValidateUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOPeriodSchoolSpecAdapter extends RecyclerView.Adapter<KaHOPeriodSchoolSpecAdapter.MyViewHolder> {

    private JSONArray mJSONArr;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public KaHOTextView mTxtLabel, mTxtDesc;

        public MyViewHolder(View view) {
            super(view);

            mTxtLabel = view.findViewById(R.id.txtScSpecLabel);
            mTxtDesc = view.findViewById(R.id.txtScSpec);

        }
    }

    public KaHOPeriodSchoolSpecAdapter(JSONArray jsonArr, Context context) {

        mJSONArr = jsonArr;
        mContext =context;
    }

    public void setData(JSONArray jsonArray, Context context) {

        mJSONArr = jsonArray;
        mContext =context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_school_spec, parent, false);

        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        try {

            // The element is read by position; a non-object element throws into the catch.
            JSONObject obj = mJSONArr.getJSONObject(position);

            // Value is bound before Label, so a missing "Label" still leaves the value shown;
            // neither view is cleared first, so a field that fails to bind keeps the holder's
            // earlier text.
            String txtValue = obj.getString("Value");
            ValidateUtility.checkEmptyStringWithHTML(holder.mTxtDesc, txtValue);

            String txtLabel = obj.getString("Label");
            ValidateUtility.checkEmptyStringWithHTML(holder.mTxtLabel, txtLabel);
        } catch (Exception e) {
            // Logs a fixed tag with an empty message; the exception is not passed to the log.
            Log.d("Exception", "");
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the current array length.
        return mJSONArr.length();
    }
}
