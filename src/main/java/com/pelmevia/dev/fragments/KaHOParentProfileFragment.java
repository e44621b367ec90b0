/*
 * Displays a parent's profile fetched from the server and lets the user edit it in place, upload a
 * new photo and open the change-password screen. On view creation getUserProfile requests the
 * profile, showProfile copies the first JSON record into the mStr string fields, and
 * setTextViewValue pushes those strings into read-only text views. The edit icon swaps the text
 * views for edit layouts through showEdit and hands the same strings to the edit boxes; Save reads
 * the boxes back into the strings and posts them, while Cancel only swaps the views back. A photo
 * picked in KaHOChooseImageDialogFragment arrives through OnUploadBtnClick and is uploaded at
 * once; the server file name it returns is kept in mUploadedFileName and sent as the Photo field
 * on the next save.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOChangePasswordActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObParent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the attachment-dialog listener so the image chooser can hand back the picked file;
 * only OnUploadBtnClick does any work, OnIntentData is empty.
 */
public class KaHOParentProfileFragment extends KaHOFragment implements KaHOIAttachmentDialogClickListener {

    private KaHOCircularImageView mImageView;
    private ImageView mImgEdit, mUploadPic;
    private KaHOButton mBtnSave, mBtnCancel;
    private FragmentManager mFragmentManager;
    /**
     * Read-only views shown in display mode, each filled from its matching mStr field by
     * setTextViewValue. mTxtEmail has no edit counterpart, so the email is shown but cannot be
     * changed on this screen.
     */
    private KaHOTextView mTxtFName,mTxtPhone,mTxtEmail,mTxtAddress,mTxtFavStore,mTxtFavColor,mTxtFavDrink,
            mTxtFavBook,mTxtRemark,mTxtFavMovie,mTxtHobby,mTxtFavRest, mTxtOccupation, mTxtLocalAddress, mTxtBio, mTxtLinkedIn, mTxtFacebook;
    /**
     * Edit boxes shown in edit mode; setEditTextValue fills them from the mStr fields and
     * updateUserProfile reads them back.
     */
    private KaHOEditText mEditFName,mEditPhone,mEditAddress,mEditFavStore,mEditFavColor,mEditFavDrink,
            mEditFavBook,mEditRemark,mEditFavMovie,mEditHobby,mEditFavRest, mEditOccupation, mEditLocalAddress, mEditBio, mEditLinkedIn, mEditFacebook;
    /**
     * Containers for the edit boxes that showEdit toggles as a group; mBtnLayout holds Save and
     * Cancel, so those buttons appear only while editing.
     */
    private LinearLayout mFNameLayout,mAddressLayout,mFavColorLayout,mRestarantLayout,mDrinkLayout,
            mHobbyLayout,mStoreLayout,mBooksLayout,mMoviesLayout,mRemarkLayout,mPhoneLayout,mBtnLayout,
            mOccupationLayout, mLocalAddressLayout, mBioLayout, mFacebookLayout, mLinkedInLayout;
    private Calendar mCalendar;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    /**
     * Kept so a chooser that survives recreation can have its listener pointed back at this
     * fragment.
     */
    private KaHOChooseImageDialogFragment mAttachDialog;

    /**
     * Profile records from the last GetParentProfile response; only index 0 is ever read.
     */
    private JSONArray mUserProfileArray;
    /**
     * Photo path from the loaded profile, used only to load mImageView.
     */
    private String mImagePath;
    private Uri mFileURI;
    /**
     * Current profile values: filled from the server by showProfile, overwritten from the edit
     * boxes by updateUserProfile, and used to fill both the text views and the edit boxes.
     * mUploadedFileName is the server file name of a newly uploaded photo, empty when there is
     * none.
     */
    private String mUploadedFileName, mStrFName, mStrPhone, mStrEmail, mStrAddress, mStrFavStore, mStrFavColor,
                    mStrFavDrink, mStrFavBook, mStrRemark, mStrFavMovie, mStrHobby, mStrFavRest, mStrOccupation,
                    mStrLocalAddress, mStrBio, mStrLinkedIn, mStrFacebook;
    /**
     * Holds the local path of the picked file until an upload succeeds, after which it holds the
     * server path of the uploaded photo.
     */
    private String mFilePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_parent_profile, container, false);

        mImageView = (KaHOCircularImageView)view.findViewById(R.id.imgUser);
        mImgEdit = (ImageView)view.findViewById(R.id.imgEdit);
        mUploadPic = (ImageView)view.findViewById(R.id.uploadPic);

        mTxtBio = (KaHOTextView)view.findViewById(R.id.txtBio);
        mTxtLinkedIn = (KaHOTextView)view.findViewById(R.id.txtLinkedIn);
        mTxtFacebook = (KaHOTextView)view.findViewById(R.id.txtFacebook);

        mTxtEmail = (KaHOTextView)view.findViewById(R.id.txtEmail);
        mTxtFName = (KaHOTextView)view.findViewById(R.id.txtFName);
        mTxtPhone = (KaHOTextView)view.findViewById(R.id.txtPhone);

        mTxtOccupation = (KaHOTextView)view.findViewById(R.id.txtOccupation);
        mTxtAddress = (KaHOTextView)view.findViewById(R.id.txtAddress);
        mTxtLocalAddress = (KaHOTextView)view.findViewById(R.id.txtLocalAddress);
        mTxtFavColor = (KaHOTextView)view.findViewById(R.id.txtColor);
        mTxtFavRest = (KaHOTextView)view.findViewById(R.id.txtRestaurant);
        mTxtFavDrink = (KaHOTextView)view.findViewById(R.id.txtDrink);
        mTxtFavMovie = (KaHOTextView)view.findViewById(R.id.txtMovies);
        mTxtHobby = (KaHOTextView)view.findViewById(R.id.txtHobby);
        mTxtFavStore = (KaHOTextView)view.findViewById(R.id.txtStore);
        mTxtFavBook = (KaHOTextView)view.findViewById(R.id.txtBooks);
        mTxtRemark = (KaHOTextView)view.findViewById(R.id.txtRemark);

        mBtnSave = (KaHOButton)view.findViewById(R.id.btnSubmit);

        mOccupationLayout = (LinearLayout) view.findViewById(R.id.edtOccupationLayout);

        mPhoneLayout = (LinearLayout) view.findViewById(R.id.edtPhoneLayout);

        mFNameLayout = (LinearLayout) view.findViewById(R.id.edtFNameLayout);
        mBioLayout = (LinearLayout) view.findViewById(R.id.edtBioLayout);
        mAddressLayout = (LinearLayout) view.findViewById(R.id.edtAddressLayout);
        mLocalAddressLayout = (LinearLayout) view.findViewById(R.id.edtLocalAddressLayout);

        mFavColorLayout = (LinearLayout) view.findViewById(R.id.edtColorLayout);
        mRestarantLayout = (LinearLayout) view.findViewById(R.id.edtRestarantLayout);
        mDrinkLayout = (LinearLayout) view.findViewById(R.id.edtDrinkLayout);
        mHobbyLayout = (LinearLayout) view.findViewById(R.id.edtHobbyLayout);
        mStoreLayout = (LinearLayout) view.findViewById(R.id.edtStoreLayout);
        mBooksLayout = (LinearLayout) view.findViewById(R.id.edtBooksLayout);
        mMoviesLayout = (LinearLayout) view.findViewById(R.id.edtMoviesLayout);
        mRemarkLayout = (LinearLayout) view.findViewById(R.id.edtRemarkLayout);

        mLinkedInLayout = (LinearLayout) view.findViewById(R.id.edtLinkedLayout);
        mFacebookLayout = (LinearLayout) view.findViewById(R.id.edtFacebookLayout);

        mEditPhone = (KaHOEditText)view.findViewById(R.id.editPhone);

        mEditFName = (KaHOEditText)view.findViewById(R.id.editFName);
        mEditBio = (KaHOEditText)view.findViewById(R.id.editBio);

        mEditOccupation = (KaHOEditText)view.findViewById(R.id.editOccupation);
        mEditAddress = (KaHOEditText)view.findViewById(R.id.editAddress);
        mEditLocalAddress = (KaHOEditText)view.findViewById(R.id.editLocalAddress);
        mEditFavColor  = (KaHOEditText)view.findViewById(R.id.editColor);
        mEditFavRest = (KaHOEditText)view.findViewById(R.id.editRestaurant);
        mEditFavDrink = (KaHOEditText)view.findViewById(R.id.editDrink);
        mEditFavMovie  = (KaHOEditText)view.findViewById(R.id.editMovies);
        mEditHobby = (KaHOEditText)view.findViewById(R.id.editHobby);
        mEditFavStore = (KaHOEditText)view.findViewById(R.id.editStore);
        mEditFavBook = (KaHOEditText)view.findViewById(R.id.editBooks);
        mEditRemark = (KaHOEditText)view.findViewById(R.id.editRemark);

        mEditLinkedIn = (KaHOEditText)view.findViewById(R.id.editLinkedIn);
        mEditFacebook = (KaHOEditText)view.findViewById(R.id.editFacebook);

        mBtnCancel = (KaHOButton)view.findViewById(R.id.btnCancel);
        mBtnLayout = (LinearLayout)view.findViewById(R.id.buttons);
        mCalendar = Calendar.getInstance();

        // Reset on every view creation, so a save without a new upload sends an empty Photo value.
        mUploadedFileName = "";

        // The same manager is used to find a surviving chooser here and to show a new one in
        // choosePic, both under the tag attachDialog.
        mFragmentManager = getActivity().getSupportFragmentManager();
        // A retained attachment dialog outlives this fragment, so point it at this instance.
        if (mFragmentManager.findFragmentByTag("attachDialog") instanceof KaHOChooseImageDialogFragment) {
            mAttachDialog = (KaHOChooseImageDialogFragment) mFragmentManager.findFragmentByTag("attachDialog");
            mAttachDialog.mBtnClickListener = this;
        }

        // Started only after every view is bound, because the response handler writes straight
        // into the text views and image.
        getUserProfile();

        mUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePic();
            }
        });

        mImgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode: the upload icon appears, text views hide and edit layouts
                // show, then setEditTextValue hands each stored string to its edit box, so the
                // boxes start from the last loaded or saved values.
                mUploadPic.setVisibility(View.VISIBLE);
                showEdit(View.GONE, View.VISIBLE);
                setEditTextValue();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only restores display mode; the mStr fields and text views are untouched.
                // A photo already uploaded stays on screen and mUploadedFileName keeps its value
                // for a later save.
                mUploadPic.setVisibility(View.GONE);
                showEdit(View.VISIBLE, View.GONE);
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload icon is hidden as soon as Save is pressed, whatever the server later
                // answers.
                mUploadPic.setVisibility(View.GONE);
                updateUserProfile();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.teacher_profile_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.changePW: {
                Intent intent = new Intent(mContext, KaHOChangePasswordActivity.class);
                // Opens the password screen with request code 100.
                startActivityForResult(intent, 100);
                break;
            }
        }
        // Returns false even after handling changePW, so normal menu processing is allowed to
        // continue.
        return false;
    }

    @Override
    public void OnIntentData(Intent intentData, String moduleType) {
    }

    @Override
    public void OnUploadBtnClick(Object object) {
        try {
            JSONObject jsonObject = (JSONObject) object;
            mFilePath = jsonObject.getString("File_Path");
            uploadFile();
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    private void choosePic() {
        mAttachDialog = new KaHOChooseImageDialogFragment();
        // A fresh chooser is created on every tap; it reports back through OnUploadBtnClick.
        mAttachDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);

        // The dialog is retained across configuration changes; onCreateView points its listener
        // at the new instance.
        mAttachDialog.setRetainInstance(true);
        mAttachDialog.mBtnClickListener = this;

        mAttachDialog.show(mFragmentManager, "attachDialog");
    }

    private void uploadFile() {
        try {
            KaHOUtility.showProgressDialog(mContext, mContext.getString(R.string.attachment_uploading));
            MultipartEntity mMultipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // The picked image is compressed first, and the compressed file is what gets sent,
            // under the part name attachment.
            File sourceFile = MediaUtility.compressFile(mFilePath, mContext);
            FileBody fileBody = new FileBody(sourceFile);
            mMultipartEntity.addPart("attachment", fileBody);

            // No extra form fields accompany the upload; the file part is the whole payload.
            HashMap<String, String> hashMap = new HashMap<>();
            KaHObCommon.getKaHObCommonInstance(mContext).uploadFileToServer(mContext,
                    Const.Parent_Profile_Pic_UPLOAD_URL,
                    hashMap,
                    mMultipartEntity, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                // The progress dialog is closed before parsing, so a malformed
                                // reply still dismisses it; a missing msg or cusmsg key then lands
                                // in the catch below with no message shown.
                                KaHOUtility.hideProgressDialog();
                                JSONObject jsonObject = (JSONObject) viewResponse;

                                String msg = jsonObject.getString("msg");
                                String cusmsg = jsonObject.getString("cusmsg");

                                if(msg.equals("Success")) {
                                    // On success the server file name goes into mUploadedFileName
                                    // for the next save, and the server path replaces the local
                                    // path in mFilePath and drives both the on-screen image and
                                    // the app-wide photo path. Both change before any profile
                                    // save, so the new photo shows even if Save is later
                                    // cancelled.
                                    mUploadedFileName = MediaUtility.getUploadedFileName(jsonObject, "UpdateParentProfilePic");
                                    mFilePath = MediaUtility.getUploadedFilePath(jsonObject, "UpdateParentProfilePic");

                                    LayoutUtility.setNetWorkImage(mImageView,mContext,mFilePath);
                                    KaHOAppController.setLoggedInUserPhotoPath(mFilePath);
                                } else {
                                    // Clearing the name means a later save sends Photo empty
                                    // rather than a file name from an earlier upload.
                                    mUploadedFileName = "";
                                    KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            // Reached when compression or building the request throws; the dialog is closed here
            // because no callback will arrive.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Switches between display and edit mode; callers pass (GONE, VISIBLE) to edit and (VISIBLE,
     * GONE) to display. The edit icon follows the text views, so it is hidden while editing, and
     * mTxtEmail is left alone, staying visible in both modes.
     */
    private void showEdit(int textVisibility, int layoutVisibility) {
        mImgEdit.setVisibility(textVisibility);

        mTxtFName.setVisibility(textVisibility);
        mTxtOccupation.setVisibility(textVisibility);
        mTxtPhone.setVisibility(textVisibility);
        mTxtBio.setVisibility(textVisibility);

        mTxtAddress.setVisibility(textVisibility);
        mTxtLocalAddress.setVisibility(textVisibility);
        mTxtFavColor.setVisibility(textVisibility);
        mTxtFavRest.setVisibility(textVisibility);
        mTxtFavDrink.setVisibility(textVisibility);
        mTxtHobby.setVisibility(textVisibility);
        mTxtFavStore.setVisibility(textVisibility);
        mTxtFavBook.setVisibility(textVisibility);
        mTxtFavMovie.setVisibility(textVisibility);
        mTxtRemark.setVisibility(textVisibility);

        mTxtLinkedIn.setVisibility(textVisibility);
        mTxtFacebook.setVisibility(textVisibility);


        mOccupationLayout.setVisibility(layoutVisibility);

        mPhoneLayout.setVisibility(layoutVisibility);

        mFNameLayout.setVisibility(layoutVisibility);
        mBioLayout.setVisibility(layoutVisibility);

        mAddressLayout.setVisibility(layoutVisibility);
        mLocalAddressLayout.setVisibility(layoutVisibility);
        mFavColorLayout.setVisibility(layoutVisibility);
        mRestarantLayout.setVisibility(layoutVisibility);
        mDrinkLayout.setVisibility(layoutVisibility);
        mHobbyLayout.setVisibility(layoutVisibility);
        mStoreLayout.setVisibility(layoutVisibility);
        mBooksLayout.setVisibility(layoutVisibility);
        mMoviesLayout.setVisibility(layoutVisibility);
        mRemarkLayout.setVisibility(layoutVisibility);

        mLinkedInLayout.setVisibility(layoutVisibility);
        mFacebookLayout.setVisibility(layoutVisibility);

        mBtnLayout.setVisibility(layoutVisibility);
    }

    /**
     * Passes each stored profile string with its edit box to ValidateUtility.checkEmptyString;
     * email is skipped because it has no edit box.
     */
    private void setEditTextValue() {
        ValidateUtility.checkEmptyString(mEditFName, mStrFName);

        ValidateUtility.checkEmptyString(mEditPhone, mStrPhone);
        ValidateUtility.checkEmptyString(mEditOccupation, mStrOccupation);
        ValidateUtility.checkEmptyString(mEditAddress, mStrAddress);
        ValidateUtility.checkEmptyString(mEditLocalAddress, mStrLocalAddress);
        ValidateUtility.checkEmptyString(mEditBio,mStrBio);
        ValidateUtility.checkEmptyString(mEditFavBook,mStrFavBook);
        ValidateUtility.checkEmptyString(mEditFavColor,mStrFavColor);
        ValidateUtility.checkEmptyString(mEditFavDrink,mStrFavDrink);
        ValidateUtility.checkEmptyString(mEditFavMovie,mStrFavMovie);
        ValidateUtility.checkEmptyString(mEditFavRest,mStrFavRest);
        ValidateUtility.checkEmptyString(mEditFavStore,mStrFavStore);
        ValidateUtility.checkEmptyString(mEditHobby,mStrHobby);
        ValidateUtility.checkEmptyString(mEditRemark,mStrRemark);

        ValidateUtility.checkEmptyString(mEditLinkedIn, mStrLinkedIn);
        ValidateUtility.checkEmptyString(mEditFacebook, mStrFacebook);

    }

    /**
     * Same pattern as setEditTextValue but for the text views, email included; called after a load
     * and after a successful save.
     */
    private void setTextViewValue() {
        ValidateUtility.checkEmptyString(mTxtFName,mStrFName);

        ValidateUtility.checkEmptyString(mTxtEmail, mStrEmail);
        ValidateUtility.checkEmptyString(mTxtPhone,mStrPhone);
        ValidateUtility.checkEmptyString(mTxtBio,mStrBio);
        ValidateUtility.checkEmptyString(mTxtOccupation,mStrOccupation);
        ValidateUtility.checkEmptyString(mTxtAddress,mStrAddress);
        ValidateUtility.checkEmptyString(mTxtLocalAddress,mStrLocalAddress);
        ValidateUtility.checkEmptyString(mTxtFavBook,mStrFavBook);
        ValidateUtility.checkEmptyString(mTxtFavColor,mStrFavColor);
        ValidateUtility.checkEmptyString(mTxtFavDrink,mStrFavDrink);
        ValidateUtility.checkEmptyString(mTxtFavMovie,mStrFavMovie);
        ValidateUtility.checkEmptyString(mTxtFavRest,mStrFavRest);
        ValidateUtility.checkEmptyString(mTxtFavStore,mStrFavStore);
        ValidateUtility.checkEmptyString(mTxtHobby,mStrHobby);
        ValidateUtility.checkEmptyString(mTxtRemark,mStrRemark);

        ValidateUtility.checkEmptyString(mTxtLinkedIn, mStrLinkedIn);
        ValidateUtility.checkEmptyString(mTxtFacebook, mStrFacebook);

    }

    /**
     * Fetches the profile asynchronously. The array is emptied first, and only a Success reply
     * fills it and calls showProfile; any other msg just closes the progress dialog and leaves the
     * screen as it was.
     */
    public void getUserProfile() {
        try {
            mUserProfileArray = new JSONArray();

            KaHOUtility.showProgressDialog(mContext);
            HashMap<String, String> hashMap = new HashMap<>();

            KaHObParent.getKaHObParent(mContext).getParentProfile(
                    hashMap,
                    "GetParentProfile",
                    getActivity(),
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            // The raw response is logged only in debug builds as flagged by
                            // Const.__DEBUG.
                            if(Const.__DEBUG) {
                                Log.d("Response: ", viewResponse.toString());
                            }

                            KaHOUtility.hideProgressDialog();
                            JSONObject jsonObject = (JSONObject) viewResponse;

                            try {
                                String msg = jsonObject.getString("msg");
                                if(msg.equals("Success")) {
                                    // The records sit under a key with the same name as the
                                    // request, GetParentProfile.
                                    mUserProfileArray = jsonObject.getJSONArray("GetParentProfile");
                                    showProfile();
                                }

                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch(Exception e) {
            // Failures while issuing the request close the dialog and show a generic internal
            // error.
            e.printStackTrace();
            KaHOUtility.hideProgressDialog();
            KaHOUtility.showSnackBar(mContext, R.string.internal_error);
        }
    }

    public void showProfile() {
        try {
            // An empty array throws JSONException here, which is printed and nothing is displayed.
            // Keys are read in order, so a missing key stops parsing midway: fields read before it
            // are updated, later ones keep old values, and neither the image nor the text views
            // are refreshed.
            JSONObject userObj = mUserProfileArray.getJSONObject(0);

            mStrFName = userObj.getString("Parent_Name");
            mStrEmail = userObj.getString("Email");

            mStrPhone = userObj.getString("Phone");
            mStrBio = userObj.getString("Bio");

            mStrOccupation = userObj.getString("Parent_Occupation");
            mStrAddress = userObj.getString("Permanent_Address");
            mStrLocalAddress = userObj.getString("Local_Address");
            mStrFavBook = userObj.getString("Fav_Books");
            mStrFavColor = userObj.getString("Fav_Colour");
            mStrFavDrink = userObj.getString("Fav_Drink");
            mStrFavMovie = userObj.getString("Fav_Movies");
            mStrFavRest = userObj.getString("Fav_Restaurant");
            mStrFavStore = userObj.getString("Fav_Store");
            mStrHobby = userObj.getString("Fav_Hobby");
            mStrRemark = userObj.getString("About_Parent");

            mStrLinkedIn = userObj.getString("LinkedIn_Profile");
            mStrFacebook = userObj.getString("Facebook_Profile");

            mImagePath = userObj.getString("Photo_Path");

            // The photo is requested before the text views are filled, from the path just read.
            LayoutUtility.setNetWorkImage(mImageView,mContext,mImagePath);

            setTextViewValue();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateUserProfile() {
        try {
            KaHOUtility.showProgressDialog(mContext);

            HashMap<String, String> hashMap = new HashMap<>();
            // Edit box contents replace the mStr fields before the request goes out, so after a
            // failed save these fields hold the unsaved text while the text views still show the
            // previous values.
            mStrPhone = mEditPhone.getText().toString();
            mStrBio = mEditBio.getText().toString();
            mStrFName = mEditFName.getText().toString();
            mStrAddress = mEditAddress.getText().toString();
            mStrLocalAddress = mEditLocalAddress.getText().toString();

            mStrOccupation = mEditOccupation.getText().toString();
            mStrFavMovie = mEditFavMovie.getText().toString();
            mStrFavRest = mEditFavRest.getText().toString();
            mStrFavStore = mEditFavStore.getText().toString();
            mStrHobby = mEditHobby.getText().toString();
            mStrFavBook = mEditFavBook.getText().toString();
            mStrFavDrink = mEditFavDrink.getText().toString();
            mStrFavColor  = mEditFavColor.getText().toString();
            mStrRemark = mEditRemark.getText().toString();

            mStrLinkedIn = mEditLinkedIn.getText().toString();
            mStrFacebook = mEditFacebook.getText().toString();

            // Keys match the ones showProfile reads, so each value round-trips under the same
            // server field name.
            hashMap.put("Parent_Name", mStrFName);
            hashMap.put("Phone", mStrPhone);
            // Email is not editable here, so the value read by showProfile is sent back unchanged.
            hashMap.put("Email", mStrEmail);
            hashMap.put("Bio", mStrBio);

            hashMap.put("Parent_Occupation", mStrOccupation);
            hashMap.put("Permanent_Address", mStrAddress);
            hashMap.put("Local_Address", mStrLocalAddress);
            hashMap.put("Fav_Colour", mStrFavColor);
            hashMap.put("Fav_Restaurant", mStrFavRest);
            hashMap.put("Fav_Drink", mStrFavDrink);
            hashMap.put("Fav_Hobby", mStrHobby);
            hashMap.put("Fav_Store", mStrFavStore);
            hashMap.put("Fav_Books", mStrFavBook);
            hashMap.put("Fav_Movies", mStrFavMovie);
            hashMap.put("About_Parent", mStrRemark);

            hashMap.put("LinkedIn_Profile", mStrLinkedIn);
            hashMap.put("Facebook_Profile", mStrFacebook);

            // Empty unless a photo upload succeeded since this view was created.
            hashMap.put("Photo", mUploadedFileName);

            // Save stays disabled while the request is in flight and is re-enabled first thing in
            // the response handler.
            LayoutUtility.disableBtn(mBtnSave);

            KaHObParent.getKaHObParent(mContext).updateParentProfile(hashMap,
                    getActivity(),
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            KaHOUtility.hideProgressDialog();
                            LayoutUtility.enableBtn(mBtnSave);

                            JSONObject jsonObject = (JSONObject) viewResponse;

                            try {
                                String msg = jsonObject.getString("msg");
                                String cusmsg = jsonObject.getString("cusmsg");

                                // On success the text views take the new values and the screen
                                // returns to display mode; on failure it stays in edit mode and
                                // shows the server's message.
                                if(msg.equals("Success")) {
                                    KaHOUtility.showToast(mContext, cusmsg);
                                    setTextViewValue();
                                    showEdit(View.VISIBLE, View.GONE);
                                } else {
                                    KaHOUtility.showSnackBar(mContext, cusmsg);
                                }

                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch(Exception e) {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }
}
