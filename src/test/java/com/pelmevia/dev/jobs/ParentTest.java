/*
 * Drives the parent side of the app under Robolectric against the test backend, first through the
 * dashboard cards and drawer screens, then through the validation and empty-data paths. The
 * helpers at the top serve every test. parentHome signs in and steps past a first-login welcome.
 * rowWith scrolls a list until a row shows a text, and texts flattens a view tree into its
 * TextView texts. touch, tapBar and pick make taps and date choices. A typical test acts on the
 * screen, waits until the backend store holds the row written, then checks that row's fields, so
 * the order of the waits matters. The fragments' static pager adapters give the tests the pages of
 * the analysis and Get Involved screens.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.pelmevia.dev.activities.KaHOAboutKidActivity;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOCalendarActivity;
import com.pelmevia.dev.activities.KaHOParentDashboardActivity;
import com.pelmevia.dev.activities.KaHOParentEngagementDetailActivity;
import com.pelmevia.dev.activities.KaHOStudentAnalysisTabsActivity;
import com.pelmevia.dev.activities.KaHOStudentHWDetailActivity;
import com.pelmevia.dev.activities.KaHOStudentMCQDetailTabsActivity;
import com.pelmevia.dev.activities.KaHOStudentMCQListActivity;
import com.pelmevia.dev.activities.KaHOStudentPlaygroundActivity;
import com.pelmevia.dev.activities.KaHOStudentViewMoreDetailActivity;
import com.pelmevia.dev.activities.KaHOWelcomeActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOParentEngagementTabsFragment;
import com.pelmevia.dev.fragments.KaHOParentProfileFragment;
import com.pelmevia.dev.fragments.KaHOStudentAnalysisTabsFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The parent's app, from the dashboard and the drawer, against the stand-in; then the rules it rests on. */
public class ParentTest extends AppTest {

    /** Signs a parent in and, past the welcome screen of a first login, reaches the dashboard. */
    static Activity parentHome(String email, String password) throws Exception {
        // The welcome screen is shown only on a first login, so both landings are handled.
        Activity a = signIn(email, password);
        if (a instanceof KaHOWelcomeActivity) {
            a.findViewById(R.id.btnContinue).performClick();
            a = openNext(a);
        }
        // Any landing other than the dashboard fails here, before a test works on the wrong
        // screen.
        assertTrue(a instanceof KaHOParentDashboardActivity);
        return a;
    }

    /** The adapter position of the list row that shows the text, once it shows (scrolled to, row by row). */
    static int rowWith(RecyclerView list, String text) {
        // A one-element array lets the lambda record the position, since captured locals must be
        // effectively final.
        int[] found = {-1};
        waitFor(() -> {
            // The loop stops at the first match. While the adapter is still null it runs no rows,
            // so waitFor tries again later.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount() && found[0] < 0; i++) {
                list.scrollToPosition(i);
                // scrollToPosition only asks for a scroll. Measuring and laying out at the list's
                // current size makes it bind the row now, so the lookup below finds its holder.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                // The match is a substring of the row's joined texts, so part of a title is
                // enough.
                if (row != null && texts(row.itemView).contains(text)) found[0] = i;
            }
            return found[0] >= 0;
        });
        // The position is the first in adapter order whose row shows the text.
        return found[0];
    }

    /**
     * Depth-first and in child order, each TextView's text is followed by '\n'. A row with "Mat"
     * and "-" gives "Mat\n-\n". Buttons and EditTexts are TextViews too, so their texts are
     * included. Other leaf views add nothing.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static void touch(View v, float x, float y) {
        // A DOWN then an UP at the same point, 50 ms apart, is read by the view as a tap.
        // Coordinates are relative to the view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the click handlers that the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the bar at the x index of a bar chart. */
    static void tapBar(BarChart chart, int index) {
        // Without data or a laid-out width, the bar positions below could not be computed.
        waitFor(() -> chart.getData() != null && chart.getWidth() > 0);
        // The chart is split into equal slots, one per x value, and the tap goes to the middle of
        // the index-th slot. With width 400, two months and index 1, x is 400 × 1.5 / 2 = 300. y
        // is 20 px above the bottom, low enough to land on a bar.
        touch(chart, chart.getWidth() * (index + 0.5f) / chart.getData().getXValCount(), chart.getHeight() - 20);
    }

    /** The analysis chart of the analysis screen's page. */
    static BarChart chart(int page) {
        // The page's view exists only once that page has been created.
        return KaHOStudentAnalysisTabsFragment.mPagerAdapter.getItem(page).getView().findViewById(R.id.analysisChart);
    }

    static Fragment fragment(Activity a, String tag) {
        // The cast fails if the activity is not a FragmentActivity. An unknown tag gives null.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String toast() {
        // "" when no toast has been shown yet, so the equals checks fail cleanly rather than on a
        // null.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast();
    }

    @Test public void feedTapPostsTheFollowUpAndOpensTheItem() throws Exception {
        Activity home = parentHome("sunil@parent.example", "sunil123");
        RecyclerView feed = home.findViewById(R.id.engFragment).findViewById(R.id.list);
        int newer = rowWith(feed, "Homework in Mathematics: Exercise 5.1");
        int row = rowWith(feed, "Observation by Asha Rao: Explains fractions to his group");
        // Lower positions come first, so the newer item must come before the older one.
        assertTrue(newer < row); // the newest first
        TextView title = feed.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.text);
        // An item not yet opened has its title drawn in colorDark.
        assertEquals(home.getResources().getColor(R.color.colorDark), title.getCurrentTextColor());

        tapRow(feed, row);
        Intent next = nextStarted(home);
        assertEquals(KaHOAboutKidActivity.class.getName(), next.getComponent().getClassName());
        // Tapping posts a follow-up to the backend keyed by the user, the object type and the item
        // ID. The wait lasts until that row exists.
        waitFor(() -> backend.store.first("followUps", "User_Code", "PA01", "Object_Type", "OBJOBSERVATION", "Transaction_ID", "1") != null);

        // Back on the dashboard the feed reloads, and the item is drawn as seen.
        shadowOf(home).receiveResult(next, Activity.RESULT_CANCELED, null);
        waitFor(() -> {
            RecyclerView.ViewHolder h = feed.findViewHolderForAdapterPosition(rowWith(feed, "Explains fractions"));
            // After the reload, the same item is drawn in colorContent.
            return ((TextView) h.itemView.findViewById(R.id.text)).getCurrentTextColor() == home.getResources().getColor(R.color.colorContent);
        });
        for (String item : new String[]{"Notice from Asha Rao: Sports day", "Resources from Ravi Kumar: Practice this week", "In the gallery from Meera Iyer: Science fair"}) {
            // rowWith fails if any of these never shows.
            rowWith(feed, item); // what reaches Aarav's group, Aarav and his class
        }
    }

    @Test public void upcomingEventsListTheComingOnesAndOpenTheCalendar() throws Exception {
        Activity home = parentHome("sunil@parent.example", "sunil123");
        RecyclerView events = home.findViewById(R.id.eventsFragment).findViewById(R.id.list);
        // The soonest event comes first.
        assertEquals(0, rowWith(events, "Science fair"));
        assertTrue(texts(events).contains("20 Nov"));
        assertTrue(texts(events).contains("Annual sports day"));
        assertFalse(texts(events).contains("Republic day"));
        // Tapping an event row opens the calendar.
        tapRow(events, 1);
        assertEquals(KaHOCalendarActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test public void timetableShowsTheKidsClassesOfThePickedDay() throws Exception {
        Activity home = parentHome("sunil@parent.example", "sunil123");
        View card = home.findViewById(R.id.timetableFragment);
        // DatePickerDialog counts months from 0, so month 2 is March.
        pick(card, 2026, 2, 2); // Monday 2 March 2026
        // The date field shows day/month/year with two-digit day and month.
        assertEquals("02/03/2026", ((EditText) card.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("Mon", ((TextView) card.findViewById(R.id.weekDayName)).getText().toString());
        RecyclerView grid = card.findViewById(R.id.timetableList);
        // The day has four periods.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        // A free period is shown as "-", one line per cell in grid order.
        assertEquals("Mat\n-\nEng\n-\n", texts(grid));
    }

    @Test public void getInvolvedPendingStepsAreAnsweredToTheEnd() throws Exception {
        Activity list = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "Get Involved");
        RecyclerView pending = list.findViewById(R.id.engagementList);
        tapRow(pending, rowWith(pending, "Reading at home"));
        Intent open = nextStarted(list);
        Activity detail = open(KaHOParentEngagementDetailActivity.class, open);
        // "Done" on the first button means the engagement's first step has loaded.
        waitFor(() -> "Done".equals(((TextView) detail.findViewById(R.id.btn1)).getText().toString()));
        detail.findViewById(R.id.layoutLike).performClick();
        ((EditText) detail.findViewById(R.id.txtComment)).setText("We read two stories");
        detail.findViewById(R.id.btn1).performClick();
        // The new label on the first button shows the next step has come.
        waitFor(() -> "The beginning".equals(((TextView) detail.findViewById(R.id.btn1)).getText().toString()));
        // The first answer must be stored before the last step is answered, so the two rows are
        // checked in a known state.
        waitFor(() -> backend.store.first("userEngagementAnswers", "UserEngagement_ID", "1", "Engagement_ID", "1") != null);
        detail.findViewById(R.id.btn2).performClick(); // "The ending" ends the chain
        waitFor(detail::isFinishing);
        assertEquals("Thank you Sunil", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        JSONObject first = backend.store.first("userEngagementAnswers", "UserEngagement_ID", "1", "Engagement_ID", "1");
        // The first step stores the chosen option's ID together with the like flag and the
        // comment.
        assertEquals("2", first.getString("Opt_ID"));
        assertEquals("1", first.getString("IsLiked"));
        assertEquals("We read two stories", first.getString("Comments"));
        // The second step, ended by the other button, stores "0" as its option.
        assertEquals("0", backend.store.first("userEngagementAnswers", "UserEngagement_ID", "1", "Engagement_ID", "2").getString("Opt_ID"));
        // Answering the last step marks the whole engagement completed.
        assertEquals("1", backend.store.first("userEngagements", "UserEngagement_ID", "1").getString("IsCompleted"));

        // The lists reload: nothing is left pending, and the engagement is among the completed.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, new Intent());
        assertShows(list, "No records found");
        // Page 1 of the pager is the completed tab.
        RecyclerView completed = KaHOParentEngagementTabsFragment.mPagerAdapter.getItem(1).getView().findViewById(R.id.engagementList);
        rowWith(completed, "Reading at home");
    }

    @Test public void getInvolvedCompletedIsReadBackStepByStep() throws Exception {
        Activity list = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "Get Involved");
        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView completed = KaHOParentEngagementTabsFragment.mPagerAdapter.getItem(1).getView().findViewById(R.id.engagementList);
        tapRow(completed, rowWith(completed, "Grow a plant"));
        Activity view = open(KaHOParentEngagementDetailActivity.class, nextStarted(list));
        // The first step shows the stored comment and the like it carried.
        assertShows(view, "We planted beans");
        assertEquals(View.VISIBLE, view.findViewById(R.id.likeImg).getVisibility());
        view.findViewById(R.id.nextLayout).performClick();
        assertFalse(texts(view).contains("We planted beans"));
        // The second step had no like, so the like image is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.likeImg).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.nextLayout).getVisibility());
        // On the last step only the way back is offered.
        assertEquals(View.VISIBLE, view.findViewById(R.id.prevLayout).getVisibility());
    }

    @Test public void kidsActivityShowsInputsHomeworkAndProfile() throws Exception {
        Activity kid = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "Aarav Verma's Activity");
        RecyclerView observations = kid.findViewById(R.id.obsList);
        tapRow(observations, rowWith(observations, "Explains fractions to his group"));
        // Dates in the list show a short month name and the day.
        assertTrue(texts(observations).contains("Mar 02"));
        Intent detail = nextStarted(kid);
        assertEquals(KaHOStudentViewMoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertShows(open(KaHOStudentViewMoreDetailActivity.class, detail), "Puzzles");

        TabLayout tabs = kid.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        assertShows(kid, "Neat handwriting in the essay");
        // Tab 4 is the kid's profile, with the parent's and the teacher's names.
        tabs.getTabAt(4).select();
        assertShows(kid, "Aarav Verma's Profile");
        assertShows(kid, "Rekha Verma");
        assertShows(kid, "Asha Rao");

        ViewPager pager = kid.findViewById(R.id.viewpager);
        // The pager is moved directly; the check below shows the tab selection follows it.
        pager.setCurrentItem(3); // a swipe from the profile
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, tabs.getSelectedTabPosition());

        // Tab 2 is the homework list; a row opens its detail with the subject and attached file.
        tabs.getTabAt(2).select();
        assertShows(kid, "Aarav Verma's Assignments");
        RecyclerView homework = kid.findViewById(R.id.studentHWList);
        tapRow(homework, rowWith(homework, "Exercise 4.2, all sums"));
        Activity hw = open(KaHOStudentHWDetailActivity.class, nextStarted(kid));
        assertShows(hw, "Mathematics");
        assertShows(hw, "fractions.pdf");
    }

    @Test public void analysisChartsForTheKid() throws Exception {
        Activity kid = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "Aarav Verma's Activity");
        ((TabLayout) kid.findViewById(R.id.tabs)).getTabAt(3).select();
        // The attendance card opens the analysis screen, passing the kind of analysis in the
        // "Type" extra.
        kid.findViewById(R.id.attendance).performClick();
        Intent next = nextStarted(kid);
        assertEquals("ATTENDANCE", next.getStringExtra("Type"));
        Activity analysis = open(KaHOStudentAnalysisTabsActivity.class, next);

        // Attendance: all months first, then the tapped month.
        assertShows(analysis, "6/8 (75 %)");
        BarChart months = chart(0); // the pages: attendance first, then assessment, homework, playground
        assertEquals(java.util.List.of("Feb", "Mar"), months.getData().getXVals());
        // Index 1 is March, the second month on the axis.
        tapBar(months, 1);
        assertShows(analysis, "Attendance trend analysis for March");
        // March alone: 3 of 4 days.
        assertShows(analysis, "3/4 (75 %)");

        // Assessment: the latest assessment's marks against the averages, and a subject's trend.
        assertShows(analysis, "Trend Analysis in Mathematics");
        BarChart subjects = chart(1);
        // Dataset 0 holds the kid's marks and dataset 1 the averages. Both are read at the first
        // subject, with 0.01 tolerance.
        assertEquals(85f, subjects.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.01);
        assertEquals(80f, subjects.getData().getDataSets().get(1).getYVals().get(0).getVal(), 0.01);
        // Homework and playground: the shares done.
        assertShows(analysis, "2/4  (50 %)");
        assertShows(analysis, "1/2  (50 %)");
    }

    @Test public void quizTakenInThePlaygroundAndReviewed() throws Exception {
        Activity subjects = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "MCQ");
        RecyclerView bySubject = subjects.findViewById(R.id.studentMcqList);
        tapRow(bySubject, rowWith(bySubject, "Mathematics"));
        Activity tabs = open(KaHOStudentMCQDetailTabsActivity.class, nextStarted(subjects));
        RecyclerView pending = tabs.findViewById(R.id.mcqPendingList);
        tapRow(pending, rowWith(pending, "Fractions quiz"));
        Intent take = nextStarted(tabs);
        Activity quiz = open(KaHOStudentPlaygroundActivity.class, take);
        assertShows(quiz, "1/2 + 1/4 = ?");
        // Choosing an option and pressing Next stores that answer before the second question.
        quiz.findViewById(R.id.chk1).performClick();
        quiz.findViewById(R.id.BtnNext).performClick();
        assertShows(quiz, "Which are equal to 1/2?");
        // The wait lasts until the answer to question "11" is in the backend, so the submit below
        // follows it.
        waitFor(() -> backend.store.first("studentMcqs", "Student_MCQ_ID", "1").optJSONObject("Answers").has("11"));
        quiz.findViewById(R.id.chk1).performClick();
        quiz.findViewById(R.id.chk2).performClick();
        quiz.findViewById(R.id.BtnSubmit).performClick();
        waitFor(quiz::isFinishing);
        JSONObject taken = backend.store.first("studentMcqs", "Student_MCQ_ID", "1");
        assertEquals("1", taken.getString("IsCompleted"));
        // A single-choice answer is stored as the option's ID.
        assertEquals("111", taken.getJSONObject("Answers").getString("11"));
        // Several options are joined with commas, in the order chosen.
        assertEquals("121,122", taken.getJSONObject("Answers").getString("12"));

        // Both quizzes are now under Completed, each with its count of right answers.
        shadowOf(tabs).receiveResult(take, Activity.RESULT_OK, new Intent());
        waitFor(() -> !texts(pending).contains("Fractions quiz"));
        RecyclerView completed = tabs.findViewById(R.id.mcqCompletedList);
        int row = rowWith(completed, "Fractions quiz");
        // The row's count of right answers appears as a line of its own.
        assertTrue(texts(completed.findViewHolderForAdapterPosition(row).itemView).contains("2\n"));
        tapRow(completed, rowWith(completed, "Shapes quiz"));
        Activity review = open(KaHOStudentPlaygroundActivity.class, nextStarted(tabs));
        assertShows(review, "How many sides has a triangle?");
        // In review, each option's button drawable shows whether it was right or wrong, read here
        // by the resource it was created from.
        assertEquals(R.drawable.cb_correct, shadowOf(((android.widget.CompoundButton) review.findViewById(R.id.chk1)).getButtonDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.cb_wrong, shadowOf(((android.widget.CompoundButton) review.findViewById(R.id.chk2)).getButtonDrawable()).getCreatedFromResId());
    }

    @Test public void parentEditsTheProfileAndItsPhoto() throws Exception {
        Activity profile = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "Profile");
        assertShows(profile, "Sunil Verma");
        assertShows(profile, "Blue");
        profile.findViewById(R.id.imgEdit).performClick();
        ((EditText) profile.findViewById(R.id.editOccupation)).setText("Civil engineer");
        ((EditText) profile.findViewById(R.id.editHobby)).setText("Chess");

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunil.png");
        // An 8×8 PNG is written to the cache so that there is a real file to upload.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        ((KaHOParentProfileFragment) fragment(profile, "parentProfileTag")).OnUploadBtnClick(new JSONObject().put("File_Path", photo.getPath()));
        // The wait lasts until the logged-in photo path points under a "/files/" directory.
        waitFor(() -> KaHOAppController.getLoggedInUserPhotoPath().contains("/files/"));

        profile.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Profile updated".equals(toast()));
        assertEquals("Civil engineer", ((TextView) profile.findViewById(R.id.txtOccupation)).getText().toString());
        JSONObject stored = backend.store.first("parentProfiles", "User_Code", "PA01");
        assertEquals("Civil engineer", stored.getString("Parent_Occupation"));
        assertEquals("Chess", stored.getString("Fav_Hobby"));
        // The server's Photo_Path must equal the path the app now holds.
        assertEquals(KaHOAppController.getLoggedInUserPhotoPath(), backend.store.first("users", "User_Code", "PA01").getString("Photo_Path"));
        // After a successful save, the edit buttons are hidden again.
        assertEquals(View.GONE, profile.findViewById(R.id.buttons).getVisibility());
    }

    @Test public void aParentOfTwoSwitchesToTheOtherKid() throws Exception {
        Activity home = parentHome("lata@parent.example", "lata123");
        // This account has two kids; S002 is selected after sign-in.
        assertEquals("S002", KaHOAppController.getSelectedKidCode());
        tapDrawer(home, "Switch Kid");
        // Idling lets the dialog fragment come up before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = fragment(home, "attachDialog").getView();
        RecyclerView kids = dialog.findViewById(R.id.kidList);
        tapRow(kids, rowWith(kids, "Kabir Shah"));
        dialog.findViewById(R.id.btnSubmit).performClick();

        // Submitting with a kid chosen starts a fresh dashboard for that kid.
        Activity kabir = openNext(home);
        assertTrue(kabir instanceof KaHOParentDashboardActivity);
        assertEquals("S003", KaHOAppController.getSelectedKidCode());
        // Per-user data is kept in a preferences file named "USERDATA" followed by the last login
        // ID. That file now names the chosen kid.
        String login = RuntimeEnvironment.getApplication().getSharedPreferences("USERDATA", Context.MODE_PRIVATE).getString("LastLoginId", "");
        assertEquals("Kabir Shah", RuntimeEnvironment.getApplication().getSharedPreferences("USERDATA" + login, Context.MODE_PRIVATE).getString("StudentName", ""));
        rowWith(kabir.findViewById(R.id.engFragment).findViewById(R.id.list), "Leads the reading circle");
        tapDrawer(kabir, "Kabir Shah's Activity");
        assertEquals(KaHOAboutKidActivity.class.getName(), nextStarted(kabir).getComponent().getClassName());
    }

    @Test public void theFirstLoginWelcomesTheParent() throws Exception {
        Activity welcome = signIn("sunil@parent.example", "sunil123");
        assertTrue(welcome instanceof KaHOWelcomeActivity);
        welcome.findViewById(R.id.btnContinue).performClick();
        assertTrue(openNext(welcome) instanceof KaHOParentDashboardActivity);
        // A second sign-in goes straight to the dashboard, so the welcome shows only on the first.
        assertTrue(signIn("sunil@parent.example", "sunil123") instanceof KaHOParentDashboardActivity);
    }

    // The rules, branches and error paths these jobs rest on.

    @Test public void emptyCardsShowTheServersMessage() throws Exception {
        // The predicate matches every row, so these tables are emptied before sign-in and every
        // card gets an empty reply.
        for (String table : new String[]{"events", "inputs", "homework", "userEngagements", "studentMcqs", "announcements", "lrShare", "galleryShare"}) backend.store.remove(table, r -> true);
        Activity home = parentHome("sunil@parent.example", "sunil123");
        assertShows(home, "No updates yet");
        assertShows(home, "No upcoming events");
    }

    @Test public void theTimetableHidesADayWithoutClasses() throws Exception {
        View card = parentHome("sunil@parent.example", "sunil123").findViewById(R.id.timetableFragment);
        RecyclerView grid = card.findViewById(R.id.timetableList);
        pick(card, 2026, 2, 1); // a Sunday
        assertEquals("Sun", ((TextView) card.findViewById(R.id.weekDayName)).getText().toString());
        // With no classes that day, the grid is hidden.
        assertEquals(View.GONE, grid.getVisibility());
        pick(card, 2026, 2, 3); // a Tuesday: Science in period 2
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Tuesday has four periods with Science in the second.
        waitFor(() -> texts(grid).equals("-\nSci\n-\n-\n"));
    }

    /** Picks a date in the timetable card, once the timetable has come. */
    private static void pick(View card, int year, int month, int day) {
        // The date field is used only once the timetable layout is visible, so the pick goes to a
        // loaded card.
        waitFor(() -> card.findViewById(R.id.tlayout).getVisibility() == View.VISIBLE);
        // Touching the date field opens a DatePickerDialog, which is then read as the latest
        // dialog.
        touch(card.findViewById(R.id.txtDate), 5, 5);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Pressing the positive button applies the date; idling runs the reload it starts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void aQuizNeedsAnAnswerBeforeNextAndItsRatingCountsRightAnswers() throws Exception {
        Activity subjects = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "MCQ");
        RecyclerView bySubject = subjects.findViewById(R.id.studentMcqList);
        int row = rowWith(bySubject, "Mathematics");
        // Before any quiz is taken, the subject's rating is 0.
        assertEquals(0f, ((RatingBar) bySubject.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rating)).getRating(), 0.01);
        tapRow(bySubject, row);
        Activity tabs = open(KaHOStudentMCQDetailTabsActivity.class, nextStarted(subjects));
        RecyclerView pending = tabs.findViewById(R.id.mcqPendingList);
        tapRow(pending, rowWith(pending, "Fractions quiz"));
        Activity quiz = open(KaHOStudentPlaygroundActivity.class, nextStarted(tabs));
        assertShows(quiz, "1/2 + 1/4 = ?");
        quiz.findViewById(R.id.BtnNext).performClick();
        // Next with nothing chosen shows a toast and stays on the question.
        assertEquals("Please select an answer", toast());
        assertShows(quiz, "1/2 + 1/4 = ?");
        // Nothing was sent to the backend for the refused Next.
        assertEquals(0, backend.store.first("studentMcqs", "Student_MCQ_ID", "1").getJSONObject("Answers").length());

        quiz.findViewById(R.id.chk1).performClick(); // right
        quiz.findViewById(R.id.BtnNext).performClick();
        assertShows(quiz, "Which are equal to 1/2?");
        waitFor(() -> backend.store.first("studentMcqs", "Student_MCQ_ID", "1").optJSONObject("Answers").has("11"));
        // Only one of the two right options is chosen, so this question does not count as right.
        quiz.findViewById(R.id.chk1).performClick(); // one of the two right answers only
        quiz.findViewById(R.id.BtnSubmit).performClick();
        waitFor(quiz::isFinishing);

        // One right question of the three taken in Mathematics: a third of five stars, in half stars.
        Activity again = open(KaHOStudentMCQListActivity.class, null);
        RecyclerView list = again.findViewById(R.id.studentMcqList);
        View math = list.findViewHolderForAdapterPosition(rowWith(list, "Mathematics")).itemView;
        // A third of five stars is about 1.67, whose nearest half star is 1.5.
        assertEquals(1.5f, ((RatingBar) math.findViewById(R.id.rating)).getRating(), 0.01);
        assertTrue(texts(math).contains("2\n"));
    }

    @Test public void analysisFollowsTheChosenSubjectAssessmentAndMonth() throws Exception {
        Activity kid = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "Aarav Verma's Activity");
        ((TabLayout) kid.findViewById(R.id.tabs)).getTabAt(3).select();
        kid.findViewById(R.id.homework).performClick();
        Activity analysis = open(KaHOStudentAnalysisTabsActivity.class, nextStarted(kid));

        // Homework first: all subjects, then English alone.
        assertShows(analysis, "2/4  (50 %)");
        Spinner subject = page(0).findViewById(R.id.subjectSpinner);
        // The spinner holds four entries.
        waitFor(() -> subject.getCount() == 4); // All, Mathematics, English, Science
        // Index 2 is English.
        subject.setSelection(2);
        // English alone: 0 of 1 homework done.
        assertShows(analysis, "0/1  (0 %)");

        // Assessment: Unit Test 1 has two subjects; a tapped bar gives that subject's trend.
        Spinner assessment = page(1).findViewById(R.id.assessmentSpinner);
        // The expected count comes from the distinct Assessment_IDs in the kid's marks, so the
        // check follows the data rather than a fixed number.
        long assessments = backend.store.where("marks", "Student_Code", "S001").stream().map(m -> m.optString("Assessment_ID")).distinct().count();
        waitFor(() -> assessment.getCount() == assessments); // his, the latest first: Unit Test 2, Unit Test 1, then the terms before them
        assertShows(analysis, "Trend Analysis in Mathematics");
        settled(); // the first assessment's answers are all in
        // Index 1 picks the second assessment in the list.
        assessment.setSelection(1);
        // The chart is redrawn with two bars, one per subject.
        waitFor(() -> chart(1).getData() != null && chart(1).getData().getXValCount() == 2);
        settled();
        // Bar 1 is the second subject.
        tapBar(chart(1), 1);
        assertShows(analysis, "Trend Analysis in English");

        // Playground: a tapped month gives its weeks and its count.
        tapBar(chart(2), 0);
        assertShows(analysis, "Playground trend analysis for February");
        assertShows(analysis, "1/1  (100 %)");
    }

    private static View page(int index) {
        // null until that page has been created.
        return KaHOStudentAnalysisTabsFragment.mPagerAdapter.getItem(index).getView();
    }

    @Test public void aRefusedProfileSaveKeepsTheFormOpen() throws Exception {
        Activity profile = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "Profile");
        assertShows(profile, "Sunil Verma");
        profile.findViewById(R.id.imgEdit).performClick();
        ((EditText) profile.findViewById(R.id.editFName)).setText(" ");
        profile.findViewById(R.id.btnSubmit).performClick();
        assertShows(profile, "Please enter your name");
        // The form stays in edit mode with Save enabled, so the user can correct it.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttons).getVisibility());
        assertTrue(profile.findViewById(R.id.btnSubmit).isEnabled());
        // The backend still holds the old name, so nothing was sent.
        assertEquals("Sunil", backend.store.first("users", "User_Code", "PA01").getString("First_Name"));
    }

    @Test public void switchingKidsNeedsAChoiceFirst() throws Exception {
        Activity home = parentHome("lata@parent.example", "lata123");
        tapDrawer(home, "Switch Kid");
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = fragment(home, "attachDialog").getView();
        dialog.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity gives null when no activity was started.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNull(next);
        assertEquals("S002", KaHOAppController.getSelectedKidCode());
        // The dialog stays open, waiting for a choice.
        assertTrue(fragment(home, "attachDialog").isVisible());
    }
}
