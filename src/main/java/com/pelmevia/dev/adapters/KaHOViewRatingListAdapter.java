package com.pelmevia.dev.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;

import org.json.JSONArray;
import org.json.JSONObject;

  /*
      Assets rating listing in view rating template
   */

public class KaHOViewRatingListAdapter extends RecyclerView.Adapter<KaHOViewRatingListAdapter.MyViewHolder> {

    /**
     * Each element is expected to be an object holding "Name" and "Rating"; getString also returns
     * numeric values as text.
     */
    public JSONArray mJSONArr;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RatingBar ratingBar;
        public KaHOTextView textView;

        /*
            Find & assign controls from view to local variables - with corresponding IDs
         */
        public MyViewHolder(View view) {
            super(view);

            ratingBar = (RatingBar) view.findViewById(R.id.rating);
            textView = (KaHOTextView) view.findViewById(R.id.txtHeading);
        }
    }


    /*
        Constructor - Get the required data
     */
    public KaHOViewRatingListAdapter(JSONArray responseJsonArr) {
        mJSONArr = responseJsonArr;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_view_rating, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // A missing key, or a rating that does not parse as a float ("3.5" gives 3.5 stars),
            // raises here and is caught below, where the row's title and stars are cleared.
            JSONObject menuItem = mJSONArr.getJSONObject(position);

            String title = menuItem.getString("Name");
            String rating = menuItem.getString("Rating");

            holder.textView.setText(title);
            holder.ratingBar.setRating(Float.parseFloat(rating));
        } catch (Exception e) {
            holder.textView.setText("");
            holder.ratingBar.setRating(0f);
            Log.d("Exception", "");
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the array held by reference, so entries added to it later are counted
        // once the adapter is notified.
        return mJSONArr.length();
    }
}
