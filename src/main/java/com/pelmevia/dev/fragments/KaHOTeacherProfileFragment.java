/*
 * Shows the signed-in teacher's profile and lets the teacher edit it and change the profile
 * picture. onCreateView binds every view, requests the profile, and wires the edit, cancel, save
 * and upload buttons. The server reply is cached in the mStr* fields by showProfile, and those
 * strings are the single source for both the read-only text views and the edit boxes. showEdit
 * swaps between the two modes. Saving copies the edit boxes back into the cache before posting,
 * and a picture picked through the attachment dialog is uploaded first so that its server file
 * name can go with the next save.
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
import com.pelmevia.dev.managerclasses.KaHObTeacher;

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
 * Acts as the attachment dialog's listener, so a picked picture comes back through
 * OnUploadBtnClick.
 */
public class KaHOTeacherProfileFragment extends KaHOFragment implements KaHOIAttachmentDialogClickListener {

    /**
     * Containers around each edit box; showEdit shows or hides them as a group in edit mode,
     * together with mBtnLayout, which holds save and cancel.
     */
    private LinearLayout mFNameLayout, mMNameLayout, mLNameLayout, mPhoneLayout, mBioLayout, mQualificationLayout, mAddressLayout, mFavColorLayout, mRestarantLayout,
            mDrinkLayout, mHobbyLayout, mStoreLayout, mTeachLayout, mBooksLayout, mMoviesLayout, mRemarkLayout, mLinkedInLayout, mFacebookLayout, mBtnLayout;
    private KaHOCircularImageView mImageView;
    /**
     * Read-only text views shown in view mode. mTxtEmail and mTxtBirthDate are filled here but
     * have no edit box.
     */
    private KaHOTextView mTxtBio, mTxtLinkedIn, mTxtFacebook, mTxtEmail, mTxtFName, mTxtMName, mTxtLName, mTxtPhone, mTxtBirthDate, mTxtQualification, mTxtAddress, mTxtFavColor, mTxtFavRest, mTxtFavDrink,
            mTxtHobby, mTxtFavStore, mTxtFavTeachItem, mTxtFavBook, mTxtFavMovie, mTxtRemark;
    private KaHOEditText mEditFName, mEditMName, mEditLName, mEditPhone, mEditBio, mEditQualification, mEditAddress, mEditFavColor, mEditFavRest, mEditFavDrink,
            mEditHobby, mEditFavStore, mEditFavTeachItem, mEditFavBook, mEditFavMovie, mEditRemark, mEditLinkedIn, mEditFacebook;
    private KaHOButton mBtnSave, mBtnCancel;
    private ImageView mImgEdit, mUploadPic;
    /**
     * Held so that a dialog retained across recreation can be found again and re-pointed at the
     * new fragment instance.
     */
    private KaHOChooseImageDialogFragment mAttachDialog;
    private FragmentManager mFragmentManager;
    private Calendar mCalendar;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    /**
     * Holds the GetTeacherProfile array from the last successful fetch; showProfile reads only its
     * first element.
     */
    private JSONArray mUserProfileArray;
    /**
     * Cache of the current profile values, all starting as empty strings. mFilePath holds the
     * local picked path until an upload succeeds, then the server path. mUploadedFileName is the
     * server-side name sent as the Photo parameter on save; it stays empty unless an upload
     * succeeded.
     */
    private String mStrFName = "", mStrMName = "", mStrLName = "", mStrEmail = "", mStrPhone = "", mStrBirthDate = "", mStrFavStore = "", mStrFavBook = "", mStrBio = "", mStrQualification = "",
            mStrAddress = "", mStrName = "", mStrFavMovie = "", mStrFavTeachItem = "", mStrFavDrink = "", mStrHobby = "", mStrRemark = "", mStrFavColor = "", mStrFavRest = "",
            mStrLinkedIn = "", mStrFacebook = "", mImagePath = "", mFilePath = "", mFileName = "", mUploadedFileName = "";
    private Uri mFileURI;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up before getUserProfile runs, because its callback ends in
        // showProfile, which writes into these views.
        View rootView = inflater.inflate(R.layout.fragment_teacher_profile, container, false);

        mImageView = (KaHOCircularImageView) rootView.findViewById(R.id.imgUser);
        mImgEdit = (ImageView) rootView.findViewById(R.id.imgEdit);
        mUploadPic = (ImageView) rootView.findViewById(R.id.uploadPic);
        mTxtBio = (KaHOTextView) rootView.findViewById(R.id.txtBio);
        mTxtLinkedIn = (KaHOTextView) rootView.findViewById(R.id.txtLinkedIn);
        mTxtFacebook = (KaHOTextView) rootView.findViewById(R.id.txtFacebook);
        mTxtEmail = (KaHOTextView) rootView.findViewById(R.id.txtEmail);
        mTxtFName = (KaHOTextView) rootView.findViewById(R.id.txtFName);
        mTxtMName = (KaHOTextView) rootView.findViewById(R.id.txtMName);
        mTxtLName = (KaHOTextView) rootView.findViewById(R.id.txtLName);
        mTxtPhone = (KaHOTextView) rootView.findViewById(R.id.txtPhone);
        mTxtBirthDate = (KaHOTextView) rootView.findViewById(R.id.txtBirthday);
        mTxtQualification = (KaHOTextView) rootView.findViewById(R.id.txtQualifiacation);
        mTxtAddress = (KaHOTextView) rootView.findViewById(R.id.txtAddress);
        mTxtFavColor = (KaHOTextView) rootView.findViewById(R.id.txtColor);
        mTxtFavRest = (KaHOTextView) rootView.findViewById(R.id.txtRestaurant);
        mTxtFavDrink = (KaHOTextView) rootView.findViewById(R.id.txtDrink);
        mTxtFavMovie = (KaHOTextView) rootView.findViewById(R.id.txtMovies);
        mTxtHobby = (KaHOTextView) rootView.findViewById(R.id.txtHobby);
        mTxtFavStore = (KaHOTextView) rootView.findViewById(R.id.txtStore);
        mTxtFavTeachItem = (KaHOTextView) rootView.findViewById(R.id.txtTeach);
        mTxtFavBook = (KaHOTextView) rootView.findViewById(R.id.txtBooks);
        mTxtRemark = (KaHOTextView) rootView.findViewById(R.id.txtRemark);
        mBtnSave = (KaHOButton) rootView.findViewById(R.id.btnSubmit);
        mQualificationLayout = (LinearLayout) rootView.findViewById(R.id.edtQualificationLayout);
        mPhoneLayout = (LinearLayout) rootView.findViewById(R.id.edtPhoneLayout);
        mFNameLayout = (LinearLayout) rootView.findViewById(R.id.edtFNameLayout);
        mMNameLayout = (LinearLayout) rootView.findViewById(R.id.edtMNameLayout);
        mLNameLayout = (LinearLayout) rootView.findViewById(R.id.edtLNameLayout);
        mBioLayout = (LinearLayout) rootView.findViewById(R.id.edtBioLayout);
        mAddressLayout = (LinearLayout) rootView.findViewById(R.id.edtAddressLayout);
        mFavColorLayout = (LinearLayout) rootView.findViewById(R.id.edtColorLayout);
        mRestarantLayout = (LinearLayout) rootView.findViewById(R.id.edtRestarantLayout);
        mDrinkLayout = (LinearLayout) rootView.findViewById(R.id.edtDrinkLayout);
        mHobbyLayout = (LinearLayout) rootView.findViewById(R.id.edtHobbyLayout);
        mStoreLayout = (LinearLayout) rootView.findViewById(R.id.edtStoreLayout);
        mTeachLayout = (LinearLayout) rootView.findViewById(R.id.edtTeachLayout);
        mBooksLayout = (LinearLayout) rootView.findViewById(R.id.edtBooksLayout);
        mMoviesLayout = (LinearLayout) rootView.findViewById(R.id.edtMoviesLayout);
        mRemarkLayout = (LinearLayout) rootView.findViewById(R.id.edtRemarkLayout);
        mLinkedInLayout = (LinearLayout) rootView.findViewById(R.id.edtLinkedLayout);
        mFacebookLayout = (LinearLayout) rootView.findViewById(R.id.edtFacebookLayout);
        mEditPhone = (KaHOEditText) rootView.findViewById(R.id.editPhone);
        mEditFName = (KaHOEditText) rootView.findViewById(R.id.editFName);
        mEditMName = (KaHOEditText) rootView.findViewById(R.id.editMName);
        mEditLName = (KaHOEditText) rootView.findViewById(R.id.editLName);
        mEditBio = (KaHOEditText) rootView.findViewById(R.id.editBio);
        mEditQualification = (KaHOEditText) rootView.findViewById(R.id.editQualification);
        mEditAddress = (KaHOEditText) rootView.findViewById(R.id.editAddress);
        mEditFavColor = (KaHOEditText) rootView.findViewById(R.id.editColor);
        mEditFavRest = (KaHOEditText) rootView.findViewById(R.id.editRestaurant);
        mEditFavDrink = (KaHOEditText) rootView.findViewById(R.id.editDrink);
        mEditFavMovie = (KaHOEditText) rootView.findViewById(R.id.editMovies);
        mEditHobby = (KaHOEditText) rootView.findViewById(R.id.editHobby);
        mEditFavStore = (KaHOEditText) rootView.findViewById(R.id.editStore);
        mEditFavTeachItem = (KaHOEditText) rootView.findViewById(R.id.editTeach);
        mEditFavBook = (KaHOEditText) rootView.findViewById(R.id.editBooks);
        mEditRemark = (KaHOEditText) rootView.findViewById(R.id.editRemark);
        mEditLinkedIn = (KaHOEditText) rootView.findViewById(R.id.editLinkedIn);
        mEditFacebook = (KaHOEditText) rootView.findViewById(R.id.editFacebook);
        mBtnCancel = (KaHOButton) rootView.findViewById(R.id.btnCancel);
        mBtnLayout = (LinearLayout) rootView.findViewById(R.id.buttons);

        mCalendar = Calendar.getInstance();
        // Cleared on each view creation so that a save never sends a file name left over from an
        // earlier view.
        mUploadedFileName = "";
        mFragmentManager = getActivity().getSupportFragmentManager();
        // A retained attachment dialog outlives this fragment, so point it at this instance.
        if (mFragmentManager.findFragmentByTag("attachDialog") instanceof KaHOChooseImageDialogFragment) {
            mAttachDialog = (KaHOChooseImageDialogFragment) mFragmentManager.findFragmentByTag("attachDialog");
            mAttachDialog.mBtnClickListener = this;
        }
        // Fetches the profile right away; the text views keep their layout defaults until the
        // reply arrives.
        getUserProfile();

        mUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePic();
            }
        });

        mImgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode shows the upload icon and refills every edit box from the
                // cached strings. Edits abandoned through cancel are therefore replaced by the
                // last saved values the next time edit mode opens.
                mUploadPic.setVisibility(View.VISIBLE);
                showEdit(View.GONE, View.VISIBLE);
                setEditTextValue();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only switches back to view mode. The text views were never changed, so
                // they still show the cached values. mUploadedFileName is not reset here, so a
                // picture uploaded before cancelling is still sent with the next save.
                mUploadPic.setVisibility(View.GONE);
                showEdit(View.VISIBLE, View.GONE);
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is not closed here; updateUserProfile's callback calls showEdit only
                // when the server reports success, so a rejected save leaves the edit boxes open.
                mUploadPic.setVisibility(View.GONE);
                updateUserProfile();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked for a fragment, and the
        // change-password item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.teacher_profile_settings, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.changePW:
                intent = new Intent(mContext, KaHOChangePasswordActivity.class);
                // Request code 100 tags the change-password activity's result. The method returns
                // false even for the handled item, so the menu item is not reported as consumed.
                startActivityForResult(intent, 100);
                break;
        }
        return false;
    }

    /**
     * @function show dialog box
     */
    private void choosePic() {
        // A new dialog is built on each tap. The tag "attachDialog" must match the lookup in
        // onCreateView, and setRetainInstance keeps the dialog across configuration changes so
        // that the lookup can find it.
        mAttachDialog = new KaHOChooseImageDialogFragment();
        mAttachDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
        mAttachDialog.setRetainInstance(true);
        mAttachDialog.mBtnClickListener = this;
        mAttachDialog.show(mFragmentManager, "attachDialog");
    }

    /**
     * @function get intent data
     */
    @Override
    public void OnIntentData(Intent intentData, String type) {
    }

    /**
     * @function get object return from dialog box on button click
     */
    @Override
    public void OnUploadBtnClick(Object object) {
        try {
            // The dialog is expected to pass a JSONObject carrying "File_Path"; if the key is
            // missing, the JSONException is logged and no upload starts.
            JSONObject jObject = (JSONObject) object;
            mFilePath = jObject.getString("File_Path");
            uploadFile();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @function upload file to server
     */
    private void uploadFile() {
        try {
            // The progress dialog is shown before any work. Each path out of this method hides it,
            // either the callback's first step or the outer catch if compressing or building the
            // request throws.
            KaHOUtility.showProgressDialog(mContext,mContext.getString(R.string.attachment_uploading));
            MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // The picked file goes through MediaUtility.compressFile first, and the returned File
            // is what gets attached under the part name "attachment".
            File fileToUpload = MediaUtility.compressFile(mFilePath,mContext);

            multiPartEntity.addPart("attachment",new FileBody(fileToUpload));

            // No form fields accompany the upload; the multipart body carries only the file.
            HashMap<String, String> params = new HashMap<>();

            KaHObCommon.getKaHObCommonInstance(mContext).uploadFileToServer(mContext,Const.Teacher_Profile_Pic_UPLOAD_URL, params, multiPartEntity, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    try {
                        KaHOUtility.hideProgressDialog();
                        JSONObject response = (JSONObject) object;
                        String str = response.getString("msg");
                        String strMsg = response.getString("cusmsg");
                        // On "Success", the server's file name is kept for the next save, and the
                        // returned server path replaces the local path in mFilePath. That path
                        // updates both this image view and the app-wide logged-in photo path. On
                        // any other msg, mUploadedFileName is cleared so that the next save sends
                        // an empty Photo value, and the server's cusmsg is shown.
                        if (str.equals("Success")) {
                            mUploadedFileName = MediaUtility.getUploadedFileName(response,"UpdateTeacherProfilePic");
                            mFilePath = MediaUtility.getUploadedFilePath(response,"UpdateTeacherProfilePic");
                            LayoutUtility.setNetWorkImage(mImageView, mContext,mFilePath);
                            KaHOAppController.setLoggedInUserPhotoPath(mFilePath);
                        } else {
                            mUploadedFileName = "";
                            KaHOUtility.showErrorMsgSnackBar(mContext, strMsg);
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


    /**
     * Takes two visibility values, one for the read-only side and one for the editing side.
     * Callers pass (VISIBLE, GONE) for view mode and (GONE, VISIBLE) for edit mode. The email and
     * birth date text views are left untouched, so they stay visible in both modes.
     */
    private void showEdit(int pTxtVisible, int pLayoutVisible){
        // The edit icon follows the text views, so it disappears while editing and edit mode
        // cannot be entered twice.
        mImgEdit.setVisibility(pTxtVisible);
        mTxtFName.setVisibility(pTxtVisible);
        mTxtMName.setVisibility(pTxtVisible);
        mTxtLName.setVisibility(pTxtVisible);
        mTxtQualification.setVisibility(pTxtVisible);
        mTxtPhone.setVisibility(pTxtVisible);
        mTxtBio.setVisibility(pTxtVisible);
        mTxtAddress.setVisibility(pTxtVisible);
        mTxtFavColor.setVisibility(pTxtVisible);
        mTxtFavRest.setVisibility(pTxtVisible);
        mTxtFavDrink.setVisibility(pTxtVisible);
        mTxtHobby.setVisibility(pTxtVisible);
        mTxtFavStore.setVisibility(pTxtVisible);
        mTxtFavTeachItem.setVisibility(pTxtVisible);
        mTxtFavBook.setVisibility(pTxtVisible);
        mTxtFavMovie.setVisibility(pTxtVisible);
        mTxtRemark.setVisibility(pTxtVisible);
        mTxtLinkedIn.setVisibility(pTxtVisible);
        mTxtFacebook.setVisibility(pTxtVisible);

        mQualificationLayout.setVisibility(pLayoutVisible);
        mPhoneLayout.setVisibility(pLayoutVisible);
        mFNameLayout.setVisibility(pLayoutVisible);
        mMNameLayout.setVisibility(pLayoutVisible);
        mLNameLayout.setVisibility(pLayoutVisible);
        mBioLayout.setVisibility(pLayoutVisible);
        mAddressLayout.setVisibility(pLayoutVisible);
        mFavColorLayout.setVisibility(pLayoutVisible);
        mRestarantLayout.setVisibility(pLayoutVisible);
        mDrinkLayout.setVisibility(pLayoutVisible);
        mHobbyLayout.setVisibility(pLayoutVisible);
        mStoreLayout.setVisibility(pLayoutVisible);
        mTeachLayout.setVisibility(pLayoutVisible);
        mBooksLayout.setVisibility(pLayoutVisible);
        mMoviesLayout.setVisibility(pLayoutVisible);
        mRemarkLayout.setVisibility(pLayoutVisible);
        mLinkedInLayout.setVisibility(pLayoutVisible);
        mFacebookLayout.setVisibility(pLayoutVisible);

        // The save/cancel row is shown only with the edit containers.
        mBtnLayout.setVisibility(pLayoutVisible);
    }

    /**
     * Hands each of the 18 edit boxes its cached value through ValidateUtility.checkEmptyString.
     * Email and birth date have no edit box, so they are not covered. All calls share one try, so
     * an exception in one call skips the fields after it.
     */
    private void setEditTextValue(){
        try {
            ValidateUtility.checkEmptyString(mEditFName,mStrFName);
            ValidateUtility.checkEmptyString(mEditMName,mStrMName);
            ValidateUtility.checkEmptyString(mEditLName,mStrLName);
            ValidateUtility.checkEmptyString(mEditPhone,mStrPhone);
            ValidateUtility.checkEmptyString(mEditQualification,mStrQualification);
            ValidateUtility.checkEmptyString(mEditAddress,mStrAddress);
            ValidateUtility.checkEmptyString(mEditBio,mStrBio);
            ValidateUtility.checkEmptyString(mEditFavBook,mStrFavBook);
            ValidateUtility.checkEmptyString(mEditFavColor,mStrFavColor);
            ValidateUtility.checkEmptyString(mEditFavDrink,mStrFavDrink);
            ValidateUtility.checkEmptyString(mEditFavMovie,mStrFavMovie);
            ValidateUtility.checkEmptyString(mEditFavRest,mStrFavRest);
            ValidateUtility.checkEmptyString(mEditFavStore,mStrFavStore);
            ValidateUtility.checkEmptyString(mEditFavTeachItem,mStrFavTeachItem);
            ValidateUtility.checkEmptyString(mEditHobby,mStrHobby);
            ValidateUtility.checkEmptyString(mEditRemark,mStrRemark);
            ValidateUtility.checkEmptyString(mEditLinkedIn,mStrLinkedIn);
            ValidateUtility.checkEmptyString(mEditFacebook,mStrFacebook);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same for the 20 read-only text views, including email and birth date. It runs after
     * a successful fetch and after a successful save.
     */
    private void setTextViewValue(){
        try {
            ValidateUtility.checkEmptyString(mTxtFName,mStrFName);
            ValidateUtility.checkEmptyString(mTxtMName,mStrMName);
            ValidateUtility.checkEmptyString(mTxtLName,mStrLName);
            ValidateUtility.checkEmptyString(mTxtEmail,mStrEmail);
            ValidateUtility.checkEmptyString(mTxtPhone,mStrPhone);
            ValidateUtility.checkEmptyString(mTxtBio,mStrBio);
            ValidateUtility.checkEmptyString(mTxtQualification,mStrQualification);
            ValidateUtility.checkEmptyString(mTxtAddress,mStrAddress);
            ValidateUtility.checkEmptyString(mTxtBirthDate,mStrBirthDate);
            ValidateUtility.checkEmptyString(mTxtFavBook,mStrFavBook);
            ValidateUtility.checkEmptyString(mTxtFavColor,mStrFavColor);
            ValidateUtility.checkEmptyString(mTxtFavDrink,mStrFavDrink);
            ValidateUtility.checkEmptyString(mTxtFavMovie,mStrFavMovie);
            ValidateUtility.checkEmptyString(mTxtFavRest,mStrFavRest);
            ValidateUtility.checkEmptyString(mTxtFavStore,mStrFavStore);
            ValidateUtility.checkEmptyString(mTxtFavTeachItem,mStrFavTeachItem);
            ValidateUtility.checkEmptyString(mTxtHobby,mStrHobby);
            ValidateUtility.checkEmptyString(mTxtRemark,mStrRemark);
            ValidateUtility.checkEmptyString(mTxtLinkedIn,mStrLinkedIn);
            ValidateUtility.checkEmptyString(mTxtFacebook,mStrFacebook);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @function get Teacher Profile Detail from server
     */
    public void getUserProfile(){
        try{
            // Reset before the request, so the array is empty until a successful reply replaces
            // it.
            mUserProfileArray = new JSONArray();
            KaHOUtility.showProgressDialog(mContext);
            HashMap<String, String> params = new HashMap<>();
            KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherProfile(params, "GetTeacherProfile",getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object)
                {
                    // Logging of the raw reply only happens when the debug flag is on.
                    if(Const.__DEBUG)
                        Log.d("Response: ", object.toString());
                    KaHOUtility.hideProgressDialog();
                    JSONObject jObj = (JSONObject) object;
                    try{
                        // Only msg "Success" populates the screen. Any other msg hides the
                        // progress dialog and shows nothing, with no message to the user.
                        if(jObj.getString("msg").equals("Success"))
                        {
                            mUserProfileArray = jObj.getJSONArray("GetTeacherProfile");
                            showProfile();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            KaHOUtility.hideProgressDialog();
            KaHOUtility.showSnackBar(mContext, R.string.internal_error);
        }
    }

    public void showProfile(){
        try {
            // Only the first profile in the array is used. An empty array throws here, so no field
            // or image is updated.
            JSONObject object = mUserProfileArray.getJSONObject(0);
            // getString throws on any missing key. Fields read before that key keep their new
            // values, but the image and setTextViewValue are skipped, so the screen shows none of
            // the reply.
            mStrFName = object.getString("First_Name");
            mStrMName = object.getString("Middle_Name");
            mStrLName = object.getString("Last_Name");
            mStrEmail = object.getString("Email");
            mStrPhone = object.getString("Phone");
            mStrBio = object.getString("Bio");
            mStrBirthDate = object.getString("DOB");
            mStrQualification = object.getString("Qualification");
            mStrAddress = object.getString("Address");
            // mStrName receives the same value as the first name.
            mStrName = object.getString("First_Name");
            mStrFavBook = object.getString("Fav_Books");
            mStrFavColor = object.getString("Fav_Colour");
            mStrFavDrink = object.getString("Fav_Drink");
            mStrFavMovie = object.getString("Fav_Movies");
            mStrFavRest = object.getString("Fav_Restaurant");
            mStrFavStore = object.getString("Fav_Store");
            mStrFavTeachItem = object.getString("Fav_Teaching_Item");
            mStrHobby = object.getString("Fav_Hobby");
            mStrRemark = object.getString("About_Teacher");
            mStrLinkedIn = object.getString("LinkedIn_Profile");
            mStrFacebook = object.getString("Facebook_Profile");
            mImagePath = object.getString("Photo_Path");

            // The image is set only after every key has been read, just before the text views are
            // filled.
            LayoutUtility.setNetWorkImage(mImageView, mContext, mImagePath);
            setTextViewValue();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @function update Teacher Profile Detail to Server
     */
    public void updateUserProfile(){
        try{
            KaHOUtility.showProgressDialog(mContext);

            HashMap<String, String> params = new HashMap<String, String>();
            // The cache is overwritten from the edit boxes before the request is sent. If the
            // server rejects the save, the text views keep the old values but the cache holds the
            // typed ones; for example, a phone typed as 555 and rejected still reappears as 555
            // the next time edit mode opens.
            mStrPhone = mEditPhone.getText().toString();
            mStrBio = mEditBio.getText().toString();
            mStrFName = mEditFName.getText().toString();
            mStrMName = mEditMName.getText().toString();
            mStrLName = mEditLName.getText().toString();
            mStrAddress = mEditAddress.getText().toString();
            mStrQualification = mEditQualification.getText().toString();
            mStrFavMovie = mEditFavMovie.getText().toString();
            mStrFavRest = mEditFavRest.getText().toString();
            mStrFavStore = mEditFavStore.getText().toString();
            mStrHobby = mEditHobby.getText().toString();
            mStrFavBook = mEditFavBook.getText().toString();
            mStrFavDrink = mEditFavDrink.getText().toString();
            mStrFavColor = mEditFavColor.getText().toString();
            mStrFavTeachItem = mEditFavTeachItem.getText().toString();
            mStrRemark = mEditRemark.getText().toString();
            mStrLinkedIn = mEditLinkedIn.getText().toString();
            mStrFacebook = mEditFacebook.getText().toString();

            // Keys match those read in showProfile. Email and DOB are not sent, because they
            // cannot be edited here.
            params.put("First_Name",mStrFName);
            params.put("Middle_Name",mStrMName);
            params.put("Last_Name",mStrLName);
            params.put("Phone",mStrPhone);
            params.put("Bio",mStrBio);
            params.put("Qualification",mStrQualification);
            params.put("Address",mStrAddress);
            params.put("Fav_Colour",mStrFavColor);
            params.put("Fav_Restaurant",mStrFavRest);
            params.put("Fav_Drink",mStrFavDrink);
            params.put("Fav_Hobby",mStrHobby);
            params.put("Fav_Store",mStrFavStore);
            params.put("Fav_Teaching_Item",mStrFavTeachItem);
            params.put("Fav_Books",mStrFavBook);
            params.put("Fav_Movies",mStrFavMovie);
            params.put("About_Teacher",mStrRemark);
            params.put("LinkedIn_Profile",mStrLinkedIn);
            params.put("Facebook_Profile",mStrFacebook);
            // Empty unless an upload succeeded during this view's lifetime, as set in uploadFile's
            // callback.
            params.put("Photo", mUploadedFileName);

            // The save button is disabled while the request is pending and re-enabled first thing
            // in the callback, whatever the reply, so a second tap cannot send a duplicate update.
            LayoutUtility.disableBtn(mBtnSave);
            KaHObTeacher.getKaHObTeacherInstance(mContext).updateTeacherProfile(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object)
                {
                    KaHOUtility.hideProgressDialog();
                    LayoutUtility.enableBtn(mBtnSave);
                    JSONObject jObj = (JSONObject) object;
                    try {
                        String str = jObj.getString("msg");
                        String strMsg = jObj.getString("cusmsg");
                        // On success the text views are refreshed from the cache that was just
                        // updated, and the screen returns to view mode. Otherwise the server's
                        // cusmsg is shown and the edit boxes stay open for correction.
                        if(str.equals("Success")){
                            KaHOUtility.showToast(mContext, strMsg);
                            setTextViewValue();
                            showEdit(View.VISIBLE, View.GONE);
                        }
                        else{
                            KaHOUtility.showSnackBar(mContext, strMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

}
