/*
 * Shows a list of names, each with a status, loaded from the teachers or students endpoint of
 * KaHObManagement according to the "From" argument. onCreateView attaches an adapter to an empty
 * JSONArray and then starts the fetch. The asynchronous callback checks the response's msg and
 * code. On success it swaps the array in through showList; otherwise it shows the server's cusmsg
 * in the no-data text. The inner adapter binds each element's Name and Status into a row and
 * colours the status.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObManagement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHODMBlockWiseSchoolDetailFragment extends KaHOFragment {
    private RecyclerView mList;
    private KaHOTextView mTxtNoData;
    private ProgressBar mPBar;
    private JSONObject mJsonObject;
    private JSONArray mListArray;
    private KaHODMBlockWiseSchoolDetailFragmentAdapter mAdapter;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dm_blockwise_school_detail, container, false);

        try {
            mList = (RecyclerView) view.findViewById(R.id.list);
            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            Bundle bundle = getArguments();
            String from = bundle.getString("From");
            // If "SelObj" is missing or not valid JSON, the catch below skips initialize, adapter
            // setup and the fetch.
            mJsonObject = new JSONObject(bundle.getString("SelObj"));

            // Must run before the adapter is built, because getItemCount calls length on this
            // array and would fail on null.
            initialize();

            // Starts with zero rows; showList later replaces the array the adapter reads.
            mAdapter = new KaHODMBlockWiseSchoolDetailFragmentAdapter(mListArray);

            LayoutUtility.setRecyclerListView(mList,mContext);
            mList.setAdapter(mAdapter);

            if(from.equals("Teachers")){
                getTeachersList();
            }else{
                getStudentList();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private void initialize()  {
        mListArray = new JSONArray();
        mList.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
    }

    private void getTeachersList(){
        try {

            // Only the teachers path shows the progress bar, and its callback hides it again on
            // both success and error.
            mPBar.setVisibility(View.VISIBLE);

            // Sent with no parameters.
            HashMap<String,String> params = new HashMap<String,String>();

            KaHObManagement.getKaHOBManagementInstance(mContext).getTeachersList(params,mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mPBar.setVisibility(View.GONE);
                        JSONObject response = (JSONObject) viewResponse;
                        // A missing msg, cusmsg or code key throws, and the catch leaves both the
                        // list and the no-data text hidden.
                        String msg = response.getString("msg");
                        String cusmsg = response.getString("cusmsg");
                        String code = response.getString("code");

                        // Both the message and the code must match; any other pair counts as
                        // failure.
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mList.setVisibility(View.VISIBLE);
                            // Both request paths read their rows from this same key.
                            mListArray = response.getJSONArray("TeacherSubjectGraphStudent");
                            showList();
                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    } catch (Exception e) {
                        mPBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e){
            // Reached only if starting the request itself throws; the callback handles its own
            // errors.
            mPBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(mContext,R.string.internal_error);
            e.printStackTrace();
        }
    }

    private void getStudentList(){
        try {
            HashMap<String,String> params = new HashMap<String,String>();

            KaHObManagement.getKaHOBManagementInstance(mContext).getStudentList(params,mContext,new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject response = (JSONObject)viewResponse;
                        String msg = response.getString("msg");
                        String cusmsg = response.getString("cusmsg");
                        String code = response.getString("code");

                        if(msg.equals("Success") && code.equals("SUC001")){
                            mList.setVisibility(View.VISIBLE);
                            mListArray = response.getJSONArray("TeacherSubjectGraphStudent");
                            showList();
                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    }
                    catch (Exception e){
                        // Unlike the teachers callback, a parse error here also shows a snackbar.
                        KaHOUtility.showErrorMsgSnackBar(mContext,R.string.internal_error);
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets the adapter's array and rebinds every row; callers must assign mListArray first.
     */
    public void showList() {
        mAdapter.setData(mListArray);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * An inner class, so it can use the fragment's getResources for the status colours.
     */
    public class KaHODMBlockWiseSchoolDetailFragmentAdapter extends RecyclerView.Adapter<KaHODMBlockWiseSchoolDetailFragmentAdapter.ViewHolder> {
        public JSONArray mJSONArr;

        public KaHODMBlockWiseSchoolDetailFragmentAdapter(JSONArray jSONArray) {
            mJSONArr = jSONArray;
        }

        public void setData(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        @Override
        public KaHODMBlockWiseSchoolDetailFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dm_blockwise_school_detail, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            try {
                // An element that is not an object, or that lacks Name or Status, throws and is
                // caught. The recycled row then keeps its previous text.
                JSONObject obj = mJSONArr.getJSONObject(position);
                viewHolder.txtName.setText(obj.getString("Name"));

                String status = obj.getString("Status");
                viewHolder.txtStatus.setText(status);

                // The match is exact and case-sensitive: "Present" is green, while "present",
                // "Absent" or an empty string all get the cancel colour.
                if(status.equals("Present")){
                    viewHolder.txtStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                }else{
                    viewHolder.txtStatus.setTextColor(getResources().getColor(R.color.colorCancelBtn));
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Zero until a successful response has been passed to setData.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtName,txtStatus;

            public ViewHolder(View view) {
                super(view);
                txtName = (KaHOTextView) view.findViewById(R.id.txtName);
                txtStatus = (KaHOTextView) view.findViewById(R.id.txtStatus);
            }
        }
    }

}
