/*
 * Shows midday meal records in a RecyclerView and lets the user add one. The records come from the
 * cache when the network type is "NoNetwork", and from the web service through KaHObMidDayMeal
 * otherwise. A successful service reply is written to the cache before it is shown. onCreateView
 * binds the views, creates an empty array through initialize, attaches the adapter and only then
 * calls getData. Each load replaces mListArray and hands it to the adapter through showList. The
 * adapter turns each JSON record into a row with a served or not-served section and up to three
 * attachment thumbnails; tapping a thumbnail opens the media viewer.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOCreateMiddayMealActivity;
import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOCacheManager;
import com.pelmevia.dev.managerclasses.KaHObMidDayMeal;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOMiddayMealListFragment extends KaHOFragment{
    private RecyclerView mList;
    /**
     * The current records. Every load replaces the whole array rather than appending, and the
     * adapter only sees the new array after showList passes it on.
     */
    private JSONArray mListArray;
    private KaHOTextView mTxtNoData;
    private KaHOMiddayMealListFragmentAdapter mAdapter;
    private ProgressBar mPBar;
    private FloatingActionButton mBtnAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=   inflater.inflate(R.layout.fragment_midday_meal_list,container,false);
        try {
            mList = (RecyclerView) view.findViewById(R.id.list);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mBtnAdd = (FloatingActionButton) view.findViewById(R.id.addMdm);

            // Must run before the adapter is built below, because it supplies the empty array the
            // adapter is created with. It also keeps both the list and the no-data text hidden
            // until a load decides which one to show.
            initialize();

            // The add button is hidden while a school session is set and shown otherwise.
            if (KaHOAppController.mIsSchoolSessionSet) {
                mBtnAdd.setVisibility(View.GONE);
            } else {
                mBtnAdd.setVisibility(View.VISIBLE);
            }

           // The adapter starts with the empty array from initialize, so it reports zero rows
           // until getData fills it.
           mAdapter = new KaHOMiddayMealListFragmentAdapter(mListArray);
            LayoutUtility.setRecyclerListView(mList,mContext);
            mList.setAdapter(mAdapter);
            // Row taps and long presses are ignored; the only interactive parts of a row are the
            // thumbnail click listeners set in onBindViewHolder.
            mList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mList, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    //Do nothing
                }

                @Override
                public void onLongClick(View view, int position) {
                    //Do nothing
                }
            }));

            mBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, KaHOCreateMiddayMealActivity.class);
                    // Request code 1 is the one onActivityResult checks before reloading the list.
                    startActivityForResult(intent, 1);
                }
            });

            // Runs last because both load paths end in showList, which needs mAdapter and the
            // attached list.
            getData();

        } catch (Exception e) {
            // A failure anywhere in setup is only printed, and the view is still returned,
            // possibly only partly wired.
            e.printStackTrace();
        }

        return  view;
    }

    private void initialize(){
        mListArray = new JSONArray();
        mList.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
    }

    /**
     * Any network type other than exactly "NoNetwork" goes to the web service.
     */
    private void getData() {
        if (KaHOAppController.mNetworkType.equals("NoNetwork")) {
            getOfflineMDMList();
        } else {
            getMDMListFromWS();
        }
    }

    /**
     * Shows the progress bar, requests the list and handles the reply asynchronously in the
     * callback. On code "SUC001" it shows the list, takes the "GetMDMUpdates" array, stores it in
     * the cache and displays it. Any other code shows the reply's "cusmsg" text in the no-data
     * label.
     */
    private void getMDMListFromWS() {
        try {
            mPBar.setVisibility(View.VISIBLE);
            HashMap<String, String> mPostMap = new HashMap<String, String>();
            // Both date bounds are sent as empty strings.
            mPostMap.put("From_Date", "");
            mPostMap.put("To_Date", "");

            KaHObMidDayMeal mMDMManager = KaHObMidDayMeal.getKaHObMidDayMealInstance(mContext);
            mMDMManager.getMDMList(mPostMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    // Hidden before the code check so the bar clears on the success path, the
                    // error path and the exception path alike.
                    mPBar.setVisibility(View.GONE);
                    JSONObject jsonObject = (JSONObject) viewResponse;
                    try {
                        String msg = jsonObject.optString("msg");
                        String code = jsonObject.optString("code");
                        String cusmsg = jsonObject.optString("cusmsg");

                        if (code.equals("SUC001")) {
                            mList.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            mListArray = jsonObject.optJSONArray("GetMDMUpdates");
                            // The same array goes to the cache and then to the adapter, so what is
                            // stored matches what is displayed.
                            KaHOCacheManager.getInstance().insertMDMFromWS(mListArray);
                            showList();
                        } else {
                            // The list's visibility is not touched on this path, so after a first
                            // load it stays hidden, as initialize left it.
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    } catch (Exception e) {
                        mPBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while building or sending the request. The callback never runs in
            // that case, so the bar is hidden and an error snackbar shown here.
            mPBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * The offline path shows the list without touching the no-data label, so an empty cache result
     * gives an empty list and no message.
     */
    private void getOfflineMDMList() {
        mListArray = KaHOCacheManager.getInstance().getMidDayMeal("");
        mList.setVisibility(View.VISIBLE);
        showList();
    }

    /**
     * setData must come before notifyDataSetChanged; otherwise the refresh would redraw the
     * previous array.
     */
    private void showList(){
        try {
            mAdapter.setData(mListArray);
            mAdapter.notifyDataSetChanged();
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sets the activity tag from the host activity's class name on every result, before the
        // request is checked.
        super.setActivityTag(getActivity().getLocalClassName());

        // Only a RESULT_OK return from the create screen reloads the list. A cancelled create, and
        // results for request 101 from the media viewer, change nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }

    /**
     * Opens one attachment in the media viewer as an image with an empty title, passing the path
     * as the link.
     */
    private void openAttachment(String path) {
        Intent attachmentIntent = new Intent(getActivity(), KaHOShowMediaActivity.class);
        attachmentIntent.putExtra("File_Title", "");
        attachmentIntent.putExtra("File_Type", "IMAGE");
        attachmentIntent.putExtra("File_Link", path);
        startActivityForResult(attachmentIntent, 101);
    }

    /**
     * Binds one row per JSON object in mJSONArr; the row count always follows that array's length.
     */
    public class KaHOMiddayMealListFragmentAdapter extends RecyclerView.Adapter<KaHOMiddayMealListFragmentAdapter.ViewHolder> {
        public JSONArray mJSONArr;

        public KaHOMiddayMealListFragmentAdapter(JSONArray jsonArray) {
            this.mJSONArr = jsonArray;
        }

        /**
         * Only swaps the array reference; the caller has to call notifyDataSetChanged for the rows
         * to update.
         */
        public void setData(JSONArray arr) {
            mJSONArr = arr;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.template_midday_meal_list, viewGroup, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            try{
                // Rows are recycled, so every optional section and image is hidden first.
                // Otherwise a row that once showed three images or a served count would keep them
                // when rebound to a record without them.
                holder.poeImgLayout.setVisibility(View.GONE);
                holder.countLayout.setVisibility(View.GONE);
                holder.notServedLayout.setVisibility(View.GONE);
                holder.remarksLayout.setVisibility(View.GONE);
                holder.img1.setVisibility(View.GONE);
                holder.img2.setVisibility(View.GONE);
                holder.img3.setVisibility(View.GONE);

                JSONObject obj = mJSONArr.optJSONObject(i);
                String date = obj.optString("MDM_Date");
                String isServed =  obj.optString("Is_Served");
                String noOfServed = obj.optString("Number_Served");
                String reasonId = obj.optString("Reason_ID");
                String reason = obj.optString("Reason");
                String remarks = obj.optString("Remarks");

               // Compared as text: only "1" counts as served. A missing key yields an empty string
               // from optString, so it lands in the not-served branch.
               if(isServed.equals("1")){
                   holder.countLayout.setVisibility(View.VISIBLE);
                   holder.txtStatus.setText("Served");
                   holder.txtStatus.setTextColor(ContextCompat.getColor(mContext,R.color.colorGreen));
                }else{
                   holder.txtStatus.setText("Not Served");
                   holder.notServedLayout.setVisibility(View.VISIBLE);
                   holder.remarksLayout.setVisibility(View.VISIBLE);

                   ValidateUtility.checkEmptyString(holder.txtRemark,remarks);
                   ValidateUtility.checkEmptyString(holder.txtReason,reason);
                   holder.txtStatus.setTextColor(ContextCompat.getColor(mContext,R.color.colorCancelBtn));
                }

                ValidateUtility.checkEmptyString(holder.txtDate,date);
                // The count is written for every row but is visible only on served rows, where
                // countLayout was shown.
                ValidateUtility.checkEmptyString(holder.txtCount,noOfServed);

                // The attachment field is parsed as a JSON array string, and only if it is
                // non-empty and passes the array check.
                String attachmentXML = obj.optString("Attachment_XML");
                if(attachmentXML.length() > 0){
                    if(KaHOUtility.checkStringIsValidJSONArr(attachmentXML)) {
                        JSONArray poeArr = new JSONArray(attachmentXML);
                        if (poeArr.length() > 0) {
                            holder.poeImgLayout.setVisibility(View.VISIBLE);

                            // Only positions 0 to 2 have a case. With five attachments, entries 3
                            // and 4 match none and are skipped, so a row shows at most three
                            // thumbnails.
                            for (int k = 0; k < poeArr.length(); k++) {
                                JSONObject mImgObj = poeArr.optJSONObject(k);
                                // Declared final so each click listener captures its own image's
                                // path.
                                final String path = mImgObj.optString("Name_Path");
                                switch (k) {
                                    case 0:
                                        holder.img1.setVisibility(View.VISIBLE);
                                        MediaUtility.setImageThumbnailFromURL(holder.img1, path, "IMAGE", mContext);
                                        // The listener is set again on every bind, so a recycled
                                        // image view opens the current row's attachment and not an
                                        // earlier one.
                                        holder.img1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                openAttachment(path);
                                            }
                                        });
                                        break;

                                    case 1:
                                        holder.img2.setVisibility(View.VISIBLE);
                                        MediaUtility.setImageThumbnailFromURL(holder.img2, path, "IMAGE", mContext);
                                        holder.img2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                openAttachment(path);
                                            }
                                        });
                                        break;

                                    case 2:
                                        holder.img3.setVisibility(View.VISIBLE);
                                        MediaUtility.setImageThumbnailFromURL(holder.img3, path, "IMAGE", mContext);
                                        holder.img3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                openAttachment(path);
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        /**
         * Looks up all the row's views once, when the row is inflated, so binding does not search
         * the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtDate;
            public KaHOTextView txtStatus;
            public KaHOTextView txtCount;

            public KaHOTextView txtReason;
            public KaHOTextView txtRemark;

            public LinearLayout poeImgLayout;
            public LinearLayout imgLayout1;
            public ImageView img1;
            public LinearLayout imgLayout2;
            public ImageView img2;
            public LinearLayout imgLayout3;
            public ImageView img3;
            public LinearLayout countLayout;
            public LinearLayout notServedLayout;
            public LinearLayout remarksLayout;

            public ViewHolder(View view) {
                super(view);
                poeImgLayout= (LinearLayout) view.findViewById(R.id.poeImgLayout);
                imgLayout1= (LinearLayout) view.findViewById(R.id.imgLayout1);
                img1= (ImageView) view.findViewById(R.id.img1);
                imgLayout2= (LinearLayout) view.findViewById(R.id.imgLayout2);
                img2= (ImageView) view.findViewById(R.id.img2);
                imgLayout3= (LinearLayout) view.findViewById(R.id.imgLayout3);
                img3= (ImageView) view.findViewById(R.id.img3);
                txtDate= (KaHOTextView) view.findViewById(R.id.txtDate);
                txtStatus= (KaHOTextView) view.findViewById(R.id.txtStatus);
                countLayout= (LinearLayout) view.findViewById(R.id.countLayout);
                txtCount= (KaHOTextView) view.findViewById(R.id.txtCount);
                notServedLayout= (LinearLayout) view.findViewById(R.id.notServedLayout);
                remarksLayout= (LinearLayout) view.findViewById(R.id.remarksLayout);
                txtReason= (KaHOTextView) view.findViewById(R.id.txtReason);
                txtRemark= (KaHOTextView) view.findViewById(R.id.txtRemark);
            }
        }
    }
}
