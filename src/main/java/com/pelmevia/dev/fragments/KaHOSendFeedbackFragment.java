/*
 * Feedback form with a text field, an optional picked image and a notice whose "system info" words
 * open a dialog of device details. Send needs either text or an image. It builds an ACTION_SEND
 * email whose body is the feedback followed by device info and the extracted log, and attaches the
 * image's Uri if one was picked. Picking starts from openFileExplorer with request code 150, which
 * onActivityResult matches. On M and later it is gated on storage permission, and a granted result
 * for code 200 opens the picker.
 */
package com.pelmevia.dev.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.SystemLog;
import com.pelmevia.dev.helpers.KaHOUserDeviceInfo;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.MediaUtility;

public class KaHOSendFeedbackFragment extends KaHOFragment{
    private KaHOEditText mEdiTxtFeedback;
    private RadioGroup mRadioGroup;
    private KaHOButton mBtnSend;
    private KaHOTextView mTxtInfo;
    FrameLayout mFrameLayout;
    private LinearLayout mSelectContainer;
    private ImageView mSelectedImageView;
    /**
     * Set together with mFileURI only when the picked file decodes to a bitmap; a non-null path
     * means an image is attached.
     */
    private String mFilePath;
    private Uri mFileURI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_send_feedback, container, false);

        try {
            mEdiTxtFeedback = view.findViewById(R.id.txtFeedback);
            mTxtInfo = view.findViewById(R.id.info_legal);
            mFrameLayout = view.findViewById(R.id.selectImage);
            mBtnSend = view.findViewById(R.id.btnSubmit);
            mSelectedImageView = view.findViewById(R.id.selectedImageView);
            mSelectContainer = view.findViewById(R.id.selectContainer);

            String txt = "Your system info and log data will be sent to " + getAppLabel(mContext);
            SpannableString ss = new SpannableString(txt);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    showSystemInfo();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            // Indices 5 to 17 cover "system info " in the text that starts "Your system info and
            // log…", so only those words open the dialog.
            ss.setSpan(clickableSpan, 5, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mTxtInfo.setText(ss);
            mTxtInfo.setClickable(true);
            mTxtInfo.setMovementMethod(LinkMovementMethod.getInstance());
            // Keeps the link from flashing a highlight color when tapped.
            mTxtInfo.setHighlightColor(Color.TRANSPARENT);

            mSelectedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Up to KitKat, and between KitKat and M, the picker opens directly; from M,
                    // runtime storage permission is checked first.
                    if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        openFileExplorer();
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (MediaUtility.isStoragePermissionGranted(getActivity())) {
                            openFileExplorer();
                        } else {
                            //ask for the permission
                            MediaUtility.requestPermission(getActivity());
                        }
                    } else {
                        openFileExplorer();
                    }

                }
            });

            mBtnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String feedbackText = mEdiTxtFeedback.getText().toString();
                    // Whitespace-only text counts as feedback; only an empty field with no image
                    // shows the error.
                    if(feedbackText.equals("") && mFilePath == null){
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.kaho_feedback_error);
                    } else{
                        sendEmail(feedbackText);
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    public void showSystemInfo(){
        try{
            final String info = KaHOUserDeviceInfo.getAllDeviceInfo(mContext, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.system_info));
            builder.setCancelable(true);
            builder.setMessage(info);
            AlertDialog alert = builder.create();
            alert.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void sendEmail(String feedback) {

        // Device info and log are appended right after the feedback with no separator added here.
        StringBuilder stringBuilder = new StringBuilder(feedback);
        try{

            String info  = KaHOUserDeviceInfo.getAllDeviceInfo(mContext, false);
            stringBuilder.append(info);
            stringBuilder.append(SystemLog.extractLogToString());

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("*/*");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getAppLabel(mContext) + " Feedback");
            if(mFilePath != null) {
                // The stream is attached only after a valid image pick.
                emailIntent.putExtra(Intent.EXTRA_STREAM, mFileURI);
            }
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
            // If no app can take the intent, the thrown exception is caught and nothing is sent.
            startActivity(KaHOUtility.createEmailOnlyChooserIntent(mContext, emailIntent, getString(R.string.send_feedback)));

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            /* no-op */
        }
        // Falls back to "Unknown" when the package lookup fails.
        return (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }


    private void openFileExplorer() {

        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // 150 must match the check in onActivityResult, or the pick is ignored.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                    150);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {

        try {

            super.setActivityTag(getActivity().getLocalClassName());
            if (requestCode == 150) {
                if (intentData != null) {
                    try {
                        Uri fileURI = intentData.getData();
                        // If no path resolves, the pick is ignored and any earlier image stays.
                        String filePath = MediaUtility.getPath(mContext, fileURI);

                        if (filePath != null) {
                            Bitmap imageBitmap = MediaUtility.getImageFromPath(filePath);
                            // A file that does not decode leaves the previous selection unchanged.
                            if (imageBitmap == null) {
                                //Not a valid image; there is no need to proceed further;
                                return;
                            } else {
                                mFileURI = fileURI;
                                mFilePath = filePath;
                                // Hides the select prompt so the picked image replaces it.
                                mSelectContainer.setVisibility(View.GONE);
                                mSelectedImageView.setImageBitmap(imageBitmap);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 200 is handled; a denied or empty result does nothing, and the user
        // must tap the image again.
        switch (requestCode) {
            case 200: {

                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        openFileExplorer();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
