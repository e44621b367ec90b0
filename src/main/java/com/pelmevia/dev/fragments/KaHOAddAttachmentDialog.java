package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOLRFilesRepoListActivity;
import com.pelmevia.dev.activities.KaHOSelectFromKaHOGalleryActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Note:
 * - This class provides the option to add attachments into KaHO. These attachment are used by another
 * KaHO class. For e.g.- In Student Input, an attachment can be uploaded through this Dialog.
 * - Mostly all attachments are uploaded using multipart to their respective directory.
 */

public class KaHOAddAttachmentDialog extends DialogFragment {

    public LinearLayout mKaHOGalleryLayout, mDeviceLayout, mLRLayout;
    public KaHOTextView mCancelBtn;
    public JSONArray mSelFileArr;

    // mSelectedFilesMap is required by LR. This var is used by LR to show those left column
    // records as already selected which is done earlier on the same screen for the same dialog.
    public HashMap mSelectedFilesMap;

    // mStrObjectType is used to identify which object is using this attachment dialog. Based on
    // this value it will uplod the documents in respective directory.
    public String mStrObjectType;
    public String mStrAttachType;

    // Listener notified with the selected files.
    public KaHOIAttachmentDialogClickListener mBtnClickListener;

    // Override onCreateView and inflate the layout.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.popo_up_select_attachment, container, false);

        try {

            //Hide dialog default title.
            getDialog().setTitle("");

            // Initialize SelectedFile JSONArray.
            mSelFileArr = new JSONArray();

            // Get argument from bundle and class variable.
            Bundle bundle = getArguments();
            if (bundle != null) {
                mStrObjectType = bundle.getString("Object_Type");
                // Files selected earlier arrive as JSON array text under "SelectedFile". New
                // selections are appended to them, so the listener receives old and new files
                // together.
                mSelFileArr = new JSONArray(bundle.getString("SelectedFile"));
            }

            //Initialize Cancel Btn.
            mCancelBtn = (KaHOTextView) rootView.findViewById(R.id.txtCancel);
            mKaHOGalleryLayout = (LinearLayout) rootView.findViewById(R.id.galleryLayout);
            mDeviceLayout = (LinearLayout) rootView.findViewById(R.id.deviceLayout);
            mLRLayout = (LinearLayout) rootView.findViewById(R.id.lrLayout);
            // Recreated each time the view is created, so any earlier LR marks are cleared.
            mSelectedFilesMap = new HashMap();

            // Users of TRUST management type will not see KaHO gallery and Learning Resources option.
            if(KaHOAppController.getLoggedInUserManagementType().equals("TRUST")) {
                mKaHOGalleryLayout.setVisibility(View.GONE);
                mLRLayout.setVisibility(View.GONE);
            }

            // All views click listener are defined here.
            mKaHOGalleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mStrAttachType = "GALLERY";
                    // Start new intent to get KaHo Gallery view. If KaHO Gallery selected files
                    // then callback will be received inside "onActivityResult".
                    Intent intent = new Intent(getActivity(), KaHOSelectFromKaHOGalleryActivity.class);
                    // Request codes 150, 151 and 152 must match the branches in onActivityResult.
                    startActivityForResult(intent, 152);
                }
            });

            mLRLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mStrAttachType = "LR";
                    // Start new intent to get LR Files view. If LR selected files
                    // then callback will be received inside "onActivityResult".
                    Intent intent = new Intent(getActivity(), KaHOLRFilesRepoListActivity.class);
                    // Sends the files already picked from LR so that screen can show them as
                    // selected. The map is created empty in onCreateView.
                    intent.putExtra("addedFiles", mSelectedFilesMap);
                    startActivityForResult(intent, 151);
                }
            });

            mDeviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        mStrAttachType = "UPLOAD_DEVICE";
                        // KitKat and below use a single-select chooser. From Marshmallow on,
                        // storage permission is requested at runtime first. Lollipop opens the
                        // multi-select picker directly.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) { // Means if OS is KitKat or below.

                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*"); // All kind of files can be uploaded.

                            // CallBack will be received "onActivityResult"
                            startActivityForResult(Intent.createChooser(intent, getActivity().getResources().getString(R.string.select_file)), 150);

                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Means if OS used Marshmallow above.

                            //check if permission granted for read and write
                            if (MediaUtility.isStoragePermissionGranted(getActivity())) {
                                openFileExplorer();
                            } else {
                                // If permission is granted, onRequestPermissionsResult opens the
                                // picker, so the user does not need to tap again.
                                MediaUtility.requestPermission(getActivity());
                            }

                        } else {
                            //user chose file from the file browser.
                            openFileExplorer();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On Cancel btn click, dismiss this dialog.
                    getDialog().dismiss();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    //region for Device choosen attchment upload process


    // This function gets one selected file from "onActivityResult" and uploads it
    // to its respective directory according to Object_Type received from UI.
    private void uploadAttachment(String path, final boolean isLast) {

        try {

            mStrUploadKey = "";
            mStrUploadURL = "";

            // The upload key and URL are fields, not locals, because the response callback reads
            // mStrUploadKey later. Every call in one batch shares mStrObjectType, so each call
            // writes the same pair. An unknown object type leaves both empty and the upload is
            // still posted.
            switch (mStrObjectType) {
                case "OBJANNOUNCEMENT":
                    mStrUploadKey = "UploadAnnouncementAttachment";
                    mStrUploadURL = Const.Announce_Attachment_UPLOAD_URL;
                    break;
                case "OBJHW":
                    mStrUploadKey = "UploadAttachmentHomework";
                    mStrUploadURL = Const.HW_Attachment_UPLOAD_URL;
                    break;
                case "OBJEVENTS":
                    mStrUploadKey = "UploadEventAttachment";
                    mStrUploadURL = Const.EVENT_ATTACHMENT_UPLOAD_URL;
                    break;
                case "OBJCOMPLIMENT":
                    mStrUploadKey = "UploadStudentInputAttachment";
                    mStrUploadURL = Const.COMPOSE_COMPLIMENT_UPLOAD_URL;
                    break;
                case "OBJOBSERVATION":
                    mStrUploadKey = "UploadStudentInputAttachment";
                    mStrUploadURL = Const.COMPOSE_OBSERVATION_UPLOAD_URL;
                    break;
                default:

                    break;
            }

            KaHOUtility.showProgressDialog(getActivity(), "Uploading...");

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); // Create multipart

            // Compress the file and receive the compressed file
            File finalCompressFile = MediaUtility.compressFile(path, getActivity());

            FileBody fileBody = new FileBody(finalCompressFile); // Create file instance to upload

            // Add the created file instance to multipart
            reqEntity.addPart("attachment", fileBody);

            // Add extras if any required for upload
            HashMap extraParamMap = new HashMap();

            // Post the multipart entity to the server.
            KaHObCommon.getKaHObCommonInstance(getActivity()).uploadFileToServer(getActivity(), mStrUploadURL, extraParamMap, reqEntity, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {

                    try {

                        // The progress dialog is shown once per file and hidden on every response,
                        // successful or not.
                        KaHOUtility.hideProgressDialog();
                        JSONObject jsonObject = (JSONObject) object;
                        String msg = jsonObject.getString("msg");

                        // If server gives "Success" message only then it will continue.
                        if (msg.equals("Success")) {

                            // Reads mStrUploadKey when the response arrives, not when the upload
                            // started, and appends the parsed file to mSelFileArr.
                            MediaUtility.processUploadFileObj(jsonObject, mStrUploadKey, mSelFileArr);
                            // The listener is called only from the response of the file started
                            // last. For example, with 3 files, only j = 2 triggers callBack(). If
                            // that response is not "Success", the dialog is dismissed and the
                            // listener is not called from here.
                            if (isLast) {
                                callBack();
                            }
                        } else {

                            getDialog().dismiss();
                            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.upload_file_fail);
                        }

                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            // Hides the progress dialog when the request could not be built or posted, since no
            // response will arrive to hide it.
            KaHOUtility.hideProgressDialog();
            ex.printStackTrace();
        }
    }


    /**
     * Dismisses the dialog before notifying the listener. mBtnClickListener must be set by the
     * host before any selection completes. Otherwise the exception is only printed, after the
     * dialog has already closed.
     */
    public void callBack() {

        try {

            getDialog().dismiss();
            mBtnClickListener.OnUploadBtnClick(mSelFileArr);

        } catch(Exception ex) {

            ex.printStackTrace();
        }
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }

    //This function gives the callback for LR (Learning Resources), KaHO Gallery, Choose "Device"
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // requestCode=150 - Choose From Device.
        // requestCode=151 - Choose From LR.
        // requestCode=152 - Choose From KaHO Gallery.

        try {

            super.onActivityResult(requestCode, resultCode, data);
            // resultCode is not checked for the device picker. A cancelled pick with no data
            // returns here without uploading.
            if (requestCode == 150) {

                if (data == null) {
                    return;
                }

                try {

                    // Holds the paths of all selected files.
                    ArrayList<String> mSelFilesPathArr = new ArrayList();

                    // A multi-select picker returns its items in ClipData. A single pick, or the
                    // KitKat chooser, returns only getData().
                    ClipData clipdata = data.getClipData();
                    if (clipdata != null) {

                        for (int i = 0; i < clipdata.getItemCount(); i++) {

                            ClipData.Item item = clipdata.getItemAt(i);
                            Uri uri = item.getUri();
                            String path = MediaUtility.getPath(getActivity(), uri);
                            addToArrayList(path, mSelFilesPathArr);
                        }
                    } else { // Single file returned without clip data.
                        Uri mStrFileURI = data.getData();
                        String mStrFilePath = MediaUtility.getPath(getActivity(), mStrFileURI);
                        addToArrayList(mStrFilePath, mSelFilesPathArr);
                    }

                    // Check total number of selected item and do ahead.
                    if (mSelFilesPathArr.size() > 0) {

                        for (int j = 0; j < mSelFilesPathArr.size(); j++) {

                            boolean isLast = false;
                            // Check if the current file is last in the list.
                            if (mSelFilesPathArr.size() == j + 1) {
                                isLast = true;
                            }

                            String path = mSelFilesPathArr.get(j);
                            // Send each file path to the upload function, which uploads it to the server.
                            uploadAttachment(path, isLast);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            } else if (requestCode == 151 && resultCode == Activity.RESULT_OK) {

                // from Learning Resources
                try {

                    if(data == null) {
                        return;
                    }

                    // The LR screen returns its picks as a serializable map under "repoFiles". It
                    // is wrapped with Type "LR" before being merged into mSelFileArr.
                    HashMap mSelFilesMap = (HashMap) data.getSerializableExtra("repoFiles");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Type", "LR");
                    jsonObject.put("selectedFiles", mSelFilesMap);

                    // This function will format the JSON Object properly to next activity as per
                    // upload to server.
                    MediaUtility.processLRUploadFile(jsonObject, mSelFileArr);
                    callBack();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (requestCode == 152 && resultCode == Activity.RESULT_OK) {

                // from Gallery
                try {

                    if(data == null)
                        return;

                    String selectedFiles = data.getStringExtra("selectedFiles");
                    JSONArray photoArr = new JSONArray(selectedFiles);
                    // Gallery entries are appended to mSelFileArr as-is, without an upload step.
                    for(int j=0; j<photoArr.length(); j++) {

                        JSONObject photoObj = photoArr.getJSONObject(j);
                        mSelFileArr.put(photoObj);
                    }

                    callBack();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * This is a utility function to check if the filepth is null or not and then check if
     * the selected file is more that max size allowed for upload.
     * Incase no then it will add the file path in ArrayList which has been sent as argument.
     */

    private void addToArrayList(String path, ArrayList mSelFilesPathArr) {

        try {

            // Null or empty paths, such as URIs MediaUtility.getPath could not resolve, are
            // dropped without a message. Oversized files show a toast and are dropped, while the
            // rest of the selection still uploads.
            if (path != null && !path.equals("")) {

                // check file size exeeded or not
                boolean fileExceeded = MediaUtility.checkFileSizeExceed(path, getActivity());

                // if file exceeded max limit
                if (fileExceeded) {
                    KaHOUtility.showToast(getActivity(), R.string.upload_file_size_error);
                } else {
                    mSelFilesPathArr.add(path);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openFileExplorer() {

        try {

            // Open the content picker with multiple selection allowed.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT, Uri.parse("content://media/internal/images/media"));
            // Lets the picker return several files, which then arrive as ClipData.
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(contentSelectionIntent, 150);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Only request code 200 is handled. Any other result is ignored.
            case 200:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openFileExplorer();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    // Common Variable
    public String mStrUploadKey, mStrUploadURL;
}
