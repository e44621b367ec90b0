/*
 * Shows a paged, two-column grid of gallery files and lets the user open, multi-select, share or
 * add files. getGalleryList requests page mPageNum, and generateModel appends that page's records
 * to mGalleryModel. The adapter holds that same list, and showList refreshes it. A scroll listener
 * asks for the next page when scrolling stops after a downward movement; mIsLoading and mRecExists
 * keep it from asking while a request is open or after a failed page. A long press starts
 * selection mode, in which taps toggle ticks, and the share item stays visible while any item is
 * selected. The add item opens a dialog whose apply callback resets everything and reloads page
 * one.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelmevia.dev.activities.KaHOSharingFromGalleryActivity;
import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObGallery;
import com.pelmevia.dev.models.GalleryModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOGalleryListFragment extends KaHOFragment implements KaHOIApplyFilterClickListener {

    private KaHOTextView mTxtNoData;
    private ProgressBar mProgressbar;
    /**
     * True until the first reply of a load cycle arrives. It picks the full-screen spinner or the
     * last row's spinner, and it decides whether a failed reply shows the empty text.
     */
    public boolean mOnLoad;
    private RecyclerView mRecyclerListView;
    private ArrayList<GalleryModel> mGalleryModel;
    private GalleryGridAdapter mAdapter;
    private FragmentManager mFragmentManager;
    /**
     * Copied from each record of every page, so the last record received wins. It is parsed
     * against mPageNum when scrolling stops.
     */
    private String mTotalPages;
    private String mTotalRecords;
    /**
     * A one-based page number that initializeView resets to 1.
     */
    private int mPageNum;
    /**
     * Set false by any non-success reply, which stops scroll paging until initializeView sets it
     * back to true.
     */
    private boolean mRecExists;
    /**
     * This holds the last position the adapter bound. It is passed to the records toast.
     */
    private int mHolderPos;
    /**
     * The holder of the last adapter row when a page was requested; its row spinner marks a paged
     * load in progress.
     */
    private GalleryGridAdapter.ViewHolder mHolder;
    private KaHOpenExplorerDialogFragment mFilterDialog;
    Menu mMenu;
    /**
     * Selection mode flag. It is set by a long press and cleared once no item is still selected.
     */
    private boolean mIsLongPressed;
    /**
     * True while a page request is open, so the scroll listener cannot start a second one.
     */
    private boolean mIsLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_list, container, false);
        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.galleryList);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
        try {
            mRecyclerListView.setNestedScrollingEnabled(false);
            mFragmentManager = getChildFragmentManager();
            // Must run before the adapter is built, because the adapter keeps a reference to the
            // list that this call creates.
            initializeView();
            // Zero change duration stops the cross-fade that would otherwise run on every
            // notifyDataSetChanged rebind.
            mRecyclerListView.getItemAnimator().setChangeDuration(0);
            mAdapter = new GalleryGridAdapter(mGalleryModel);
            LayoutUtility.setRecyclerGridView(mRecyclerListView, mContext, 2);
            mRecyclerListView.setAdapter(mAdapter);

            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // In selection mode a tap toggles the tick. Otherwise the tap counts a view
                    // and opens the file in the media activity.
                    try {
                        GalleryModel model = mGalleryModel.get(position);
                        boolean isSelected1 = model.getIsSelected();
                        if (mIsLongPressed) {
                            if (isSelected1) {
                                model.setIsSelected(false);
                                showSelect(view, View.GONE);
                            } else {
                                model.setIsSelected(true);
                                showSelect(view, View.VISIBLE);
                            }
                            // Stops at the first selected item, keeping the menu and the mode on;
                            // if no item is selected, the last pass turns both off. For example,
                            // with three items where only index 2 is selected, passes 0 and 1 hide
                            // the menu and pass 2 shows it again and returns.
                            for (int k = 0; k < mGalleryModel.size(); k++) {
                                GalleryModel gmodel = mGalleryModel.get(k);
                                boolean isSelected = gmodel.getIsSelected();
                                if (isSelected) {
                                    showShareMenu(true);
                                    mIsLongPressed = true;
                                    return;
                                } else {
                                    showShareMenu(false);
                                    mIsLongPressed = false;
                                }
                            }
                            return;
                        }
                        String id = model.getGalleryID();
                        // The view-count update runs alongside the media activity and does not
                        // delay it.
                        addFileViews(id);
                        String fileTitle = model.getFileTitle();
                        String fileType = model.getFileType();
                        String path = model.getFileLink();
                        Intent attachmentIntent = new Intent(getActivity(), KaHOShowMediaActivity.class);
                        attachmentIntent.putExtra("File_Title", fileTitle);
                        attachmentIntent.putExtra("File_Type", fileType);
                        attachmentIntent.putExtra("File_Link", path);
                        startActivityForResult(attachmentIntent, 101);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                    // Only an unselected item reacts, so a long press on an already ticked item
                    // changes nothing.
                    GalleryModel model = mGalleryModel.get(position);
                    boolean isSelected = model.getIsSelected();
                    if (!isSelected) {
                        showShareMenu(true);
                        model.setIsSelected(true);
                        model.setIsLongPressed(true);
                        mIsLongPressed = true;
                        showSelect(view, View.VISIBLE);
                    }
                }
            }));

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // These fields of the listener keep the last scroll delta, so that when the idle
                // state arrives it knows which direction the scroll went.
                int lastDx;
                int lastDy;
                int currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    this.currentScrollState = newState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    this.lastDx = dx;
                    this.lastDy = dy;
                    // Shown on every scroll event, using the last bound position rather than the
                    // position on screen.
                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, false);
                }

                // Loads the next page once scrolling stops after a downward scroll
                private void isScrollCompleted() {
                    // This condition fires on any stop after a downward movement; it does not
                    // check how far down the list is.
                    if (lastDy > 0 && mRecExists && !mIsLoading && currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The page number advances even past the last page. With three pages, a
                        // stop while on page 3 sets it to 4 and sends no request. mOnLoad is set
                        // false here so the reply hides the row spinner instead of the full-screen
                        // one.
                        mPageNum = mPageNum + 1;
                        mOnLoad = false;
                        if (mPageNum <= Integer.parseInt(mTotalPages)) {
                            // This holder is null when the last item is off screen, and then no
                            // spinner is shown.
                            mHolder = (GalleryGridAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if (mHolder != null) {
                                mHolder.pBar.setVisibility(View.VISIBLE);
                            }
                            getGalleryList();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        getGalleryList();
        return view;
    }

    // Toggles the tick image inside the item's card layout
    private void showSelect(View view, int visibility) {
        try {
            // Relies on the item layout's shape: a LinearLayout root whose first child is a
            // CardView, whose first child is a RelativeLayout, whose second child is the tick. A
            // different layout makes a cast fail, and the error is only printed.
            LinearLayout mainLayout = (LinearLayout) view;
            CardView layout1 = (CardView) mainLayout.getChildAt(0);
            RelativeLayout layout2 = (RelativeLayout) layout1.getChildAt(0);
            ImageView img2 = (ImageView) layout2.getChildAt(1);
            img2.setVisibility(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mMenu is only assigned in onCreateOptionsMenu, so this must not run before the menu exists.
     */
    private void showShareMenu(boolean visible) {
        MenuItem item = mMenu.findItem(R.id.share);
        item.setVisible(visible);
    }

    /**
     * Resets paging and selection and hides both the list and the empty text until a reply
     * arrives. The new list replaces the one the adapter holds, so the adapter keeps the old items
     * until showList calls setData. mTotalPages and mIsLoading are left unchanged.
     */
    private void initializeView() {
        mGalleryModel = new ArrayList<>();
        mRecyclerListView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mOnLoad = true;
        mHolderPos = 0;
        mTotalRecords = "0";
        mPageNum = 1;
        mRecExists = true;
        mHolder = null;
        mIsLongPressed = false;
    }

    public void getGalleryList() {
        try {
            mIsLoading = true;
            if (mOnLoad) {
                mProgressbar.setVisibility(View.VISIBLE);
            }
            HashMap<String, String> params = new HashMap<>();
            // Sends the current page number, and Const.mNumOfRecords as the page size.
            params.put("PageNo", String.valueOf(mPageNum));
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            KaHObGallery.getKaHObGallery(mContext).getFilesToShare(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mIsLoading = false;
                        // On a paged load this hides the row spinner; otherwise it hides the
                        // full-screen spinner. If no row holder was found, the full-screen
                        // spinner, which is already hidden, is the one targeted.
                        if (!mOnLoad && mHolder != null) {
                            mHolder.pBar.setVisibility(View.GONE);
                        } else {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        // code and cusmsg are read even when unused, so a reply missing either
                        // throws here. The rest is then skipped, and mOnLoad stays unchanged.
                        jsonResponse.getString("code");
                        String cusmsg = jsonResponse.getString("cusmsg");
                        // Only msg is checked here; the code value is not compared.
                        if (msg.equals("Success")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("GetFilesToShare");
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            generateModel(jsonArray);
                            mRecExists = true;
                            showList();
                        } else {
                            // Any non-success reply stops further paging. Only on the first load
                            // does it replace the grid with the server's cusmsg text.
                            mRecExists = false;
                            if (mOnLoad) {
                                mRecyclerListView.setVisibility(View.GONE);
                                mTxtNoData.setText(cusmsg);
                                mTxtNoData.setVisibility(View.VISIBLE);
                            }
                        }
                        // From here on, requests count as paged loads until initializeView runs
                        // again.
                        mOnLoad = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Only failures that occur while sending the request reach this block; failures in the
            // reply are caught inside the callback.
            mIsLoading = false;
            mProgressbar.setVisibility(View.GONE);
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    /**
     * Appends to the list rather than replacing it. An empty array adds nothing and leaves the
     * totals as they were.
     */
    private void generateModel(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject galleryObject = jsonArray.getJSONObject(i);
                mTotalPages = galleryObject.getString("Total_Pages");
                mTotalRecords = galleryObject.getString("Total_Records");
                GalleryModel model = new GalleryModel();
                model.setCreatedDate(galleryObject.getString("Created_Date"));
                model.setFileTitle(galleryObject.getString("File_Title"));
                model.setFileDesc(galleryObject.getString("File_Description"));

                model.setFileLink(galleryObject.getString("File_Name_Path"));
                // The thumbnail is optional, and an absent key gives an empty string, whereas the
                // other keys throw when missing.
                model.setFileThumbNail(galleryObject.optString("File_Name_Path_Thumbnail"));
                String name = MediaUtility.getFileName (galleryObject.getString("File_Name_Path"));

                model.setFileType(galleryObject.getString("File_Type"));
                model.setIsPrivate(galleryObject.getString("Is_Private"));
                model.setViewCount(galleryObject.getString("View_Count"));
                model.setGalleryID(galleryObject.getString("Gallery_Repo_ID"));
                model.setFileName(name);
                model.setIsSelected(false);
                mGalleryModel.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showList() {
        try {
            // setData points the adapter back at mGalleryModel, which is needed after
            // initializeView has replaced that list.
            mAdapter.setData(mGalleryModel);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and mMenu stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gallery_menu, menu);
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.add:
                // The dialog is built once, retained across configuration changes and reused on
                // later taps. Its apply button calls back into this fragment's onClick.
                if (mFilterDialog == null) {
                    mFilterDialog = new KaHOpenExplorerDialogFragment();
                    mFilterDialog.setRetainInstance(true);
                    mFilterDialog.setCancelable(false);
                    mFilterDialog.mApplyBtnClickListener = this;
                    mFilterDialog.show(mFragmentManager, "filterDialog");
                } else {
                    mFilterDialog.showDialog();
                }
                break;
            case R.id.share:
                try {
                    // Collects every selected item as an object with FileName and ID, for example
                    // [{"FileName":"a.jpg","ID":"7"}]. With nothing selected, an empty array is
                    // still sent.
                    JSONArray selArr = new JSONArray();
                    for (int k = 0; k < mGalleryModel.size(); k++) {
                        GalleryModel model = mGalleryModel.get(k);
                        boolean isSelected = model.getIsSelected();
                        String id1 = model.getGalleryID();
                        String name = model.getFileName();
                        if (isSelected) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("FileName", name);
                            jsonObject.put("ID", id1);
                            selArr.put(jsonObject);
                        }
                    }
                    Intent intent = new Intent(mContext, KaHOSharingFromGalleryActivity.class);
                    intent.putExtra("SelectedFiles", selArr.toString());
                    startActivityForResult(intent, 200);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Returns false for every item, including those handled above.
        return false;
    }

    /**
     * Called by the dialog's apply button. It discards the list, including any selections, reloads
     * page one and hides the share item.
     */
    @Override
    public void onClick(Object object) {
        try {
            initializeView();
            getGalleryList();
            showShareMenu(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Hides the retained dialog whenever the fragment resumes.
            if (mFilterDialog != null) {
                mFilterDialog.hideDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one view of the given file. The reply's fields are read, but the reply changes
     * nothing on screen.
     */
    private void addFileViews(String mStrRepoID) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("Gallery_Repo_ID", mStrRepoID);
            KaHObGallery.getKaHObGallery(mContext).updateGalleryFileViewCount(map, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        jsonObject.getString("msg");
                        jsonObject.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a reference to the fragment's list, not a copy, so records appended by generateModel
     * appear after a notify.
     */
    public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.ViewHolder> {

        Context context;
        public ArrayList<GalleryModel> galleryModel;

        public GalleryGridAdapter(ArrayList<GalleryModel> modelList) {
            this.galleryModel = modelList;
        }

        public void setData(ArrayList<GalleryModel> modelList) {
            this.galleryModel = modelList;
        }

        @Override
        public GalleryGridAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.template_gallery_list, viewGroup, false);
            GalleryGridAdapter.ViewHolder viewHolder = new GalleryGridAdapter.ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(GalleryGridAdapter.ViewHolder viewHolder, int position) {
            try {
                // Rows are recycled, so the old thumbnail and video badge are cleared before the
                // new item is bound.
                viewHolder.imgThumbnail.setImageDrawable(null);
                viewHolder.imgVideo.setVisibility(View.GONE);
                // Records the last position bound, which is not necessarily the bottom visible
                // row; the scroll toast reads it.
                mHolderPos = position;
                GalleryModel model = galleryModel.get(position);
                boolean isSelected = model.getIsSelected();
                if (isSelected) {
                    viewHolder.imgSelect.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imgSelect.setVisibility(View.GONE);
                }
                String fileLink = model.getFileThumbNail();

                String name = model.getFileName();
                String type = model.getFileType();
                viewHolder.txtName.setText(name);

                // The video badge appears only when the type is exactly "VIDEO".
                if (type.equals("VIDEO")) {
                    viewHolder.imgVideo.setVisibility(View.VISIBLE);
                }

                MediaUtility.setImageThumbnailFromURL(viewHolder.imgThumbnail, fileLink, type, mContext);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return galleryModel.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgVideo;
            public ImageView imgSelect;
            public ImageView imgThumbnail;
            public KaHOTextView txtName;
            /**
             * The row spinner that paging shows on the last item while the next page loads.
             */
            public ProgressBar pBar;

            public ViewHolder(View itemView) {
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
