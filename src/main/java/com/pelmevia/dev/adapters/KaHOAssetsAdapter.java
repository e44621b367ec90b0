/*
 * Recycler adapter that turns each element of a JSON array into a row with the element's title and
 * a video or audio icon. The array is held by reference and read at bind time. getItemCount
 * reports its current length, so changes to the array or the public field appear only after the
 * owner notifies the adapter.
 */
package com.pelmevia.dev.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOAssetsAdapter extends RecyclerView.Adapter<KaHOAssetsAdapter.MyViewHolder> {

    public JSONArray mJSONArr;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public KaHOTextView textView;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.videoImgView);
            textView = view.findViewById(R.id.videoNameTxtView);
        }
    }

    public KaHOAssetsAdapter(JSONArray jsonArr) {

        mJSONArr = jsonArr;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_assets_list, parent, false);

        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        try {

            // A non-object element also throws here and lands in the same catch.
            JSONObject obj = mJSONArr.getJSONObject(position);

            String type = obj.getString("Asset_Type");
            String title = obj.getString("Title");
            // getString throws when a key is missing, and all three reads come before any view is
            // set. An incomplete element clears the row's title and icon instead.
            String link = obj.getString("Asset_Link");

            holder.textView.setText(title);

            // Exact, case-sensitive match: "VIDEO" gets the video icon, while "video", "AUDIO" or
            // any other type gets the audio icon.
            if (type.equals("VIDEO")) {
                holder.imageView.setImageResource(R.drawable.browse_video);
            }
            else {
                holder.imageView.setImageResource(R.drawable.browse_audio);
            }
        } catch (Exception e) {
            holder.textView.setText("");
            holder.imageView.setImageDrawable(null);
            Log.d("Exception", "Could not bind asset at position " + position, e);
        }
    }

    @Override
    public int getItemCount() {
        // Follows the live array length; a null array throws here.
        return mJSONArr.length();
    }
}
