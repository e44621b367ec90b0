/*
 * Shows completed quality checks one student at a time, paging through the entries returned for a
 * Quality_Aspect_ID. onCreateView reads the ID from the "QualityObject" argument, wires the
 * previous and next buttons, and requests the details. The callback stores the entries in
 * mTemplateArr. showList draws the entry at mIndx: the counter, the student's name and photo, and
 * a form built by LayoutUtility from the entry's XML_Data. The button handlers and showList share
 * mIndx and the buttons' visibility: each handler makes the opposite button visible, and showList
 * hides the button at a reached end.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObQualityCheck;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOQualityCheckListDetailFragment extends KaHOFragment {

    private JSONObject mSelObj;
    private JSONArray mTemplateArr;
    private String mStrQualityAspectID, mStrStudentName, mStrStudentCode;
    private KaHOTextView mTxtName, mTxtPageCnt, mNextBtn, mPrevBtn;
    /**
     * Zero-based position of the shown entry in mTemplateArr.
     */
    private int mIndx;
    private LinearLayout mMainLayout, mLayout;
    private KaHOCircularImageView mImgStudent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quality_check_list_detail, container, false);

        try{
            mNextBtn = (KaHOTextView)view.findViewById(R.id.BtnNext);
            mPrevBtn = (KaHOTextView) view.findViewById(R.id.BtnPrev);
            mTxtPageCnt = (KaHOTextView) view.findViewById(R.id.pageCnt);
            mTxtName = (KaHOTextView) view.findViewById(R.id.textName);
            mMainLayout = (LinearLayout) view.findViewById(R.id.dynamicLayout);
            mLayout = (LinearLayout) view.findViewById(R.id.layout);
            mImgStudent = (KaHOCircularImageView) view.findViewById(R.id.imgStudentPic);

            // The reset runs before the ID is read from the arguments, so the blank ID it sets is
            // overwritten.
            initialize();
            Bundle bundle = getArguments();

            mSelObj = new JSONObject(bundle.getString("QualityObject"));
            mStrQualityAspectID = mSelObj.getString("Quality_Aspect_ID");
            //Set Hide for topbar prev button
            mPrevBtn.setVisibility(View.GONE);

            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The handler does not check bounds and relies on showList hiding next on
                        // the last entry. Example with three entries: indexes 0, 1 and 2 show "1
                        // of 3", "2 of 3" and "3 of 3", and next disappears at 2.
                        mIndx += 1;
                        mPrevBtn.setVisibility(View.VISIBLE);
                        showList(mIndx);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            mPrevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Next must be shown again here because showList only hides buttons and
                        // never shows them.
                        mIndx -= 1;
                        mNextBtn.setVisibility(View.VISIBLE);
                        showList(mIndx);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            getQualityDetail();

        }catch (JSONException ex){
            ex.printStackTrace();
        }

        return view;
    }

    private void initialize() {

        mTemplateArr = new JSONArray();
        mIndx = 0;
        mStrQualityAspectID = "";
    }

    private void getQualityDetail() {
        try {

            HashMap<String, String> qualityDetailMap = new HashMap<>();
            qualityDetailMap.put("Quality_Aspect_ID", mStrQualityAspectID);

            KaHObQualityCheck.getKaHObQuality(mContext).getQualityDetail(qualityDetailMap, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject Obj = (JSONObject) viewResponse;

                    try {
                        // Any msg other than "Success" leaves the page empty.
                        if (Obj.getString("msg").equals("Success")) {

                            mTemplateArr = Obj.getJSONArray("GetQualityDetail");
                            // Draws the entry at mIndx, which is 0 on the first load.
                            showList(mIndx);

                        }
                    } catch (Exception e) {
                        KaHOUtility.hideProgressDialog();

                    }
                }
            });

        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    private void showList(int indx){

        try{

            int iTemplateCount = mTemplateArr.length();
            // A count of zero still yields the text "1 of 0", but the branch below hides the
            // counter.
            mTxtPageCnt.setText(String.valueOf(indx + 1) + " of " + String.valueOf(iTemplateCount));

            // A single entry or none hides all paging controls. Otherwise only the button at the end
            // that has been reached is hidden.
            if (iTemplateCount <= 1) {
                mNextBtn.setVisibility(View.GONE);
                mPrevBtn.setVisibility(View.GONE);
                mTxtPageCnt.setVisibility(View.GONE);
            }
            else if(indx==0){
                mPrevBtn.setVisibility(View.GONE);
            }
            else if(iTemplateCount==indx+1){
                mNextBtn.setVisibility(View.GONE);
            }

            // If there is no entry at this index, for example after an empty response,
            // optJSONObject returns null. The form is then cleared and the next read throws into
            // the catch.
            JSONObject innerObj = mTemplateArr.optJSONObject(indx);
            mMainLayout.removeAllViews();

            mStrStudentName = innerObj.optString("Student_Name");

            String photoPath = innerObj.optString("Photo_Path");

            mTxtName.setText(mStrStudentName);

            LayoutUtility.setNetWorkImage(mImgStudent, mContext, photoPath);

            // Each entry must hold XML_Data with a Data array. If it is missing, the catch logs it
            // after the name and photo are set and the form is cleared.
            JSONArray userInputArray = innerObj.optJSONObject("XML_Data").optJSONArray("Data");

            // Rebuilds the form inside mMainLayout, which was emptied above, from this entry's
            // Data array.
            LayoutUtility.generateQualityForm(userInputArray, mContext, mMainLayout, true, false);

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
