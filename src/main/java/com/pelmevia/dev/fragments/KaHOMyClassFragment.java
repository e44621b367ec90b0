/*
 * Lets the user switch between their own class sections and other sections. Each list is fetched
 * from the server through KaHOBClassSection with an IsMine flag of 1 or 0 and shown as a
 * horizontally scrolling row of buttons. mStrIsMyClass holds the selected tab and is read by the
 * request, the response handler and each button's click. The lists are kept in mMyClassArr and
 * mOtherClassArr, so tab taps can redraw without a new request. Tapping a button stores the chosen
 * section in KaHOAppController and starts KaHOMyClassActivity with request code 200.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOMyClassActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.models.ClassSectionModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOMyClassFragment extends KaHOFragment
{
    private LinearLayout mClassBtnLayout;
    private KaHOTextView mTxtMyClass;
    private JSONArray mMyClassArr;
    private KaHOTextView mTxtOtherClass;
    private JSONArray mOtherClassArr;
    private String mStrIsMyClass;
    private Context mContext;
    private ProgressBar mPBar;
    /**
     * Counts taps on the other-classes tab; it is read only to decide whether that tap fetches.
     */
    private int mOtherClassClk;
    private ArrayList<ClassSectionModel> mClassSectionModelArrList;
    private HorizontalScrollView mHorizontalScrollView;
    private ImageView mNxtImg;
    private ImageView mPrevImg;
    private KaHOIFragmentItemClickListener mListener;
    private LinearLayout mClassLayout;


    public KaHOMyClassFragment()
    {

    }

    @Override
    public void onAttach( Context context )
    {
        // The host context must implement KaHOIFragmentItemClickListener, or this cast throws
        // ClassCastException.
        mListener = (KaHOIFragmentItemClickListener)context;
        // This is looked up in the host activity's views, not in this fragment's; a successful
        // response makes it visible.
        mClassLayout = (LinearLayout)getActivity().findViewById(R.id.clsLayout);
        super.onAttach( context );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_kaho_myclass, container, false );
        mContext= getActivity();

        mPBar = (ProgressBar)view.findViewById( R.id.progress_bar );

        mClassBtnLayout = (LinearLayout) view.findViewById( R.id.classBtnLayout);

        mTxtMyClass = (KaHOTextView)view.findViewById( R.id.txtMyClassLabel);
        mTxtOtherClass =(KaHOTextView)view.findViewById( R.id.txtOtherClass);

        mMyClassArr = new JSONArray();
        mOtherClassArr = new JSONArray();

        // Starts on the own-classes tab, so the first request below sends IsMine=1.
        mStrIsMyClass = "1";
        mOtherClassClk = 0;

        mClassSectionModelArrList = new ArrayList<ClassSectionModel>();

        mHorizontalScrollView =(HorizontalScrollView)view.findViewById( R.id.horizontalScrollView);
        mNxtImg = (ImageView) view.findViewById( R.id.nextImg);
        mPrevImg = (ImageView) view.findViewById( R.id.prevImg);

        mNxtImg.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Each arrow scrolls 150 pixels; HorizontalScrollView.scrollTo clamps to the
                // content range, so repeated taps stop at either end.
                mHorizontalScrollView.scrollTo( mHorizontalScrollView.getScrollX()+150,mHorizontalScrollView.getScrollY());
            }
        } );

        mPrevImg.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                mHorizontalScrollView.scrollTo( mHorizontalScrollView.getScrollX()-150,mHorizontalScrollView.getScrollY());
            }
        } );

        mTxtMyClass.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                mTxtMyClass.setTextColor( mContext.getResources().getColor(R.color.colorLabel) );
                mTxtOtherClass.setTextColor( mContext.getResources().getColor(R.color.colorContent) );
                mStrIsMyClass = "1";
                // Switching back reuses mMyClassArr without a request. If the first response has
                // not arrived yet, the row stays empty until it does, and the handler then draws
                // it because this tab is selected.
                generateClassButtons( mMyClassArr );
            }
        } );

        mTxtOtherClass.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                mTxtOtherClass.setTextColor( mContext.getResources().getColor(R.color.colorLabel) );
                mTxtMyClass.setTextColor( mContext.getResources().getColor(R.color.colorContent) );
                mStrIsMyClass  = "0";

                // The first tap on the other-classes tab fetches from the server, and so does any
                // tap while mOtherClassArr is still empty; otherwise taps reuse mOtherClassArr.
                if( mOtherClassClk == 0 || mOtherClassArr.length() == 0 )
                {
                    getClassSectionListByTeacher();
                }
                else
                {
                    generateClassButtons( mOtherClassArr );
                }

                mOtherClassClk++;
            }
        } );
        mPBar.setVisibility( View.VISIBLE);

        // Initial load for the own-classes tab.
        getClassSectionListByTeacher();

        return view;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    protected void getClassSectionListByTeacher()
    {
        try
        {
            // Clears the current buttons so the row is empty while the request runs.
            mClassBtnLayout.removeAllViews();

            mPBar.setVisibility( View.VISIBLE);
            KaHOBClassSection clsbClassSection = KaHOBClassSection.getKaHObClass( mContext );
            HashMap<String, String> map = new HashMap<String, String>();

            // Captured so the handler knows which tab this request was for, even if the user
            // switches tabs before the response comes back.
            final String isMine = mStrIsMyClass;
            map.put( "IsMine", isMine );

            clsbClassSection.getClassSectionListByUser( map, "ClassSectionListByUser", mContext, new KaHOViewInterface()
            {
                @Override
                public void viewHandler( Object viewResponse )
                {
                    try
                    {
                        JSONObject clsObject = (JSONObject)viewResponse;
                        // getString throws if msg, code or cusmsg is missing. The exception is
                        // caught below, where the progress bar is hidden.
                        String msg = clsObject.getString("msg");
                        String code = clsObject.getString("code");
                        String custome = clsObject.getString("cusmsg");

                        // Hidden before the status check, so a response without success also stops
                        // the spinner but leaves the row empty.
                        mPBar.setVisibility( View.GONE);

                        // Only this msg and code pair counts as success; any other response
                        // changes nothing beyond the spinner.
                        if(msg.equals("Success") && code.equals("SUC001"))
                        {
                            mClassLayout.setVisibility( View.VISIBLE );
                            // The target array is chosen by mStrIsMyClass when the request was
                            // sent; the list is shown only if that tab is still selected.
                            if( isMine.equals("1") )
                            {
                                mMyClassArr = clsObject.getJSONArray( "ClassSectionListByUser" );
                                if( isMine.equals( mStrIsMyClass ) )
                                {
                                    generateClassButtons( mMyClassArr );
                                }
                            }
                            else
                            {
                                mOtherClassArr = clsObject.getJSONArray( "ClassSectionListByUser" );
                                if( isMine.equals( mStrIsMyClass ) )
                                {
                                    generateClassButtons( mOtherClassArr );
                                }
                            }
                        }
                    }
                    catch( Exception e )
                    {
                        mPBar.setVisibility( View.GONE);
                        e.printStackTrace();
                    }
                }
            } );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    private void generateClassButtons( JSONArray arr )
    {
        try
        {
            mClassBtnLayout.removeAllViews();

            // An empty array leaves the row cleared and the arrows as they were.
            if( arr.length() > 0 )
            {
                mClassSectionModelArrList = ClassSectionModel.fromJSON(arr);

                // The arrows show only for three or more sections: 2 sections hide them and 5 show
                // them.
                if(arr.length() < 3){
                    mNxtImg.setVisibility(View.GONE);
                    mPrevImg.setVisibility(View.GONE);
                } else {
                    mNxtImg.setVisibility(View.VISIBLE);
                    mPrevImg.setVisibility(View.VISIBLE);
                }

                for( int i = 0; i < arr.length(); i++ )
                {
                    // Reads the model at the same position as the JSON entry, expecting one model
                    // per entry.
                    ClassSectionModel clsModel = mClassSectionModelArrList.get(i);
                    String classSection = clsModel.mOptionText;

                    LinearLayout btnLayout = LayoutUtility.generateLinearLayout( mContext );
                    // Adds 5 pixels on every side between buttons.
                    btnLayout.setPadding( 5,5,5,5 );
                    KaHOButton button = LayoutUtility.generateButton( mContext, R.color.colorLabel,R.string.kaho_segoeui_light_font,34 );
                    button.setBackgroundResource( R.drawable.view_item_select_effect );
                    button.setText( classSection );
                    button.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            // mStrIsMyClass is read when the button is tapped, so it records the
                            // tab selected at that moment.
                            KaHOAppController.setSeclectedClass( clsModel.mOptionValue,clsModel.mOptionText,mStrIsMyClass );
                            Intent intent = new Intent( getActivity(), KaHOMyClassActivity.class );
                            startActivityForResult( intent, 200 );
                        }
                    } );
                    btnLayout.addView( button );
                    mClassBtnLayout.addView( btnLayout );
                }
            }

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
}
