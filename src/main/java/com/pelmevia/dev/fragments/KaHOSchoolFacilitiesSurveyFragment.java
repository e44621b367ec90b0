/*
 * Loads a school's facility checklist and lets the user mark each facility available or not, with
 * a remark, then submit it. When the network type is "NoNetwork" the rows come from
 * KaHOCacheManager; otherwise they come from a KaHObFacility web call whose result is cached
 * first. generateModel turns the JSON rows into FacilityModel objects in mFacilityModelList, and
 * the adapter shows and edits that one list, so row taps and typing write straight into the models
 * that postData later reads. Submitting opens a comment dialog, then postData stores each answered
 * row through tFacility and sends the batch either online through addFacility or offline through
 * sendOfflinePostData.
 */
package com.pelmevia.dev.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.data.tFacility;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOCacheManager;
import com.pelmevia.dev.managerclasses.KaHObFacility;
import com.pelmevia.dev.models.FacilityModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOSchoolFacilitiesSurveyFragment extends KaHOFragment {
    /**
     * Set true by initializeView and cleared after the first web response, so only the first load
     * shows the spinner and the failure message.
     */
    public boolean mOnLoad = false;
    /**
     * When true, rows disable the remark field and ignore yes/no taps; the model values stay as
     * loaded.
     */
    public boolean mIsReadOnly = false;
    private RecyclerView mList;
    private ArrayList<FacilityModel> mFacilityModelList;
    private KaHOSchoolFacilitiesSurveyFragmentAdapter mAdapter;
    private ProgressBar mProgressbar;
    private KaHOButton mSubmitBtn;
    private KaHOTextView mTxtNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initializeView must run before the adapter is built, because it creates the list the
        // adapter is given.
        View view = inflater.inflate(R.layout.fragment_school_facilities_survey, container, false);
        try {
            mList = (RecyclerView) view.findViewById(R.id.list);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            initializeView();
            mAdapter = new KaHOSchoolFacilitiesSurveyFragmentAdapter(mFacilityModelList);
            LayoutUtility.setRecyclerListView(mList, mContext);
            mList.setAdapter(mAdapter);

            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopUp();
                }
            });

            // Data is requested only after the adapter is attached, since generateModel and
            // showList use mAdapter.
            getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Builds a JSON notice with Type "Facilities", the teacher name, the current time and a title
     * such as "<user> updated Facilities", and passes it to smsSendMessage.
     */
    private void sendUpdate() {
        try {
            KaHOUtility.showProgressDialog(mContext, true);
            JSONObject objects = new JSONObject();
            objects.put("Type", "Facilities");
            objects.put("Teacher_Name", KaHOAppController.getLoggedInUserName());
            objects.put("Time", DateUtility.getCurrentDateTime(mContext));
            String name = KaHOAppController.getLoggedInUserName() + " updated Facilities";
            objects.put("Title", name);

            KaHOUtility.smsSendMessage(objects, mContext);
            KaHOUtility.hideProgressDialog();
            // The success toast only means smsSendMessage returned without throwing; a thrown
            // exception skips it, and the progress dialog is hidden on both paths.
            KaHOUtility.showToast(mContext, "Success");
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }

    }

    private void initializeView() {
        mFacilityModelList = new ArrayList<>();
        mOnLoad = true;
    }

    private void getData() {

        // Only the exact string "NoNetwork" selects the cache; any other network type takes the
        // web path.
        if (KaHOAppController.mNetworkType.equals("NoNetwork")) {
            getOfflineFacilityList();
        } else {
            getFacilityList();
        }
    }

    private void getOfflineFacilityList() {
        JSONArray array = KaHOCacheManager.getInstance().getFacilityList();
        // With an empty cache the submit button is hidden and nothing is added to the list, so the
        // screen shows no rows.
        if (array.length() == 0) {
            mSubmitBtn.setVisibility(View.GONE);
        } else {
            generateModel(array);
        }
    }

    private void getFacilityList() {

        HashMap<String, String> params = new HashMap<>();
        // The spinner appears only on the first load; later calls fetch silently.
        if (mOnLoad) {
            mProgressbar.setVisibility(View.VISIBLE);
        }

        KaHObFacility.getKaHOBFacilityInstance(mContext).getFacilityList(params, mContext,
                new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {
                        JSONObject responseObject = (JSONObject) viewResponse;
                        try {
                            // The spinner is hidden before the response is inspected, so it goes
                            // away whatever the outcome.
                            mProgressbar.setVisibility(View.GONE);

                            String msg = responseObject.optString("msg");
                            String cusmsg = responseObject.optString("cusmsg");
                            String code = responseObject.optString("code");
                            // Only a msg of exactly "Success" counts. The array is cached before
                            // it is shown, so a later offline open reads these same rows.
                            if (msg.equals("Success")) {
                                JSONArray array = responseObject.optJSONArray("GetFacilities");
                                KaHOCacheManager.getInstance().insertFacilityFromWS(array);

                                mList.setVisibility(View.VISIBLE);
                                mTxtNoData.setVisibility(View.GONE);
                                generateModel(array);
                            } else {
                                // Failures are shown only on the first load. The submit button is
                                // then hidden and the server's cusmsg is shown both in the
                                // empty-state text and in a snackbar.
                                if (mOnLoad) {
                                    mSubmitBtn.setVisibility(View.GONE);
                                    mTxtNoData.setVisibility(View.VISIBLE);
                                    mTxtNoData.setText(cusmsg);
                                    KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                                }
                            }
                            // Cleared after success or failure, but not when an exception is
                            // thrown above, which leaves the next call still treated as the first
                            // load.
                            mOnLoad = false;
                        } catch (Exception e) {
                            mProgressbar.setVisibility(View.GONE);

                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Builds seven fixed facility rows with ids "1" to "7", caches them as if they came from the
     * service, and then displays them.
     */
    private void getSampleData() {
        try {
            String[] str = {"Water Availability", "Carpet Availability", "Furniture Availability",
                    "Toilet Availability", "Library Availability", "Electricity Availability",
                    "Computers Availability"};
            JSONArray array = new JSONArray();
            for (int k = 0; k < str.length; k++) {
                JSONObject obj = new JSONObject();
                obj.put("Facility_Id", String.valueOf(k + 1));
                obj.put("Facility_Name", str[k]);
                obj.put("Updated_Date", "");
                obj.put("Updated_By", "");
                obj.put("Remarks", "null");
                obj.put("Is_Enable", "null");
                array.put(obj);
            }
            KaHOCacheManager.getInstance().insertFacilityFromWS(array);
            generateModel(array);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateModel(JSONArray array) {
        try {
            // The submit button is hidden while a school session is set and shown otherwise, each
            // time rows are generated.
            if(KaHOAppController.mIsSchoolSessionSet){
                mSubmitBtn.setVisibility(View.GONE);
            }else{
                mSubmitBtn.setVisibility(View.VISIBLE);
            }

            // Rows are appended to mFacilityModelList; the list is not cleared here, so each call
            // adds to the rows already held.
            for (int k = 0; k < array.length(); k++) {
                JSONObject object = array.optJSONObject(k);
                // Each field goes through checkStringIsNull; isAvailable is later compared with
                // "1" and "0", and postData treats an empty value as unanswered.
                String id = ValidateUtility.checkStringIsNull(object.optString("Facility_ID"));
                String name = ValidateUtility.checkStringIsNull(object.optString("Facility"));
                String date = ValidateUtility.checkStringIsNull(object.optString("Updated_On"));
                String updatedBy = ValidateUtility.checkStringIsNull(object.optString("Updated_By_Name"));
                String remark = ValidateUtility.checkStringIsNull(object.optString("Remarks"));
                String isAvailable = ValidateUtility.checkStringIsNull(object.optString("Is_Available"));
                FacilityModel model = new FacilityModel();
                model.setId(id);
                model.setName(name);
                model.setIsAvailable(isAvailable);
                model.setRemark(remark);
                model.setUpdatedDate(date);
                model.setUpdateBy(updatedBy);
                mFacilityModelList.add(model);
            }

            showList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showList() {
        try {
            // Hands the adapter the same list instance it already holds, then redraws every row.
            mAdapter.setData(mFacilityModelList);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises the answered rows into one string, with fields joined by "~" and rows joined by
     * "§", stores each answered row locally, and then sends the batch.
     */
    private void postData(String comment) {
        try {
            KaHOUtility.showProgressDialog(mContext, true);
            String facilityDetail = "";
            String date = com.pelmevia.dev.helpers.DateUtility.getCurrentDate();
            int cnt = 0;
            String by = KaHOAppController.getLoggedInUserName();
            // Reads the models directly, so it sees every yes/no tap and remark typed into the
            // rows.
            for (int k = 0; k < mFacilityModelList.size(); k++) {
                FacilityModel model = mFacilityModelList.get(k);
                String isAvailable = model.getIsAvailable();
                String name = model.getName();
                String id = model.getId();
                String remarks = model.getRemark();
                // An empty availability means the row was never answered, and the row is skipped
                // entirely.
                if (isAvailable.length() > 0) {
                    String data = id + "~" + isAvailable + "~" + remarks;
                    // cnt decides whether a separator is needed: rows (3,"1","ok") and (5,"0","")
                    // give "3~1~ok§5~0~".
                    if (cnt == 0) {
                        facilityDetail = data;
                    } else {
                        facilityDetail = facilityDetail + "§" + data;
                    }
                    cnt++;
                    // The local insert happens for each answered row before the batch is sent,
                    // whether or not the send later succeeds.
                    tFacility.insert(name, id, isAvailable, remarks, date, by);
                }
            }
            // If no row was answered, nothing is stored or sent and the user is asked to add a
            // facility.
            if (facilityDetail.length() > 0) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Date", date);
                map.put("Facility_Detail", facilityDetail);
                map.put("General_Comment", comment);
                // Offline, the success toast is shown as soon as sendOfflinePostData returns, with
                // no response awaited here; online, the progress dialog stays up until the
                // addFacility callback hides it.
                if (KaHOAppController.mNetworkType.equals("NoNetwork")) {
                    updateViaSMS(map);
                    KaHOUtility.hideProgressDialog();
                    KaHOUtility.showToast(mContext, "Updated Successfully");
                } else {
                    addFacility(map);
                }

            } else {
                KaHOUtility.hideProgressDialog();
                KaHOUtility.showSnackBar(mContext, "Please add facility");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds the logged-in user code to the same map, then hands it to the offline sender tagged
     * "FACILITY_ADD" with the offline add URL.
     */
    private void updateViaSMS(HashMap map) {
        map.put("School_User_Code", KaHOAppController.getLoggedInUserCode());
        String url = Const.OfflineURL.FACILITY_ADD_URL;
        KaHOAppController.sendOfflinePostData("FACILITY_ADD", url, map, mContext);
    }


    /**
     * Popup asking for a general comment before the facilities are submitted
     */
    private void showPopUp() {
        try {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_facility_add);

            final KaHOEditText edRemark = (KaHOEditText) dialog.findViewById(R.id.remarks);
            KaHOButton submitBtn = (KaHOButton) dialog.findViewById(R.id.btnSubmit);
            ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);

            // Dismissing by touching outside or by the close icon sends nothing.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment is read before the dialog is dismissed, and an empty comment is
                    // still posted.
                    String comment = edRemark.getText().toString();
                    dialog.dismiss();
                    postData(comment);
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the prepared map to the facility add service; the progress dialog opened in postData
     * is hidden inside the callback.
     */
    public void addFacility(HashMap params) {

        try {
            KaHObFacility.getKaHOBFacilityInstance(mContext).addFacility(params, mContext,
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            JSONObject jsonObject = (JSONObject) viewResponse;
                            try {
                                // The dialog is hidden before parsing. getString throws when msg,
                                // code or cusmsg is absent, and that case ends in the empty catch
                                // with no message shown.
                                KaHOUtility.hideProgressDialog();
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                String cusmsg = jsonObject.getString("cusmsg");
                                if (msg.equals("Success")) {
                                    KaHOUtility.showToast(mContext, "Updated Successfully");
                                } else {
                                    KaHOUtility.showSnackBar(mContext, "Failed to update");
                                }

                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    /**
     * An inner class, so it reads the fragment's mIsReadOnly and calls mAdapter to refresh all
     * rows after a tap.
     */
    public class KaHOSchoolFacilitiesSurveyFragmentAdapter extends RecyclerView.Adapter<KaHOSchoolFacilitiesSurveyFragmentAdapter.ViewHolder> {
        public ArrayList<FacilityModel> array;

        public KaHOSchoolFacilitiesSurveyFragmentAdapter(ArrayList<FacilityModel> modelArrayList) {
            array = modelArrayList;
        }

        public void setData(ArrayList<FacilityModel> modelList) {
            array = modelList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_school_facilities_survey, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            try {

                // Recycled holders keep the previous row's checks and remark visibility, so those
                // are reset before this row's state is applied.
                final FacilityModel model = array.get(position);
                // The checkboxes themselves take no taps; selection goes through yesLayout and
                // noLayout, where the read-only check is made.
                holder.chkYes.setClickable(false);
                holder.chkNo.setClickable(false);
                holder.chkYes.setChecked(false);
                holder.chkNo.setChecked(false);
                holder.remarkLay.setVisibility(View.GONE);

                String name = model.getName();
                String remarks = model.getRemark();
                final String isAvailable = model.getIsAvailable();

                // Read-only state is set on every bind because holders move between rows.
                if (mIsReadOnly) {
                    holder.edtRemarks.setEnabled(false);
                    holder.edtRemarks.setClickable(false);
                } else {
                    holder.edtRemarks.setEnabled(true);
                    holder.edtRemarks.setClickable(true);
                }

                ValidateUtility.checkEmptyString(holder.txtTitle, name);
                // The holder's previous listener wrote to the row it was bound to before.
                holder.edtRemarks.removeTextChangedListener(holder.remarkWatcher);
                // The old watcher is already removed, so loading this row's remark triggers no
                // model write.
                holder.edtRemarks.setText(remarks);

                // A value other than "1" or "0" leaves both boxes unchecked and the remark area
                // hidden, which marks the row as unanswered.
                if (isAvailable.equals("1")) {
                    holder.remarkLay.setVisibility(View.VISIBLE);
                    holder.chkYes.setChecked(true);
                    holder.chkNo.setChecked(false);
                } else if (isAvailable.equals("0")) {
                    holder.remarkLay.setVisibility(View.VISIBLE);
                    holder.chkYes.setChecked(false);
                    holder.chkNo.setChecked(true);
                }

                // The watcher is kept on the holder so the next bind can detach it before reusing
                // the field.
                holder.edtRemarks.addTextChangedListener(holder.remarkWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String str = s.toString();
                        // Writes every edit into this row's model, which is where postData reads
                        // the remark.
                        model.setRemark(str);
                    }
                });

                // Sets the model to "1", then redraws every row from model state; read-only mode
                // ignores the tap.
                holder.yesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mIsReadOnly) {
                            holder.remarkLay.setVisibility(View.VISIBLE);
                            model.setIsAvailable("1");
                            holder.chkYes.setChecked(true);
                            holder.chkNo.setChecked(false);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // Mirror of the yes handler, storing "0".
                holder.noLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mIsReadOnly) {
                            holder.remarkLay.setVisibility(View.VISIBLE);
                            model.setIsAvailable("0");
                            holder.chkYes.setChecked(false);
                            holder.chkNo.setChecked(true);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return array.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            public KaHOEditText edtRemarks;
            public LinearLayout remarkLay, yesLayout, noLayout;
            public KaHOCheckBox chkYes, chkNo;
            /**
             * The watcher currently attached to edtRemarks, or null before the first bind.
             */
            public TextWatcher remarkWatcher;

            public ViewHolder(View view) {
                super(view);
                // The title view is looked up with the support library's R.id.title, not the app's
                // R.
                txtTitle = (KaHOTextView) view.findViewById(android.support.v4.R.id.title);
                edtRemarks = (KaHOEditText) view.findViewById(R.id.remarks);
                remarkLay = (LinearLayout) view.findViewById(R.id.remarkLay);
                yesLayout = (LinearLayout) view.findViewById(R.id.yesLayout);
                noLayout = (LinearLayout) view.findViewById(R.id.noLayout);
                chkYes = (KaHOCheckBox) view.findViewById(R.id.yes);
                chkNo = (KaHOCheckBox) view.findViewById(R.id.no);
            }
        }
    }
}
