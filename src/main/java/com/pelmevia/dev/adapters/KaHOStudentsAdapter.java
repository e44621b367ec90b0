package com.pelmevia.dev.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;

/*
    Students adapter with put attendance module
 */
public class KaHOStudentsAdapter extends RecyclerView.Adapter<KaHOStudentsAdapter.ViewHolder> {

    /*
       Listed field variables
     */
    Context mContext;
    /**
     * Shared by every instance and overwritten on each bind, so it holds the position bound last,
     * which under scrolling need not be the row the user touched.
     */
    public static int mHolderPos = 0;

    /**
     * Held by reference, so edits the caller makes to this list show up on the next bind.
     */
    ArrayList<KaHOStudentModel> mStudentList;


    /*
        Set the required data
     */
    public KaHOStudentsAdapter(ArrayList<KaHOStudentModel> arrList, Context context) {

        mContext = context;
        mStudentList = arrList;
    }


    /**
     * Only swaps the references; the caller has to notify the adapter before the rows redraw with
     * the new list.
     */
    public void setData(ArrayList<KaHOStudentModel> arrList, Context context){
        mContext = context;
        mStudentList = arrList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_my_students, parent, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.chkSelect.setClickable(false);          // To prevent check box clickable from pressing outside
            // Get element from your dataset at this position and replace the contents of the view
            // with that element
            mHolderPos = position;
            KaHOStudentModel selectedModel = mStudentList.get(position);

            // The roll number is appended only when it is non-null, non-empty and not the text
            // "null", giving the name followed by " (12)"; otherwise the bare name is shown.
            if (selectedModel.getRollNum() != null) {

                String strRollNumber = selectedModel.getRollNum();

                if (!strRollNumber.equals("") && !strRollNumber.equals("null")) {
                    holder.txtName.setText(selectedModel.getStudentName() + " (" + strRollNumber + ")");
                } else {
                    holder.txtName.setText(selectedModel.getStudentName());
                }
            } else {
                holder.txtName.setText(selectedModel.getStudentName());
            }

            // Holders are recycled, so the default white background and content colour are set on
            // every bind; without this a row last used for a selected student would keep its
            // highlight.
            holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));

            /*
                Get student image from server & set in view
            */
            LayoutUtility.setNetWorkImage(holder.imgStudentImage, mContext, selectedModel.getPhotoURL());

            /*
                Manage student select & de-select background color & check box values
             */
            if (selectedModel.getIsChecked()) {

                // A checked model overrides the defaults set above: box ticked, selected
                // background and highlight text colour.
                holder.chkSelect.setChecked(true);
                holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));
            } else {
                holder.chkSelect.setChecked(false);
            }

        } catch (Exception e) {
            Log.d("Exception", "");
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mStudentList.size();
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {


        public KaHOCheckBox chkSelect;
        public KaHOTextView txtName;
        public KaHOCircularImageView imgStudentImage;
        public KaHOTextView txtStudentCode;
        public ProgressBar pBar;
        public LinearLayout studentLayout;

        /**
         * Views are looked up once per inflated row so binding does not search the view tree
         * again.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            chkSelect = (KaHOCheckBox) itemView.findViewById(R.id.chkSelect);
            txtName = (KaHOTextView) itemView.findViewById(R.id.textName);
            imgStudentImage = (KaHOCircularImageView) itemView.findViewById(R.id.imgStudentPic);
            studentLayout = (LinearLayout) itemView.findViewById(R.id.studentLayout);
            pBar = (ProgressBar) itemView.findViewById(R.id.progressBar);


        }
    }


    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
