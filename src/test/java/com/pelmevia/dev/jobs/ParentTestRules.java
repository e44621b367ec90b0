package com.pelmevia.dev.jobs;

import static com.pelmevia.dev.jobs.ParentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOStudentAnalysisTabsActivity;
import com.pelmevia.dev.activities.KaHOStudentMCQDetailTabsActivity;
import com.pelmevia.dev.activities.KaHOStudentMCQListActivity;
import com.pelmevia.dev.activities.KaHOStudentPlaygroundActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOStudentAnalysisTabsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules, branches and error paths the parent's jobs rest on. */
public class ParentTestRules extends AppTest {

    @Test public void emptyCardsShowTheServersMessage() throws Exception {
        for (String table : new String[]{"events", "inputs", "homework", "userEngagements", "studentMcqs"}) backend.store.remove(table, r -> true);
        Activity home = parentHome("sunil@parent.example", "sunil123");
        assertShows(home, "No updates yet");
        assertShows(home, "No upcoming events");
    }

    @Test public void theTimetableHidesADayWithoutClasses() throws Exception {
        View card = parentHome("sunil@parent.example", "sunil123").findViewById(R.id.timetableFragment);
        RecyclerView grid = card.findViewById(R.id.timetableList);
        pick(card, 2026, 2, 1); // a Sunday
        assertEquals("Sun", ((TextView) card.findViewById(R.id.weekDayName)).getText().toString());
        assertEquals(View.GONE, grid.getVisibility());
        pick(card, 2026, 2, 3); // a Tuesday: Science in period 2
        assertEquals(View.VISIBLE, grid.getVisibility());
        waitFor(() -> ParentTest.texts(grid).equals("-\nSci\n-\n-\n"));
    }

    private static void pick(View card, int year, int month, int day) {
        touch(card.findViewById(R.id.txtDate), 5, 5);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void aQuizNeedsAnAnswerBeforeNextAndItsRatingCountsRightAnswers() throws Exception {
        Activity subjects = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "MCQ");
        RecyclerView bySubject = subjects.findViewById(R.id.studentMcqList);
        int row = rowWith(bySubject, "Mathematics");
        assertEquals(0f, ((RatingBar) bySubject.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rating)).getRating(), 0.01);
        tapRow(bySubject, row);
        Activity tabs = open(KaHOStudentMCQDetailTabsActivity.class, nextStarted(subjects));
        RecyclerView pending = tabs.findViewById(R.id.mcqPendingList);
        tapRow(pending, rowWith(pending, "Fractions quiz"));
        Activity quiz = open(KaHOStudentPlaygroundActivity.class, nextStarted(tabs));
        assertShows(quiz, "1/2 + 1/4 = ?");
        quiz.findViewById(R.id.BtnNext).performClick();
        assertEquals("Please select an answer", toast());
        assertShows(quiz, "1/2 + 1/4 = ?");
        assertEquals(0, backend.store.first("studentMcqs", "Student_MCQ_ID", "1").getJSONObject("Answers").length());

        quiz.findViewById(R.id.chk1).performClick(); // right
        quiz.findViewById(R.id.BtnNext).performClick();
        assertShows(quiz, "Which are equal to 1/2?");
        quiz.findViewById(R.id.chk1).performClick(); // one of the two right answers only
        quiz.findViewById(R.id.BtnSubmit).performClick();
        waitFor(quiz::isFinishing);

        // One right question of the three taken in Mathematics: a third of five stars, in half stars.
        Activity again = open(KaHOStudentMCQListActivity.class, null);
        RecyclerView list = again.findViewById(R.id.studentMcqList);
        View math = list.findViewHolderForAdapterPosition(rowWith(list, "Mathematics")).itemView;
        assertEquals(1.5f, ((RatingBar) math.findViewById(R.id.rating)).getRating(), 0.01);
        assertTrue(ParentTest.texts(math).contains("2\n"));
    }

    @Test public void analysisFollowsTheChosenSubjectAssessmentAndMonth() throws Exception {
        Activity kid = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "Aarav Verma's Activity");
        ((TabLayout) kid.findViewById(R.id.tabs)).getTabAt(3).select();
        kid.findViewById(R.id.homework).performClick();
        Activity analysis = open(KaHOStudentAnalysisTabsActivity.class, nextStarted(kid));

        // Homework first: all subjects, then English alone.
        assertShows(analysis, "1/3  (33.3 %)");
        Spinner subject = page(0).findViewById(R.id.subjectSpinner);
        waitFor(() -> subject.getCount() == 4); // All, Mathematics, English, Science
        subject.setSelection(2);
        assertShows(analysis, "0/1  (0 %)");

        // Assessment: Unit Test 1 has two subjects; a tapped bar gives that subject's trend.
        Spinner assessment = page(1).findViewById(R.id.assessmentSpinner);
        waitFor(() -> assessment.getCount() == 2);
        assertShows(analysis, "Trend Analysis in Mathematics");
        assessment.setSelection(1);
        waitFor(() -> chart(1).getData() != null && chart(1).getData().getXValCount() == 2);
        tapBar(chart(1), 1);
        assertShows(analysis, "Trend Analysis in English");

        // Playground: a tapped month gives its weeks and its count.
        tapBar(chart(2), 0);
        assertShows(analysis, "Playground trend analysis for February");
        assertShows(analysis, "1/1  (100 %)");
    }

    private static View page(int index) {
        return KaHOStudentAnalysisTabsFragment.mPagerAdapter.getItem(index).getView();
    }

    @Test public void aRefusedProfileSaveKeepsTheFormOpen() throws Exception {
        Activity profile = fromDrawer(parentHome("sunil@parent.example", "sunil123"), "Profile");
        assertShows(profile, "Sunil Verma");
        profile.findViewById(R.id.imgEdit).performClick();
        ((EditText) profile.findViewById(R.id.editFName)).setText(" ");
        profile.findViewById(R.id.btnSubmit).performClick();
        assertShows(profile, "Please enter your name");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttons).getVisibility());
        assertTrue(profile.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals("Sunil", backend.store.first("users", "User_Code", "PA01").getString("First_Name"));
    }

    @Test public void switchingKidsNeedsAChoiceFirst() throws Exception {
        Activity home = parentHome("lata@parent.example", "lata123");
        tapDrawer(home, "Switch");
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = fragment(home, "attachDialog").getView();
        dialog.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNull(next);
        assertEquals("S002", KaHOAppController.getSelectedKidCode());
        assertTrue(fragment(home, "attachDialog").isVisible());
    }
}
