/*
 * Draws the students held in KaHOAppController's shared list as chips, each a FrameLayout with the
 * name and a small cancel icon in its top-right corner. Tapping an icon removes that student from
 * the list, writes the list back and clears every chip; this fragment does not redraw them itself.
 * Then, if the fragment tagged "myInputTag" is a KaHOMyInputsFragment, it tells it to switch to
 * its multiple- or single-student view. The chips are built only once, from onCreateView.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;

public class KaHOSelectedStudentsFragment extends KaHOFragment {
    private RecyclerView mRecyclerView;
    private LinearLayout mSelStudentLayout;
    /**
     * The list returned by getSelectedStudentsModel; removals change it in place and then store it
     * back through setSelectedStudentsModel.
     */
    private ArrayList<KaHOStudentModel> mSelectedStudentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_selected_student, container, false);

        mSelStudentLayout = view.findViewById(R.id.selStudentLayout);
        // Any failure is swallowed and the view is returned with whatever chips were added so far.
        try {
            mSelectedStudentList = KaHOAppController.getSelectedStudentsModel();
            showSelectedStudents();
        }catch (Exception e) {

        }
        return view;
    }

    private void showSelectedStudents() {
        try{
            for(int i=0; i<mSelectedStudentList.size(); i++) {
                // Final so each cancel listener removes its own student, not the loop's last one.
                final KaHOStudentModel studentModel = mSelectedStudentList.get(i);
                String studentName = studentModel.getStudentName();
                FrameLayout frameLayout = LayoutUtility.generateFrameLayout(mContext);
                frameLayout.setPadding(5, 5, 5, 5);

                LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
                linearLayout.setPadding(5, 5, 5, 5);

                KaHOTextView textView = LayoutUtility.generatePanelHeadingTextViews(mContext);
                textView.setText(studentName);

                textView.setBackgroundResource(R.drawable.rounded_corner_textview);
                linearLayout.addView(textView);

                frameLayout.addView(linearLayout);

                ImageView imageView = LayoutUtility.generateImageView(mContext, 15, 15, R.drawable.cancel_mark);
                // Pinned top-right inside the FrameLayout, so it sits over the corner of the name.
                FrameLayout.LayoutParams rPrams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rPrams.gravity = Gravity.TOP | Gravity.RIGHT;
                imageView.setLayoutParams(rPrams);
                frameLayout.addView(imageView);


                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Removes this student by equals from the shared list.
                            mSelectedStudentList.remove(studentModel);
                            KaHOAppController.setSelectedStudentsModel(mSelectedStudentList);
                            mSelStudentLayout.removeAllViews();

                            // If the fragment is detached, getActivity is null and the exception
                            // is caught with nothing updated beyond the list.
                            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("myInputTag");
                            if(fragment instanceof KaHOMyInputsFragment) {
                                KaHOMyInputsFragment myInputFragment = (KaHOMyInputsFragment) fragment;
                                // Moving from 3 students to 2 calls showMultipleStudents; moving
                                // from 2 to 1 (or to 0) calls showSingleStudent.
                                if(mSelectedStudentList.size() > 1)
                                    myInputFragment.showMultipleStudents();
                                else
                                    myInputFragment.showSingleStudent();
                            }

                        }catch (Exception e) {

                        }
                    }
                });
                mSelStudentLayout.addView(frameLayout);

                // The size is the same on every pass, so with one student its only icon is hidden
                // and that student cannot be removed here.
                if(mSelectedStudentList.size() == 1){
                    imageView.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
