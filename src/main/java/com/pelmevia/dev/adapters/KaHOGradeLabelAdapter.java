/*
 * Recycler adapter that pairs each JSON grade option with the colour at the same index of a
 * parallel list and shows a colour swatch with the option text. setData swaps both sources without
 * notifying, so callers must ask the adapter to redraw afterwards. getItemCount follows only the
 * JSON array.
 */
package com.pelmevia.dev.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.ValidateUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOGradeLabelAdapter extends RecyclerView.Adapter<KaHOGradeLabelAdapter.ViewHolder> {

    public JSONArray mJSONArr;
    private ArrayList<Integer> mColors;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public KaHOTextView txtGrade;
        public View txtView;

        public ViewHolder(View view) {

            super(view);

            txtGrade = view.findViewById(R.id.txtClrGrade);
            txtView = view.findViewById(R.id.clrScope);
        }
    }

    /**
     * Both references are kept as given; the colour list is indexed by row position.
     */
    public KaHOGradeLabelAdapter(JSONArray jsonArr, ArrayList<Integer> colors) {

        mJSONArr = jsonArr;
        mColors = colors;
    }

    public void setData(JSONArray jsonArray, ArrayList<Integer> colors) {
        mJSONArr = jsonArray;
        mColors = colors;
    }

    @Override
    public KaHOGradeLabelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_grades_label, parent, false);

        return new KaHOGradeLabelAdapter.ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(KaHOGradeLabelAdapter.ViewHolder holder, int position) {

        // Reset before the try, so a recycled row whose new element fails to bind shows blank
        // rather than the previous grade.
        holder.txtView.setBackgroundColor(Color.TRANSPARENT);
        holder.txtGrade.setText("");

        try {

            JSONObject obj = mJSONArr.getJSONObject(position);

            // The colour is set before the text, so an element lacking "Option_Text" still shows
            // its colour. A shorter colour list throws, which the catch below logs, leaving the
            // row blank.
            holder.txtView.setBackgroundColor(mColors.get(position));

            String gradeText = obj.getString("Option_Text");

            ValidateUtility.checkEmptyString(holder.txtGrade, gradeText);
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        // The count comes from the JSON array alone.
        return mJSONArr.length();
    }
}
