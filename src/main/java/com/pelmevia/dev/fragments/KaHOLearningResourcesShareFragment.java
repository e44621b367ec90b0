/*
 * Collects files, member recipients, a title and a description, then sends them as a
 * learning-resource share request. When the view is built, getMembers fetches the user and group
 * list and adds a multi-select fragment for choosing members. The attachment menu item starts the
 * file repository activity for a result, and the returned files are shown in a selected-files
 * fragment. On submit, the file selection is read from that fragment into mSelectedFilesMap.
 * postData then checks the title, description and members, and posts Users, FileIDs, Title and
 * Description.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOLRFilesRepoListActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObLearningResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOLearningResourcesShareFragment extends KaHOFragment
{

    /**
     * Both fields are read only inside postData, when the request is being built.
     */
    private KaHOEditText mEditTxtTitle, mEditTxtDesc;
    private KaHOButton mSubmitBtn;
    private String mStrTitle, mStrDesc;
    private KaHOSelectedFileFragment mSelectedFileFragment;
    private KaHOMultiSelectDialogFragment mMemberFragment;
    /**
     * Starts as an empty array, so the member dialog still receives "[]" if the member request
     * does not succeed.
     */
    private JSONArray mMembersArr;
    private FragmentManager mFragmentManager;
    /**
     * Shared selection map: it is sent to the repository activity as "addedFiles" and replaced
     * with the selected-files fragment's map on each submit; its keys become FileIDs.
     */
    private HashMap mSelectedFilesMap;
    private Dialog mFileListDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_learning_resources_share, container, false);

        try
        {
            mEditTxtTitle = (KaHOEditText) view.findViewById(R.id.txtTitle);
            mEditTxtDesc = (KaHOEditText) view.findViewById(R.id.txtDesc);
            mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            // Uses the activity's fragment manager, so the member and file fragments are added to
            // containers in the activity layout rather than as child fragments.
            mFragmentManager = getActivity().getSupportFragmentManager();
            mMembersArr = new JSONArray();
            mSelectedFilesMap = new HashMap();

            mSubmitBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (mSelectedFileFragment != null)
                        {
                            // Copies the fragment's map into the field before postData runs,
                            // because postData builds FileIDs from this field and not from the
                            // fragment.
                            mSelectedFilesMap = mSelectedFileFragment.mSelectedFilesMap;
                            if ((mSelectedFilesMap.size() > 0) && (mSelectedFilesMap != null))
                            {
                                postData();
                            } else
                            {
                                // The file fragment exists but no files are selected, so the same
                                // error is shown as when no file was ever picked.
                                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.select_file_err);
                            }
                        } else
                        {
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.select_file_err);
                        }
                    } catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // Starts loading members as soon as the view exists; until the reply arrives,
            // mMemberFragment is null and postData treats this as no members selected.
            getMembers();
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.setActivityTag(getActivity().getLocalClassName());
        // Cancelled or failed picks are ignored, so the current file list stays as it was.
        if (resultCode == Activity.RESULT_OK)
        {
            // 11 is the request code used when picking files from the repository list
            if (requestCode == 11)
            {
                try
                {
                    showSelectedFiles(data);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void getMembers()
    {
        try
        {
            final HashMap params = new HashMap();
            params.put("isHierarchy", "1");
            // isHierarchy=1 is sent as the only request parameter. The member fragment is created
            // inside this callback, so it exists only after a reply is handled.
            KaHObCommon.getKaHObCommonInstance(mContext).getAllUsersWithGroupList(params, "GetAllUserListWithGroup", mContext, new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    try
                    {
                        JSONObject reply = (JSONObject) viewResponse;
                        final String msg = reply.getString("msg");
                        final String code = reply.getString("code");
                        // Both msg "Success" and code "SUC001" must match; otherwise mMembersArr
                        // keeps its earlier value and the dialog is built from that.
                        if (msg.equals("Success") && code.equals("SUC001"))
                        {
                            mMembersArr = reply.getJSONArray("GetAllUserListWithGroup");
                        }

                        // A missing "msg" or "code" key makes getString throw, which skips this
                        // block, so no member fragment is added.
                        mMemberFragment = new KaHOMultiSelectDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("MultiSelectArr", mMembersArr.toString());
                        mMemberFragment.setArguments(args);
                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                        transaction.add(R.id.frameLayout, mMemberFragment, "membersFragment");
                        transaction.commit();

                    } catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    private void postData()
    {
        // Filled by LayoutUtility with the Users and FileIDs entries before Title and Description
        // are added.
        HashMap postMap = new HashMap<>();
        this.mStrTitle = this.mEditTxtTitle.getText().toString();
        this.mStrDesc = this.mEditTxtDesc.getText().toString();
        // Only an empty string is rejected; whitespace-only text passes both checks.
        if (this.mStrTitle.equals(""))
        {
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.lr_title_err);
        } else if (this.mStrDesc.equals(""))
        {
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.lr_desc_err);
        } else
        {
            // Falls back to an empty map when the member list has not loaded, so the
            // lr_share_member_error message is shown instead of a null dereference.
            final HashMap mSelectedMap = this.mMemberFragment == null ? new HashMap() : this.mMemberFragment.mSelectedMap;
            if (mSelectedMap.size() == 0)
            {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.lr_share_member_error);
            } else
            {
                // The keys of the member fragment's selection map are sent as the user IDs; the
                // map's values are not used here.
                List<String> mulList = new ArrayList<>(mSelectedMap.keySet());
                LayoutUtility.getArrayListMultiSelectedId(postMap, mulList, "Users");
                List<String> fileList = new ArrayList<>(mSelectedFilesMap.keySet());
                LayoutUtility.getArrayListMultiSelectedId(postMap, fileList, "FileIDs");
                postMap.put("Title", this.mStrTitle);
                postMap.put("Description", this.mStrDesc);
                // The dialog stays visible until the reply callback runs; it is hidden first in
                // that callback so that it also closes when parsing fails.
                KaHOUtility.showProgressDialog(mContext);
                KaHObLearningResources.getLRInstance(mContext).shareLearningResource(postMap, "AddLearningResource", getActivity(), new KaHOViewInterface()
                {
                    @Override
                    public void viewHandler(Object viewResponse)
                    {
                        try
                        {
                            KaHOUtility.hideProgressDialog();
                            JSONObject reply = (JSONObject) viewResponse;
                            final String msg = reply.getString("msg");
                            // getString throws if "cusmsg" is missing, even on success, which
                            // sends control to the catch and shows the generic share error.
                            final String cusMsg = reply.getString("cusmsg");
                            final String code = reply.getString("code");
                            if (msg.equals("Success") && code.equals("SUC001"))
                            {
                                KaHOUtility.showToast(mContext, "Thank you " + KaHOAppController.getLoggedInUserName());
                                // Reports success to the host through the listener with the string
                                // "true"; no local state is reset here.
                                mListener.OnItemClick("true");
                            } else
                            {
                                KaHOUtility.showErrorMsgSnackBar(mContext, cusMsg);
                            }
                        } catch (final Exception e)
                        {
                            // Any parse or cast failure in the reply ends here, after the progress
                            // dialog has already been hidden.
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.lr_share_resource_error);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected, so the attachment item would not appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.attachment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            switch (item.getItemId())
            {
                case R.id.attachment:
                    Intent intent = new Intent(getActivity(), KaHOLRFilesRepoListActivity.class);
                    intent.putExtra("addedFiles", mSelectedFilesMap);
                    // The fragment's startActivityForResult sends the result back to this
                    // fragment's onActivityResult, where code 11 leads to showSelectedFiles.
                    startActivityForResult(intent, 11);
                    break;
            }
        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        // Returns false even after handling the attachment item, so the selection event can still
        // reach other handlers.
        return false;
    }

    private void showSelectedFiles(Intent data)
    {
        try
        {
            JSONArray fileArr = new JSONArray();
            // MediaUtility fills fileArr from the result intent; an empty array is still passed
            // on.
            MediaUtility.processLRUploadFile(data, fileArr);

            // For example, the first pick creates and adds the fragment to R.id.files, and later
            // picks update that same fragment with notifyDataChanged. A fragment that is no longer
            // attached is replaced by a new one.
            if (mSelectedFileFragment != null && mSelectedFileFragment.isAdded())
            {
                mSelectedFileFragment.notifyDataChanged(fileArr);
            } else
            {
                mSelectedFileFragment = new KaHOSelectedFileFragment();
                Bundle args = new Bundle();
                args.putString("SelectedFiles", fileArr.toString());
                mSelectedFileFragment.setArguments(args);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // The "selectFileTag" tag lets the fragment be looked up later, but this class
                // keeps its own reference in mSelectedFileFragment.
                transaction.add(R.id.files, mSelectedFileFragment, "selectFileTag");
                transaction.commit();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
