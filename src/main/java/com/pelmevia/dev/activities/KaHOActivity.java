/*
 * Base activity that screens extend to get a shared toolbar, a navigation drawer whose menu
 * depends on the user's role, crash reporting, logout and double-back-to-exit. onCreate installs
 * an uncaught-exception handler, records the activity tag and fixes the orientation by screen
 * size. A subclass then calls one of the setNavigationDrawer overloads. The drawer overload builds
 * the menu model through prepareListData and hands it to the inner ExpandableListAdapter. Menu
 * taps go through redirect, which either starts the target activity with the group index as the
 * navigationID extra or acts on a child's Type, such as switching kid or logging out. Static
 * controller state (user type, school code, session flag) decides which groups are built.
 */
package com.pelmevia.dev.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOExceptionHandler;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.fragments.KaHOSwitchToKidFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOExceptionHandlInterface;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObLogin;
import com.pelmevia.dev.models.ExpandedMenuModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the attachment-dialog listener so that the switch-kid dialog opened from the drawer
 * can call back into this activity through OnUploadBtnClick.
 */
public class KaHOActivity extends AppCompatActivity
        implements KaHOIAttachmentDialogClickListener

{
    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable; while it is
     * true, another back press sends the user to the home screen.
     */
    private boolean mDoubleBackToExitPressedOnce = false;
    ExpandableListView expandableList;
    /**
     * Static and written in every onCreate, so it holds whichever KaHOActivity subclass instance
     * was created last.
     */
    public static Context mActivityContext;
    /**
     * Taken from getLocalClassName in onCreate. The same value is published as the activity tag
     * and passed by onStop when pending requests are cancelled.
     */
    protected String mActivityName;
    protected Context mContext;
    private KaHOSwitchToKidFragment mSelKidDialog;
    private FragmentManager mFragmentManager;
    private JSONArray mMenuArr;
    /**
     * Read once in onCreate for subclasses; the drawer-building code in this class asks the
     * controller for the type again instead.
     */
    protected String mUserType;
    /**
     * Set true only by the crash handler and reset only in onCreate; onResume checks it to trigger
     * auto-login.
     */
    private boolean isCrashed;

    /**
     * ExpandableListAdapter
     */
    ExpandableListAdapter mMenuAdapter;
    /**
     * Drawer groups in display order; an index into this list is the group position used by
     * expandGroup, both click listeners and the navigationID extra.
     */
    List<ExpandedMenuModel> listDataHeader;
    /**
     * Children of each grouped header, keyed by the header model object; the adapter looks a list
     * up only when its header is flagged as having children.
     */
    HashMap<ExpandedMenuModel, List<JSONObject>> listDataChild;
    /**
     * DrawerLayout
     */
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup, including super.onCreate, sits in one try, so any failure is printed and an
        // internal-error toast is shown instead of crashing the screen.
        try {
            super.onCreate(savedInstanceState);
            mContext = this;
            mActivityContext = this;
            isCrashed = false;
            // Raises the shared counter from 0 to 1 only on the first screen creation; later
            // creations leave it unchanged.
            if (KaHOAppController.mUpdateCheckCounter == 0) {
                KaHOAppController.mUpdateCheckCounter++;
            }
            /*
            Handling the crash report
            * */
            Thread.setDefaultUncaughtExceptionHandler(new KaHOExceptionHandler(this, new KaHOExceptionHandlInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    // Marks the crash so the next onResume attempts auto-login, then shows the
                    // report dialog with the handler's payload cast to String.
                    isCrashed = true;
                    sendReport((String) viewResponse);
                }
            }));
            /* Initiating Fragment Manager */
            mFragmentManager = getSupportFragmentManager();
            /*Check Internet Connection*/
            KaHOUtility.checkNetworkConnectionWithCounter(mContext);

            mUserType = KaHOAppController.getLoggedInUserType();
            /*
                 get active activity name
                */
            mActivityName = this.getLocalClassName();
            // Publishes this screen's name as the current activity tag; setActivityTag repeats the
            // same call for subclasses.
            KaHOAppController.setActivityTag(mActivityName);
            /*
            Checking Screen Size
            */
            if (KaHOAppController.getScreenType(mContext)
                    .equals(KaHOUtility.extraLargeScreen())) {
                // Extra-large screens are locked to landscape and every other screen type to
                // portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showToast(this, R.string.internal_error);
        }
    }

    /*
      Send report of crash
    * */
    private void sendReport(final String errorReport){
        try {
            // The uncaught-exception handler may be invoked off the main thread, so the dialog is
            // built and shown inside runOnUiThread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(getString(R.string.kaho_app_crash_title));
                    builder.setMessage(getString(R.string.kaho_app_crash_msg));
                    builder.setCancelable(true);
                    // The positive button dismisses the dialog and builds an ACTION_SEND intent
                    // with any MIME type, a fixed subject and recipient, and the crash text as the
                    // body. The intent is wrapped by the utility's email-only chooser.
                    builder.setPositiveButton(R.string.kaho_app_crash_postive_btn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    emailIntent.setType("*/*");
                                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, " CrashReport");
                                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"crash-reports@mail.example"});
                                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, errorReport);
                                    startActivity(KaHOUtility.createEmailOnlyChooserIntent(mContext, emailIntent, "Send Crash report"));
                                }
                            });

                    // The negative button only dismisses, and the report text is dropped.
                    builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * setNavigationDrawer for all activities
     *
     * @param mToolbar
     */
    public void setNavigationDrawer(Toolbar mToolbar, Context mContext) {
        // Toolbar setup without a drawer. The title is this activity's manifest label, which is
        // empty when getActivityName cannot read it, and the up arrow is enabled.
        TextView toolbar_title = (TextView) mToolbar.findViewById(R.id.txtToolbarTitle);
        toolbar_title.setText(getActivityName(mContext));
        setSupportActionBar(mToolbar);
        // Must come after setSupportActionBar, because the support action bar only exists once the
        // toolbar has been installed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /*
      Set title of toolbar
    * */
    public void setToolbarTitle(Toolbar mToolbar, Context mContext, String mTitle){
        try {
            // Only changes the title text; unlike the setNavigationDrawer overloads, it does not
            // install the toolbar as the action bar.
            TextView toolbar_title = (TextView) mToolbar.findViewById(R.id.txtToolbarTitle);
            toolbar_title.setText(mTitle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
      setNavigationDrawer for all activities
     * @param mToolbar
    * */
    public void setNavigationDrawer(Toolbar mToolbar, Context mContext, String mActivityName) {
        // Same as the two-argument overload, but shows the given title in place of the manifest
        // label.
        TextView toolbar_title = (TextView) mToolbar.findViewById(R.id.txtToolbarTitle);
        toolbar_title.setText(mActivityName);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /*
      set the Navigation Header values in the drawer
    * */
    public void setNavigationDrawer(NavigationView mNavigationView, DrawerLayout mDrawerLayout,
                                    Toolbar mToolbar, final int navigationID, Context mContext) {
        // Drawer variant: inflates the user header, builds the menu model, binds the adapter,
        // expands the group at navigationID, and wires the clicks and the drawer toggle.
        // navigationID should be a valid group index for the current layout, for example 0 to 8
        // for a parent or 0 to 10 for school staff.
        try {
            // Kept in a field because redirect closes this drawer before starting the next screen.
            this.mDrawerLayout = mDrawerLayout;
            TextView toolbar_title = (TextView) mToolbar.findViewById(R.id.txtToolbarTitle);
            addNavHeaderLayout(mNavigationView);
            toolbar_title.setText(getActivityName(mContext));
            setSupportActionBar(mToolbar);
            // The menu list is found in the activity's own layout, not inside the NavigationView
            // passed in, so every layout that uses this overload needs a view with this id.
            expandableList = (ExpandableListView) findViewById(R.id.navigationmenu);
            // Must run before the adapter is created, because the adapter is given references to
            // the header list and child map that this call builds.
            prepareListData();
            mMenuAdapter = new ExpandableListAdapter(this, mDrawerLayout, listDataHeader, listDataChild, expandableList);
            // setting list adapter
            expandableList.setAdapter(mMenuAdapter);
            // Screens started through redirect receive their own group index as navigationID, so
            // the drawer opens with the tapped group already expanded.
            expandableList.expandGroup(navigationID);

            // divider true for expandable list
            expandableList.setChildDivider(getResources().getDrawable(R.color.colorWhite));
            expandableList.setDivider(getResources().getDrawable(R.color.colorWhite));
            // For header
            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // A header with a target class navigates directly. A header without one is
                    // matched by its title, and only the text Go Back triggers an action,
                    // resetting the school session. That title comes from a string resource, so
                    // its text must read exactly Go Back. Returning false lets the list still
                    // expand or collapse the group.
                    try {
                        ExpandedMenuModel mExpandedMenu = listDataHeader.get(groupPosition);
                        Class clsName = mExpandedMenu.getClassName();
                        String title = mExpandedMenu.getTitle();
                        if(clsName != null){
                            // An empty type is passed because a header never carries a Type; the
                            // class branch in redirect is the one taken.
                            redirect(clsName,groupPosition,"");
                        }else{
                            switch (title){
                                case "Go Back" :
                                    resetSession();
                                    break;

                                default:
                                    break;
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // To open specific child
            expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    try {
                        // Looks the child up by header object and then by child index, the same
                        // way the adapter's getChild does.
                        JSONObject childJson = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                        // Entries added with a null class have no ClassName key, because
                        // JSONObject.put with a null value removes the mapping. opt then returns
                        // null, and redirect falls through to the Type switch.
                        Class clsName = (Class) childJson.opt("ClassName");
                        String type = childJson.getString("Type");
                        redirect(clsName,groupPosition,type);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false leaves the click unconsumed, so the list keeps its default
                    // child-click handling.
                    return false;
                }
            });

            //Setting custom navigation bar
            ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View v) {
                    try {
                        super.onDrawerClosed(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDrawerOpened(View v) {
                    try {
                        super.onDrawerOpened(v);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
            // Calling syncState after registering the listener makes the icon match the drawer's
            // current position.
            mActionBarDrawerToggle.syncState();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //to redirect to the specified class when a menu option is clicked
    private void redirect(Class clsName,int groupPos,String type){
        try {
            // With a class given, the target is started unless its simple name equals the current
            // activity's. For example, tapping Calendar while on KaHOCalendarActivity does nothing
            // and the drawer stays open. Without a class, type chooses the action: switchToKid
            // shows the kid picker, Logout logs out, and any other value does nothing.
            if (clsName != null) {
                if (!clsName.getSimpleName().equals(mContext.getClass().getSimpleName())) {
                    Intent intent = new Intent(KaHOActivity.this, clsName);
                    mDrawerLayout.closeDrawer(Gravity.START);
                    // Passes the tapped group index so that the new screen can expand the same
                    // group when it calls setNavigationDrawer.
                    intent.putExtra("navigationID", groupPos);
                    startActivity(intent);
                    KaHOUtility.startAnimation(mContext);
                }
            } else {
                // A string switch needs a non-null type. Child entries always carry one, either
                // empty or set explicitly, and group clicks reach this point only with a class.
                switch (type) {
                    case "switchToKid":
                        mSelKidDialog = new KaHOSwitchToKidFragment();
                        // The dialog is retained across configuration changes and can be
                        // cancelled. This activity is registered as its click listener, so its
                        // callbacks land in OnIntentData and OnUploadBtnClick.
                        mSelKidDialog.setRetainInstance(true);
                        mSelKidDialog.setCancelable(true);
                        mSelKidDialog.mBtnClickListener = this;
                        mSelKidDialog.show(mFragmentManager, "attachDialog");
                        break;
                    case "Logout":
                        logout();
                        break;
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /*
    Creating list as per user
    * */
    private void prepareListData() {
        // Rebuilds both collections from scratch and picks one of four layouts: parent with a
        // school code (9 groups), other users with a school code (11), no school code with an
        // active session (10), and no school code without a session (6). Each add call receives
        // the index its header will occupy, and addChildMenu relies on that index.
        try {
            listDataHeader = new ArrayList<>();
            listDataChild = new HashMap<>();
            String schoolCode = KaHOAppController.getLoggedInUserSchoolCode();
            // Any non-empty code selects the school layouts here, while addDashboardMenu also
            // treats the literal text null as having no school.
            if(schoolCode.length() > 0){
                    if(KaHOAppController.getLoggedInUserType().equals("PARENT")){

                        addDashboardMenu(0);

                        addStudentEngagementMenu(1);

                        addAboutKidMenu(2);

                        addStudentMCQMenu(3);

                        addStudentResourcesMenu(4);

                        addGalleryMenu(5);

                        addCommunicationMenu(6);

                        addCalendarMenu(7);

                        addParentSettingsMenu(8);
                    }else{

                            addDashboardMenu(0);

                            addActivitiesMenu(1);

                            addMiddayMealMenu(2);

                            addFacilityMenu(3);

                            addAcademicMenu(4);

                            addCommunicationMenu(5);

                            addGalleryMenu(6);

                            addCalendarMenu(7);

                            addQualityMenu(8);

                            addMyDataMenu(9);

                            addSettingsMenu(10);

                        }
            }else{
                // The session flag is a static controller field; resetSession clears it after the
                // server confirms.
                if(KaHOAppController.mIsSchoolSessionSet){
                    addDashboardMenu(0);

                    addSessionActivitiesMenu(1);

                    addMiddayMealMenu(2);

                    addSessionFacilities(3);

                    addSessionLRMenu(4);

                    addGalleryMenu(5);

                    addCalendarMenu(6);

                    addSessionMyDataMenu(7);

                    addAnalysisMenu(8);

                    addSessionGoBack(9);

                }else{
                    // Layout for users with neither a school code nor an active session.
                    addDashboardMenu(0);

                    addEventLog(1);

                    addFacilityDetailMenu(2);

                    addAnnouncement(3);

                    addSettingsMenu(4);

                    addSchools(5);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    Method to add Facility menu for Teacher and Principal
    * */
    private void addFacilityMenu(int headPos){
        // A single header linking straight to the facilities survey screen; both the staff layout
        // and the session layout use this target.
        addMenuHeader(getString(R.string.menu_facility), R.drawable.menu_facility,false,KaHOSchoolFacilitiesSurveyActivity.class,headPos);
    }

    /*
      DM menu
    * */
    private void addAnnouncement(int headPos){
        addMenuHeader(getString(R.string.menu_noticeboard),R.drawable.menu_notice_board,false,KaHODMAnnouncementActivity.class,headPos);
    }

    private void addFacilityDetailMenu(int headPos){
        // Facility header for the no-school layout, which opens the detail screen rather than the
        // survey.
        addMenuHeader(getString(R.string.menu_facility),R.drawable.menu_facility,false,KaHOSchoolFacilitiesDetailActivity.class,headPos);
    }
    /*
    Method to add Facility menu during a school session
    * */
    private void addSessionFacilities(int headPos){
        addMenuHeader(getString(R.string.menu_facility), R.drawable.menu_facility,false,KaHOSchoolFacilitiesSurveyActivity.class,headPos);
    }

    /*
  Method to add Midday Meal menu
  * */
    private void addMiddayMealMenu(int headPos){
        addMenuHeader(getString(R.string.menu_midday_meal), R.drawable.menu_midday_meal,false,KaHOMiddayMealListActivity.class,headPos);
    }

    /*
     Learning Resource
    * */
    private void addSessionLRMenu(int headPos){
        addMenuHeader(getString(R.string.menu_resources), R.drawable.menu_academic,false,KaHOLearningResourcesActivity.class,headPos);
    }

    /*
    Go back from the session
     */
    private void addSessionGoBack(int headPos){
        // The null class makes the group click handler match the title and reset the session
        // instead of navigating.
        addMenuHeader(getString(R.string.menu_go_back),R.drawable.menu_go_back,false,null,headPos);
    }

    private void addDashboardMenu(int headPos){
        // Chooses the dashboard target. With a usable school code, parents get the parent
        // dashboard and everyone else the new dashboard. Without one, an active session also gives
        // the new dashboard, and otherwise the DM dashboard is used. The literal text null counts
        // as no school code.
        String strSchoolcode = KaHOAppController.getLoggedInUserSchoolCode();
        Class cls = null;
        if(!strSchoolcode.equals("null") && strSchoolcode.length() > 0){
            if(KaHOAppController.getLoggedInUserType().equals("PARENT")){
                cls = KaHOParentDashboardActivity.class;
            }else{
                cls = KaHONewDashboardActivity.class ;
            }
        }else if(KaHOAppController.mIsSchoolSessionSet){
            cls = KaHONewDashboardActivity.class;
        }else{
            cls = KaHODMDashboardActivity.class;
        }

        List<JSONObject> list = new ArrayList<>();
        // Only the new dashboard gets sub-entries, chosen by user type. TEACH gets teacher and
        // main (2 children), PRINCIPAL gets head, main and slider (3), and any other type gets
        // main and slider (2).
        if(cls == KaHONewDashboardActivity.class){
            String userType = KaHOAppController.getLoggedInUserType();
            if(userType.equals("TEACH")){
                addJSONObjToList(list, getString(R.string.menu_teacher_dashboard), KaHOTeacherDashboardActivity.class);
            }else if(userType.equals("PRINCIPAL")){
                addJSONObjToList(list, getString(R.string.menu_head_dashboard), KaHOHeadDashboardActivity.class);
            }
            addJSONObjToList(list, getString(R.string.menu_main_dashboard), KaHOMainDashboardActivity.class);
            if(!userType.equals("TEACH")){
                addJSONObjToList(list, getString(R.string.menu_dashboard_slider), KaHODashboardSliderActivity.class);
            }
        }
        // hasChild follows whether any sub-entries were added, so the parent and DM dashboards are
        // plain links. Their empty list is still stored, but it is never read, because
        // getChildrenCount checks the flag first.
        addMenuHeader(getString(R.string.menu_dashboard), R.drawable.menu_dashboard,!list.isEmpty(),cls,headPos);
        addChildMenu(list,headPos);
    }

    private void addActivitiesMenu(int headPos){
        List<JSONObject> list = new ArrayList<>();
        addJSONObjToList(list, getString(R.string.menu_teacher_attendance), KaHOTeacherAttendanceUpdateActivity.class);
        addJSONObjToList(list, getString(R.string.menu_edit_timetable), KaHOUpdateTimeTableListActivity.class);
        addJSONObjToList(list, getString(R.string.menu_engagements), KaHOTeacherEngagementListActivity.class);
        addJSONObjToList(list, getString(R.string.menu_substitutes), KaHOSubstituteListActivity.class);
        addJSONObjToList(list, getString(R.string.menu_class_graph), KaHOMyClassGraphActivity.class);
        addJSONObjToList(list, getString(R.string.menu_subject_graph), KaHOMySubjectGraphActivity.class);
        // The header has no class, so tapping it only expands the group; each of the six children
        // carries its own target screen.
        addMenuHeader("Activities",R.drawable.menu_activities,true,null,headPos);
        addChildMenu(list,headPos);
    }

    /*
     Add Activities Menu
    * */
    private void addSessionActivitiesMenu(int headPos){
        // Session variant with four children: concern and school menu entries take the place of
        // timetable editing, engagements and the graphs.
        List<JSONObject> list = new ArrayList<>();
        addJSONObjToList(list, getString(R.string.menu_teacher_attendance), KaHOTeacherAttendanceUpdateActivity.class);
        addJSONObjToList(list, getString(R.string.menu_concern), KaHOConcernActivity.class);
        addJSONObjToList(list, getString(R.string.menu_school_menu), KaHOSchoolMenuActivity.class);
        addJSONObjToList(list, getString(R.string.menu_substitutes), KaHOSubstituteListActivity.class);
        addMenuHeader("Activities",R.drawable.menu_activities,true,null,headPos);
        addChildMenu(list,headPos);
    }

    private void addQualityMenu(int headPos){
        List<JSONObject> list = new ArrayList<>();
        addJSONObjToList(list, getString(R.string.menu_add_observations), KaHOClassRoomObservationListActivity.class);
        addJSONObjToList(list, getString(R.string.menu_quality_aspects), KaHOQualityAspectListActivity.class);
        addJSONObjToList(list, getString(R.string.menu_quality_checks), KaHOQualityCheckListForUserActivity.class);
        addJSONObjToList(list, getString(R.string.menu_feedback), KaHOFeedbackListActivity.class);
        // Four children, all screens about classroom observations and quality checks.
        addMenuHeader("Quality",R.drawable.menu_quality_aspect,true,null,headPos);
        addChildMenu(list,headPos);
    }

    private void addAcademicMenu(int headPos){
        List<JSONObject> list = new ArrayList<>();

        addJSONObjToList(list, getString(R.string.menu_resources), KaHOLearningResourcesActivity.class);
        addJSONObjToList(list,getString(R.string.menu_school_time_table), KaHOSchoolTimeTableActivity.class);
        addJSONObjToList(list,getString(R.string.menu_evaluations), KaHOStudentEvaluationListActivity.class);
        addJSONObjToList(list,getString(R.string.menu_add_evaluation), KaHOStudentEvaluationAddActivity.class);
        addJSONObjToList(list,getString(R.string.menu_mcq), KaHOMCQActivity.class);
        // Five children; like the other grouped headers here, the title is a literal rather than a
        // string resource.
        addMenuHeader("Academic",R.drawable.menu_academic,true,null,headPos);
        addChildMenu(list,headPos);
    }

    private void addMyDataMenu(int headPos){
        List<JSONObject> list = new ArrayList<>();
        // Only one child, yet still shown as an expandable group because hasChild is true.
        addJSONObjToList(list,getString(R.string.menu_my_attendance),KaHOMyAttendanceCalendarActivity.class);
        addMenuHeader("My Data",R.drawable.menu_my_data,true,null,headPos);
        addChildMenu(list,headPos);
    }

    private void addSessionMyDataMenu(int headPos){
        List<JSONObject> list = new ArrayList<>();
        addJSONObjToList(list,getString(R.string.menu_diary),KaHOTeacherDiaryActivity.class);
        addJSONObjToList(list,getString(R.string.menu_observations),KaHOMyClassroomObservationListActivity.class);
        addMenuHeader("My Data",R.drawable.menu_my_data,true,null,headPos);
        addChildMenu(list,headPos);
    }

    private void addCommunicationMenu(int headPos){
        List<JSONObject> list = new ArrayList<>();
        addJSONObjToList(list,getString(R.string.menu_noticeboard),KaHOAnnouncementActivity.class);
        addJSONObjToList(list,getString(R.string.menu_my_feedback),KaHOMyFeedbackListTabsActivity.class);
        // Parents see noticeboard and feedback (2 children); every other user type also gets
        // approvals and groups (4 children).
        if(!KaHOAppController.getLoggedInUserType().equals("PARENT")){
            addJSONObjToList(list,getString(R.string.menu_approvals),KaHOApprovalActivity.class);
            addJSONObjToList(list,getString(R.string.menu_groups),KaHOGroupActivity.class);
        }
        addMenuHeader("Communication",R.drawable.menu_communication,true,null,headPos);
        addChildMenu(list,headPos);
    }

    private void addCalendarMenu(int headPos){
        addMenuHeader(getString(R.string.menu_calender), R.drawable.menu_calendar,false,KaHOCalendarActivity.class,headPos);
    }

    private void addGalleryMenu(int headPos){
        Class cls = null;
        // Parents get the student gallery and every other user type the general gallery, both as
        // plain links.
        if(KaHOAppController.getLoggedInUserType().equals("PARENT")){
            cls = KaHOStudentGalleryActivity.class;
        }else{
            cls = KaHOGalleryActivity.class;
        }
        addMenuHeader(getString(R.string.menu_gallery), R.drawable.menu_gallery,false,cls,headPos);
    }

    private void addReportMenu(int headPos){
        List<JSONObject> list = new ArrayList<>();
        addJSONObjToList(list,getString(R.string.menu_principal),KaHOPrincipalReportActivity.class);

        addJSONObjToList(list,getString(R.string.menu_teacher),KaHOTeacherReportActivity.class);

        addJSONObjToList(list,getString(R.string.menu_student),KaHOStudentReportActivity.class);
        addMenuHeader(getString(R.string.menu_report),R.drawable.menu_report,true,null,headPos);
        addChildMenu(list,headPos);
    }

    private void addSettingsMenu(int headPos){
        List<JSONObject> list = new ArrayList<>();
        String schoolCode = KaHOAppController.getLoggedInUserSchoolCode();
        // The profile entry depends on school code and type. PARENT gets the parent profile, TEACH
        // and PRINCIPAL the teacher profile, and any other type, or an empty code, gets none. App
        // settings and logout are always added, so the no-school layout shows 2 children and a
        // teacher 4.
        if(schoolCode.length() > 0){
            switch (KaHOAppController.getLoggedInUserType()){
                case "PARENT":
                    addJSONObjToList(list,getString(R.string.menu_profile),KaHOParentProfileActivity.class);
                    break;

                case "TEACH" :
                case "PRINCIPAL" :
                    addJSONObjToList(list,getString(R.string.menu_profile),KaHOTeacherProfileActivity.class);
                    break;
            }
        }

        addJSONObjToList(list,getString(R.string.menu_app_settings),KaHOSettingsActivity.class);

        // A null class plus the type Logout makes redirect call logout for this entry.
        addJSONObjToList(list,getString(R.string.menu_logout),null,"Logout");

        addMenuHeader(getString(R.string.menu_settings),R.drawable.menu_settings,true,null,headPos);
        addChildMenu(list,headPos);
    }

    private void addParentSettingsMenu(int headPos){
        List<JSONObject> list = new ArrayList<>();
        Class cls = null;

        // Only the parent layout calls this method, so the type check resolves to the parent
        // profile.
        if(KaHOAppController.getLoggedInUserType().equals("PARENT")){
            cls = KaHOParentProfileActivity.class;
        }else{
            cls = KaHOTeacherProfileActivity.class ;
        }

        int noOfKids = KaHOAppController.getLoggedInUserInfo().length();

        // Switch kid is offered first only when the user info holds more than one entry. For
        // example, a length of 2 gives four children: switch kid, profile, app settings and
        // logout.
        if(noOfKids > 1){
            addJSONObjToList(list, getString(R.string.menu_switch_kid), null, "switchToKid");
        }
        addJSONObjToList(list,getString(R.string.menu_profile),cls);
        addJSONObjToList(list,getString(R.string.menu_app_settings),KaHOSettingsActivity.class);

        addJSONObjToList(list,getString(R.string.menu_logout),null,"Logout");

        addMenuHeader(getString(R.string.menu_settings),R.drawable.menu_settings,true,null,headPos);

        addChildMenu(list,headPos);
    }

    /*
      Analysis Menu
    * */
    private void addAnalysisMenu(int headPos){
        List<JSONObject> list = new ArrayList<>();
        // Teacher analysis is added only when the controller reports teachers under this user;
        // otherwise the group has just the school entry.
        if(KaHOAppController.getHasTeachersUnderMe()){
            addJSONObjToList(list,getString(R.string.teacher_analysis),KaHOTeacherAnalysisActivity.class);
        }
        addJSONObjToList(list,getString(R.string.school_doing),KaHOSchoolDoingActivity.class);
        addMenuHeader("Analysis",R.drawable.menu_analysis,true,null,headPos);
        addChildMenu(list,headPos);
    }

    private void addStudentMCQMenu(int headPos){
        addMenuHeader(getString(R.string.menu_mcq), R.drawable.menu_mcq,false,KaHOStudentMCQListActivity.class,headPos);
    }

    private void addStudentEngagementMenu(int headPos){
        addMenuHeader("Get Involved", R.drawable.menu_engagement,false,KaHOParentEngagementListActivity.class,headPos);
    }

    private void addStudentResourcesMenu(int headPos){
        addMenuHeader(getString(R.string.menu_resources), R.drawable.menu_resources,false,KaHOLearningResourcesActivity.class,headPos);
    }

    private void addAboutKidMenu(int headPos){
        // The title is built from the selected kid's name when the menu is created, so it shows
        // the kid chosen at the moment the drawer was set up.
        addMenuHeader(KaHOAppController.getSelectedKidName()+"'s Activity", R.drawable.menu_profile,false,KaHOAboutKidActivity.class,headPos);
    }

    private void addJSONObjToList(List<JSONObject> list,String childName,Class clsName){
        try{
            // Child entry with an empty Type, so redirect navigates by the class alone.
            JSONObject child_1 = new JSONObject();
            child_1.put("ChildName",childName);
            child_1.put("ClassName",clsName);
            child_1.put("Type","");
            list.add(child_1);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Variant for action entries: the given type, such as switchToKid or Logout, is what redirect
     * switches on when the class is null.
     */
    private void addJSONObjToList(List<JSONObject> list,String childName,Class clsName,String type){
        try{
            JSONObject child_1 = new JSONObject();
            child_1.put("ChildName",childName);
            child_1.put("ClassName",clsName);
            child_1.put("Type",type);
            list.add(child_1);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void addMenuHeader(String headerName,int headerDrawableID,boolean hasChild,Class clasName,int headerPos){
        // Always appends to the end of listDataHeader and does not read headerPos. The caller's
        // index is only right if headers are added in order 0, 1, 2 and so on.
        ExpandedMenuModel menuHeader = new ExpandedMenuModel();
        menuHeader.setDrawableImg(getResources().getDrawable(headerDrawableID));
        menuHeader.setTitle(headerName);
        menuHeader.setIsHasChild(hasChild);
        menuHeader.setClassName(clasName);
        listDataHeader.add(menuHeader);
    }

    private void addChildMenu(List<JSONObject> object,int headerPos){
        if(object != null) {
            // Uses the header at headerPos as the map key, so it must follow that header's
            // addMenuHeader call. For example, in the staff layout index 5 is Communication, and
            // its list is stored under that header. A null list is skipped.
            listDataChild.put(listDataHeader.get(headerPos), object);
        }
    }

    private void addSchools(int headPos){
        addMenuHeader(getString(R.string.menu_school_list), R.drawable.menu_school,false,KaHOSchoolListActivity.class,headPos);
    }

    private void addEventLog(int headPos){
        addMenuHeader(getString(R.string.menu_event_log), R.drawable.assign_homework,false,KaHOEventLogActivity.class,headPos);
    }

    /**
     * Set Navigation Header Layout in the main activity
     *
     * @param mNavigationView
     */
    private void addNavHeaderLayout(NavigationView mNavigationView) {
        try {
            // Inflates the header layout and appends it to the NavigationView on every call. It
            // then loads the round photo from the stored photo path and passes the user name
            // through checkDescIsEmpty.
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //inflate header layout
            View mNavHeader = mInflater.inflate(R.layout.navigation_header, null, false);
            mNavigationView.addHeaderView(mNavHeader);
            //get instance of views
            KaHOCircularImageView imgUser = (KaHOCircularImageView) mNavHeader.findViewById(R.id.imgUser);
            KaHOTextView txtName = (KaHOTextView) mNavHeader.findViewById(R.id.txtName);
            String photoPath = KaHOAppController.getLoggedInUserPhotoPath();
            LayoutUtility.setNetWorkImage(imgUser, mContext, photoPath);
            ValidateUtility.checkDescIsEmpty(txtName, KaHOAppController.getLoggedInUserName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Destroy the possible context holding variables
     */
    @Override
    protected void onDestroy() {
        // Hides any progress dialog before the activity is torn down, for example one still open
        // from logout.
        KaHOUtility.hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Logging out user and redirect to login page after success response
     */
    private void logout()
    {
        try
        {
            // Offline users only get a toast and stay logged in. Online, the device is first
            // unregistered through unRegisterDeviceFromGCM. The server logout is then sent with
            // user ID, device ID and platform while a progress dialog shows.
            if (KaHOUtility.isConnectedToInternet())
            {
                KaHOUtility.unRegisterDeviceFromGCM(this);

                /*
                 * Logout user at server/
                 */
                final KaHObLogin bLogin = new KaHObLogin();
                //Set logout parameters
                HashMap logOutParms = new HashMap<>();
                logOutParms.put("userID", KaHOAppController.getLoggedInUserID());
                logOutParms.put("Device_ID", KaHOAppController.getUserDeviceID());
                logOutParms.put("Platform_Type", "android");
                KaHOUtility.showProgressDialog(this);
                bLogin.logOut(logOutParms, mContext, new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {

                        // Runs on the server's reply without inspecting it. It hides the dialog,
                        // clears the controller caches and the USERDATA preferences, and then
                        // opens login.
                        KaHOUtility.hideProgressDialog();
                        // Clearing all data from Memory
                        KaHOAppController.clearAllCache();
                        SharedPreferences mSHPRref = mContext.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
                        SharedPreferences.Editor mSHEdit = mSHPRref.edit();
                        mSHEdit.clear();
                        mSHEdit.apply();
                        //Redirecting to Login Screen
                        redirectLogin();
                    }
                });
            } else {
                KaHOUtility.showToast(this, R.string.no_network_message);
            }
        } catch (Exception e) {
            // On failure the progress dialog is hidden, so it is not left showing over the screen.
            KaHOUtility.hideProgressDialog();
            e.getStackTrace();
        }
    }

    /**
     * Redirect to Login Screen
     */
    private void redirectLogin() {
        try {
            Intent intent = new Intent(mContext, KaHOLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            KaHOUtility.startAnimation(mContext);
            // Finishing here removes this screen so that it is not left behind the login screen.
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel All pending Volley request related to the tapped Activity
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            // Runs after super.onStop and uses the same tag that onCreate published, so only
            // requests filed under this screen's name are cancelled.
            KaHOUtility.cancelVolleyRequest(mActivityName);
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showToast(this, R.string.internal_error);
        }
    }

    /**
     * check Network connectivity
     */
    @Override
    protected void onResume() {
        super.onResume();
        /*
        Checking Network Connection
         */
        KaHOUtility.checkNetworkConnectionWithCounter(mContext);
        /*
        Autologin when crash occur
         */
        if(isCrashed){
            // isCrashed stays true for the rest of this instance, so each later resume calls
            // autoLogin again.
            KaHOUtility.autoLogin();
        }
    }


    public void setActivityTag() {
        // Re-publishes the tag captured in onCreate, letting a subclass make itself the current
        // tag again.
        KaHOAppController.setActivityTag(mActivityName);
    }

    /**
     * Handling the press of Back key
     */
    @Override
    public void onBackPressed() {

        // A second press within 2000 ms of the first starts the home screen in a new task. This
        // sends the app to the background without finishing the activity. The flag is not cleared
        // here, so further presses inside that window do the same.
        if (mDoubleBackToExitPressedOnce) {
            Intent mIntent = new Intent(Intent.ACTION_MAIN);
            mIntent.addCategory(Intent.CATEGORY_HOME);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } else {
            this.mDoubleBackToExitPressedOnce = true;
            KaHOUtility.showSnackBar(mContext, R.string.back_btn_clk);

            // The handler is created on the main thread and clears the flag after 2000 ms. For
            // example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show
            // the snackbar twice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDoubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Returns the label of activity set in manifest file
     *
     * @return the activity label, or an empty string if it cannot be read
     */
    public String getActivityName(Context context) {
        String actName = "";
        try {
            ComponentName componentInfo = this.getComponentName();
            // Reads the label of this activity's own component; the context argument only supplies
            // the package manager for the lookup. Any failure, such as a missing component, is
            // swallowed and the empty string is returned.
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentInfo, PackageManager.GET_META_DATA);

            actName = activityInfo.loadLabel(getPackageManager()).toString();
        } catch (Exception e) {
        }
        return actName;
    }
    /*
      Used for setting Selected Menu Item Text color
      * @param MenuItem menuItem (Selected Menu Item)
    * **/
    public void setSelectedMenuColor(MenuItem menuItem) {
        try {
            SpannableString s = new SpannableString(menuItem.getTitle());
            // Colours the entire title with the selected-item colour, with span flags of 0.
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorNavigationItemSelectedText)), 0, s.length(), 0);
            menuItem.setTitle(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     Used for Showing all menu Items
      * @param NavigationView mNavigationView (Navigation View of Activity)
    * **/
    public void showAllMenuItem(NavigationView navigationView, boolean visibility) {
        try {
            Menu menu = navigationView.getMenu();
            // Only top-level items are changed; items inside submenus keep their own visibility.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setVisible(visibility);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
      Used for setting the expandable menu item font
     * @param NavigationView mNavigationView (Navigation View of Activity)
    * **/
    public void setNavigationItemFont(NavigationView mNavigationView) {
        try {
            Menu menu = mNavigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);
                //for applying a font to navigation menu
                SubMenu subMenu = mi.getSubMenu();

                // Submenu items are restyled first and then the item itself, so every item in a
                // two-level menu gets the font; deeper nesting is not visited.
                if (subMenu != null && subMenu.size() > 0) {
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subMenuItem = subMenu.getItem(j);
                        applyFontToSubMenuItem(subMenuItem);
                    }
                }
                applyFontToMenuItem(mi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
      Apply and set font to Menu Items
     * @param MenuItem mi (Menu Item)
    *
    * **/
    public void applyFontToMenuItem(MenuItem mi) {
        String fontPath = getApplicationContext().getString(R.string.kaho_segoeui_regular_font);

        if (mi != null) {
            SpannableString mNewTitle = new SpannableString(mi.getTitle());
            // TypefaceSpan takes a font family name, read here from a string resource, and covers
            // the whole title.
            mNewTitle.setSpan(new TypefaceSpan(fontPath), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(mNewTitle);
        }

    }

    /*
      Set font to Submenu Item of Navigation Bar
     * @param MenuItem mi (SubMenu  Item)
    *
    * **/
    public void applyFontToSubMenuItem(MenuItem mi) {
        String fontPath = getApplicationContext().getString(R.string.kaho_segoeui_regular_font);

        if (mi != null) {
            SpannableString mNewTitle = new SpannableString(mi.getTitle());
            // Same styling as applyFontToMenuItem, applied to one submenu item.
            mNewTitle.setSpan(new TypefaceSpan(fontPath), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(mNewTitle);
        }
    }

    /**
     * Common Expandable list adapter
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<ExpandedMenuModel> mListDataHeader;
        private HashMap<ExpandedMenuModel, List<JSONObject>> mListDataChild;
        ExpandableListView expandList;
        private DrawerLayout drawerLayout;

        public ExpandableListAdapter(Context context, DrawerLayout mDrawerLayout, List<ExpandedMenuModel> listDataHeader,
                                     HashMap<ExpandedMenuModel, List<JSONObject>> listChildData, ExpandableListView mExpandableListView) {
            // Stores references to the activity's header list and child map as given, so it reads
            // the collections that prepareListData filled.
            this.mContext = context;
            this.mListDataHeader = listDataHeader;
            this.mListDataChild = listChildData;
            this.expandList = mExpandableListView;
            this.drawerLayout = mDrawerLayout;

        }

        @Override
        public int getGroupCount() {
            return this.mListDataHeader.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int childCnt = 0;
            ExpandedMenuModel expandHeader = this.mListDataHeader.get(groupPosition);
            // Children are counted only for headers flagged hasChild. A plain link reports 0 even
            // if a list is stored for it, so no rows appear when it is expanded.
            if(expandHeader.getIsHasChild()) {
                childCnt = this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).size();
            }
            return childCnt;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.mListDataHeader.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are simply positions, in line with hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                ExpandedMenuModel headerTitle = (ExpandedMenuModel) getGroup(groupPosition);
                // Reuses the recycled row when one is supplied; otherwise it inflates the header
                // layout without a parent.
                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.listheader, null);
                }

                KaHOTextView lblListHeader = (KaHOTextView) convertView
                        .findViewById(R.id.submenu);
                ImageView headerIcon = (ImageView) convertView.findViewById(R.id.iconimage);
                ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
                lblListHeader.setText(headerTitle.getTitle());
                headerIcon.setImageDrawable(headerTitle.getDrawableImg());
                // The indicator is hidden for plain headers. Its arrow is still set, up when
                // expanded and down when collapsed, so it is correct whenever it shows.
                if (headerTitle.getIsHasChild()) {
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.GONE);
                }
                if (isExpanded) {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.up_scroll));
                } else {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.down_scroll));
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            try {
                JSONObject jsonObject = (JSONObject) getChild(groupPosition, childPosition);

                // ChildName is always present, because both addJSONObjToList variants write it.
                final String childText = jsonObject.getString("ChildName");
                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.list_submenu, null);
                }

                KaHOTextView txtListChild = (KaHOTextView) convertView
                        .findViewById(R.id.submenu);
                txtListChild.setText(childText);
            }catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child is selectable, so onChildClick fires for navigation entries and action
            // entries alike.
            return true;
        }
    }

    /**
     * Required by the listener interface; nothing is done with the returned data here.
     */
    @Override
    public void OnIntentData(Intent data, String type) {

    }

    /**
     * Method for hitting class when clicked on Alert Dialog
     *
     */
    @Override
    public void OnUploadBtnClick(Object obj) {
        try {
            // The object passed back is ignored, and a new parent dashboard is started on top of
            // the current screen.
            openParentDashboard();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openParentDashboard(){
        Intent intent = new Intent(mContext,KaHOParentDashboardActivity.class);
        startActivity(intent);
    }

    /*
    * ************************************************* goBack()***********************************
    * **********************************************************************************************
    * @Description	this method use for a custom event back button create in activity add as per need
    * @Return					return void type value
    * ***********************************************************************************************
    * ************************************************************************************************
    * */
    public void goBack() {
        try {
            // Reports RESULT_CANCELED with an empty intent to the caller and finishes. The fade
            // animation is then set, which has to follow finish to apply to this exit.
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    Reseting the Session
     */
    private void resetSession(){
        // Does nothing unless a school session is active. Otherwise it asks the server to remove
        // the session for the user's code. Only when the reply code is SUC001 does it clear the
        // flag and open the DM dashboard; any other code leaves the flag set and the screen
        // unchanged.
        if(KaHOAppController.mIsSchoolSessionSet){
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("User_Code", KaHOAppController.getLoggedInUserCode());
            KaHObLogin bLogin = KaHObLogin.getKaHObLoginInstance(mContext);
            bLogin.removeSession(hashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    // The reply is cast to JSONObject, so removeSession must hand back that type.
                    JSONObject jsonObject = (JSONObject)viewResponse;
                    jsonObject.optString("msg");
                    jsonObject.optString("cusmsg");
                    if(jsonObject.optString("code").equals("SUC001")){
                        KaHOAppController.mIsSchoolSessionSet = false;
                        Intent intent = new Intent(mContext,KaHODMDashboardActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
