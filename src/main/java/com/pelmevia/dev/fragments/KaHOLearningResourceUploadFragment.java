/*
 * Runs a form for uploading a learning resource: the user attaches a file from the options menu,
 * fills in a title, description and optional URL, picks a visibility, tags, classes and subjects,
 * then submits. onCreateView resets the state, adds a tag picker child fragment and starts a chain
 * in which the class list callback builds the class picker and then fetches subjects for the
 * subject picker. A picked file comes back through onActivityResult, which checks its type and
 * uploads it at once; a successful upload stores the server's file object and shows it in a
 * selected-file child fragment. Submit needs that fragment to hold a file, then postData validates
 * the fields and sends them with the uploaded file object, and on success the listener receives
 * "true". All these steps share state through fields that the asynchronous callbacks fill in.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.RadioGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObLearningResources;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.services.MediaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOLearningResourceUploadFragment extends KaHOFragment {
    private KaHOButton mSubmitBtn;
    private KaHOEditText mEditTxtTitle, mEditTxtDesc, mEditTxtUrl;
    private RadioGroup mRadioGroup;
    private Uri mFileURI;
    /**
     * Form and upload state; initialize sets most of these to "" so the checks compare against
     * empty strings, while mStrAbsPath is set only after a successful upload.
     */
    private String mStrFilePath, mStrActualFileName, mStrUploadedFileName, mStrAbsPath, mStrTilte, mStrDesc, mStrUrl, mStrIsPrivate;
    /**
     * Server description of the last successful upload, sent as "UploadedAttachment" by postData.
     */
    private JSONObject mUploadedFileObj;
    /**
     * mClassArr and mSubjectArr start as empty arrays so the pickers can still be built when a
     * list fetch fails; mSelFileArr is rebuilt on each successful upload.
     */
    private JSONArray mTagsArr, mSubjectArr, mClassArr, mSelFileArr;
    private ArrayList<String> mSelectedFiles;
    private FragmentManager mFragmentManager;
    /**
     * Created only inside the list callbacks, so they stay null until the server answers, and
     * postData refuses to submit while either is null.
     */
    private KaHOMultiSelectDialogFragment mSubFragment, mClsFragment;
    private KaHOSelectTagFragment mTagFragment;
    /**
     * Replaced in postData by the tag fragment's own map at submit time.
     */
    public HashMap<String, String> mSelectedTagsList;
    /**
     * Created on the first successful upload; the keys of its map decide whether submit may
     * proceed.
     */
    private KaHOSelectedFileFragment mSelectedFileFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_learning_resource_upload, container, false);
        mEditTxtTitle = (KaHOEditText) view.findViewById(R.id.txtTitle);
        mEditTxtDesc = (KaHOEditText) view.findViewById(R.id.txtDesc);
        mEditTxtUrl = (KaHOEditText) view.findViewById(R.id.txtUrl);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
        // Must run before the list callbacks, which read mClassArr and mSubjectArr and call
        // toString on them.
        initialize();
        mTagFragment = new KaHOSelectTagFragment();
        // Set on the new fragment before the transaction that attaches it is committed.
        mTagFragment.mTagKey = "OBJLRNGRESC";
        // Child manager so the nested pickers belong to this fragment; assigned before
        // getAllClassList because its callback and showFileLayout use it.
        mFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.tagFragment, mTagFragment, "selectTagFragment");
        fragmentTransaction.commit();
        // Only the class fetch starts here; the subject fetch is started from its callback.
        getAllClassList();
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // "0" = visible to all, "1" = only me, "2" = school
                switch (checkedId) {
                    case R.id.all:
                        mStrIsPrivate = "0";
                        break;
                    case R.id.me:
                        mStrIsPrivate = "1";
                        break;
                    case R.id.school:
                        mStrIsPrivate = "2";
                        break;
                    default:
                        // Any other id falls back to visible to all, matching the value set by
                        // initialize.
                        mStrIsPrivate = "0";
                }
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (mSelectedFileFragment != null) {
                        // Copies the file keys present at click time.
                        mSelectedFiles = new ArrayList<>(mSelectedFileFragment.mSelectedFilesMap.keySet());
                        // At least one selected file is required; postData reads only the first
                        // key.
                        if (mSelectedFiles.size() > 0 && mSelectedFiles != null) {
                            postData();
                        } else {
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.select_file_err);
                        }
                    } else {
                        // With no selected-file fragment, no upload has succeeded yet.
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.select_file_err);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the attachment item
        // never appears.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.attachment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.attachment:
                    // 150 is the file-pick request code
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Intent galleryImage = new Intent(Intent.ACTION_GET_CONTENT);
                        galleryImage.setType("*/*");
                        startActivityForResult(Intent.createChooser(galleryImage, getActivity().getResources().getString(R.string.select_file)), 150);

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (MediaUtility.isStoragePermissionGranted(getActivity())) {
                            openFileExplorer();
                        } else {
                            MediaUtility.requestPermission(getActivity());
                        }
                    } else {
                        openFileExplorer();
                    }
                    break;
                default:
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Returns false even for the attachment item, so the selection is not reported as consumed
        // here.
        return false;
    }

    private void openFileExplorer() {
        try {
            // Uses the same request code as the chooser path, so both pickers reach the same
            // branch in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, Uri.parse("content://media/internal/images/media"));
            startActivityForResult(intent, 150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize() {
        // Default visibility "0", the same value the radio listener uses for its default case.
        mStrIsPrivate = "0";
        mStrDesc = "";
        mStrUrl = "";
        mStrTilte = "";
        mStrFilePath = "";
        mStrActualFileName = "";
        mStrUploadedFileName = "";
        mSelectedTagsList = new HashMap<>();
        mTagsArr = new JSONArray();
        mSubjectArr = new JSONArray();
        mClassArr = new JSONArray();
        mSelFileArr = new JSONArray();
        mSelectedFiles = new ArrayList<>();
    }


    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        try {
            super.setActivityTag(getActivity().getLocalClassName());
            // Only results for the file-pick code that carry data are handled; a result with null
            // data does nothing.
            if (requestCode == 150 && intentData != null) {
                // A null path stops processing without a message.
                mStrFilePath = MediaManager.getPath(mFileURI, intentData, mContext);
                if (mStrFilePath != null) {
                    mStrActualFileName = MediaUtility.getFileName(mStrFilePath);
                    // checkFileType returns an empty string for a type it does not accept; the
                    // path is cleared and nothing is uploaded.
                    if (MediaUtility.checkFileType(mStrActualFileName).equals("")) {
                        mStrFilePath = "";
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.valid_file);
                    } else {
                        // The file is uploaded as soon as it is picked, not when the form is
                        // submitted.
                        uploadFile();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void getAllClassList() {
        try {
            HashMap<String, String> params = new HashMap<>();
            // The subject fetch sends the same two parameters.
            params.put("IsAll", "1");
            params.put("heirarchy", "0");
            KaHOBClassSection.getKaHObClass(mContext).getAllClassList(params, "GetClassList", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject returnResult = (JSONObject) viewResponse;
                        String strMsg = returnResult.getString("msg");
                        String strCode = returnResult.getString("code");
                        // Both msg and code must match; otherwise mClassArr keeps its earlier
                        // value, which is an empty array on the first run, and the picker is still
                        // built.
                        if (strMsg.equals("Success") && strCode.equals("SUC001")) {
                            mClassArr = returnResult.getJSONArray("GetClassList");
                        }
                        mClsFragment = new KaHOMultiSelectDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("MultiSelectArr", mClassArr.toString());
                        mClsFragment.setArguments(args);
                        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                        // Replacing in frameLayout1 means a repeated callback swaps in a fresh
                        // picker and drops earlier selections.
                        fragmentTransaction.replace(R.id.frameLayout1, mClsFragment, "classFragment");
                        fragmentTransaction.commit();
                        // Chained here so subjects are requested only after the class picker
                        // exists; if an exception is thrown earlier in this callback, no subject
                        // picker is built and postData shows its error instead.
                        getAllSubjectList();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getAllSubjectList() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("IsAll", "1");
            params.put("heirarchy", "0");
            KaHObSubject.getKaHObSubjectInstance(mContext).getAllSubjectList(params, "GetSubjectList", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject returnResult = (JSONObject) viewResponse;
                        String strMsg = returnResult.getString("msg");
                        String strCode = returnResult.getString("code");
                        // Same rule as for classes: a failed fetch leaves an empty subject picker
                        // rather than none.
                        if (strMsg.equals("Success") && strCode.equals("SUC001")) {
                            mSubjectArr = returnResult.getJSONArray("GetSubjectList");
                        }
                        mSubFragment = new KaHOMultiSelectDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("MultiSelectArr", mSubjectArr.toString());
                        mSubFragment.setArguments(args);
                        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                        // Goes into frameLayout2 under the tag "subFragment".
                        fragmentTransaction.replace(R.id.frameLayout2, mSubFragment, "subFragment");
                        fragmentTransaction.commit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void uploadFile() {
        try {
            // The dialog is hidden in the callback, or in the catch below if building the request
            // throws.
            KaHOUtility.showProgressDialog(mContext, "Uploading...");
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The file returned by compressFile, not the picked path, is what is sent, under the
            // part name "attachment".
            File sourceFile = MediaUtility.compressFile(mStrFilePath, mContext);
            reqEntity.addPart("attachment", new FileBody(sourceFile));
            // No form parameters; the file travels only in the multipart entity.
            HashMap<String, String> params = new HashMap<>();
            KaHObCommon.getKaHObCommonInstance(mContext).uploadFileToServer(mContext, Const.LEARNING_RESOURCE_UPLOAD_URL, params, reqEntity, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // Replaced only when an upload succeeds, so a failed upload keeps the
                        // record of the file that is still shown.
                        if (mUploadedFileObj == null) {
                            mUploadedFileObj = new JSONObject();
                        }
                        KaHOUtility.hideProgressDialog();
                        JSONObject returnResult = (JSONObject) viewResponse;
                        // Only msg is checked here, unlike the list fetches, which also require
                        // code "SUC001".
                        if (returnResult.getString("msg").equals("Success")) {
                            mUploadedFileObj = MediaUtility.getUploadedFileObject(returnResult, "UploadLearningResourcesAttachment");
                            // A fresh array, so the shown list holds only the latest uploaded file
                            // rather than adding to earlier ones.
                            mSelFileArr = new JSONArray();
                            mStrUploadedFileName = MediaUtility.getUploadedFileName(returnResult, "UploadLearningResourcesAttachment");
                            mStrAbsPath = MediaUtility.getUploadedFilePath(returnResult, "UploadLearningResourcesAttachment");
                            mStrActualFileName = MediaUtility.getUploadedFileOriginalName(returnResult, "UploadLearningResourcesAttachment");
                            MediaUtility.processUploadFileObj(returnResult, "UploadLearningResourcesAttachment", mSelFileArr);
                            // On failure the snackbar appears and the earlier file display is left
                            // as it was.
                            showFileLayout();
                        } else {
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.upload_file_fail);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            KaHOUtility.hideProgressDialog();
            ex.printStackTrace();
        }
    }

    private void showFileLayout() {
        try {
            // Reuses an attached fragment by pushing the new array; otherwise creates one with the
            // array passed as a JSON string argument.
            if (mSelectedFileFragment != null && mSelectedFileFragment.isAdded()) {
                mSelectedFileFragment.notifyDataChanged(mSelFileArr);
            } else {
                mSelectedFileFragment = new KaHOSelectedFileFragment();
                Bundle args = new Bundle();
                args.putString("SelectedFiles", mSelFileArr.toString());
                mSelectedFileFragment.setArguments(args);
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.selectedFile, mSelectedFileFragment, "selectFileTag");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The checks run in this order: URL (only when non-empty), title, description, then both
     * pickers; only the first failure is shown, so a form with an empty title and the URL "abc"
     * shows just the URL error.
     */
    private void postData() {
        mStrTilte = mEditTxtTitle.getText().toString();
        mStrDesc = mEditTxtDesc.getText().toString();
        mStrUrl = mEditTxtUrl.getText().toString();
        if (mStrUrl.length() > 0 && !URLUtil.isValidUrl(mStrUrl)) {
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.lr_url_err);
        } else {
            HashMap<String, String> postMap = new HashMap<>();
            if (mStrTilte.equals("")) {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.lr_title_err);
            } else if (mStrDesc.equals("")) {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.lr_desc_err);
            } else if (mClsFragment == null || mSubFragment == null) {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.lr_upload_resource_error);
            } else {
                String strFileCode = mSelectedFiles.get(0);
                // Tags are taken from the tag fragment at submit time, so no earlier copy is used.
                mSelectedTagsList = mTagFragment.mSelectedTagsMap;
                List<String> tagsList = new ArrayList<String>(mSelectedTagsList.keySet());
                // Tags, classes and subjects each go to the same helper with postMap and their own
                // field name, so they end up in the one request map.
                LayoutUtility.getArrayListMultiSelectedId(postMap, tagsList, "Tags");
                HashMap<String, String> mSelectedClass = mClsFragment.mSelectedMap;
                HashMap<String, String> mSelectedSubject = mSubFragment.mSelectedMap;
                List<String> mSelectedClassList = new ArrayList<String>(mSelectedClass.keySet());
                List<String> mSelectedSubjectList = new ArrayList<String>(mSelectedSubject.keySet());
                LayoutUtility.getArrayListMultiSelectedId(postMap, mSelectedClassList, "Class_Code");
                LayoutUtility.getArrayListMultiSelectedId(postMap, mSelectedSubjectList, "Subject_Code");
                postMap.put("File_Title", mStrTilte);
                postMap.put("File_Description", mStrDesc);
                postMap.put("URL", mStrUrl);
                // Not null here, since a selected-file fragment exists only after a successful
                // upload has set this object.
                postMap.put("UploadedAttachment", mUploadedFileObj.toString());
                postMap.put("Is_Private", mStrIsPrivate);
                // Hidden again first thing in the callback.
                KaHOUtility.showProgressDialog(mContext);
                KaHObLearningResources.getLRInstance(mContext).addLearningResourceRepo(postMap, "AddLearningResourceRepo", getActivity(), new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {
                        try {
                            KaHOUtility.hideProgressDialog();
                            JSONObject returnResult = (JSONObject) viewResponse;
                            String strMsg = returnResult.getString("msg");
                            String strCusMsg = returnResult.getString("cusmsg");
                            String strCode = returnResult.getString("code");
                            // Success shows a thank-you toast with the logged-in user's name and
                            // tells the listener "true"; any other msg shows the server's cusmsg
                            // text.
                            if (strMsg.equals("Success")) {
                                KaHOUtility.showToast(mContext, "Thank you " + KaHOAppController.getLoggedInUserName());
                                mListener.OnItemClick("true");
                            } else {
                                KaHOUtility.showErrorMsgSnackBar(mContext, strCusMsg);
                            }
                        } catch (Exception ex) {
                            // A malformed or incomplete response, such as a missing "cusmsg", ends
                            // here with a generic error.
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.lr_upload_resource_error);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 200 is the storage permission request code
        switch (requestCode) {
            case 200:
                // A granted permission reopens the picker; a denial or an empty result array does
                // nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileExplorer();
                }
                break;
            default:
                break;
        }
    }


}
