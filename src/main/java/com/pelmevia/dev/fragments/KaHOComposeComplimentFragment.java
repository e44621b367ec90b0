/*
 * Collects a compliment (remarks, likes, dislikes) for the students selected in KaHOAppController
 * and posts it with tags, ratings and attachments. onCreateView wires the fields and adds the tag
 * and selected-students child fragments. The ratings fragment is added only on the first
 * getDataOnLoad call, and postData reads that fragment's map, so getDataOnLoad must run before a
 * submit. Attachments make a round trip: the attachment dialog returns a JSONArray through
 * OnUploadBtnClick, showFileLayout displays it in a selected-file fragment, and postData copies
 * that fragment's array into the request. A "Success" reply resets the form through setDefault.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOStudentsViewMoreActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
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

/**
 * Implements the attachment-dialog listener so the dialog can hand the chosen files back through
 * OnUploadBtnClick.
 */
public class KaHOComposeComplimentFragment extends KaHOFragment implements KaHOIAttachmentDialogClickListener {

    private KaHOEditText mTxtRemarks, mTxtLikes, mTxtDisLikes;
    private String mStrRemarks, mStrLikes, mStrDisLikes;
    private ArrayList<KaHOStudentModel> mSelectedStudentList;
    /**
     * True until getDataOnLoad has added the ratings fragment once.
     */
    private boolean mOnLoad;
    private KaHOSelectTagFragment mTagFragment;
    private KaHOAddRatingsFragment mRatingFragment;
    private KaHOButton mSubmitBtn;
    /**
     * Replaced in postData by the tag fragment's own map, so its initial empty map is never sent.
     */
    public HashMap<String,String> mSelectedTagList;
    private FragmentManager mFragmentManager;
    private KaHOAddAttachmentDialog mAttachDialog;
    private LinearLayout mAddAttachLayout;
    /**
     * Current attachment list. It is passed to the dialog and to the file fragment as a JSON
     * string and is replaced by each upload callback.
     */
    private JSONArray mSelFileArr;
    private KaHOTextView mTxtViewMore;
    /**
     * Null until the first upload and set back to null by setDefault. postData uses this to choose
     * between selected and empty attachment parameters.
     */
    private KaHOSelectedFileFragment mSelectedFileFragment;
    private FrameLayout mAttachmentFrameLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_compose_compliment, container, false);
        
        mAttachmentFrameLayout = (FrameLayout) view.findViewById(R.id.attachmentFrameLayout);
        mTxtViewMore= (KaHOTextView)view.findViewById(R.id.viewMore);

        // Any exception in the setup below is caught silently, and the view is still returned.
        try {
            mAddAttachLayout=(LinearLayout)view.findViewById(R.id.attachment);
            mTxtRemarks = (KaHOEditText) view.findViewById(R.id.txtRemarks);
            mTxtLikes = (KaHOEditText) view.findViewById(R.id.txtLikes);
            mTxtDisLikes = (KaHOEditText) view.findViewById(R.id.txtDisLikes);
            mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mOnLoad=true;
            mFragmentManager=getChildFragmentManager();
            // After a configuration change the child manager can still hold the dialog under the
            // "attachDialog" tag. Re-pointing its listener lets its upload callback reach this
            // fragment instance.
            KaHOAddAttachmentDialog restoredDialog=(KaHOAddAttachmentDialog)mFragmentManager.findFragmentByTag("attachDialog");
            if(restoredDialog!=null){
                mAttachDialog=restoredDialog;
                mAttachDialog.mBtnClickListener=KaHOComposeComplimentFragment.this;
            }
            mSelFileArr=new JSONArray();
            mSelectedTagList=new HashMap<>();
            mTagFragment=new KaHOSelectTagFragment();
            // The same key is passed to the attachment dialog as Object_Type.
            mTagFragment.mTagKey="OBJCOMPLIMENT";
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.tagsFrameLayout,mTagFragment,"selectTagFragment");
            transaction.commit();
            // Read here only to choose the view-more visibility. postData reads the list again, so
            // any change made in between is picked up.
            mSelectedStudentList=KaHOAppController.getSelectedStudentsModel();
            showMultipleStudentList();

            mTxtViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, KaHOStudentsViewMoreActivity.class);
                    intent.putExtra("TYPE","ComplimentList");
                    startActivity(intent);
                }
            });

            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     postData();
                }
            });


            mAddAttachLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The file fragment's array is treated as current, so the dialog opens with
                    // what that fragment now holds rather than with the last upload.
                    if(mSelectedFileFragment!=null)
                        mSelFileArr=mSelectedFileFragment.mSelectedFileArr;
                    
                    mAttachDialog=new KaHOAddAttachmentDialog();
                    Bundle bundle=new Bundle();
                    bundle.putString("Object_Type","OBJCOMPLIMENT");
                    bundle.putString("SelectedFile",mSelFileArr.toString());
                    mAttachDialog.setArguments(bundle);
                    // A retained instance survives configuration changes, so onCreateView hands
                    // the same dialog object the new listener.
                    mAttachDialog.setRetainInstance(true);
                    // Not cancelable, so back or outside taps do not dismiss it. It closes only
                    // through its own controls.
                    mAttachDialog.setCancelable(false);
                    mAttachDialog.mBtnClickListener=KaHOComposeComplimentFragment.this;
                    mAttachDialog.show(mFragmentManager,"attachDialog");
                }
            });

        }catch (Exception ex){

        }
        return view;
    }


    /**
     * The first call adds the ratings fragment and clears mOnLoad, so repeated calls add no second
     * copy. It uses mFragmentManager, which is set in onCreateView, so it must run after the view
     * exists.
     */
    public void getDataOnLoad(){
        if(mOnLoad){
            mRatingFragment=new KaHOAddRatingsFragment();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.ratingFragment,mRatingFragment,"selectRatingFragment");
            transaction.commit();
            mOnLoad=false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        
    }

    /**
     * Uses replace, so each call swaps in a fresh students fragment. View-more is shown only when
     * exactly one student is selected. A list of zero or two or more students hides it.
     */
    public void showMultipleStudentList() {
        try {
            KaHOSelectedStudentsFragment stFragment = new KaHOSelectedStudentsFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.frameLayout, stFragment, "selectedStudentTag").commit();
            if(mSelectedStudentList.size()==1){
                mTxtViewMore.setVisibility(View.VISIBLE);
            }else{
                mTxtViewMore.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    } 


     private void postData() {

          mStrLikes=mTxtLikes.getText().toString();
          mStrDisLikes=mTxtDisLikes.getText().toString();
          mStrRemarks=mTxtRemarks.getText().toString();
          // Only Remarks is required. Empty text shows an error and sends nothing, while likes and
          // dislikes may be empty strings.
          if(!mStrRemarks.equals("")&&mStrRemarks!=null){

              mSelectedStudentList=KaHOAppController.getSelectedStudentsModel();
              HashMap<String, String> params = new HashMap<String, String>();
              params.put("Remarks",mStrRemarks);
              params.put("Likes",mStrLikes);
              params.put("DisLikes",mStrDisLikes);

              // Each student gets an indexed key. For example, two students give StudentCodes[0]
              // and StudentCodes[1].
              for (int k=0;k<mSelectedStudentList.size();k++) {
                  KaHOStudentModel studentModel = mSelectedStudentList.get(k);
                  String studentCode=studentModel.getmStudentCode();
                  params.put("StudentCodes["+k+"]", studentCode);
              }

              HashMap<String, String> mSelectedRatingsMap=mRatingFragment.mSelectedRatingsMap;
              // The rating map's values are sent, while for tags below the keys are sent.
              List<String> ratingList=new ArrayList<>(mSelectedRatingsMap.values());
              LayoutUtility.getArrayListMultiSelectedId(params,ratingList,"Ratings");

              mSelectedTagList=mTagFragment.mSelectedTagsMap;
              List<String> list=new ArrayList<>(mSelectedTagList.keySet());
              LayoutUtility.getArrayListMultiSelectedId(params,list,"Tags");


              // Without a file fragment, the helper adds the empty attachment parameters instead.
              if(mSelectedFileFragment!=null){
                  JSONArray selFileArr=mSelectedFileFragment.mSelectedFileArr;
                  LayoutUtility.addSelectedAttachmentToMap(params,selFileArr);
              }else{
                  LayoutUtility.addEmptyAttachmentToMap(params);
              }


              // The progress dialog and the disabled button are both undone first in the callback,
              // so a malformed reply still re-enables the button.
              KaHOUtility.showProgressDialog(mContext);
              LayoutUtility.disableBtn(mSubmitBtn);
              KaHObStudent.getKaHObStudentInstance(mContext).composeCompliment(params, "ComplimentDetailAdd", getActivity(), new KaHOViewInterface() {
                  @Override
                  public void viewHandler(Object viewResponse) {
                      KaHOUtility.hideProgressDialog();
                      LayoutUtility.enableBtn(mSubmitBtn);
                      JSONObject compObject = (JSONObject) viewResponse;
                      try {
                          String message = compObject.getString("msg");
                          String code = compObject.getString("code");
                          String cusmsg=compObject.getString("cusmsg");
                          // On any msg other than "Success", the form keeps its content and only
                          // cusmsg is shown. A missing key throws, and the catch only hides the
                          // progress dialog.
                          if (message.equals("Success")) {
                              setDefault();
                              KaHOUtility.showSnackBar(mContext,cusmsg);
                          }else{
                              KaHOUtility.showSnackBar(mContext,cusmsg);
                          }
                      } catch (Exception ex) {
                          KaHOUtility.hideProgressDialog();
                      }
                  }
              });

          }else{
              KaHOUtility.showErrorMsgSnackBar(mContext,R.string.compliment_select_err);
          }
     }

    /**
     * Clears the text fields, drops the attachment list and file fragment, and resets the ratings.
     * It is called after a successful post.
     */
    private void setDefault(){
        mStrDisLikes="";
        mStrLikes="";
        mStrRemarks="";
        mTxtRemarks.setText("");
        mTxtDisLikes.setText("");
        mTxtLikes.setText("");
        mSelFileArr=new JSONArray();
        // Allows state loss because this runs from a network callback that can arrive after the
        // fragment's state has been saved.
        if(mSelectedFileFragment!=null && mSelectedFileFragment.isAdded())
            mFragmentManager.beginTransaction().remove(mSelectedFileFragment).commitAllowingStateLoss();
        mSelectedFileFragment=null;
        if(mRatingFragment!=null)
        mRatingFragment.setRatings();
        // The frame stays hidden until the next upload callback makes it visible again.
        mAttachmentFrameLayout.removeAllViews();
        mAttachmentFrameLayout.setVisibility(View.GONE);
    }

    private void updateFragment(String data) {
        mListener.OnItemClick(data);
    }

    @Override
    public void OnIntentData(Intent intentData, String type) {

    }

    /**
     * Reuses the file fragment when it is still added and pushes the new array to it. Otherwise it
     * creates the fragment with the array as a string argument.
     */
    private void showFileLayout() {
        try {
            if (mSelectedFileFragment != null && mSelectedFileFragment.isAdded())
                mSelectedFileFragment.notifyDataChanged(mSelFileArr);
            else {
                mSelectedFileFragment = new KaHOSelectedFileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SelectedFiles", mSelFileArr.toString());
                mSelectedFileFragment.setArguments(bundle);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.attachmentFrameLayout, mSelectedFileFragment, "selectFileTag");
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The frame is made visible before the file fragment is shown. If fileObj is not a JSONArray,
     * the cast throws, the error is logged, and the frame stays visible.
     */
    @Override
    public void OnUploadBtnClick(Object fileObj) {
        try {
            mAttachmentFrameLayout.setVisibility(View.VISIBLE);
            mSelFileArr = (JSONArray) fileObj;
            showFileLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
