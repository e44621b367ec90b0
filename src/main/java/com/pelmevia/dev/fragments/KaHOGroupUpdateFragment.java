/*
 * Edits an existing group. The group JSON passed in the fragment arguments supplies its id and
 * name, and a details request returns users flagged as in the group or not, which become checkable
 * KaHOGroupModel rows. Tapping a row flips its checked flag and rebinds the list so the colors
 * follow. The update button collects the checked rows, validates the name and member count, and
 * sends the group id, name and user codes through KaHObGroup; a success reply shows the server
 * message and reports "true" to mListener. The adapter, the touch handler and the selection step
 * all share mGroupList, so its indices match adapter positions.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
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
import com.pelmevia.dev.managerclasses.KaHObGroup;
import com.pelmevia.dev.models.KaHOGroupModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOGroupUpdateFragment extends KaHOFragment {

    /**
     * Group JSON from the GroupObject argument; only Group_Id and Group_Name are read from it.
     */
    private JSONObject mJsonObj;
    private KaHOGroupUpdateListAdapter mAdapter;
    private RecyclerView mRecyclerListView;
    /**
     * Checked rows, rebuilt from mGroupList by getSelectedMembers on every update attempt.
     */
    private ArrayList<KaHOGroupModel> mSelectedTeachers;
    /**
     * Every user returned by the details request, in response order; the adapter holds this same
     * list.
     */
    private ArrayList<KaHOGroupModel> mGroupList;
    private FragmentManager mFragmentManager;
    private KaHOEditText mEdtTxt;
    private KaHOTextView mTxtView;
    private KaHOButton mBtnUpdate;
    private ProgressBar mProgressbar;
    /**
     * Raw GetGroupDetails array from the last successful details response.
     */
    private JSONArray mAllUsersArr;
    /**
     * Id of the group being edited; stays null when the fragment has no arguments.
     */
    private String mStrGrpID;
    /**
     * Set to the host activity in onCreateView; every later method and the adapter use it for
     * resources, images and messages.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_update, container, false);

        try{

            mEdtTxt = (KaHOEditText)view.findViewById(R.id.txtEditName);
            mRecyclerListView = (RecyclerView)view.findViewById(R.id.List);
            mTxtView = (KaHOTextView)view.findViewById(R.id.txtGrpName);
            mBtnUpdate = (KaHOButton)view.findViewById(R.id.btnUpdate);
            mProgressbar = (ProgressBar)view.findViewById(R.id.progress_bar);
            mContext = getActivity();

            // Creates the empty lists before the adapter is built, so the adapter starts out
            // holding mGroupList itself.
            initializeListView();
            mAdapter = new KaHOGroupUpdateListAdapter(mGroupList);
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
            mRecyclerListView.setAdapter(mAdapter);
            mFragmentManager = getActivity().getSupportFragmentManager();

            Bundle args = getArguments();
            // Without arguments no details are fetched and mGroupList stays empty, so every update
            // attempt ends in one of the two error messages.
            if (args != null) {
                // A missing or malformed GroupObject throws here; the catch below swallows it and
                // the fragment still returns its view, with no details loaded.
                mJsonObj = new JSONObject(getArguments().getString("GroupObject"));
                mStrGrpID = mJsonObj.getString("Group_Id");
                mEdtTxt.setText(mJsonObj.getString("Group_Name"));
                getGroupDetail();
            }

            mBtnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateGroup();
                }
            });

            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),mRecyclerListView,
                    new KaHOIRecyclerViewItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            KaHOGroupModel groupModel = mGroupList.get(position);
                            // Flips the stored flag and the tapped checkbox, then
                            // notifyDataSetChanged rebinds every row so background and text colors
                            // match the new flag.
                            if(groupModel.getIsChecked()) {
                                groupModel.setIsChecked(false );
                                KaHOCheckBox chkuser = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
                                chkuser.setChecked(false);
                                mAdapter.notifyDataSetChanged();
                            }else {
                                groupModel.setIsChecked(true );
                                KaHOCheckBox chkuser = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
                                chkuser.setChecked(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        @Override
                        public void onLongClick(View view, int position) {
                        }
                    }));

        }catch (Exception ex){
            ex.getMessage();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void initializeListView(){
        mAllUsersArr = new JSONArray();
        mSelectedTeachers = new ArrayList<KaHOGroupModel>();
        mGroupList = new ArrayList<KaHOGroupModel>();
        mRecyclerListView.setVisibility(View.GONE);
    }



    private void updateGroup(){
        // Runs first so the member count check below sees the current checkbox state.
        getSelectedMembers();

        String groupName = mEdtTxt.getText().toString();

        // An empty name fails before the selection is looked at; after that, at least one checked
        // user is required.
        if(groupName.equals("")) {
            KaHOUtility.showErrorMsgSnackBar(mContext,mContext.getString(R.string.group_name_fail));
            return;
        }else if (mSelectedTeachers.size()>0){

            HashMap<String,String> params = new HashMap<String,String>();
            params.put("Group_Id",mStrGrpID);
            params.put("Group_Name",groupName);

            // Each member is sent under an indexed key; for example, two checked users with codes
            // A and B give Users[0]=A and Users[1]=B.
            for (int i=0;i < mSelectedTeachers.size();i++){
                KaHOGroupModel groupModel = mSelectedTeachers.get(i);
                String members = groupModel.getUserCode();
                params.put("Users["+i+"]",members);
            }

            // The callback hides this dialog first thing, and again if parsing the reply fails.
            KaHOUtility.showProgressDialog(mContext);
            KaHObGroup.getKaHObGroup(mContext).updateGroup(params, mContext,
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try{
                                KaHOUtility.hideProgressDialog();
                                JSONObject responseObject = (JSONObject)viewResponse;
                                String msg = responseObject.getString("msg");
                                String cusmsg = responseObject.getString("cusmsg");

                                // Success here depends on msg alone; code is not checked, unlike
                                // in getGroupDetail.
                                if(msg.equals("Success")) {
                                    KaHOUtility.showToast(mContext,cusmsg);
                                    // Tells the host, through the listener field of the base
                                    // fragment, that the update succeeded.
                                    mListener.OnItemClick("true");
                                }else{
                                    KaHOUtility.showErrorMsgSnackBar(mContext,cusmsg);
                                }
                            }catch (Exception ex){
                                KaHOUtility.hideProgressDialog();
                            }
                        }
                    });
        }else {
            KaHOUtility.showErrorMsgSnackBar(mContext, mContext.getString(R.string.group_select_member_fail));
            return;
        }
    }

    private void getSelectedMembers(){
        // Starts a fresh list on each call so earlier attempts leave no duplicates.
        mSelectedTeachers = new ArrayList<KaHOGroupModel>();
        for(int i=0; i < mGroupList.size(); i++){
            KaHOGroupModel groupModel = mGroupList.get(i);
            if(groupModel.getIsChecked()) {
                mSelectedTeachers.add(groupModel);
            }
        }
    }

    public void getGroupDetail() {
        try{
            // The callback hides it again; a non-success reply only hides the bar and leaves the
            // list hidden.
            mProgressbar.setVisibility(View.VISIBLE);
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("Group_Id",mStrGrpID);

            KaHObGroup.getKaHObGroup(mContext).getGroupDetails(params,mContext,
                    new KaHOViewInterface(){
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try{
                                mProgressbar.setVisibility(View.GONE);
                                JSONObject jsonObject = (JSONObject)viewResponse;
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");

                                // Both msg and code must match; on success the rows are built and
                                // the list, hidden since initializeListView, is shown.
                                if(msg.equals("Success") && code.equals("SUC001")) {
                                    mAllUsersArr = jsonObject.getJSONArray("GetGroupDetails");
                                    generateGroupModel();
                                    mRecyclerListView.setVisibility(View.VISIBLE);
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
            );
        }catch (Exception ex){
            mProgressbar.setVisibility(View.GONE);
            ex.printStackTrace();
        }
    }

    private void generateGroupModel(){

        try{

            // Appends to mGroupList without clearing it; one details request per onCreateView
            // keeps the rows unique.
            for (int i = 0 ; i < mAllUsersArr.length() ; i++) {
                JSONObject grpObject = mAllUsersArr.getJSONObject(i);
                String inGroup = grpObject.getString("InGroup");
                KaHOGroupModel model = new KaHOGroupModel();
                model.setName(grpObject.getString("User_Name"));
                model.setUserCode(grpObject.getString("User_Code"));
                model.setPhoto(grpObject.getString("Photo"));
                model.setPhotoPath(grpObject.getString("Photo_Path"));
                model.setInGroup(inGroup);

                // InGroup "0" leaves the row unchecked; any other value, such as "1", starts it
                // checked.
                if(inGroup.equals("0")){
                    model.setIsChecked(false);
                }else{
                    model.setIsChecked(true);
                }

                mGroupList.add(model);
            }
            // The adapter already holds mGroupList, so setData hands it the same list and the
            // notify is what redraws the rows. A missing key in any user object throws before this
            // line and skips the redraw.
            showList();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showList(){
        mAdapter.setData(mGroupList);
        mAdapter.notifyDataSetChanged();
    }

    public class KaHOGroupUpdateListAdapter extends RecyclerView.Adapter<KaHOGroupUpdateListAdapter.ViewHolder> {

        ArrayList<KaHOGroupModel> mTeacherList;

        public KaHOGroupUpdateListAdapter(ArrayList<KaHOGroupModel> arrList) {
            this.mTeacherList = arrList;
        }

        public void setData(ArrayList<KaHOGroupModel> arrList) {
            this.mTeacherList = arrList;
        }

        @Override
        public KaHOGroupUpdateListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                       int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_group_detail_edit, parent, false);
            return new KaHOGroupUpdateListAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(KaHOGroupUpdateListAdapter.ViewHolder holder, int position) {
            try {
                // Colors are reset to the unselected defaults on every bind because row views are
                // recycled; a checked row then overrides them.
                holder.chkSelect.setVisibility(View.VISIBLE);
                KaHOGroupModel groupModel = mTeacherList.get(position);
                holder.txtName.setText(groupModel.getName());
                // Loads the user's picture from the network path stored in Photo_Path.
                LayoutUtility.setNetWorkImage(holder.imgImage,  mContext, groupModel.getPhotoPath());
                holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));

                if(groupModel.getIsChecked()) {
                    holder.chkSelect.setChecked(true);
                    holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                    holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));
                }else {
                    holder.chkSelect.setChecked(false);
                }

            } catch (Exception ex) {
                // Binding errors are logged under the tag Exception with an empty message, and the
                // row keeps whatever was already set.
                Log.d("Exception", "");
            }
        }

        @Override
        public int getItemCount() {
            return mTeacherList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOCheckBox chkSelect;
            public KaHOTextView txtName;
            public KaHOCircularImageView imgImage;
            public LinearLayout mainLayout;

            public ViewHolder(View view) {
                super(view);
                chkSelect = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
                txtName = (KaHOTextView) view.findViewById(R.id.textName);
                imgImage = (KaHOCircularImageView) view.findViewById(R.id.imgStudentPic);
                mainLayout = (LinearLayout)view.findViewById(R.id.groupLayout);
            }
        }
    }
}
