/*
 * Shows the user's gallery files, fetched from the server, in a grid and returns the picked ones
 * as JSON attachment objects in mSelFileArr. onCreateView sets up the grid and its touch listener,
 * then requests the list; the response fills mGalleryModel, the same list the adapter reads. A
 * plain tap sends only the tapped file to mListener at once. A long press starts multi-select,
 * where taps toggle tick marks and the menu's add item sends every selected file. The add item is
 * shown or hidden through mMenu, which is only set once onCreateOptionsMenu has run.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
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

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.KaHOStudentsAdapter;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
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

public class KaHOSelectFromKaHOGalleryFragment extends KaHOFragment {

    Menu mMenu;
    private FragmentManager mFragmentManager;
    private GalleryGridAdapter mAdapter;
    private RecyclerView mRecyclerListView;
    private KaHOTextView mTxtNoData;
    /**
     * True while multi-select is on; it decides whether a tap toggles a tick or sends that one
     * file straight away.
     */
    private boolean mIsLongPressed;
    private ArrayList<GalleryModel> mGalleryModel;
    /**
     * Attachment objects built by addModelToArr for the current pick; it is reset before each pick
     * so earlier picks never carry over.
     */
    public JSONArray mSelFileArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_from_kaho_gallery, container, false);
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.fileList);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

        try {
            mFragmentManager = getChildFragmentManager();
            initializeView();
            // A zero change duration makes rebinding a cell happen at once instead of animating.
            mRecyclerListView.getItemAnimator().setChangeDuration(0);

            // The adapter holds the same list object as mGalleryModel, so generateModel's
            // additions show up after the data-changed notice in showList.
            mAdapter = new GalleryGridAdapter(mGalleryModel);
            LayoutUtility.setRecyclerGridView(mRecyclerListView, mContext, 2);
            mRecyclerListView.setAdapter(mAdapter);
            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        // The position indexes mGalleryModel directly, which matches the adapter
                        // because both use the same list.
                        GalleryModel model = mGalleryModel.get(position);

                        boolean isSelected = model.getIsSelected();

                        if (mIsLongPressed == true) {
                            if (isSelected) {

                                model.setIsSelected(false);

                                // hide the tick in image
                                KaHOSelectFromKaHOGalleryFragment.this.showSelect(view, View.GONE);
                            } else {

                                model.setIsSelected(true);

                                // show the tick in image
                                KaHOSelectFromKaHOGalleryFragment.this.showSelect(view, View.VISIBLE);


                            }

                            // After the toggle, this finds whether any item is still selected. The
                            // first selected item keeps the add item visible and ends the handler.
                            // Items before it hide the add item for a moment. If none is selected,
                            // the add item stays hidden and multi-select ends, so the next tap
                            // sends a single file. Example with three items where only index 1 is
                            // selected: index 0 hides the add item, then index 1 shows it and
                            // returns.
                            for (int k = 0; k < mGalleryModel.size(); k++) {
                                GalleryModel gmodel = mGalleryModel.get(k);
                                boolean issSelected = gmodel.getIsSelected();

                                if (issSelected) {
                                    KaHOSelectFromKaHOGalleryFragment.this.showAddMenu(true);
                                    mIsLongPressed = true;
                                    return;

                                } else {
                                    KaHOSelectFromKaHOGalleryFragment.this.showAddMenu(false);
                                    mIsLongPressed = false;
                                }
                            }
                        } else {

                            // A plain tap replaces any earlier pick with this one file before
                            // notifying the listener.
                            mSelFileArr = new JSONArray();

                            addModelToArr(model);

                            mListener.OnItemClick("true");

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }

                @Override
                public void onLongClick(View view, int position) {

                    // A long press on an item that is already selected changes nothing.
                    GalleryModel model = mGalleryModel.get(position);

                    boolean isSelected = model.getIsSelected();

                    if (!isSelected) {
                        KaHOSelectFromKaHOGalleryFragment.this.showAddMenu(true);

                        model.setIsSelected(true);

                        model.setIsLongPressed(true);

                        mIsLongPressed = true;

                        // show the tick in image
                        KaHOSelectFromKaHOGalleryFragment.this.showSelect(view, View.VISIBLE);
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }

        getGalleryRepoList();

        return view;
    }

    /**
     * Finds the tick by child index. The item view must be a LinearLayout whose first child is a
     * CardView, whose first child is a RelativeLayout, whose second child is the tick ImageView.
     * If that layout changes, the cast throws, the error is only printed, and the tick does not
     * change.
     */
    private void showSelect(View view, int i) {

        try {


            LinearLayout mainLayout = (LinearLayout) view;
            CardView cardViews = (CardView) mainLayout.getChildAt(0);
            RelativeLayout relativeLayout = (RelativeLayout) cardViews.getChildAt(0);
            ImageView imgSelect = (ImageView) relativeLayout.getChildAt(1);
            imgSelect.setVisibility(i);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * If the menu has not been created yet, mMenu is null, the error is caught and printed, and
     * the add item keeps its current state.
     */
    private void showAddMenu(boolean flag) {

        try {
            MenuItem item = mMenu.findItem(R.id.add);
            item.setVisible(flag);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    // initialize the view
    private void initializeView() {

        // Both views start hidden; the server response decides whether the grid or the no-data
        // text is shown.
        mSelFileArr = new JSONArray();
        mGalleryModel = new ArrayList<GalleryModel>();

        mRecyclerListView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);

    }

    // get the list of gallery files
    public void getGalleryRepoList() {

        try {

            HashMap<String, String> params = new HashMap<String, String>();

            // The request is sent for the user code currently held by KaHOAppController.
            params.put("userCode", KaHOAppController.getUserCode());

            KaHObGallery.getKaHObGallery(mContext).getGalleryRepoList(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {


                    try {
                        JSONObject jsonResponse = (JSONObject) viewResponse;

                        // Each of msg, code and cusmsg must be present; if one is missing,
                        // getString throws, and both views stay as they were.
                        String msg = jsonResponse.getString("msg");
                        String code = jsonResponse.getString("code");
                        String cusmsg = jsonResponse.getString("cusmsg");

                        if (msg.equals("Success")) {

                            JSONArray jsonArray = jsonResponse.getJSONArray("GetGalleryRepoList");

                            mRecyclerListView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);

                            generateModel(jsonArray);

                            showList();

                        } else {

                            mRecyclerListView.setVisibility(View.GONE);
                            // On a non-success reply, the server's cusmsg text is shown in place
                            // of the grid.
                            mTxtNoData.setText(cusmsg);
                            mTxtNoData.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {

            e.printStackTrace();

            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }

    }

    // generate model for the passed array
    private void generateModel(JSONArray jsonArray) {

        try {
            // Appends to mGalleryModel without clearing it. A malformed entry throws out of the
            // loop, which keeps the entries already added and skips the rest.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject galleryObject = jsonArray.getJSONObject(i);

                GalleryModel model = new GalleryModel();

                model.setCreatedDate(galleryObject.getString("Created_Date"));
                model.setFileTitle(galleryObject.getString("File_Title"));
                model.setFileDesc(galleryObject.getString("File_Description"));
                model.setFileLink(galleryObject.getString("File_Link"));

                // The display name comes from the file link, not from the title field.
                String name = MediaUtility.getFileName(galleryObject.getString("File_Link"));

                model.setFileType(galleryObject.getString("File_Type"));
                model.setIsPrivate(galleryObject.getString("Is_Private"));
                model.setViewCount(galleryObject.getString("View_Count"));
                model.setGalleryID(galleryObject.getString("Gallery_Repo_ID"));
                model.setFileName(name);

                // Every file starts unselected, so no tick shows after a load.
                model.setIsSelected(false);

                mGalleryModel.add(model);

            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    // show list of gallery files
    public void showList() {

        try {
            mAdapter.setData(mGalleryModel);
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.select_from_kaho_gallery_menu, menu);
        // mMenu must be set before showAddMenu, which looks the add item up through it.
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);

        // make the add menu item as invisible
        KaHOSelectFromKaHOGalleryFragment.this.showAddMenu(false);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.add:
                try {


                    // Rebuilds the pick from every selected model, in list order.
                    mSelFileArr = new JSONArray();

                    for (int k = 0; k < mGalleryModel.size(); k++) {
                        GalleryModel model = mGalleryModel.get(k);
                        boolean issSelected = model.getIsSelected();

                        if (issSelected) {

                            addModelToArr(model);
                        }
                    }

                    // notify the listener
                    mListener.OnItemClick("true");

                } catch (Exception e) {

                    e.printStackTrace();
                }


                break;

        }

        // Returns false for every item, including add, so the menu event is not marked as consumed
        // here.
        return false;
    }

    /**
     * Appends to mSelFileArr, so each caller resets the array first. Name and File_Original_Name
     * both take the file name, Source_Type is always GALLERY, and Type is left empty.
     */
    private void addModelToArr(GalleryModel model) {

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Name", model.getFileName());
            jsonObject.put("Attachment_ID", model.getGalleryID());
            jsonObject.put("Attachment_Title", model.getFileTitle());
            jsonObject.put("Source_Type", "GALLERY");
            jsonObject.put("Name_Path", model.getFileLink());
            jsonObject.put("File_Original_Name", model.getFileName());
            jsonObject.put("Type","");

            mSelFileArr.put(jsonObject);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    // adapter class
    public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.ViewHolder> {

        public ArrayList<GalleryModel> galleryModel;
        Context context;

        public GalleryGridAdapter(ArrayList<GalleryModel> modelList) {

            galleryModel = modelList;

        }


        /**
         * Only swaps the list reference; the caller must notify the adapter afterwards.
         */
        public void setData(ArrayList<GalleryModel> modelList) {

            galleryModel = modelList;

        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgThumbnail, imgVideo, imgSelect;
            public KaHOTextView txtName;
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

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.template_gallery_list, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {

            try {

                // A recycled holder still shows the previous item's image and video badge, so both
                // are cleared before the new item is bound.
                viewHolder.imgThumbnail.setImageDrawable(null);
                viewHolder.imgVideo.setVisibility(View.GONE);


                KaHOStudentsAdapter.mHolderPos = i;

                GalleryModel model = galleryModel.get(i);

                // check the status of the select attribute
                boolean isSelected = model.getIsSelected();

                // The tick is restored from the model, so ticks stay right when cells are reused
                // while scrolling.
                if (isSelected) {
                    viewHolder.imgSelect.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.imgSelect.setVisibility(View.GONE);
                }

                String fileLink = model.getFileLink();
                String name = model.getFileName();
                String type = model.getFileType();

                viewHolder.txtName.setText(name);

                // Only the exact type string VIDEO shows the video badge.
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
            super.setHasStableIds(hasStableIds);
        }

        @Override
        public long getItemId(int i) {
            return super.getItemId(i);
        }

        @Override
        public int getItemCount() {

            return galleryModel.size();

        }
    }
}
