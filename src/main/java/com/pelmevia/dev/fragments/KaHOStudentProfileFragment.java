/*
 * Shows the first selected student's profile and teacher list from the server and lets the user
 * upload a new profile photo and save it. onCreateView binds the views and calls initialize, which
 * gives the adapter and the edit intent empty arrays to work with. getDataOnLoad is called from
 * outside and starts getStudentProfile, whose callback replaces both arrays, refreshes the adapter
 * and calls showProfile. For the photo, choosePic opens a retained dialog, the dialog calls back
 * into OnUploadBtnClick with a local path, uploadFile sends it and stores the server file name,
 * and the save button sends that name through updateUserProfile.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOEditStudentProfileActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.io.File;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the attachment dialog listener so that the photo dialog's upload callback arrives in
 * this fragment.
 */
public class KaHOStudentProfileFragment extends KaHOFragment implements KaHOIAttachmentDialogClickListener {

    private KaHOTextView mTxtTitle, mTxtName, mTxtRollNum;
    private KaHOTextView mTxtBirthDate, mTxtFathrJob,mTxtMothJob,mTxtFatherEmail,mTxtMotherEmail,mTxtFatherPhone,mTxtMotherPhone,mTxtAddress, mTxtMotherName,mTxtFatherName;
    private ImageView mImgEdit,mUpImg, mDownImg, mUploadPic;
    private RecyclerView mFacultyList;
    private KaHOStudentProfileFacultyListAdapter mFacultyListAdapter;
    private KaHOCircularImageView mImageView;
        private LinearLayout mProfileDetailLayout, mBtnLayout;
    private KaHOButton mBtnSave, mBtnCancel;
    /**
     * mUploadedFileName holds the server file name from the last successful upload. It is ""
     * before any upload and after a failed one, and updateUserProfile sends it as "Photo".
     */
    private String mStrName, mStrRollNum,mStrPhoto,mUploadedFileName, mStrFatherName, mStrMotherName, mStrBirthDate, mStrFatherEmail, mStrMotherEmail, mStrFatherOccupation,
            mStrFatherPhone, mStrMotherPhone, mStrMotherOccupation, mStrAddress;
    /**
     * Both arrays start empty in initialize and are replaced as whole objects by
     * getStudentProfile, never edited in place.
     */
    private JSONArray mStudentProfileArray, mFacultyArray;
    /**
     * Only ever written, by onBindViewHolder, with the position of the row bound most recently.
     */
    private int mHolderPos;
    /**
     * Stays true until a profile response has been parsed, and getDataOnLoad requests data only
     * while it is true. If parsing fails early, it stays true and the next getDataOnLoad call
     * tries again.
     */
    public boolean mOnLoad;

    private Bundle bundle;
    private KaHOStudentModel mStudentModel;

    private FragmentManager mFragmentManager;
    private KaHOChooseImageDialogFragment mAttachDialog;
    /**
     * Holds the local path chosen in the dialog until an upload succeeds, then the server path
     * returned for the uploaded image.
     */
    private String mFilePath;

    private ImageLoader mImageLoader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_profile, container, false);

        mTxtTitle = (KaHOTextView) view.findViewById(R.id.title);
        mImgEdit = (ImageView) view.findViewById(R.id.imgEdit);
        mFacultyList = (RecyclerView) view.findViewById(R.id.facultyList);
        mUploadPic = (ImageView) view.findViewById(R.id.uploadPic);
        mTxtName = (KaHOTextView) view.findViewById(R.id.txtName);
        mTxtRollNum = (KaHOTextView) view.findViewById(R.id.txtRollNum);
        mImageView = (KaHOCircularImageView) view.findViewById(R.id.imgPhoto);

        mUpImg = (ImageView) view.findViewById(R.id.upscroll);
        mDownImg = (ImageView) view.findViewById(R.id.downscroll);
        mTxtBirthDate = (KaHOTextView)view.findViewById(R.id.txtBirthday);
        mTxtFathrJob = (KaHOTextView)view.findViewById(R.id.txtFatherJob);
        mTxtMothJob = (KaHOTextView)view.findViewById(R.id.txtMotherJob);
        mTxtFatherEmail = (KaHOTextView)view.findViewById(R.id.txtFatherEmail);
        mTxtMotherName = (KaHOTextView)view.findViewById(R.id.txtMotherName);
        mTxtFatherName = (KaHOTextView)view.findViewById(R.id.txtFatherName);
        mTxtMotherEmail = (KaHOTextView)view.findViewById(R.id.txtMotherEmail);
        mTxtFatherPhone = (KaHOTextView)view.findViewById(R.id.txtFatherPhone);
        mTxtMotherPhone = (KaHOTextView)view.findViewById(R.id.txtMotherPhone);
        mTxtAddress = (KaHOTextView)view.findViewById(R.id.txtAddress);
        mProfileDetailLayout = (LinearLayout)view.findViewById(R.id.layoutProfile);
        mBtnSave =  (KaHOButton) view.findViewById(R.id.btnSubmit);
        mBtnCancel = (KaHOButton) view.findViewById(R.id.btnCancel);
        mBtnLayout = (LinearLayout)view.findViewById(R.id.buttons);

        //Method to initialize all the data to display
        initialize();

        //Fragmentmanager initialiazation for attachement dialog
        mFragmentManager = getActivity().getSupportFragmentManager();
        // A retained attachment dialog outlives this fragment, so point it at this instance.
        if (mFragmentManager.findFragmentByTag("attachDialog") instanceof KaHOChooseImageDialogFragment) {
            mAttachDialog = (KaHOChooseImageDialogFragment) mFragmentManager.findFragmentByTag("attachDialog");
            mAttachDialog.mBtnClickListener = this;
        }

        // The adapter keeps the array reference it is given, so initialize must run first;
        // otherwise mFacultyArray would be null and getItemCount would throw.
        mFacultyListAdapter = new KaHOStudentProfileFacultyListAdapter(mFacultyArray);

        LayoutUtility.setRecyclerListView(mFacultyList, mContext, false);
        mFacultyList.setAdapter(mFacultyListAdapter);


        // The down and up arrows show and hide the detail block, and each click swaps which arrow
        // is visible so that only one shows at a time.
        mDownImg.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDownImg.setVisibility(View.GONE);
                mUpImg.setVisibility(View.VISIBLE);
                mProfileDetailLayout.setVisibility(View.VISIBLE);

            }
        });

        mUpImg.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDownImg.setVisibility(View.VISIBLE);
                mUpImg.setVisibility(View.GONE);
                mProfileDetailLayout.setVisibility(View.GONE);

            }
        });


        mImgEdit.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext,KaHOEditStudentProfileActivity.class);
        // Sends the raw profile array as a JSON string under "SelObj"; before the profile has
        // loaded this is "[]". Request code 1 is the one onActivityResult checks.
        intent.putExtra("SelObj" ,mStudentProfileArray.toString());
                startActivityForResult(intent,1) ;

            }
        });

        // Cancel only hides the upload controls and leaves mUploadedFileName as it is.
        mBtnCancel.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mUploadPic.setVisibility(View.GONE);
                mBtnLayout.setVisibility(View.GONE);

            }
        });


        // Hides the upload controls before sending, then saves whatever file name the last upload
        // left in mUploadedFileName.
        mBtnSave.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mUploadPic.setVisibility(View.GONE);
                mBtnLayout.setVisibility(View.GONE);
                updateUserProfile();

            }
        });


        mUploadPic.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                choosePic();

            }
        });


        return view;
    }


    /**
     * Resets upload and load state so that the next getDataOnLoad fetches again and the list and
     * edit button have non-null arrays to read.
     */
    private void initialize() {
        mUploadedFileName = ""; mHolderPos=0;
        mOnLoad = true;

        mStudentProfileArray = new JSONArray();
        mFacultyArray = new JSONArray();

        mImgEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a new dialog on each call. It is retained and tagged "attachDialog" so onCreateView
     * can find it after the fragment is recreated and point its listener back at the new instance.
     */
    private void choosePic() {

        mAttachDialog = new KaHOChooseImageDialogFragment();
        mAttachDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
        mAttachDialog.setRetainInstance(true);
        mAttachDialog.mBtnClickListener = KaHOStudentProfileFragment.this;
        mAttachDialog.show(mFragmentManager, "attachDialog");
    }


    /**
     * Requires mFilePath to hold the local file set by OnUploadBtnClick. The file is compressed
     * and sent as the multipart part "attachment" with no extra headers. The progress dialog is
     * closed in the callback, or in the outer catch if the request cannot even be started.
     */
    private void uploadFile() {

        try {
            KaHOUtility.showProgressDialog(mContext, mContext.getString(R.string.attachment_uploading));
            MultipartEntity apiParams = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            File file = MediaUtility.compressFile(mFilePath, mContext);
            FileBody fb = new FileBody(file);
            apiParams.addPart("attachment", fb);
            HashMap<String, String> headersMap = new HashMap<String, String>();
            KaHObCommon.getKaHObCommonInstance(mContext).uploadFileToServer(mContext, Const.Student_Profile_Pic_UPLOAD_URL, headersMap, apiParams, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {

                        // The progress dialog is hidden before parsing, so it closes even if the
                        // response lacks "msg" or "cusmsg".
                        KaHOUtility.hideProgressDialog();
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String cusmsg = jsonObject.getString("cusmsg");
                        // On "Success" the name and path are read under "UploadStudentProfilePics"
                        // and the new server image is shown at once. On any other msg the name is
                        // cleared, so a later save sends an empty "Photo", and the server's cusmsg
                        // is shown.
                        if (msg.equals("Success")) {
                            mUploadedFileName = MediaUtility.getUploadedFileName(jsonObject, "UploadStudentProfilePics");
                            mFilePath = MediaUtility.getUploadedFilePath(jsonObject, "UploadStudentProfilePics");
                            LayoutUtility.setNetWorkImage(mImageView, mContext, mFilePath);
                        } else {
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




    /**
     * Takes the first student in the app-wide selection and sets the title to the student's name
     * followed by "'s Profile". Any exception is swallowed without a message; for example, an
     * empty selection makes get(0) throw, nothing is shown and mOnLoad stays true.
     */
    public void getDataOnLoad() {

        if(mOnLoad) {
            try {
                mStudentModel = KaHOAppController.getSelectedStudentsModel().get(0);
                String mStrStudentCode = mStudentModel.getmStudentCode();

                mTxtTitle.setText(mStudentModel.getStudentName() + "'s Profile");

                getStudentProfile(mStrStudentCode);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Reads only the first element of mStudentProfileArray. If the array is empty,
     * getJSONObject(0) throws, the error is logged and no view changes. optString gives "" for a
     * missing key and the text "null" for a JSON null, which is why both are checked below.
     */
    public void showProfile() {
        try {

            JSONObject profileObj = mStudentProfileArray.getJSONObject(0);

            mStrName = profileObj.optString("Student_Name");
            mStrRollNum = profileObj.optString("Roll_No");
            mStrFatherName = profileObj.optString("Father_Name");
            mStrMotherName = profileObj.optString("Mother_Name");
            mStrBirthDate = profileObj.optString("DOB");
            mStrFatherEmail = profileObj.optString("Father_Email");
            mStrMotherEmail = profileObj.optString("Mother_Email");
            mStrFatherOccupation = profileObj.optString("Father_Occupation");
            mStrMotherOccupation = profileObj.optString("Mother_Occupation");
            mStrFatherPhone = profileObj.optString("Father_Phone");
            mStrMotherPhone = profileObj.optString("Mother_Phone");
            mStrAddress = profileObj.optString("Address");

            // A missing roll number leaves the field blank, unlike the other fields, which show
            // "-".
            if(mStrRollNum.equals("null") || mStrRollNum.equals(""))
                mTxtRollNum.setText("");
            else
                mTxtRollNum.setText(mStrRollNum);

            mStrPhoto = profileObj.optString("Photo");
            String mStrPhotoPath = profileObj.optString("Photo_Path");

            mTxtName.setText(mStrName);
            // The image is loaded from "Photo_Path"; the "Photo" value is only stored in
            // mStrPhoto.
            LayoutUtility.setNetWorkImage(mImageView, mContext, mStrPhotoPath);


            checkEmptyData(mStrFatherName, mTxtFatherName);
            checkEmptyData(mStrMotherName, mTxtMotherName);
            checkEmptyData(mStrFatherEmail, mTxtFatherEmail);
            checkEmptyData(mStrMotherEmail, mTxtMotherEmail);
            checkEmptyData(mStrFatherPhone, mTxtFatherPhone);
            checkEmptyData(mStrMotherPhone, mTxtMotherPhone);
            checkEmptyData(mStrBirthDate, mTxtBirthDate);
            checkEmptyData(mStrFatherOccupation, mTxtFathrJob);
            checkEmptyData(mStrMotherOccupation, mTxtMothJob);
            checkEmptyData(mStrAddress, mTxtAddress);


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Shows "-" for an empty or "null" value and the text itself otherwise. For example, ""
     * becomes "-", "null" becomes "-", and "Engineer" stays "Engineer".
     */
    private void checkEmptyData(String mStrContent, KaHOTextView mTxtContent){
        if (mStrContent.equals("") || mStrContent.equals("null")) {
            mTxtContent.setText("-");
        }
        else {
            mTxtContent.setText(mStrContent);
        }
    }

    /**
     * Success requires both msg "Success" and code "SUC001". The profile rows are read from
     * GetStudentProfile[0].Student_Profile.Student_Code and the teachers from
     * GetStudentProfile[0].Teachers_List.Teacher_Code. A missing key throws, the error is logged
     * and mOnLoad stays true.
     */
    public void getStudentProfile(String mStrStudentCode) {
        try {

            HashMap<String, String> apiParams = new HashMap<String,String>();
            apiParams.put("Student_Code", mStrStudentCode);
            KaHObStudent.getKaHObStudentInstance(mContext).getStudentProfile(apiParams, "GetStudentProfile",mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String mStrCode = jsonObject.getString("code");
                        if (msg.equals("Success") && mStrCode.equals("SUC001")) {

                            JSONArray profileArray = jsonObject.getJSONArray("GetStudentProfile");
                            JSONObject profileObj = profileArray.getJSONObject(0).getJSONObject("Student_Profile");
                            JSONObject facultyObj = profileArray.getJSONObject(0).getJSONObject("Teachers_List");

                            mStudentProfileArray = profileObj.getJSONArray("Student_Code");
                            mFacultyArray = facultyObj.getJSONArray("Teacher_Code");

                            // The adapter holds its own reference, so the new array must be handed
                            // over with setData before notifyDataSetChanged, or the list would
                            // keep showing the old, empty array.
                            mFacultyListAdapter.setData(mFacultyArray);
                            mFacultyListAdapter.notifyDataSetChanged();

                            showProfile();
                        }
                        // Reached after any parsed response, success or not, so a failed but
                        // well-formed reply also stops further loads.
                        mOnLoad = false;
                    } catch (Exception e) {e.printStackTrace(); }
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Sends empty Pet_Name, Special_Notes and Allergic_To together with the uploaded photo name.
     * The save button is disabled while the request runs and enabled again in the callback.
     */
    public void updateUserProfile() {
        try {
            KaHOUtility.showProgressDialog(mContext);
            HashMap<String, String> apiParams = new HashMap<String,String>();

            apiParams.put("Pet_Name", "");
            apiParams.put("Special_Notes","");
            apiParams.put("Allergic_To", "");
            apiParams.put("Photo", mUploadedFileName);

            LayoutUtility.disableBtn(mBtnSave);
            KaHObStudent.getKaHObStudentInstance(mContext).updateStudentProfile(apiParams, getActivity(),new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    // The progress dialog and the button are restored before parsing, so they
                    // recover even if msg or cusmsg is missing.
                    KaHOUtility.hideProgressDialog();
                    LayoutUtility.enableBtn(mBtnSave);
                    JSONObject jsonObject = (JSONObject) viewResponse;
                    try {
                        String msg = jsonObject.getString("msg");
                        String cusmsg = jsonObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            KaHOUtility.showToast(mContext, cusmsg);
                        } else {
                            KaHOUtility.showSnackBar(mContext, cusmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }

    }



    /**
     * Inner class, so it can call the fragment's checkEmptyData and write mHolderPos. Each row
     * reads "Teacher_Name" and "Subject_Name" from the matching JSON object in the array it
     * currently holds.
     */
    public class KaHOStudentProfileFacultyListAdapter extends RecyclerView.Adapter<KaHOStudentProfileFacultyListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public KaHOStudentProfileFacultyListAdapter(JSONArray mListArray) {
            mJSONArr = mListArray;
        }

        /**
         * Replaces the reference only; the caller must call notifyDataSetChanged afterwards.
         */
        public void setData(JSONArray mListArray) {
            mJSONArr = mListArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_student_profile_faculty_list, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            try {
                mHolderPos = position;
                // A row whose element is not a JSON object throws here, is logged, and keeps the
                // text from whatever row the holder showed last.
                JSONObject item = mJSONArr.getJSONObject(position);

                String mStrName = item.optString("Teacher_Name");
                String mStrSubject = item.optString("Subject_Name");

                checkEmptyData(mStrName, holder.txtName);
                checkEmptyData(mStrSubject, holder.txtSubject);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        @Override
        public int getItemCount() {
            // Counts the elements of the array currently held, which is 0 before the first
            // successful load.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtName, txtSubject;


            public ViewHolder(View view) {
                super(view);
                txtName = (KaHOTextView) view.findViewById(R.id.facultyName);
                txtSubject = (KaHOTextView) view.findViewById(R.id.subject);
            }
        }
    }

    /**
     * The activity tag is set on every result. Only request code 1 with RESULT_OK, which comes
     * from the edit activity, passes "true" to mListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            mListener.OnItemClick("true");

        }
    }


    /**
     * Intent data from the dialog is not used here; the upload goes through OnUploadBtnClick.
     */
    @Override
    public void OnIntentData(Intent intentData, String requestCode) {
    }

    /**
     * Expects a JSON object with "File_Path". If the key is missing, a JSONException is logged and
     * no upload starts; otherwise the path is stored and uploadFile sends it.
     */
    @Override
    public void OnUploadBtnClick(Object viewObj) {
        try {
            JSONObject fileObj = (JSONObject) viewObj;
            mFilePath = fileObj.getString("File_Path");
            uploadFile();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




}
