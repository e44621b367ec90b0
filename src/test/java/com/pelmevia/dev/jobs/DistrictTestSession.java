package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHODMDashboardActivity;
import com.pelmevia.dev.activities.R;

import org.junit.Test;

/** Jobs H2 and H10–H14: the school session and what a district manager does in it. */
public class DistrictTestSession extends DistrictTestBase {

    @Test public void districtManagerOpensASchoolSessionAndGoesBack() throws Exception {
        Activity dashboard = session(0);
        assertSees(dashboard, "Green Valley School - Dashboard");

        Activity facilities = drawer(dashboard, "Facilities"); // H2: the school's answers, read only
        assertSees(facilities, "Under repair");
        assertNotEquals(android.view.View.VISIBLE, facilities.findViewById(R.id.btnSubmit).getVisibility());

        drawer(dashboard, "Go Back");
        assertFalse(KaHOAppController.mIsSchoolSessionSet);
    }
}
