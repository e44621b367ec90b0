/*
 * A list of learning-resource files arrives as a JSON string argument named SelectedFiles and can
 * later be replaced by the host through notifyDataChanged. Each row shows a title, a view count
 * and an icon chosen by file type. A tap first reports a view for the row's Repo_ID, then opens a
 * LINK as a web search or any other type in the media activity. The adapter holds its own
 * reference to the array, so every swap sets both mSelectedFileArr and the adapter's mJSONArr
 * before it redraws.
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
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObLearningResources;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOViewLRFilesFragment extends KaHOFragment
{
    /**
     * The array currently shown; it is replaced, not merged, when new data arrives.
     */
    private JSONArray mSelectedFileArr;
    private RecyclerView mFileListView;
    public HashMap mSelectedFilesMap;
    /**
     * Stays null until a non-empty array is shown, either at creation or in notifyDataChanged,
     * which creates it when it is missing.
     */
    private SelectedFileAdapter mFileAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view= inflater.inflate(R.layout.fragment_selected_files,container,false);

        try
        {
            mFileListView = (RecyclerView)view.findViewById(R.id.fileList);
            mSelectedFileArr = new JSONArray();
            mSelectedFilesMap = new HashMap();
            // Hidden until an array with at least one entry is known to exist.
            mFileListView.setVisibility(View.GONE);
            Bundle bundle = getArguments();

            // The argument must be a JSON array in string form; a missing bundle, a missing key or
            // bad JSON throws here and is caught, which leaves the list hidden and the adapter
            // null.
            mSelectedFileArr = new JSONArray(bundle.getString("SelectedFiles"));
            if(mSelectedFileArr.length()>0)
            {
                mFileListView.setVisibility(View.VISIBLE);
                mFileAdapter = new SelectedFileAdapter(mSelectedFileArr);
                LayoutUtility.setRecyclerListView(mFileListView, mContext, false);
                mFileListView.setAdapter(mFileAdapter);
            }
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }

        return view;
    }

    /**
     * Swaps in a new file array and redraws the list. If the first array was empty or bad,
     * mFileAdapter is created and attached here.
     */
    public void notifyDataChanged(JSONArray selectedFileArr)
    {
        try
        {
            mSelectedFilesMap = new HashMap();
            mSelectedFileArr = selectedFileArr;
            if(mFileAdapter == null)
            {
                mFileAdapter = new SelectedFileAdapter(mSelectedFileArr);
                LayoutUtility.setRecyclerListView(mFileListView, mContext, false);
                mFileListView.setAdapter(mFileAdapter);
            }
            // An empty array keeps whatever visibility the list already had.
            if(mSelectedFileArr.length()>0)
            {
                mFileListView.setVisibility(View.VISIBLE);
            }
            // Needed because the adapter reads its own field, so updating mSelectedFileArr alone
            // would not change what it shows.
            mFileAdapter.setData(mSelectedFileArr);
            mFileAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the Repo_ID to the AddLearningResourceFileView service. The reply's msg and code are
     * read, but nothing on screen depends on them, and a reply missing either key is logged and
     * dropped.
     */
    private void addFileViews(String Repo_ID)
    {
        try
        {
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("Repo_ID",Repo_ID);

            KaHObLearningResources.getLRInstance(mContext).addFileViews(params, "AddLearningResourceFileView", getActivity(), new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    try
                    {
                        JSONObject jsonObject = (JSONObject)viewResponse;

                        jsonObject.getString("msg");
                        jsonObject.getString("code");
                    }
                    catch (JSONException e)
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

    /**
     * Binds one row per array entry and attaches that row's tap behaviour while binding.
     */
    public class SelectedFileAdapter extends RecyclerView.Adapter<SelectedFileAdapter.ViewHolder>
    {
        public JSONArray mJSONArr;

        public SelectedFileAdapter(JSONArray jsonArray)
        {
            mJSONArr = jsonArray;
        }


        public void setData(JSONArray selectedFileArr)
        {
            mJSONArr = selectedFileArr;
        }

        @Override
        public SelectedFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_lr_view_files, parent, false);
            ViewHolder vh = new ViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(SelectedFileAdapter.ViewHolder holder, int position)
        {
            try
            {
                JSONObject jsonObject = mJSONArr.getJSONObject(position);

                final String fileTitle = jsonObject.getString("File_Title");
                final String path = jsonObject.getString("File_Name_Path");
                final String fileType = jsonObject.getString("File_Type");
                final String repoID = jsonObject.getString("Repo_ID");
                // The count is shown as plain text with a suffix, so View_Count 12 displays as "12
                // views".
                String views = jsonObject.getString("View_Count") + " views";

                ValidateUtility.checkDescIsEmpty(holder.txtFileTitle, fileTitle);
                ValidateUtility.checkDescIsEmpty(holder.txtViews, views);
                // MediaUtility picks the icon for the File_Type value and sets it on imgFile.
                MediaUtility.setAttachmentByType(fileType,holder.imgFile,mContext);

                // A new listener is set on every bind, capturing this entry's title, path, type
                // and Repo_ID, so recycled rows open the file now bound to them.
                holder.attachmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The view is reported before the path is checked, so a tap on a row whose
                        // path is the text "null" is still counted but opens nothing.
                        addFileViews(repoID);
                        if(!path.equals("null"))
                        {
                            // For a LINK, the path is sent as the query of a web search intent and
                            // is not opened directly as a URL.
                            if (fileType.equals("LINK"))
                            {
                                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                                intent.putExtra(SearchManager.QUERY, path);
                                startActivity(intent);
                            }
                            else
                            {
                                Intent attachmentIntent = new Intent(getActivity(), KaHOShowMediaActivity.class);
                                attachmentIntent.putExtra("File_Title", fileTitle);
                                attachmentIntent.putExtra("File_Type", fileType);
                                attachmentIntent.putExtra("File_Link", path);
                                // Other types open the media activity with title, type and path as
                                // extras, started for a result with request code 101.
                                startActivityForResult(attachmentIntent, 101);
                            }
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
        public int getItemCount()
        {
            // Follows mJSONArr, so after setData the count reflects the new array.
            int count = mJSONArr.length();
            return count;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView imgFile;
            public KaHOTextView txtFileTitle,txtViews;
            public LinearLayout attachmentLayout;
            public ViewHolder(View view)
            {
                super(view);

                txtFileTitle = (KaHOTextView)view.findViewById(R.id.txtAttachment);
                imgFile = (ImageView)view.findViewById(R.id.fileImg);
                txtViews = (KaHOTextView)view.findViewById(R.id.txtViews);
                attachmentLayout = (LinearLayout)view.findViewById(R.id.attachmentLayout);
            }
        }
    }
}
