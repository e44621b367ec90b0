/*
 * Lets the user record attendance for one class, date and period by hosting an attendance-add
 * fragment. The launching intent's seven string extras are copied into fields and then into a new
 * bundle under the same keys, and that bundle becomes the fragment's arguments. When the fragment
 * reports "true" through OnItemClick, the activity returns the total number of students and the
 * number selected as absent. Back, the toolbar icon and any other value return RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOStudentAttendanceAddFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOAttendanceUpdateActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    /**
     * Package-visible field set in onCreate and read in OnItemClick to count students.
     */
    KaHOStudentAttendanceAddFragment attendanceAddFragment;
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    /**
     * Each field holds the extra of the same name from the launching intent. All stay null if the
     * intent is null or lacks the key.
     */
    private String mSelectedDate, mPeriodNum, mSAYCode, mIsTaken,mIsClassTeacher,mNoOfAbsent,mAttID;
    private Intent mIntent;

    /**
     * Initializes this activity and sets the variables to {@link View} Objects
     * @param savedInstanceState {@link Bundle} object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_attendance_update);
        try
        {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            String title = KaHOAppController.getSelectedClassName() + " - "+getString(R.string.attendance);
            super.setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), KaHOAttendanceUpdateActivity.this, title);

            mFragmentManager = getSupportFragmentManager();
            mIntent = getIntent();
            if(mIntent!=null)
            {
                mSelectedDate = mIntent.getStringExtra("Attendance_Date");
                mPeriodNum = mIntent.getStringExtra("PeriodNum");
                mIsTaken = mIntent.getStringExtra("IsTaken");
                mSAYCode= mIntent.getStringExtra("Section_AY_Code");
                mIsClassTeacher= mIntent.getStringExtra("IsClassTeacher");
                mNoOfAbsent = mIntent.getStringExtra("NoOfAbsent");
                mAttID= mIntent.getStringExtra("Attendance_ID");
            }

            // The bundle uses the intent's own keys, so the fragment reads the same names. Absent
            // extras are stored as null entries.
            Bundle bundle =  new Bundle();
            bundle.putString("Attendance_Date",mSelectedDate);
            bundle.putString("PeriodNum", mPeriodNum);
            bundle.putString("Section_AY_Code",mSAYCode);
            bundle.putString("IsTaken",mIsTaken);
            bundle.putString("IsClassTeacher",mIsClassTeacher);
            bundle.putString("NoOfAbsent",mNoOfAbsent);
            bundle.putString("Attendance_ID",mAttID);

            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            // Reusing a fragment restored under "attendanceAddTag" keeps the field pointing at the
            // fragment on screen and avoids adding a second one after recreation. In that case the
            // bundle built above is not used.
            attendanceAddFragment = (KaHOStudentAttendanceAddFragment) mFragmentManager.findFragmentByTag("attendanceAddTag");
            if (attendanceAddFragment == null) {
                attendanceAddFragment = new KaHOStudentAttendanceAddFragment();
                attendanceAddFragment.setArguments(bundle);
                transaction.add(R.id.attendanceFragment, attendanceAddFragment, "attendanceAddTag").commit();
            }

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void OnItemClick(String data) {
        Intent returnIntent = new Intent();
        // If reading either count throws, setResult is never reached, so the caller gets the
        // activity's default cancelled result.
        try {

            if (data.equals("true")) {
                // Example: with 40 entries in mStudentArray and 3 in mSelectedStudents, the result
                // carries Total_Student 40 and Absent_Student 3 as int extras.
                int totalStudent=attendanceAddFragment.mStudentArray.length();
                int absentStudent= attendanceAddFragment.mSelectedStudents.size();
                returnIntent.putExtra("Total_Student", totalStudent);
                returnIntent.putExtra("Absent_Student", absentStudent);
                setResult(Activity.RESULT_OK, returnIntent);
            } else {
                setResult(Activity.RESULT_CANCELED, returnIntent);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // finish runs outside the try block, so the screen closes even when building the result
        // fails.
        finish();
    }


    /**
     * Closes this activity with a cancelled result
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
        // Called after finish so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

}
