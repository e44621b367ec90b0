/*
 * Lists the students attached to a concern as tappable name tiles. It keeps a selection of their
 * codes and detail IDs in public list fields. onCreateView parses the concernObject argument.
 * getConcernStudents then fetches the students, generateModel turns each row into a
 * KaHOStudentModel, and showSelectedStudents builds one tile per model. When the logged-in user is
 * the current assignee, or the type is SHARED, unresolved students start selected and highlighted.
 * A tap toggles selection, and it also makes the concern detail fragment show either its action
 * view or its resolve view.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOConcernStudentListFragment extends KaHOFragment
{
    private RecyclerView mRecyclerView;
    private LinearLayout mSelStudentLayout;
    /**
     * Type comes from the arguments. SHARED skips reading the assignee, and RESOLVED with exactly
     * one student selects that student automatically.
     */
    private String mStrConcernID, mStrLastAssignee, mStrType;
    private JSONArray mStudentConcernArr;
    private ArrayList<KaHOStudentModel> mConcernStudentList;
    /**
     * Set by a tap on a resolved student. The next tap on an unresolved student first clears every
     * selection and then resets this flag.
     */
    private boolean mIsResolveClk;
    private JSONObject mConcernObj;
    /**
     * Selected student codes, kept in step with mSelectedStudentDetailIDList. removeAllBackground
     * replaces both with new empty lists rather than clearing them.
     */
    public ArrayList<String> mSelectedStudentList;
    /**
     * Number of unresolved students, recomputed by showFragment on each call.
     */
    public int mResolveCnt;
    public ArrayList<String> mSelectedStudentDetailIDList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view  = inflater.inflate(R.layout.fragment_concern_student_select, container, false);
        mSelStudentLayout = view.findViewById(R.id.selStudentLayout);

        try
        {
            mConcernStudentList = new ArrayList<>();
            mSelectedStudentList = new ArrayList<>();
            mSelectedStudentDetailIDList = new ArrayList<>();

            Bundle bundle = getArguments();
            mIsResolveClk = false;
            mResolveCnt = 0;

            // The concernObject argument holds the concern as JSON text and must contain
            // Concern_ID. Current_Assignee is read only when Type is not SHARED. A missing value
            // throws and is caught, so no request is made and the layout stays empty.
            mConcernObj = new JSONObject(bundle.getString("concernObject"));
            mStrConcernID = mConcernObj.getString("Concern_ID");
            mStrType = bundle.getString("Type");

            if(mStrType.equals("SHARED"))
            {
                // For SHARED, the assignee value is not used for selection, because every
                // selection test also accepts SHARED.
                mStrLastAssignee = "";
            }
            else
            {
                mStrLastAssignee = mConcernObj.getString("Current_Assignee");
            }

            getConcernStudents();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    private void getConcernStudents()
    {
        try
        {
            // The dialog is hidden when the response arrives, or here in the catch block if
            // starting the request throws.
            KaHOUtility.showProgressDialog(mContext);

            mStudentConcernArr = new JSONArray();
            HashMap<String, String> map = new HashMap<>();
            map.put("Concern_ID", mStrConcernID);

            KaHObStudent.getKaHObStudentInstance(mContext).getConcernStudentList(map, "GetConcernStudents", mContext, new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    KaHOUtility.hideProgressDialog();
                    JSONObject responseObject = (JSONObject) viewResponse;
                    try
                    {
                        String msg = responseObject.getString("msg");
                        String cusmsg = responseObject.getString("cusmsg");
                        String code = responseObject.getString("code");

                        // Any response other than msg "Success" with code "SUC001" leaves the
                        // student layout empty, with no message shown.
                        if(msg.equals("Success") && code.equals("SUC001"))
                        {
                            //Arr GetConcernStudents
                            mStudentConcernArr = responseObject.getJSONArray("GetConcernStudents");

                            generateModel();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e)
        {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    private void generateModel()
    {
        // Each row becomes one model, in response order. A row missing any field is skipped, so
        // list positions follow mConcernStudentList rather than the response array.
        for(int i=0; i< mStudentConcernArr.length(); i++)
        {
            try
            {
                JSONObject jsonObject = mStudentConcernArr.getJSONObject(i);

                String studentName = jsonObject.getString("Student_Name");
                String studentCode = jsonObject.getString("Student_Code");
                String resComment = jsonObject.getString("Resolution_Comment");
                String resDate = jsonObject.getString("Resolved_Date");
                String isResolved = jsonObject.getString("IsResolved");
                String detailID = jsonObject.getString("Concern_Detail_ID");

                KaHOStudentModel model = new KaHOStudentModel();
                model.setStudentCode(studentCode);
                model.setStudentName(studentName);
                model.setIsResolved(isResolved);
                model.setResolvedComment(resComment);
                model.setResolvedDate(resDate);
                model.setStudentConcernDetailID(detailID);
                model.setIsChecked(false);

                // Preselection rule: when the logged-in user is the current assignee or the type
                // is SHARED, each unresolved student (IsResolved "0") starts checked, and its code
                // and detail ID are added to the selection lists. Otherwise no model starts
                // checked.
                if(mStrLastAssignee.equals(KaHOAppController.getLoggedInUserCode()) || mStrType.equals("SHARED"))
                {
                    if(isResolved.equals("0"))
                    {
                        model.setIsChecked(true);
                        mSelectedStudentList.add(studentCode);
                        mSelectedStudentDetailIDList.add(detailID);
                    }
                    else
                    {
                        model.setIsChecked(false);
                    }
                }

                mConcernStudentList.add(model);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }

        showSelectedStudents();
    }

    private void showSelectedStudents()
    {
        try
        {
            // Tiles are added in list order, so the tile at child index i matches
            // mConcernStudentList.get(i). removeAllBackground relies on this match.
            for(int i=0; i<mConcernStudentList.size(); i++)
            {
                final int position = i;
                final KaHOStudentModel studentModel = mConcernStudentList.get(i);
                String name = studentModel.getStudentName();
                String code = studentModel.getmStudentCode();
                String detailID = studentModel.getStudentConcernDetailID();
                String isResolved = studentModel.getIsResolved();
                Boolean isChecked = studentModel.getIsChecked();

                FrameLayout frameLayout = LayoutUtility.generateFrameLayout(mContext);
                // The tile's view id is its position in mConcernStudentList.
                frameLayout.setId(position);
                frameLayout.setPadding(5, 5, 5, 5);

                LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
                linearLayout.setPadding(5, 5, 5, 5);

                final KaHOTextView textView = LayoutUtility.generatePanelHeadingTextViews(mContext);
                textView.setText(name);

                linearLayout.addView(textView);
                frameLayout.addView(linearLayout);

                setNormalTextView(textView);

                // Resolved students (IsResolved "1") get a tick image in the tile's top-right
                // corner.
                if(isResolved.equals("1"))
                {
                    ImageView imageView = LayoutUtility.generateImageView(mContext, 10, 10, R.drawable.finished_tick);
                    FrameLayout.LayoutParams rPrams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    rPrams.gravity = Gravity.TOP | Gravity.RIGHT;
                    imageView.setLayoutParams(rPrams);
                    frameLayout.addView(imageView);
                }

                //Only when last assignee or shared
                if(mStrLastAssignee.equals(KaHOAppController.getLoggedInUserCode()) || mStrType.equals("SHARED"))
                {
                    // Highlighting follows the same rule as preselection in generateModel, so
                    // highlighted tiles match the checked models at start.
                    if(isResolved.equals("0"))
                    {
                        setHighlightTextView(textView);
                    }
                    else
                    {
                        setNormalTextView(textView);
                    }
                }

                //select it if resolved and student count is 1
                if(mStrType.equals("RESOLVED") && mConcernStudentList.size() == 1)
                {
                    // The model is checked but not added to the selection lists. Because it is the
                    // only model, showFragment("1") passes this student's resolved date and
                    // comment.
                    studentModel.setIsChecked(true);
                    showFragment("1"); //Resolved
                }

                frameLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // With RESOLVED and a single student, a tap only shows the resolve
                            // view again and leaves the selection unchanged.
                            if(mStrType.equals("RESOLVED") && mConcernStudentList.size() == 1)
                            {
                                showFragment("1"); //Resolved
                            }
                            else
                            {
                                // The model is looked up by position when the tap happens, so the
                                // handler works from the current checked state rather than values
                                // captured when the tile was built.
                                KaHOStudentModel model = mConcernStudentList.get(position);
                                String isResolved = model.getIsResolved();
                                String code = model.getmStudentCode();
                                String detailid = model.getStudentConcernDetailID();

                                if(isResolved.equals("0"))
                                {
                                    boolean isCheck = model.getIsChecked();
                                    // After a resolved student was chosen, the first unresolved
                                    // tap clears every selection. isCheck is then read again and
                                    // is false, so this tap selects the student. Example: resolved
                                    // A is selected and unresolved B is tapped; everything is
                                    // cleared and B becomes the only selection.
                                    if(mIsResolveClk)
                                    {
                                        removeAllBackground();
                                        isCheck = model.getIsChecked();
                                        mIsResolveClk = false;
                                    }

                                    if(isCheck)
                                    {
                                        // ArrayList.remove with a String argument removes the
                                        // first entry equal to that value, not an index.
                                        mSelectedStudentList.remove(code);
                                        mSelectedStudentDetailIDList.remove(detailid);
                                        model.setIsChecked(false);
                                        setNormalTextView(textView);
                                    }
                                    else
                                    {
                                        mSelectedStudentList.add(code);
                                        mSelectedStudentDetailIDList.add(detailid);
                                        model.setIsChecked(true);
                                        setHighlightTextView(textView);
                                    }

                                    // The action view is shown for every unresolved tap, whether
                                    // the tap selected or deselected the student.
                                    showFragment(isResolved);
                                }
                                else
                                {
                                    // Every resolved tap clears all selections first, so at most
                                    // one resolved student is selected. Tapping the selected one
                                    // leaves none selected; tapping another leaves only that one.
                                    mIsResolveClk = true;

                                    boolean isCheck = model.getIsChecked();

                                    if (isCheck)
                                    {
                                        removeAllBackground();
                                        mSelectedStudentList.remove(code);
                                        mSelectedStudentDetailIDList.remove(detailid);
                                        model.setIsChecked(false);
                                        setNormalTextView(textView);
                                    }
                                    else
                                    {
                                        removeAllBackground();
                                        mSelectedStudentList.add(code);
                                        mSelectedStudentDetailIDList.add(detailid);
                                        model.setIsChecked(true);
                                        setHighlightTextView(textView);
                                    }

                                    showFragment(isResolved);
                                }
                            }
                        }
                        catch(Exception e)
                        {

                        }
                    }
                });

                mSelStudentLayout.addView(frameLayout);

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showFragment(String isResolved)
    {
        try
        {
            // Acts only when the fragment tagged concernDetailTag is a KaHOConcernDetailFragment;
            // otherwise this method does nothing.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("concernDetailTag");
            Bundle bundle = new Bundle();
            bundle.putString("concernObject", mConcernObj.toString());

            if(fragment instanceof KaHOConcernDetailFragment)
            {
                KaHOConcernDetailFragment detailFragment = (KaHOConcernDetailFragment) fragment;
                String comment = "";
                String date = "";

                // Recounted on every call: mResolveCnt ends as the number of unresolved students.
                // The comment and date come from the last checked model in list order, or stay
                // empty when no model is checked.
                mResolveCnt = 0;

                for(int k=0; k < mConcernStudentList.size(); k++)
                {
                    KaHOStudentModel model = mConcernStudentList.get(k);

                    if(model.getIsChecked())
                    {
                        comment = model.getResolvedComment();
                        date = model.getResolvedDate();
                    }

                    if(model.getIsResolved().equals("0"))
                    {
                        mResolveCnt++;
                    }
                }

                // An unresolved tap shows the action view. Otherwise the resolve view receives the
                // concern JSON together with ResolvedDate and ResolutionComment.
                if(isResolved.equals("0"))
                {
                    detailFragment.showActionFragment();
                }
                else
                {
                    bundle.putString("ResolvedDate", date);
                    bundle.putString("ResolutionComment", comment);
                    detailFragment.showResolveFragment(bundle);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setNormalTextView(KaHOTextView textView)
    {
        textView.setBackgroundResource(R.drawable.rounded_corner_normal_textview);
        textView.setTextColor(getResources().getColor(R.color.colorContent));
    }

    private void setHighlightTextView(KaHOTextView textView)
    {
        textView.setBackgroundResource(R.drawable.rounded_corner_highlight_textview);
        textView.setTextColor(getResources().getColor(R.color.colorHighlight));
    }

    private void removeAllBackground()
    {
        try
        {
            // Fresh lists replace the selection. Then every tile is un-highlighted and every model
            // unchecked. The casts expect each child to be the FrameLayout, LinearLayout and text
            // view nesting built by showSelectedStudents.
            mSelectedStudentList = new ArrayList<>();
            mSelectedStudentDetailIDList = new ArrayList<>();

            for(int i=0; i < mSelStudentLayout.getChildCount(); i++)
            {
                View v = mSelStudentLayout.getChildAt(i);
                FrameLayout frameLayout = (FrameLayout) v;
                LinearLayout linearLayout = (LinearLayout) frameLayout.getChildAt(0);
                KaHOTextView textView = (KaHOTextView) linearLayout.getChildAt(0);
                setNormalTextView(textView);

                // Child i is matched to model i because the tiles were added in list order.
                KaHOStudentModel model = mConcernStudentList.get(i);
                model.setIsChecked(false);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
