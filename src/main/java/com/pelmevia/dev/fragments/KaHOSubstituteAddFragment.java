/*
 * Shows one teacher's periods for a chosen date and lets the user pick a substitute for each
 * period, then posts the picks. onCreateView reads the teacher's details from the "SelectedObject"
 * JSON argument, sets up the header and an empty list, and calls getSubstituteTeacher. Its
 * callback stores the returned array, and generateModel turns each entry into a
 * SubstituteTeacherPeriodsModel in mSubstituteModelArr, which the inner adapter renders. Each
 * row's spinner writes its chosen teacher code and a selected flag back into that row's model. The
 * submit click joins the selected models into one tuple string, which addSubstitute sends; when
 * IsSubstituted is "1" the screen is read-only.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTeacherAttendance;
import com.pelmevia.dev.models.SubstituteTeacherPeriodsModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOSubstituteAddFragment extends KaHOFragment
{
    private RecyclerView mPeriodListView;
    private JSONArray mPeriodsArr;
    /**
     * One model per period row, in server order: generateModel fills it, the adapter reads it by
     * position, the spinner listener changes it, and the submit handler reads it back.
     */
    private ArrayList<SubstituteTeacherPeriodsModel> mSubstituteModelArr;
    private ProgressBar mProgressbar;
    private KaHOTextView mTxtName, mTxtNoData;
    private KaHOButton mBtnSubmit;
    private KaHOCircularImageView mImgTeacher;
    private String mStrTeacherName, mStrPhotoPath, mStrDate, mStrTeacherCode;
    private SubstituteListAdapter mAdapter;
    /**
     * mStrPostTeacherCodes is rebuilt on each submit click and read by addSubstitute;
     * mStrIsSubstituted equal to "1" switches both the button and the rows to read-only.
     */
    private String mStrPostTeacherCodes, mStrIsSubstituted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_substitute_add, container, false);

        try
        {
            mTxtName = (KaHOTextView)rootView.findViewById(R.id.textName);
            mImgTeacher = (KaHOCircularImageView)rootView.findViewById(R.id.imgTeachPic);
            mPeriodListView = (RecyclerView)rootView.findViewById(R.id.periodList);
            mProgressbar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView)rootView.findViewById(R.id.txtNoData);
            mBtnSubmit = (KaHOButton)rootView.findViewById(R.id.btnSubmit);

            // Start with empty data and only the progress bar visible; the fetch callback later
            // shows either the list or the no-data text.
            mPeriodsArr = new JSONArray();
            mSubstituteModelArr = new ArrayList<SubstituteTeacherPeriodsModel>();
            mProgressbar.setVisibility(View.VISIBLE);
            mPeriodListView.setVisibility(View.GONE);
            mTxtNoData.setVisibility(View.GONE);

            Bundle bundle = getArguments();
            // A missing key makes getString throw a JSONException, which jumps to the catch below
            // and skips the rest of setup, including the submit listener and the fetch, so only
            // the progress bar stays visible.
            JSONObject selectedObject = new JSONObject(bundle.getString("SelectedObject"));
            mStrPhotoPath = selectedObject.getString("Photo_Path");
            mStrTeacherName = selectedObject.getString("Teacher_Name");
            mStrTeacherCode = selectedObject.getString("Teacher_Code");
            mStrIsSubstituted = selectedObject.getString("IsSubstituted");
            mStrDate = selectedObject.getString("Selected_Date");

            // Only the exact string "1" hides submit; the adapter applies the same test to choose
            // between a name label and a spinner.
            if(mStrIsSubstituted.equals("1"))
                mBtnSubmit.setVisibility(View.GONE);

            LayoutUtility.setNetWorkImage(mImgTeacher,mContext,mStrPhotoPath);
            mTxtName.setText(mStrTeacherName);

            // The adapter reads mSubstituteModelArr directly, so it shows no rows until
            // generateModel fills the list and notifies it.
            mAdapter = new SubstituteListAdapter();
            LayoutUtility.setRecyclerListView(mPeriodListView,mContext);
            mPeriodListView.setAdapter(mAdapter);

            mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset on each click so that rows deselected since an earlier click are not
                    // posted again.
                    mStrPostTeacherCodes = "";
                    String absentTeacherCode, substituteTeacherCode, periodNum,
                            sayCode, subjectCode;

                    for(int i = 0; i < mSubstituteModelArr.size(); i++) {
                        SubstituteTeacherPeriodsModel model = mSubstituteModelArr.get(i);

                        absentTeacherCode = model.getAbsentTeacherCode();

                        periodNum = model.getPeriodNum();

                        sayCode = model.getSectionAYCode();

                        subjectCode = model.getSubjectCode();
                        substituteTeacherCode = model.getSelectedSpinnerTeacher();

                        // Unselected rows are skipped. For example, two selected rows give
                        // ('A1',3,'B7',12,'S2'),('A1',5,'B9',12,'S4'): the teacher and subject
                        // codes are quoted, while the period number and sayCode are not.
                        if(model.getSelected()) {
                            // first selected row has no leading comma
                            if (mStrPostTeacherCodes.equals("")) {
                                mStrPostTeacherCodes = "('" + absentTeacherCode + "'," + periodNum + ",'" + substituteTeacherCode
                                        + "'," + sayCode + ",'" + subjectCode + "')";
                            } else {
                                mStrPostTeacherCodes = mStrPostTeacherCodes + "," + "('" + absentTeacherCode + "'," + periodNum + ","
                                        + "'" + substituteTeacherCode + "'," + sayCode + ",'" + subjectCode + "')";
                            }
                        }
                    }

                    // Called even when no row is selected; addSubstitute checks for the empty
                    // string and shows an error instead of posting.
                    addSubstitute();

                }
            });
            // The fetch runs last, so the adapter and the submit listener already exist when its
            // callback arrives.
            getSubstituteTeacher();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Sends the teacher code and the date. The callback hides the progress bar, then either shows
     * the list and builds the models when msg is "Success", or shows cusmsg in the no-data text.
     * Because cusmsg is read before that check, a response without it ends in the catch even when
     * msg is "Success".
     */
    public void getSubstituteTeacher()
    {
        try
        {
            HashMap<String, String> hmGetSubstituteTeacher = new HashMap<String, String>();
            hmGetSubstituteTeacher.put("Teacher_Code", mStrTeacherCode);
            hmGetSubstituteTeacher.put("Date", mStrDate);

            KaHObTeacherAttendance.getKaHObTeacherAttendance(mContext).getSubstituteTeacher(hmGetSubstituteTeacher, mContext, new KaHOViewInterface() {

                @Override
                public void viewHandler(Object getSubsTeacherResponse)
                {
                    try {
                        mProgressbar.setVisibility(View.GONE);
                        JSONObject resultObject = (JSONObject) getSubsTeacherResponse;
                        String msg = resultObject.getString("msg");
                        String cusmsg = resultObject.getString("cusmsg");

                        if (msg.equals("Success")) {
                            mPeriodListView.setVisibility(View.VISIBLE);
                            mPeriodsArr = resultObject.getJSONArray("GetSubstituteTeacher");
                            generateModel();
                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e)
        {
            // Reached only if building or sending the request throws before the callback runs.
            mProgressbar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Appends to mSubstituteModelArr without clearing it first. Every key must be present: a
     * missing key stops the loop, keeps the rows added so far, and skips notifyDataSetChanged.
     */
    private void generateModel()
    {
        try
        {
            for(int i=0; i<mPeriodsArr.length(); i++)
            {
                JSONObject objPeriodDetails = mPeriodsArr.getJSONObject(i);

                SubstituteTeacherPeriodsModel objModel = new SubstituteTeacherPeriodsModel();
                objModel.setPeriodNum(objPeriodDetails.getString("Period_Num"));
                objModel.setSectionAYCode(objPeriodDetails.getString("Section_AY_Code"));
                objModel.setClassSectionName(objPeriodDetails.getString("Class_Section"));
                objModel.setAbsentTeacherCode(objPeriodDetails.getString("Teacher_Code"));
                objModel.setAbsentTeacherName(objPeriodDetails.getString("Teacher_Name"));
                objModel.setSubjectCode(objPeriodDetails.getString("Subject_Code"));
                objModel.setSubjectName(objPeriodDetails.getString("Subject_Name"));
                objModel.setSubstituteTeachersCode(objPeriodDetails.getString("Substitute"));
                objModel.setSubstituteTeachersName(objPeriodDetails.getString("SubstituteName"));
                // The spinner options come from the same Substitute and SubstituteName strings
                // stored above; the model decides how they become the options array.
                objModel.setSpinnerArr(objPeriodDetails.getString("Substitute"), objPeriodDetails.getString("SubstituteName"));

                mSubstituteModelArr.add(objModel);

            }
            mAdapter.notifyDataSetChanged();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * An empty mStrPostTeacherCodes shows a snackbar and sends nothing. Otherwise it shows a
     * progress dialog and disables submit until the response arrives. The callback hides the
     * dialog and re-enables the button before parsing, so both happen whatever the outcome.
     */
    public void addSubstitute()
    {
        try {
            if(!mStrPostTeacherCodes.equals(""))
            {
                HashMap<String, String> hmAddSubstitute = new HashMap<String, String>();
                hmAddSubstitute.put("DataIn",mStrPostTeacherCodes);
                hmAddSubstitute.put("Date",mStrDate);

                KaHOUtility.showProgressDialog(mContext);
                LayoutUtility.disableBtn(mBtnSubmit);

                KaHObTeacherAttendance.getKaHObTeacherAttendance(mContext).addSubstitute(hmAddSubstitute, mContext, new KaHOViewInterface() {

                    @Override
                    public void viewHandler(Object addSubstituteResponse)
                    {
                        try {
                            KaHOUtility.hideProgressDialog();
                            LayoutUtility.enableBtn(mBtnSubmit);
                            JSONObject resultObject = (JSONObject) addSubstituteResponse;
                            String msg = resultObject.getString("msg");
                            String cusmsg = resultObject.getString("cusmsg");

                            if (msg.equals("Success")) {
                                KaHOUtility.showToast(mContext, cusmsg);
                                // On success the string "true" is passed to mListener after the
                                // toast.
                                mListener.OnItemClick("true");
                            } else {
                                KaHOUtility.showErrorMsgSnackBar(mContext,cusmsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            else
            {
                KaHOUtility.showErrorMsgSnackBar(mContext,R.string.substitute_select_period_teacher_err);
            }
        }
        catch(Exception e)
        {
            // Closes the dialog if an exception occurs after it was shown.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }

    }


    /**
     * Renders mSubstituteModelArr by position with one template row per period.
     */
    public class SubstituteListAdapter extends RecyclerView.Adapter<SubstituteListAdapter.ViewHolder>  {

        @Override
        public SubstituteListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_substitute_add_list, parent, false);

            SubstituteListAdapter.ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(SubstituteListAdapter.ViewHolder holder, int position)
        {
            try
            {
                final SubstituteTeacherPeriodsModel model = mSubstituteModelArr.get(position);


                // Read-only mode shows the saved substitute's name in place of the spinner.
                if(mStrIsSubstituted.equals("1"))
                {
                    holder.txtSubName.setVisibility(View.VISIBLE);
                    holder.txtSubName.setText(model.getSubstituteTeachersName());
                    holder.spinner.setVisibility(View.GONE);
                }
                else
                {
                    holder.txtSubName.setVisibility(View.GONE);
                    holder.spinner.setVisibility(View.VISIBLE);

                    JSONArray teacherNameArr = model.getSpinnerArr();
                    // Preselecting the model's saved code keeps the user's choice when a recycled
                    // row is bound again.
                    LayoutUtility.createSpinnerWithSelection(teacherNameArr, holder.spinner, mContext, model.getSelectedSpinnerTeacher());
                }

                holder.txtPeriod.setText(model.getConcatPeriod());

                // The listener captures this row's model, so rebinding a holder replaces it with a
                // listener for the new row's model.
                holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        String selectedTeacherCode = "";
                        try {
                            JSONArray teacherArr = model.getSpinnerArr();
                            JSONObject useObj = teacherArr
                                    .getJSONObject(pos);

                            // An empty Option_Value counts as no choice, so that row is left out
                            // of the post.
                            selectedTeacherCode = useObj.getString("Option_Value");
                            model.setSelectedSpinnerTeacher(selectedTeacherCode);
                            if(selectedTeacherCode.equals(""))
                                model.setSelected(false);
                            else
                                model.setSelected(true);
                        } catch (Exception e) {
                            // A failed lookup clears both the code and the flag, so that row is
                            // never posted.
                            model.setSelected(false);
                            model.setSelectedSpinnerTeacher("");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts the models, which is zero until generateModel runs.
            return mSubstituteModelArr.size();
        }

        /**
         * Holds txtSubName for read-only rows and the spinner for editable ones; onBindViewHolder
         * shows one and hides the other.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public KaHOTextView txtPeriod, txtSubName;
            public Spinner spinner;

            public ViewHolder(View v)
            {
                super(v);
                txtPeriod = (KaHOTextView)v.findViewById(R.id.txtPeriod);
                txtSubName = (KaHOTextView)v.findViewById(R.id.txtSubsName);
                spinner = (Spinner)v.findViewById(R.id.spnTeacher);
            }
        }
    }
}
