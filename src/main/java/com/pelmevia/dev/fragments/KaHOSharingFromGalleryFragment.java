/*
 * Lets the user share gallery files, chosen earlier, with other users. The file list arrives as a
 * JSON string argument and fills both a grid adapter and mSelFileMap. getMembers then loads the
 * user list and adds a multi-select dialog fragment whose mSelectedMap holds the chosen users.
 * postData reads both maps, checks that each is non-empty, sends user IDs, file IDs and the
 * comment through KaHObGallery, and reports success to mListener.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOSharingFromGalleryFragment extends KaHOFragment {

    private RecyclerView mRecyclerGridView;
    private SelectedFileAdapter mAdapter;
    /**
     * mSelFileArr is the parsed file list given to the adapter; mMembersArr starts empty and is
     * replaced only by a successful member fetch.
     */
    private JSONArray mSelFileArr, mMembersArr;
    /**
     * Stays null until the member response arrives, and postData treats null as no users chosen.
     */
    private KaHOMultiSelectDialogFragment mMemberFragment;
    private KaHOButton mBtnSubmit;
    private String mStrComments;
    private KaHOEditText mEditTxtComment;
    private FragmentManager mFragmentManager;
    /**
     * Map from file ID to file name; only its keys are sent.
     */
    private HashMap mSelFileMap;

    public KaHOSharingFromGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sharing_from_gallery, container, false);
        try {
            mRecyclerGridView = (RecyclerView) view.findViewById(R.id.selectedList);
            mBtnSubmit = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mEditTxtComment = (KaHOEditText) view.findViewById(R.id.txtComments);
            Bundle bundle = getArguments();
            mStrComments = "";
            mFragmentManager = getActivity().getSupportFragmentManager();
            // Starting with an empty array means the member dialog is still built, with no
            // entries, when the fetch does not succeed.
            mMembersArr = new JSONArray();
            // mSelFileMap is filled from the arguments, so it holds every selected file whether
            // or not its row has been bound.
            mSelFileMap = new HashMap();

            // Expects "SelectedFiles" to be a JSON array of objects that each hold "ID" and
            // "FileName"; a file repeated by ID becomes one map entry but two grid rows.
            mSelFileArr = new JSONArray(bundle.getString("SelectedFiles"));
            for (int i = 0; i < mSelFileArr.length(); i++) {
                JSONObject fileObj = mSelFileArr.getJSONObject(i);
                mSelFileMap.put(fileObj.getString("ID"), fileObj.getString("FileName"));
            }
            mAdapter = new SelectedFileAdapter(mSelFileArr);
            LayoutUtility.setRecyclerGridView(mRecyclerGridView, mContext, 2);
            mRecyclerGridView.setAdapter(mAdapter);

            getMembers();

            mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postData();
                }
            });
        } catch (JSONException e) {
            // Only JSONException is caught here; a bad argument string stops setup before the
            // adapter and the submit button are wired.
            e.printStackTrace();
        }
        return view;
    }

    public void getMembers() {
        try {
            final HashMap params = new HashMap();
            params.put("isHierarchy", "1");
            // Asks for the full user list with "isHierarchy" set to "1"; the answer comes back
            // through the viewHandler callback.
            KaHObCommon.getKaHObCommonInstance(mContext).getAllUsersWithGroupList(params,
                    "GetAllUserListWithGroup",
                    mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                // A response without "msg" or "code" throws here, so no member
                                // dialog is added and postData later reports that no users are
                                // selected.
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                if (msg.equals("Success")) {
                                    mMembersArr = jsonObject.getJSONArray("GetAllUserListWithGroup");
                                }

                                // Each response adds a new dialog fragment to R.id.frameLayout
                                // under the tag "membersFragment".
                                mMemberFragment = new KaHOMultiSelectDialogFragment();

                                Bundle bundle = new Bundle();
                                bundle.putString("MultiSelectArr", mMembersArr.toString());
                                mMemberFragment.setArguments(bundle);

                                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                transaction.add(R.id.frameLayout, mMemberFragment, "membersFragment");
                                transaction.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void postData() {
        try {
            final HashMap params = new HashMap();
            // Checks run in order: the member dialog exists, at least one user is selected, and at
            // least one file is left; the first check that fails shows its snackbar and nothing is
            // sent.
            if (mMemberFragment != null) {
                final HashMap mSelectedMap = mMemberFragment.mSelectedMap;
                if (mSelectedMap.size() > 0) {
                    List<String> list = new ArrayList<String>(mSelectedMap.keySet());
                    // The IDs follow the HashMap's key order, not the order in which they were
                    // selected.
                    LayoutUtility.getArrayListMultiSelectedId(params, list, "Users");

                    if (mSelFileMap.size() > 0) {
                        List<String> list1 = new ArrayList<String>(mSelFileMap.keySet());
                        LayoutUtility.getArrayListMultiSelectedId(params, list1, "File_IDs");

                        mStrComments = mEditTxtComment.getText().toString();
                        params.put("Comments", mStrComments);
                        // The progress dialog and the disabled button block a second submit until
                        // the callback undoes both.
                        KaHOUtility.showProgressDialog( mContext );
                        LayoutUtility.disableBtn( mBtnSubmit );

                        KaHObGallery.getKaHObGallery(mContext).addGalleryFileShare(params, mContext, new KaHOViewInterface() {
                            public void viewHandler(Object viewResponse) {
                                try {
                                    // Both are undone before the response is parsed, so a
                                    // malformed response still frees the button.
                                    KaHOUtility.hideProgressDialog();
                                    LayoutUtility.enableBtn( mBtnSubmit );
                                    JSONObject jsonObject = (JSONObject) viewResponse;
                                    String msg = jsonObject.getString("msg");
                                    String cusmsg = jsonObject.getString("cusmsg");
                                    if (msg.equals("Success")) {
                                        // Success is reported to mListener as "true"; otherwise
                                        // the server's "cusmsg" text is shown.
                                        mListener.OnItemClick("true");
                                    } else {
                                        KaHOUtility.showErrorMsgSnackBar( mContext, cusmsg );
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.select_file_error);
                    }
                } else {
                    KaHOUtility.showErrorMsgSnackBar( mContext, R.string.group_users_select_error );
                }
            } else {
                KaHOUtility.showErrorMsgSnackBar( mContext, R.string.group_users_select_error );
            }
        } catch (Exception e) {
            // Hides the progress dialog when the request fails to start after the dialog was
            // shown.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the selected-file JSON array; closing a row replaces selFileArr with a new
     * array and rebinds every row.
     */
    public class SelectedFileAdapter extends RecyclerView.Adapter<SelectedFileAdapter.ViewHolder> {

        public JSONArray selFileArr;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtFileName,txtFileSize;
            public ImageView imgFile, imgClose;
            public String key, value;
            public RelativeLayout attachLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                txtFileName = (KaHOTextView) itemView.findViewById(R.id.filename);
                imgClose = (ImageView) itemView.findViewById(R.id.Imgclose);
                imgFile = (ImageView) itemView.findViewById(R.id.fileImg);
                attachLayout = (RelativeLayout) itemView.findViewById(R.id.attachmentLayout);
            }
        }

        public SelectedFileAdapter(JSONArray arr) {
            this.selFileArr = arr;
        }

        /**
         * Replaces the array without notifying, so the caller must call notifyDataSetChanged to
         * refresh the grid.
         */
        public void setData(JSONArray arr) {
            this.selFileArr = arr;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_sharing_from_gallery_selected_files, parent, false);

            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // Visibility is restored because a recycled holder may be one whose row was hidden
                // by its close button.
                holder.attachLayout.setVisibility(View.VISIBLE);
                JSONObject jObj = selFileArr.getJSONObject(position);
                final String fileName = jObj.getString("FileName");
                String fileType = MediaUtility.checkFileType(fileName);
                final String repoID = jObj.getString("ID");
                // Binding records the file's ID in mSelFileMap again, and postData sends the IDs
                // in that map. Removing a row takes its ID back out.
                mSelFileMap.put(repoID, fileName);
                ValidateUtility.checkDescIsEmpty(holder.txtFileName,fileName );
                // The type worked out from the file name picks the row's icon.
                MediaUtility.setAttachmentByType(fileType, holder.imgFile, mContext);

                holder.imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Example: with files A, B, C at positions 0 to 2, closing B removes
                            // B's ID from mSelFileMap and index 1 from the array; the full refresh
                            // then rebinds A and C at 0 and 1, so each close listener holds an
                            // up-to-date position.
                            holder.attachLayout.setVisibility(View.GONE);
                            holder.txtFileName.setText("");
                            mSelFileMap.remove(repoID);
                            selFileArr = KaHOUtility.removeJsonObjectAtJsonArrayIndex(selFileArr, position);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Return the number of selected files (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Sets how many rows the grid shows; the count drops by one each time a row is closed.
            return selFileArr.length();
        }
    }
}
