package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.models.ExpandedMenuModel;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What the district tests share: the drawer by title, a district manager's school session, rows of lists. */
abstract class DistrictTestBase extends AppTest {
    static String today() {
        return new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
    }

    /** The network is back, and the stand-in answers again (seeded afresh). */
    void goOnline() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        backend = com.pelmevia.backend.KaHOBackend.start();
    }

    /**
     * Robolectric's SDK has no SMS service, so SmsManager.divideMessage throws; this gives it one that
     * answers every call with its type's default (its binder for asBinder) (ShadowSmsManager records what is sent).
     */
    @org.junit.Before
    public void smsServiceAndEmptyCaches() throws Exception {
        // The app's database helper and event log are statics that outlive one test.
        com.pelmevia.dev.data.KaHODBHelper.getInstance().getWritableDatabase().delete("tMiddayMeal", null, null);
        com.pelmevia.dev.data.KaHODBHelper.getInstance().getWritableDatabase().delete("tFacility", null, null);
        KaHOAppController.mEventLogArr = new org.json.JSONArray();

        Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
        android.os.Binder binder = new android.os.Binder();
        Object service = java.lang.reflect.Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[]{sms}, (proxy, m, args) -> {
            Class<?> type = m.getReturnType();
            if (m.getName().equals("asBinder")) return binder;
            return type == int.class ? 0 : type == boolean.class ? false : type == long.class ? 0L : null;
        });
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", sms.asSubclass(android.os.IInterface.class), (android.os.IInterface) service);
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability("isms", true);
    }

    /** Taps the drawer entry (a screen group or a child) with this title and opens the screen it starts. */
    static Activity drawer(Activity home, String title) throws Exception {
        ExpandableListView menu = home.findViewById(R.id.navigationmenu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) menu.expandGroup(g);
        for (int pos = menu.getHeaderViewsCount(); pos < menu.getCount(); pos++) {
            long packed = menu.getExpandableListPosition(pos);
            int g = ExpandableListView.getPackedPositionGroup(packed);
            String name = ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                    ? ((ExpandedMenuModel) adapter.getGroup(g)).getTitle()
                    : ((JSONObject) adapter.getChild(g, ExpandableListView.getPackedPositionChild(packed))).optString("ChildName");
            if (!name.equals(title)) continue;
            menu.performItemClick(null, pos, 0);
            Intent next = nextStarted(home);
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The district manager signs in and opens a school session on the school at this row of the school list; returns its dashboard. */
    Activity session(int row) throws Exception {
        Activity list = drawer(signIn("anil@district.example", "anil123"), "Schools");
        RecyclerView schools = list.findViewById(R.id.list);
        waitFor(() -> schools.getAdapter().getItemCount() > row);
        tapRow(schools, row);
        Intent next = nextStarted(list);
        assertTrue(KaHOAppController.mIsSchoolSessionSet);
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** The titles of the drawer's groups and entries. */
    static java.util.List<String> drawerTitles(Activity home) {
        ExpandableListView menu = home.findViewById(R.id.navigationmenu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            titles.add(((ExpandedMenuModel) adapter.getGroup(g)).getTitle());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) titles.add(((JSONObject) adapter.getChild(g, c)).optString("ChildName"));
        }
        return titles;
    }

    /** Lets the app and the stand-in finish what they are doing (for a result that shows as nothing happening). */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The view of a list's row, waited for. */
    static View row(RecyclerView list, int position) {
        View[] v = new View[1];
        list.scrollToPosition(position);
        waitFor(() -> (v[0] = list.getLayoutManager().findViewByPosition(position)) != null);
        return v[0];
    }

    /** A finger lifted at this fraction of the chart's width and height, once the chart has its data. */
    static void tapChart(View chart, float fx, float fy) {
        waitFor(() -> chart.getWidth() > 0 && ((com.github.mikephil.charting.charts.Chart<?>) chart).getData() != null);
        long t = android.os.SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP,
                chart.getWidth() * fx, chart.getHeight() * fy, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A tap on a pie just past where its first slice starts (GraphUtility sets that angle). */
    static void tapFirstSlice(View pie) throws Exception {
        waitFor(() -> pie.getWidth() > 0 && ((com.github.mikephil.charting.charts.Chart<?>) pie).getData() != null);
        java.lang.reflect.Field rotation = com.github.mikephil.charting.charts.PieChart.class.getDeclaredField("mRotationAngle");
        rotation.setAccessible(true);
        double angle = Math.toRadians(rotation.getFloat(pie) + 2);
        float r = Math.min(pie.getWidth(), pie.getHeight()) * 0.35f;
        tapChart(pie, (float) (pie.getWidth() / 2f + r * Math.cos(angle)) / pie.getWidth(),
                (float) (pie.getHeight() / 2f + r * Math.sin(angle)) / pie.getHeight());
    }

    /** The labels of a chart's values. */
    static java.util.List<String> labels(View chart) {
        waitFor(() -> ((com.github.mikephil.charting.charts.Chart<?>) chart).getData() != null);
        return ((com.github.mikephil.charting.charts.Chart<?>) chart).getData().getXVals();
    }

    /** The view of the activity's fragment of this class, looked for in every fragment manager. */
    static View fragmentView(android.support.v4.app.FragmentActivity a, Class<?> cls) {
        java.util.ArrayDeque<android.support.v4.app.FragmentManager> managers = new java.util.ArrayDeque<>();
        managers.add(a.getSupportFragmentManager());
        while (!managers.isEmpty()) {
            for (android.support.v4.app.Fragment f : managers.poll().getFragments()) {
                if (cls.isInstance(f)) return f.getView();
                managers.add(f.getChildFragmentManager());
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** assertShows that names what the screen showed instead. */
    static void assertSees(Activity a, String text) {
        try {
            assertShows(a, text);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not in " + a.getClass().getSimpleName() + ":\n" + texts(a));
        }
    }

    /** The text of a TextView of the activity. */
    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen's filter menu → date filter dialog → date picker set to the day → Apply. */
    static void filterByDate(android.support.v4.app.FragmentActivity a, java.util.Calendar day) {
        org.robolectric.Shadows.shadowOf(a).clickMenuItem(R.id.filter_menu);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog filter = latestDialog();
        View date = filter.findViewById(R.id.date);
        long t = android.os.SystemClock.uptimeMillis();
        date.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        filter.findViewById(R.id.btnSubmit).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Dialog latestDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
