/*
 * Takes the local file paths passed in the arguments under "SelectedFiles", compresses each one
 * and uploads it to the gallery upload URL. Each file the server accepts appears as a row in a
 * recycler list, where the user can set its title or remove it. The shared list mUploadedFileList
 * holds the server's response objects: upload callbacks append to it, the close button removes
 * from it, and title edits write into its entries. Submitting sends every entry as one JSON array
 * to the gallery repository. On success a recent-activity message goes out and the listener
 * receives "true".
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOAddToGalleryFragment extends KaHOFragment {

  /**
   * Holds one server-returned object per accepted upload. The adapter is built on this same list
   * object, so changes made here show once notifyDataSetChanged runs.
   */
  private ArrayList<JSONObject> mUploadedFileList;
    private ArrayList<String> mSelFileList;
    private FilesGridAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private KaHOButton mAddBtn;
    /**
     * Counts uploads that have started but not yet answered. It rises before each request and
     * falls in that request's callback, or in the catch if the request could not be started.
     */
    private int mPendingUploads;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){

        View RootView = inflater.inflate(R.layout.fragment_add_to_gallery, container, false);
        try
        {
            mRecyclerView = (RecyclerView) RootView.findViewById(R.id.fileList );
            mAddBtn = (KaHOButton)RootView.findViewById(R.id.btnSubmit );
            mUploadedFileList = new ArrayList<JSONObject>();
            // The list is created before the adapter so that the adapter holds the very reference
            // the upload callbacks fill later.
            mAdapter = new FilesGridAdapter(mUploadedFileList);
            LayoutUtility.setRecyclerListView(mRecyclerView,mContext);
            mRecyclerView.setAdapter(mAdapter);
            // If the arguments lack "SelectedFiles", size() throws. The outer catch then returns
            // the view with no uploads started and no submit listener attached.
            mSelFileList = getArguments().getStringArrayList("SelectedFiles");
            for(int k=0;k<mSelFileList.size();k++ )
            {
                KaHOUtility.hideProgressDialog();
                String path = mSelFileList.get(k);
                // Each path starts its own upload. Rows are added as each callback runs, so row
                // order follows the order of the callbacks, not the order of selection.
                uploadAttachment(path);
            }
            mAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   try
                   {
                       // An empty list shows select_file_err instead of sending anything.
                       if(mUploadedFileList.size() > 0)
                       {
                           String title="";
                           String desc ="";
                           String isPrivate = "0";
                           JSONObject fileObj = null;
                           JSONArray selFileArr = new JSONArray();

                           HashMap<String,String> fileDetail = new HashMap<String, String>();
                           for(int k=0;k<mUploadedFileList.size();k++){
                               title="";
                               desc="";
                               isPrivate = "0";
                               // The server object held in the list is changed in place. It gains
                               // an empty description and the private flag "0", and that same
                               // object is what gets sent.
                               fileObj = mUploadedFileList.get(k);
                               // The title is kept on the entry itself as the row's title field
                               // is edited, so rows that are off screen are included too.
                               title = fileObj.optString("Attachment_Title");
                               fileObj.put("Attachment_Title",title);
                               fileObj.put("Attachment_Description",desc);
                               fileObj.put("Is_Attachment_Private",isPrivate);
                               selFileArr.put(fileObj);
                           }

                           // For example, two accepted files give an array of two objects, each
                           // carrying its server fields plus the three Attachment_ keys.
                           addToGallery(selFileArr);
                       }
                       else{
                           KaHOUtility.showErrorMsgSnackBar(mContext,R.string.select_file_err);
                       }
                   }
                   catch (Exception e){
                    e.printStackTrace();
                   }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return  RootView;
    }
    /**
     * Binds each server object to a row showing a file name, a thumbnail, an editable title and a
     * close button.
     */
    public class FilesGridAdapter extends RecyclerView.Adapter<FilesGridAdapter.ViewHolder>
    {
        ArrayList<JSONObject> fileList;
        public FilesGridAdapter(ArrayList<JSONObject>fileList)
        {
            this.fileList = fileList;
        }
        /**
         * showFiles passes the fragment's own list, so the reference stays the same and only a
         * refresh follows.
         */
        public void setData(ArrayList<JSONObject> fileList){
            this.fileList = fileList;
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtName;
            public KaHOEditText txtEditTitle;
            public ImageView imgThumbnail;
            public ImageView imgClose;
            public LinearLayout attachLayout;
            /**
             * path and fileObj are set on every bind because holders are reused across entries.
             * The watcher and the close action must act on the entry the row shows now.
             */
            public String path;
            public JSONObject fileObj;

            public ViewHolder(View itemView) {
                super(itemView);
                imgThumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
                txtName = (KaHOTextView) itemView.findViewById(R.id.filename);
                txtEditTitle = (KaHOEditText) itemView.findViewById(R.id.txtTitle);
                imgClose = (ImageView) itemView.findViewById(R.id.Imgclose);
                attachLayout = (LinearLayout) itemView.findViewById(R.id.attachmentLayout);
                // The watcher is added once per holder. The null check skips edits that happen
                // before the holder's first bind.
                txtEditTitle.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (fileObj != null) {
                                fileObj.put("Attachment_Title", s.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public FilesGridAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_add_to_gallery, viewGroup, false);
            FilesGridAdapter.ViewHolder viewHolder = new FilesGridAdapter.ViewHolder(v);
            return viewHolder;        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            try
            {
                viewHolder.attachLayout.setVisibility(View.VISIBLE);
                // The entry is read from mUploadedFileList directly; fileList refers to the same
                // list object.
                final JSONObject fileObj = mUploadedFileList.get(i);
                // getString throws if File_Original_Name or Name_Path is missing. The catch then
                // leaves the row with whatever the holder last showed.
                String fileName = fileObj.getString("File_Original_Name");
                viewHolder.path = fileObj.getString("Name_Path");
                // fileObj must be set before setText below, because setText fires the watcher.
                // Otherwise the new title would be written into the previously bound entry.
                viewHolder.fileObj = fileObj;
                viewHolder.txtEditTitle.setText(fileObj.optString("Attachment_Title"));
                viewHolder.txtName.setText(fileName);
                MediaUtility.setAttachmentDrawable(fileName, viewHolder.imgThumbnail, mContext);
                viewHolder.imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       try
                       {
                           viewHolder.txtName.setText("");
                           // JSONObject does not override equals, so remove matches by identity.
                           // Only the exact entry bound to this row is removed, even if another
                           // entry has equal content.
                           mUploadedFileList.remove(fileObj);
                           mAdapter.notifyDataSetChanged();
                           // Asks the server to delete the uploaded copy, using the Name_Path that
                           // was stored at bind time.
                           deleteFileFromDirectory(viewHolder.path);
                       }
                       catch (Exception e)
                       {
                           e.printStackTrace();
                       }
                    }
                });

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }
    }
    /**
     * Sends all entries under the single parameter "File_Detail" as a JSON array string.
     */
    private void addToGallery(JSONArray jsonFiles){
        HashMap<String,String> params  = new HashMap<String, String>();
        params.put("File_Detail", jsonFiles.toString());
        KaHOUtility.showProgressDialog(mContext);
        //disable btn from click
        LayoutUtility.disableBtn(mAddBtn);
        KaHObGallery.getKaHObGallery(mContext).addGalleryRepo(params, mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                KaHOUtility.hideProgressDialog();
                //enable btn from click
                LayoutUtility.enableBtn(mAddBtn);
                JSONObject responseObject = (JSONObject) viewResponse;
                try {
                    String msg = responseObject.getString("msg");
                    String cusMsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");
                    // Only the exact text "Success" counts; any other msg shows the server's
                    // cusmsg.
                    if (msg.equals("Success")) {
                        sendUpdate();
                        mListener.OnItemClick("true");
                    } else {
                        KaHOUtility.showErrorMsgSnackBar(mContext, cusMsg);
                    }
                } catch (Exception ex) {
                    // A reply missing msg, cusmsg or code lands here. It only hides the dialog and
                    // shows no message.
                    KaHOUtility.hideProgressDialog();
                }
            }
        });
    }
    /**
     * Builds the recent-activity record and passes it to smsSendMessage.
     */
    private void sendUpdate(){
            /*
             - `Type` - Recent activity type.
             - `Title` - Recent activity title.
             - `Teacher_Name` - Name of logged in user.
             - `Time` - Recent activity posted time.
          */
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Type", "Gallery");
            jsonObject.put("Teacher_Name", KaHOAppController.getLoggedInUserName());
            jsonObject.put("Time", DateUtility.getCurrentDateTime(mContext));
            // For a logged-in user name N, the title is "N added items in Gallery".
            String title = KaHOAppController.getLoggedInUserName() + " " + "added items in Gallery";

            jsonObject.put("Title", title);
            KaHOUtility.smsSendMessage(jsonObject, mContext);
        }
        catch (Exception ex)
        {

            ex.printStackTrace();
        }
    }
    /* upload file to server*/
    private void uploadAttachment(String path) {
       try
       {
           // Each upload shows the dialog; it is hidden once the last pending upload returns.
           mPendingUploads++;
           KaHOUtility.showProgressDialog(mContext, true);
           MultipartEntity attachment = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

           File compressedFile;
           // The compressed copy, not the original path, is what gets uploaded, as the part named
           // "attachment". attachParams is sent empty.
           compressedFile = MediaUtility.compressFile(path, mContext);
           FileBody bin = new FileBody(compressedFile);
           attachment.addPart("attachment", bin);
           HashMap<String, String> attachParams = new HashMap<String, String>();
           KaHObCommon.getKaHObCommonInstance(mContext).uploadFileToServer(mContext, Const.KAHO_GALLERY_UPLOAD_URL, attachParams, attachment, new KaHOViewInterface() {
               @Override
               public void viewHandler(Object data) {
                   try {
                       // With three paths the counter goes 1, 2, 3, and the callbacks take it to
                       // 2, 1, 0, so only the third callback hides the dialog. The <= 0 test also
                       // hides it if the count ever drops below zero.
                       if (--mPendingUploads <= 0) {
                           KaHOUtility.hideProgressDialog();
                       }
                       JSONObject jsonResponse = (JSONObject) data;
                       String msg = jsonResponse.getString("msg");
                       String cusMsg = jsonResponse.getString("cusmsg");

                       if (msg.equals("Success")) {
                           JSONArray resArray = jsonResponse.getJSONArray("UploadGalleryAttachment");
                           // Only the first element of UploadGalleryAttachment is kept, even if
                           // the array holds more.
                           JSONObject jsonObj = resArray.getJSONObject(0);
                           mUploadedFileList.add(jsonObj);
                           showFiles();
                       } else {
                           KaHOUtility.showErrorMsgSnackBar(mContext, cusMsg);
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           });
       }
       catch (Exception e){
           // If compression or building the request throws, no callback will come. The slot is
           // released here so the dialog is not held open.
           if (--mPendingUploads <= 0) {
               KaHOUtility.hideProgressDialog();
           }
           e.printStackTrace();
       }
    }
    /**
     * Swaps in the list and redraws every row; it is called after each accepted upload.
     */
    private void showFiles(){
        try
        {
            mAdapter.setData(mUploadedFileList);
            mAdapter.notifyDataSetChanged();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    private void deleteFileFromDirectory(String filePath) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("absFilePath", filePath);
        // The row has already been removed from the list. This callback only hides the progress
        // dialog and makes no change to the list.
        KaHObCommon.getKaHObCommonInstance(mContext).deleteFileFromDir(params, mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                KaHOUtility.hideProgressDialog();
                JSONObject responseObject = (JSONObject) viewResponse;
                try {
                    String msg = responseObject.getString("msg");
                    String cusMsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");
                } catch (Exception ex) {
                    KaHOUtility.hideProgressDialog();

                }
            }
        });
    }
}
