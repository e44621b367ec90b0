/*
 * Builds the compose-observation screen for the students held in KaHOAppController's
 * selected-students list. onCreateView finds the remark, like and dislike fields and the
 * visibility checkbox. It adds the tag selector and selected-students child fragments and wires
 * the attachment dialog, and getDataOnLoad then adds the ratings fragment. The attachment dialog
 * reports the chosen files through OnUploadBtnClick, which shows them in a
 * KaHOSelectedFileFragment. postObservation requires remarks and collects text, student codes,
 * rating values, tag keys, the visibility flag and attachments into one map sent through
 * KaHObStudent. A successful response clears the form through setDefault.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOStudentsViewMoreActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOComposeObservationFragment extends KaHOFragment implements KaHOIAttachmentDialogClickListener {

    private Toolbar mToolbar;
    private LinearLayout mAddAttachLayout;
    private KaHOEditText mTxtRemarks, mTxtLikes, mTxtDisLikes;
    /**
     * mStrIsVisible holds "1" when the checkbox is checked and "0" otherwise, and is sent as
     * Parent_Visibility.
     */
    private String mStrRemarks, mStrLikes, mStrDisLikes, mStrIsVisible;
    private KaHOAddRatingsFragment mRatingFragment;
    private KaHOButton mSubmitBtn;
    private KaHOCheckBox mChkIsVisible;
    private FrameLayout mAttachmentFrameLayout;
    private FragmentManager mFragmentManager;
    public HashMap<String, String> mSelectedTagList;
    private KaHOTextView mTxtViewMore;
    private KaHOSelectedFileFragment mSelectedFileFragment;
    /**
     * The current attachment list. It is replaced by the dialog callback, and it is re-read from
     * the file fragment before the dialog opens so that changes made in that fragment carry into
     * the dialog.
     */
    private JSONArray mSelFileArr;
    private KaHOAddAttachmentDialog mAttachDialog;
    private KaHOSelectTagFragment mTagFragment;
    /**
     * Set to true in every onCreateView and cleared by getDataOnLoad, so one ratings fragment is
     * added per view creation.
     */
    private boolean mOnLoad;
    private ArrayList<KaHOStudentModel> mSelectedStudentList;

    /**
     * Initializes all members and sets the listeners on the components.
     *
     * @param inflater  Type LayoutInflater, LayoutInflater object used to inflate any views in the fragment.
     * @param container Type ViewGroup, Used to pass parent view as params.
     * @return This Function Only returns View attached Object.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_compose_observation, container, false);
        // These two lookups sit outside the try block, unlike the rest of the setup.
        mAttachmentFrameLayout = (FrameLayout) view.findViewById(R.id.attachmentFrameLayout);
        mTxtViewMore = (KaHOTextView) view.findViewById(R.id.viewMore);
        try {
            mAddAttachLayout = (LinearLayout) view.findViewById(R.id.attachment);
            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            mTxtRemarks = (KaHOEditText) view.findViewById(R.id.txtRemarks);
            mTxtLikes = (KaHOEditText) view.findViewById(R.id.txtLikes);
            mTxtDisLikes = (KaHOEditText) view.findViewById(R.id.txtDisLikes);
            mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mChkIsVisible = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
            mOnLoad = true;
            mStrIsVisible = "0";
            mSelFileArr = new JSONArray();
            // The child fragment manager nests the tag, ratings, students and attachment fragments
            // inside this fragment, and the attachment dialog is shown through it too.
            mFragmentManager = getChildFragmentManager();
            mSelectedTagList = new HashMap<>();
            super.setActionBarWithActions(mToolbar, R.string.compose_observation_observation);
            mTagFragment = new KaHOSelectTagFragment();
            mTagFragment.mTagKey = "OBJOBSERVATION";
            getChildFragmentManager().beginTransaction().add(R.id.tagsFrameLayout, mTagFragment, "selectTagFragment")
                    .commit();
            // Read before showMultipleStudentList, because that method decides on the list's size
            // whether the view-more link is shown.
            mSelectedStudentList = KaHOAppController.getSelectedStudentsModel();
            showMultipleStudentList();
            mTxtViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext,KaHOStudentsViewMoreActivity.class);
                    // The "TYPE" extra tells the opened activity which list this request came
                    // from.
                    intent.putExtra("TYPE", "ObservationList");
                    startActivity(intent);
                }
            });
            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postObservation();
                }
            });
            mChkIsVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        mStrIsVisible = "1";
                    } else {
                        mStrIsVisible = "0";
                    }
                }
            });
            mAddAttachLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pulls the latest attachment array from the file fragment, so the dialog
                    // starts from what is currently shown.
                    if (mSelectedFileFragment != null) {
                        mSelFileArr = mSelectedFileFragment.mSelectedFileArr;
                    }
                    mAttachDialog = new KaHOAddAttachmentDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("Object_Type", "OBJOBSERVATION");
                    bundle.putString("SelectedFile", mSelFileArr.toString());
                    mAttachDialog.setArguments(bundle);
                    // The dialog cannot be cancelled by back press or an outside touch. Its
                    // listener is this fragment, so uploads come back through OnUploadBtnClick.
                    mAttachDialog.setRetainInstance(true);
                    mAttachDialog.setCancelable(false);
                    mAttachDialog.mBtnClickListener = KaHOComposeObservationFragment.this;
                    mAttachDialog.show(mFragmentManager, "attachDialog");
                }
            });
        } catch (Exception e) {

        }
        // Runs outside the try block, after the rest of the setup.
        getDataOnLoad();
        return view;
    }

    /**
     * Adds the rating fragment on the first load only.
     */
    public void getDataOnLoad() {
        if (this.mOnLoad) {
            this.mRatingFragment = new KaHOAddRatingsFragment();
            FragmentTransaction mFragmentTransaction = this.mFragmentManager.beginTransaction();
            mFragmentTransaction.add(R.id.ratingFragment, this.mRatingFragment, "selectRatingFragment");
            mFragmentTransaction.commit();
            this.mOnLoad = false;
        }
    }

    /**
     * Uses replace, so repeated calls keep a single students fragment in R.id.frameLayout. The
     * view-more link is shown only when exactly one student is selected and is hidden for zero or
     * several.
     */
    public void showMultipleStudentList(){
        try{
            KaHOSelectedStudentsFragment stFragment=new KaHOSelectedStudentsFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.frameLayout,stFragment,"selectedStudentTag").commit();
            if(mSelectedStudentList.size() == 1){
                mTxtViewMore.setVisibility(View.VISIBLE);
            }else{
                mTxtViewMore.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.d("Frgment Err",e.getMessage());
        }
    }

    /**
     * This function used to compose observation
     *
     */
    private void postObservation() {


        mStrLikes = mTxtLikes.getText().toString();
        mStrDisLikes = mTxtDisLikes.getText().toString();
        mStrRemarks = mTxtRemarks.getText().toString();

        // Remarks is the only required field; likes and dislikes may be empty.
        if (mStrRemarks.equals("") || mStrRemarks == null) {
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.obs_select_err);
        } else {
            // Re-read at submit time, so the codes sent match the current selection rather than
            // the one at view creation.
            mSelectedStudentList = KaHOAppController.getSelectedStudentsModel();
            HashMap<String, String> params = new HashMap<>();
            params.put("Remarks", mStrRemarks);
            params.put("Likes", mStrLikes);
            params.put("DisLikes", mStrDisLikes);

            // Indexed keys per student: for three students this adds StudentCodes[0],
            // StudentCodes[1] and StudentCodes[2].
            for(int k=0;k<mSelectedStudentList.size();k++){
                KaHOStudentModel model = mSelectedStudentList.get(k);
                String strStudenCode = model.getmStudentCode();
                params.put("StudentCodes["+k+"]", strStudenCode);
            }

            // Ratings are sent from the map's values, while tags below are sent from their map's
            // keys.
            HashMap<String, String> mSelectedRatingsMap = mRatingFragment.mSelectedRatingsMap;

            List<String> list1 = new ArrayList<>(mSelectedRatingsMap.values());
            LayoutUtility.getArrayListMultiSelectedId(params, list1, "Ratings");

            mSelectedTagList = mTagFragment.mSelectedTagsMap;
            List<String> list = new ArrayList<>(mSelectedTagList.keySet());
            LayoutUtility.getArrayListMultiSelectedId(params, list, "Tags");
            params.put("Parent_Visibility", mStrIsVisible);
            // With no file fragment, empty attachment entries are still added to the map.
            if (mSelectedFileFragment != null) {
                JSONArray selFileArr = mSelectedFileFragment.mSelectedFileArr;
                LayoutUtility.addSelectedAttachmentToMap(params, selFileArr);
            } else {
                LayoutUtility.addEmptyAttachmentToMap(params);
            }
            KaHOUtility.showProgressDialog(mContext);
            LayoutUtility.disableBtn(mSubmitBtn);
            KaHObStudent.getKaHObStudentInstance(mContext).composeObservation(params,
                    "ObservationDetailAdd", getActivity(), new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            KaHOUtility.hideProgressDialog();
                            LayoutUtility.enableBtn(mSubmitBtn);
                            JSONObject observationObject = ((JSONObject) viewResponse);
                            try {
                                String message = observationObject.getString("msg");
                                String cusmsg = observationObject.getString("cusmsg");
                                // A missing "code" key raises JSONException and lands in the
                                // catch, but only msg decides success.
                                observationObject.getString("code");
                                if (message.equals("Success")) {
                                        // On success the form is cleared and kept open for another
                                        // entry; the server's cusmsg is shown in either case.
                                        setDefault();
                                        KaHOUtility.showSnackBar(mContext,cusmsg);
                                } else {
                                    KaHOUtility.showSnackBar(mContext,cusmsg);
                                }
                            } catch (Exception e) {
                                // A parse failure hides the progress dialog and shows a generic
                                // internal-error message. The exception is logged only when
                                // Const.__DEBUG is set.
                                KaHOUtility.hideProgressDialog();
                                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
                                if (Const.__DEBUG) {
                                    Log.d("Exception", e.getMessage());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Clears the three text fields, the attachments and the ratings. The tag selection, the
     * student list and the visibility checkbox keep their state.
     */
    private void setDefault() {
        mStrDisLikes = "";
        mStrLikes = "";
        mStrRemarks = "";
        mTxtRemarks.setText(mStrRemarks);
        mTxtDisLikes.setText(mStrDisLikes);
        mTxtLikes.setText(mStrLikes);
        mSelFileArr = new JSONArray();
        // With the reference gone, the next post sends empty attachment entries, and the next
        // upload creates a new file fragment.
        mSelectedFileFragment = null;
        if (mRatingFragment != null) {
            mRatingFragment.setRatings();
        }
        mAttachmentFrameLayout.removeAllViews();
        mAttachmentFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the given status to the parent through the item click listener.
     *
     * @param data String, status passed to the listener
     */
    private void updateFragment(String data) {
        // Forwards the status string unchanged to the host's mListener.
        mListener.OnItemClick(data);
    }

    /**
     * Required by the attachment listener interface; this screen takes no action on it.
     */
    @Override
    public void OnIntentData(Intent data, String type) {

    }

    /**
     * This function used to show the file layout
     */
    private void showFileLayout() {
        try {
            // An existing, added file fragment is refreshed in place. Otherwise a new one is built
            // from mSelFileArr and added.
            if (mSelectedFileFragment != null && mSelectedFileFragment.isAdded()) {
                mSelectedFileFragment.notifyDataChanged(mSelFileArr);
            } else {
                mSelectedFileFragment = new KaHOSelectedFileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SelectedFiles", mSelFileArr.toString());
                mSelectedFileFragment.setArguments(bundle);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.attachmentFrameLayout, mSelectedFileFragment, "selectFileTag");
                // commitAllowingStateLoss lets the transaction go through even if the dialog
                // callback arrives after the fragment's state was saved, where a plain commit
                // would throw.
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the attachment area visible again, since setDefault hides it, then stores the dialog's
     * array and shows it.
     */
    @Override
    public void OnUploadBtnClick(Object data) {
        try {
            mAttachmentFrameLayout.setVisibility(View.VISIBLE);
            mSelFileArr = (JSONArray) data;
            showFileLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
