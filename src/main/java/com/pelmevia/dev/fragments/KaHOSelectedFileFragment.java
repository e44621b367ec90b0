/*
 * Shows the attachments passed in as a JSON string argument and lets the user drop them one by
 * one. Each time a row is bound, it records a key and a tilde-joined value for that attachment in
 * mSelectedFilesMap, using a format picked by its Source_Type. notifyDataChanged swaps in a new
 * array and clears the map, which then refills only as rows are bound again. Tapping a row's close
 * icon removes the row from both the array and the map. For device or LR uploads it also asks
 * KaHObCommon to delete the file at its path.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOSelectedFileFragment extends KaHOFragment {

    /**
     * Attachment objects, each read for Name, Attachment_ID, Name_Path, Source_Type and
     * Attachment_Title; the adapter reads this field directly, so every reassignment shows on the
     * next notifyDataSetChanged.
     */
    public JSONArray mSelectedFileArr;
    private RecyclerView mFileListView;
    private SelectedFileAdapter mFileAdapter;
    /**
     * Raw map from row key to encoded value, written in onBindViewHolder; two rows with the same
     * key keep only the last one bound.
     */
    public HashMap mSelectedFilesMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selected_files, container, false);

        try {
            mFileListView = view.findViewById(R.id.fileList);
            // Defaults so that if parsing below fails, the exception is caught and the fragment
            // shows with an empty array and the list hidden.
            mSelectedFileArr = new JSONArray();
            mSelectedFilesMap = new HashMap<>();
            mFileListView.setVisibility(View.GONE);

            Bundle bundle = getArguments();
            mSelectedFileArr = new JSONArray(bundle.getString("SelectedFiles"));

            // The adapter is created only for a non-empty list; otherwise notifyDataChanged
            // creates it later.
            if(mSelectedFileArr.length() > 0){
                mFileListView.setVisibility(View.VISIBLE);
                mFileAdapter = new SelectedFileAdapter();
                LayoutUtility.setRecyclerListView(mFileListView, mContext, false);
                mFileListView.setAdapter(mFileAdapter);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Replaces the whole list and empties the key map; the map fills again only as rows are bound.
     * If onCreateView started with no files, the adapter is created here and the list is shown.
     */
    public void notifyDataChanged(JSONArray inputArray){

        try{


            mSelectedFilesMap = new HashMap<>();
            mSelectedFileArr = inputArray;
            // Needs onCreateView to have run, since mFileListView is set there; without it the
            // null access is caught below.
            if(mFileAdapter == null){
                mFileListView.setVisibility(View.VISIBLE);
                mFileAdapter = new SelectedFileAdapter();
                LayoutUtility.setRecyclerListView(mFileListView, mContext, false);
                mFileListView.setAdapter(mFileAdapter);
            }
            mFileAdapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it shares the fragment's array and map rather than holding copies.
     */
    public class SelectedFileAdapter extends RecyclerView.Adapter<SelectedFileAdapter.ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_selected_file,
                    parent, false);

            return new  SelectedFileAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {


            try{

                // Made visible again because the close click hides it, and a recycled holder may
                // arrive hidden.
                holder.attachLayout.setVisibility(View.VISIBLE);
                // A missing field throws here and skips the rest of the bind, including the map
                // entry.
                JSONObject selectedObject = mSelectedFileArr.getJSONObject(position);

                final String inputFileName = selectedObject.getString("Name");
                final String inputAID =  selectedObject.getString("Attachment_ID");
                final String inputFilePath = selectedObject.getString("Name_Path");
                final String type = selectedObject.getString("Source_Type");
                final String caption = selectedObject.getString("Attachment_Title");

                // Reset so a recycled holder does not carry the previous row's entry; an unknown
                // Source_Type stores "" mapped to "".
                holder.key  ="";
                holder.value = "";

                if(type.equals("LR")) {

                    // Values use seven tilde-separated slots: ID, caption, name, name, path, file
                    // type, source marker. For example, ID "12" gives "12~~~~~~LR", which is the
                    // ID, five empty slots and LR.
                    holder.key= inputAID;
                    holder.value=  inputAID + "~~~~~~" + "LR";
                }
                else if(type.equals("UPLOAD_DEVICE")) {

                    // Keyed by path; the value fills the slots up to the file type and leaves the
                    // seventh slot empty, e.g. "7~Cap~a.pdf~a.pdf~/p/a.pdf~T~" where T is whatever
                    // checkFileType returns.
                    holder.key= inputFilePath;
                    String inputFileType = MediaUtility.checkFileType(inputFileName);
                    holder.value = inputAID + "~" + caption + "~" + inputFileName + "~" +
                            inputFileName + "~" + inputFilePath + "~" + inputFileType + "~";
                }
                else if(type.equals("LINK")){

                    holder.key = inputFilePath;
                    // Fills only ID, caption and path (slot five), with LINK as the marker.
                    holder.value =  inputAID + "~" + caption + "~~~" + inputFilePath + "~~" +
                            "LINK";
                }
                else if(type.equals("UPLOAD_LR")){

                    // Keyed and valued by the name alone, unlike the other types.
                    holder.key = inputFileName;
                    holder.value = inputFileName;
                }

                else if(type.equals("GALLERY")){

                    holder.key = inputAID;
                    holder.value =  inputAID + "~~~~~~" + "GALLERY";
                }


                mSelectedFilesMap.put(holder.key, holder.value);

                ValidateUtility.checkDescIsEmpty(holder.txtFileName, inputFileName);
                MediaUtility.setAttachmentDrawable(inputFileName, holder.imgFile, mContext);

                // The listener keeps this bind's position and holder; since every removal calls
                // notifyDataSetChanged, all rows are rebound and later clicks use fresh positions.
                holder.imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try{

                            holder.attachLayout.setVisibility(View.GONE);
                            holder.txtFileName.setText("");
                            mSelectedFilesMap.remove(holder.key);
                            // The returned array replaces the field; rebinding then re-adds map
                            // entries for the remaining rows.
                            mSelectedFileArr = KaHOUtility.removeJsonObjectAtJsonArrayIndex(mSelectedFileArr, position);
                            mFileAdapter.notifyDataSetChanged();

                            // Only uploaded files are deleted from storage; LR, LINK and GALLERY
                            // entries just leave the list. UPLOAD_LR passes Name_Path even though
                            // its map key is the name.
                            if (type.equals("UPLOAD_DEVICE") || (type.equals("UPLOAD_LR"))) {

                                 /*delete the uploaded file from the directory*/
                                deleteFileFromDirectory(inputFilePath);
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                });



            }catch (Exception e){
                e.printStackTrace();
            }


        }


        @Override
        public int getItemCount() {

            return mSelectedFileArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            public LinearLayout attachLayout;
            public String key;
            public String value;


            public KaHOTextView txtFileName;
            public KaHOTextView txtFileSize;

            public ImageView imgFile;
            public ImageView imgClose;


            public ViewHolder(View itemView) {

                super(itemView);

                txtFileName = itemView.findViewById(R.id.filename);
                imgClose = itemView.findViewById(R.id.Imgclose);
                imgFile = itemView.findViewById(R.id.fileImg);
                attachLayout =  itemView.findViewById(R.id.attachmentLayout);
            }
        }
    }

    /**
     * Sends the path under "absFilePath"; the list has already been updated before this call, so
     * the response does not change it.
     */
    private void deleteFileFromDirectory (String absFilePath) {

        //pass Absolute file path to delete a file
        HashMap submitHashMap = new HashMap();
        submitHashMap.put("absFilePath", absFilePath);

        KaHObCommon.getKaHObCommonInstance(mContext).deleteFileFromDir(submitHashMap, mContext,
                new KaHOViewInterface() {

                    @Override
                    public void viewHandler(Object viewResponse) {

                        // The progress dialog is hidden here and again in the catch, so a response
                        // missing msg, cusmsg or code still hides it.
                        KaHOUtility.hideProgressDialog();
                        JSONObject responseObject = (JSONObject) viewResponse;

                        try {

                            String msg = responseObject.getString("msg");
                            String cusMsg = responseObject.getString("cusmsg");
                            String code = responseObject.getString("code");

                        } catch (Exception e){
                            KaHOUtility.hideProgressDialog();

                        }

                    }
                });


    }

}
