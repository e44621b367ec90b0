/*
 * Validates a password change entered in three text fields, sends it to the login manager and
 * reports the outcome to the hosting listener. onCreateView inflates the form, creates the login
 * manager and wires Cancel and Save. Save runs changePassword, which checks the inputs in a fixed
 * order and shows the first failing rule as a snackbar. When every check passes, the old and new
 * values go to the login manager, and its callback either stores the new password and calls
 * updateFragment with "true", or shows a server error. Cancel calls updateFragment with "false".
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObLogin;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHOChangePasswordFragment extends KaHOFragment {

    private KaHOEditText mTxtOldPwd;
    private KaHOEditText mTxtNewPwd;
    private KaHOEditText mTxtConfirmPwd;
    private KaHOButton mBtnCancel;
    private KaHOButton mBtnSave;

    /**
     * Created in onCreateView and used by changePassword, so changePassword can only work after
     * the view has been created.
     */
    private KaHObLogin mBLogin;

    //---------------------------------------------------
    // Fragment Lifecycle
    //---------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_profile_pword, container, false);

        mTxtOldPwd = (KaHOEditText) view.findViewById(R.id.oldPword);
        mTxtNewPwd = (KaHOEditText) view.findViewById(R.id.newPword);
        mTxtConfirmPwd = (KaHOEditText) view.findViewById(R.id.confirmPword);
        mBtnCancel = (KaHOButton) view.findViewById(R.id.btnCancel);
        mBtnSave = (KaHOButton) view.findViewById(R.id.btnSubmit);

        mBLogin = new KaHObLogin();

        // Click Listeners
        mBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reports "false" through updateFragment, which skips the listener on extra large
                // screens.
                updateFragment("false");
            }
        });

        // Save Button
        mBtnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changePassword();
            }
        });

        return view;
    }

    /*
    * Change User Password
     */
    public  void  changePassword()
    {
        try
        {
            HashMap pass = new HashMap<>();

            final String strOldPWD = mTxtOldPwd.getText().toString();
            final String strNewPWD = mTxtNewPwd.getText().toString();
            String strConfPWD = mTxtConfirmPwd.getText().toString();

            // The checks stop at the first failure, so one message shows per tap; for example, an
            // empty old field reports old_pwd_validate even when the new and confirm fields also
            // differ.
            if(strOldPWD.equals(""))
            {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.old_pwd_validate);
            }
            else if(!strOldPWD.equals(KaHOAppController.getLoggedInUserPassword()))
            {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.pwd_old_not_match);
            }
            else if(strNewPWD.equals(""))
            {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.new_pwd_validate);
            }
            else if(strConfPWD.equals(""))
            {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.conf_pwd_validate);
            }
            else if(!strNewPWD.equals(strConfPWD))
            {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.pwd_match_error);
            }
            else
            {
                pass.put("NewPassword", strNewPWD);
                pass.put("OldPassword", strOldPWD);

                KaHOUtility.showProgressDialog(mContext);
                // Save stays disabled while the request is pending, so repeated taps cannot start
                // a second request; the callback re-enables it.
                LayoutUtility.disableBtn(mBtnSave);

                mBLogin.changePassword(pass, "changePassword", mContext, new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponase) {
                        Log.d("resp", viewResponase.toString());
                        // The dialog is hidden and the button re-enabled before parsing, so both
                        // are restored even when the response is not a JSON object or has no "msg"
                        // key.
                        KaHOUtility.hideProgressDialog();
                        LayoutUtility.enableBtn(mBtnSave);
                        try {
                            JSONObject jsonObject = (JSONObject) viewResponase;
                            // Only the exact string "Success" counts; any other msg, a failed cast
                            // or a missing key shows internal_server_error and leaves the stored
                            // password unchanged.
                            if (jsonObject.getString("msg").equals("Success")) {
                                // Stored so that the next change is checked against the new value.
                                KaHOAppController.setLoggedInUserPassword(strNewPWD);
                                KaHOUtility.showToast(mContext, R.string.pwd_change_success);
                                updateFragment("true");
                            } else {
                                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_server_error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_server_error);
                        }
                    }
                });
        }
        }
        catch (Exception e)
        {
            // Covers failures raised while validating or while starting the request; the progress
            // dialog is hidden in case it was already shown.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
        }
    }

    private void updateFragment(String data) {

        // The listener is notified only when the screen type is not extra large, so on such
        // screens neither Cancel nor a successful change calls OnItemClick.
        if (!KaHOAppController.getScreenType().equals(KaHOUtility.extraLargeScreen())) {
            mListener.OnItemClick(data);
        }
    }
}
