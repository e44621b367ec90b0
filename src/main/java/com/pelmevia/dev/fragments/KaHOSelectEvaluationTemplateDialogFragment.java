/*
 * Dialog that lets the user pick one evaluation template, or "None", from a list with radio
 * buttons. The templates arrive as a JSON string under the argument "TemplateArr". generateModel
 * turns that string into models, with a "None" entry first that has an empty id. Tapping a row's
 * radio area calls setModelValue, which marks only that index as selected and redraws the list.
 * Pressing Add collects the selected model into a map of id to title, hides the dialog and passes
 * the map to mApplyBtnClickListener; showList does the reverse, marking models whose ids appear in
 * a given map.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.models.EvaluationTemplateModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOSelectEvaluationTemplateDialogFragment extends DialogFragment {

    private TemplateAdapter mAdapter;

    public ImageView mCancelBtn;

    private KaHOButton mBtnAdd;

    public JSONArray mTempArr;

    private RecyclerView mRecyclerView;

    public ArrayList<EvaluationTemplateModel> mTempModelList;

    public KaHOIApplyFilterClickListener mApplyBtnClickListener;

    public HashMap<String, String> mSelectedMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_kaho_select_evaluation_template_dialog, container, false);
        try{
            mCancelBtn = (ImageView) rootView.findViewById(R.id.imgClose);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.List);
            mBtnAdd = (KaHOButton) rootView.findViewById(R.id.btnSubmit);

            // These empty defaults hold when no arguments are given; the adapter itself is created
            // only inside the arguments branch.
            mTempArr = new JSONArray();
            mTempModelList = new ArrayList<>();
            mSelectedMap = new HashMap<>();

            Bundle bundle = getArguments();
            if(bundle != null){
                mTempArr = new JSONArray(bundle.getString("TemplateArr"));
                // The model list must be complete before the adapter is built, because the adapter
                // keeps this same list object.
                generateModel();
                mAdapter = new TemplateAdapter(mTempModelList);
                LayoutUtility.setRecyclerListView(mRecyclerView, getActivity());
                mRecyclerView.setAdapter(mAdapter);
            }

            // The view-template handler does nothing, and every row hides its view icon while
            // binding.
            mAdapter.viewListener(new ViewTemplateActionListener() {
                @Override
                public void onViewTemplate(int position) {
                }
            });

            mAdapter.onSelectListener(new OnSelectListener() {
                @Override
                public void onSelect(RadioButton radioButton, int position) {
                    // Only the position is used; the selected state lives in the models, not in
                    // the radio button.
                    setModelValue(position);
                }
            });

            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                }
            });

            mBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The map is rebuilt before the listener is called, so the listener always
                    // receives the current selection.
                    getSelectedTemplate();
                    hideDialog();
                    mApplyBtnClickListener.onClick(mSelectedMap);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Takes the first selected model only. With nothing selected, the map is empty; if "None" is
     * chosen, the map is {"": "None"}.
     */
    private void getSelectedTemplate(){
        mSelectedMap = new HashMap<>();
        for (int i = 0; i < mTempModelList.size(); i++){
            EvaluationTemplateModel model = mTempModelList.get(i);
            if(model.isSelected()) {
                mSelectedMap.put(model.getEvalID(), model.getTitle());
                break;
            }
        }
    }

    public void showDialog(){
        getDialog().show();
    }

    public void hideDialog(){
        getDialog().hide();
    }

    /**
     * The "None" entry goes at index 0, so an array of 3 templates gives 4 rows with the templates
     * at indexes 1 to 3. If a template lacks any of the six keys read below, getString throws and
     * the loop ends there. The templates before it stay in the list, and the rest are dropped.
     */
    private void generateModel(){
        try{

            EvaluationTemplateModel model = new EvaluationTemplateModel();
            model.setEvalID("");
            model.setTitle("None");
            model.setSelected(false);
            mTempModelList.add(model);
            for (int i = 0; i < mTempArr.length(); i++) {
                JSONObject templateObj = mTempArr.getJSONObject(i);
                EvaluationTemplateModel tempModel = new EvaluationTemplateModel();
                tempModel.setEvalID(templateObj.getString("Template_ID"));
                tempModel.setTitle(templateObj.getString("Title"));
                tempModel.setClassCode(templateObj.getString("Class_Code"));
                tempModel.setClassName(templateObj.getString("Class_Name"));
                tempModel.setSubjectName(templateObj.getString("Subject_Name"));
                tempModel.setSubjectCode(templateObj.getString("Subject_Code"));
                tempModel.setSelected(false);
                mTempModelList.add(tempModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.MyViewHolder>
    {
        ArrayList<EvaluationTemplateModel> modelList;
        public ViewTemplateActionListener viewListener;
        public OnSelectListener selectListener;
        public TemplateAdapter(ArrayList<EvaluationTemplateModel> arrList){
            modelList = arrList;
        }

        public void viewListener(ViewTemplateActionListener actionListener){
            viewListener = actionListener;
        }

        public void onSelectListener(OnSelectListener actionListener){
            selectListener = actionListener;
        }

        public void setData(ArrayList<EvaluationTemplateModel> arrList){
            modelList = arrList;
        }

        @Override
        public TemplateAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_kaho_select_evaluation_template_dialog, parent, false);
            return new TemplateAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final TemplateAdapter.MyViewHolder holder, final int position) {
            try {
                EvaluationTemplateModel tempModel = modelList.get(position);
                // The view icon is hidden in every row, so its click listener below never fires.
                holder.imgViewLayout.setVisibility(View.GONE);

                // The checked state is set in both branches because holders are recycled; without
                // the else branch, a reused row could stay checked.
                if (tempModel.isSelected()) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }

                String strTitle = tempModel.getTitle();
                ValidateUtility.checkDescIsEmpty(holder.txtTitle, strTitle);
                // The click handler captures the bind-time position. Every selection triggers
                // notifyDataSetChanged, which rebinds all rows and keeps the positions current.
                holder.radioBtnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectListener != null) {
                            selectListener.onSelect(holder.radioButton, position);
                        }
                    }
                });

                holder.imgViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (viewListener != null) {
                            viewListener.onViewTemplate(position);
                        }
                    }
                });

            } catch (Exception e) {

            }
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            private RadioButton radioButton;
            private LinearLayout imgViewLayout;
            public LinearLayout radioBtnLayout;

            public MyViewHolder(View view) {
                super(view);
                // The title is looked up by the support library's title id rather than an
                // R.id id. The row layout must use that id.
                txtTitle = (KaHOTextView) view.findViewById(android.support.v4.R.id.title);
                radioButton = (RadioButton) view.findViewById(R.id.radioBtn);
                radioBtnLayout = (LinearLayout) view.findViewById(R.id.radioBtnLayout);
                imgViewLayout = (LinearLayout) view.findViewById(R.id.imgView);
            }
        }
    }

    /**
     * Makes the selection exclusive by looping over every model. For example, tapping position 2
     * in a 4-row list leaves rows 0, 1 and 3 unselected and row 2 selected.
     */
    private void setModelValue(int position){
        try {
            for (int i = 0; i < mTempModelList.size(); i++) {
                EvaluationTemplateModel model = mTempModelList.get(i);
                if(position == i){
                    model.setSelected(true);
                }else{
                    model.setSelected(false);
                }
            }

            // The adapter already holds this same list, so the notify call is what updates the
            // radio buttons.
            mAdapter.setData(mTempModelList);
            mAdapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface ViewTemplateActionListener
    {
        void onViewTemplate(int position);
    }

    public interface OnSelectListener
    {
        void onSelect(RadioButton radioButton, int position);
    }

    /**
     * Matches models by id against the map's keys, so {"": "None"} reselects the "None" row and an
     * empty map clears every row. The caller's map is stored, but the next Add press replaces it
     * with a new map rather than changing it.
     */
    public void showList(HashMap map) {
        try{
            mSelectedMap = map;
            for (int i = 0; i < mTempModelList.size(); i++){
                EvaluationTemplateModel model = mTempModelList.get(i);
                if(mSelectedMap.containsKey(model.getEvalID())) {
                    model.setSelected(true);
                }else{
                    model.setSelected(false);
                }
            }

            mAdapter.setData(mTempModelList);
            mAdapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
