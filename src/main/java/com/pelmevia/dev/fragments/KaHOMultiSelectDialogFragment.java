/*
 * Shows a text field that, when tapped, opens a dialog of checkbox options taken from a JSON array
 * passed in the arguments under "MultiSelectArr". Each option holds an Option_Value and
 * Option_Text and becomes a KaHOSpinnerSelectModel whose selected flag is toggled by taps. The Add
 * button copies the selected value-to-text pairs into mSelectedMap and writes a summary into the
 * field; the close icon leaves mSelectedMap as it was. A search box filters the list through
 * mSearchIndxArr, which both the adapter and the tap handler use to map visible positions to model
 * positions while isSearch is true. The dialog is built on first open and reused, and each reopen
 * resets the model flags from mSelectedMap.
 */
package com.pelmevia.dev.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.models.KaHOSpinnerSelectModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOMultiSelectDialogFragment extends KaHOFragment {
    private LinearLayout mTagLayout;
    private KaHOButton mAddBtn;
    private KaHOEditText mEditTxtSearch;
    private JSONArray mJSONArr;
    private ArrayList<KaHOSpinnerSelectModel> mSelModel;
    /**
     * Confirmed selections, keyed by option value with the option text as value. Add replaces it
     * with a new map and clearSelection empties it.
     */
    public HashMap<String, String> mSelectedMap;
    private MultiSelectAdapter mAdapter;
    public String mTagKey;
    private RecyclerView mRecyclerView;
    private ImageView mImgClose;
    private Dialog mDialog;
    private KaHOTextView mTxtMultiSelect;
    private LinearLayout mAddLayout;
    /**
     * Positions in mSelModel, and equally in mJSONArr, of the options matching the current search
     * text. It is only read while isSearch is true.
     */
    private ArrayList<Integer> mSearchIndxArr;
    private boolean isSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multi_select, container, false);

        try {
            mTxtMultiSelect = (KaHOTextView) v.findViewById(R.id.txtMultiSelect);
            mJSONArr = new JSONArray();
            mSelectedMap = new HashMap<>();
            mSelModel = new ArrayList<>();
            mSearchIndxArr = new ArrayList<>();

            mTxtMultiSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no options the tap does nothing. Otherwise the filter flag is reset so
                    // the dialog opens on the full list.
                    if (mJSONArr.length() > 0) {
                        isSearch = false;
                        setDialog();
                    }
                }
            });

            Bundle bundle = getArguments();
            if (bundle != null) {
                String multiselectTag = bundle.getString("MultiSelectArr");
                // If the argument fails to parse, the exception is caught below and mJSONArr stays
                // the empty array created above, so taps never open the dialog.
                mJSONArr = new JSONArray(multiselectTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // The dialog is rebuilt on the next open, against the new view and model list.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * The first call builds the dialog, the models and the listeners. Later calls only reset the
     * models' flags from mSelectedMap and show the existing dialog again.
     */
    public void setDialog() {
        try {
            if (mDialog == null) {
                mDialog = new Dialog(mContext);
                // Not cancelable, so the back key and outside touches do not close it; it closes
                // through Add or the close icon.
                mDialog.setCancelable(false);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.pop_multi_select);

                mImgClose = (ImageView) mDialog.findViewById(R.id.imgClose);
                mRecyclerView = (RecyclerView) mDialog.findViewById(R.id.topicList);
                mAddBtn = (KaHOButton) mDialog.findViewById(R.id.addBtn);
                mEditTxtSearch = (KaHOEditText) mDialog.findViewById(R.id.txtSearch);
                mAddLayout = (LinearLayout) mDialog.findViewById(R.id.addTagLayout);

                // Models are built in the same order as mJSONArr, so an index from performSearch,
                // which reads mJSONArr, points to the matching model.
                for (int i = 0; i < mJSONArr.length(); i++) {
                    JSONObject jsonObject = mJSONArr.getJSONObject(i);
                    KaHOSpinnerSelectModel model = new KaHOSpinnerSelectModel();

                    String optionVal = jsonObject.getString("Option_Value");
                    String optionText = jsonObject.getString("Option_Text");

                    model.setOptionText(optionText);
                    model.setOptionValue(optionVal);
                    mSelModel.add(model);
                }
                mAdapter = new MultiSelectAdapter(mSelModel);
                LayoutUtility.setRecyclerListView(mRecyclerView, mContext, false);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        KaHOSpinnerSelectModel model;
                        // Maps the visible position through the filter. For example, with options
                        // Apple, Banana and Grape and the search "ap", the indices are [0, 2], so
                        // tapping visible row 1 toggles Grape.
                        if(isSearch){
                            int indx = mSearchIndxArr.get(position);
                            model = mSelModel.get(indx);
                        }else {
                            model = mSelModel.get(position);
                        }

                       // Only the model's flag changes; mSelectedMap is left alone until Add is
                       // pressed.
                       boolean isSelected  = model.getIsSelected();
                        if(isSelected){
                            model.setIsSelected(false);
                        }else{
                            model.setIsSelected(true);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        //Do nothing
                    }
                }));

                mEditTxtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable mEdit) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        performSearch(s.toString());
                    }
                });

                mAddBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilt from every model, including ones hidden by the current filter,
                        // so selections made before filtering are kept.
                        mSelectedMap = new HashMap<>();
                        for (int i = 0; i < mSelModel.size(); i++) {
                            KaHOSpinnerSelectModel model = mSelModel.get(i);
                            boolean isSelected = model.getIsSelected();

                            if (isSelected) {
                                mSelectedMap.put(model.getOptionValue(), model.getOptionText());
                            }
                        }
                        setTagsToText();
                        // Clearing the text fires the watcher, which runs performSearch with an
                        // empty string; that matches every option, so the full list is shown on
                        // the next search state.
                        mEditTxtSearch.setText("");
                        mDialog.dismiss();
                    }
                });

                mImgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles made before closing stay on the models until the next open,
                        // where they are overwritten from mSelectedMap, so closing without Add
                        // discards them.
                        mEditTxtSearch.setText("");
                        mDialog.dismiss();
                    }
                });

                mDialog.show();
            } else {

               // For example, if mSelectedMap holds only the value "7", the model with that value
               // is checked and every other model is unchecked.
               for(int k =0 ; k<mSelModel.size();k++){
                   KaHOSpinnerSelectModel model = mSelModel.get(k);
                   String optVal = model.getOptionValue();
                   if(mSelectedMap.containsKey(optVal)){
                       model.setIsSelected(true);
                   }else{
                       model.setIsSelected(false);
                   }
               }
                // Passes the same list the adapter already holds; the notify call is what redraws
                // the checkboxes.
                mAdapter.setData(mSelModel);
                mAdapter.notifyDataSetChanged();
                mDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the field text, the confirmed map and every flag. Before the dialog is first opened
     * mAdapter is null, so the final notify throws and is caught after the other resets have
     * already happened.
     */
    public void clearSelection() {
        try {
            mTxtMultiSelect.setText("");
            mSelectedMap.clear();
            for (int i = 0; i < mSelModel.size(); i++) {
                mSelModel.get(i).setIsSelected(false);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an HTML summary. A single selection is shown on its own in one colour. With several,
     * one item is shown in grey followed by "+ n more selected", where n is the count minus one.
     * For example, three selections give posStr "2", show element 2 of the values list and then "+
     * 2 more selected". The values come from a HashMap, so which item appears does not follow the
     * order of selection.
     */
    public void setTagsToText() {
        if (mSelectedMap.size() > 0) {
            ArrayList<String> selList = new ArrayList<>(mSelectedMap.values());

            String itemName;
            if (selList.size() == 1) {
                itemName = selList.get(0);
                itemName = "<font color=#0078D7>" + itemName + "</font>";
            } else {
                // The same number serves as the index of the last list element and as the count of
                // the other selections.
                String posStr = String.valueOf(selList.size() - 1);
                itemName = "<font color=#969696>" + selList.get(Integer.parseInt(posStr)) + "</font><font color=#0078D7> + " + posStr + " more selected</font>";
            }

            ValidateUtility.checkEmptyStringWithHTML(mTxtMultiSelect, itemName);
        } else {
            mTxtMultiSelect.setText("");
        }
    }

    /**
     * Matches Option_Text case-insensitively as a substring, reading mJSONArr rather than the
     * models. An empty query matches every option, so the filtered view then shows the whole list.
     */
    private void performSearch(String searchTxt) {
        try {
            mSearchIndxArr = new ArrayList<>();

            for (int i = 0; i < mJSONArr.length(); i++) {
                String str = mJSONArr.getJSONObject(i).getString("Option_Text");
                if (str.toLowerCase().contains(searchTxt.toLowerCase())) {
                    mSearchIndxArr.add(i);
                }
            }
            isSearch = true;
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MultiSelectAdapter extends RecyclerView.Adapter<MultiSelectAdapter.ViewHolder> {
        ArrayList<KaHOSpinnerSelectModel> modelList;

        public MultiSelectAdapter(ArrayList<KaHOSpinnerSelectModel> arr) {
            this.modelList = arr;
        }

        public void setData(ArrayList<KaHOSpinnerSelectModel> arr) {
            this.modelList = arr;
        }

        @Override
        public KaHOMultiSelectDialogFragment.MultiSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.template_multiselect, viewGroup, false);

            return new KaHOMultiSelectDialogFragment.MultiSelectAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final KaHOMultiSelectDialogFragment.MultiSelectAdapter.ViewHolder holder, final int pos) {
            try {
                KaHOSpinnerSelectModel model;
                if(isSearch){
                    int indx = mSearchIndxArr.get(pos);
                    model = modelList.get(indx);
                }else{
                    model = modelList.get(pos);
                }

                String optionTxt = model.getOptionText();
                holder.chkSelect.setText(optionTxt);

                boolean isSelected = model.getIsSelected();
                if (isSelected) {
                    holder.chkSelect.setChecked(true);
                } else {
                    holder.chkSelect.setChecked(false);
                }
            } catch (Exception e) {
                Log.d("Exception", "Failed to bind multi select row", e);
                holder.chkSelect.setText("");
                holder.chkSelect.setChecked(false);
            }
        }

        /**
         * Both overrides only delegate to the base adapter.
         */
        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            // While filtering, the row count is the number of matches. For example, [0, 2] gives
            // two rows.
            return isSearch ? mSearchIndxArr.size() : modelList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOCheckBox chkSelect;

            public ViewHolder(View view) {
                super(view);
                chkSelect = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
            }
        }
    }
}
