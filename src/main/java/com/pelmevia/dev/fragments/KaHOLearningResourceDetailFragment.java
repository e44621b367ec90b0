/*
 * Shows the details of one learning resource, which arrives as a JSON string in the LRObject
 * argument. onCreateView binds the views, hides the share and privacy views, parses the argument
 * and calls showDetail. showDetail fills the text, image and tag views, then reports a file view
 * to the server through addFileViews. The From field decides which sharing details appear. Tapping
 * the file name or image opens the file through showFile, and tapping the URL text opens it in a
 * browser through openUrl.
 */
package com.pelmevia.dev.fragments;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObLearningResources;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaHOLearningResourceDetailFragment extends KaHOFragment {
	private KaHOTextView mTxtDate, mTxtFileName, mTxtClass, mTxtSubject, mTxtSharedWith, mTxtFileTitle, mTxtFileDesc,
			mTxtShareBy, mTxtViews, mTxtTitle, mTxtDesc, mTxtUrl;
	private ImageView mImgFile, mImgPrivacy;
	private JSONObject mLRObject;
	private LinearLayout mShareLayout, mShareUsersLayout;
	/**
	 * Filled by showDetail from the JSON and read later by the click handlers, so those handlers
	 * depend on showDetail having run first.
	 */
	private String mStrType, mStrRepoID, mStrFilePath, mStrFileName, mStrFileType, mStrThmbNail, mStrUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_learning_resources_detail, container, false);
		try {
			mTxtDate = (KaHOTextView) rootView.findViewById(R.id.txtDate);
			mTxtFileName = (KaHOTextView) rootView.findViewById(R.id.txtFileName);
			mTxtShareBy = (KaHOTextView) rootView.findViewById(R.id.txtName);
			mTxtViews = (KaHOTextView) rootView.findViewById(R.id.txtViews);
			mTxtFileTitle = (KaHOTextView) rootView.findViewById(R.id.txtFileTitle);
			mTxtFileDesc = (KaHOTextView) rootView.findViewById(R.id.txtFileDesc);
			mTxtUrl = (KaHOTextView) rootView.findViewById(R.id.txtUrl);
			mTxtTitle = (KaHOTextView) rootView.findViewById(R.id.txtTitleName);
			mTxtClass = (KaHOTextView) rootView.findViewById(R.id.txtClass);
			mTxtSubject = (KaHOTextView) rootView.findViewById(R.id.txtSubject);
			mTxtDesc = (KaHOTextView) rootView.findViewById(R.id.txtDescName);
			mImgFile = (ImageView) rootView.findViewById(R.id.fileImg);
			mImgPrivacy = (ImageView) rootView.findViewById(R.id.privacy);
			mShareLayout = (LinearLayout) rootView.findViewById(R.id.shareLayout);
			mShareUsersLayout = (LinearLayout) rootView.findViewById(R.id.shareWithLayout);
			mTxtSharedWith = (KaHOTextView) rootView.findViewById(R.id.txtShareWith);
			// Hidden by default; showDetail shows them only for the matching source types, so an
			// unknown From value leaves both hidden.
			mShareLayout.setVisibility(View.GONE);
			mImgPrivacy.setVisibility(View.GONE);
			Bundle bundle = getArguments();
			// A missing argument or invalid JSON throws here; the catch then skips showDetail and
			// the listeners, leaving an unfilled layout.
			mLRObject = new JSONObject(bundle.getString("LRObject"));
			showDetail();
			mTxtFileName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFile();
				}
			});
			mImgFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFile();
				}
			});
			mTxtUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openUrl();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void openUrl() {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mStrUrl));
			startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showFile() {
		try {
			// LINK resources are sent as a web search query built from the stored path rather than
			// opened in the media viewer.
			if (mStrFileType.equals("LINK")) {
				Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
				intent.putExtra(SearchManager.QUERY, mStrFilePath); // query contains search string
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, KaHOShowMediaActivity.class);
				intent.putExtra("File_Title", mStrFileName);
				intent.putExtra("File_Type", mStrFileType);
				intent.putExtra("File_Link", mStrFilePath);
				// The title, type and path travel as extras for KaHOShowMediaActivity to display.
				startActivityForResult(intent, 101);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDetail() {
		try {
			// Each getString throws JSONException on a missing key, which ends showDetail at that
			// point, leaving later views unfilled and addFileViews uncalled.
			mStrType = mLRObject.getString("From");
			mStrRepoID = mLRObject.getString("Repo_ID");
			String views = mLRObject.getString("Views");
			mStrFilePath = mLRObject.getString("File_Name_Path");
			mStrThmbNail = mLRObject.optString("File_Name_Path_Thumbnail");
			mStrFileName = mLRObject.getString("File_Name");
			mStrFileType = mLRObject.getString("File_Type");
			mStrUrl = mLRObject.getString("URL");
			// For LINK resources the displayed name comes from File_Title, and showFile later
			// checks the same type.
			if (mStrFileType.equals("LINK")) {
				mStrFileName = mLRObject.getString("File_Title");
			}
			int typeIndex;
			// Maps the From string to an index; anything else becomes -1, which matches no case
			// below, so the defaults set in onCreateView stay.
			switch (mStrType) {
			case "AllResources":
				typeIndex = 0;
				break;
			case "ShareWithMe":
				typeIndex = 1;
				break;
			case "ShareByMe":
				typeIndex = 2;
				break;
			default:
				typeIndex = -1; // not in a case
			}
			switch (typeIndex) {
			// Self
			case 0:
				mShareLayout.setVisibility(View.GONE);
				// The privacy icon appears only when Is_Private is the string 1; for any other
				// value it stays hidden.
				if (mLRObject.getString("Is_Private").equals("1")) {
					mImgPrivacy.setVisibility(View.VISIBLE);
				}
				break;
			// Shared With Me
			case 1:
				mShareLayout.setVisibility(View.VISIBLE);
				// Resources shared with the user show title and description but hide the
				// recipients list, which only the ShareByMe case fills.
				mShareUsersLayout.setVisibility(View.GONE);
				ValidateUtility.checkEmptyString(mTxtTitle, mLRObject.getString("Title"));
				ValidateUtility.checkEmptyString(mTxtDesc, mLRObject.getString("Description"));
				break;
			// Shared By Me
			case 2:
				mShareLayout.setVisibility(View.VISIBLE);
				ValidateUtility.checkEmptyString(mTxtTitle, mLRObject.getString("Title"));
				ValidateUtility.checkEmptyString(mTxtDesc, mLRObject.getString("Description"));
				ValidateUtility.checkEmptyString(mTxtSharedWith, mLRObject.getString("Shared_With_Users"));
				break;
			}

			// Converts the day/month/year string to day and abbreviated month, dropping the year.
			mTxtDate.setText(DateUtility.changeDateFormat(mLRObject.getString("Shared_On"), "dd/MM/yyyy", "dd MMM"));
			ValidateUtility.checkEmptyString(mTxtClass, mLRObject.getString("Class_Name"));
			// The count is joined to the word views, so a Views value of 12 displays as 12 views.
			ValidateUtility.checkEmptyString(mTxtViews, views + " views");
			ValidateUtility.checkEmptyString(mTxtSubject, mLRObject.getString("Subject_Name"));
			ValidateUtility.checkEmptyString(mTxtFileTitle, mLRObject.getString("File_Title"));
			ValidateUtility.checkEmptyString(mTxtFileDesc, mLRObject.getString("File_Description"));
			ValidateUtility.setUnderLineForTextView(mContext, mTxtFileName, mStrFileName);
			// Empty or literal null URLs go through checkEmptyString, while real URLs are shown
			// underlined, matching the openUrl click handler on this view.
			if (mStrUrl.equals("") || mStrUrl.equals("null") || mStrUrl.equals(null)) {
				ValidateUtility.checkEmptyString(mTxtUrl, mStrUrl);
			} else {
				ValidateUtility.setUnderLineForTextView(mContext, mTxtUrl, mStrUrl);
			}

			ValidateUtility.checkEmptyString(mTxtShareBy, mLRObject.getString("Shared_By"));
			String tags = mLRObject.getString("Tag_Name");
			// The tag fragment is added only when tags exist and no fragment with this tag is
			// already attached, so recreating the view after the child fragment manager restores
			// it does not add a duplicate.
			if (!tags.equals("") && !tags.equals("null")
					&& getChildFragmentManager().findFragmentByTag("viewTagFragment") == null) {
				Bundle vBundle = new Bundle();
				vBundle.putString("Selected_Tags", tags);
				KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
				mTagFragment.setArguments(vBundle);
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.add(R.id.tagsFrameLayout, mTagFragment, "viewTagFragment");
				transaction.commit();
			}
			MediaUtility.setImageThumbnailFromURL(mImgFile, mStrThmbNail, mStrFileType, mContext);
			// Runs last, so a view is recorded only after every field above was read without a
			// JSON error.
			addFileViews();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addFileViews() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			// Only the repository id is sent with the AddLearningResourceFileView request.
			map.put("Repo_ID", mStrRepoID);
			KaHObLearningResources.getLRInstance(mContext).addFileViews(map, "AddLearningResourceFileView",
					getActivity(), new KaHOViewInterface() {
						@Override
						public void viewHandler(Object viewResponse) {
							try {
								JSONObject jsonObject = (JSONObject) viewResponse;
								jsonObject.getString("msg");
								jsonObject.getString("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
