/*
 * Shows the logged-in user's kids, read from KaHOAppController, in a dialog list with one radio
 * button per row, and switches the session to the chosen kid. A row tap stores that kid in mSelObj
 * and moves the check, and onBindViewHolder reads the same mSelObj, so rebound rows agree with the
 * tap. Submit sends the chosen Student_Code through KaHObCommon.setStudentInfoToSession. On a
 * "Success" reply the kid info goes to KaHOAppController, the kid's name is saved to per-user
 * preferences, the dialog closes and mBtnClickListener gets the whole response.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHORadioButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOSwitchToKidFragment extends DialogFragment
{

    //Adapter objects
    private KidListAdapter mAdapter;
    //Widget objects
    private KaHOButton mBtnSubmit;
    private ImageView mImgClose;
    private RecyclerView mGridView;
    //Json objects
    private JSONArray mKidArr;
    /**
     * Null until the first row tap. While it is null, both submit and onBindViewHolder fall back
     * to the session's selected kid code.
     */
    private JSONObject mSelObj;

    /**
     * Assigned by the caller, not here. It is invoked only after a successful switch and after the
     * dialog has been dismissed, so it must be set before a success reply arrives.
     */
    public KaHOIAttachmentDialogClickListener mBtnClickListener;

    //Override the layout of the class.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_switch_to_kid, container, false);
        try
        {
            mBtnSubmit = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mGridView = (RecyclerView) view.findViewById(R.id.kidList);
            mImgClose = (ImageView) view.findViewById(R.id.imgClose);

            mKidArr = new JSONArray();
            // The adapter, generateList and the tap handler all use this one array, so a tapped
            // position indexes the same entry its row was bound from.
            mKidArr = KaHOAppController.getLoggedInUserInfo();

            mAdapter = new KidListAdapter(mKidArr);
            LayoutUtility.setRecyclerGridView(mGridView,getActivity(),2);
            mGridView.setAdapter(mAdapter);

            // Points the adapter at mKidArr again and refreshes all rows. The adapter was built
            // with that same array, so rows stay as constructed.
            generateList();
            mGridView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),mGridView, new KaHOIRecyclerViewItemClickListener()
            {
                @Override
                public void onClick(View view, int position)
                {
                    try
                    {
                        // The position from RecyclerTouchListener is the index into mKidArr. A bad
                        // index throws here, before any check mark changes.
                        mSelObj  = mKidArr.getJSONObject(position);
                        // Only rows currently attached are cleared. A row rebound after scrolling
                        // takes its check from mSelObj once a row has been tapped.
                        for(int k=0;k<mGridView.getChildCount();k++)
                        {
                            LinearLayout mainLayout = (LinearLayout) mGridView.getChildAt(k);
                            setRadioBtnChecked(mainLayout,false);
                        }
                        // This cast holds only because each row root is a LinearLayout, which
                        // setRadioBtnChecked also requires.
                        LinearLayout mainLayout = (LinearLayout) view;
                        setRadioBtnChecked(mainLayout,true);
                    }
                    catch(Exception e)
                    {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position)
                {

                }
            }));
            mImgClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closes without touching the session or calling mBtnClickListener.
                    getDialog().dismiss();
                }
            });
            mBtnSubmit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // mSelObj stays null until a row is tapped. Submitting before that uses
                        // the kid currently selected in the session, which is the preselected row.
                        String studentCode = mSelObj != null ? mSelObj.getString("Student_Code") : KaHOAppController.getSelectedKidCode();
                        // For example, tapping the second row sends that entry's Student_Code,
                        // while submitting without a tap resends the current session kid.
                        setStudentInfoToSession(studentCode);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    //User-defined methods
    private void setRadioBtnChecked(LinearLayout layout,boolean checked)
    {
        try
        {
            // Walks a fixed child path: the row's first child, then its second child, whose first
            // child must be the radio button. Reordering template_switch_to_kid breaks the casts,
            // and the exception is printed with the check left as it was.
            LinearLayout commonLayout = (LinearLayout) layout.getChildAt(0);
            LinearLayout titleLayout = (LinearLayout) commonLayout.getChildAt(1);
            KaHORadioButton radioButton = (KaHORadioButton) titleLayout.getChildAt(0);
            radioButton.setChecked(checked);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    private void generateList()
    {
        try
        {
            mAdapter.setData(mKidArr);
            mAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setStudentInfoToSession(String studentCode)
    {
        try
        {
            HashMap<String,String> params = new HashMap<String, String>();
            // One code is sent per request, under the key "selectedStudentCode".
            params.put("selectedStudentCode",studentCode);
            KaHObCommon.getKaHObCommonInstance(getActivity()).setStudentInfoToSession(params, getActivity(), new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    JSONObject Obj = (JSONObject) viewResponse;
                    try
                    {
                        // Any msg other than "Success" is ignored, so the dialog stays open and
                        // nothing is saved. A missing msg key throws into the catch below.
                        if (Obj.getString("msg").equals("Success"))
                        {
                            // Only the first entry of SwitchStudentInSession is taken as the new
                            // kid's info.
                            JSONObject stObj = Obj.getJSONArray("SwitchStudentInSession").getJSONObject(0);
                            KaHOAppController.setStudentInfo(stObj);
                            // LastLoginId picks the per-user preferences file, named "USERDATA"
                            // plus that id, so the kid name is stored with that user's data.
                            String mCurrentUserCode = getActivity().getSharedPreferences("USERDATA", Context.MODE_PRIVATE).getString("LastLoginId", "");
                            SharedPreferences.Editor mSHEdit = getActivity().getSharedPreferences("USERDATA" + mCurrentUserCode, Context.MODE_PRIVATE).edit();
                            // The name is read back from KaHOAppController after setStudentInfo,
                            // so it is the kid just stored.
                            mSHEdit.putString("StudentName", KaHOAppController.getSelectedKidName());
                            mSHEdit.commit();
                            getDialog().dismiss();
                            mBtnClickListener.OnUploadBtnClick(Obj);
                        }

                    }
                    catch (Exception e)
                    {
                        KaHOUtility.hideProgressDialog();
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    //Inner-adapter classes
    public class KidListAdapter extends RecyclerView.Adapter<KidListAdapter.ViewHolder>
    {
        public JSONArray mJSONArr;
        public KidListAdapter(JSONArray jsonArray)
        {
            this.mJSONArr = jsonArray;
        }
        public void setData(JSONArray jsonArray)
        {
            this.mJSONArr = jsonArray;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public KaHOTextView txtName;
            public KaHOCircularImageView imageView;
            private KaHORadioButton mRadioBtn;
            public ViewHolder(View view)
            {
                super(view);
                txtName = (KaHOTextView) view.findViewById(R.id.txtName);
                imageView = (KaHOCircularImageView) view.findViewById(R.id.imgPhoto);
                mRadioBtn = (KaHORadioButton) view.findViewById(android.support.design.R.id.radio);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_switch_to_kid, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            try
            {
                JSONObject jsonObject = mJSONArr.getJSONObject(position);
                String code = jsonObject.getString("Student_Code");
                String name = jsonObject.getString("Student_Name");
                String photoPath = jsonObject.getString("Photo");
                holder.txtName.setText(name);
                LayoutUtility.setNetWorkImage(holder.imageView, getActivity(), photoPath);
                // A row is checked when its Student_Code equals the tapped kid, or, before any
                // tap, the kid currently selected in the session.
                String selCode = mSelObj != null ? mSelObj.getString("Student_Code") : KaHOAppController.getSelectedKidCode();
                // For example, with session kid code "A2" and no tap, only the row whose
                // Student_Code is "A2" is checked. Every other row is explicitly unchecked because
                // recycled holders keep their previous check state.
                if(code.equals(selCode))
                {
                    holder.mRadioBtn.setChecked(true);
                }
                else
                {
                    holder.mRadioBtn.setChecked(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount()
        {
            // Counts the array currently held. A setData call needs a following
            // notifyDataSetChanged, as generateList does, before the list reflects it.
            return mJSONArr.length();

        }
    }
}
