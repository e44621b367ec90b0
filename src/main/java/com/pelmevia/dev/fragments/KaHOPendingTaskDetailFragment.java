/*
 * Shows one task passed in as a JSON string under the "taskObject" argument, and lets the user
 * update or edit it. A person assigned the task can mark it completed and add remarks, which go
 * out through "TaskUpdate". The creator gets edit and delete menu items. Edit mode loads the
 * priority list and then the staff list into spinners and resends the whole task through
 * "TaskAdd". Every successful change refreshes the task tabs and calls goBack. The mIsEdit flag
 * decides which request the single Update button sends.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTeacher;
import com.pelmevia.dev.managerclasses.KaHObTicket;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOPendingTaskDetailFragment extends KaHOFragment {
    private Toolbar mToolbar;
    private KaHOButton mBtnUpdate;
    private KaHOCheckBox mChkIsCompleted;
    private KaHOEditText mEdtNotes;
    private KaHOEditText mEditTitle, mEditDescription;
    private KaHOEditText mEditFinishBy, mEditFollowupDate;
    private Spinner mEditPrioritySpinner, mEditAssignToSpinner;
    /**
     * mTaskPriority and mStaffList keep the order that the spinner adapters were built from, so a
     * spinner position is also an index into these arrays.
     */
    private JSONArray mTicketHistory, mTaskPriority, mStaffList;
    private LinearLayout mCompletedLayout, mEditPriorityLayout, mEditFinishByLayout, mEditAssignToLayout,
                            mEditTitleLayout, mEditDescriptionLayout, mEditNotesLayout, mEditFollowupDateLayout;
    private KaHOTextView mTxtTitle, mTxtPriority, mTxtDueDate, mTxtAssignedTo, mTxtAssignedBy, mTxtDescription;
    private JSONObject mTaskObject;
    FragmentManager mFragmentManager;
    private DatePickerDialog.OnDateSetListener mOnFinishByDateListener, mOnFollowUpDateListener;
    /**
     * One calendar is shared by both date listeners. Picking a finish-by date therefore moves the
     * value that the follow-up picker is later opened with, and the other way round.
     */
    private Calendar mCalendar;
    /**
     * Each holds the "Option_Value" of the current spinner entry, or "" when that lookup threw.
     * Both stay null until a spinner reports a selection.
     */
    private String mSelectedPriority, mSelectedAssignee;
    /**
     * False means Update sends status and remarks through "TaskUpdate". True means it sends the
     * full edit through "TaskAdd". The edit menu item sets it, and a successful edit clears it.
     */
    private boolean mIsEdit = false;
    /**
     * Comma-separated tag ids taken from the task's "TagIds". updateEdits expands them into
     * indexed request keys.
     */
    private String mStrTagIDs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /** Inflating the layout for this fragment **/
        View view = inflater.inflate(R.layout.fragment_task_pending_detail, container, false);
        try {
            /** Assigning ids to views **/
            mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

            /** Showing action bar with options and title **/
            super.setActionBarWithActions(mToolbar, "Task");
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack("false");
                }
            });
            setHasOptionsMenu(true);

            /** Getting arguments that passed to this fragment through bundle **/
            Bundle arguments = getArguments();
            // If no arguments bundle was set, this throws. The outer catch then returns the
            // inflated view with nothing wired up.
            String taskObject = arguments.getString("taskObject");
            /** Assigning a values to attributes if Task object is not null **/
            if (taskObject != null && !taskObject.equals("")) {
                try {
                    // A malformed JSON string throws here. The inner catch then skips every view
                    // lookup below.
                    mTaskObject = new JSONObject(taskObject);
                    mTxtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                    mTxtPriority = (KaHOTextView) view.findViewById(R.id.txtPriority);
                    mTxtDueDate = (KaHOTextView) view.findViewById(R.id.txtDueDate);
                    mTxtAssignedTo = (KaHOTextView) view.findViewById(R.id.txtAssignedTo);
                    mTxtAssignedBy = (KaHOTextView) view.findViewById(R.id.txtAssignedBy);
                    mTxtDescription = (KaHOTextView) view.findViewById(R.id.txtDescription);
                    mEdtNotes = (KaHOEditText) view.findViewById(R.id.edtNotes);
                    mChkIsCompleted = (KaHOCheckBox) view.findViewById(R.id.chkIsCompleted);
                    mBtnUpdate = (KaHOButton) view.findViewById(R.id.btnUpdate);
                    mCompletedLayout = (LinearLayout) view.findViewById(R.id.completedLayout);
                    mEditPriorityLayout = (LinearLayout) view.findViewById(R.id.editPriorityLayout);
                    mEditFinishByLayout = (LinearLayout) view.findViewById(R.id.editFinishByLayout);
                    mEditFollowupDateLayout = (LinearLayout) view.findViewById(R.id.editFollowupDateLayout);
                    mEditAssignToLayout = (LinearLayout) view.findViewById(R.id.editAssignToLayout);
                    mEditTitleLayout = (LinearLayout) view.findViewById(R.id.editTitleLayout);
                    mEditDescriptionLayout = (LinearLayout) view.findViewById(R.id.editDescriptionLayout);
                    mEditNotesLayout = (LinearLayout) view.findViewById(R.id.notesLayout);

                    mEditTitle = (KaHOEditText) view.findViewById(R.id.editTitle);
                    mEditFollowupDate = (KaHOEditText) view.findViewById(R.id.editFollowupDate);
                    mEditPrioritySpinner = (Spinner) view.findViewById(R.id.editPriority);
                    mEditAssignToSpinner = (Spinner) view.findViewById(R.id.editAssignTo);
                    mEditFinishBy = (KaHOEditText) view.findViewById(R.id.editFinishBy);
                    mEditDescription = (KaHOEditText) view.findViewById(R.id.editDescription);
                    mCalendar = Calendar.getInstance();

                    // Removing the key listener stops typing into the two date fields, so their
                    // text changes only through the date pickers.
                    mEditFinishBy.setKeyListener(null);
                    mEditFollowupDate.setKeyListener(null);

                    // Reset before showTask, so that updateEdits can safely call equals on it even
                    // when showTask fails before it reads "TagIds".
                    mStrTagIDs ="";

                    // This runs before showTask, so showTask can still make the Update button
                    // visible again when the task is assigned to the logged-in user.
                    editAndDeleteVisibility();

                    /** Method call for showing task detail **/
                    showTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mBtnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mIsEdit is false in the normal view and becomes true only after the edit
                    // menu item is chosen. That routes this button to the full edit request.
                    if (!mIsEdit) {
                        updateTask();
                    } else {
                        updateEdits();
                    }
                }
            });

            mEditFinishBy.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // The picker opens only on ACTION_UP, so one tap opens one dialog. Returning
                    // true consumes every touch event, so the field never handles touches itself.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // The listener field is read when the touch happens, not when this handler
                        // is created. That is why assigning mOnFinishByDateListener further down
                        // still works.
                        DateUtility.openDatePickerFromToday(mContext, mOnFinishByDateListener, mCalendar);
                    }
                    return true;
                }
            });
            mEditFollowupDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        DateUtility.openDatePickerFromToday(mContext, mOnFollowUpDateListener, mCalendar);
                    }
                    return true;
                }
            });

            mOnFinishByDateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The DatePicker month is zero-based, like Calendar.MONTH, so it is stored
                    // without any offset. For example, picking March gives monthOfYear 2.
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    DateUtility.updateDateLabel(mContext, mEditFinishBy, mCalendar);
                }

            };

            mOnFollowUpDateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    DateUtility.updateDateLabel(mContext, mEditFollowupDate, mCalendar);
                }

            };

            // Selection events can arrive before or after the priority list is loaded. Reading a
            // missing array or key lands in the catch.
            mEditPrioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // For example, i = 1 reads the second entry of mTaskPriority, and its
                        // "Option_Value" becomes the priority sent by updateEdits.
                        mSelectedPriority = ((JSONObject)mTaskPriority.get(i)).
                                getString("Option_Value");
                    } catch (Exception e) {
                        mSelectedPriority = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            mEditAssignToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The same position lookup as for priority, but into mStaffList. The
                        // result becomes "Assigned_To[0]" in the edit request.
                        mSelectedAssignee = ((JSONObject)mStaffList.get(i)).
                                getString("Option_Value");
                    } catch (Exception e) {
                        mSelectedAssignee = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The edit layout appears at once, while the spinners are filled later, when the two chained
     * responses arrive.
     */
    private void editTask() {
        getTaskPriority();
        showEditLayout();
    }

    private void editAndDeleteVisibility() {
        try {
            if (!mTaskObject.getString("Created_By").
                    equals(KaHOAppController.getLoggedInUserCode())) {

            }
            // For example, a task created by someone else and assigned to another user hides the
            // completion checkbox and the notes. A task assigned to the logged-in user leaves both
            // visible.
            if (!mTaskObject.getString("Assigned_To")
                            .equals(KaHOAppController.getLoggedInUserCode())) {
                mCompletedLayout.setVisibility(View.GONE);
                mEditNotesLayout.setVisibility(View.GONE);
            }
            // Hide edit options if task is created by me and given to others.
            if (mTaskObject.getString("Created_By")
                    .equals(KaHOAppController.getLoggedInUserCode()) &&
                    !mTaskObject.getString("Assigned_To").
                            equals(KaHOAppController.getLoggedInUserCode())) {
                // The creator who assigned the task to someone else also loses the Update button.
                // Edits then go only through the menu, which makes the button visible again in
                // showEditLayout.
                mBtnUpdate.setVisibility(View.GONE);
                mCompletedLayout.setVisibility(View.GONE);
                mEditNotesLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Swaps the read-only text views for the edit inputs and hides the status and notes controls.
     * Those only take part in the non-edit update.
     */
    private void showEditLayout() {
        mTxtTitle.setVisibility(View.GONE);
        mTxtPriority.setVisibility(View.GONE);
        mTxtDueDate.setVisibility(View.GONE);
        mTxtAssignedTo.setVisibility(View.GONE);
        mTxtDescription.setVisibility(View.GONE);
        mEditNotesLayout.setVisibility(View.GONE);
        mCompletedLayout.setVisibility(View.GONE);

        // The fields are seeded from the displayed text, so the rendered title and description are
        // copied as plain text. Any markup they were shown from is not carried over.
        mEditTitle.setText(mTxtTitle.getText().toString());
        mEditDescription.setText(mTxtDescription.getText().toString());
        // The finish-by field starts with the displayed "Finish_By" text. The shared calendar is
        // not set from it, so the picker does not start from this value.
        mEditFinishBy.setText(mTxtDueDate.getText().toString());
        mEditPriorityLayout.setVisibility(View.VISIBLE);
        mEditFinishByLayout.setVisibility(View.VISIBLE);
        mEditFollowupDateLayout.setVisibility(View.VISIBLE);
        mEditAssignToLayout.setVisibility(View.VISIBLE);
        mEditTitleLayout.setVisibility((View.VISIBLE));
        mEditDescriptionLayout.setVisibility(View.VISIBLE);
        mEditTitle.setVisibility(View.VISIBLE);
        mEditDescription.setVisibility(View.VISIBLE);
        mEditFinishBy.setVisibility(View.VISIBLE);
        mEditFollowupDateLayout.setVisibility(View.VISIBLE);
        // The follow-up date always starts at the current date, whatever the task held before.
        mEditFollowupDate.setText(DateUtility.getCurrentDate());
        mBtnUpdate.setVisibility(View.VISIBLE);
    }

    /**
     * Method for showing task details
     */
    private void showTask() {
        try {
            // The assignee always gets the Update button. This overrides the hiding done in
            // editAndDeleteVisibility.
            if (mTaskObject.getString("Assigned_To").equals(KaHOAppController.getLoggedInUserCode()))
                mBtnUpdate.setVisibility(View.VISIBLE);

            // getString throws when a key is absent. The catch below then leaves this and every
            // later field unfilled.
            String tags = mTaskObject.getString("Tags");
            mStrTagIDs = mTaskObject.getString("TagIds");

            // The literal text "null" is treated like an empty string, because a JSON null reads
            // back that way through getString. The tag lookup stops a second tag fragment being
            // added when the child manager already holds one.
            if (!tags.equals("") && !tags.equals("null")
                    && getChildFragmentManager().findFragmentByTag("viewTagFragment") == null) {
                /** Calling tag fragment using fragment manager and passing tags in bundle**/
                Bundle vBundle = new Bundle();
                vBundle.putString("Selected_Tags", tags);
                KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
                mTagFragment.setArguments(vBundle);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.tagsFrameLayout, mTagFragment, "viewTagFragment");
                transaction.commit();
            }

            // Title and description are stored as HTML, so they are rendered rather than shown as
            // raw markup.
            mTxtTitle.setText(Html.fromHtml(mTaskObject.getString("Title")));
            mTxtPriority.setText(mTaskObject.getString("Priority_Description"));
            mTxtDueDate.setText(mTaskObject.getString("Finish_By"));
            mTxtAssignedBy.setText(mTaskObject.getString("Created_By_Name"));
            mTxtAssignedTo.setText(mTaskObject.getString("Assigned_To_Name"));
            mTxtDescription.setText(Html.fromHtml(mTaskObject.getString("Description")));

            // History is attached only once per child fragment manager, for the same reason as the
            // tag fragment above.
            if (getChildFragmentManager().findFragmentByTag("taskHistoryTag") == null) {
                showTaskHistory();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Embeds the history list for this ticket, keyed by "Ticket_ID", in the historyFragment
     * container.
     */
    private void showTaskHistory() {
        try {
            KaHOTaskHistoryFragment historyFragment = new KaHOTaskHistoryFragment();
            Bundle  bundle = new Bundle();
            bundle.putString("TicketID", mTaskObject.getString("Ticket_ID"));
            historyFragment.setArguments(bundle);
            mFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.historyFragment, historyFragment, "taskHistoryTag");
            fragmentTransaction.commit();

        } catch (Exception e) {
            /** Hiding progress Dialog while catched exception. **/
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    private void getTaskPriority() {
        // The dialog opened here is closed only in the getTaskAssignee callback. Every path
        // through the response below must therefore reach getTaskAssignee.
        KaHOUtility.showProgressDialog(mContext);
        HashMap<String, String> getVals = new HashMap<>();

        /** Getting instance of KaHObTicket **/
        KaHObTicket mTicketClass = KaHObTicket.getKaHObTicketInstance(mContext);

        /** Requesting the list of task priorities **/
        mTicketClass.getTaskPriorityList(getVals, "GetTaskPriorityList", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object response) {
                JSONObject resObj = (JSONObject) response;

                try {
                    /** Getting values from JSONObject **/
                    String msg = resObj.getString("msg");
                    String cusmsg = resObj.getString("cusmsg");
                    String code = resObj.getString("code");

                    /** Comparing code to check operation success **/
                    if (msg.equals("Success") && code.equals("SUC001")) {
                        // The array is stored before the adapter is built, so the spinner listener
                        // can index into it as soon as selections fire.
                        mTaskPriority = resObj.getJSONArray("GetTaskPriorityList");
                        LayoutUtility.createSpinnerWithObj(mTaskPriority, mEditPrioritySpinner, mContext);
                        // Preselects the task's current priority, as the assignee spinner does.
                        LayoutUtility.setSpinnerItemPosition(mEditPrioritySpinner, mTaskPriority,
                                mTaskObject.getString("Priority"));
                    }
                    // The staff list is requested after the priority response, whether that
                    // response succeeded or not. This keeps the two spinners loading in a fixed
                    // order.
                    getTaskAssignee();

                } catch (Exception e) {
                    // Also called when parsing fails, so the progress dialog is still hidden.
                    getTaskAssignee();
                }
            }

        });
    }

    /**
     * Loads the staff list for the assignee spinner and closes the progress dialog opened by
     * getTaskPriority.
     */
    private void getTaskAssignee() {
        HashMap<String, String> reqArgs = new HashMap<>();
        reqArgs.put("Is_Heirarchy", "0");
        final KaHObTeacher mTeacherClass = KaHObTeacher.getKaHObTeacherInstance(mContext);
        mTeacherClass.getTeacherList(reqArgs, "GetTeachersList", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object response) {
                /** Hiding progress Dialog **/
                KaHOUtility.hideProgressDialog();

                /** Getting response of success and errors **/
                JSONObject resObj = (JSONObject) response;
                try {

                    /** Getting values from JSONObject **/
                    String msg = resObj.getString("msg");
                    String cusmsg = resObj.getString("cusmsg");
                    String code = resObj.getString("code");

                    /** Comparing code to check success of operation **/
                    if (msg.equals("Success") && code.equals("SUC001")) {
                        mStaffList = resObj.getJSONArray("GetTeachersList");
                        LayoutUtility.createSpinnerWithObj(mStaffList, mEditAssignToSpinner, mContext);
                        // Preselects the current assignee by matching the task's "Assigned_To"
                        // code against the staff list.
                        LayoutUtility.setSpinnerItemPosition(mEditAssignToSpinner, mStaffList,
                                mTaskObject.getString("Assigned_To"));
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Deletion runs only after the user confirms. Choosing "No" just cancels the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Are you sure you want to delete this task?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteTask();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    private void deleteTask() {
        KaHOUtility.showProgressDialog(mContext);
        HashMap<String, String> getVals = new HashMap<>();
        try {
            // The ticket id goes under the key "TicektID", the same key used by both update
            // requests. If "Ticket_ID" is missing, the request is sent without it.
            getVals.put("TicektID", mTaskObject.getString("Ticket_ID"));
        } catch (Exception e) {

        }
        /** Getting instance of KaHObTicket **/
        KaHObTicket mTicketClass = KaHObTicket.getKaHObTicketInstance(mContext);

        /** Requesting deletion of the task **/
        mTicketClass.deleteTask(getVals, "TaskDelete", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object response) {
                /** Hiding progress Dialog **/
                KaHOUtility.hideProgressDialog();
                JSONObject resObj = (JSONObject) response;

                try {
                    /** Getting values from JSONObject **/
                    String msg = resObj.getString("msg");
                    String cusmsg = resObj.getString("cusmsg");
                    String code = resObj.getString("code");

                    /** Comparing code to check operation success **/
                    if (msg.equals("Success") && code.equals("SUC001")) {
                        // Success also uses the snackbar helper, then refreshes the lists and
                        // leaves the screen.
                        KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                        refreshList();
                    } else {
                        // On a failure reply the screen is closed without refreshing any tab.
                        KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                        goBack("false");
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed shows the generic failure text and keeps the
                    // user on this screen.
                    KaHOUtility.showErrorMsgSnackBar(mContext, mContext.getString(R.string.task_delete_fail));
                }
            }

        });
    }

    /**
     * Refreshes the pending and to-be-followed tabs, which are reached through static methods on
     * the tabs fragment, and then closes this screen.
     */
    private void refreshList() {
            KaHOTaskTabsFragment.refreshPendingTask();
            KaHOTaskTabsFragment.refreshToBeFollowedTask();
            goBack("false");
    }

    /**
     * Sends the whole edited task. The title, description and dates are read from the inputs,
     * while priority and assignee come from the spinner listeners.
     */
    private void updateEdits() {
        /** Showing progress Dialog **/
        KaHOUtility.showProgressDialog(mContext);
        HashMap<String, String> getVals = new HashMap<>();
        try {
            getVals.put("TicektID", mTaskObject.getString("Ticket_ID"));
            getVals.put("Title", mEditTitle.getText().toString());
            getVals.put("Description", mEditDescription.getText().toString());
            getVals.put("Priority", mSelectedPriority);
            getVals.put("Assigned_To[0]", mSelectedAssignee);
            getVals.put("Finish_By", mEditFinishBy.getText().toString());
            getVals.put("FollowUp_Date", mEditFollowupDate.getText().toString());
            // For example, "4,9" becomes "Tags[0]"="4" and "Tags[1]"="9". An empty value or the
            // text "null" sends a single empty "Tags" entry instead.
            if (!mStrTagIDs.equals("") && !mStrTagIDs.equals("null")) {
                String[] tagsArr = mStrTagIDs.split(",");
                /** Adding each tag id to the request in the form of Tags[index] **/
                for (int k = 0; k < tagsArr.length; k++) {
                    getVals.put("Tags[" + k + "]", tagsArr[k]);
                }
            } else {
                getVals.put("Tags", "");
            }
        } catch (Exception e) {

        }
        /** Getting instance of KaHObTicket **/
        KaHObTicket mTicketClass = KaHObTicket.getKaHObTicketInstance(mContext);

        /** Posting the edited task **/
        mTicketClass.postTicket(getVals, "TaskAdd", mContext, new KaHOViewInterface() {
            // The progress dialog is hidden inside the try block, so a response that is not a
            // JSONObject would leave it open.
            @Override
            public void viewHandler(Object response) {
                JSONObject resObj = (JSONObject) response;

                try {
                    /** Hiding progress Dialog **/
                    KaHOUtility.hideProgressDialog();
                    /** Getting values from JSONObject **/
                    String msg = resObj.getString("msg");
                    String cusmsg = resObj.getString("cusmsg");
                    String code = resObj.getString("code");

                    /** Comparing code to check operation success **/
                    if (msg.equals("Success") && code.equals("SUC001")) {
                        // Cleared only on success; after a failure the next Update press sends
                        // the edit form again.
                        mIsEdit = false;
                        KaHOUtility.showToast(mContext, cusmsg);
                        refreshList();
                    } else {
                        KaHOUtility.showToast(mContext, cusmsg);
                    }
                } catch (Exception e) {

                }
            }

        });
    }

    /**
     * Sends only the completion flag, the remarks and the ticket id. This is the request used when
     * not in edit mode.
     */
    private void updateTask() {
        /** Showing progress Dialog **/
        KaHOUtility.showProgressDialog(mContext);
        HashMap<String, String> getVals = new HashMap<>();

        try {
            // A checked box sends Status "1" and an unchecked box sends "0".
            if (mChkIsCompleted.isChecked()) {
                getVals.put("Status", "1");
            } else {
                getVals.put("Status", "0");
            }
            getVals.put("Remarks", mEdtNotes.getText().toString());
            getVals.put("TicektID", mTaskObject.getString("Ticket_ID"));

        } catch (Exception e) {

        }
        /** Getting instance of KaHObTicket **/
        KaHObTicket mTaskUpdateClass = KaHObTicket.getKaHObTicketInstance(mContext);

        // The request is sent even if building the map threw part way. In that case the keys added
        // before the failure are all that go out.
        mTaskUpdateClass.updateTicketList(getVals, "TaskUpdate", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object response) {

                try {
                    /** Hiding progress Dialog **/
                    KaHOUtility.hideProgressDialog();

                    /** Getting values from JSONObject **/
                    JSONObject resObj = (JSONObject) response;
                    String msg = resObj.getString("msg");
                    String cusmsg = resObj.getString("cusmsg");
                    String code = resObj.getString("code");

                    /** Comparing code to check operation success **/
                    if (msg.equals("Success") && code.equals("SUC001")) {
                        KaHOUtility.showToast(mContext, cusmsg);
                        // A task just marked completed also moves into the completed tab, so that
                        // tab is refreshed before the pending lists.
                        if (mChkIsCompleted.isChecked()) {
                            KaHOTaskTabsFragment.refreshCompletedTask();
                        }
                        refreshList();
                    } else {
                        KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply shows the generic update-failure text,
                    // and the screen stays open.
                    KaHOUtility.showErrorMsgSnackBar(mContext, getString(R.string.task_update_fail));
                }
            }

        });
    }

    /**
     * Every exit from this screen passes the string "false" to the listener.
     */
    private void goBack(String message) {
        //Sending notice through the listener
        mListener.OnItemClick(message);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Only the task's creator gets the edit and delete items. If mTaskObject was never
            // parsed, this throws, the catch prints it, and no menu is added.
            if (mTaskObject.getString("Created_By").
                    equals(KaHOAppController.getLoggedInUserCode())) {
                /** Showing edit and delete menu items for the task creator **/
                inflater.inflate(R.menu.task_update_menu, menu);
                super.onCreateOptionsMenu(menu, inflater);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.editTask:
                // The flag is set before the edit layout appears, so the next Update press sends
                // the edit. Hiding the item stops edit mode being entered twice and reloading the
                // spinners.
                mIsEdit = true;
                item.setVisible(false);
                /** Switching the task details page to edit mode **/
                editTask();
                return true;
            case R.id.deleteTask:
                /** Asking for confirmation before deleting the task **/
                confirmDelete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
