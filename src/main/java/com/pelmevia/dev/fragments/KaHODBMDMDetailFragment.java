/*
 * Shows a list of schools for one date, fetched from a remote detail call, in either a served or a
 * not-served mode chosen by the "Type" argument. onCreateView reads the arguments and builds the
 * adapter over an empty array. In served mode only, it also fetches at once; the not-served
 * instance waits for getList, which fetches only until a reply has arrived, because the callback
 * clears mOnLoad whatever the reply says. getSchoolList sends the date and the mode code, and on a
 * success reply it swaps the school array into the nested adapter through showList. The adapter
 * renders each school, shows reason and remarks only in not-served mode, and turns up to three
 * attachment paths into clickable thumbnails that open a media screen.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObFacility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHODBMDMDetailFragment extends KaHOFragment {

    private RecyclerView mList;
    private KaHODBMDMDetailFragmentAdapter mAdapter;
    private KaHOTextView mNoTxt;
    /**
     * True until the first reply to getSchoolList arrives; getList checks it so that selecting the
     * tab again does not refetch.
     */
    private boolean mOnLoad;
    private ProgressBar mPBar;
    /**
     * Empty array from initialize until a success reply replaces it; showList hands it to the
     * adapter.
     */
    private JSONArray mListArray;
    /**
     * Parsed from the "SelObj" argument; only its "Date" value is read here.
     */
    private JSONObject mJsonObject;
    /**
     * mStrType is "1" for served and "2" for any other Type; it is sent as Is_Served and also
     * decides which row sections show. mStrDate is the date sent with the request.
     */
    private String mStrType,mStrDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_db_mdm_detail, container, false);

        try{
            mList = (RecyclerView) view.findViewById(R.id.list);
            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mNoTxt = (KaHOTextView) view.findViewById(R.id.txtNoData);

            // Must run after the views are found, since it hides mList and mNoTxt, and before the
            // adapter is built, since it creates the empty mListArray the adapter starts with.
            initialize();

            Bundle bundle = this.getArguments();
            if (bundle != null) {
                String type = bundle.getString("Type");
                // SelObj must be a JSON object string; a malformed one throws here, and the catch
                // below skips the rest of setup, so no adapter is attached.
                mJsonObject = new JSONObject(bundle.getString("SelObj"));
                mStrDate = mJsonObject.optString("Date");

                // Any Type other than exactly "Served", e.g. "NotServed", selects code "2".
                if(type.equals("Served"))
                    mStrType = "1";
                else
                    mStrType = "2";

            }

            mAdapter = new KaHODBMDMDetailFragmentAdapter(mListArray);
            LayoutUtility.setRecyclerListView(mList,mContext);
            mList.setAdapter(mAdapter);

            // Only the served instance loads on creation; the not-served one waits for its tab to
            // call getList.
            if(mStrType.equals("1"))
                getSchoolList();
        }
        catch (Exception e){
            e.printStackTrace();
        }

     return view;
    }

    /**
     * Both the list and the no-data text start hidden, so only the progress bar or the outcome of
     * the reply decides what shows.
     */
    private void initialize(){
        mListArray = new JSONArray();

        mOnLoad = true;

        mList.setVisibility(View.GONE);
        mNoTxt.setVisibility(View.GONE);
    }

    /**
     * Called when this instance's tab is selected; it repeats the fetch only if no reply has come
     * back yet, e.g. after the request failed before its callback ran.
     */
    public void getList(){
        if(mOnLoad)
            getSchoolList();
    }

    private void getSchoolList(){

        try{

            mPBar.setVisibility(View.VISIBLE);

            HashMap<String,Object> _objhashmap = new HashMap<String,Object>();

            _objhashmap.put("Date",mStrDate);
            // Block_ID is always sent as an empty string; only the date and the served code vary.
            _objhashmap.put("Block_ID","");
            _objhashmap.put("Is_Served",mStrType);

            // The reply arrives through viewHandler; the progress bar stays visible until then.
            KaHObFacility.getKaHOBFacilityInstance(mContext).getDBMdmDetail(_objhashmap,mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // Cleared on any reply, success or not, so later getList calls do nothing.
                        mOnLoad = false;
                        mPBar.setVisibility(View.GONE);

                        JSONObject jsonObject = (JSONObject) viewResponse;

                        String _strresmgs = jsonObject.optString("msg");
                        jsonObject.optString("cusmsg");
                        String _strcode = jsonObject.optString("code");
                        // Both the message and the code must match; any other reply, including one
                        // missing these keys, shows the no-data text instead of the list.
                        if (_strresmgs.equals("Success") && _strcode.equals("SUC001")) {

                            mList.setVisibility(View.VISIBLE);

                            // Replaces the initial empty array with the one under
                            // GetMDMDetailSchoolList.
                            mListArray = jsonObject.optJSONArray("GetMDMDetailSchoolList");

                            showList();
                        }
                        else {
                            mNoTxt.setVisibility(View.VISIBLE);
                            mList.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e){
                        // A reply that fails the JSONObject cast lands here with mOnLoad already
                        // false, so it is not retried.
                        mPBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });

        }
        catch (Exception e){
            mPBar.setVisibility(View.GONE);
            // Errors while building or sending the request show an internal-error snackbar and
            // leave mOnLoad true, so the next getList tries again.
            KaHOUtility.showErrorMsgSnackBar(mContext,R.string.internal_error);
            e.printStackTrace();
        }
    }

    public void showList(){
        // The adapter keeps its own array field, so it must be handed the new array before the
        // full refresh.
        mAdapter.setData(mListArray);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inner class, so binding can read the fragment's mStrType and mContext and call
     * openAttachment.
     */
    public class KaHODBMDMDetailFragmentAdapter extends RecyclerView.Adapter<KaHODBMDMDetailFragmentAdapter.ViewHolder>{
        public JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout countLayout,notServedLayout,poeImgLayout,imgLayout1,reasonLayout,remarksLayout,imgLayout2,imgLayout3;
            public KaHOTextView txtSchoolName, txtUpdatedBy,txtNumStudents,txtReason,txtRemarks;
            public ImageView img1,img2,img3;

            public ViewHolder(View view) {
                super(view);
                txtSchoolName = (KaHOTextView) view.findViewById(R.id.txtSchoolName);
                txtUpdatedBy = (KaHOTextView) view.findViewById(R.id.txtUpdatedBy);
                txtNumStudents = (KaHOTextView) view.findViewById(R.id.txtNumStudents);
                txtReason = (KaHOTextView) view.findViewById(R.id.txtReason);
                txtRemarks = (KaHOTextView) view.findViewById(R.id.txtRemarks);

                poeImgLayout = (LinearLayout) view.findViewById(R.id.poeImgLayout);
                imgLayout1 = (LinearLayout) view.findViewById(R.id.imgLayout1);
                reasonLayout = (LinearLayout) view.findViewById(R.id.reasonLayout);
                remarksLayout = (LinearLayout) view.findViewById(R.id.remarksLayout);
                img1 = (ImageView) view.findViewById(R.id.img1);
                imgLayout2 = (LinearLayout) view.findViewById(R.id.imgLayout2);
                img2 = (ImageView) view.findViewById(R.id.img2);
                imgLayout3 = (LinearLayout) view.findViewById(R.id.imgLayout3);
                img3 = (ImageView) view.findViewById(R.id.img3);
            }
        }

        public KaHODBMDMDetailFragmentAdapter(JSONArray mJSONArr) {
            this.mJSONArr = mJSONArr;
        }

        /**
         * Replaces the backing array without notifying; callers must call notifyDataSetChanged
         * afterwards, as showList does.
         */
        public void setData(JSONArray mJSONArr){
            this.mJSONArr = mJSONArr;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public KaHODBMDMDetailFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                            int viewType) {
            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.template_db_mdm_detail, parent, false);
                KaHODBMDMDetailFragmentAdapter.ViewHolder vh = new KaHODBMDMDetailFragmentAdapter.ViewHolder(itemLayoutView);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(KaHODBMDMDetailFragmentAdapter.ViewHolder ViewHolder, int position) {

            try {
                JSONObject mJSONObject =  mJSONArr.optJSONObject(position);

                    // Recycled rows may still show images or sections from an earlier school, so
                    // every optional part is hidden before this row decides what to show.
                    ViewHolder.poeImgLayout.setVisibility(View.GONE);
                    ViewHolder.img1.setVisibility(View.GONE);
                    ViewHolder.img2.setVisibility(View.GONE);
                    ViewHolder.img3.setVisibility(View.GONE);
                    ViewHolder.reasonLayout.setVisibility(View.GONE);
                    ViewHolder.remarksLayout.setVisibility(View.GONE);

                    // optString gives "" for a missing key; each value goes through
                    // checkStringIsNull with "-" as the fallback.
                    String _strSchoolName = ValidateUtility.checkStringIsNull(mJSONObject.optString("School_Name"), "-");
                    String _strUpdatedBy = ValidateUtility.checkStringIsNull(mJSONObject.optString("Updated_By_Name"), "-");
                    String _strNumStudents = ValidateUtility.checkStringIsNull(mJSONObject.optString("Number_Served"), "-");
                    String _strReason = ValidateUtility.checkStringIsNull(mJSONObject.optString("Reason"), "-");
                    String _strRemarks = ValidateUtility.checkStringIsNull(mJSONObject.optString("Remarks"), "-");

                    ViewHolder.txtSchoolName.setText(_strSchoolName);
                    ViewHolder.txtUpdatedBy.setText(_strUpdatedBy);
                    ViewHolder.txtNumStudents.setText(_strNumStudents);
                    ViewHolder.txtReason.setText(_strReason);
                    ViewHolder.txtRemarks.setText(_strRemarks);

                    // Reason and remarks are shown only in the not-served mode ("2").
                    if(mStrType.equals("2")) {
                        ViewHolder.reasonLayout.setVisibility(View.VISIBLE);
                        ViewHolder.remarksLayout.setVisibility(View.VISIBLE);
                    }
                    else{
                        ViewHolder.reasonLayout.setVisibility(View.GONE);
                        ViewHolder.remarksLayout.setVisibility(View.GONE);
                    }

                    // Attachment_XML is parsed as a JSON array of objects, each carrying a
                    // Name_Path; an empty value skips the attachment section.
                    String _strImgArr = mJSONObject.optString("Attachment_XML");
                    if(_strImgArr.length() > 0){
                        // A non-empty value shows the section even if it then fails the JSON array
                        // check, which leaves the section with no thumbnails.
                        ViewHolder.poeImgLayout.setVisibility(View.VISIBLE);
                        if (KaHOUtility.checkStringIsValidJSONArr(_strImgArr)) {
                            JSONArray _objPoeArr = new JSONArray(_strImgArr);
                            if(_objPoeArr.length() > 0){
                                ViewHolder.poeImgLayout.setVisibility(View.VISIBLE);
                                for(int j = 0; j < _objPoeArr.length(); j++ ) {
                                    JSONObject _objPoeJSONObject = _objPoeArr.optJSONObject(j);
                                    // Declared final so that each click listener captures the path
                                    // of its own entry.
                                    final String path = _objPoeJSONObject.optString("Name_Path");
                                    // Index j maps to img1, img2 and img3; entries from index 3 on
                                    // match no case, so five attachments show only the first
                                    // three.
                                    switch (j) {
                                        case 0:
                                            ViewHolder.img1.setVisibility(View.VISIBLE);
                                            MediaUtility.setImageThumbnailFromURL(ViewHolder.img1, path, "IMAGE",mContext);
                                            ViewHolder.img1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    openAttachment(path);
                                                }
                                            });
                                            break;
                                        case 1:
                                            ViewHolder.img2.setVisibility(View.VISIBLE);
                                            MediaUtility.setImageThumbnailFromURL(ViewHolder.img2, path, "IMAGE",mContext);
                                            ViewHolder.img2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    openAttachment(path);
                                                }
                                            });
                                            break;
                                        case 2:
                                            ViewHolder.img3.setVisibility(View.VISIBLE);
                                            MediaUtility.setImageThumbnailFromURL(ViewHolder.img3, path, "IMAGE",mContext);
                                            ViewHolder.img3.setOnClickListener(new View.OnClickListener() {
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


            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the current backing array, which stays empty until a success
            // reply arrives.
            return mJSONArr.length();
        }

    }

    /**
     * Opens KaHOShowMediaActivity with the image link and an empty title, using request code 101.
     */
    private void openAttachment(final String path){
        Intent intent = new Intent(getActivity(), KaHOShowMediaActivity.class);
        intent.putExtra("File_Title", "");
        intent.putExtra("File_Type","IMAGE");
        intent.putExtra("File_Link",path);
        startActivityForResult(intent,101);
    }
}
