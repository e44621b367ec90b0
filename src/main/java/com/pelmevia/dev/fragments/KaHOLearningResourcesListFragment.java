/*
 * Shows a paged list of learning resources in a RecyclerView. The list comes either from the whole
 * repository or from resources shared by or with the user, and non-parent users can narrow it
 * through a filter dialog. onCreateView builds the list and, for non-parents, the dialog, then
 * starts a chain of server calls: class list, subject list, tags, then the first page of
 * repository resources; parents go straight to tags and then to the shared resources of the
 * selected child. Both fetch methods send the current filters and page number, and processResponse
 * appends each page to mLRListArr and hands it to the adapter. mStrLRType picks the endpoint, the
 * JSON keys each row reads and the origin passed to the detail screen, and defaultListView must
 * run before every fresh first-page fetch.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOLearningResourceDetailActivity;
import com.pelmevia.dev.activities.KaHOLearningResourceUploadActivity;
import com.pelmevia.dev.activities.KaHOLearningResourcesShareActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.MultiAutoCompletionView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObLearningResources;
import com.pelmevia.dev.managerclasses.KaHObSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOLearningResourcesListFragment extends KaHOFragment {

  /**
   * Total page count as text, read from the first record of a response; the scroll listener parses
   * it to decide whether another page may be requested.
   */
  private String mTotalPages;
  /**
   * Total record count as text, "0" until a response arrives; passed with mHolderPos to the
   * record-count toast while scrolling.
   */
  private String         mTotalRecords;
  /**
   * Every record fetched so far, across pages; defaultListView replaces it with a new empty array,
   * so the adapter sees the new array only after setData.
   */
  private JSONArray      mLRListArr;
  private LRAllListAdapter mAllLRListAdapter;
  private Calendar         mCalendar;
  private Dialog           mFilterDialog;
  private Spinner          mSpnResources, mSpnMedia;
  private KaHOEditText mEditTxtFrom, mEditTxtTo;
  private String[]         mMediaSpinnerData, mLRSpinnerData;
  private RecyclerView     mLRListView;
  /**
   * Selected tags keyed by Option_Value, with Option_Text as the value; only the keys are sent as
   * "Tags", so one value is never sent twice.
   */
  private HashMap<String, String>  mSelectedTagsMap;
  private LinearLayout mTagsLayout;
  private JSONArray    mTagsArr;
  /**
   * Dates as shown in the dialog's fields; filled only when a shared type is submitted, otherwise
   * empty.
   */
  String       mStrFromDate;
  String       mStrToDate;
  /**
   * 1-based page number sent as PageNo; reset to 1 by defaultListView and advanced by the scroll
   * listener.
   */
  private int    mPageNum;
  /**
   * True while the first page after a reset is loading: it selects the main progress bar over the
   * row footer and allows the no-data text. Set false before each later page.
   */
  public  boolean mOnLoad;
  /**
   * Cleared when a response is not a success, which stops further page requests until
   * defaultListView sets it again.
   */
  private boolean           mRecExists;
  /**
   * Selected child's code for parents, the logged-in user's code otherwise; sent as Student_Code
   * only for parents.
   */
  private String            mStrUserCode;
  private DatePickerDialog.OnDateSetListener mOnFromDateListener;
  private DatePickerDialog.OnDateSetListener mOnToDateListener;
  private JSONArray mSubjectArr;
  private JSONArray mClassArr;
  private MultiAutoCompletionView mMultiAutoCompleteClass;
  private MultiAutoCompletionView mMultiAutoCompleteSubject;
  private LinearLayout            mDateLayout;
  private LinearLayout            mResLayout;
  private LinearLayout            mMultiAutoLayout;
  private ProgressBar    mProgressBar;
  private KaHOTextView mTxtNoData;
  private int             mHolderPos;
  /**
   * Holder of the last row while its progress bar serves as the loading footer for the next page;
   * null when no footer is showing.
   */
  private LRAllListAdapter.ViewHolder mHolder;
  /**
   * Media filter sent as Media_Type; empty until a media is chosen, and set back to empty if the
   * lookup throws.
   */
  String mStrMediaType;
  /**
   * Applied list type: "All" for the repository, or "1"/"0" for the shared lists.
   */
  String mStrLRType;
  /**
   * Spinner choice not yet applied; it starts as "All" and is copied into mStrLRType only when the
   * filter is submitted.
   */
  private String mPendingLRType = "All";

  /**
   * Builds the list and, for non-parents, the filter dialog with all its listeners, then starts
   * the loading chain that suits the user type.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_learning_resources, container, false);
    try {
      mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
      mLRListView = (RecyclerView) view.findViewById(R.id.resourceList);
      mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

      // initialize sets the defaults the fetch methods read; defaultListView then creates
      // mLRListArr, which the adapter is built on, so both must run before the adapter.
      initialize();

      defaultListView();

      mAllLRListAdapter = new LRAllListAdapter(mLRListArr);

      LayoutUtility.setRecyclerListView(mLRListView, mContext);

      mLRListView.setAdapter(mAllLRListAdapter);

      // Parents get no filter dialog, so mFilterDialog and the views inside it stay null for them;
      // the options menu is not inflated for parents either.
      if (!KaHOAppController.getLoggedInUserType().equals("PARENT")) {
        mFilterDialog = new Dialog(mContext);
        mFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFilterDialog.setContentView(R.layout.pop_up_lr_list_filter_);
        ImageView cancel = (ImageView) mFilterDialog.findViewById(R.id.imgClose);
        KaHOButton addBtn = (KaHOButton) mFilterDialog.findViewById(R.id.btnSubmit);
        mSpnResources = (Spinner) mFilterDialog.findViewById(R.id.resourcesSpinner);
        mSpnMedia = (Spinner) mFilterDialog.findViewById(R.id.mediaSpinner);
        mEditTxtFrom = (KaHOEditText) mFilterDialog.findViewById(R.id.txtFrom);
        mEditTxtTo = (KaHOEditText) mFilterDialog.findViewById(R.id.txtTo);
        mTagsLayout = (LinearLayout) mFilterDialog.findViewById(R.id.tagsRoundedLayout);
        mDateLayout = (LinearLayout) mFilterDialog.findViewById(R.id.dateLayout);
        mMultiAutoLayout = (LinearLayout) mFilterDialog.findViewById(R.id.multiAutoLayout);
        mResLayout = (LinearLayout) mFilterDialog.findViewById(R.id.resLayout);

        mMultiAutoCompleteClass = (MultiAutoCompletionView) mFilterDialog.findViewById(R.id.multiAutoClass);
        mMultiAutoCompleteSubject = (MultiAutoCompletionView) mFilterDialog.findViewById(R.id.multiAutoSubject);

        mCalendar = Calendar.getInstance();

        // Without a key listener the date fields cannot be typed into; their text comes only from
        // the date pickers.
        mEditTxtFrom.setKeyListener(null);
        mEditTxtTo.setKeyListener(null);

        mMediaSpinnerData = MediaUtility.addMediaTypes(mContext);
        // These labels must match the cases of the switch in the listener below exactly.
        mLRSpinnerData = new String[] {"All", "Shared by me", "Shared with me"};

        mMultiAutoLayout.setVisibility(View.GONE);
        LayoutUtility.setCustomSpinner(mContext, mSpnMedia, mMediaSpinnerData);
        LayoutUtility.setCustomSpinner(mContext, mSpnResources, mLRSpinnerData);

        mSpnResources.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
              String selStr = parent.getItemAtPosition(position).toString();

              // mStrLRType is "All" for the repository, or "1"/"0" for shared by me / shared with
              // me. The "1"/"0" values are sent as IsCreatedByMe. The choice is kept in
              // mPendingLRType and applied to mStrLRType on submit.
              switch (selStr) {
                case "All"                          :
                  mMultiAutoLayout.setVisibility(View.VISIBLE);
                  mDateLayout.setVisibility(View.GONE);
                  mPendingLRType = selStr;
                  break;
                case "Shared by me"                 :
                  mMultiAutoLayout.setVisibility(View.GONE);
                  mDateLayout.setVisibility(View.VISIBLE);
                  mPendingLRType = "1";
                  break;
                case "Shared with me"               :
                  mMultiAutoLayout.setVisibility(View.GONE);
                  mDateLayout.setVisibility(View.VISIBLE);
                  mPendingLRType = "0";
                  break;
                // Any other label is treated like "Shared by me".
                default                             :
                  mMultiAutoLayout.setVisibility(View.GONE);
                  mDateLayout.setVisibility(View.VISIBLE);
                  mPendingLRType = "1";
              }
            } catch (Exception e) {
              // If the selection cannot be read, the pending choice falls back to the repository
              // list.
              mPendingLRType = "All";
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {

          }
        });

        mSpnMedia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
              String selStr = parent.getItemAtPosition(position).toString();
              // Converts the visible label into the media value sent to the server.
              mStrMediaType = MediaUtility.getSelectedMediaType(mContext, selStr);
            } catch (Exception e) {
              mStrMediaType = "";
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {

          }
        });

        // Closing only dismisses the dialog; spinner choices stay pending and nothing is fetched.
        cancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mFilterDialog.dismiss();
          }
        });
        // Opening the picker only on ACTION_UP gives one picker per tap, and returning true
        // consumes every event, so the field never takes focus or shows a keyboard.
        mEditTxtFrom.setOnTouchListener(new View.OnTouchListener() {

          @Override
          public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
              // The listener fields are assigned further down, but touches arrive only after
              // onCreateView returns, so they are set by then.
              DateUtility.openDatePickerTillToday(mContext, mOnFromDateListener, mCalendar);
            }

            return true;
          }
        });

        mEditTxtTo.setOnTouchListener(new View.OnTouchListener() {

          @Override
          public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
              DateUtility.openDatePickerTillToday(mContext, mOnToDateListener, mCalendar);
            }

            return true;
          }
        });
        // Both pickers write into the same mCalendar, so the next picker, from or to, opens at
        // whichever date was picked last.
        mOnFromDateListener = new DatePickerDialog.OnDateSetListener() {

          @Override
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            DateUtility.updateDateLabel(mContext, mEditTxtFrom, mCalendar);
          }

        };

        mOnToDateListener = new DatePickerDialog.OnDateSetListener() {

          @Override
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            DateUtility.updateDateLabel(mContext, mEditTxtTo, mCalendar);
          }

        };

        // Returning false lets the view's own touch handling go on after its dropdown is opened.
        mMultiAutoCompleteClass.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            mMultiAutoCompleteClass.showDropDown();
            return false;
          }
        });

        mMultiAutoCompleteSubject.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            mMultiAutoCompleteSubject.showDropDown();
            return false;
          }
        });

        // Submitting resets paging, applies the pending type and loads page 1 with the new
        // filters.
        addBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              // Clears the records and hides the list; processResponse shows it again when data
              // arrives.
              defaultListView();

              mStrFromDate = "";
              mStrToDate = "";
              // Applying the type only here keeps paging and row binding on the old type while the
              // user is still choosing in the spinner.
              mStrLRType = mPendingLRType;

              if (mStrLRType.equals("All")) {

                getAllResources();

              } else {
                // Dates are read back from the fields only for the shared types; the repository
                // request sends no dates.
                mStrFromDate = mEditTxtFrom.getText().toString();
                mStrToDate = mEditTxtTo.getText().toString();

                getShareResources();
              }

              // hide keeps the dialog and its selections, so showFilterDialog can show the same
              // dialog again.
              mFilterDialog.hide();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }

      // Loads the next page when a downward scroll comes to rest, and shows the record-count toast
      // while scrolling.
      mLRListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

        int currentScrollState;
        int lastDx;
        int lastDy;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
          currentScrollState = newState;
          isScrollCompleted();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          // Only the sign of dy matters: lastDy > 0 means the last scroll moved down the list.
          lastDx = dx;
          lastDy = dy;
          KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, false);
        }

        // Requests a page only when the list has stopped, the last move was downward and the last
        // response was a success.
        private void isScrollCompleted() {
          if (lastDy > 0 && mRecExists && currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // The page is advanced before the check: with Total_Pages "3", idle stops fetch pages
            // 2 and 3, then page becomes 4, which fails the check, so no request is sent.
            mPageNum = mPageNum + 1;
            // Marks this as a later page, so processResponse hides the footer instead of the main
            // bar and keeps the list on failure.
            mOnLoad = false;
            if (mPageNum <= Integer.parseInt(mTotalPages)) {
              // The last row's own progress bar serves as the loading footer. The holder is null
              // when the row is off screen, so no footer shows then.
              mHolder = (LRAllListAdapter.ViewHolder) mLRListView.findViewHolderForAdapterPosition(mAllLRListAdapter.getItemCount() - 1);
              if (mHolder != null) mHolder.pBar.setVisibility(View.VISIBLE);
              if (mStrLRType.equals("All")) {
                getAllResources();
              } else {
                getShareResources();
              }
            }

          }
        }
      });

      // Opens the detail screen for the tapped record, telling it which list the record came from.
      mLRListView.addOnItemTouchListener(new RecyclerTouchListener(this.getActivity(), mLRListView, new KaHOIRecyclerViewItemClickListener() {

        @Override
        public void onClick(View view, final int position) {

          try {
            // This is the object stored in mLRListArr, so the "From" key is also added to the
            // record kept in the list.
            JSONObject lrObject = mLRListArr.getJSONObject(position);

            if (mStrLRType.equals("All")) {
              lrObject.put("From", "AllResources");
            } else if (mStrLRType.equals("0")) {
              lrObject.put("From", "ShareWithMe");
            } else {
              lrObject.put("From", "ShareByMe");
            }

            Intent intent = new Intent(mContext, KaHOLearningResourceDetailActivity.class);
            // The record is passed as JSON text, since an Intent extra cannot hold a JSONObject.
            intent.putExtra("LRObject", lrObject.toString());
            startActivity(intent);
          } catch (Exception e) {

          }
        }

        @Override
        public void onLongClick(View view, int position) {

        }
      }));

      // Parents start with the shared-with-me list for the selected child; other users start with
      // the repository and the class/subject/tag lookups.
      if (KaHOAppController.getLoggedInUserType().equals("PARENT")) {
        mStrLRType = "0";
        mStrUserCode = KaHOAppController.getSelectedKidCode();

        getTags();

      } else {
        mStrLRType = "All";
        mStrUserCode = KaHOAppController.getLoggedInUserCode();

        getAllClassList();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }


    return view;
  }

  /**
   * Shows the dialog kept by hide on submit; only non-parents have one.
   */
  public void showFilterDialog() {
    mFilterDialog.show();
  }

  /**
   * Reloads page 1 after an upload (request 1) or share (request 2) returns RESULT_OK, but only
   * when the list on screen is the one that result can change.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      super.setActivityTag(getActivity().getLocalClassName());
      if (requestCode == 1) {
        if (resultCode == Activity.RESULT_OK) {
          if (mStrLRType.equals("All")) {
            // Resets the record count so the scroll toast does not show the old total before the
            // new response arrives.
            mTotalRecords = "0";

            defaultListView();

            getAllResources();
          }
        }
      } else if (requestCode == 2) {
        if (resultCode == Activity.RESULT_OK) {
          if (mStrLRType.equals("0") || mStrLRType.equals("1")) {
            mTotalRecords = "0";

            defaultListView();

            getShareResources();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * setHasOptionsMenu is needed for onCreateOptionsMenu and onOptionsItemSelected to be called on
   * this fragment.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (!KaHOAppController.getLoggedInUserType().equals("PARENT")) {
      inflater.inflate(R.menu.resources_menu, menu);
      MenuItem itemUpload = menu.findItem(R.id.uploadResource);
      MenuItem itemShare = menu.findItem(R.id.shareResource);
      menu.findItem(R.id.uploadResource);
      // While a school session is set, upload and share are hidden and only the filter item stays
      // usable.
      if (KaHOAppController.mIsSchoolSessionSet) {
        itemUpload.setVisible(false);
        itemShare.setVisible(false);
      } else {
        itemUpload.setVisible(true);
        itemShare.setVisible(true);
      }
      super.onCreateOptionsMenu(menu, inflater);
    }
  }

  /**
   * Returns true for the three items handled here and false for all others, leaving those to the
   * hosting activity.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      switch (item.getItemId()) {
        case R.id.uploadResource :
          openUploadLRActivity();
          return true;
        case R.id.flterResources :
          showFilterDialog();
          return true;
        case R.id.shareResource :
          openShareLRActivity();
          return true;
        default                  :
          break;
      }
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }

  private void openUploadLRActivity() {
    Intent intent = new Intent(mContext, KaHOLearningResourceUploadActivity.class);
    // Request code 1 makes onActivityResult reload the repository list.
    startActivityForResult(intent, 1);
  }

  private void openShareLRActivity() {
    Intent intent = new Intent(mContext, KaHOLearningResourcesShareActivity.class);
    // Request code 2 makes onActivityResult reload a shared list.
    startActivityForResult(intent, 2);
  }

  /**
   * Sets state that survives filter changes; defaultListView resets the part that is tied to a
   * single query.
   */
  private void initialize() {
    mSelectedTagsMap = new HashMap<>();
    mStrFromDate = "";
    mStrToDate = "";
    mTotalRecords = "0";
    mStrMediaType = "";
  }

  /**
   * Resets paging for a new query: a new empty record array, page 1, first-load mode and paging
   * allowed again. The list stays hidden until a response arrives.
   */
  private void defaultListView() {
    mLRListArr = new JSONArray();
    mTxtNoData.setVisibility(View.GONE);
    mLRListView.setVisibility(View.GONE);
    mHolderPos = 0;
    mOnLoad = true;
    mHolder = null;
    mPageNum = 1;
    mRecExists = true;
  }

  /**
   * First step of the non-parent loading chain. getAllSubjectList runs whether or not the call
   * succeeded, so a failed class list still leads to subjects, tags and resources; an exception
   * thrown while parsing stops the chain.
   */
  public void getAllClassList() {
    try {
      HashMap    params   = new HashMap();
      params.put("IsAll", "1");
      params.put("heirarchy", "0");

      KaHOBClassSection.getKaHObClass(mContext).getAllClassList(params, "GetClassList", mContext, new KaHOViewInterface() {
        @Override
        public void viewHandler(Object viewResponse) {
          try {
            JSONObject response            = (JSONObject) viewResponse;
            String              msg                 = response.getString("msg");
            String              code                = response.getString("code");
            if (msg.equals("Success") && code.equals("SUC001")) {
              mClassArr = response.getJSONArray("GetClassList");

              // The returned view replaces the field, so later reads of selected classes use the
              // view set up with mClassArr.
              mMultiAutoCompleteClass = LayoutUtility.createMultiAutoComplete(mContext, mMultiAutoCompleteClass, mClassArr);
            }

            getAllSubjectList();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Second step of the chain: loads subjects into their autocomplete, then calls getTags even when
   * the call failed.
   */
  public void getAllSubjectList() {
    try {
      HashMap    params   = new HashMap();
      params.put("IsAll", "1");
      params.put("heirarchy", "0");

      KaHObSubject.getKaHObSubjectInstance(mContext).getAllSubjectList(params, "GetSubjectList", mContext, new KaHOViewInterface() {
        @Override
        public void viewHandler(Object viewResponse) {
          try {
            JSONObject response = (JSONObject) viewResponse;
            String msg      = response.getString("msg");
            String code     = response.getString("code");

            if (msg.equals("Success") && code.equals("SUC001")) {
              mSubjectArr = response.getJSONArray("GetSubjectList");
              mMultiAutoCompleteSubject = LayoutUtility.createMultiAutoComplete(mContext, mMultiAutoCompleteSubject, mSubjectArr);
            }

            getTags();

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Last lookup before the list: loads the tag options, then fetches shared resources for parents
   * or repository resources for everyone else, even if the tag call failed.
   */
  private void getTags() {
    try {
      HashMap<String, String> params         = new HashMap<>();
      params.put("TagKey", "OBJLRNGRESC");

      KaHObCommon.getKaHObCommonInstance(mContext).getTags(params, "GetTags", getActivity(), new KaHOViewInterface() {
        @Override
        public void viewHandler(Object viewResponse) {
          try {
            JSONObject jsonObject = (JSONObject) viewResponse;
            String msg        = jsonObject.getString("msg");
            String code       = jsonObject.getString("code");

            if (msg.equals("Success") && code.equals("SUC001")) {
              mTagsArr = jsonObject.getJSONArray("GetTags");
              showTags();
            }

            if (KaHOAppController.getLoggedInUserType().equals("PARENT")) {
              getShareResources();
            } else {
              getAllResources();
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds one clickable tag chip per entry in mTagsArr; tapping a chip toggles its entry in
   * mSelectedTagsMap, which both fetch methods read.
   */
  private void showTags() {
    try {
      for (int i = 0; i < mTagsArr.length(); i++) {
        JSONObject tagObject = mTagsArr.getJSONObject(i);
        final String txt        = tagObject.getString("Option_Text");
        final String value      = tagObject.getString("Option_Value");
        FrameLayout frameLayout = LayoutUtility.generateFrameLayout(mContext);
        frameLayout.setPadding(5, 5, 5, 5);
        KaHOTextView textView = LayoutUtility.generateLabelTextViews(mContext, R.string.kaho_segoeui_regular_font);
        textView.setBackgroundResource(R.drawable.rounded_corner_tags_normal_textview);
        textView.setText(txt);

        frameLayout.addView(textView);

        mTagsLayout.addView(frameLayout);

        frameLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Child 0 is the text view added just below when the chip was built.
            KaHOTextView t = (KaHOTextView) ((FrameLayout) view).getChildAt(0);

            // The text color holds the selection state: white means selected, so a tap on a white
            // chip deselects it.
            if (t.getCurrentTextColor() == getResources().getColor(R.color.colorWhite)) {
              t.setBackgroundResource(R.drawable.rounded_corner_tags_normal_textview);
              t.setTextColor(getResources().getColor(R.color.colorContent));

              mSelectedTagsMap.remove(value);

            } else {
              mSelectedTagsMap.put(value, txt);
              t.setTextColor(getResources().getColor(R.color.colorWhite));
              t.setBackgroundResource(R.drawable.rounded_corner_tags_highlighted_textview);
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Requests one page of shared resources with the tag, media, type and date filters; the response
   * goes to processResponse under the GetSharedResources key.
   */
  public void getShareResources() {

    try {
      // Only a first-page load shows the main progress bar; later pages use the row footer set up
      // by the scroll listener.
      if (mOnLoad) mProgressBar.setVisibility(View.VISIBLE);

      HashMap params = new HashMap();

      if (KaHOAppController.getLoggedInUserType().equals("PARENT")) {
        params.put("Student_Code", mStrUserCode);
      }

      List<String>    selectedTagList;
      selectedTagList = new ArrayList<>(mSelectedTagsMap.keySet());

      LayoutUtility.getArrayListMultiSelectedId(params, selectedTagList, "Tags");

      params.put("Media_Type", mStrMediaType);
      // "1" asks for resources shared by the user, "0" for resources shared with them.
      params.put("IsCreatedByMe", mStrLRType);
      params.put("From_Date", mStrFromDate);
      params.put("To_Date", mStrToDate);
      params.put("PageNo", String.valueOf(mPageNum));
      // Page size comes from Const.mNumOfRecords, so page N covers records from (N-1)*size onward.
      params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));

      KaHObLearningResources.getLRInstance(mContext).getSharedResources(params, "GetSharedResources", mContext, new KaHOViewInterface() {
        @Override
        public void viewHandler(Object viewResponse) {
          try {
            JSONObject response = (JSONObject) viewResponse;

            processResponse(response, "GetSharedResources");
          } catch (Exception e) {
            // If the response cannot be handled, the list is hidden.
            mLRListView.setVisibility(View.GONE);
            e.printStackTrace();
          }
        }
      });
    } catch (Exception e) {
      mProgressBar.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  /**
   * Requests one page from the repository with the subject, class, tag and media filters; no dates
   * and no IsCreatedByMe are sent.
   */
  public void getAllResources() {

    try {
      if (mOnLoad) mProgressBar.setVisibility(View.VISIBLE);

      HashMap params = new HashMap();

      // Selected codes from the two autocomplete views are added to params under the given keys.
      LayoutUtility.getMultiAutoCompleteSelectedId(params, mMultiAutoCompleteSubject, "Subject_Code");
      LayoutUtility.getMultiAutoCompleteSelectedId(params, mMultiAutoCompleteClass, "Class_Code");

      List<String>    selectedTagList;
      selectedTagList = new ArrayList<>(mSelectedTagsMap.keySet());
      LayoutUtility.getArrayListMultiSelectedId(params, selectedTagList, "Tags");
      params.put("Media_Type", mStrMediaType);
      params.put("PageNo", String.valueOf(mPageNum));
      params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));

      KaHObLearningResources.getLRInstance(mContext).getAllResources(params, "GetAllResourcesFromRepo", mContext, new KaHOViewInterface() {
        @Override
        public void viewHandler(Object viewResponse) {
          try {
            JSONObject response = (JSONObject) viewResponse;

            processResponse(response, "GetAllResourcesFromRepo");
          } catch (Exception e) {
            mLRListView.setVisibility(View.GONE);
            e.printStackTrace();
          }
        }
      });
    } catch (Exception e) {
      mProgressBar.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  /**
   * Shared by both fetch methods: it ends the loading indicator, then either appends the page's
   * records or, on failure, stops paging and shows the server's message on a first-page load.
   */
  private void processResponse(JSONObject response, String jsonKey) {
    try {
      // A later page ends its row footer; a first-page load, or a later page whose footer row was
      // off screen, ends the main bar.
      if (!mOnLoad && mHolder != null) {
        mHolder.pBar.setVisibility(View.GONE);
      } else {
        mProgressBar.setVisibility(View.GONE);
      }

      String msg = response.getString("msg");
      String cusmsg = response.getString("cusmsg");
      String code = response.getString("code");
      if (msg.equals("Success") && code.equals("SUC001")) {
        mLRListView.setVisibility(View.VISIBLE);
        mTxtNoData.setVisibility(View.GONE);

        JSONArray jsonArray = response.getJSONArray(jsonKey);
        for (int i = 0; i < jsonArray.length(); i++) {
          try {
            JSONObject jObject = jsonArray.getJSONObject(i);
            // The total page count is read from the first record only; the total record count
            // comes from KaHOUtility using the whole page array.
            if (i == 0) {
              mTotalPages = jObject.getString("Total_Pages");
              mTotalRecords = KaHOUtility.getTotalNumRecords(jsonArray);
            }
            // Appending keeps earlier pages, so page 2 records follow page 1 in the list.
            mLRListArr.put(jObject);
          } catch (Exception e) {
            // A record that cannot be read is skipped and the rest of the page is still added.
            e.printStackTrace();
          }
        }

        mRecExists = true;

        // add the changes in the adapter
        mAllLRListAdapter.setData(mLRListArr);
        // Rebinds the visible rows; the adapter reads counts and rows from the array it was just
        // given.
        mAllLRListAdapter.notifyDataSetChanged();
      } else {
        // A failed response stops further paging; on a later page the records already shown stay
        // visible.
        mRecExists = false;
        if (mOnLoad) {
          mTxtNoData.setVisibility(View.VISIBLE);
          mTxtNoData.setText(cusmsg);
          mLRListView.setVisibility(View.GONE);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Binds each record of the array it holds to one row; it reads mStrLRType from the fragment to
   * choose the JSON keys.
   */
  public class LRAllListAdapter extends RecyclerView.Adapter<LRAllListAdapter.ViewHolder> {

    public JSONArray mLRArr;

    public LRAllListAdapter(JSONArray myDataset) {
      mLRArr = myDataset;
    }

    /**
     * Needed after every reset, because defaultListView swaps in a new array that the adapter
     * would not otherwise see.
     */
    public void setData(JSONArray myDataset) {
      mLRArr = myDataset;
    }

    /**
     * pBar is the row's own progress bar, which the fragment shows on the last row while the next
     * page loads.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      public KaHOTextView txtDate, txtName, txtViews, txtTitle, txtDesc;
      public ImageView imgFile;
      public ImageView impPrivacy;
      public ProgressBar pBar;

      public ViewHolder(View itemLayoutView) {
        super(itemLayoutView);
        txtTitle = (KaHOTextView) itemLayoutView.findViewById(R.id.txtTitle);
        txtDesc = (KaHOTextView) itemLayoutView.findViewById(R.id.txtDesc);
        txtViews = (KaHOTextView) itemLayoutView.findViewById(R.id.txtViews);
        txtDate = (KaHOTextView) itemLayoutView.findViewById(R.id.txtDate);
        txtName = (KaHOTextView) itemLayoutView.findViewById(R.id.txtName);
        imgFile = (ImageView) itemLayoutView.findViewById(R.id.fileImg);
        impPrivacy = (ImageView) itemLayoutView.findViewById(R.id.privacy);
        pBar = (ProgressBar)itemLayoutView.findViewById(R.id.progress_bar);
      }
    }

    @Override
    public LRAllListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.template_resources_list, parent, false);

      ViewHolder holder = new ViewHolder(view);
      return holder;
    }

    /**
     * Fills one row from the record at position; any missing required key throws and leaves the
     * row partly filled.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      try {

        // Records the most recently bound position. The scroll listener reads it for the record
        // toast.
        mHolderPos = position;
        // Rows are recycled, so the privacy icon is hidden first and shown again only for private
        // repository records.
        holder.impPrivacy.setVisibility(View.GONE);

        JSONObject lrObject = mLRArr.getJSONObject(position);
        String dateShared = lrObject.getString("Shared_On");
        String sharedBy = lrObject.getString("Shared_By");
        String views = lrObject.getString("Views");
        String fileType = lrObject.getString("File_Type");
        // optString returns an empty string for a missing thumbnail, while the getString calls
        // around it throw on a missing key.
        String imgUrl = lrObject.optString("File_Name_Path_Thumbnail");
        String title;
        String desc;

        // Repository records use File_Title, File_Description and Is_Private; shared records use
        // Title and Description and show no privacy icon.
        if (mStrLRType.equals("All")) {
          String isPrivate = lrObject.getString("Is_Private");
          title = lrObject.getString("File_Title");
          desc = lrObject.getString("File_Description");

          if (isPrivate.equals("1")) {
            holder.impPrivacy.setVisibility(View.VISIBLE);
          } else {
            holder.impPrivacy.setVisibility(View.GONE);
          }
        } else {
          title = lrObject.getString("Title");
          desc = lrObject.getString("Description");
        }

        ValidateUtility.checkDescIsEmpty(holder.txtTitle, title);
        ValidateUtility.checkDescIsEmpty(holder.txtDesc, desc);
        ValidateUtility.checkDescIsEmpty(holder.txtViews, views + " views");
        ValidateUtility.checkDescIsEmpty(holder.txtName, sharedBy);
        // Converts the Shared_On text from day/month/year to a day and short month name for the
        // row.
        holder.txtDate.setText(DateUtility.changeDateFormat(dateShared, "dd/MM/yyyy", "dd MMM"));

        MediaUtility.setImageThumbnailFromURL(holder.imgFile, imgUrl, fileType, mContext);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Row count comes from the array last given through the constructor or setData, not from
     * mLRListArr directly.
     */
    @Override
    public int getItemCount() {
      return mLRArr.length();
    }
  }
}
