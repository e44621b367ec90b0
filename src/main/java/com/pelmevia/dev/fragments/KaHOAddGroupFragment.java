/*
 * Builds a screen for creating a group from a name field, a submit button and a member picker that
 * is added only after the user list comes back from the server. onCreateView wires the views and
 * starts getUsersList, whose callback creates the KaHOMultiSelectDialogFragment in
 * R.id.frameLayout. Until that callback runs, mMemberFragment stays null and submitting only shows
 * the select-users error. postData then reads the picker's mSelectedMap, checks the selection and
 * the name, and sends them with addGroup. The outcome is reported through a toast and mListener,
 * or through a snackbar.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOAddGroupFragment extends KaHOFragment {

    private KaHOEditText mEditTxtName;
    private KaHOButton mSubmitButton;
    private KaHOMultiSelectDialogFragment mMemberFragment;
    private FragmentManager mFragmentManager;
    /**
     * Sent as Group_Id; it is set to an empty string in onCreateView and is not changed anywhere
     * else in this class.
     */
    private String mStrGroupId;
    /**
     * User list from the server, passed to the picker as a JSON string; it stays an empty array
     * when the request does not succeed.
     */
    private JSONArray mUsersArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_group,container,false);
        try{
            mEditTxtName = (KaHOEditText) view.findViewById(R.id.txtName);
            mSubmitButton = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mUsersArr = new JSONArray();
            mStrGroupId = "";
            mFragmentManager = getActivity().getSupportFragmentManager();

        }catch (Exception e){
            e.printStackTrace();
        }
        // The click is routed on whether the picker exists yet: null means the users response has
        // not arrived, so no members can have been chosen.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMemberFragment !=null) {
                    postData();
                }
                else{
                    KaHOUtility.showErrorMsgSnackBar(mContext,R.string.group_users_select_error);
                }
            }
        });
        getUsersList();
        return view;
    }


    public void getUsersList() {
        try{
            HashMap params = new HashMap();
            KaHObCommon.getKaHObCommonInstance(mContext).getAllUserList(params,mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.optString("msg");
                        String code = jsonObject.optString("code");
                        // Both values must match, otherwise mUsersArr keeps its previous value;
                        // the picker below is still created, for example with an empty list when
                        // the first load fails.
                        if(msg.equals("Success") && code.equals("SUC001")) {
                            mUsersArr = jsonObject.getJSONArray("GetUserList");
                        }
                        mMemberFragment = new KaHOMultiSelectDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("MultiSelectArr",mUsersArr.toString());
                        mMemberFragment.setArguments(bundle);
                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                        transaction.add(R.id.frameLayout,mMemberFragment,"membersFragment");
                        // commitAllowingStateLoss lets the add go through even if the callback
                        // arrives after the activity has saved its state, though the add may then
                        // be lost on restore.
                        transaction.commitAllowingStateLoss();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public void postData(){
        try{
                    HashMap params = new HashMap();
                    // Live reference to the picker's selections; only its keys are used here.
                    HashMap mSelectedMap = mMemberFragment.mSelectedMap;
                    if(mSelectedMap.size()>0) {

                        List keyset = new ArrayList(mSelectedMap.keySet());
                        // Fills params with the selected keys under the Users name before the
                        // group fields are added.
                        LayoutUtility.getArrayListMultiSelectedId(params, keyset, "Users");
                        String strName = mEditTxtName.getText().toString();
                        // Members are checked before the name, so with nothing selected and an
                        // empty name the users error is the one shown.
                        if (strName.equals("")) {
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.group_name_error);

                        } else {
                            params.put("Group_Name", strName);
                            params.put("Group_Id", mStrGroupId);
                            KaHOUtility.showProgressDialog(mContext);
                            // The button stays disabled until the response arrives, so a second
                            // submit can't be sent while the request is in flight.
                            LayoutUtility.disableBtn(mSubmitButton);

                            KaHObGroup.getKaHObGroup(mContext).addGroup(params, mContext, new KaHOViewInterface() {
                                @Override
                                public void viewHandler(Object viewResponse) {
                                    try {
                                        KaHOUtility.hideProgressDialog();
                                        // Progress and button are restored before parsing, so a
                                        // response missing msg, cusmsg or code, which makes
                                        // getString throw, still leaves the button usable.
                                        LayoutUtility.enableBtn(mSubmitButton);
                                        JSONObject jsonObject = (JSONObject) viewResponse;
                                        String msg = jsonObject.getString("msg");
                                        String cusmsg = jsonObject.getString("cusmsg");
                                        String code = jsonObject.getString("code");

                                        if(msg.equals("Success") && code.equals("SUC001")){
                                            KaHOUtility.showToast(mContext, cusmsg);
                                            // Passes "true" to the host listener to report that
                                            // the group was added.
                                            mListener.OnItemClick("true");
                                        }
                                        else{
                                            KaHOUtility.showErrorMsgSnackBar(mContext,cusmsg);
                                        }
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }else{
                        KaHOUtility.showErrorMsgSnackBar(mContext,R.string.group_users_select_error);

                    }


        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
