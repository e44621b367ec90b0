/*
 * Builds a support screen with three tappable rows: help, contact and feedback. Help routes by the
 * logged-in user type, to KaHOWelcomeActivity for "PARENT" users or to a fixed web page in the
 * browser for everyone else. Feedback opens KaHOSendFeedbackActivity. Contact shows a cancelable
 * dialog with two number texts, and tapping one hands that text to openDialer. Each launch uses
 * mContext from KaHOFragment, and most handlers catch and print exceptions, so a failed launch
 * leaves the screen unchanged.
 */
package com.pelmevia.dev.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOSendFeedbackActivity;
import com.pelmevia.dev.activities.KaHOWelcomeActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;

public class KaHOSupportFragment extends KaHOFragment
{
    //Widget objects
    private LinearLayout mHelpLayout;
    private LinearLayout mContactLayout;
    private LinearLayout mFeedbackLayout;

    //Override the layout of the class.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_support, container, false);

        try
        {
            // All three rows must exist in fragment_support. A missing id gives null here, the
            // first setOnClickListener below throws, and the catch skips wiring the remaining rows
            // while the view is still returned.
            mHelpLayout = (LinearLayout) view.findViewById(R.id.helpLayout);
            mContactLayout = (LinearLayout) view.findViewById(R.id.contactLayout);
            mFeedbackLayout = (LinearLayout) view.findViewById(R.id.feedbackLayout);



            mHelpLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The comparison is case-sensitive, and only the exact value "PARENT" goes
                        // to the welcome screen; any other type opens the browser. A null type
                        // throws inside the try and nothing opens.
                        if (KaHOAppController.getLoggedInUserType().equals("PARENT"))
                        {
                            Intent intent = new Intent(mContext, KaHOWelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example"));
                            startActivity(browserIntent);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            mContactLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.pop_up_cal_us, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setView(dialogView);
                        builder.setCancelable(true);
                        final KaHOTextView txt1 = (KaHOTextView) dialogView.findViewById(R.id.txt1);
                        final KaHOTextView txt2 = (KaHOTextView) dialogView.findViewById(R.id.txt2);

                        AlertDialog alert = builder.create();
                        alert.show();

                        // The listeners are attached after show, which works because they read the
                        // text only when tapped. The dialog stays open after a tap, since nothing
                        // here dismisses it.
                        txt1.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // The displayed text is passed unchanged, so spaces or dashes in
                                // it reach the dialer as written.
                                String txtNum = txt1.getText().toString();
                                openDialer(txtNum);
                            }
                        });
                        txt2.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                String txtNum = txt2.getText().toString();
                                openDialer(txtNum);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // Unlike the other two rows, this launch has no try, so a failure to start the
            // activity propagates out of the click.
            mFeedbackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(mContext,KaHOSendFeedbackActivity.class);
                    startActivity(intent);
                }
            });


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		return view;
	}

    //User-defined methods
    private void openDialer(String txtNum)
    {
        try
        {
            // Uri.fromParts encodes the number as the scheme-specific part of a tel: URI, so
            // characters such as '#' are escaped instead of being cut off as a fragment.
            // ACTION_DIAL only opens the dialer prefilled and places no call.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", txtNum, null));
            startActivity(phoneIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
