/*
 * Shows a dialog at the bottom of the screen that lets the user take a photo with the camera or
 * pick one from the gallery, then hands the chosen file path to mBtnClickListener. Each tap
 * records its source in mIsFromGallery and starts the camera or the picker. On API 23 and later,
 * storage permission is requested first when it is not granted, and onRequestPermissionsResult
 * replays the recorded choice once permission is given. onActivityResult turns the returned image
 * into a file path and calls setImg. setImg rejects files over the size limit with a toast, and
 * otherwise dismisses the dialog and delivers the path inside a JSON object.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.services.MediaManager;

import org.json.JSONObject;

public class KaHOChooseImageDialogFragment extends DialogFragment {

    /**
     * "0" means camera and "1" means gallery; it is set on each tap so the permission callback
     * knows which action to resume.
     */
    private String mIsFromGallery;
    /**
     * For the camera, this is the output URI created before launch; for the gallery, it is the
     * picked image's URI.
     */
    private Uri mFileURI;
    private String mFilePath;

    /**
     * Assigned by the caller and called directly by setImg, so it must be set before an image is
     * selected.
     */
    public KaHOIAttachmentDialogClickListener mBtnClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog may be recreated while the camera app runs; restoring the URI lets
        // onActivityResult still find the captured file.
        if (savedInstanceState != null) {
            mFileURI = savedInstanceState.getParcelable("mFileURI");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog sits at the bottom of the screen on a transparent window, also when it is
        // shown again after a rotation.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mFileURI", mFileURI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pop_up_choose_photo, container, false);

        // Any failure while wiring the views is caught and ignored, and the inflated view is
        // returned as it is.
        try {
            getDialog().setTitle("");
            ImageView capturePic = (ImageView) view.findViewById(R.id.imgCamera);
            ImageView opengallery = (ImageView) view.findViewById(R.id.imgGallery);
            KaHOTextView cancel = (KaHOTextView) view.findViewById(R.id.txtCancel);

            // Capture Image On Button Click
            capturePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsFromGallery = "0";
                    // Only API 23 and later check storage permission at runtime; KitKat and older,
                    // and the versions between KitKat and M (for example API 21), launch the
                    // camera directly.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        captureImage();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (MediaUtility.isStoragePermissionGranted(getActivity())) {
                            captureImage();
                        } else {
                            // The request completes asynchronously; when the result reaches
                            // onRequestPermissionsResult with code 200, the recorded choice is
                            // replayed.
                            MediaUtility.requestPermission(getActivity());
                        }
                    } else {
                        captureImage();
                    }
                }
            });
            // Pick Image From Gallery On Button Click
            opengallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsFromGallery = "1";
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        pickImageFromGallery();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (MediaUtility.isStoragePermissionGranted(getActivity())) {
                            pickImageFromGallery();

                        } else {
                            MediaUtility.requestPermission(getActivity());
                        }
                    } else {
                        pickImageFromGallery();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        } catch (Exception e) {
        }
        return view;
    }
    //===========================================================================================
    //======================== Code Image Cropping ==============================================
    //===========================================================================================

    private void performCropping() {
        // Asks a crop activity for a square 1:1 crop of mFileURI scaled to 512 by 512 pixels, with
        // the image data returned in the result intent.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(mFileURI, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 512);
        cropIntent.putExtra("outputY", 512);
        cropIntent.putExtra("return-data", true);
        startActivityForResult(cropIntent, MediaManager.CROPPING_IMAGE_CODE);
    }

    //===========================================================================================
    //======================== Code to Capture Image=============================================
    //===========================================================================================
    private void captureImage() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // create a file to save the image
            mFileURI = MediaManager.getOutputMediaFileURI(MediaManager.MEDIA_TYPE_IMAGE, MediaManager.MEDIA_DIR_NAME);
            // set the image file name
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileURI);
            // start the image capture Intent
            startActivityForResult(intent, MediaManager.CAMERA_CAPTURE_IMAGE_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //===========================================================================================
    //=================================== Code PickImage from gallery ===========================
    //===========================================================================================
    public void pickImageFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, MediaManager.PICK_IMAGE_FROM_GALLERY);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //===========================================================================================
    //=================================== Code onActivity Result =================================
    //===========================================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
        try {
            super.onActivityResult(requestCode, resultCode, imageIntent);
            // A cancelled or failed result delivers nothing and leaves the dialog open.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == MediaManager.CAMERA_CAPTURE_IMAGE_CODE) {// Store Image file path from Camera
                    // The source is set again from the request code because mIsFromGallery is not
                    // saved in the instance state and may be lost on recreation.
                    mIsFromGallery = "0";
                    mFilePath = MediaManager.ImageManager.getImageUri(mFileURI);
                    setImg();
                } else if (requestCode == MediaManager.PICK_IMAGE_FROM_GALLERY) {// Store Image file path from Gallery
                    mIsFromGallery = "1";
                    // The gallery returns the picked image's URI as the intent data, and it
                    // replaces mFileURI.
                    mFileURI = imageIntent.getData();
                    mFilePath = MediaManager.ImageManager.getImageUri(imageIntent, getActivity());
                    setImg();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImg() {
        try {
            // Size is checked first; an oversized file leaves the dialog open so the user can
            // choose again.
            boolean isExceed = MediaUtility.checkFileSizeExceed(mFilePath, getActivity());
            if (isExceed) {
                KaHOUtility.showToast(getActivity(), R.string.upload_file_size_error);
            } else {
                // The dialog is dismissed before the listener receives the path.
                getDialog().dismiss();
                JSONObject jsonpObject = new JSONObject();
                jsonpObject.put("File_Path", mFilePath);
                mBtnClickListener.OnUploadBtnClick(jsonpObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 200 is handled. Only the first grant result is checked, and a
            // denial does nothing.
            case 200:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // For example, after a gallery tap on API 23 without permission,
                        // mIsFromGallery is "1", so granting permission opens the picker.
                        if (mIsFromGallery.equals("0")) {
                            captureImage();
                        } else {
                            pickImageFromGallery();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void dismiss() {
        // Only delegates to the base dismiss.
        super.dismiss();
    }
}
