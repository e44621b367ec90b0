/*
 * Shows a paged two-column grid of the gallery files shared with the current user, or with the
 * selected kid when the logged-in user type is PARENT. onCreateView binds the views, adapter, tap
 * listener and scroll listener, then asks for page 1 through getStudentGalleryList. The server
 * callback appends parsed rows to mGalleryModel through generateModel, and showList then refreshes
 * the grid; the adapter shares that same list. When scrolling comes to rest at the end of the
 * grid, the scroll listener advances mPageNum and requests the next page. A tap reports a view to
 * the server and opens KaHOShowMediaActivity with the file's title, type and link.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObGallery;
import com.pelmevia.dev.models.GalleryModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment displays the gallery shared with the student
 */
public class KaHOStudentGalleryFragment extends KaHOFragment
{
    // The attached views for this fragment
    private RecyclerView mRecyclerListView;
    /**
     * Shown in place of the grid, with the server's cusmsg text, when the first page's response is
     * not "Success".
     */
    private KaHOTextView mTxtNoData;
    /**
     * Full-screen progress bar, used only while the first page loads (mOnLoad true).
     */
    private ProgressBar mProgressbar;

    // The adapter to use
    private GalleryGridAdapter mAdapter;

    // The list to hold the data for recycler view
    private ArrayList<GalleryModel> mGalleryModel;
    private FragmentManager mFragmentManager;
    /**
     * Sent as User_Code: the selected kid's code when the user type is PARENT, otherwise the
     * logged-in user's own code.
     */
    private String mStrUserCode;
    /**
     * Total page count as text, taken from Total_Pages of the last row parsed. It is null until a
     * successful response with at least one row arrives.
     */
    private String mTotalPages;
    /**
     * One-based page number sent as PageNo. It is incremented before the Total_Pages check, so it
     * can move past the last page and keep rising on later scrolls.
     */
    private int mPageNum;
    /**
     * True until the first response has been handled. It decides which progress bar is hidden and
     * whether a failure shows the no-data text.
     */
    public boolean mOnLoad;
    /**
     * Set after a "Success" response and cleared after any other; once cleared, scrolling requests
     * no further pages. It starts true so that paging can begin.
     */
    private boolean mRecExists;
    /**
     * Raised while a next-page request is in flight, so repeated idle-at-end events don't request
     * the same page twice. The callback or the request's exception path clears it.
     */
    private boolean mPageLoading;

    // Menu instance
    Menu mMenu;

    /**
     * Holder of the last grid item at the time a next page was requested. Its own progress bar is
     * shown while that page loads and hidden in the callback; it is null if that item wasn't laid
     * out.
     */
    private GalleryGridAdapter.ViewHolder mHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_student_gallery, container, false);
        // Attach those views
        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.galleryList);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
        try
        {
            mFragmentManager = getChildFragmentManager();

            // Initialize all the required variable's value
            initializeView();

            // A parent views the selected kid's gallery; every other user type views their own.
            if(KaHOAppController.getLoggedInUserType().equals("PARENT"))
            {
                mStrUserCode = KaHOAppController.getSelectedKidCode();
            }
            else
            {
                mStrUserCode = KaHOAppController.getLoggedInUserCode();
            }

            // This line remove the blinking when image is fetched
            mRecyclerListView.getItemAnimator().setChangeDuration(0);
            // Bind the list with the view
            mAdapter = new GalleryGridAdapter(mGalleryModel);
            // Lays the grid out in two columns.
            LayoutUtility.setRecyclerGridView(mRecyclerListView, mContext, 2);
            mRecyclerListView.setAdapter(mAdapter);

            // RecyclerTouchListener reports taps together with the adapter position of the touched
            // item.
            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener()
            {
                @Override
                public void onClick(View view, int position)
                {
                    try
                    {
                        // The position indexes mGalleryModel directly, which works because the
                        // adapter holds that same list object.
                        GalleryModel galleryModel = mGalleryModel.get(position);
                        String strGalleryID = galleryModel.getGalleryID();

                        //Update view count when we open media
                        addFileViews(strGalleryID);

                        String strFileTitle = galleryModel.getFileTitle();
                        String strFileType = galleryModel.getFileType();
                        String strFilePath = galleryModel.getFileLink();
                        // The media screen receives the title, type and link as extras, with
                        // Is_Share set to "TRUE".
                        Intent attachmentIntent = new Intent(getActivity(), KaHOShowMediaActivity.class);
                        attachmentIntent.putExtra("File_Title", strFileTitle);
                        attachmentIntent.putExtra("File_Type", strFileType);
                        attachmentIntent.putExtra("File_Link", strFilePath);
                        attachmentIntent.putExtra("Is_Share", "TRUE");
                        startActivityForResult(attachmentIntent, 101);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // These values persist between callbacks: the first child's adapter position, the
                // number of laid-out children and the last scroll state.
                int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);

                    this.currentScrollState = newState;
                    // Checking only on a state change, not in onScrolled, means a page is
                    // requested when the scroll stops rather than while the list is moving.
                    this.isScrollCompleted();
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                    // Counts the laid-out children, which is used as the number of visible items.
                    this.currentVisibleItemCount = recyclerView.getChildCount();
                    // Adapter position of the first laid-out child, or 0 when nothing is laid out.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
                }
                private void isScrollCompleted()
                {
                    // A new page is requested only when scrolling has come to rest with the last
                    // item shown, no page loading, and the previous response succeeded.
                    if (currentVisibleItemCount > 0 && mRecExists && !mPageLoading && currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                            && currentFirstVisibleItem + currentVisibleItemCount >= mAdapter.getItemCount())
                    {
                        // Example: with Total_Pages "3", idle-at-end scrolls fetch pages 2 and 3.
                        // The next one raises mPageNum to 4, which fails the check, so no request
                        // is sent.
                        mPageNum++;
                        // Cleared so that the callback hides the last item's progress bar instead
                        // of the full-screen one.
                        mOnLoad = false;
                        if(mPageNum <= Integer.parseInt(mTotalPages))
                        {
                            // Looks up the holder of the last adapter item; it may be null if that
                            // item isn't currently laid out.
                            mHolder = (GalleryGridAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if (mHolder != null)
                            {
                                mHolder.pBar.setVisibility(View.VISIBLE);
                            }
                            // The flag is raised before the call so that a second idle event
                            // during the request is ignored.
                            mPageLoading = true;
                            getStudentGalleryList();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The first page is requested even if the setup above threw an exception.
        getStudentGalleryList();
        return view;
    }
    /**
     * Initialize all the values
     */
    private void initializeView()
    {
        // Initialize the model and hide the views until data arrives
        mGalleryModel = new ArrayList<GalleryModel>();
        // The grid stays hidden until a "Success" response makes it visible.
        mRecyclerListView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mOnLoad = true;
        mPageNum = 1;
        mRecExists = true;
    }

    /**
     * Get the gallery list from the server
     * for the student
     */
    public void getStudentGalleryList()
    {
        try
        {
            // Only the first load shows the full-screen bar; later pages use the bar inside the
            // last item.
            if (mOnLoad)
            {
                mProgressbar.setVisibility(View.VISIBLE);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("User_Code", mStrUserCode);
            params.put("PageNo", String.valueOf(mPageNum));
            // The page size comes from Const.mNumOfRecords and must match the size the server used
            // when it computed Total_Pages.
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));

            // Make a API call and get response from server
            KaHObGallery.getKaHObGallery(mContext).getGallerySharedWithMe(params, getActivity(), new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    try
                    {
                        // The flag is cleared first, so paging can resume even if parsing below
                        // throws.
                        mPageLoading = false;
                        // Some API call has been completed so set visibility GONE
                        // and remove the ProgressBar from the list item
                        if (!mOnLoad && mHolder != null)
                        {
                            mHolder.pBar.setVisibility(View.GONE);
                        }
                        else
                        {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        // The response must carry msg, code and cusmsg. If any is missing,
                        // getString throws a JSONException that the catch below logs, and the grid
                        // is left unchanged.
                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        String code = jsonResponse.getString("code");
                        String cusmsg = jsonResponse.getString("cusmsg");

                        // Only an exact "Success" counts; any other msg, including a different
                        // letter case, takes the failure branch.
                        if(msg.equals("Success"))
                        {
                            JSONArray jsonArray = jsonResponse.getJSONArray("GetGallerySharedWithMe");
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            // Rows are appended, not replaced, so each page accumulates below the
                            // previous ones.
                            generateModel(jsonArray);
                            mRecExists = true;
                            showList();
                        }
                        else
                        {
                            // A failure on a later page keeps the items already shown and only
                            // stops further paging.
                            mRecExists = false;
                            if (mOnLoad)
                            {
                                mRecyclerListView.setVisibility(View.GONE);
                                mTxtNoData.setText(cusmsg);
                                mTxtNoData.setVisibility(View.VISIBLE);
                            }
                        }
                        // From here on, every response is treated as a next-page response.
                        mOnLoad = false;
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
            // Reached only when sending the request fails; the flag is reset so that a later
            // scroll can retry.
            e.printStackTrace();
            mPageLoading = false;
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    /**
     * Generate the values to show in list view
     *
     * @param arr
     */
    private void generateModel(JSONArray arr)
    {
        try
        {
            // Every row carries Total_Pages, so the value is overwritten once per row and the last
            // row's value is the one kept.
            for (int i = 0; i < arr.length(); i++)
            {
                JSONObject obj = arr.getJSONObject(i);
                mTotalPages = obj.getString("Total_Pages");
                GalleryModel model = new GalleryModel();
                String strFileTitle = obj.getString("File_Title");
                String strFileDesc = obj.getString("File_Description");
                String strFileLink = obj.getString("File_Link");
                // The displayed file name is derived from the link by MediaUtility, not from
                // File_Title.
                String strFileName = MediaUtility.getFileName(obj.getString("File_Link"));
                String strFileType = obj.getString("File_Type");
                String strViewCount = obj.getString("View_Count");
                String strRepoID = obj.getString("Gallery_Repo_ID");

                model.setFileTitle(strFileTitle);
                model.setFileDesc(strFileDesc);
                model.setFileLink(strFileLink);
                model.setFileType(strFileType);
                model.setViewCount(strViewCount);
                // The file's repository ID is later sent as Gallery_Repo_ID when the view count is
                // updated.
                model.setGalleryID(strRepoID);
                model.setFileName(strFileName);
                model.setIsSelected(false);
                // If a getString call throws partway through the array, rows already added are
                // kept and the remaining rows are dropped.
                mGalleryModel.add(model);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showList()
    {
        try
        {
            // Passes the list the adapter already references, so the only effect comes from
            // notifyDataSetChanged redrawing every item.
            mAdapter.setData(mGalleryModel);
            mAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Update the count of gallery file view
     * once the file is opened
     */
    private void addFileViews(String mStrRepoID)
    {
        try
        {
            // Call the the API to update the count on server
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Gallery_Repo_ID", mStrRepoID);
            // The response's msg and code are read but not acted on, and the local View_Count in
            // mGalleryModel is not updated.
            KaHObGallery.getKaHObGallery(mContext).updateGalleryFileViewCount(map, getActivity(), new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    try
                    {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /*
    This is the Adapter class for RecyclerView to display specific views
     */
    public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.ViewHolder>
    {
        Context context;
        /**
         * Holds the same list object as the fragment's mGalleryModel, so rows the fragment appends
         * show up after a notify.
         */
        public ArrayList<GalleryModel> galleryModel;

        // The method to initialize the data to show
        public GalleryGridAdapter(ArrayList<GalleryModel> modelList)
        {
            galleryModel = modelList;
        }

        public void setData(ArrayList<GalleryModel> modelList)
        {
            galleryModel= modelList;
        }

        /*
        Method to initialize the views
         */
        @Override
        public GalleryGridAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // Each cell is inflated from template_gallery_list without attaching it to the parent;
            // RecyclerView attaches it later.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_gallery_list,viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        /*
        This is the method where binding to views will do
         */
        @Override
        public void onBindViewHolder(final GalleryGridAdapter.ViewHolder viewHolder, int position)
        {
            try
            {
                // Hide the video icon by default; it is shown again
                // below only for video items
                viewHolder.imgVideo.setVisibility(View.GONE);

                GalleryModel model = galleryModel.get(position);
                boolean isSelected = model.getIsSelected();
                // The selection tick follows the model's flag; generateModel sets that flag to
                // false for every row.
                if (isSelected)
                {
                    viewHolder.imgSelect.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.imgSelect.setVisibility(View.GONE);
                }

                String fileLink = model.getFileLink();
                String fileName = model.getFileName();
                String fileType = model.getFileType();

                viewHolder.txtName.setText(fileName);
                // Only the exact type string "VIDEO" shows the play icon.
                if (fileType.equals("VIDEO"))
                {
                    viewHolder.imgVideo.setVisibility(View.VISIBLE);
                }
                // MediaUtility loads the thumbnail into the cell using the link and the file type.
                MediaUtility.setImageThumbnailFromURL(viewHolder.imgThumbnail, fileLink, fileType, mContext);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void setHasStableIds(boolean hasStableIds)
        {
            // Whatever argument is passed, stable ids are requested.
            super.setHasStableIds(true);
        }

        @Override
        public long getItemId(int position)
        {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount()
        {
            // Size of the shared list, which also drives the end-of-list check in the scroll
            // listener.
            return galleryModel.size();
        }

        /**
         * This class holds all the view for the items of list view
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView imgThumbnail;
            public ImageView imgVideo;
            public ImageView imgSelect;
            public KaHOTextView txtName;
            /**
             * Per-item progress bar, shown on the last item while the next page loads.
             */
            public ProgressBar pBar;
            public ViewHolder(View itemView)
            {
                super(itemView);
                imgThumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
                imgVideo = (ImageView) itemView.findViewById(R.id.imgVideohumbnail);
                imgSelect = (ImageView) itemView.findViewById(R.id.imgTick);
                txtName = (KaHOTextView) itemView.findViewById(R.id.name);
                pBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
