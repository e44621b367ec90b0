/*
 * Shows a paged list of classroom observations loaded from the server, with every page kept in one
 * JSONArray that the RecyclerView adapter reads. onCreateView resets the paging state and asks for
 * page 1. It then adds a tap handler that opens KaHOClassRoomObservationAddActivity with the
 * tapped row's JSON, and a scroll listener that asks for the next page when a downward scroll
 * comes to rest. getClassRoomObsListByPage sends the page number and page size. Its callback hides
 * whichever spinner was shown, records the total page count, passes the page's rows to
 * KaHOUtility.addToJSONArray with the backing array, and redraws through showList. mOnLoad
 * separates the first load from later pages, and mIsLoading stops a second request from starting
 * while one is still running.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOClassRoomObservationAddActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObClassroomObs;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOClassRoomObservationFragment extends KaHOFragment {


    private RecyclerView mRecyclerListView;
    private ClassRoomObservationListAdapter mAdapter;
    private ProgressBar mProgressbar;
    private KaHOTextView mTxtNoData;

    /**
     * Backing array for the list. The adapter is built with this same instance, so a tapped
     * position indexes straight into it.
     */
    private JSONArray mObsListArr;
    /**
     * Holder of the last row at the time the next page was requested. The response callback uses
     * it to hide that row's spinner.
     */
    private ClassRoomObservationListAdapter.ViewHolder mHolder;
    /**
     * mPageNum starts at 1 and is the page sent in the next request.
     */
    private int mPageNum;
    /**
     * mOnLoad is true only until the first scroll-triggered request. It selects the full-screen
     * spinner and the no-data text. mRecExists turns false after a non-success response, and that
     * stops further paging.
     */
    private boolean mOnLoad,mRecExists;
    private boolean mIsLoading;
    /**
     * Total page count as a string, taken from the latest successful response. It is null until
     * the first page arrives and is parsed to an int in the scroll listener.
     */
    private String mTotalPages;

    private KaHOIFragmentItemClickListener mListener;

    public KaHOClassRoomObservationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate layout
        View view = inflater.inflate(R.layout.fragment_class_room_observation_list, container, false);

        //Initialise views
        try {
            mRecyclerListView = (RecyclerView) view.findViewById(R.id.observationList);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            //initialize variables
            mObsListArr = new JSONArray();
            // Reset on every view creation, so a recreated view starts again at page 1 with an
            // empty list.
            mOnLoad = true;
            mRecExists = true;
            mPageNum = 1;

            //Initialize Adapter Class
            mAdapter = new ClassRoomObservationListAdapter(mObsListArr);

            LayoutUtility.setRecyclerListView(mRecyclerListView,mContext);
            mRecyclerListView.setAdapter(mAdapter);

            // The first request goes out before the listeners are attached. Its result arrives
            // later through the callback.
            getClassRoomObsListByPage();

            mRecyclerListView.addOnItemTouchListener(
                    new RecyclerTouchListener (getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            try {
                                final JSONObject obj = mObsListArr.getJSONObject(position);
                                Intent intent = new Intent(mContext, KaHOClassRoomObservationAddActivity.class);
                                intent.putExtra("SelectedObject", obj.toString());
                                intent.putExtra("Type", Const.CREATE);
                                // The started activity's result is not read here. onActivityResult
                                // only resets the activity tag.
                                startActivityForResult(intent, 1);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }

                        @Override
                        public void onLongClick(View view, int position) {
                        }
                    })
            );

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // lastDy keeps the dy of the latest onScrolled call, and currentScrollState keeps
                // the latest scroll state. Both are read when scrolling stops.
                int lastDx = 0, lastDy = 0, currentScrollState = 0;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    this.currentScrollState = newState;
                    // Runs on every state change, but acts only when the new state is idle.
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // A positive lastDy means the last movement was downward.
                    this.lastDx = dx;
                    this.lastDy = dy;
                }

                // loads the next page once scrolling has stopped
                private void isScrollCompleted() {
                    // Example: a fling ends with a last dy of 12 and the state becomes IDLE, with
                    // no request running and mRecExists true, so the next page loads. If the last
                    // movement was upward, dy is negative and nothing loads.
                    if (this.lastDy > 0 && mRecExists && !mIsLoading && this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The page number goes up before it is compared with the total. mOnLoad
                        // turns false so the callback hides the row spinner rather than the main
                        // one.
                        mPageNum = mPageNum + 1;
                        mOnLoad = false;

                        // Example: with mTotalPages "3", going from page 2 to 3 sends a request. A
                        // later idle downward scroll makes mPageNum 4, which is greater than 3, so
                        // nothing is sent.
                        if (mPageNum <= Integer.parseInt(mTotalPages)) {
                            // The last row of the list. It is null if that position is not
                            // currently laid out, and then no row spinner is shown.
                            mHolder = (ClassRoomObservationListAdapter.ViewHolder)  mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if (mHolder !=null)
                            {
                                mHolder.pBar.setVisibility(View.VISIBLE);
                            }

                            getClassRoomObsListByPage();

                        }
                    }
                }
            });


        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return view;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());


    }

    public void getClassRoomObsListByPage()
    {
        try
        {
            // Set before the request goes out, so the scroll listener cannot start a second one.
            mIsLoading = true;
            // Only the first load shows the full-screen spinner.
            if(mOnLoad)
                mProgressbar.setVisibility(View.VISIBLE);

            HashMap<String,String> payLoad = new HashMap();
            payLoad.put("PageNo",String.valueOf(mPageNum));
            // The page size comes from Const.mNumOfRecords.
            payLoad.put("NoOfRec",String.valueOf(Const.mNumOfRecords));

            KaHObClassroomObs.getKaHObClsObs(mContext).getClassRoomObservationList(payLoad, mContext, new KaHOViewInterface() {

                @Override
                public void viewHandler(Object viewResponse) {

                    try {
                        mIsLoading = false;
                        // A null mHolder means no row spinner was shown, so the main spinner is
                        // hidden instead.
                        if(!mOnLoad && mHolder != null) {
                            mHolder.pBar.setVisibility(View.GONE);
                        }else {
                            mProgressbar.setVisibility(View.GONE);
                        }


                        JSONObject jsonObject = (JSONObject) viewResponse;
                        // getString throws if "msg" or "cusmsg" is missing. The catch below then
                        // hides the main spinner, but mIsLoading has already been cleared.
                        String msg = jsonObject.getString("msg");
                        String cusmsg = jsonObject.getString("cusmsg");

                        if (msg.equals("Success")) {
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            JSONArray jArr = jsonObject.getJSONArray("GetClassRoomObservationList");
                            // The total is worked out again from every page's response.
                            mTotalPages = KaHOUtility.getTotalNumPages(jArr);
                            KaHOUtility.addToJSONArray(jArr,mObsListArr);
                            mRecExists = true;
                            showList();
                        }else {
                            // A non-success response stops paging. The message appears only on the
                            // first load, so a failed later page leaves the rows already shown in
                            // place.
                            mRecExists = false;
                            if(mOnLoad)
                            {
                                mTxtNoData.setVisibility(View.VISIBLE);
                                mTxtNoData.setText(cusmsg);
                            }
                        }

                    }catch (Exception e)
                    {
                        mProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }
            });

        }catch (Exception e)
        {
            e.printStackTrace();
            // Clearing the flag lets a later idle scroll try again after a failure while building
            // the request.
            mIsLoading = false;
            mProgressbar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }

    }

    public void showList()
    {
        try
        {

            // setData receives the array the adapter already holds, so it is notifyDataSetChanged
            // that redraws the new rows.
            mAdapter.setData(mObsListArr);
            mAdapter.notifyDataSetChanged();

        }catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public class ClassRoomObservationListAdapter extends RecyclerView.Adapter<ClassRoomObservationListAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public ClassRoomObservationListAdapter(JSONArray jsonArray)
        {
            mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray)
        {
            mJSONArr = jsonArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_class_room_observation, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try
            {
               // A row without "Title" makes getString throw. The exception is logged, and that
               // holder keeps whatever text it showed before.
               JSONObject obj = mJSONArr.getJSONObject(position);
                ValidateUtility.checkEmptyString(holder.txtTitle,obj.getString("Title"));

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the backing array, so it grows as each page is added.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtTitle;
            /**
             * Shown while the next page loads, only on the last row of the list.
             */
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);

                txtTitle = (KaHOTextView) view.findViewById(R.id.txtObservation);
                pBar  = (ProgressBar) view.findViewById(R.id.progressBar);

            }
        }
    }

}
