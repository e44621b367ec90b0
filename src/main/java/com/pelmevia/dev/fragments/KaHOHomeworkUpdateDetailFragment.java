/*
 * Shows the students still pending on one homework and lets the user tick some of them and submit
 * the update to the server. When the view is created, the pending students are fetched and parsed
 * into models, and those models feed a RecyclerView through the inner adapter. Tapping a row flips
 * that model's checked flag. Submitting collects every checked model and posts their codes, then
 * reports "true" to the hosting listener on success. Search filters the rows through a shared
 * index list that the click listener and the adapter both read, so those two must stay in step.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObHomework;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the list state that the touch listener, the search watcher and the inner adapter all
 * share.
 */
public class KaHOHomeworkUpdateDetailFragment extends KaHOFragment {

    private RecyclerView mRecyclerView;
    private KaHOButton mCancelButton ,mSubmitButton;
    private ProgressBar mPBar;
    /**
     * Read from the "HW_ID" argument and sent back as the "HW_ID" parameter in both the fetch and
     * the update request.
     */
    private String mHomeworkID;
    private KaHOStudentsAdapter mAdapter;
    private JSONArray mStudentArray;
    /**
     * mStudentList stays null until the first successful fetch response. mSelectedStudents is
     * rebuilt from it on each submit.
     */
    private ArrayList<KaHOStudentModel> mStudentList,mSelectedStudents;
    private KaHOEditText mEditTxtSearch;
    /**
     * Maps each visible row position to an index into mStudentList, and is only consulted while
     * mIsSearch is true.
     */
    private ArrayList < Integer > mSearchIndxArr;
    /**
     * Set true by the first search and never reset. An empty search text still matches every name,
     * because every string contains "", so clearing the box shows the full list again.
     */
    private boolean mIsSearch;
    public int mHolderPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kaho_homework_update_detail, container, false);
        try {
            // Without an arguments bundle this throws, and the catch below skips all remaining
            // setup, so the view is returned with no listeners and no data loaded.
            mHomeworkID = getArguments().getString("HW_ID");
            mRecyclerView = (RecyclerView) view.findViewById(R.id.studentList);
            mCancelButton   = (KaHOButton) view.findViewById(R.id.btnCancel);
            mSubmitButton   = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mPBar           = (ProgressBar) view.findViewById(R.id.progress_bar);
            mStudentArray   = new JSONArray();
            mHolderPos      = 0;
            mEditTxtSearch  =   (KaHOEditText) view.findViewById(R.id.txtSearch);
            mSearchIndxArr  =   new ArrayList<>();

            mEditTxtSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The text is lowercased here and each name is lowercased in performSearch, so
                    // matching ignores case.
                    performSearch(s.toString().toLowerCase());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable mEdit) {

                }
            });

            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {

                    // The tapped row is restyled directly through its holder rather than rebound.
                    // The flag stored on the model keeps the state right when the row is bound
                    // again later.
                    KaHOStudentsAdapter.ViewHolder holder = (KaHOStudentsAdapter.ViewHolder) mRecyclerView.getChildViewHolder(view);
                    KaHOStudentModel studentModel;
                    // While searching, the row position must be translated through mSearchIndxArr.
                    // For example, if only indexes 1 and 4 match, tapping position 1 toggles
                    // mStudentList.get(4).
                    if(mIsSearch) {
                        int indx = mSearchIndxArr.get(position);
                        studentModel = mStudentList.get(indx);
                    }
                    else {
                        studentModel = mStudentList.get(position);
                    }

                    if(studentModel.getIsChecked()){
                        studentModel.setIsChecked( false);
                        holder.chkSelect.setChecked(false);
                        holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                        holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));
                    }else{
                        holder.chkSelect.setChecked(true);
                        holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                        holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));
                        studentModel.setIsChecked( true);
                    }
                }
                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reports "false" to the host, while a successful submit reports
                    // "true".
                    updateFragment("false");
                }
            });

            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a submit before the student list has loaded.
                    if (mStudentList == null)
                        return;
                    // This must run before updateHomework, which reads the mSelectedStudents list
                    // built here.
                    getSelectedStudents();
                    updateHomework();
                }
            });

            // Get Student List
            getPendingStudents();
        }catch(Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Used to search the students based on student name
     * @param searchTxt
     */
    private void performSearch( String searchTxt ) {
        try {
            // A fresh index list is built on every keystroke. If the list has not loaded yet, the
            // loop throws before mIsSearch is set, so the flag keeps its earlier value.
            mSearchIndxArr  =   new ArrayList<>();
            for ( int i = 0; i < mStudentList.size(); i++ ){
                KaHOStudentModel model  =   mStudentList.get( i );
                String name =   model.getStudentName().toLowerCase();

                // For example, "ra" matches the stored names "rahul" and "nora", so both of their
                // indexes are kept in original order.
                if (name.contains(searchTxt) ) {
                    mSearchIndxArr.add(i);
                }
            }
            mIsSearch   =   true;

            // Rebinding makes getItemCount and onBindViewHolder read the new index list.
            mAdapter.notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * call the method to get the students
     */
    private void getPendingStudents() {
        try{
            //Show loader
            mPBar.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("HW_ID", mHomeworkID);

            //Fetch details
            KaHObHomework.getKaHObHW(mContext).getHomeworkStudents(params, "", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        //Hide loader
                        mPBar.setVisibility(View.GONE);
                        JSONObject responseObject = (JSONObject) viewResponse;
                        String msg          =   responseObject.getString( "msg" );
                        String code         = responseObject.getString("code");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            // The models are built before the adapter is created, because the
                            // adapter is handed mStudentList directly.
                            mStudentArray = responseObject.getJSONArray("GetPendingHWStudents");

                            //Initialise instances
                            generateStudentModel();
                            //Generate student list
                            generateStudentList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            // This only covers failures while issuing the request, since the loader for a received
            // response is hidden inside the callback.
            mPBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * update the selected students and complete the homework
     */
    private void updateHomework() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("HW_ID", mHomeworkID);

        // Each code goes under an indexed key. With two selected students the keys are
        // "Pending_Student_Code[0]" and "Pending_Student_Code[1]". With none selected, a single
        // empty "Pending_Student_Code" entry is sent instead.
        if (mSelectedStudents.size() > 0) {
            KaHOStudentModel studentModel   =   null;
            String studentCode              =   "";

            for (int k = 0; k < mSelectedStudents.size(); k++) {
                studentModel    =   mSelectedStudents.get(k);
                studentCode     =   studentModel.getmStudentCode();
                params.put( "Pending_Student_Code["+k+"]", studentCode );
            }
        } else {
            params.put( "Pending_Student_Code", "");
        }

        KaHOUtility.showProgressDialog(mContext);
        //Disable submit button
        LayoutUtility.disableBtn(mSubmitButton);
        KaHObHomework.getKaHObHW(mContext).HomeworkUpdate(params, mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                try {
                    KaHOUtility.hideProgressDialog();
                    //Enable submit button
                    LayoutUtility.enableBtn(mSubmitButton);
                    JSONObject responseObject = (JSONObject) viewResponse;
                    String msg = responseObject.getString("msg");
                    String code = responseObject.getString("code");
                    // cusmsg is read before the status check. If the response lacks it, getString
                    // throws and the catch shows the internal error message instead.
                    String cusmsg = responseObject.getString("cusmsg");
                    if (msg.equals("Success") && code.equals("SUC001")) {
                        //Show success message
                        KaHOUtility.showToast(mContext, cusmsg);
                        //Update fragment
                        updateFragment("true");
                    } else {
                        //Show error message
                        KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                    }
                } catch (Exception e) {
                    KaHOUtility.hideProgressDialog();
                    LayoutUtility.enableBtn(mSubmitButton);
                    e.printStackTrace();
                    KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
                }
            }
        });
    }

    /**
     * Get selected students
     */
    private void getSelectedStudents() {
        // Scans the full list regardless of any active search, so students checked earlier but now
        // filtered out are still submitted.
        mSelectedStudents = new ArrayList<KaHOStudentModel>();
        for (int i = 0; i < mStudentList.size(); i++) {
            KaHOStudentModel model = mStudentList.get(i);
            if (model.getIsChecked())
                mSelectedStudents.add(model);
        }
    }

    /**
     * Used to unselect the selected students
     */
    private void unSelectAllStudents() {
        // Clears every model's flag and the selection list, then rebinds so no row shows as
        // checked.
        mSelectedStudents   =   new ArrayList<>();
        KaHOStudentModel model;
        for ( int i = 0; i < mStudentList.size(); i++) {
            model   =   mStudentList.get( i );
            model.setIsChecked(false);
        }
        //Notify adapter and update views.
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Rebuilt from scratch on each successful fetch, so earlier checks are lost. If an entry lacks
     * one of the four fields, the loop stops there, and only the students before it are kept.
     */
    private void generateStudentModel() {
        mStudentList = new ArrayList<KaHOStudentModel>();
        try{
            for (int i = 0; i < mStudentArray.length(); i++) {
                JSONObject studentObject = mStudentArray.getJSONObject(i);
                KaHOStudentModel model = new KaHOStudentModel();
                model.setStudentCode(studentObject.getString("Student_Code"));
                // The display name comes from the combined "Name_Class_Section" field.
                model.setStudentName(studentObject.getString("Name_Class_Section"));
                model.setStudentPhoto(studentObject.getString("Photo"));
                model.setPhotoURL(studentObject.getString("Photo_Path"));
                model.setIsChecked(false);
                mStudentList.add(model);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void generateStudentList() {
        // A new adapter is created per fetch, sharing the same list instance, so flags changed
        // through the fragment show up on the next bind.
        mAdapter  = new KaHOStudentsAdapter( mStudentList, mContext);
        LayoutUtility.setRecyclerListView( mRecyclerView, mContext );
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Used to update the activity's fragment calling event listener.
     */
    private void updateFragment( String data ){
        // Passes the result string to the listener held by the base fragment.
        mListener.OnItemClick( data );
    }

    /**
     * As an inner class, the adapter reads the fragment's mIsSearch and mSearchIndxArr, so its row
     * count and row lookup follow the same mapping as the click listener.
     */
    public class KaHOStudentsAdapter extends RecyclerView.Adapter<KaHOStudentsAdapter.ViewHolder> {
        ArrayList<KaHOStudentModel> mStudentList;
        Context mContext;

        public KaHOStudentsAdapter( ArrayList<KaHOStudentModel> arrList, Context mContext) {
            this.mContext = mContext;
            this.mStudentList = arrList;
        }

        /**
         * called to set the values whenever it is called.
         *
         * @param arrList
         * @param mContext
         */
        public void setData( ArrayList<KaHOStudentModel> arrList, Context mContext ) {
            this.mContext = mContext;
            this.mStudentList = arrList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_my_students, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                mHolderPos = position;
                KaHOStudentModel studentModel;

                // The checkbox cannot take taps itself, so taps fall through to the row touch
                // listener, which owns the toggle.
                holder.chkSelect.setClickable(false);
                if(mIsSearch) {
                    int indx = mSearchIndxArr.get(position);
                    studentModel = mStudentList.get(indx);
                }
                else {
                    studentModel = mStudentList.get(position);
                }

                // A roll number is shown only when it is non-null, non-empty and not the literal
                // text "null". For example, name "Student A" with roll "12" displays as "Student A
                // (12)".
                if(studentModel.getRollNum() == null) {
                    String name = studentModel.getStudentName();
                    holder.txtName.setText(name);
                } else {
                    String rollNum = studentModel.getRollNum();
                    if(rollNum.equals("") || rollNum.equals("null")) {
                        String name = studentModel.getStudentName();
                        holder.txtName.setText(name);
                    } else {
                        String name = studentModel.getStudentName()+" ("+rollNum+")";
                        holder.txtName.setText(name);
                    }
                }


                // Holders are recycled, so the unselected colours are applied first. The checked
                // branch below then overrides them, preventing a reused row from keeping another
                // student's highlight.
                holder.studentLayout.setBackgroundColor( mContext.getResources().getColor( R.color.colorWhite ) );
                holder.txtName.setTextColor( mContext.getResources().getColor( R.color.colorContent ) );
                LayoutUtility.setNetWorkImage( holder.imgStudentImage, mContext, studentModel.getPhotoURL() );

                if(studentModel.getIsChecked()) {
                    holder.chkSelect.setChecked(true);
                    holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                    holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));
                } else {
                    holder.chkSelect.setChecked(false);
                }
            }catch( Exception e ){
                // Any failure leaves this row partly bound and logs an empty message.
                Log.d("Exception", "");
            }
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            // The count must match the same source the bind step reads, otherwise positions would
            // index past the filtered list.
            if( mIsSearch )
                return mSearchIndxArr.size();
            else
                return mStudentList.size();
        }

        /**
         * Caches the row views from the template_my_students layout so they are looked up once per
         * holder rather than on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            public KaHOCheckBox chkSelect;
            public KaHOTextView txtName,txtStudentCode;
            public KaHOCircularImageView imgStudentImage;
            public LinearLayout studentLayout;
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                chkSelect = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
                txtName = (KaHOTextView) view.findViewById(R.id.textName);
                imgStudentImage = (KaHOCircularImageView) view.findViewById(R.id.imgStudentPic);
                studentLayout = (LinearLayout) view.findViewById(R.id.studentLayout);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
    }
}
