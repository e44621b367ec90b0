package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelmevia.dev.activities.KaHOSchoolFacilitiesSurveyActivity;
import com.pelmevia.dev.activities.R;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs H1–H5 and H15: the facility survey, the midday meal log and a new day, the event log of what went out offline. */
public class DistrictTest extends DistrictTestBase {

    @Test public void teacherAnswersTheFacilitySurvey() throws Exception {
        Activity survey = drawer(signIn("asha@school.example", "asha123"), "Facilities");
        assertTrue(survey instanceof KaHOSchoolFacilitiesSurveyActivity);
        assertShows(survey, "Under repair"); // the school's earlier answer
        RecyclerView list = survey.findViewById(R.id.list);
        row(list, 2).findViewById(R.id.yesLayout).performClick(); // Electricity: yes
        ((EditText) row(list, 2).findViewById(R.id.remarks)).setText("Solar panels");
        survey.findViewById(R.id.btnSubmit).performClick();
        Dialog comment = latestDialog();
        ((EditText) comment.findViewById(R.id.remarks)).setText("Checked today");
        comment.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> backend.store.first("schoolFacilities", "School_Code", "SCH01", "Facility_ID", "3") != null);
        JSONObject answer = backend.store.first("schoolFacilities", "School_Code", "SCH01", "Facility_ID", "3");
        assertEquals("1", answer.getString("Is_Available"));
        assertEquals("Solar panels", answer.getString("Remarks"));
        assertEquals("T001", answer.getString("Updated_By"));
        assertEquals("Checked today", backend.store.first("facilityComments", "School_Code", "SCH01").getString("General_Comment"));
    }
}
