/*
 * Loads and lists activity counts per teacher for the logged-in user. onCreateView finds the list,
 * progress bar and no-data text, then asks the dashboard manager for teacher activities, passing
 * the user's code. The callback hides the progress bar. It then either stores the returned array
 * and attaches a new adapter, or hides the list and shows the server's custom message. The inner
 * adapter reads rows from the shared mTeacherActivityArr field, so that field must be replaced
 * before showData attaches the adapter. Each bound row first hides all ten activity sections, then
 * shows only those whose count is not "0".
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObDashboard;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHODBWhatMyTeacherDoingFragment extends KaHOFragment {
    /**
     * Set true just before the request starts and false once the callback has handled a response
     * whose msg, code and cusmsg keys all parse.
     */
    private boolean mOnLoad;
    private RecyclerView mRecyclerView;
    private ProgressBar mPBar;
    /**
     * Starts as an empty array in onCreateView, so the adapter reports zero rows until a
     * successful response replaces it.
     */
    private JSONArray mTeacherActivityArr;
    private KaHODBWhatMyTeacherDoingTwoFragmentAdapter mAdapter;
    private KaHOTextView mTxtNoData;

    public KaHODBWhatMyTeacherDoingFragment() {
    }


    @Override
    public void onAttach(Context context) {

        // mListener is inherited; the cast throws ClassCastException when the host context does
        // not implement KaHOIFragmentItemClickListener.
        mListener = (KaHOIFragmentItemClickListener) context;

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_db_whats_my_teacher_doing, container, false);
        // Any failure while looking up views or starting the request is printed, and the inflated
        // view is still returned.
        try {
            mRecyclerView=(RecyclerView)rootView.findViewById(R.id.list);
            mPBar=(ProgressBar)rootView.findViewById(R.id.progress_bar);
            mTxtNoData=(KaHOTextView)rootView.findViewById(R.id.txtNoData);
            // Stays visible until the response callback, or a failure while building the request,
            // hides it.
            mPBar.setVisibility(View.VISIBLE);

            mTeacherActivityArr =new JSONArray();
            // Both handlers are empty, so taps and long presses on rows do nothing.
            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
            mOnLoad = true;
            // Started only after the views and array are set, because the callback writes to
            // mPBar, mRecyclerView and mTxtNoData.
            getTeacherAcivityInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getTeacherAcivityInfo() {
        try {
            HashMap<String, String> params = new HashMap<>();
            // The logged-in user's code under "Teacher_Code" is the only parameter sent.
            params.put("Teacher_Code", KaHOAppController.getLoggedInUserCode());
            KaHObDashboard.getKaHObDashboardInstance(mContext).getTeacherActivitiesInfo(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object successRep) {
                    try {
                        // A response without msg, code or cusmsg throws JSONException before the
                        // progress bar is hidden, so the spinner stays visible and mOnLoad stays
                        // true.
                        JSONObject jsonObject = (JSONObject) successRep;
                        String msg = jsonObject.getString("msg");
                        // Read only so that a missing "code" key fails here; the value itself is
                        // discarded.
                        jsonObject.getString("code");
                        String cusmsg = jsonObject.getString("cusmsg");
                        mPBar.setVisibility(View.GONE);
                        // Exact, case-sensitive match; any other msg hides the list and shows
                        // cusmsg instead.
                        if (msg.equals("Success")) {
                            // Must replace the field before showData, because the adapter reads
                            // this field for both its count and its bound rows.
                            mTeacherActivityArr = jsonObject.getJSONArray("GetDashboardTeacherActivity");
                            showData();
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                        mOnLoad = false;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only by errors raised while building or sending the request; errors inside
            // the callback are handled there.
            mPBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void showData() {
        try {
            // A new adapter is made on each success; LayoutUtility prepares the list before the
            // adapter is attached.
            mAdapter=new KaHODBWhatMyTeacherDoingTwoFragmentAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerView,mContext);
            mRecyclerView.setAdapter(mAdapter);

        } catch (Exception e) {

        }
    }

    /**
     * Called on each of the ten activity sections at the start of every bind.
     */
    private void hideAllLayout(LinearLayout layout) {
        layout.setVisibility(View.GONE);
    }

    /**
     * Shows a section only when its value is not exactly "0". For example, "3" makes the section
     * visible and passes "3" to ValidateUtility.checkDescIsEmpty, while "0" leaves it hidden. "00"
     * or an empty string would still show it.
     */
    private void showSpecificLayout(LinearLayout layout,KaHOTextView txtView,String value)
    {
        if (!value.equals("0")) {
            layout.setVisibility(View.VISIBLE);
            ValidateUtility.checkDescIsEmpty(txtView,value);
        }
    }

    /**
     * Adapter with no state of its own; its rows and count come from the outer fragment's
     * mTeacherActivityArr.
     */
    public class KaHODBWhatMyTeacherDoingTwoFragmentAdapter extends RecyclerView.Adapter<KaHODBWhatMyTeacherDoingTwoFragmentAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * Ten section layouts are toggled per row; mKahoPointsLayout is never hidden or shown
             * by binding.
             */
            public LinearLayout mPeriodUpdateLayout,mTeacherObsLayout,mCorrectionRepLayout,mLPLayout,mLRLayout,
                    mHWLayout,mMCQLayout,mInputsLayout,mGalleryLayout,mAppreciationLayout,mKahoPointsLayout;
            public KaHOTextView mTxtTitle,mTxtPeriodUpdate,mTxtTeacherObs,mTxtCorrectionRep,mTxtLp,mTxtLR,mTxtHW,
                    mTxtMCQ,mTxtMyInputs,mTxtGallery,mTxtAppreciation,mTxtKahoPoints;

            /**
             * Raw string values copied from the row's JSON on each bind, then used to fill the
             * views.
             */
            public String strName,strPeriodUpdate,strTeacherObs,strCorrectionRep,strLP,strLR,
                    strHW,strMCQ,strInputs,strGallery,strAppreciation,strKahoPoints;

            public MyViewHolder(View view) {
                super(view);

                mTxtTitle=(KaHOTextView)view.findViewById(R.id.txtTitle);

                mPeriodUpdateLayout = (LinearLayout)view.findViewById(R.id.layoutPeriodUpdate);
                mTxtPeriodUpdate = (KaHOTextView)view.findViewById(R.id.txtPeriodUpdate);

                mTeacherObsLayout = (LinearLayout)view.findViewById(R.id.layoutTeacherObs);
                mTxtTeacherObs = (KaHOTextView)view.findViewById(R.id.txtTeacherObs);

                mCorrectionRepLayout = (LinearLayout)view.findViewById(R.id.layoutCorrectionReport);
                mTxtCorrectionRep = (KaHOTextView)view.findViewById(R.id.txtCorrectionRep);

                mLPLayout = (LinearLayout)view.findViewById(R.id.layoutLP);
                mTxtLp = (KaHOTextView)view.findViewById(R.id.txtLP);

                mLRLayout = (LinearLayout)view.findViewById(R.id.layoutLR);
                mTxtLR = (KaHOTextView)view.findViewById(R.id.txtLR);

                mHWLayout = (LinearLayout)view.findViewById(R.id.layoutHW);
                mTxtHW = (KaHOTextView)view.findViewById(R.id.txtHW);

                mMCQLayout = (LinearLayout)view.findViewById(R.id.layoutMCQ);
                mTxtMCQ = (KaHOTextView)view.findViewById(R.id.txtMCQ);

                mInputsLayout = (LinearLayout)view.findViewById(R.id.layoutInputs);
                mTxtMyInputs = (KaHOTextView)view.findViewById(R.id.txtMyInputs);

                mGalleryLayout = (LinearLayout)view.findViewById(R.id.layoutGallery);
                mTxtGallery = (KaHOTextView)view.findViewById(R.id.txtGallery);

                mAppreciationLayout = (LinearLayout)view.findViewById(R.id.layoutAppreciation);
                mTxtAppreciation = (KaHOTextView)view.findViewById(R.id.txtAppreciation);

                // The points count uses the countLayout and txtCnt views rather than a section of
                // its own.
                mKahoPointsLayout = (LinearLayout)view.findViewById(R.id.countLayout);
                mTxtKahoPoints = (KaHOTextView) view.findViewById(R.id.txtCnt);

            }
        }


        public KaHODBWhatMyTeacherDoingTwoFragmentAdapter() {

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_db_what_my_teacher_doing_two, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                // Holders are recycled, so sections left visible by an earlier row must be hidden
                // before this row's counts decide what shows.
                hideAllLayout(holder.mPeriodUpdateLayout);
                hideAllLayout(holder.mTeacherObsLayout);
                hideAllLayout(holder.mCorrectionRepLayout);
                hideAllLayout(holder.mLPLayout);
                hideAllLayout(holder.mLRLayout);
                hideAllLayout(holder.mHWLayout);
                hideAllLayout(holder.mMCQLayout);
                hideAllLayout(holder.mInputsLayout);
                hideAllLayout(holder.mGalleryLayout);
                hideAllLayout(holder.mAppreciationLayout);
                // Reads the row at the same index in the shared array that getItemCount measures.
                JSONObject jsonObject=mTeacherActivityArr.getJSONObject(position);

                // A missing key throws JSONException, which is swallowed below. The row then keeps
                // every section hidden and keeps whatever title and points text an earlier bind
                // left.
                holder.strName=jsonObject.getString("Teacher_Name");
                holder.strPeriodUpdate=jsonObject.getString("Period_Update");
                holder.strTeacherObs=jsonObject.getString("Teacher_Obs_Count");
                holder.strCorrectionRep=jsonObject.getString("CR_Count");
                holder.strLP=jsonObject.getString("LP_Create_Count");
                holder.strLR=jsonObject.getString("LR_Create_Count");
                holder.strHW=jsonObject.getString("HW_Create_Count");
                holder.strMCQ=jsonObject.getString("MCQ_Create_Count");
                holder.strInputs=jsonObject.getString("Inputs_Count");
                holder.strGallery=jsonObject.getString("Gallery_Share_Count");
                holder.strAppreciation=jsonObject.getString("Appreciation_Count");
                holder.strKahoPoints=jsonObject.getString("KaHO_Points");

                holder.mTxtTitle.setText(holder.strName);
                // Each call pairs a section layout with its text view and count; the order of the
                // calls does not matter, since each touches only its own pair.
                showSpecificLayout(holder.mPeriodUpdateLayout,holder.mTxtPeriodUpdate,holder.strPeriodUpdate);
                showSpecificLayout(holder.mTeacherObsLayout,holder.mTxtTeacherObs,holder.strTeacherObs);
                showSpecificLayout(holder.mCorrectionRepLayout,holder.mTxtCorrectionRep,holder.strCorrectionRep);
                showSpecificLayout(holder.mLPLayout,holder.mTxtLp,holder.strLP);
                showSpecificLayout(holder.mLRLayout,holder.mTxtLR,holder.strLR);
                showSpecificLayout(holder.mHWLayout,holder.mTxtHW,holder.strHW);
                showSpecificLayout(holder.mMCQLayout,holder.mTxtMCQ,holder.strMCQ);
                showSpecificLayout(holder.mInputsLayout,holder.mTxtMyInputs,holder.strInputs);
                showSpecificLayout(holder.mGalleryLayout,holder.mTxtGallery,holder.strGallery);
                showSpecificLayout(holder.mAppreciationLayout,holder.mTxtAppreciation,holder.strAppreciation);
                // Set without the zero check the sections use, so a points value of "0" is still
                // displayed.
                holder.mTxtKahoPoints.setText(holder.strKahoPoints);

            } catch (Exception e) {

            }
        }


        @Override
        public int getItemCount() {
            // Zero while the array is still the empty one from onCreateView, and later the length
            // of the last successful response.
            return  mTeacherActivityArr.length();
        }


    }
}
