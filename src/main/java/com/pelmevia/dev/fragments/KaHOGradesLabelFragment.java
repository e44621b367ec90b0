/*
 * Shows a grid of grade labels, each paired with a colour swatch. onCreateView binds the adapter
 * to an empty array, then getGrades asks the common service for the grades. When the reply's msg
 * is "Success", its "GetGrades" array replaces the data through showList. The colours come from
 * GraphUtility.AddColor and are picked by row position, so colour i always goes with grade i.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOGradesLabelFragment extends KaHOFragment {

    private RecyclerView mRecyclerGridView;
    private GradeAdapter mAdapter;
    private JSONArray mGradeArr;
    /**
     * Indexed by adapter position in onBindViewHolder; if this list is shorter than the grade
     * array, get throws for the extra rows and the bind's catch logs it, leaving that row's swatch
     * and text unset.
     */
    private ArrayList<Integer> mColors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_grades_label, container, false);

        try {
            mRecyclerGridView = (RecyclerView) view.findViewById(R.id.indicationList);

            // Starts empty so getItemCount returns 0 until the service reply arrives.
            mGradeArr = new JSONArray();
            mColors = GraphUtility.AddColor(mContext);

            mAdapter = new GradeAdapter(mGradeArr);

            LayoutUtility.setRecyclerGridView(mRecyclerGridView, mContext, 8);
            mRecyclerGridView.setAdapter(mAdapter);
            // The reply arrives through a callback, so the adapter is attached first and showList
            // can refresh it later.
            getGrades();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Sends an empty parameter map. The callback casts the reply to JSONObject and reads msg,
     * cusmsg and code; a missing key throws JSONException, and nothing is updated.
     */
    private void getGrades() {
        try {
            HashMap<String, String> params = new HashMap<>();

            KaHObCommon.getKaHObCommonInstance(mContext).getGrades(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        String cusMsg = jsonResponse.getString("cusmsg");
                        String code = jsonResponse.getString("code");

                        // The match is exact and case-sensitive; any other message leaves the list
                        // as it was.
                        if (msg.equals("Success")) {
                            mGradeArr = jsonResponse.getJSONArray("GetGrades");
                            showList();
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
     * Hands the adapter the array reference itself rather than a copy, then asks for a full
     * rebind.
     */
    public void showList() {
        try {
            mAdapter.setData(mGradeArr);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each element of the grade array to a template_grades_label row; because it only keeps
     * a reference, every setData must be followed by notifyDataSetChanged.
     */
    public class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public GradeAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray) {
            this.mJSONArr = jsonArray;
        }

        @Override
        public GradeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_grades_label, parent, false);
            GradeAdapter.ViewHolder viewHolder = new GradeAdapter.ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(GradeAdapter.ViewHolder holder, int position) {
            try {
                JSONObject obj = mJSONArr.getJSONObject(position);

                // The swatch colour comes from the same position as the grade; for example,
                // position 3 gets mColors.get(3).
                holder.txtView.setBackgroundColor(mColors.get(position));
                // getString throws if Option_Text is absent; the catch then skips the text for
                // this row, after the colour has already been applied.
                ValidateUtility.checkEmptyString(holder.txtGrade, obj.getString("Option_Text"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        /**
         * Looks up the text view and the colour swatch once per inflated row, so binds don't
         * search the view tree again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtGrade;
            public View txtView;

            public ViewHolder(View view) {
                super(view);
                txtGrade = (KaHOTextView) view.findViewById(R.id.txtClrGrade);
                txtView = (View) view.findViewById(R.id.clrScope);
            }
        }
    }

}
