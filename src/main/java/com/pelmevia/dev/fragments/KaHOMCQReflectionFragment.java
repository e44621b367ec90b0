/*
 * Shows reflection results for one multiple-choice question set as two bar charts (per question
 * and per category, one coloured series per class-section) and two student name lists (students to
 * watch and students yet to take). Setup in onCreateView reads the selected item from the fragment
 * arguments and starts a chain of requests: the question-wise chart callback requests the
 * category-wise chart, whose callback requests the watch list, whose callback requests the
 * yet-to-take list. Each step is started from the previous step's callback, so the four loads run
 * one after another rather than in parallel. Tapping a bar in the question chart stores the tapped
 * question and class-section in shared fields, then reruns only the last two steps. All results
 * are held in fields that the adapters and chart listener read later.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.GraphUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObMCQ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOMCQReflectionFragment extends KaHOFragment {

    /**
     * Title view and the headings above the two charts.
     */
    private KaHOTextView mTxtTitle, mTxtQuesWiserTitle, mTxtCatWiseTitle;
    /**
     * Container of the yet-to-take list, shown or hidden by the result of the yet-to-take request.
     */
    private LinearLayout mYetToTakeLayout;
    private LinearLayout mWatchLayout;
    /**
     * Question-wise chart (bars tappable) and category-wise chart (display only).
     */
    private BarChart mBarChartQuestion, mBarChartCategory;
    private ListView mStudentsWatchListView, mStudentYTList;
    private KaHOTextView mTxtSTYetTakeCnt;
    /**
     * Class-section label (class name joined to section name) mapped to its bars, one per
     * question, whose x-index is the question's position in mQuesWiseArr; rebuilt on each question
     * chart load and read by the bar-tap listener.
     */
    private HashMap<String, ArrayList<BarEntry>> mQuesBarEntryMap;
    /**
     * Same layout as mQuesBarEntryMap but with category positions in mCatWiseArr as x-indexes.
     */
    private HashMap<String, ArrayList<BarEntry>> mCatBarEntryMap;
    /**
     * Question records from the last successful question-wise response; the bar-tap listener looks
     * them up by x-index.
     */
    private JSONArray mQuesWiseArr;
    private JSONArray mCatWiseArr;
    /**
     * Last watch-list result; reset to an empty array before each request so a failed response
     * leaves the list empty.
     */
    private JSONArray mSTWatchArr;
    /**
     * Last yet-to-take result, reset the same way before each request.
     */
    private JSONArray mSTTOTakeArr;
    /**
     * Selected item parsed from the "mcqObject" argument string.
     */
    private JSONObject mSelMCQObj;
    /**
     * Topic question id sent with every request; starts from the argument and is replaced by the
     * tapped question's value.
     */
    private String mStrTopicID;
    /**
     * Question id and section code sent with the student list requests; both start empty and are
     * set only by a bar tap that matches a class-section.
     */
    private String mStrQuesID;
    private String mStrSelSAYCode;
    /**
     * Both adapters are created once in onCreateView and later only get new arrays through
     * setData.
     */
    private StudentsToTakeListAdapter mSTTakeAdapter;
    private StudentsToWatchListAdapter mWatchAdapter;


    /**
     * Binds views, parses the selected item, wires the chart tap and list touch handlers, attaches
     * the adapters and starts the request chain. Any failure, including a missing argument or a
     * missing JSON key, is only printed, and the inflated view is still returned with whatever was
     * set up before the failure.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmen_mcq_reflection, container, false);
        try {

            mTxtTitle = (KaHOTextView) view.findViewById( R.id.txtTitle );
            mTxtQuesWiserTitle = (KaHOTextView) view.findViewById( R.id.txtGraph1Heading );
            mTxtCatWiseTitle = (KaHOTextView) view.findViewById( R.id.txtGraph2Heading );
            mYetToTakeLayout = (LinearLayout) view.findViewById(R.id.yetToTakeLayout );
            mWatchLayout = (LinearLayout) view.findViewById(R.id.watchLayout );
            mBarChartQuestion = (BarChart) view.findViewById(R.id.quesRefGraph );
            mBarChartCategory = (BarChart) view.findViewById(R.id.catGraph );
            mStudentsWatchListView = (ListView) view.findViewById(R.id.watchList );
            mStudentYTList = (ListView) view.findViewById(R.id.yetToTakeList );

            // Throws if the fragment was created without arguments or without "mcqObject"; the
            // catch below then leaves the screen partly set up.
            Bundle args = getArguments();
            String strMCQ = args.getString( "mcqObject" );
            mSelMCQObj = new JSONObject( strMCQ );

            mStrTopicID = mSelMCQObj.getString("Topic_Question_ID");
            String strTitle = mSelMCQObj.getString("Title");
            ValidateUtility.checkDescIsEmpty( mTxtTitle, strTitle );

            // Must run before the adapters are built, because they are given the arrays this
            // creates and call length() on them.
            initialiseView();

            // On a tap, e.getXIndex() is the question position i used when the bars were built,
            // and dataSetIndex picks the class-section series.
            mBarChartQuestion.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    try
                    {
                        JSONObject selJsonObject = mQuesWiseArr.getJSONObject( e.getXIndex() );
                        mStrTopicID = selJsonObject.getString( "Topic_Question_ID" );
                        mStrQuesID = selJsonObject.getString( "Question_ID" );
                        // The key list and the chart series both come from iterating the same
                        // unchanged HashMap, so position dataSetIndex in this list is the label of
                        // the tapped series.
                        ArrayList<String> strArrKeys = new ArrayList<>( mQuesBarEntryMap.keySet() );
                        // For example, tapping the second series of Q3 reads mQuesWiseArr[2] and
                        // takes the second key, say "5B".
                        String strSelClsSec = strArrKeys.get( dataSetIndex );
                        JSONArray strSecAYArr = selJsonObject.getJSONArray( "Section_AY_Code" );

                        for( int j = 0; j < strSecAYArr.length(); j++ )
                        {
                            JSONObject sayCodeObj = strSecAYArr.getJSONObject( j );
                            String strClsName = sayCodeObj.getString( "Class_Name" );
                            String strSecName = sayCodeObj.getString( "Section_Name" );
                            // Class name and section name are joined with no separator, the same
                            // way the chart keys are built, so "5" and "B" give "5B".
                            String strClsSec = strClsName + strSecName;

                            if( strSelClsSec.equals( strClsSec ) )
                            {
                                mStrSelSAYCode = sayCodeObj.getString( "Section_AY_Code" );
                                getStudentsToWatchList();
                                // Stops at the first matching section; if none matches, the topic
                                // and question ids are already updated but no list is reloaded.
                                return;
                            }
                        }
                    }
                    catch( Exception e1 )
                    {
                        e1.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected() {}
            });

            // Asking the parent not to intercept touches lets this list scroll inside its
            // scrolling parent; returning false leaves normal list handling of the event in place.
            mStudentsWatchListView.setOnTouchListener( new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    v.getParent().requestDisallowInterceptTouchEvent( true );
                    return false;
                }
            } );

            LayoutUtility.setListViewHeightBasedOnChildren( mStudentsWatchListView );

            mStudentYTList.setOnTouchListener( new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    v.getParent().requestDisallowInterceptTouchEvent( true );
                    return false;
                }
            } );

            LayoutUtility.setListViewHeightBasedOnChildren( mStudentYTList );

            // Both adapters start with the watch array, which is still empty here; the yet-to-take
            // adapter gets its own array later through showSTTakeList.
            mWatchAdapter = new StudentsToWatchListAdapter( mSTWatchArr );
            mStudentsWatchListView.setAdapter( mWatchAdapter );
            mSTTakeAdapter = new StudentsToTakeListAdapter( mSTWatchArr );
            mStudentYTList.setAdapter( mSTTakeAdapter );

            // Starts the chain: question chart, then category chart, then watch list, then
            // yet-to-take list.
            getQuestionWiseRefGraph();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Gives every result array a non-null empty value and clears the tap selection, so the
     * adapters and the first student requests work before any response has arrived.
     */
    private void initialiseView()
    {
        mQuesWiseArr = new JSONArray();
        mCatWiseArr = new JSONArray();
        mSTWatchArr = new JSONArray();
        mSTTOTakeArr = new JSONArray();
        mStrSelSAYCode = "";
        mStrQuesID = "";
    }

    /**
     * Requests question-wise reflection for mStrTopicID and draws the question chart from it.
     */
    public void getQuestionWiseRefGraph()
    {
        try
        {
            HashMap< String, Object > inputParam = new HashMap<>();
            inputParam.put( "TopicQuestion_ID", mStrTopicID );

            KaHObMCQ.getKaHObMCQ( mContext ).getMCQQuestionWiseReflection(inputParam, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject jsonObject = (JSONObject) viewResponse;
                    try
                    {
                        String strMsg = jsonObject.getString( "msg" );
                        // The value is discarded, but getString throws if "cusmsg" is absent,
                        // which skips the rest of this callback and stops the chain.
                        jsonObject.getString( "cusmsg" );

                        // Only the exact text "Success" updates the chart; any other message
                        // leaves the previous chart and mQuesWiseArr in place.
                        if( strMsg.equals( "Success" ) )
                        {
                            JSONArray jsonArr = jsonObject.getJSONArray( "GetQuestionwiseReflection" );
                            // Only the first element of the response array is used; its
                            // "Question_ID" array holds one record per question.
                            JSONObject finalObj = jsonArr.getJSONObject( 0 );
                            mQuesWiseArr = finalObj.getJSONArray( "Question_ID" );
                            processQuestionBarChart( mQuesWiseArr );
                        }
                        // Runs whether or not the request succeeded, so later steps still load
                        // after a non-success message.
                        getCategoryWiseRefGraph();
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests category-wise reflection for mStrTopicID, draws the category chart, then continues
     * the chain with the watch list.
     */
    public void getCategoryWiseRefGraph()
    {
        try
        {
            HashMap< String, Object > inputParam = new HashMap<>();
            inputParam.put( "TopicQuestion_ID", mStrTopicID );

            KaHObMCQ.getKaHObMCQ( mContext ).getMCQCategoryWiseGraph( inputParam, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject jsonObject = (JSONObject) viewResponse;
                    try
                    {
                        String strMsg = jsonObject.getString( "msg" );
                        jsonObject.getString( "cusmsg" );

                        if( strMsg.equals( "Success" ) )
                        {
                            JSONArray jsonArr = jsonObject.getJSONArray( "GetCategorywiseReflection" );
                            JSONObject finalObj = jsonArr.getJSONObject( 0 );
                            // The "LookUp_Code" array holds one record per category, each with a
                            // "Description" label and per-section values.
                            mCatWiseArr = finalObj.getJSONArray( "LookUp_Code" );
                            processCategoryBarChart( mCatWiseArr );
                        }
                        // Runs after any message text, as long as parsing above did not throw.
                        getStudentsToWatchList();
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests the students to watch for the current topic, section and question, refreshes that
     * list, then loads the yet-to-take list.
     */
    public void getStudentsToWatchList()
    {
        try
        {
            // Reset first so a non-success response shows an empty list instead of the previous
            // result.
            mSTWatchArr = new JSONArray();
            HashMap< String, Object > inputParam = new HashMap<>();
            inputParam.put( "TopicQuestion_ID", mStrTopicID );
            // Before any bar tap these two values are the empty strings set in initialiseView.
            inputParam.put( "Section_AY_Code", mStrSelSAYCode );
            inputParam.put( "Question_ID", mStrQuesID );

            KaHObMCQ.getKaHObMCQ( mContext ).getStudentWatchForMCQ( inputParam, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject jsonObject = (JSONObject) viewResponse;
                    try
                    {
                        String strMsg = jsonObject.getString( "msg" );
                        jsonObject.getString( "cusmsg" );

                        if( strMsg.equals( "Success" ) )
                        {
                            mSTWatchArr = jsonObject.getJSONArray( "GetMCQStudentsToWatch" );
                        }
                        // The list is refreshed before the next request starts, so the watch list
                        // appears without waiting for the yet-to-take response.
                        showSTWatchList();
                        getStudentsYetToTakeList();
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests students who have not yet taken the item for the current topic and section, then
     * shows or hides that section.
     */
    public void getStudentsYetToTakeList()
    {
        try
        {
            // Reset first so a failed response leaves the adapter with an empty array.
            mSTTOTakeArr = new JSONArray();
            HashMap< String, Object > inputParam = new HashMap<>();
            inputParam.put( "TopicQuestion_ID", mStrTopicID );
            inputParam.put( "Section_AY_Code", mStrSelSAYCode );

            KaHObMCQ.getKaHObMCQ( mContext ).getStudentsYetToTakeMCQ( inputParam, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject jsonObject = (JSONObject) viewResponse;
                    try
                    {
                        String strMsg = jsonObject.getString( "msg" );
                        jsonObject.getString( "cusmsg" );

                        // Success shows the section and stores the names; any other message hides
                        // the whole section, though the adapter still receives the empty array.
                        if( strMsg.equals( "Success" ) )
                        {
                            mYetToTakeLayout.setVisibility( View.VISIBLE );
                            mSTTOTakeArr = jsonObject.getJSONArray( "GetMCQStudentsYetToTake" );
                        }
                        else
                        {
                            mYetToTakeLayout.setVisibility( View.GONE );
                        }
                        // Called in both branches so the adapter always gets the current array.
                        showSTTakeList();
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns question records into grouped bars: x labels are Q1, Q2, and so on, and each
     * class-section becomes one coloured series. For example, Q1 with 5A reflection "3" and 5B
     * "4", then Q2 with 5A "2", gives labels [Q1, Q2], series 5A with bars (3 at x=0, 2 at x=1)
     * and series 5B with one bar (4 at x=0).
     */
    private void processQuestionBarChart( JSONArray quesArr )
    {
        try
        {
            ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
            ArrayList<String> labels = new ArrayList<String>();
            this.mQuesBarEntryMap = new HashMap<String, ArrayList<BarEntry>>();

            // A question whose record fails to parse is skipped after its label is added or not,
            // depending on where the failure happens, and the loop moves to the next question.
            for( int i = 0; i < quesArr.length(); i++ )
            {
                try
                {
                    JSONObject jsonData = quesArr.getJSONObject( i );
                    // Labels are numbered from position, not from any id in the record, so the
                    // first question is "Q1".
                    String strQuestion = "Q"+String.valueOf( ( i + 1 ) );
                    JSONArray jsonSecAC = jsonData.getJSONArray("Section_AY_Code");

                    // The label is added before the section values are read, so a question with no
                    // sections still gets an x position.
                    labels.add( strQuestion );

                    for( int j = 0; j < jsonSecAC.length(); j++ )
                    {
                        JSONObject jsonObj = jsonSecAC.getJSONObject( j );
                        String strCName = jsonObj.getString( "Class_Name" );
                        String strSName = jsonObj.getString( "Section_Name" );
                        String strRef = jsonObj.getString( "Reflection" );
                        String strCS = strCName + strSName;
                        ArrayList<BarEntry> classValues;

                        // The first question that lists a class-section creates its entry list.
                        // Later questions append to the list already stored under the same key.
                        if( !mQuesBarEntryMap.containsKey( strCS ) )
                        {
                            classValues = new ArrayList<BarEntry>();
                        }
                        else
                        {
                            classValues = mQuesBarEntryMap.get( strCS );
                        }

                        // Float.parseFloat throws NumberFormatException, which is not caught by
                        // the JSONException handler here, so a non-numeric reflection aborts the
                        // whole chart build at the outer catch.
                        classValues.add( new BarEntry( Float.parseFloat( strRef ), i ) );
                        mQuesBarEntryMap.put( strCS, classValues );

                    }
                }
                catch( JSONException e )
                {
                    e.printStackTrace();
                }
            }

            // One series per class-section key, in HashMap iteration order; the bar-tap listener
            // relies on that same order.
            Iterator it = mQuesBarEntryMap.entrySet().iterator();
            int iCnt = 0;
            // Colours are taken by series position, so the first series gets the first colour of
            // the returned list.
            ArrayList< Integer > colors = GraphUtility.AddColor( mContext );
            while (it.hasNext())
            {
                // Declare a Map Entry
                Map.Entry pair = (Map.Entry) it.next();

                // Get the bar entries from the pair
                ArrayList< BarEntry > bEntry = (ArrayList)pair.getValue();

                // Get Class&Section
                String strCS = pair.getKey().toString();

                // The series label is the class-section key, which is also what the tap listener
                // compares against.
                BarDataSet b1 = new BarDataSet( bEntry, strCS );

                b1.setColor( colors.get( iCnt ) );

                barDataSets.add( b1 );

                iCnt++;
            }

            // The chart is replaced in full and redrawn, not merged with earlier data.
            BarData lSubjectValue = new BarData( labels, barDataSets );
            mBarChartQuestion.setData( lSubjectValue );
            GraphUtility.setBarChartStyle( mBarChartQuestion, mContext );
            mBarChartQuestion.invalidate();

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the category chart the same way as the question chart, with each category's
     * "Description" as its x label instead of a generated Q number.
     */
    private void processCategoryBarChart( JSONArray catArr )
    {
        try
        {
            ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
            ArrayList<String> labels = new ArrayList<String>();
            this.mCatBarEntryMap = new HashMap<String, ArrayList<BarEntry>>();

            for( int i = 0; i < catArr.length(); i++ )
            {
                try
                {
                    JSONObject jsonData = catArr.getJSONObject( i );
                    // The description is read before the sections, so a record missing
                    // "Description" adds no label and none of its bars.
                    String strCat = jsonData.getString( "Description" );
                    JSONArray jsonSecAC = jsonData.getJSONArray("Section_AY_Code");

                    labels.add( strCat );

                    for( int j = 0; j < jsonSecAC.length(); j++ )
                    {
                        JSONObject jsonObj = jsonSecAC.getJSONObject( j );
                        String strCName = jsonObj.getString( "Class_Name" );
                        String strSName = jsonObj.getString( "Section_Name" );
                        String strRef = jsonObj.getString( "Reflection" );
                        String strCS = strCName + strSName;
                        ArrayList<BarEntry> classValues;

                        // Same rule as the question chart: the first category that lists a
                        // class-section creates its entry list, and later categories append under
                        // the same class-section key.
                        if( !mCatBarEntryMap.containsKey( strCS ) )
                        {
                            classValues = new ArrayList<BarEntry>();
                        }
                        else
                        {
                            classValues = mCatBarEntryMap.get( strCS );
                        }

                        // The x-index is the category position i, matching the label added for
                        // this record.
                        classValues.add( new BarEntry( Float.parseFloat( strRef ), i ) );
                        mCatBarEntryMap.put( strCS, classValues );

                    }
                }
                catch( JSONException e )
                {
                    e.printStackTrace();
                }
            }

            // Series order follows HashMap iteration, as in the question chart; this chart has no
            // tap handling that depends on it.
            Iterator it = mCatBarEntryMap.entrySet().iterator();
            int iCnt = 0;
            ArrayList< Integer > colors = GraphUtility.AddColor( mContext );
            while (it.hasNext())
            {
                // Declare a Map Entry
                Map.Entry pair = (Map.Entry) it.next();

                // Get the bar entries from the pair
                ArrayList< BarEntry > bEntry = (ArrayList)pair.getValue();

                // Get Class&Section
                String strCS = pair.getKey().toString();

                BarDataSet b1 = new BarDataSet( bEntry, strCS );

                b1.setColor( colors.get( iCnt ) );

                barDataSets.add( b1 );

                iCnt++;
            }

            // Replaces the whole category chart and redraws it.
            BarData lSubjectValue = new BarData( labels, barDataSets );
            mBarChartCategory.setData( lSubjectValue );
            GraphUtility.setBarChartStyle( mBarChartCategory, mContext );
            mBarChartCategory.invalidate();

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Points the watch adapter at the newest array; notifyDataSetChanged is needed because setData
     * only swaps the reference.
     */
    private void showSTWatchList()
    {
        try
        {
            this.mWatchAdapter.setData( this.mSTWatchArr );
            this.mWatchAdapter.notifyDataSetChanged();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as showSTWatchList but for the yet-to-take adapter and array.
     */
    private void showSTTakeList()
    {
        try
        {
            this.mSTTakeAdapter.setData( this.mSTTOTakeArr );
            this.mSTTakeAdapter.notifyDataSetChanged();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Caches the name view on each row so recycled rows skip findViewById; both adapters use it
     * with the same row layout.
     */
    public static class ViewHolder
    {
        public KaHOTextView mTxtName;
    }

    /**
     * Lists students to watch by "Student_Name", one row per element of the current JSON array.
     */
    public class StudentsToWatchListAdapter extends BaseAdapter
    {
        public JSONArray mJSONArr;

        public StudentsToWatchListAdapter( JSONArray jsonArr )
        {
            this.mJSONArr = jsonArr;
        }

        /**
         * Only replaces the array; the caller must notify the list for rows to change.
         */
        public void setData( JSONArray jsonArr )
        {
            this.mJSONArr = jsonArr;
        }

        @Override
        public int getCount()
        {
            // Row count follows the array length, so an empty array shows no rows.
            return mJSONArr.length();
        }

        @Override
        public Object getItem( int position )
        {
            // Items and ids are not used; rows are built straight from the array by position.
            return null;
        }

        @Override
        public long getItemId( int position )
        {
            return 0;
        }


        /**
         * Reuses convertView when the list offers one, inflating the row layout only for new rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent )
        {
            View listView = convertView;
            ViewHolder listViewHolder;

            // A recycled row already carries its holder as its tag, so only new rows need the
            // lookup.
            if( null == listView )
            {
                LayoutInflater lvInflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                listView = lvInflater.inflate( R.layout.template_mcq_reflection_list, null );
                listViewHolder = new ViewHolder();
                listViewHolder.mTxtName = (KaHOTextView) listView.findViewById( R.id.txtName );
                listView.setTag( listViewHolder );
            }
            else
            {
                listViewHolder = (ViewHolder) listView.getTag();
            }

            try
            {
                // A missing object or name is caught below and the row is still returned.
                String strName = this.mJSONArr.getJSONObject( position ).getString( "Student_Name" );
                ValidateUtility.checkDescIsEmpty( listViewHolder.mTxtName, strName );
            }
            catch( Exception e )
            {
                // Errors are logged only when Const.__DEBUG is set; otherwise they are silent.
                if( Const.__DEBUG ) { Log.d("Exception : ", e.getMessage()); }
            }

            return listView;
        }
    }

    /**
     * Lists students yet to take, built the same way as the watch adapter from its own array.
     */
    public class StudentsToTakeListAdapter extends BaseAdapter
    {
        public JSONArray mJSONArr;

        public StudentsToTakeListAdapter( JSONArray jsonArr )
        {
            this.mJSONArr = jsonArr;
        }

        public void setData( JSONArray jsonArr )
        {
            this.mJSONArr = jsonArr;
        }

        @Override
        public int getCount()
        {
            // Row count is the array length, so an empty result shows no rows.
            return mJSONArr.length();
        }

        @Override
        public Object getItem( int position )
        {
            return null;
        }

        @Override
        public long getItemId( int position )
        {
            return 0;
        }

        /**
         * Same row reuse and holder lookup as the watch adapter, with the same row layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent )
        {
            View listView = convertView;
            ViewHolder listViewHolder;

            if( null == listView )
            {
                LayoutInflater lvInflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                listView = lvInflater.inflate( R.layout.template_mcq_reflection_list, null );
                listViewHolder = new ViewHolder();
                listViewHolder.mTxtName = (KaHOTextView) listView.findViewById( R.id.txtName );
                listView.setTag( listViewHolder );
            }
            else
            {
                listViewHolder = (ViewHolder) listView.getTag();
            }

            try
            {
                // Reads "Student_Name" at this position; a failure is handled like the watch
                // adapter, logged only in debug builds.
                String strName = this.mJSONArr.getJSONObject( position ).getString( "Student_Name" );
                ValidateUtility.checkDescIsEmpty( listViewHolder.mTxtName, strName );
            }
            catch( Exception e )
            {
                if( Const.__DEBUG ) { Log.d("Exception : ", e.getMessage()); }
            }

            return listView;
        }
    }

}
