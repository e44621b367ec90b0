/*
 * Shows one classroom observation as read-only from the "SelectedObject" JSON argument and lets
 * the viewer post a comment. onCreateView fills the text fields. It compares the logged-in user's
 * code with the teacher and observer codes to pick a role, which sets the IsObserver and IsOthers
 * flags and decides which comment box and submit button appear. It then starts a chain of requests
 * in fixed order. getUserInput stores the saved answers and, on success, calls getCommentsHistory.
 * That stores the comment history, shows the history link, and then calls getObservationTemplate,
 * which builds the survey form in mMainLayout from the template and the saved answers.
 * postComments sends the typed comment and, on success, shows a toast and calls
 * mListener.OnItemClick("true").
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOClassroomObservationHistoryActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObClassroomObs;
import com.pelmevia.dev.managerclasses.KaHObFeedback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOClassRoomObservationReadOnlyFragment extends KaHOFragment {

	private LinearLayout mMainLayout;
	private KaHOTextView mTxtTitle, mTxtClass, mTxtSubject, mTxtTeacherName,
			mTxtDesc, mTxtTopic, mTxtPeriod, mTxtObserverComment,
			mTxtTeacherComment, mTxtViewHistory,mTxtMaxGrade,mTxtObtainedGrade;
	/**
	 * The teacher and observer codes are compared with KaHOAppController.getLoggedInUserCode() to
	 * decide the viewer's role.
	 */
	private String mStrObsID, mStrObserverCode, mStrTeacherCode;
	private JSONArray mTemplateArr, mHistoryArr, mUserInputArr;
	/**
	 * The role flags are the strings "0" and "1" and go into the comment payload unchanged.
	 */
	private String mStrIsOthers, mStrIsObserver, mStrSurveyID;
	private KaHOButton mSubmitBtn;
	private LinearLayout mOthersCommentsLayout, mEditTeachCommentLayout;

	private KaHOEditText mEditTeacherComment, mEditPComment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate layout
		View view = inflater.inflate(
				R.layout.fragment_classroom_observation_readonly, container,
				false);

		try {
			mTxtTeacherName = (KaHOTextView) view
					.findViewById(R.id.txtTeacherName);
			mTxtTitle = (KaHOTextView) view.findViewById(R.id.heading);
			mTxtDesc = (KaHOTextView) view.findViewById(R.id.desc);
			mTxtClass = (KaHOTextView) view.findViewById(R.id.txtClass);
			mTxtSubject = (KaHOTextView) view.findViewById(R.id.txtSubject);
			mTxtTopic = (KaHOTextView) view.findViewById(R.id.txtTopic);
			mTxtObserverComment = (KaHOTextView) view
					.findViewById(R.id.txtObserverComments);
			mTxtTeacherComment = (KaHOTextView) view
					.findViewById(R.id.txtTeacherComments);
			mEditTeacherComment = (KaHOEditText) view
					.findViewById(R.id.txtEdtTeacherComments);
			mEditPComment = (KaHOEditText) view
					.findViewById(R.id.txtEdtYourComments);
			mTxtPeriod = (KaHOTextView) view.findViewById(R.id.txtPeriod);

			mMainLayout = (LinearLayout) view
					.findViewById(R.id.dynamicLayout);
			mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);

			mOthersCommentsLayout = (LinearLayout) view
					.findViewById(R.id.otherCommentLayout);
			mEditTeachCommentLayout = (LinearLayout) view
					.findViewById(R.id.teachEditCommentLayout);

			mTxtViewHistory = (KaHOTextView) view
					.findViewById(R.id.txtViewHistory);
			
			mTxtMaxGrade = (KaHOTextView) view.findViewById(R.id.txtMaxGrade);
			mTxtObtainedGrade = (KaHOTextView) view.findViewById(R.id.txtObtainedGrade);

			// These start hidden, and the role checks below reveal the parts each role needs.
			mSubmitBtn.setVisibility(View.GONE);
			mOthersCommentsLayout.setVisibility(View.GONE);
			mTxtViewHistory.setVisibility(View.GONE);

			// The arguments must hold the "SelectedObject" JSON string. If it is missing, or any
			// read key is absent, the exception is logged and the view comes back partly filled,
			// with no requests sent.
			Bundle bundle = getArguments();
			JSONObject jsonObject = new JSONObject(
					bundle.getString("SelectedObject"));

			String title = jsonObject.getString("Title");
			String desc = jsonObject.getString("Title_Description");
			String observerComment = jsonObject.getString("Observer_Comment");
			String teacherComment = jsonObject.getString("Teacher_Comment");

			mStrObsID = jsonObject.getString("Observation_ID");
			mStrSurveyID = jsonObject.getString("Survey_ID");
			mStrTeacherCode = jsonObject.getString("Teacher_Code");
			mStrObserverCode = jsonObject.getString("Observed_By");
			mStrIsObserver = "0";
			mStrIsOthers = "0";

			// Example: the teacher views an observation whose Teacher_Comment is "" and gets the
			// edit box and submit button. If it is "Good", or the viewer is anyone else, the
			// comment is shown as plain text. The literal "null" counts as no comment.
			if ((!teacherComment.equals("") && !teacherComment.equals("null"))
					|| (!mStrTeacherCode.equals(KaHOAppController.getLoggedInUserCode()))) {
				mTxtTeacherComment.setVisibility(View.VISIBLE);
				mTxtTeacherComment.setText(teacherComment);
				mEditTeachCommentLayout.setVisibility(View.GONE);
			} else {
				mTxtTeacherComment.setVisibility(View.GONE);
				mEditTeachCommentLayout.setVisibility(View.VISIBLE);
				mSubmitBtn.setVisibility(View.VISIBLE);
			}

			// The teacher check comes first, so a user who is both teacher and observer is treated
			// as the teacher.
			if (mStrTeacherCode.equals(KaHOAppController.getLoggedInUserCode())) {// teacher
																		// view
				mStrIsObserver = "0";// teacher is not observer
			}

			else if (mStrObserverCode
					.equals(KaHOAppController.getLoggedInUserCode())) {// observer
																// comment
				mStrIsObserver = "1";// logged in user is observer for this
										// observation
			}

			else {// other users
				// Other users get their own comment box and submit button. postComments reads
				// mEditPComment when mStrIsOthers is "1".
				mStrIsOthers = "1";
				mOthersCommentsLayout.setVisibility(View.VISIBLE);
				mSubmitBtn.setVisibility(View.VISIBLE);
			}

			mTxtTitle.setText(title);
			mTxtObserverComment.setText(observerComment);

			ValidateUtility.checkEmptyStringWithHTML(mTxtTitle, title);
			// Class and section are joined with no separator. For example, "5" and "A" give "5A".
			ValidateUtility.checkEmptyStringWithHTML(mTxtClass,
					jsonObject.getString("Class_Name")
							+ jsonObject.getString("Section_Name"));
			ValidateUtility.checkEmptyStringWithHTML(mTxtSubject,
					jsonObject.getString("Subject_Name"));
			ValidateUtility.checkEmptyStringWithHTML(mTxtTeacherName,
					jsonObject.getString("Teacher_Name"));
			ValidateUtility.checkEmptyStringWithHTML(mTxtTopic, jsonObject
					.getString("Topic"));
			ValidateUtility.checkEmptyStringWithHTML(mTxtPeriod,
					jsonObject.getString("Period"));
			ValidateUtility.checkEmptyStringWithHTML(mTxtObtainedGrade, jsonObject.getString("Obtained_Grade"));
			ValidateUtility.checkEmptyStringWithHTML(mTxtMaxGrade, jsonObject.getString("Max_Grade"));

			// Only an exactly empty description hides the field. Any other value goes to
			// checkEmptyStringWithHTML.
			if (desc.equals("")) {
				mTxtDesc.setVisibility(View.GONE);
			} else {
				ValidateUtility.checkEmptyStringWithHTML(mTxtDesc, desc);
			}

			// This sets the three arrays to empty ones before the request chain starts. That way
			// the history link and the form builder begin with arrays instead of null.
			initializeView();

			mSubmitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postComments();
				}
			});

			mTxtViewHistory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							KaHOClassroomObservationHistoryActivity.class);
					// The history goes to the next activity as a JSON string. The link becomes
					// visible only after a successful history response, so by then this holds the
					// server's list or an empty array.
					intent.putExtra("commentsHistoryObject",
							mHistoryArr.toString());
					startActivityForResult(intent, 10);

				}
			});

			// Starts the request chain. The following steps run from the callbacks, not from here.
			getUserInput();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;

	}

	private void initializeView() {
		mUserInputArr = new JSONArray();
		mHistoryArr = new JSONArray();
		mTemplateArr = new JSONArray();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.setActivityTag(getActivity().getLocalClassName());
	}


	public void getUserInput() {
		try {
			HashMap<String, String> payload = new HashMap();
			payload.put("ObservationID", mStrObsID);
			KaHObClassroomObs.getKaHObClsObs(mContext).getUserInput(payload,
					mContext, new KaHOViewInterface() {

						@Override
						public void viewHandler(Object viewResponse) {
							try {
								// This stays null when GetUserInput is missing or empty. In that
								// case mUserInputArr keeps its empty array.
								JSONArray jsonArr = null;
								JSONObject jsonResponse = (JSONObject) viewResponse;
								
								String msg = jsonResponse.getString("msg");
								String cusmsg = jsonResponse.getString("cusmsg");
								if (msg.equals("Success")) {
									JSONArray jsonArrayInput = jsonResponse
											.optJSONArray("GetUserInput");
									if (jsonArrayInput != null && jsonArrayInput.length() > 0)
										jsonArr = jsonArrayInput.getJSONObject(0)
												.optJSONArray("XMLData");
									// The path read is GetUserInput[0].XMLData[0].Question.
									if (jsonArr != null && jsonArr.length() > 0)
										mUserInputArr = jsonArr.optJSONObject(0)
												.optJSONArray("Question");
									// The chain continues only on success. A failure shows cusmsg,
									// and the history and form are never loaded.
									getCommentsHistory();

								} else {
									KaHOUtility.showErrorMsgSnackBar(mContext,
											cusmsg);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			KaHOUtility.showErrorMsgSnackBar(mContext,
					R.string.internal_error);
			e.printStackTrace();
		}
	}

	public void getCommentsHistory() {
		try {
			HashMap<String, String> payload = new HashMap();
			payload.put("ObservationID", mStrObsID);

			KaHObClassroomObs.getKaHObClsObs(mContext)
					.getClassRoomObservationComments(payload, mContext,
							new KaHOViewInterface() {

								@Override
								public void viewHandler(Object viewResponse) {
									try {
										JSONObject jsonResponse = (JSONObject) viewResponse;
										String msg = jsonResponse
												.getString("msg");
										String cusmsg = jsonResponse
												.getString("cusmsg");
										if (msg.equals("Success")) {
											mHistoryArr = jsonResponse
													.optJSONArray("GetClassRoomObservationComments");
											// optJSONArray gives null when the key is absent or is
											// not an array. An empty array replaces it, so the
											// history screen always receives a list.
											if (mHistoryArr == null)
												mHistoryArr = new JSONArray();
											mTxtViewHistory
													.setVisibility(View.VISIBLE);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
									// This is outside the try, so the template loads even when the
									// history response fails or cannot be parsed.
									getObservationTemplate();
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getObservationTemplate() {
		try {
			HashMap<String, String> payload = new HashMap();
			payload.put("Survey_ID", mStrSurveyID);

			KaHObFeedback.getKaHOBFeedbackInstance(mContext).getSurveyTemplate(
					payload, mContext, new KaHOViewInterface() {

						@Override
						public void viewHandler(Object viewResponse) {
							try {
								JSONObject jsonResponse = (JSONObject) viewResponse;
								String msg = jsonResponse.getString("msg");
								String cusmsg = jsonResponse.getString("cusmsg");
								if (msg.equals("Success")) {
									JSONArray sObj = jsonResponse
											.optJSONArray("GetSurveyDetail");
									// The template is read from
									// GetSurveyDetail[0].SurveyForm.Root.
									JSONObject obj = sObj.getJSONObject(0)
											.optJSONObject("SurveyForm");
									mTemplateArr = obj.optJSONArray("Root");

									// The form shows the template filled with the saved answers
									// from getUserInput, which is why this step runs last.
									LayoutUtility.generateSurveyForm(
											mTemplateArr, mContext,
											mMainLayout, mUserInputArr);

								} else {
									KaHOUtility.showErrorMsgSnackBar(mContext,
											cusmsg);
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

	private void postComments() {
		try {
			String comment = "";

			// Users marked as others type in mEditPComment, and every other role's comment is read
			// from mEditTeacherComment.
			if (mStrIsOthers.equals("0"))
				comment = mEditTeacherComment.getText().toString();
			else
				comment = mEditPComment.getText().toString();

			HashMap<String, String> payload = new HashMap();
			payload.put("IsObserver", mStrIsObserver);
			payload.put("IsOthers", mStrIsOthers);
			payload.put("Observation_ID", mStrObsID);
			payload.put("Comments", comment);

			KaHObClassroomObs.getKaHObClsObs(mContext)
					.addClassRoomObservationComment(payload, mContext,
							new KaHOViewInterface() {

								@Override
								public void viewHandler(Object viewResponse) {
									try {
										JSONObject jsonResponse = (JSONObject) viewResponse;
										String msg = jsonResponse
												.getString("msg");
										String cusmsg = jsonResponse
												.getString("cusmsg");
										if (msg.equals("Success")) {
											KaHOUtility.showToast(mContext,
													cusmsg);
											// The host is told the comment was posted by passing
											// "true".
											mListener.OnItemClick("true");
										} else {
											KaHOUtility.showErrorMsgSnackBar(
													mContext, cusmsg);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
		} catch (Exception e) {
			// A failure while building the request shows the generic internal error instead of a
			// server message.
			KaHOUtility.showErrorMsgSnackBar(mContext,
					R.string.internal_error);
			e.printStackTrace();
		}
	}

}
