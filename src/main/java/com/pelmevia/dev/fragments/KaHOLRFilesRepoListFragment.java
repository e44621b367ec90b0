/*
 * Shows the server's learning-resource repository files as a checkable list and lets the user
 * filter it by class, subject and tags through a pop-up dialog. onCreateView binds the views,
 * builds the dialog once, takes any "addedFiles" map from the arguments and starts the first load.
 * A successful load fills the list and then starts a chain of class, subject and tag requests that
 * fill the dialog's pickers and chips. Submitting the dialog joins each selection with "|" into
 * the request parameters and loads again. mSelectedFilesMap is shared by the row checkboxes, the
 * model building on every load and the Add button, which reports whether any file is selected.
 */
package com.pelmevia.dev.fragments;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.MultiAutoCompletionView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObLearningResources;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.models.KaHOLRFilesRepoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOLRFilesRepoListFragment extends KaHOFragment {

    private RecyclerView mRepoListView;
    private ArrayList<KaHOLRFilesRepoModel> mFilesModelArrList;
    private JSONArray mShareListArr, mClassArr, mSubjectArr, mTagsArr;
    private KaHOButton mAddBtn;
    private KaHOTextView mTxtNoData;
    /**
     * Selected files keyed by repo ID with the file name as value; row checkboxes add and remove
     * entries, and the whole map can be replaced by the "addedFiles" argument.
     */
    public HashMap mSelectedFilesMap;
    /**
     * Tags picked in the filter dialog, keyed by the tag's Option_Value with its Option_Text as
     * value; only the keys are sent to the server.
     */
    public HashMap<String, String> mSelectedTagsMap;
    private ProgressBar mProgressBar;
    private FragmentManager mFragmentManager;
    private KaHOSelectTagFragment mTagFragment;
    private Dialog mFilterDialog;
    private MultiAutoCompletionView mMultiAutoCompleteClass, mMultiAutoCompleteSubject;
    private ShareListAdapter mShareListAdapter;
    /**
     * Filter values sent as ClassCode, SubjectCode and Tags; each is a "|"-joined list, or an
     * empty string when nothing is picked.
     */
    private String mStrSelectedClass, mStrSelectedSubject, mStrSelectedTags;
    private LinearLayout mTagsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lr_repo_list, container, false);

        try {
            mAddBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mRepoListView = (RecyclerView) view.findViewById(R.id.fileList);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mFragmentManager = getChildFragmentManager();
            // The dialog is built once per view and is only hidden or dismissed afterwards, so its
            // pickers and tag chips keep their state between openings.
            mFilterDialog = new Dialog(mContext);
            // Initialize all the class variables
            initialize();

            // The adapter starts on the empty list; showList later swaps in each newly parsed
            // list.
            mShareListAdapter = new ShareListAdapter(mFilesModelArrList);
            LayoutUtility.setRecyclerListView(mRepoListView, mContext);
            mRepoListView.setAdapter(mShareListAdapter);

            // Android requires the window feature to be requested before setContentView, so these
            // two calls must stay in this order.
            mFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mFilterDialog.setContentView(R.layout.pop_up_lr_share_list_filter);
            ImageView cancel = (ImageView) mFilterDialog.findViewById(R.id.imgClose);
            KaHOButton addBtn = (KaHOButton) mFilterDialog.findViewById(R.id.btnSubmit);
            mTagsLayout = (LinearLayout) mFilterDialog.findViewById(R.id.tagsLayout);
            mMultiAutoCompleteClass = (MultiAutoCompletionView) mFilterDialog.findViewById(R.id.multiAutoClass);
            mMultiAutoCompleteSubject = (MultiAutoCompletionView) mFilterDialog.findViewById(R.id.multiAutoSubject);

            /*
             *Do this operation to close the pop up when cancel button is clicked
             */
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismiss the dialog
                    mFilterDialog.dismiss();

                }

            });

            // Opens the suggestion list on touch without waiting for typed text; returning false
            // lets the view still take focus and place the cursor.
            mMultiAutoCompleteClass.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mMultiAutoCompleteClass.showDropDown();
                    return false;
                }
            });

            mMultiAutoCompleteSubject.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mMultiAutoCompleteSubject.showDropDown();
                    return false;
                }
            });

            addBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // All three strings are reset first so that a field cleared in the dialog
                        // does not keep its value from the previous filter.
                        mStrSelectedClass = "";
                        mStrSelectedTags = "";
                        mStrSelectedSubject = "";
                        if (mMultiAutoCompleteClass.getObjects().isEmpty()) {
                            mStrSelectedClass = "";
                        } else {
                            // cnt puts the separator only between items, e.g. picked codes A and B
                            // give "A|B", while a single code A gives just "A".
                            int cnt = 0;
                            for (Object classCode : mMultiAutoCompleteClass.getObjects()) {
                                if (cnt == 0) {
                                    mStrSelectedClass = classCode.toString();
                                } else {
                                    mStrSelectedClass = mStrSelectedClass + "|" + classCode;
                                }
                                cnt++;
                            }
                        }

                        if (mMultiAutoCompleteSubject.getObjects().isEmpty()) {
                            mStrSelectedSubject = "";
                        } else {
                            int cnt = 0;
                            for (Object subCode : mMultiAutoCompleteSubject.getObjects()) {
                                if (cnt == 0) {
                                    mStrSelectedSubject = subCode.toString();
                                } else {
                                    mStrSelectedSubject = mStrSelectedSubject + "|" + subCode;
                                }
                                cnt++;
                            }
                        }
                        // Keys come from a HashMap, so their order in the joined string is not the
                        // order in which chips were tapped; e.g. two tags give "X|Y" or "Y|X".
                        if (mSelectedTagsMap.size() > 0) {
                            List<String> list = new ArrayList<String>(mSelectedTagsMap.keySet());
                            for (int i = 0; i < list.size(); i++) {
                                String tag = list.get(i);
                                if (i == 0) {
                                    mStrSelectedTags = tag;
                                } else {
                                    mStrSelectedTags = mStrSelectedTags + "|" + tag;
                                }
                            }
                        }
                        // Reloads with the new parameters, then hides the dialog rather than
                        // dismissing it, so the choices stay visible when it is opened again.
                        getLearningResourcesFromRepo();
                        mFilterDialog.hide();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            mRepoListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRepoListView,
                    new KaHOIRecyclerViewItemClickListener() {

                        @Override
                        public void onClick(View view, int position) {

                        }

                        @Override
                        public void onLongClick(View view, int position) {
                        }
                    }));

            // Closes the filter dialog and passes the inherited listener the string "true" if at
            // least one file is ticked, otherwise "false".
            mAddBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mFilterDialog.dismiss();
                    if (mSelectedFilesMap.size() > 0) {
                        mListener.OnItemClick("true");
                    } else {
                        mListener.OnItemClick("false");
                    }
                }
            });

            // Get the arguments passed to this fragment
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A passed map replaces the fresh one only when it holds entries, so files chosen
                // earlier come back ticked once the list is built from this map.
                HashMap addedFileMap = (HashMap) bundle.getSerializable("addedFiles");
                if (addedFileMap.size() > 0) {
                    mSelectedFilesMap = addedFileMap;
                }
            }

            // Get the learning resources repository list from server
            getLearningResourcesFromRepo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Initialize all the class variables
     */
    private void initialize() {
        mClassArr = new JSONArray();
        mSubjectArr = new JSONArray();
        mSelectedFilesMap = new HashMap();
        mSelectedTagsMap = new HashMap<>();
        mTagsArr = new JSONArray();
        mFilesModelArrList = new ArrayList<KaHOLRFilesRepoModel>();
        mStrSelectedClass = "";
        mStrSelectedSubject = "";
        mStrSelectedTags = "";
    }

    /**
     * Get the Learning resources repository list from server
     */
    public void getLearningResourcesFromRepo() {

        try {

            // The list and Add button stay hidden while the request runs; the response handler
            // decides what becomes visible again.
            mRepoListView.setVisibility(View.GONE);
            mAddBtn.setVisibility(View.GONE);

            mShareListArr = new JSONArray();
            mProgressBar.setVisibility(View.VISIBLE);

            // Initializing the parameter for making a server call.
            HashMap params = new HashMap();
            params.put("ClassCode", mStrSelectedClass);
            params.put("SubjectCode", mStrSelectedSubject);
            params.put("Tags", mStrSelectedTags);

            // This calls the service class to make API call to server.
            KaHObLearningResources.getLRInstance(mContext).getLearningResourceFromRepo(params, "GetLearningResourcesFromRepo", mContext, new KaHOViewInterface() {

                @Override
                public void viewHandler(Object viewResponse) {
                    try {

                        // Hide the progress_bar
                        mProgressBar.setVisibility(View.GONE);

                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String cusmsg = jsonObject.getString("cusmsg");
                        String code = jsonObject.getString("code");
                        // Only "msg" decides success here, while the class, subject and tag
                        // handlers also require code "SUC001".
                        if (msg.equals("Success")) {
                            mRepoListView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            mAddBtn.setVisibility(View.VISIBLE);

                            mShareListArr = jsonObject.getJSONArray("GetLearningResourcesFromRepo");
                            // A new model list is built from the response with the current
                            // selection map passed in, then handed to the adapter by showList.
                            mFilesModelArrList = KaHOLRFilesRepoModel.fromJSON(mShareListArr, mSelectedFilesMap);
                            showList();
                            // Starts the chain class list, then subject list, then tags, so the
                            // dialog's data is refreshed after every successful load; a failed
                            // load leaves it as it was.
                            getAllClassList();
                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            // The server's own message is shown as the empty-state text.
                            mTxtNoData.setText(cusmsg);
                            mAddBtn.setVisibility(View.GONE);
                            mRepoListView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // On a parse error the list and button are hidden, but the no-data text
                        // keeps its previous state.
                        mAddBtn.setVisibility(View.GONE);
                        mRepoListView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            // Reached only if the request could not be started; the progress bar is hidden so it
            // does not spin forever.
            mProgressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Requests every class with IsAll "1" and heirarchy "0". On success the class picker is
     * rebuilt from the returned array. getAllSubjectList runs whatever the status, so a failed
     * class request still lets subjects and tags load; a JSON error stops the chain.
     */
    public void getAllClassList() {
        try {
            HashMap params = new HashMap();
            params.put("IsAll", "1");
            params.put("heirarchy", "0");

            KaHOBClassSection.getKaHObClass(mContext).getAllClassList(params, "GetClassList", mContext, new KaHOViewInterface() {

                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mClassArr = jsonObject.getJSONArray("GetClassList");
                            // The helper's return value replaces the field, so the dialog's submit
                            // handler later reads selections from whatever view it returns.
                            mMultiAutoCompleteClass = LayoutUtility.createMultiAutoComplete(mContext, mMultiAutoCompleteClass, mClassArr);
                        }
                        getAllSubjectList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as getAllClassList for subjects; it then calls getTags on any parsed response,
     * so the chain ends there.
     */
    public void getAllSubjectList() {
        try {
            HashMap params = new HashMap();
            params.put("IsAll", "1");
            params.put("heirarchy", "0");
            KaHObSubject.getKaHObSubjectInstance(mContext).getAllSubjectList(params, "GetSubjectList", mContext, new KaHOViewInterface() {

                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mSubjectArr = jsonObject.getJSONArray("GetSubjectList");
                            mMultiAutoCompleteSubject = LayoutUtility.createMultiAutoComplete(mContext, mMultiAutoCompleteSubject, mSubjectArr);
                        }
                        getTags();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the tag options for the key "OBJLRNGRESC". Unlike the other calls, it passes the
     * host activity rather than mContext as the context.
     */
    private void getTags() {
        try {
            // Initialize the hash map to make a server call.
            HashMap<String, String> map = new HashMap<>();
            map.put("TagKey", "OBJLRNGRESC");

            KaHObCommon.getKaHObCommonInstance(mContext).getTags(map, "GetTags", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;

                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");

                        // Both the status text and the code must match before the tag array is
                        // replaced.
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            // Get all the tags data and show the data.
                            mTagsArr = jsonObject.getJSONArray("GetTags");
                            // Each list load runs this chain again; the chips are made once.
                            if (mTagsLayout.getChildCount() == 0) showTags();
                        }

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
     * Adds one tappable chip per tag entry to the dialog's tag layout. The chip shows Option_Text
     * and, when selected, stores Option_Value in mSelectedTagsMap. A bad entry aborts the loop,
     * leaving the chips built so far.
     */
    private void showTags() {
        try {
            for (int k = 0; k < mTagsArr.length(); k++) {
                JSONObject jsonObject = mTagsArr.getJSONObject(k);
                String txt = jsonObject.getString("Option_Text");
                String value = jsonObject.getString("Option_Value");
                // Create a FrameLayout holding a TextView with a rounded tag background
                FrameLayout frameLayout = LayoutUtility.generateFrameLayout(mContext);
                // Padding values are raw pixels, not density-independent units.
                frameLayout.setPadding(5, 5, 5, 5);
                KaHOTextView textView = LayoutUtility.generateLabelTextViews(mContext, R.string.kaho_segoeui_regular_font);
                textView.setBackgroundResource(R.drawable.rounded_corner_tags_normal_textview);
                textView.setText(txt);
                frameLayout.addView(textView);
                mTagsLayout.addView(frameLayout);

                // txt and value are captured per iteration, so each chip toggles its own tag.
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KaHOTextView t1 = (KaHOTextView) ((FrameLayout) v).getChildAt(0);
                        // The chip keeps no separate selected flag; white text means selected. A
                        // tap on a white chip restores the normal look and drops the key, and any
                        // other tap adds the key and highlights the chip.
                        if (t1.getCurrentTextColor() == getResources().getColor(R.color.colorWhite)) {
                            t1.setBackgroundResource(R.drawable.rounded_corner_tags_normal_textview);
                            t1.setTextColor(getResources().getColor(R.color.colorContent));
                            mSelectedTagsMap.remove(value);
                        } else {
                            mSelectedTagsMap.put(value, txt);
                            t1.setTextColor(getResources().getColor(R.color.colorWhite));
                            t1.setBackgroundResource(R.drawable.rounded_corner_tags_highlighted_textview);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set data in adapter
     */
    private void showList() {
        // Replaces the adapter's list reference and redraws every row, since there is no per-item
        // diff.
        mShareListAdapter.setData(mFilesModelArrList);
        mShareListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, and the filter icon never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.filter_menu:
                    // Method to show filter dialog after clicking filter button
                    showFilterDialog();
                    break;

                default:
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // False is returned even after handling the filter item, so the menu event continues
        // through normal processing.
        return false;
    }

    /**
     * Method to show filter dialog after clicking filter button
     */
    private void showFilterDialog() {
        try {
            // Shows the same dialog instance built in onCreateView, with the picks from earlier
            // submits still in place.
            mFilterDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Dismissing before detach keeps the dialog window from outliving the activity it was
        // attached to.
        mFilterDialog.dismiss();
        super.onDetach();
    }

    /**
     * Binds each file model to a row with a checkbox, title, file name and thumbnail. Tapping the
     * row opens the file. Ticking the box updates both the model and the fragment's
     * mSelectedFilesMap.
     */
    public class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.ViewHolder> {
        /**
         * Swapped wholesale by setData; the adapter never copies or edits the list itself.
         */
        public ArrayList<KaHOLRFilesRepoModel> arrayListModels;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle, txtFileName;
            public ImageView imgFile, imgClose;
            public KaHOCheckBox chkBx;
            public LinearLayout mFileLayout;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtFileName = (KaHOTextView) view.findViewById(R.id.txtName);
                imgFile = (ImageView) view.findViewById(R.id.fileImg);
                chkBx = (KaHOCheckBox) view.findViewById(R.id.chkBx);
                mFileLayout = (LinearLayout) view.findViewById(R.id.fileLayout);
            }
        }

        public ShareListAdapter(ArrayList<KaHOLRFilesRepoModel> models) {
            arrayListModels = models;
        }

        public void setData(ArrayList<KaHOLRFilesRepoModel> models) {
            arrayListModels = models;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_share_resources_pop_up_list, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            try {
                // Listeners are attached again on every bind because holders are recycled, and
                // each listener must refer to this row's model and values.
                final KaHOLRFilesRepoModel model = arrayListModels.get(position);
                final String title = model.mTitle, repoID = model.mRepoID, fileType = model.mFileType,
                        fileName = model.mFileName, path = model.mFilePath, thumbNail = model.mFileThumbNail;
                boolean isChecked = model.getIsChecked();
                // Both states are set explicitly, since a recycled holder still shows the checkbox
                // state of the row it last displayed.
                if (isChecked) {
                    holder.chkBx.setChecked(true);
                } else {
                    holder.chkBx.setChecked(false);
                }

                ValidateUtility.checkDescIsEmpty(holder.txtFileName, fileName);
                ValidateUtility.checkDescIsEmpty(holder.txtTitle, title);

                // A click listener is used so the setChecked calls during binding do not count as
                // user selections; only real taps reach this code.
                holder.chkBx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KaHOCheckBox checkBox = (KaHOCheckBox) v;
                        // By the time onClick runs the box has already toggled, so isChecked is
                        // the new state. The model is updated so the row redraws correctly after
                        // scrolling, and the map so the Add button and the next load see the
                        // choice.
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(true);
                            model.setIsChecked(true);
                            mSelectedFilesMap.put(repoID, fileName);
                        } else {
                            checkBox.setChecked(false);
                            model.setIsChecked(false);
                            mSelectedFilesMap.remove(repoID);
                        }
                    }
                });

                holder.mFileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows whose path is the literal text "null" do nothing when tapped. A
                        // "LINK" row starts a web search with the path as the query. Any other
                        // type opens the media viewer with its title, type and link, using request
                        // code 101.
                        if (!path.equals("null")) {
                            if (fileType.equals("LINK")) {
                                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                                intent.putExtra(SearchManager.QUERY, path); // query contains search
                                startActivity(intent);
                            } else {
                                // Creating intent to open the media viewer activity
                                Intent attachmentIntent = new Intent(getActivity(),
                                        KaHOShowMediaActivity.class);
                                // Going to next activity to open selected file
                                attachmentIntent.putExtra("File_Title", title);
                                attachmentIntent.putExtra("File_Type", fileType);
                                attachmentIntent.putExtra("File_Link", path);
                                startActivityForResult(attachmentIntent, 101);
                            }
                        }
                    }
                });

                // The thumbnail is loaded through the helper on every bind, using the file type
                // along with the URL.
                MediaUtility.setImageThumbnailFromURL(holder.imgFile, thumbNail, fileType, mContext);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Counts the list most recently passed to the constructor or setData.
            return arrayListModels.size();
        }
    }
}
