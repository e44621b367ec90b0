/*
 * Dialog that lists late-arriving students from a JSON array string passed as the "LateComeArr"
 * argument, with a close button that dismisses it. The adapter keeps no data of its own: its row
 * count and each row's text come straight from the fragment's mLateComArr field, so that field
 * must be set before the adapter is attached.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHODBLateComersListDialogueFragment extends DialogFragment
{
    private KaHODBOperationsStudentLateCommentsFragmentAdapter mAdapter;
    public ImageView mCancelBtn;
    private RecyclerView mLateComeList;
    /**
     * Read directly by the adapter's getItemCount and onBindViewHolder.
     */
    public JSONArray mLateComArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.pop_up_db_operations_late_comers_list_dialogue, container, false);

        try
        {
            mCancelBtn = (ImageView) mView.findViewById(R.id.imgClose);
            mLateComeList=(RecyclerView)mView.findViewById(R.id.list);

            // Starts empty so the list shows no rows when the dialog has no arguments.
            mLateComArr=new JSONArray();
            Bundle mBundle = getArguments();
            if(mBundle!=null)
            {
                // The argument must be a JSON array string; its elements are read as objects, one
                // per row.
                mLateComArr=new JSONArray(mBundle.getString("LateComeArr"));
            }

            mAdapter = new KaHODBOperationsStudentLateCommentsFragmentAdapter();
            LayoutUtility.setRecyclerListView(mLateComeList, getActivity());
            mLateComeList.setAdapter(mAdapter);

            mCancelBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismisses through the dialog itself; nothing is returned to the caller.
                    getDialog().dismiss();
                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return mView;
    }

    public class KaHODBOperationsStudentLateCommentsFragmentAdapter extends RecyclerView.Adapter<KaHODBOperationsStudentLateCommentsFragmentAdapter.MyViewHolder>
    {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_db_operations_late_comers_list, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position)
        {
            try
            {
                // Each key is read with getString, which throws when the key is missing. When that
                // happens the catch clears this row's text.
                JSONObject jsonObject = mLateComArr.getJSONObject(position);
                String Student_Name = jsonObject.getString("Student_Name");
                String Class_Name = jsonObject.getString("Class_Name");
                String Section_Name = jsonObject.getString("Section_Name");
                String Comments = jsonObject.getString("Comments");
                // Class and section are joined with no separator; for example Student_Name "Asha",
                // Class_Name "5", Section_Name "B" and Comments "Bus late" give "Asha (5B) - Bus
                // late".
                String strInfo=Student_Name+" ("+Class_Name+Section_Name+") - "+Comments;
                holder.mTxtName.setText(strInfo);
            } catch (Exception e)
            {
                // Clearing the text matters because holders are reused, so a failed row would
                // otherwise keep an earlier row's text.
                holder.mTxtName.setText("");
            }
        }

        @Override
        public int getItemCount()
        {
            // The count is the length of whatever array the field holds at layout time, so it is
            // zero when no arguments were given.
            return mLateComArr.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            public KaHOTextView mTxtName;
            public String strName;

            public MyViewHolder(View view)
            {
                super(view);
                mTxtName = (KaHOTextView) view.findViewById(R.id.txtTitle);
            }
        }
    }
}
