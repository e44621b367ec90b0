/*
 * Shows one calendar entry, either an event or a meeting, from a JSON string passed in the
 * fragment arguments. onCreateView reads the "SelectedObj" JSON and "Type", adds a tag-view child
 * fragment when tags exist, and then fills the text fields for the entry's type. Events also show
 * their attachments through a file-view child fragment. Both child fragments are added only when
 * no fragment with the same tag already exists in the child manager.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.ValidateUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOCalendarDetailFragment extends KaHOFragment {
    /**
     * Parsed from the "SelectedObj" argument; both detail methods read their keys from it.
     */
    private JSONObject mCalendarObj;
    private FragmentManager mFragmentManager;
    /**
     * Only the exact value "Events" selects the event layout; any other value is treated as a
     * meeting.
     */
    private String mStrType;
    private KaHOTextView mTxtTitle, mTxtDesc, mTxtInvitees, mTxtStartTime, mTxtEndTime, mTxtLocation;
    private KaHOTextView mTxtOrganizer;
    private LinearLayout mLocationLayout, mAttachmentLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_detail,container, false);

        try {
            mTxtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
            mTxtDesc = (KaHOTextView) view.findViewById(R.id.txtDesc);
            mTxtStartTime = (KaHOTextView) view.findViewById(R.id.txtStartTime);
            mTxtInvitees = (KaHOTextView) view.findViewById(R.id.txtInvitees);
            mTxtEndTime = (KaHOTextView) view.findViewById(R.id.txtEndTime);
            mTxtLocation = (KaHOTextView) view.findViewById(R.id.txtLocation);
            mTxtOrganizer = (KaHOTextView) view.findViewById(R.id.txtOrganizer);
            mLocationLayout = (LinearLayout) view.findViewById(R.id.locationLayout);
            mAttachmentLayout = (LinearLayout) view.findViewById(R.id.attachmentLayout);

            // Child fragments go into the child manager, so the findFragmentByTag checks below see
            // those added by an earlier view of this fragment.
            mFragmentManager = getChildFragmentManager();

            Bundle bundle = this.getArguments();
            // A missing argument or invalid JSON throws here, and the outer catch leaves every
            // field of the returned view unfilled.
            mCalendarObj = new JSONObject(bundle.getString("SelectedObj"));
            mStrType = bundle.getString("Type");

            // Check if there are any tags that have been added to the selected object
            // If Tags for this object are found, display the tags using a fragment
            String tags = mCalendarObj.getString("Tags");
            // Tags are skipped when empty or when holding the text "null". They are also skipped
            // when a tag fragment already exists, so a recreated view does not add a second one.
            if (!tags.equals("") && !tags.equals("null")
                    && mFragmentManager.findFragmentByTag("viewTagFragment") == null) {
                Bundle vBundle = new Bundle();
                vBundle.putString("Selected_Tags", tags);

                KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
                mTagFragment.setArguments(vBundle); // Set the tags to the fragment
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.tagsFrameLayout, mTagFragment, "viewTagFragment");
                transaction.commit();
            }

            if (mStrType.equals("Events")) {
                mLocationLayout.setVisibility(View.GONE);
                showEventDetail(); // Show all the details belonging to events
            } else {
                mAttachmentLayout.setVisibility(View.GONE);
                showMeetingDetail();    // Show all the details belonging to Meetings
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Text fields are filled in order; the first missing key throws JSONException and stops both
     * the remaining fields and the attachment step.
     */
    private void showEventDetail() {
        try {
            // optJSONArray gives null when the key is absent or not an array, which hides the
            // attachment area below.
            JSONArray attachmentArr = mCalendarObj.optJSONArray("Attachment_XML");
            ValidateUtility.checkEmptyString(mTxtTitle, mCalendarObj.getString("Event_Short_Description"));
            ValidateUtility.checkEmptyString(mTxtDesc, mCalendarObj.getString("Event_Description"));
            ValidateUtility.checkEmptyString(mTxtEndTime, mCalendarObj.getString("End_Date_Time"));
            ValidateUtility.checkEmptyString(mTxtStartTime, mCalendarObj.getString("Start_Date_Time"));
            ValidateUtility.checkEmptyString(mTxtInvitees, mCalendarObj.getString("Group_Names"));
            ValidateUtility.checkEmptyString(mTxtOrganizer, mCalendarObj.getString("Created_By_Name"));

            if (attachmentArr == null) {
                mAttachmentLayout.setVisibility(View.GONE);
            } else {
                mAttachmentLayout.setVisibility(View.VISIBLE);
                showFileLayout(attachmentArr);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Meetings use their own key names and also fill the location, which is hidden for events.
     */
    private void showMeetingDetail() {
        try {
            ValidateUtility.checkEmptyString(mTxtTitle, mCalendarObj.getString("Subject"));
            ValidateUtility.checkEmptyString(mTxtDesc, mCalendarObj.getString("Description"));
            ValidateUtility.checkEmptyString(mTxtEndTime, mCalendarObj.getString("Meeting_To_Time"));
            ValidateUtility.checkEmptyString(mTxtStartTime, mCalendarObj.getString("Meeting_From_Time"));
            ValidateUtility.checkEmptyString(mTxtInvitees,mCalendarObj.getString("Invitees"));
            ValidateUtility.checkEmptyString(mTxtLocation,mCalendarObj.getString("Location"));
            ValidateUtility.checkEmptyString(mTxtOrganizer,mCalendarObj.getString("Organizer_Name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showFileLayout(JSONArray attachmentArr) {
        try {
            // If the file fragment already exists it is left as it is, so a second call does not
            // add another copy.
            if (mFragmentManager.findFragmentByTag("selectFileTag") != null) {
                return;
            }
            KaHOViewFileFragment viewFileFragment = new KaHOViewFileFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SelectedFiles", attachmentArr.toString());
            viewFileFragment.setArguments(bundle);
            FragmentTransaction fileTransaction = mFragmentManager.beginTransaction();
            fileTransaction.add(R.id.selectedFile, viewFileFragment, "selectFileTag");
            fileTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
