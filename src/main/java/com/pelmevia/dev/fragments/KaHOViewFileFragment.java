/*
 * Lists attachment entries, received as a JSON array string under "SelectedFiles", in a
 * RecyclerView and opens each one when tapped. onCreateView parses the string and hands the array
 * to SelectedFileAdapter, which binds one row per element with its name and a type icon. Tapping a
 * row of type "LINK" starts a web search for its path; any other type opens KaHOShowMediaActivity
 * with the title, type and path. KaHOViewHWDetailFragment adds this fragment with a homework's
 * attachment array.
 */
package com.pelmevia.dev.fragments;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOViewFileFragment extends KaHOFragment {
    private RecyclerView mFileListView;
    private SelectedFileAdapter mFileAdapter;
    private JSONArray mSelectedFileArr;
    public HashMap mSelectedFilesMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selected_files, container, false);
        try {
            mFileListView = (RecyclerView) v.findViewById(R.id.fileList);

            mSelectedFileArr = new JSONArray();
            mSelectedFilesMap = new HashMap();

            Bundle bundle = getArguments();
            // Missing arguments or invalid JSON throw here, the adapter is never set, and the list
            // stays empty.
            mSelectedFileArr = new JSONArray(bundle.getString("SelectedFiles"));

            mFileAdapter = new SelectedFileAdapter(mSelectedFileArr);


            LayoutUtility.setRecyclerListView(mFileListView, mContext, false);
            mFileListView.setAdapter(mFileAdapter);

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return v;
    }

    public class SelectedFileAdapter extends RecyclerView.Adapter<SelectedFileAdapter.ViewHolder> {

        /**
         * Holds the same array instance that onCreateView parsed; the constructor makes no copy.
         */
        public JSONArray mJSONArr;

        public SelectedFileAdapter(JSONArray jsonArray) {
            this.mJSONArr = jsonArray;
        }

        @Override
        public SelectedFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_view_file, parent, false);

            return new SelectedFileAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SelectedFileAdapter.ViewHolder holder, int position) {
            try {
                // optString turns missing keys into "", so a row with no name or path still binds.
                JSONObject jsonObject = mJSONArr.getJSONObject(position);

                final String fileName = jsonObject.optString("File_Original_Name");
                final String fileType = jsonObject.optString("Type");
                final String path = jsonObject.optString("Name_Path");

                ValidateUtility.checkDescIsEmpty(holder.txtFileName, fileName);

                // A new listener is set on every bind, so a recycled holder always opens the file
                // of its current position.
                holder.attachmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // org.json's optString returns the text "null" for a JSON null, so rows
                        // whose path is null do nothing when tapped; a missing path gives "" and
                        // still passes this check.
                        if (!path.equals("null")) {
                            if (fileType.equals("LINK")) {
                                // Links are not opened directly; their path becomes the query of a
                                // web search intent.
                                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                                intent.putExtra(SearchManager.QUERY, path); // query contains search string
                                startActivity(intent);
                            } else {
                                // Title, type and path are passed as the three extras the media
                                // screen is started with, under request code 101.
                                Intent attachmentIntent = new Intent(getActivity(), KaHOShowMediaActivity.class);
                                attachmentIntent.putExtra("File_Title", fileName);
                                attachmentIntent.putExtra("File_Type", fileType);
                                attachmentIntent.putExtra("File_Link", path);
                                startActivityForResult(attachmentIntent, 101);
                            }
                        }
                    }
                });

                // The row icon is chosen from the entry's "Type" value.
                MediaUtility.setAttachmentByType(fileType, holder.imgFile, mContext);

            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One row per array element; an empty array shows no rows.
            return mJSONArr.length();
        }

        /**
         * Caches the name text, icon and clickable layout of one template_view_file row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtFileName;
            public ImageView imgFile;
            public LinearLayout attachmentLayout;


            public ViewHolder(View view) {
                super(view);
                txtFileName = (KaHOTextView) view.findViewById(R.id.txtAttachment);
                imgFile = (ImageView) view.findViewById(R.id.fileImg);
                attachmentLayout = (LinearLayout) view.findViewById(R.id.attachmentLayout);
            }

        }
    }

}
