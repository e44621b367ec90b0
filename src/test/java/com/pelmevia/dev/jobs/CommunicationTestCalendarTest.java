/*
 * Drives the calendar screen under Robolectric as signed-in users and checks both what the screens
 * show and what the backend's store holds. Helpers reach the screen from the drawer, step the
 * month grid to the seeded month with its arrows, and wait for a day's cell to be drawn and
 * marked. They then tap the day and open rows of the day's list. Order matters: a day must be
 * marked before it is tapped, or the list under the grid may be filled before the month's events
 * have arrived. The class-level config gives a screen tall enough for that list.
 */
package com.pelmevia.dev.jobs;

import static com.pelmevia.dev.jobs.CommunicationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmevia.dev.activities.KaHOAddEventsActivity;
import com.pelmevia.dev.activities.KaHOCalendarActivity;
import com.pelmevia.dev.activities.KaHOCalendarDetailActivity;
import com.pelmevia.dev.activities.R;

import java.io.File;
import java.util.Calendar;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The calendar's month grid and a day's events and meetings, their detail, adding an event. */
@Config(qualifiers = "h900dp") // a phone tall enough to show the day's list under the month grid
public class CommunicationTestCalendarTest extends AppTest {

    /**
     * Signs in, opens the Calendar drawer entry and fails at once if another screen started, so
     * later lookups by id hit the calendar's layout.
     */
    private static Activity calendar(String email, String password) throws Exception {
        Activity screen = fromDrawer(home(email, password), "Calendar");
        assertEquals(KaHOCalendarActivity.class, screen.getClass());
        return screen;
    }

    /** Moves the grid with its arrows to June 2026 (the seeded events). */
    private static void toJune2026(Activity calendar) {
        Calendar now = Calendar.getInstance();
        // Months from June 2026 to now; Calendar.MONTH and Calendar.JUNE are both zero-based, so
        // they cancel. For example, March 2026 gives 0*12 + 2 - 5 = -3, which means three taps on
        // the next arrow; a positive count means now is later and the previous arrow is used.
        int steps = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.JUNE;
        // Zero steps taps nothing, when the grid already opens on June 2026.
        for (int i = 0; i < Math.abs(steps); i++) calendar.findViewById(steps > 0 ? R.id.previouslayout : R.id.nextlayout).performClick();
        assertShows(calendar, "June  2026");
    }

    /** The grid's cell of that day, once the month's events are drawn. */
    private static View day(Activity calendar, String day) {
        GridView grid = calendar.findViewById(R.id.gridview);
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand back the cell it finds.
        View[] cell = new View[1];
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // An exact text match, so "2" never picks the cell of "20"; if several cells
                // match, the last one wins.
                if (((TextView) grid.getChildAt(i).findViewById(R.id.date)).getText().toString().equals(day)) cell[0] = grid.getChildAt(i);
            }
            return cell[0] != null;
        });
        return cell[0];
    }

    /** Waits until the day shows the mark of its events (the month has been fetched). */
    private static void marked(Activity calendar, String d) {
        // The date icon only turns visible once the month's events are drawn; day() is called on
        // each try, so a redrawn grid is searched again.
        waitFor(() -> day(calendar, d).findViewById(R.id.date_icon).getVisibility() == View.VISIBLE);
    }

    private static void tapDay(Activity calendar, String d) {
        GridView grid = calendar.findViewById(R.id.gridview);
        View cell = day(calendar, d);
        // Goes through the GridView's item-click path with the cell's adapter position, as a real
        // tap would; the row id passed is 0.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        // Runs the posted main-looper work, so the day's list is filled before the caller asserts
        // on it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the row of the day's list that shows the title and opens the detail. */
    private static Activity openRow(Activity calendar, String title) throws Exception {
        // Only labels inside the day's list are searched; event rows and meeting rows both use the
        // lblListEvent id.
        for (TextView t : textViews(calendar.findViewById(R.id.eventList))) {
            if (t.getId() == R.id.lblListEvent && t.getText().toString().equals(title)) {
                View row = t;
                while (!row.hasOnClickListeners()) row = (View) row.getParent();
                row.performClick();
                // Returns the detail screen that the row click asked to start.
                return openNext(calendar);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * 20 June holds one seeded event and one meeting for this teacher; 21 June holds neither, so
     * both empty messages show.
     */
    @Test public void aTeacherSeesTheMonthAndADaysEventsAndMeetings() throws Exception {
        Activity calendar = calendar("asha@school.example", "asha123");
        toJune2026(calendar);
        // Waits for the mark first, so the tap shows the fetched day and not an empty one.
        marked(calendar, "20");
        tapDay(calendar, "20");
        assertShows(calendar, "Sports day");
        assertShows(calendar, "Timetable review");
        tapDay(calendar, "21");
        assertShows(calendar, "No events");
        assertShows(calendar, "No meetings");
    }

    @Test public void theArrowsMoveOneMonthFromTheLastDaysOfAMonth() throws Exception {
        Activity calendar = calendar("asha@school.example", "asha123");
        // Reads the calendar fragment's private mCalendar by reflection and moves it straight to
        // the last day of a month, with no arrow taps.
        Calendar shown = ReflectionHelpers.getField(((FragmentActivity) calendar).getSupportFragmentManager().findFragmentByTag("calendarTag"), "mCalendar");
        // 2026 is not a leap year, so February has 28 days. The check is that a step from 31
        // January lands in February and not past it, and the same for a step back from 31 March.
        shown.set(2026, Calendar.JANUARY, 31);
        calendar.findViewById(R.id.nextlayout).performClick();
        assertShows(calendar, "February  2026");
        shown.set(2026, Calendar.MARCH, 31);
        calendar.findViewById(R.id.previouslayout).performClick();
        assertShows(calendar, "February  2026");
    }

    @Test public void eventAndMeetingDetail() throws Exception {
        Activity calendar = calendar("ravi@school.example", "ravi123");
        toJune2026(calendar);
        marked(calendar, "20");
        tapDay(calendar, "20");
        assertShows(calendar, "Sports day");
        // Each openRow starts from the calendar, which stays underneath, so the meeting row can be
        // opened after the event detail.
        Activity event = openRow(calendar, "Sports day");
        assertEquals(KaHOCalendarDetailActivity.class, event.getClass());
        assertShows(event, "Races and games for all classes.");
        assertShows(event, "Meera Iyer");
        assertShows(event, "All staff, 6-A parents, 7-A parents");
        Activity meeting = openRow(calendar, "Timetable review");
        assertShows(meeting, "Staff room");
        assertShows(meeting, "Asha Rao, Ravi Kumar");
        // The meeting's start time is shown with seconds, as stored.
        assertShows(meeting, "14:00:00");
    }

    @Test public void aTeacherAddsAnEventForAGroupWithAFile() throws Exception {
        Activity calendar = calendar("asha@school.example", "asha123");
        menu(calendar, R.id.event);
        // The started intent is kept so finishInto can return the add screen's result to the
        // calendar for that same request.
        Intent started = nextStarted(calendar);
        FragmentActivity add = open(KaHOAddEventsActivity.class, started);
        // Read before anything else is typed; the stored Start_Date_Time must equal this default
        // text exactly.
        String start = ((TextView) add.findViewById(R.id.edtStart)).getText().toString(); // now, as the form fills it
        type(add, R.id.txtTitle, "Parents' evening");
        type(add, R.id.txtDesc, "Meet the class teacher.");
        // The group comes from the multi-select inside frameLayout, the tag from the tag picker.
        pick(add, R.id.frameLayout, "6-A parents");
        tag(add, R.id.tagsFrameLayout, "Parents");
        attachFromDevice(add, "invite.png");
        add.findViewById(R.id.btnAdd).performClick();
        assertToast("Event added");
        // Closes the add screen and delivers its result to the calendar, which fetches the month
        // again.
        finishInto(add, calendar, started);
        // The form's default start is today, and the calendar was never moved off the current
        // month, so the new event sits on today's cell.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        marked(calendar, today); // the month is fetched again
        tapDay(calendar, today);
        assertShows(calendar, "Parents' evening");

        JSONObject e = backend.store.first("events", "Event_Short_Description", "Parents' evening");
        assertEquals(start, e.getString("Start_Date_Time"));
        // Group and tag are stored as JSON arrays holding one id string each.
        assertEquals("[\"2\"]", e.getJSONArray("Group_IDs").toString());
        assertEquals("[\"4\"]", e.getJSONArray("Tags").toString());
        JSONObject file = e.getJSONArray("Attachment_XML").getJSONObject(0);
        // The greedy pattern strips everything up to the last "/files/" in Name_Path, which leaves
        // a path relative to backend.files; the upload must exist there as a file.
        assertTrue(new File(backend.files, file.getString("Name_Path").replaceAll(".*/files/", "")).isFile());
        // A parent in the picked group opens the calendar on the current month and sees the new
        // event.
        Activity parent = calendar("sunil@parent.example", "sunil123"); // a 6-A parent, today
        assertShows(parent, "Parents' evening");
    }

    @Test public void aParentSeesTheKidsGroupsEventsNotTheStaffMeetingAndHolidaysAreMarked() throws Exception {
        Activity calendar = calendar("lata@parent.example", "lata123");
        toJune2026(calendar);
        // The add-event menu item is absent for a parent.
        assertFalse(hasMenu(calendar, R.id.event)); // parents add nothing
        marked(calendar, "25");
        // The holiday text colour from resources, compared with each cell's date colour.
        int holiday = calendar.getResources().getColor(R.color.calendarholiday);
        assertEquals(holiday, ((TextView) day(calendar, "25").findViewById(R.id.date)).getCurrentTextColor()); // a Thursday
        assertNotEquals(holiday, ((TextView) day(calendar, "24").findViewById(R.id.date)).getCurrentTextColor());
        // A day with nothing on it keeps its icon INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, day(calendar, "24").findViewById(R.id.date_icon).getVisibility());
        tapDay(calendar, "20");
        assertShows(calendar, "Sports day");
        // The parent sees the group's event but not the staff meeting on the same day.
        assertShows(calendar, "No meetings");
    }

    @Test public void anEventNeedsAGroupAndATitle() throws Exception {
        Activity calendar = calendar("asha@school.example", "asha123");
        // The row count before the attempts, which must not change.
        int events = backend.store.table("events").length();
        menu(calendar, R.id.event);
        FragmentActivity add = open(KaHOAddEventsActivity.class, nextStarted(calendar));
        // The group picker is built asynchronously; pick() and the submit need it in place.
        waitFor(() -> add.findViewById(R.id.frameLayout).findViewById(R.id.txtMultiSelect) != null);
        type(add, R.id.txtTitle, "Untitled");
        add.findViewById(R.id.btnAdd).performClick();
        // With a title but no group, the member error shows.
        assertShows(add, add.getString(R.string.event_member_error));
        pick(add, R.id.frameLayout, "All staff");
        // With a group picked and the title cleared, the title error shows.
        type(add, R.id.txtTitle, "");
        add.findViewById(R.id.btnAdd).performClick();
        assertShows(add, add.getString(R.string.event_title_error));
        // Neither rejected submit added a row.
        assertEquals(events, backend.store.table("events").length());
    }
}
