package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.data.KaHODBHelper;
import com.pelmevia.dev.models.ExpandedMenuModel;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

/** What the district tests share: the drawer by title, a district manager's school session, lists, charts and filters. */
abstract class DistrictTestBase extends AppTest {

    /**
     * The app's database helper and event log are statics that outlive one test, so their tables are
     * emptied. Robolectric's SDK has no SMS service, so SmsManager.divideMessage throws: this gives it
     * one that answers every call with its type's default (ShadowSmsManager records what is sent).
     */
    @Before
    public void emptyCachesAndAnSmsService() throws Exception {
        KaHODBHelper.getInstance().getWritableDatabase().delete("tMiddayMeal", null, null);
        KaHODBHelper.getInstance().getWritableDatabase().delete("tFacility", null, null);
        KaHOAppController.mEventLogArr = new JSONArray();

        Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
        Binder binder = new Binder();
        Object service = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[]{sms}, (proxy, m, args) -> {
            Class<?> type = m.getReturnType();
            if (m.getName().equals("asBinder")) return binder;
            return type == int.class ? 0 : type == boolean.class ? false : type == long.class ? 0L : null;
        });
        ShadowServiceManager.addBinderService("isms", sms.asSubclass(IInterface.class), (IInterface) service);
        ShadowServiceManager.setServiceAvailability("isms", true);
    }

    static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** The network is back, and the stand-in answers again (seeded afresh). */
    void goOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        backend = KaHOBackend.start();
    }

    /** The titles of the drawer's groups and entries. */
    static List<String> drawerTitles(Activity home) {
        ExpandableListAdapter adapter = ((ExpandableListView) home.findViewById(R.id.navigationmenu)).getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            titles.add(((ExpandedMenuModel) adapter.getGroup(g)).getTitle());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) titles.add(((JSONObject) adapter.getChild(g, c)).optString("ChildName"));
        }
        return titles;
    }

    /** The district manager signs in and opens a school session on the school at this row of the school list; returns its dashboard. */
    Activity session(int row) throws Exception {
        Activity list = fromDrawer(signIn("anil@district.example", "anil123"), "Schools");
        RecyclerView schools = list.findViewById(R.id.list);
        waitFor(() -> schools.getAdapter().getItemCount() > row);
        tapRow(schools, row);
        Activity dashboard = openNext(list);
        assertTrue(KaHOAppController.mIsSchoolSessionSet);
        return dashboard;
    }

    /** The view of a list's row, scrolled to and waited for. */
    static View row(RecyclerView list, int position) {
        View[] v = new View[1];
        list.scrollToPosition(position);
        waitFor(() -> !list.isLayoutRequested() && (v[0] = list.getLayoutManager().findViewByPosition(position)) != null);
        return v[0];
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** assertShows that names what the screen showed instead. */
    static void assertSees(Activity a, String text) {
        try {
            assertShows(a, text);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not in " + a.getClass().getSimpleName() + ":\n" + texts(a));
        }
    }

    private static Chart<?> chart(View v) {
        return (Chart<?>) v;
    }

    /** A finger lifted at this fraction of the chart's width and height, once the chart has its data. */
    static void tapChart(View chart, float fx, float fy) {
        waitFor(() -> chart.getWidth() > 0 && chart(chart).getData() != null);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, chart.getWidth() * fx, chart.getHeight() * fy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a pie just past where its first slice starts (GraphUtility sets that angle). */
    static void tapFirstSlice(View pie) throws Exception {
        waitFor(() -> pie.getWidth() > 0 && chart(pie).getData() != null);
        Field rotation = PieChart.class.getDeclaredField("mRotationAngle");
        rotation.setAccessible(true);
        double angle = Math.toRadians(rotation.getFloat(pie) + 2);
        float r = Math.min(pie.getWidth(), pie.getHeight()) * 0.35f;
        tapChart(pie, (float) (pie.getWidth() / 2f + r * Math.cos(angle)) / pie.getWidth(),
                (float) (pie.getHeight() / 2f + r * Math.sin(angle)) / pie.getHeight());
    }

    /** The labels of a chart's values. */
    static List<String> labels(View chart) {
        waitFor(() -> chart(chart).getData() != null);
        return chart(chart).getData().getXVals();
    }

    /** The view of the activity's fragment of this class, looked for in every fragment manager. */
    static View fragmentView(FragmentActivity a, Class<?> cls) {
        ArrayDeque<FragmentManager> managers = new ArrayDeque<>();
        managers.add(a.getSupportFragmentManager());
        while (!managers.isEmpty()) {
            for (Fragment f : managers.poll().getFragments()) {
                if (cls.isInstance(f)) return f.getView();
                managers.add(f.getChildFragmentManager());
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The screen's filter menu → date filter dialog → date picker set to the day → Apply. */
    static void filterByDate(FragmentActivity a, Calendar day) {
        shadowOf(a).clickMenuItem(R.id.filter_menu);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog filter = latestDialog();
        long t = SystemClock.uptimeMillis();
        filter.findViewById(R.id.date).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the picker's button answers through a message
        filter.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
