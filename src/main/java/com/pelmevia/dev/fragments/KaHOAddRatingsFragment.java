/*
 * Shows rating characteristics grouped under clickable headings and records the star value the
 * user gives each one. getRatings fetches the groups into mRatingsArr, then setRatings clears
 * earlier selections, builds one heading per group and shows the first group's characteristics in
 * the RecyclerView. Clicking a heading restyles all headings and swaps the adapter's data to that
 * group. RatingAdapter writes user changes into mSelectedRatingsMap keyed by Characteristic_ID and
 * restores them when rows are bound, so values survive switching between groups.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOAddRatingsFragment extends KaHOFragment {

    private RecyclerView mRatingList;
    private RatingAdapter mAdapter;
    private LinearLayout mRatingHeadLayout;
    /**
     * Array of groups; each element is itself an array of characteristic objects, and the first
     * object of each group also carries the group's Type heading.
     */
    private JSONArray mRatingsArr;
    /**
     * Maps Characteristic_ID to a string "id,rating", for example "7,3"; a fresh map replaces it
     * each time setRatings runs.
     */
    public HashMap mSelectedRatingsMap;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_add_ratings,container,false);
            try{
                mRatingList = (RecyclerView) view.findViewById(R.id.ratingList);
                mRatingHeadLayout = (LinearLayout) view.findViewById(R.id.ratingBtnLayout);
                mRatingsArr = new JSONArray();
                mSelectedRatingsMap = new HashMap();
                // The adapter starts on this empty array, so the list shows zero rows until a
                // response is loaded.
                mAdapter = new RatingAdapter(mRatingsArr);

                LayoutUtility.setRecyclerListView(mRatingList, mContext);
                mRatingList.setAdapter(mAdapter);
                getRatings();
            }catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }


    private void getRatings(){

        try {

            HashMap params = new HashMap();
            KaHObCommon.getKaHObCommonInstance(mContext).getRatings(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try{
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        // Only msg decides success, but reading code with getString means a
                        // response without that key throws and the update is skipped.
                        jsonObject.getString("code");

                        if(msg.equals("Success")){

                            JSONArray jsonArray = jsonObject.getJSONArray("GetCharacteristicsList");
                            // Only the first entry of GetCharacteristicsList is used; its Type_ID
                            // array holds the groups.
                            mRatingsArr = jsonArray.getJSONObject(0).getJSONArray("Type_ID");
                            setRatings();
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRatings() {
        try {
            // A new map discards ratings recorded before this load.
            mSelectedRatingsMap = new HashMap();
            mRatingHeadLayout.removeAllViews();
            generateHeading();
            // Group 0 matches the heading that generateHeading styles as selected.
            showRating(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateHeading(){
        try{

            for(int i=0;i<mRatingsArr.length();i++) {
                // Heading text comes from the first characteristic in group i, so an empty group
                // makes getJSONObject(0) throw and ends the loop, leaving the later headings
                // unbuilt.
                String heading = mRatingsArr.getJSONArray(i).getJSONObject(0).getString("Type");

                LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
                LinearLayout.LayoutParams lparams = LayoutUtility.setLinearLayoutParams(60,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(lparams);
                // lparams is the same object just passed to setLayoutParams, so setting margins
                // afterwards still applies to this layout.
                lparams.setMargins(15, 0, 0, 0);
                linearLayout.setPadding(5, 5, 5, 5);
                KaHOTextView textView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font,
                        R.color.colorLabel, 15);
                textView.setText(heading);
                // The selected style is white text on the submit-button color; the unselected
                // style is label text on the content background.
                if(i==0){
                    changeBGColor(textView,linearLayout,R.color.colorWhite,R.color.colorSubmitBtn);
                }
                else{
                    changeBGColor(textView,linearLayout,R.color.colorLabel,R.color.colorContentBackground);
                }

                linearLayout.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // Every heading is reset to the unselected style first, so at most one
                            // heading ends up highlighted.
                            for (int k = 0; k < mRatingHeadLayout.getChildCount(); k++) {
                                LinearLayout layout = (LinearLayout) mRatingHeadLayout.getChildAt(k);
                                KaHOTextView txtV = (KaHOTextView) layout.getChildAt(0);
                                changeBGColor(txtV,layout,R.color.colorLabel,R.color.colorContentBackground);

                            }
                            KaHOTextView txtView = (KaHOTextView)v;
                            LinearLayout lLayout = (LinearLayout)txtView.getParent();
                            // The heading's position among mRatingHeadLayout's children equals its
                            // group index, because headings are added in group order after
                            // removeAllViews.
                            int indx = getIndex(lLayout);

                            if(txtView.getCurrentTextColor()== getResources().getColor(R.color.colorLabel)){

                                //change text color
                                showRating(indx);
                                changeBGColor(txtView,lLayout,R.color.colorWhite,R.color.colorSubmitBtn);
                            }
                           else{
                                changeBGColor(txtView,lLayout,R.color.colorLabel,R.color.colorContentBackground);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mRatingHeadLayout.addView(linearLayout);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private int getIndex(View childView){
        int indx=0;
        try {
            // indexOfChild gives -1 for a view that is not a child; showRating then fails on
            // getJSONArray(-1) and leaves the list unchanged.
            indx = mRatingHeadLayout.indexOfChild(childView);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return indx;
    }
    private void changeBGColor(KaHOTextView textView,LinearLayout layout,int txtColor,int bgColor){
        // The color arguments are resource ids, resolved here to color values.
        textView.setTextColor(getResources().getColor(txtColor));
        layout.setBackgroundColor(getResources().getColor(bgColor));
    }
    private void showRating(int indx){
        try{
            JSONArray jsonArray = mRatingsArr.getJSONArray(indx);
            // The adapter keeps a reference to the group array, and notifyDataSetChanged rebinds
            // every visible row.
            mAdapter.setData(jsonArray);
            mAdapter.notifyDataSetChanged();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.MyViewHolder> {

        /**
         * Characteristics of the group currently shown, replaced by setData.
         */
        public JSONArray mJsonArr;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private KaHOTextView mTxtLabel;
            private RatingBar mRatingBar;

            public MyViewHolder(View view) {
                super(view);
                mTxtLabel = (KaHOTextView) view.findViewById(R.id.txtHeading);
                mRatingBar = (RatingBar) view.findViewById(R.id.rating);
            }
        }

        public void setData(JSONArray jsonArray) {
            mJsonArr = jsonArray;
        }

        public RatingAdapter(JSONArray jsonArr) {
            mJsonArr = jsonArr;
        }

        @Override
        public RatingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_rating, parent, false);
            return new RatingAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RatingAdapter.MyViewHolder holder, final int position) {
            try {

                // Reset first because holders are recycled; without it, a row with no stored
                // rating would show the stars of the row it was last bound to.
                holder.mRatingBar.setRating(0);
                JSONObject ratingObject = mJsonArr.getJSONObject(position);
                final String id = ratingObject.getString("Characteristic_ID");
                holder.mTxtLabel.setText(ratingObject.getString("Characteristic"));

                //check selected array map contains that id or not.
                if (mSelectedRatingsMap.containsKey(id)) {
                    // Stored values are "id,rating", so element 1 is the rating; for example "7,3"
                    // gives 3.0.
                    String val = mSelectedRatingsMap.get(id).toString().split(",")[1];
                    holder.mRatingBar.setRating(Float.parseFloat(val));
                }
                holder.mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // The setRating calls above run before this listener is replaced and reach
                        // the previous one with fromUser false, so this check keeps programmatic
                        // changes out of the map.
                        if(fromUser) {

                            // Math.round turns a half-star into an integer, rounding half up: 3.5
                            // becomes "4", and the entry for id "7" becomes "7,4".
                            String value = String.valueOf(Math.round(rating));
                            String txt = id + "," + value;
                            mSelectedRatingsMap.put(id,txt);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Length of JsonArray
         */
        @Override
        public int getItemCount() {
            // Row count is the size of the current group, which is zero before the first response.
            return mJsonArr.length();
        }
    }
}
