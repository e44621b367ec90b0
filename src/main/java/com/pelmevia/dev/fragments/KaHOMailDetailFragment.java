/*
 * Shows one mail conversation as a list of expandable rows. onCreateView builds an empty list
 * adapter, then reads the selected mail from the "MailObject" argument and passes its Mail_Id to
 * getConversationMail. That method hides the list, shows the spinner and sends the request; its
 * callback either fills mDetailArray and hands it to the adapter or shows the no-data text. Each
 * row's reply action opens the compose screen with request code 3, and onActivityResult reloads
 * the conversation when that screen returns RESULT_OK.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOComposeMailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommunication;
import com.pelmevia.dev.models.MultiAutoCompleteModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOMailDetailFragment extends KaHOFragment {

    private KaHObCommunication mBMail;
    /**
     * mParentID holds the Mail_Id of the selected mail; every request, including the reload after
     * a reply, is keyed on it.
     */
    private String mToMailIDs, mParentID;
    private FragmentManager mFragmentManager;
    private RecyclerView mRecyclerView;
    private KaHOConversationMailListAdapter mAdapter;
    private ProgressBar mProgressbar;
    private KaHOTextView mTxtNoData;
    /**
     * Holds the conversation last loaded; after showList the adapter holds the same array
     * reference.
     */
    private JSONArray mDetailArray;
    private String mStrSenderName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_inbox_detail, container, false);
        try {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.conversationList);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView)view.findViewById(R.id.txtNoData);

            mFragmentManager = getActivity().getSupportFragmentManager();
            mBMail = KaHObCommunication.getKaHObCommunicationInstance(mContext);

            // The adapter starts with an empty conversation; the mails are handed to it later
            // through showList once the request answers.
            initializeListView();
            mAdapter = new KaHOConversationMailListAdapter(mDetailArray);

            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            // If any view lookup fails, the arguments are never read, so no request is sent.
            return view;
        }
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A missing or malformed MailObject throws here, and the empty catch leaves the
                // screen showing only the spinner.
                JSONObject object = new JSONObject(bundle.getString("MailObject"));
                showDetail(object);
            }
        } catch (Exception exc) {

        }
        return view;
    }

    private void showDetail(JSONObject selObj) {
        try {
            // getString throws JSONException when either key is absent, and then
            // getConversationMail is never called.
            mToMailIDs = selObj.getString("To_Mail_Ids");
            mParentID = selObj.getString("Mail_Id");
            getConversationMail();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initializeListView() {
        // The fresh empty array is what the adapter receives at construction, so getItemCount
        // returns 0 until a response arrives.
        mDetailArray = new JSONArray();
        mRecyclerView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());

        // Code 3 matches the startActivityForResult call in the reply listener, so only a
        // confirmed reply triggers a reload.
        if(requestCode==3 && resultCode==Activity.RESULT_OK){
            getConversationMail();
        }
    }

    private void getConversationMail() {
        try {
            // Resetting first puts every reload, including the one after a reply, back into the
            // loading state with the list hidden.
            initializeListView();
            HashMap<String, String> params = new HashMap<>();
            params.put("Mail_Id", mParentID);
            params.put("To_Mail_Ids", "0");
            params.put("userCode", KaHOAppController.getUserCode());

            mBMail.getConversationMail(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject responseObject = (JSONObject) viewResponse;
                    // The spinner is hidden before the branch, so it disappears on both success
                    // and failure.
                    mProgressbar.setVisibility(View.GONE);
                    try {
                        // Any msg other than exactly "Success" shows the no-data text instead of
                        // the list.
                        if (responseObject.getString("msg").equals("Success")) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mDetailArray = responseObject.optJSONArray(Const.GET_CONVERSATION_MAIL_KEY);
                            // optJSONArray returns null when the key is missing or not an array;
                            // an empty array keeps getItemCount from dereferencing null.
                            if (mDetailArray == null) {
                                mDetailArray = new JSONArray();
                            }
                            showList();
                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showList() {
        // setData only swaps the reference, so notifyDataSetChanged is what makes the list redraw.
        mAdapter.setData(mDetailArray);
        mAdapter.notifyDataSetChanged();
    }

    public class KaHOConversationMailListAdapter extends RecyclerView.Adapter<KaHOConversationMailListAdapter.MyViewHolder> {
        /**
         * Read by position in onBindViewHolder and by length in getItemCount and in the row click
         * listener.
         */
        public JSONArray mailArr;

        public void setData(JSONArray jsonArray) {
            this.mailArr = jsonArray;
        }

        public KaHOConversationMailListAdapter(JSONArray jsonArray) {
            mailArr = jsonArray;
        }

        /**
         * Caches every view a row touches, so binding does not repeat findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView mTxtName, mTxtDesc, mTxtSubject, mTxtDate, mTxtTo, mTxtFrom, mTxtAttachment;
            public LinearLayout mDetailLayout, mListLayout, mReplyLayout, mAttachmentLayout;
            public KaHOCircularImageView mSenderImage;
            public ImageView mFileImg;

            public MyViewHolder(View view) {
                super(view);
                mTxtName = (KaHOTextView) view.findViewById(R.id.txtFrom);
                mTxtDesc = (KaHOTextView) view.findViewById(R.id.txtDesc);
                mTxtSubject = (KaHOTextView) view.findViewById(R.id.txtSubject);
                mTxtDate = (KaHOTextView) view.findViewById(R.id.txtSentDate);
                mTxtTo = (KaHOTextView) view.findViewById(R.id.txtTo);
                mTxtFrom = (KaHOTextView) view.findViewById(R.id.txtFromName);
                mDetailLayout = (LinearLayout) view.findViewById(R.id.detailLayout);
                mListLayout = (LinearLayout) view.findViewById(R.id.listLayout);
                mReplyLayout = (LinearLayout) view.findViewById(R.id.replyLayout);
                mSenderImage = (KaHOCircularImageView) view.findViewById(R.id.imgSender);
                mTxtAttachment = (KaHOTextView) view.findViewById(R.id.txtAttachment);
                mAttachmentLayout = (LinearLayout) view.findViewById(R.id.attachmentLayout);
                mFileImg = (ImageView) view.findViewById(R.id.fileImg);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_mail_detail, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            try {
                final String subject, parentID, senderName, toName, toMail;
                // Holders are recycled, so both optional sections are hidden before binding to
                // clear state left by a previous row.
                holder.mAttachmentLayout.setVisibility(View.GONE);
                holder.mDetailLayout.setVisibility(View.GONE);
                // getString throws for any missing required key; the outer empty catch then leaves
                // the row partly bound.
                final JSONObject mailObject = mailArr.getJSONObject(position);
                subject = mailObject.getString("Email_Subject");

                parentID = mailObject.getString("Mail_Id");
                senderName = mailObject.getString("Email_From_Name");
                toName = mailObject.getString("Sender_Recipient_Name");
                toMail = mailObject.getString("To_Mail");

                ValidateUtility.checkEmptyString(holder.mTxtName, senderName);
                ValidateUtility.checkEmptyString(holder.mTxtFrom, senderName);

                ValidateUtility.checkEmptyString(holder.mTxtTo, toName);

                ValidateUtility.checkMailSubjectWithHTML(holder.mTxtSubject, subject, mContext);
                ValidateUtility.checkDescIsEmpty(holder.mTxtDesc, mailObject.getString("Email_Message"));
                ValidateUtility.checkMailSubjectWithHTML(holder.mTxtDate, mailObject.getString("Email_Message"), mContext);

                String photoPath = mailObject.optString("Photo_Path");

                // Attachments are shown only when Attachment_XML is an actual JSON array; a
                // missing key or any other type leaves the section hidden.
                JSONArray attchArr = mailObject.optJSONArray("Attachment_XML");

                if (attchArr != null) {
                    holder.mAttachmentLayout.setVisibility(View.VISIBLE);
                    LayoutUtility.generateAttachmentLayout(attchArr, holder.mAttachmentLayout, mContext);
                } else {
                    holder.mAttachmentLayout.setVisibility(View.GONE);
                }

                LayoutUtility.setNetWorkImage(holder.mSenderImage, mContext, photoPath);

                // A conversation of one mail opens expanded with its sent time; longer
                // conversations start collapsed and are expanded by tapping a row.
                if (mailArr.length() == 1) {
                    holder.mTxtDate.setText(mailObject.optString("Sent_Time"));
                    holder.mDetailLayout.setVisibility(View.VISIBLE);
                }

                // The listener captures the final locals of this binding, so a recycled holder
                // replies to the mail it now shows.
                holder.mReplyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userCode[], senderRecipientName[];

                        // Recipients are separated by "|"; names by ","
                        if (toMail.contains("|")) {
                            // Pipes become spaces and the string is split on spaces, so "a|b"
                            // gives the codes ["a", "b"]; a value without a pipe is used whole.
                            userCode = toMail.replace("|", " ").split(" ");
                        } else {
                            userCode = new String[1];
                            userCode[0] = toMail;
                        }

                        // Names are paired with codes by position, e.g. "Ann,Bob" with "a|b" gives
                        // (Ann, a) and (Bob, b).
                        senderRecipientName = toName.split(",");

                        MultiAutoCompleteModel[] mMultiAutoCompleteModel = new MultiAutoCompleteModel[userCode.length];

                        for (int counter = 0; counter < userCode.length; counter++) {
                            mMultiAutoCompleteModel[counter] = new MultiAutoCompleteModel(senderRecipientName[counter], userCode[counter]);
                        }

                        Intent intent = new Intent(mContext, KaHOComposeMailActivity.class);
                        // The recipients are passed as an array of MultiAutoCompleteModel, one per
                        // user code.
                        intent.putExtra("Sel_User_Object", mMultiAutoCompleteModel);
                        intent.putExtra("Email_Subject", subject);
                        intent.putExtra("Parent_Id", parentID);
                        intent.putExtra("Is_Reply", "YES");
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult.
                        startActivityForResult(intent, 3);

                    }
                });

                holder.mListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // With a single mail the row stays expanded, so taps are ignored.
                            if (mailArr.length() > 1) {
                                if (holder.mDetailLayout.getVisibility() == View.VISIBLE) {
                                    // Collapsing puts the subject into the date field; expanding
                                    // puts the sent time there.
                                    ValidateUtility.checkMailSubjectWithHTML(holder.mTxtDate, mailObject.getString("Email_Subject"), mContext);
                                    holder.mDetailLayout.setVisibility(View.GONE);
                                } else {
                                    holder.mTxtDate.setText(mailObject.getString("Sent_Time"));
                                    holder.mDetailLayout.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });


            } catch (Exception e) {

            }
        }


        @Override
        public int getItemCount() {
            // Counts mailArr, which is never null here because both the constructor argument and
            // every setData value come from a non-null mDetailArray.
            return mailArr.length();
        }
    }
}
