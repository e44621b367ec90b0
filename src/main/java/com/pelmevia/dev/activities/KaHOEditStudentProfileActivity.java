/*
 * Lets the user edit a student's names and photo and save them to the server. onCreate reads the
 * student from the first element of the JSON array passed as "SelObj" and fills the form. Picking
 * a photo opens a retained dialog whose OnUploadBtnClick callback hands over a local path, and
 * uploadFile compresses and posts that file, keeping the server's file name in mUploadedFileName.
 * Submitting sends that name with the edited fields. On success the cached profile entry is
 * removed before the activity finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.fragments.KaHOChooseImageDialogFragment;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObStudent;

import java.io.File;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOEditStudentProfileActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    /**
     * Parsed "SelObj" extra; only index 0 is read.
     */
    private JSONArray mProfileArr;
    private JSONObject mStudentObj;
    /**
     * mStrStudentCode is fixed at load and identifies the student in both the update request and
     * the cache key. The name strings are refreshed from the form on each submit.
     */
    private String mStrStudentCode, mStrFirstName, mStrMiddleName, mStrLastName, mStrFatherName, mStrMotherName;
    private KaHOEditText mEdtFirstName, mEdtMiddleName, mEdtLastName, mEdtFatherName, mEdtMotherName;
    private KaHOButton mBtnSubmit;
    private KaHOCircularImageView mImageView;
    private ImageView mImgUploadPic;
    private Toolbar mToolbar;
    private KaHOChooseImageDialogFragment mAttachDialog;
    /**
     * mFilePath first holds the picked local path and, after a successful upload, the server path
     * returned for it. mUploadedFileName stays "" until an upload succeeds and is sent as the
     * "Photo" parameter.
     */
    private String mFilePath, mUploadedFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_edit_student_profile);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mImageView = (KaHOCircularImageView) findViewById(R.id.imgPhoto);
            mImgUploadPic = (ImageView) findViewById(R.id.uploadPic);
            mEdtFirstName = (KaHOEditText) findViewById(R.id.txtFirstName);
            mEdtMiddleName = (KaHOEditText) findViewById(R.id.txtMiddleName);
            mEdtLastName = (KaHOEditText) findViewById(R.id.txtLastName);
            mEdtFatherName = (KaHOEditText) findViewById(R.id.txtFatherName);
            mEdtMotherName = (KaHOEditText) findViewById(R.id.txtMotherName);
            mBtnSubmit = (KaHOButton) findViewById(R.id.btnSubmit);
            super.setNavigationDrawer(mToolbar, KaHOEditStudentProfileActivity.this);

            Intent intent = getIntent();
            // Reset here so that submitting without a new picture sends an empty "Photo".
            mUploadedFileName = "";
            // If the extra is missing or not a JSON array, this throws and control jumps to the
            // final catch, so none of the click listeners below get attached.
            mProfileArr = new JSONArray(intent.getStringExtra("SelObj"));
            // optJSONObject returns null for an empty array, and the next line then throws into
            // that same catch.
            mStudentObj = mProfileArr.optJSONObject(0);

            mStrStudentCode = ValidateUtility.checkEmptyString(mStudentObj.optString("Student_Code", ""), "");
            mStrFirstName = ValidateUtility.checkEmptyString(mStudentObj.optString("First_Name", ""), "");
            mStrMiddleName = ValidateUtility.checkEmptyString(mStudentObj.optString("Middle_Name", ""), "");
            mStrLastName = ValidateUtility.checkEmptyString(mStudentObj.optString("Last_Name", ""), "");
            mStrFatherName = ValidateUtility.checkEmptyString(mStudentObj.optString("Father_Name", ""), "");
            mStrMotherName = ValidateUtility.checkEmptyString(mStudentObj.optString("Mother_Name", ""), "");
            // The one-argument optString yields "" when "Photo_Path" is absent.
            String photoURL = ValidateUtility.checkEmptyString(mStudentObj.optString("Photo_Path"), "");

            mEdtFirstName.setText(mStrFirstName);
            mEdtMiddleName.setText(mStrMiddleName);
            mEdtLastName.setText(mStrLastName);
            mEdtFatherName.setText(mStrFatherName);
            mEdtMotherName.setText(mStrMotherName);

            // Shows the student's current photo before any new one is chosen.
            LayoutUtility.setNetWorkImage(mImageView, mContext, photoURL);

            mFragmentManager = getSupportFragmentManager();
            // A retained attachment dialog outlives this activity, so point it at this instance.
            if (mFragmentManager.findFragmentByTag("attachDialog") instanceof KaHOChooseImageDialogFragment) {
                mAttachDialog = (KaHOChooseImageDialogFragment) mFragmentManager.findFragmentByTag("attachDialog");
                mAttachDialog.mBtnClickListener = this;
            }

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mImgUploadPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePic();
                }
            });

            mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateUserProfile();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Shows the dialog under the "attachDialog" tag that onCreate looks for. Because the dialog is
     * retained, that lookup is how its listener gets re-attached after recreation.
     */
    private void choosePic() {
        mAttachDialog = new KaHOChooseImageDialogFragment();
        mAttachDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
        mAttachDialog.setRetainInstance(true);
        mAttachDialog.mBtnClickListener = this;
        mAttachDialog.show(mFragmentManager, "attachDialog");
    }

    /**
     * Needs mFilePath to hold a local path. The file is compressed through MediaUtility and sent
     * as the multipart part "attachment" with an empty parameter map, and the reply arrives in the
     * callback. The progress dialog is hidden in the callback, or in the outer catch if building
     * the request throws.
     */
    private void uploadFile() {
        try {
            KaHOUtility.showProgressDialog(mContext, mContext.getString(R.string.attachment_uploading));

            HashMap<String, String> params = new HashMap<String, String>();
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            File image = MediaUtility.compressFile(mFilePath, mContext);
            FileBody fileBody = new FileBody(image);
            multipartEntity.addPart("attachment", fileBody);

            KaHObCommon.getKaHObCommonInstance(mContext).uploadFileToServer(mContext, Const.Student_Profile_Pic_UPLOAD_URL, params, multipartEntity, new KaHOViewInterface() {


                @SuppressWarnings("deprecation")
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        KaHOUtility.hideProgressDialog();
                        JSONObject resObj = (JSONObject) viewResponse;
                        // Both "msg" and "cusmsg" must be present. getString throws for a missing
                        // key, and that exception is only printed, leaving mUploadedFileName
                        // unchanged.
                        String msg = resObj.getString("msg");
                        String cusmsg = resObj.getString("cusmsg");
                        if (msg.equals("Success")) {
                            //getting uploaded file details.
                            mUploadedFileName = MediaUtility.getUploadedFileName(resObj, "UploadStudentProfilePics");
                            mFilePath = MediaUtility.getUploadedFilePath(resObj, "UploadStudentProfilePics");

                            LayoutUtility.setNetWorkImage(mImageView, mContext, mFilePath);

                        } else {
                            // A failed upload clears any earlier uploaded name, so a later submit
                            // sends "Photo" as "" rather than an older file.
                            mUploadedFileName = "";
                            KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void OnIntentData(Intent intentData, String type) {

    }

    @Override
    public void OnUploadBtnClick(Object object) {
        // The dialog passes a JSONObject whose "File_Path" names the chosen file. A missing key
        // throws JSONException, which is printed, and no upload starts.
        try {
            JSONObject fileObj = (JSONObject) object;
            mFilePath = fileObj.getString("File_Path");
            uploadFile();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateUserProfile() {
        try {
            boolean isValid = true;
            mStrFirstName = mEdtFirstName.getText().toString();
            mStrMiddleName = mEdtMiddleName.getText().toString();
            mStrLastName = mEdtLastName.getText().toString();
            mStrFatherName = mEdtFatherName.getText().toString();
            mStrMotherName = mEdtMotherName.getText().toString();

            // Only an empty first name blocks the request. A first name of " " has length 1 and
            // passes, and the other names may be empty.
            if (mStrFirstName.length() == 0) {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.student_profile_first_name_validation);
                isValid = false;
            }

            if (isValid) {
                KaHOUtility.showProgressDialog(mContext, false);
                HashMap<String, String> mStudentProfileParams = new HashMap<String, String>();
                mStudentProfileParams.put("selectedStudentCode", mStrStudentCode);
                // Pet_Name, Special_Notes and Allergic_To are always sent as empty strings, since
                // this form has no inputs for them.
                mStudentProfileParams.put("Pet_Name", "");
                mStudentProfileParams.put("Special_Notes", "");
                mStudentProfileParams.put("Allergic_To", "");
                mStudentProfileParams.put("First_Name", mStrFirstName);
                mStudentProfileParams.put("Middle_Name", mStrMiddleName);
                mStudentProfileParams.put("Last_Name", mStrLastName);
                mStudentProfileParams.put("Father_Name", mStrFatherName);
                mStudentProfileParams.put("Mother_Name", mStrMotherName);
                mStudentProfileParams.put("Photo", mUploadedFileName);

                // The button stays disabled until the callback runs, so a second tap cannot start
                // a parallel update.
                LayoutUtility.disableBtn(mBtnSubmit);
                KaHObStudent.getKaHObStudentInstance(mContext).updateStudentProfile(mStudentProfileParams, this, new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {
                        // The dialog and button are restored before parsing, so they recover even
                        // when the reply lacks "msg" or "cusmsg".
                        KaHOUtility.hideProgressDialog();
                        LayoutUtility.enableBtn(mBtnSubmit);
                        JSONObject resObj = (JSONObject) viewResponse;
                        try {
                            String msg = resObj.getString("msg");
                            String cusmsg = resObj.getString("cusmsg");
                            if (msg.equals("Success")) {
                                KaHOUtility.showToast(mContext, "Profile Updated Successfully");
                                // The cache entry is dropped before onSuccess sets RESULT_OK and
                                // finishes.
                                removeStudentobjFromCache();
                                onSuccess();
                            } else {
                                // On a non-Success reply the activity stays open with the button
                                // re-enabled, so the user can submit again.
                                KaHOUtility.showSnackBar(mContext, "Error while updating profile.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }

    }

    /**
     * Builds the key with KaHOUtility.getCacheKey from the student profile URL, the logged-in user
     * code and a map holding only Student_Code, then removes that entry through KaHOAppController.
     * Errors are printed and do not stop the success path.
     */
    private void removeStudentobjFromCache() {
        try {
            HashMap<String, String> mPostParams = new HashMap<String, String>();
            mPostParams.put("Student_Code", mStrStudentCode);
            String fullURL = KaHObStudent.getKaHObStudentInstance(mContext).mStudentProfileURL;
            String CFileName = KaHOUtility.getCacheKey(fullURL, KaHOAppController.getLoggedInUserCode(), mPostParams);
            KaHOAppController.getInstance().removeCachedObj(CFileName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // "true" gives RESULT_OK; any other string gives RESULT_CANCELED.
        if (data.equals("true"))
            setResult(Activity.RESULT_OK, intent);
        else
            setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Same exit as onBackPressed except that it reports RESULT_OK, which tells the caller the
     * profile changed.
     */
    public void onSuccess() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Leaving by back or by the toolbar discards unsaved edits, although an already uploaded
        // photo stays on the server.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
