/*
 * Signs in as each user type, expands every drawer group and taps each entry that has no children,
 * opening whatever activity the tap starts and collecting the opened activities' simple names.
 * Each test then checks that the names it needs are among those opened rather than equal to them,
 * so an extra entry does not fail it. The collected names are printed to standard output.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.pelmevia.dev.activities.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Each user type's drawer opens each entry's screen. */
public class DrawerTest extends AppTest {
    /** Taps every drawer entry that names a screen and opens the screen it starts; returns their names. */
    private static List<String> openEveryEntry(Activity home) throws Exception {
        ExpandableListView menu = home.findViewById(R.id.navigationmenu);
        // Every group is expanded first so that each child has a flat list position to click.
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) menu.expandGroup(g);
        List<String> opened = new ArrayList<>();
        // Flat positions start after the header views; getExpandableListPosition turns each one
        // into a packed group or child position.
        for (int pos = menu.getHeaderViewsCount(); pos < menu.getCount(); pos++) {
            long packed = menu.getExpandableListPosition(pos);
            // A group with children only expands and is skipped; a group without children is
            // itself an entry.
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                    && menu.getExpandableListAdapter().getChildrenCount(ExpandableListView.getPackedPositionGroup(packed)) > 0) continue;
            // The title is the string form of whatever group or child object the adapter returns
            // for that position.
            String title = String.valueOf(ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                    ? menu.getExpandableListAdapter().getGroup(ExpandableListView.getPackedPositionGroup(packed))
                    : menu.getExpandableListAdapter().getChild(ExpandableListView.getPackedPositionGroup(packed), ExpandableListView.getPackedPositionChild(packed)));
            // Signing out, switching and going back open no screen to check, so those entries stay
            // untapped and the rest of the walk runs as the same user.
            if (title.contains("Logout") || title.contains("Switch") || title.contains("Go Back")) continue;
            menu.performItemClick(null, pos, 0);
            // The started intent is read right after each tap, so intents do not pile up between
            // taps.
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next == null || next.getComponent() == null) continue; // the screen already shown
            // The started class is loaded by name and opened with the same intent, so the screen
            // gets whatever extras the drawer put in it.
            Activity screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            opened.add(screen.getClass().getSimpleName());
        }
        return opened;
    }

    @Test public void teacherDrawer() throws Exception {
        List<String> opened = openEveryEntry(signIn("asha@school.example", "asha123"));
        System.out.println("TEACH " + opened);
        assertTrue(opened.containsAll(List.of("KaHOTeacherAttendanceUpdateActivity", "KaHOUpdateTimeTableListActivity",
                "KaHOMiddayMealListActivity", "KaHOSchoolFacilitiesSurveyActivity", "KaHOLearningResourcesActivity",
                "KaHOSchoolTimeTableActivity", "KaHOAnnouncementActivity", "KaHOGalleryActivity", "KaHOCalendarActivity",
                "KaHOTeacherProfileActivity", "KaHOSettingsActivity")));
    }

    @Test public void parentDrawer() throws Exception {
        signIn("lata@parent.example", "lata123");
        List<String> opened = openEveryEntry(signIn("lata@parent.example", "lata123"));
        System.out.println("PARENT " + opened);
        assertTrue(opened.containsAll(List.of("KaHOParentEngagementListActivity", "KaHOAboutKidActivity", "KaHOStudentMCQListActivity",
                "KaHOStudentGalleryActivity", "KaHOAnnouncementActivity", "KaHOCalendarActivity", "KaHOParentProfileActivity", "KaHOSettingsActivity")));
    }

    @Test public void districtDrawer() throws Exception {
        List<String> opened = openEveryEntry(signIn("anil@district.example", "anil123"));
        System.out.println("MANAGEMENT " + opened);
        assertTrue(opened.containsAll(List.of("KaHOEventLogActivity", "KaHOSchoolFacilitiesDetailActivity", "KaHODMAnnouncementActivity", "KaHOSettingsActivity",
                "KaHOSchoolListActivity")));
        assertTrue(opened.stream().noneMatch(a -> a.endsWith("ReportActivity"))); // the report screens stay out of the drawer
    }
}
