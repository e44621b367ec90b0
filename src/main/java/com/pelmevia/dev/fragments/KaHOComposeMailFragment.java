/*
 * Fragment that composes either a new mail or a reply to one, then sends it along with any
 * uploaded attachments. When the view is created it reads optional arguments and asks the server
 * for the recipient list. Only when that list arrives is the recipient field built, and in reply
 * mode the subject and the preselected recipients are filled in at that point. The attachment menu
 * item opens a file picker under request code 150, and the chosen file is checked, compressed and
 * uploaded. Each upload result is applied to mSelFileArr, which is shown by a child fragment. On
 * send, the fields are validated and posted through addMail or replyMail, together with the
 * attachment array the child fragment holds at that moment.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.MultiAutoCompletionView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObCommunication;
import com.pelmevia.dev.services.MediaManager;

import java.io.File;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOComposeMailFragment extends KaHOFragment
{
    /**
     * Recipient field; getRecipientsList replaces this reference with the view returned by the
     * layout helper once the list has loaded.
     */
    private MultiAutoCompletionView mMultiAutoCompleteTextView;
    private KaHOEditText mEditSubject, mEditMsg;
    private KaHOButton mSendBtn;
    /**
     * mTeacherArr holds the recipients returned by the server. mSelFileArr is the attachment array
     * that each upload result is applied to and that the child fragment displays.
     */
    private JSONArray mTeacherArr, mSelFileArr;
    private Uri mFileURI;
    /**
     * Created lazily on the first successful upload, so it stays null until then and
     * addSelectedAttachment sends an empty attachment value.
     */
    private KaHOSelectedFileFragment mSelectedFileFragment;
    private FragmentManager mFragmentManager;
    /**
     * Path of the file last chosen in the picker; it is reset to an empty string on every view
     * creation and read by uploadAttachment.
     */
    private String mFilePath;
    private KaHObCommunication mBMail;
    /**
     * Both come from the fragment arguments and are used only in reply mode: the subject pre-fills
     * the subject field and the parent ID is sent as Reply_Parent_Code.
     */
    private String mStrSubject, mParentID;
    /**
     * Recipients passed in for a reply; they are added to the recipient field only after the
     * recipient list has been built.
     */
    private Object mSelUser[];
    /**
     * Only the exact string "YES" selects reply mode; a null or any other value means a new mail.
     */
    private String mIsReply; //Variable to check whether its reply or new mail


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_compose_mail, container, false);

        mMultiAutoCompleteTextView = (MultiAutoCompletionView) view.findViewById(R.id.multiAutoComplete);
        mEditSubject = (KaHOEditText) view.findViewById(R.id.txtSubject);
        mEditMsg = (KaHOEditText) view.findViewById(R.id.txtMsg);
        mSendBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);

        // Both arrays are recreated whenever the view is created, so recipients and uploaded
        // attachments from an earlier view are not carried over.
        mTeacherArr = new JSONArray();
        mSelFileArr = new JSONArray();
        mFilePath = "";
        mFragmentManager = getActivity().getSupportFragmentManager();
        mBMail = KaHObCommunication.getKaHObCommunicationInstance(mContext);

        Bundle bundle = getArguments();
        // Arguments are optional; without them every reply field stays null and the fragment
        // behaves as a new-mail composer.
        if(bundle != null)
        {
            mParentID = bundle.getString("Parent_ID");
            mStrSubject = bundle.getString("Email_Subject");
            mSelUser = (Object[]) bundle.getSerializable("Sel_User_Object");
            mIsReply = bundle.getString("Is_Reply");
        }

        // The request is asynchronous, so the recipient list and any reply pre-fill appear later,
        // in the callback.
        getRecipientsList();

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateFields();
            }
        });

        mMultiAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Opening the dropdown on every touch lets the user browse recipients without
                // typing; returning false leaves the touch to the view's normal handling, such as
                // focus and cursor placement.
                mMultiAutoCompleteTextView.showDropDown();
                return false;
            }
        });

        return view;
    }

    //Method to validate Fields
    public void validateFields()
    {
        try
        {
            // The subject is read but never checked, so an empty subject is allowed; only the
            // recipients and the message are required.
            String subject=mEditSubject.getText().toString();
            String message=mEditMsg.getText().toString();

            // Recipients are checked before the message, so with both missing only the select-user
            // prompt appears.
            if (mMultiAutoCompleteTextView.getObjects().isEmpty())
            {
                KaHOUtility.showSnackBar(mContext,R.string.sel_the_user);
            }
            else if (message.isEmpty())
                KaHOUtility.showSnackBar(mContext,R.string.enter_the_message);
            else
            {
                if(mIsReply != null && mIsReply.equals("YES"))
                {
                    // Reply mode is decided here at send time from mIsReply, which was set from
                    // the arguments in onCreateView.
                    replyMail(message,subject);
                }
                else
                {
                    addMail(message,subject);
                }
            }
        }
        catch(Exception ex)
        {
            // Any unexpected failure during validation or request building is reported as a
            // generic internal error rather than crashing the screen.
            ex.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext,R.string.internal_error);
        }
    }

    /**
     * Methods to compose mail
     */
    private void addMail(String message, String subject)
    {
        try
        {
            KaHOUtility.showProgressDialog(mContext);
            // Request body for a new mail; values are plain strings keyed by the names the server
            // reads.
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("Email_Message", message);
            map.put("Email_Subject", subject);
            map.put("userCode", KaHOAppController.getUserCode()); //Current User
            // Puts the child fragment's current attachment array, or an empty string if nothing
            // has been uploaded, under UploadedAttachment.
            addSelectedAttachment(map);

            //Getting Selected user list
            LayoutUtility.getMultiAutoCompleteSelectedId(map, mMultiAutoCompleteTextView, "Selected_User_Code");

            //call API
            LayoutUtility.disableBtn(mSendBtn);
            // The send button was disabled just before this call and is re-enabled only in the
            // callback, which blocks a second send while the request is pending.
            mBMail.ComposeMail(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    try
                    {
                        // The dialog is hidden and the button re-enabled before the response is
                        // parsed, so the user can send again after a failure message.
                        KaHOUtility.hideProgressDialog();
                        LayoutUtility.enableBtn(mSendBtn);
                        // The response must carry msg and cusmsg; if either is missing, getString
                        // throws and the catch below only prints the error, though the dialog and
                        // button have already been restored.
                        JSONObject jsonObj = (JSONObject) viewResponse;
                        String msg = jsonObj.getString("msg");
                        String cusmsg = jsonObj.getString("cusmsg");

                        if (msg.equals("Success"))
                        {
                            KaHOUtility.showToast(mContext, cusmsg);
                            // Passing "true" to the listener tells the host that the mail was
                            // sent.
                            goBack("true");
                        }
                        else
                        {
                            KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch(Exception ex)
        {
            // Hides the dialog shown at the start if building the request fails before the
            // callback is set up.
            KaHOUtility.hideProgressDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Method to Reply Mail
     *
     */
    private void replyMail(String message,String subject)
    {
        try
        {
            KaHOUtility.showProgressDialog(mContext);
            final HashMap<String, String> map = new HashMap<String, String>();
            // Unlike addMail, the attachment entry is added first, but all keys are distinct so
            // the order does not change the request.
            addSelectedAttachment(map);
            map.put("Email_Message",message);
            map.put("Email_Subject",subject);
            // Links the reply to the mail it answers, using the parent code taken from the
            // arguments.
            map.put("Reply_Parent_Code",mParentID);
            map.put("userCode", KaHOAppController.getUserCode()); //Current User

            //Getting Selected user list
            LayoutUtility.getMultiAutoCompleteSelectedId(map, mMultiAutoCompleteTextView, "Selected_User_Code");

            //Call API
            LayoutUtility.disableBtn(mSendBtn);
            mBMail.replyMail(map, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    // Restoring the dialog and button outside the try means they are reset even if
                    // the response cannot be parsed.
                    KaHOUtility.hideProgressDialog();
                    LayoutUtility.enableBtn(mSendBtn);
                    try
                    {
                        JSONObject jsonObj = (JSONObject) viewResponse;
                        String msg = jsonObj.getString("msg");
                        String cusmsg = jsonObj.getString("cusmsg");

                        if (msg.equals("Success"))
                        {
                            KaHOUtility.showToast(mContext,cusmsg);
                            goBack("true");
                        }
                        else
                        {
                            KaHOUtility.showErrorMsgSnackBar(mContext,cusmsg);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch(Exception ex)
        {
            KaHOUtility.hideProgressDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Add or update uploaded Attachment array to map
     * @param map
     */
    private void addSelectedAttachment(HashMap map)
    {
        // The child fragment exists only after a successful upload, and its array reflects any
        // changes made in that fragment.
        if(mSelectedFileFragment != null)
        {
            JSONArray mFileArray = mSelectedFileFragment.mSelectedFileArr;
            LayoutUtility.addUploadedAttachmentToMap(map, mFileArray);
        }
        else
            map.put("UploadedAttachment", "");
    }

    /*
    Method to get the recipients user list
     */
    private void getRecipientsList()
    {
        try
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userCode", KaHOAppController.getUserCode());
            map.put("IsHierarchy", "1");
            // Fetches only the recipients allowed for the current user; the flag value is sent
            // exactly as the server expects it.
            KaHObCommunication.getKaHObCommunicationInstance(mContext).getMailRecipients(map, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try
                    {
                        JSONObject jsonObj = (JSONObject) viewResponse;
                        if (jsonObj.getString("msg").equals("Success"))
                        {
                            //Get the list
                            mTeacherArr = jsonObj.getJSONArray("GetMailRecipients");

                            //Create the list
                            mMultiAutoCompleteTextView = LayoutUtility.createMultiAutoComplete(getActivity(),mMultiAutoCompleteTextView,mTeacherArr);
                            if(mIsReply != null && mIsReply.equals("YES"))
                            {
                                // The passed reply subject and the subject field are handed to the
                                // validation helper to fill the field.
                                ValidateUtility.checkEmptyString(mEditSubject,mStrSubject);

                                //Add the already selected user
                                int mAlreadySelUserLength = mSelUser.length;
                                // Preselected users are added after the list is built, so they go
                                // into the populated recipient view; with no recipient list
                                // success, nothing is pre-filled.
                                for(int i=0; i < mAlreadySelUserLength; i++)
                                    mMultiAutoCompleteTextView.addObject(mSelUser[i]);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            KaHOUtility.hideProgressDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the attachment menu item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.attachment_menu, menu); //Using attachment menu file for fragment
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        try {
            switch (menuItem.getItemId()) {
                case R.id.attachment:
                    // The child fragment's current array is taken over first, so the next upload
                    // result is applied to the list the user now sees rather than to an older
                    // copy.
                    if(mSelectedFileFragment != null)
                        mSelFileArr = mSelectedFileFragment.mSelectedFileArr;

                    // Up to KitKat, a chooser with any MIME type is opened directly. From
                    // Marshmallow on, the storage permission is checked at runtime first. Versions
                    // in between open the picker without a check.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        startActivityForResult(Intent.createChooser(intent, getActivity().getResources().getString(R.string.select_file)), 150);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (MediaUtility.isStoragePermissionGranted(getActivity()))
                            openFileExplorer();
                        else
                            MediaUtility.requestPermission(getActivity());
                    } else
                        openFileExplorer();
                    break;
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        // Returning false lets normal menu processing continue for this item.
        return false;
    }

    private void openFileExplorer()
    {
        try
        {
            // Starts a content picker pointed at the internal media images URI, with the same
            // request code 150 as the chooser, so onActivityResult handles both paths alike.
            Intent intent = new Intent(
                    Intent.ACTION_GET_CONTENT,
                    Uri.parse("content://media/internal/images/media"));
            startActivityForResult(intent, 150);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        try
        {
            // Records the host activity's class name in the parent fragment before the result is
            // handled.
            super.setActivityTag(getActivity().getLocalClassName());

            if (requestCode == 150) //File Gallery
            {
                // If the picker returns no data, nothing is uploaded and mFilePath keeps its
                // previous value.
                if (intentData != null) {
                    //save the selected file
                    try {
                        mFilePath = MediaManager.getPath(mFileURI, intentData, mContext);
                        if (mFilePath != null) {
                            String mActualFileName = MediaUtility.getFileName(mFilePath);
                            // An empty file-type result means the extension is not accepted, so
                            // the user is warned and nothing is uploaded.
                            if (MediaUtility.checkFileType(mActualFileName).equals("")) {
                                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.valid_file);
                            } else
                                uploadAttachment();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void uploadAttachment()
    {
        try
        {
            KaHOUtility.showProgressDialog(mContext, "Uploading...");

            //Add file to request
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The compressed file, not the original path, is what goes into the multipart body.
            File uploadFileObj = MediaUtility.compressFile(mFilePath, mContext);

            multipartEntity.addPart("attachment", new FileBody(uploadFileObj));

            // No extra params are sent with the upload.
            final HashMap<String,String> postParams = new HashMap<>();
            String uploadUrl = Const.UPLOAD_MAIL_ATTACHMENT_URL;

            KaHObCommon kaHObCommon = KaHObCommon.getKaHObCommonInstance(mContext);
            kaHObCommon.uploadFileToServer(mContext,uploadUrl, postParams, multipartEntity, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try
                    {
                        // The dialog is hidden before the response is parsed, so a malformed
                        // response cannot leave it on screen.
                        KaHOUtility.hideProgressDialog();
                        JSONObject jObj = (JSONObject) viewResponse;
                        if (jObj.getString("msg").equals("Success"))
                        {
                            // Takes the attachment data from the response using the mail
                            // attachment key and applies it to mSelFileArr, which showFileLayout
                            // then displays.
                            MediaUtility.processUploadFileObj(jObj, Const.GET_ATTACHMENT_MAIL_KEY, mSelFileArr);
                            showFileLayout();
                        }
                        else
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.upload_file_fail);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch(Exception ex)
        {
            KaHOUtility.hideProgressDialog();
            ex.printStackTrace();
        }
    }

    // Method to show the selected files
    private void showFileLayout()
    {
        try
        {
            // An existing, attached child fragment is only refreshed. Otherwise a new one is
            // created from the array's JSON text and added under the tag selectFileTag. A detached
            // instance is replaced by the new one.
            if(mSelectedFileFragment != null && mSelectedFileFragment.isAdded())
            {
                mSelectedFileFragment.notifyDataChanged(mSelFileArr);
            }
            else {
                mSelectedFileFragment = new KaHOSelectedFileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SelectedFiles", mSelFileArr.toString());
                mSelectedFileFragment.setArguments(bundle);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.selectedFile, mSelectedFileFragment, "selectFileTag");
                transaction.commit();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void goBack(String result)
    {
        // mListener comes from the parent fragment class; the result string is passed through
        // unchanged.
        mListener.OnItemClick(result);
    }

    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] Result)
    {
        switch (RC)
        {
            // Permission results under request code 200 reopen the picker when the first
            // permission was granted.
            case 200: {
                try
                {
                    // The length check covers an interrupted permission request, which can return
                    // an empty result array.
                    if ((Result.length > 0) && (Result[0] == PackageManager.PERMISSION_GRANTED))
                        openFileExplorer();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            break;
        }
    }
}
