/*
 * Shows the announcements for one user code in a RecyclerView and lets non-parent users open a
 * compose screen. onCreateView binds the views and picks the user code. It resets list state
 * through initializeView, attaches an adapter, and starts the fetch. The fetch callback hides the
 * spinner and checks the response status. On success it swaps in the returned array and pushes it
 * to the adapter through showAnnouncementList. A successful return from the compose screen resets
 * the state and fetches again. The inner adapter rebuilds each row's attachment links on every
 * bind and routes taps either to a web search or to the media viewer.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHODMComposeAnnouncementActivity;
import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObAnnouncementList;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHODMAnnouncementListFragment extends KaHOFragment {

    private KaHOTextView mTxtNoData;
    private ProgressBar mProgressbar;
    private RecyclerView mRecyclerListView;
    private KaHODMAnnouncementListFragmentAdapter mAdapter;
    private FloatingActionButton mBtnCompose;

    /**
     * Array from the last successful response. The adapter holds its own reference, so reassigning
     * this field changes nothing on screen until showAnnouncementList passes it on.
     */
    private JSONArray mAnnouncementListArray;
    private String mStrUserCode, mTotalRecords, mTotalPages;
    /**
     * mOnLoad decides which progress indicator the callback hides and whether the empty-state text
     * may appear. initializeView is the only place in this class that sets it, always to true.
     * mRecExists records whether the last response was a success.
     */
    private boolean mOnLoad, mRecExists;
    private int mPageNum = 1, mHolderPos = 0;
    /**
     * Set to null by initializeView. The callback hides this holder's own progress bar instead of
     * the main one only when it is non-null and mOnLoad is false.
     */
    private KaHODMAnnouncementListFragmentAdapter.ViewHolder mHolder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dm_announcement_list, container, false);
        try {
            mRecyclerListView = view.findViewById(R.id.announcementList);
            mProgressbar = view.findViewById(R.id.progress_bar);
            mTxtNoData = view.findViewById(R.id.txtNoData);
            mBtnCompose = view.findViewById(R.id.assignAnnouncement);

            // Parents cannot compose and see announcements for the selected kid's code. Every
            // other user type lists by its own logged-in code.
            if(KaHOAppController.getLoggedInUserType().equals("PARENT")) {
                mBtnCompose.setVisibility(View.GONE);
                mStrUserCode = KaHOAppController.getSelectedKidCode();
            } else {
                mStrUserCode = KaHOAppController.getLoggedInUserCode();
            }

            // Must run before the adapter is built, because it creates the empty array the adapter
            // wraps and whose length getItemCount reads.
            initializeView();
            mAdapter = new KaHODMAnnouncementListFragmentAdapter(mAnnouncementListArray);
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
            mRecyclerListView.setAdapter(mAdapter);

            //Get Announcement List
            getUserAnnouncementListByPage();

            //Add Announcement
            mBtnCompose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), KaHODMComposeAnnouncementActivity.class);
                    // Request code 1 is the one onActivityResult checks before reloading the list.
                    startActivityForResult(intent , 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Puts the screen back into first-load state: an empty array, the list and empty-state text
     * hidden, and mOnLoad true so the next fetch uses the main progress bar. The adapter keeps its
     * old array until the next successful response replaces it; the list stays hidden until then.
     */
    private void initializeView() {
        mHolder = null;
        mOnLoad = true;
        mAnnouncementListArray = new JSONArray();
        mRecyclerListView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // Only a compose result with RESULT_OK triggers a reset and refetch. A cancelled compose,
        // or code 101 coming back from the media viewer, is ignored.
        if(requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                initializeView();
                getUserAnnouncementListByPage();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void getUserAnnouncementListByPage() {
        try {
            if(mOnLoad) {
                mProgressbar.setVisibility(View.VISIBLE);
            }

            // The request carries only userCode. On success the whole array is replaced, so each
            // call reloads the full list rather than adding a page.
            HashMap<String, String> params = new HashMap<>();
            params.put("userCode", mStrUserCode);

            KaHObAnnouncementList.getKaHObAnnouncement(mContext).getDMAnnouncementList(params, "GetAnnouncements", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {

                        // Clears whichever spinner the request showed. On a first load that is the
                        // full-screen bar; otherwise it is the row's bar when a holder is set.
                        if (!mOnLoad && mHolder != null) {
                            mHolder.pBar.setVisibility(View.GONE);
                        } else {
                            mProgressbar.setVisibility(View.GONE);
                        }

                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        String cusmsg = jsonResponse.getString("cusmsg");
                        String code = jsonResponse.getString("code");

                        // Success needs both msg "Success" and code "SUC001". Any other pair
                        // counts as no records, and on a first load the server's cusmsg becomes
                        // the empty-state text. A missing key makes getString throw, and the catch
                        // below only hides the main progress bar.
                        if(msg.equals("Success") && code.equals("SUC001")) {
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            mAnnouncementListArray = jsonResponse.getJSONArray("GetAnnouncements");
                            mRecExists = true;
                            showAnnouncementList();
                        } else {
                            mRecExists = false;
                            if (mOnLoad) {
                                mTxtNoData.setVisibility(View.VISIBLE);
                                mTxtNoData.setText(cusmsg);
                            }
                        }
                    } catch (Exception e) {
                        mProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mProgressbar.setVisibility(View.GONE);
            // Only failures while building or sending the request show the internal-error
            // snackbar; failures inside the callback are just logged.
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    public void showAnnouncementList() {
        try {
            // setData only swaps the adapter's reference, so notifyDataSetChanged is needed to
            // redraw every row.
            mAdapter.setData(mAnnouncementListArray);
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one announcement object per row. The row count is the length of the array last given
     * through the constructor or setData.
     */
    public class KaHODMAnnouncementListFragmentAdapter extends RecyclerView.Adapter<KaHODMAnnouncementListFragmentAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public KaHODMAnnouncementListFragmentAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray) {mJSONArr = jsonArray;}

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_dm_announcement, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                mHolderPos = position;
                // Rows are recycled, so attachment views from an earlier binding are removed and
                // the container is hidden before rebuilding. Without this, links would pile up or
                // appear under the wrong announcement.
                holder.dynamicLayout.setVisibility(View.GONE);
                holder.dynamicLayout.removeAllViews();

                JSONObject obj = mJSONArr.getJSONObject(position);

                ValidateUtility.checkEmptyString(holder.txtTitle, obj.optString("Announcement_Subject"));
                ValidateUtility.checkEmptyString(holder.txtDesc, obj.optString("Announcement_Message"));
                // Converts the dd/MM/yyyy date to a short month name followed by a two-digit day.
                holder.txtDate.setText(DateUtility.changeDateFormat(obj.optString("Announced_Date"), "dd/MM/yyyy", "MMM dd"));

                // Each entry of this array becomes one clickable text row inside dynamicLayout. An
                // empty array leaves the container hidden.
                JSONArray attachmentArr = obj.optJSONArray("Attachment_XML");
                if(attachmentArr.length() > 0) {
                    holder.dynamicLayout.setVisibility(View.VISIBLE);

                    for(int i=0; i<attachmentArr.length(); i++){
                        JSONObject jsonObject = attachmentArr.getJSONObject(i);
                        // Declared final so the click listener created in this iteration captures
                        // this attachment's own name, type and path.
                        final String fileName = jsonObject.optString("File_Original_Name");

                        final String fileType = jsonObject.optString("Type");
                        final String path = jsonObject.optString("Name_Path");

                        LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
                        LinearLayout.LayoutParams params = LayoutUtility.setLinearLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);

                        KaHOTextView textView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font, R.color.colorHighlight, 13);
                        LinearLayout.LayoutParams tPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tPrams.setMargins(10, 10, 10, 10);
                        textView.setLayoutParams(tPrams);
                        textView.setText(fileName);

                        linearLayout.addView(textView);
                        holder.dynamicLayout.addView(linearLayout);

                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The text "null" counts as no path, so tapping such an attachment
                                // does nothing.
                                if(!path.equals("null")) {
                                    // A LINK starts a web search with the path as the query. Any
                                    // other type opens the media viewer with title, type and path
                                    // under request code 101.
                                    if (fileType.equals("LINK")) {
                                        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                                        intent.putExtra(SearchManager.QUERY, path);
                                        startActivity(intent);
                                    } else {
                                        Intent attachmentIntent = new Intent(getActivity(), KaHOShowMediaActivity.class);
                                        attachmentIntent.putExtra("File_Title", fileName);
                                        attachmentIntent.putExtra("File_Type", fileType);
                                        attachmentIntent.putExtra("File_Link", path);
                                        startActivityForResult(attachmentIntent, 101);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    holder.dynamicLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtTitle, txtDate, txtDesc;
            public LinearLayout dynamicLayout;
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);

                txtTitle = view.findViewById(R.id.txtTitle);
                txtDate = view.findViewById(R.id.txtDate);
                txtDesc = view.findViewById(R.id.txtDetail);
                dynamicLayout = view.findViewById(R.id.dynamicLayout);
                pBar = view.findViewById(R.id.progressBar);
            }
        }
    }
}
