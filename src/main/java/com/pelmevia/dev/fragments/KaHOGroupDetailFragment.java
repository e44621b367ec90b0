/*
 * Shows the members of one group and lets the group's creator edit or delete it. onCreateView
 * reads a JSON group from the "GroupObject" argument, keeps its id and creator, and requests the
 * group details. Rows of the reply with InGroup "1" go into the member list, and the first row's
 * Group_Name becomes the title. The options menu appears only when the creator matches the
 * logged-in user. Edit starts the update activity with request code 2, and a RESULT_OK result
 * refreshes both the group activity's list and this one. Delete asks for confirmation, calls the
 * delete service and signals success through mListener.
 */
package com.pelmevia.dev.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOGroupActivity;
import com.pelmevia.dev.activities.KaHOGroupUpdateActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObGroup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOGroupDetailFragment extends KaHOFragment {

    private KaHOTextView mTxtView;
    private String mStrGrpID;
    private FragmentManager mFragmentManager;
    /**
     * Every row the details call returns, members or not.
     */
    private JSONArray mAllUsersArr;
    /**
     * Rows with InGroup "1". Each reply appends to this array, so initializeListView must reset it
     * before any re-fetch, or the members show up twice.
     */
    private JSONArray mGroupMembersArr;
    private KaHOGroupDetailListAdapter mAdapter;
    /**
     * The group object from the arguments, passed unchanged to the update activity.
     */
    private JSONObject mJsonObj;
    private String mStrGroupName;
    /**
     * Compared with the logged-in user code in onCreateOptionsMenu to decide whether the menu is
     * shown.
     */
    private String mStrCreatedBy;
    private ProgressBar mProgressbar;
    private RecyclerView mRecyclerListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_update_group_detail, container, false);

        mTxtView = (KaHOTextView) view.findViewById(R.id.txtGrpName);
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.List);
        mTxtView = (KaHOTextView) view.findViewById(R.id.txtGrpName);
        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // Must run before the adapter is built, since the adapter is constructed with
        // mGroupMembersArr; it also hides the list until a successful reply.
        initializeListView();
        mFragmentManager = getActivity().getSupportFragmentManager();

        mAdapter = new KaHOGroupDetailListAdapter(mGroupMembersArr);
        LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
        mRecyclerListView.setAdapter(mAdapter);

        try {
            Bundle bundle = getArguments();

            // With no arguments, no id is set and no request is made. mStrCreatedBy then stays
            // null, so the equals in onCreateOptionsMenu throws, the exception is caught and no
            // menu is shown.
            if (bundle != null) {
                mJsonObj = new JSONObject(bundle.getString("GroupObject"));
                mStrGrpID = mJsonObj.getString("Group_Id");
                mStrCreatedBy = mJsonObj.getString("Created_By_User");
                getGroupDetail();
            }

        } catch (Exception ex) {

        }

        return view;
    }

    private void initializeListView() {

        mAllUsersArr = new JSONArray();
        mGroupMembersArr = new JSONArray();

        mRecyclerListView.setVisibility(View.GONE);

    }

    /**
     * Shows the spinner and posts the group id. The callback hides the spinner before parsing, so
     * it goes away even if the reply can't be read.
     */
    public void getGroupDetail() {
        try {

            mProgressbar.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<>();
            params.put("Group_Id", mStrGrpID);

            KaHObGroup.getKaHObGroup(mContext).getGroupDetails(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mProgressbar.setVisibility(View.GONE);

                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");

                        // Both msg and code must match; otherwise the list stays hidden and the
                        // spinner is simply removed.
                        if (msg.equals("Success") && code.equals("SUC001")) {

                            mRecyclerListView.setVisibility(View.VISIBLE);

                            mAllUsersArr = jsonObject.getJSONArray("GetGroupDetails");
                            JSONObject jsonObj;

                            for (int i = 0; i < mAllUsersArr.length(); i++) {
                                jsonObj = mAllUsersArr.getJSONObject(i);
                                // The title comes from the first row only; an empty array leaves
                                // mStrGroupName as it was (null on the first load) and that is
                                // what setText receives.
                                if (i == 0) {
                                    mStrGroupName = jsonObj.getString("Group_Name");
                                }

                                // getString coerces a numeric 1 to "1" as well. Example: rows with
                                // InGroup "1", "0", "1" give two members.
                                if (jsonObj.getString("InGroup").equals("1")) {
                                    mGroupMembersArr.put(jsonObj);
                                }
                            }

                            mTxtView.setText(mStrGroupName);
                            // showList hands the adapter this same array, which matters after
                            // initializeListView has replaced it with a new instance.
                            showList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if the request can't be set up; once a reply arrives, the callback
            // hides the spinner itself.
            mProgressbar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void showList() {
        try {
            mAdapter.setData(mGroupMembersArr);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the creator gets the edit and delete items; the super call also runs only in that case.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        try {
            if (mStrCreatedBy.equals(KaHOAppController.getLoggedInUserCode())) {
                inflater.inflate(R.menu.group_update_menu, menu);
                super.onCreateOptionsMenu(menu, inflater);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());

        // Request code 2 matches the startActivityForResult call for the edit item; any other
        // result is ignored.
        if (requestCode == 2 && resultCode == getActivity().RESULT_OK) {
            try {
                // Refreshes the group activity's list, clears both arrays so the appended members
                // don't repeat, then fetches again.
                KaHOGroupActivity.refreshList();

                initializeListView();
                getGroupDetail();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true for the two items handled here; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.editGroup:
                Intent intent = new Intent(mContext, KaHOGroupUpdateActivity.class);
                intent.putExtra("GroupObject", mJsonObj.toString());
                startActivityForResult(intent, 2);
                break;

            case R.id.deleteGroup:
                confirmDelete();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Nothing happens until the user picks an option: "Yes" runs deleteGroup, and "No" only
     * dismisses the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setMessage("Are you sure you want to delete this group?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                deleteGroup();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The progress dialog is closed first in the callback. On "Success", it shows cusmsg and
     * passes "true" to the inherited mListener. Any other msg shows only cusmsg. If the reply
     * can't be read, the group_delete_fail string is shown instead.
     */
    private void deleteGroup() {
        KaHOUtility.showProgressDialog(mContext);

        HashMap<String, String> params = new HashMap<>();
        params.put("Group_Id", mStrGrpID);

        KaHObGroup.getKaHObGroup(mContext).deleteGroup(params, mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                KaHOUtility.hideProgressDialog();
                JSONObject responseObject = (JSONObject) viewResponse;
                try {
                    String msg = responseObject.getString("msg");
                    String cusmsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");

                    if (msg.equals("Success")) {
                        KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                        mListener.OnItemClick("true");
                    } else {
                        KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                    }

                } catch (Exception ex) {
                    KaHOUtility.showErrorMsgSnackBar(mContext, mContext.getString(R.string.group_delete_fail));
                }
            }
        });
    }

    /**
     * Binds each member's User_Name and Photo_Path into a template_group_detail_list row. It keeps
     * a reference to the array, so setData must be followed by notifyDataSetChanged.
     */
    public class KaHOGroupDetailListAdapter extends RecyclerView.Adapter<KaHOGroupDetailListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public KaHOGroupDetailListAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray) {
            this.mJSONArr = jsonArray;
        }

        @Override
        public KaHOGroupDetailListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_group_detail_list, parent, false);
            KaHOGroupDetailListAdapter.ViewHolder viewHolder = new KaHOGroupDetailListAdapter.ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(KaHOGroupDetailListAdapter.ViewHolder holder, int position) {
            try {
                JSONObject obj = mJSONArr.getJSONObject(position);
                holder.txtName.setText(obj.getString("User_Name"));
                String photoURL = obj.getString("Photo_Path");

                // A missing User_Name or Photo_Path throws before this line, and the catch leaves
                // the row's image unset.
                LayoutUtility.setNetWorkImage(holder.imageView, mContext, photoURL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        /**
         * Looks up the row's checkbox, name, picture and progress bar once per inflated row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOCheckBox chkSelect;
            public KaHOTextView txtName;
            public KaHOCircularImageView imageView;
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                chkSelect = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
                txtName = (KaHOTextView) view.findViewById(R.id.textName);
                imageView = (KaHOCircularImageView) view.findViewById(R.id.imgStudentPic);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
    }
}
