/*
 * Shows a paged list of class items whose Object_Type is an observation, compliment or concern,
 * fetched one page at a time for the selected section. getDataOnLoad starts the first request, and
 * getMyInputsByClass sends the page number and page size through KaHObStudent. Its callback
 * appends each page to the shared mMyInputsArr, stores the total page count, and calls showList,
 * which attaches the adapter on first load and refreshes it afterwards. A scroll listener asks for
 * the next page once a downward scroll stops, and mPageLoading keeps requests from overlapping.
 * Tapping a row reshapes its JSON by type and opens the detail activity with it.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOClassMyInputsDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObStudent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below hold the paging state shared by the scroll listener, the request callback and
 * the adapter, so a change to one path has to keep the others in step.
 */
public class KaHOClassMyInputsListFragment extends KaHOFragment {

    /**
     * Holds the rows of every page fetched so far, in order. The adapter and the click handler
     * both index it by position, and the code only appends to it.
     */
    private JSONArray mMyInputsArr;
    private RecyclerView mRecyclerListView;
    private KaHOTextView mTxtNoData;
    /**
     * mOnLoad stays true until the first response is handled. It decides between the full-screen
     * and row spinners, between setAdapter and notify, and whether a failure shows the no-data
     * text. mRecExists turns false after any non-success response, which stops further paging.
     */
    private Boolean mOnLoad, mRecExists;
    /**
     * True while a next-page request is in flight, so a second scroll stop cannot start another
     * request.
     */
    private boolean mPageLoading;
    private MyInputsAdapter mAdapter;
    /**
     * One-based number of the page to request. The scroll path increments it before each fetch.
     */
    private int mPageNum;
    /**
     * Page and record totals arrive as strings and are set only after a successful response. The
     * scroll path parses mTotalPages as an integer.
     */
    private String mTotalPages, mTotalRecords;
    /**
     * The last-row holder whose spinner was made visible for a page fetch, so the callback can
     * hide that same spinner.
     */
    private MyInputsAdapter.ViewHolder mHolder;
    private ProgressBar mProgressbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_observation_list, container, false);
        try {
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mRecyclerListView = (RecyclerView) view.findViewById(R.id.obsList);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            // Each new view resets the paging state, so the first request made after this is
            // treated as a fresh first load.
            mMyInputsArr = new JSONArray();
            mAdapter = new MyInputsAdapter();

            mOnLoad = true;
            mRecExists = true;
            mPageNum = 1;
            mTotalRecords = "0";
            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try
                    {
                        JSONObject sendObj = new JSONObject();
                        // The position maps straight into mMyInputsArr, the same array and order
                        // the adapter binds from.
                        JSONObject selectedObject = mMyInputsArr.getJSONObject(position);

                        String objType = selectedObject.getString("Object_Type");

                        // Observations and compliments share one field mapping. Any other
                        // Object_Type sends an empty JSON object.
                        switch (objType){

                            case "OBJOBSERVATION":
                                sendObj = setObsObject(selectedObject);
                                break;
                            case "OBJCOMPLIMENT":
                                sendObj = setObsObject(selectedObject);
                                break;
                            case "OBJCONCERN":
                                sendObj = setConcernObject(selectedObject);
                                break;
                            default:
                                break;
                        }
                        // The detail activity receives the reshaped object as a JSON string in the
                        // "SelectedObject" extra.
                        Intent intent = new Intent(mContext, KaHOClassMyInputsDetailActivity.class);
                        intent.putExtra("SelectedObject", sendObj.toString());
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {

                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private int lastDx, lastDy;
                private int currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    this.currentScrollState = newState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // A positive dy means the list last moved down.
                    this.lastDx = dx;
                    this.lastDy = dy;
                }

                // Loads the next page once a downward scroll comes to rest
                private void isScrollCompleted() {
                    // Fetches only after a downward move (dy > 0) once scrolling is idle, while
                    // more records may exist and no fetch is pending. Example: with mTotalPages
                    // "3" and mPageNum 3, the page number becomes 4, 4 <= 3 fails, and no request
                    // is sent. mOnLoad is still cleared in that case.
                    if (this.lastDy > 0 && mRecExists && !mPageLoading && this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mPageNum++;
                        mOnLoad = false;
                        if (mPageNum <= Integer.parseInt(mTotalPages)) {
                            // The spinner appears on the last row of the list. The lookup returns
                            // null if that row is not laid out, and then no spinner is shown.
                            mHolder = (MyInputsAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if (mHolder != null) {
                                mHolder.pBar.setVisibility(View.VISIBLE);
                            }
                            mPageLoading = true;
                            getMyInputsByClass();
                        }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds the detail payload for observations and compliments, renaming Created_Date to Date
     * and Created_By_Name to Teacher_Name and keeping Attachment_XML as an array. A missing key
     * throws inside the try, so the returned object keeps only the fields put before that key.
     */
    private JSONObject setObsObject (JSONObject jsonObject)
    {
        JSONObject object = new JSONObject();

        try {
            object.put("Object_Type", jsonObject.getString("Object_Type"));
            object.put("Date", jsonObject.getString("Created_Date"));
            object.put("Teacher_Name", jsonObject.getString("Created_By_Name"));
            object.put("Likes", jsonObject.getString("Likes"));
            object.put("Dis_Likes", jsonObject.getString("Dis_Likes"));
            object.put("Tags", jsonObject.getString("Tags"));
            object.put("Remarks", jsonObject.getString("Remarks"));
            object.put("Students", jsonObject.getString("Students"));
            object.put("Characteristic_Detail", jsonObject.getString("Characteristic_Detail"));
            object.put("Attachment_XML", jsonObject.getJSONArray("Attachment_XML"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Builds the detail payload for concerns. IsResolved "0" maps to PENDING and any other value
     * to RESOLVED. Concern_Title, Concern_Description and Trans_ID are renamed to Concern,
     * Description and Concern_ID.
     */
    private JSONObject setConcernObject (JSONObject jsonObject)
    {
        JSONObject object = new JSONObject();
        try {
            if (jsonObject.getString("IsResolved").equals("0"))
            {
                object.put("Type", "PENDING");
            }
            else
            {
                object.put("Type", "RESOLVED");
            }
            object.put("Students", jsonObject.getString("Students"));
            object.put("Object_Type", jsonObject.getString("Object_Type"));
            object.put("Current_Assignee", jsonObject.getString("Current_Assignee"));
            object.put("Concern", jsonObject.getString("Concern_Title"));
            object.put("Description", jsonObject.getString("Concern_Description"));
            object.put("Tags", jsonObject.getString("Tags"));
            object.put("Created_Date", jsonObject.getString("Created_Date"));
            object.put("Concern_ID", jsonObject.getString("Trans_ID"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Public entry for the first fetch. It acts only while mOnLoad is true, so calls made after
     * the first response has been handled do nothing.
     */
    public void getDataOnLoad() {
        try {
            if (mOnLoad){
                mProgressbar.setVisibility(View.VISIBLE);
                mRecyclerListView.setVisibility(View.GONE);
                getMyInputsByClass();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the current mPageNum with Const.mNumOfRecords rows per page for the section code
     * from KaHOAppController. The reply arrives in the viewHandler callback.
     */
    public void getMyInputsByClass(){
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Section_AY_Code", KaHOAppController.getSelectedSAYCode());
            params.put("PageNo", String.valueOf(mPageNum));
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));

            KaHObStudent.getKaHObStudentInstance(mContext).getClassMyInputsList(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // The flag is cleared before parsing, so a malformed reply does not block
                        // later page fetches.
                        mPageLoading = false;
                        // A page fetch started from scrolling hides the row spinner in mHolder. A
                        // first load hides the full-screen spinner instead.
                        if(!mOnLoad && mHolder != null){
                            mHolder.pBar.setVisibility(View.GONE);
                        }
                        else {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        String cusmsg = jsonResponse.getString("cusmsg");
                        String code = jsonResponse.getString("code");

                        if (msg.equals("Success")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("GetMyInputsList");
                            mTxtNoData.setVisibility(View.GONE);
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            // The totals are read from the returned array by KaHOUtility and
                            // overwritten on every successful page.
                            mTotalPages = KaHOUtility.getTotalNumPages(jsonArray);
                            mTotalRecords = KaHOUtility.getTotalNumRecords(jsonArray);
                            // New rows are appended to the shared array rather than replacing it,
                            // which keeps earlier positions valid.
                            KaHOUtility.addToJSONArray(jsonArray, mMyInputsArr);
                            mRecExists = true;
                            showList();
                        } else {
                            // Any non-success stops further paging. Only on the first load is the
                            // list swapped for the server's cusmsg, so a failed later page leaves
                            // the rows already shown in place.
                            mRecExists = false;
                            if (mOnLoad) {
                                mRecyclerListView.setVisibility(View.GONE);
                                mTxtNoData.setText(cusmsg);
                                mTxtNoData.setVisibility(View.VISIBLE);
                            }
                        }
                        // From here on, showList and the spinner logic take the incremental path.
                        mOnLoad = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            // If building or sending the request throws, the flag is reset so a later scroll can
            // retry, and a generic error snackbar is shown.
            mPageLoading = false;
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    /**
     * On the first load it sets up the layout and attaches the adapter. Later pages only notify,
     * because the adapter reads the same growing array.
     */
    public void showList() {
        try {

            if (mOnLoad) {
                LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
                mRecyclerListView.setAdapter(mAdapter);
            }
            else {
                mAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds rows from mMyInputsArr, so the item count and contents follow every page appended by
     * the request callback.
     */
    public class MyInputsAdapter extends RecyclerView.Adapter<MyInputsAdapter.ViewHolder> {

        @Override
        public MyInputsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_class_my_inputs_list, parent, false);

            return new MyInputsAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyInputsAdapter.ViewHolder holder, int position) {
            try {
                JSONObject obj = mMyInputsArr.getJSONObject(position);
                String objType = obj.getString("Object_Type");
                String title = "";
                String assignee = "";
                // The type picks the row colour and the JSON keys for title and name. Concerns use
                // Concern_Title and Current_Assignee_Name, and an unknown type leaves both strings
                // empty.
                switch (objType){
                    case "OBJOBSERVATION":
                        holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.obsBgC0lor));
                        title = obj.getString("Remarks");
                        assignee = obj.getString("Created_By_Name");
                        break;

                    case "OBJCOMPLIMENT":
                        holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.compBgColor));
                        title = obj.getString("Remarks");
                        assignee = obj.getString("Created_By_Name");
                        break;
                    case "OBJCONCERN":
                        holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.conBgColor));
                        title = obj.getString("Concern_Title");
                        assignee = obj.getString("Current_Assignee_Name");
                        break;
                    default:
                        break;
                }

                ValidateUtility.checkEmptyString(holder.txtTeacherName, assignee);
                ValidateUtility.checkEmptyString(holder.txtTitle, title);
                // Created_Date is expected in day/month/year form and is shown as an abbreviated
                // month followed by the day.
                holder.txtDate.setText(DateUtility.changeDateFormat(obj.getString("Created_Date"), "dd/MM/yyyy", "MMM dd"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return mMyInputsArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle, txtDate, txtTeacherName;
            public ProgressBar pBar;
            public LinearLayout linearLayout;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                txtTeacherName = (KaHOTextView) view.findViewById(R.id.txtTeacherName);
                // This row-level spinner is the one the scroll listener shows on the last row
                // while the next page loads.
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
                linearLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
            }
        }
    }
}
