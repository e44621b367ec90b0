/*
 * Offers four ways to gather media for upload: file or gallery pick, camera photo, video recording
 * and sound recording. It then forwards the chosen files. Each option stores its code ("1" to "4")
 * in mStrUploadType, checks storage permission on API M and above, and starts the matching
 * activity. When a grant arrives for request code 200, openFileExplorer reruns the stored option.
 * onActivityResult turns each result into file paths, addToArrayList filters them into
 * mSelFilesPathArr, and showFile sends the list to KaHOAddToGalleryActivity under code 10. The
 * result for code 10 goes to mApplyBtnClickListener, which the host must assign first.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAddToGalleryActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.services.MediaManager;

import java.util.ArrayList;

public class KaHOpenExplorerDialogFragment extends DialogFragment {

    private LinearLayout mRecVideoLayout, mRecAudioLayout, mUploadGalleryLayout, mCaptureImageLayout;
    private ImageView mImgClose;
    /**
     * Holds the output location given to the camera or video recorder before launch, which
     * onActivityResult reads back. A single-file pick also overwrites it with the returned Uri.
     */
    private Uri mFileURI;
    /**
     * Receives the result of KaHOAddToGalleryActivity, so the host must set it before that screen
     * can finish.
     */
    public KaHOIApplyFilterClickListener mApplyBtnClickListener;
    /**
     * Paths gathered for the current selection. Each launcher resets it, so files from an earlier
     * pick are never sent again.
     */
    ArrayList<String> mSelFilesPathArr;
    /**
     * mStrUploadType is written by each option's click before any permission prompt, so
     * openFileExplorer can repeat the same choice once access is granted.
     */
    private String mStrFilePath, mStrUploadedFileName, mStrUploadType, mStrFileName;

    @Override
    public View onCreateView(LayoutInflater inflaterObj, ViewGroup containerObj, Bundle savedInstanceState) {
        View viewObj = inflaterObj.inflate(R.layout.pop_up_upload_media, containerObj, false);
        try {
            mRecVideoLayout = (LinearLayout) viewObj.findViewById(R.id.recordVideo);
            mRecAudioLayout = (LinearLayout) viewObj.findViewById(R.id.recordAudio);
            mUploadGalleryLayout = (LinearLayout) viewObj.findViewById(R.id.uploadGallery);
            mCaptureImageLayout = (LinearLayout) viewObj.findViewById(R.id.captureImage);
            mImgClose = (ImageView) viewObj.findViewById(R.id.imgClose);

            mSelFilesPathArr = new ArrayList<>();

            showDialog();

            mRecVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewObj) {
                    mStrUploadType = "3";
                    // Worked cases: on API 19 the recorder starts directly; on API 21 or 22 it
                    // also starts directly; on API 23 it starts only if storage permission is
                    // held, otherwise a permission request is made instead.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        recordVideo();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (MediaUtility.isStoragePermissionGranted(getActivity())) {
                                recordVideo();
                            } else {
                                MediaUtility.requestPermission(getActivity());
                            }
                        } else {
                            recordVideo();
                        }
                    }
                }
            });

            mRecAudioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewObj) {
                    mStrUploadType = "4";
                    // Audio asks for the storage permission first, like the others
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !MediaUtility.isStoragePermissionGranted(getActivity())) {
                        // Since M is above KITKAT, this test reduces to API M or higher without
                        // the permission, matching the other options.
                        MediaUtility.requestPermission(getActivity());
                    } else {
                        recordAudio();
                    }
                }
            });

            mUploadGalleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewObj) {
                    mStrUploadType = "1";
                    // At or below KITKAT the pick goes through a chooser for any type under
                    // request code 150, not through openGallery. onActivityResult handles code 150
                    // the same way as the gallery code.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        mSelFilesPathArr = new ArrayList<>();
                        startActivityForResult(Intent.createChooser(intent, getActivity().getResources()
                                .getString(R.string.select_file)), 150);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (MediaUtility.isStoragePermissionGranted(getActivity())) {
                                openGallery();
                            } else {
                                MediaUtility.requestPermission(getActivity());
                            }
                        } else {
                            openGallery();
                        }
                    }
                }
            });


            mCaptureImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewObj) {
                    mStrUploadType = "2";
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        captureImage();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (MediaUtility.isStoragePermissionGranted(getActivity())) {
                                captureImage();
                            } else {
                                MediaUtility.requestPermission(getActivity());
                            }
                        } else {
                            captureImage();
                        }
                    }

                }
            });

            mImgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewObj) {
                    hideDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewObj;
    }

    public void showDialog() {
        try {
            getDialog().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideDialog() {
        try {
            getDialog().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openGallery() {
        try {
            mSelFilesPathArr = new ArrayList<>();
            // Requests content through ACTION_GET_CONTENT with the image media Uri as data. The
            // reply comes back under PICK_MEDIA_FROM_GALLERY.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, Uri.parse("content://media/internal/images/media"));
            startActivityForResult(intent, MediaManager.PICK_MEDIA_FROM_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void captureImage() {
        try {
            mSelFilesPathArr = new ArrayList<>();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The Uri is kept in mFileURI because the camera writes the photo there. Result
            // handling then reads that field rather than the returned intent.
            mFileURI = MediaManager.getOutputMediaFileURI(MediaManager.MEDIA_TYPE_IMAGE, MediaManager.MEDIA_DIR_NAME);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileURI);
            startActivityForResult(intent, MediaManager.CAMERA_CAPTURE_IMAGE_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordVideo() {
        try {
            mSelFilesPathArr = new ArrayList<>();
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // As with photos, the recording's location is kept in mFileURI, and onActivityResult
            // takes the path from it.
            mFileURI = MediaManager.getOutputMediaFileURI(MediaManager.MEDIA_TYPE_VIDEO, MediaManager.MEDIA_DIR_NAME);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileURI);
            startActivityForResult(intent, MediaManager.CAMERA_CAPTURE_VIDEO_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The device's sound recorder hands back the recording's Uri, as a pick does
    private void recordAudio() {
        try {
            mSelFilesPathArr = new ArrayList<>();
            startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), MediaManager.MIC_CAPTURE_AUDIO_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resumes the action chosen before the permission prompt
    private void openFileExplorer() {
        // Any mStrUploadType not listed does nothing.
        switch (mStrUploadType) {
            case "1":
                openGallery();
                break;
            case "2":
                captureImage();
                break;
            case "3":
                recordVideo();
                break;
            case "4":
                recordAudio();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataObj) {
        try {
            super.onActivityResult(requestCode, resultCode, dataObj);
            switch (requestCode) {
                // Code 4 is the gallery pick, 503 the sound recorder. A pick may return several
                // files in ClipData, or a single one in getData().
                case MediaManager.PICK_MEDIA_FROM_GALLERY:
                case 150:
                case MediaManager.MIC_CAPTURE_AUDIO_CODE:
                    // Only RESULT_OK is handled. A cancelled pick adds nothing and opens no
                    // screen.
                    if (resultCode == Activity.RESULT_OK) {

                        // In case of multiple files
                        ClipData clipData = dataObj.getClipData();
                        // For example, selecting three files yields a ClipData with three items,
                        // and each Uri is turned into a path and filtered on its own.
                        if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                String filePath = MediaUtility.getPath(getActivity(), uri);
                                addToArrayList(filePath);
                            }
                        } else { //In case of single file
                            // A single pick has no ClipData, so the one Uri comes from getData and
                            // is also stored in mFileURI.
                            mFileURI = dataObj.getData();
                            mStrFilePath = MediaUtility.getPath(getActivity(), mFileURI);
                            addToArrayList(mStrFilePath);
                        }

                        showFile();
                    }
                    break;
                case 10:
                    // The reply from KaHOAddToGalleryActivity is forwarded whatever its
                    // resultCode.
                    mApplyBtnClickListener.onClick(dataObj);
                    break;
                case MediaManager.CAMERA_CAPTURE_IMAGE_CODE:
                    if (resultCode == Activity.RESULT_OK) {

                        // The photo's path is derived from the stored mFileURI, since the camera
                        // wrote to that location rather than returning data.
                        mStrFilePath = MediaManager.ImageManager.getImageUri(mFileURI);
                        addToArrayList(mStrFilePath);

                        showFile();
                    }
                    break;
                case MediaManager.CAMERA_CAPTURE_VIDEO_CODE:
                    if (resultCode == Activity.RESULT_OK) {
                        // The video path is the path part of the file Uri created in recordVideo.
                        mStrFilePath = mFileURI.getPath();
                        addToArrayList(mStrFilePath);

                        showFile();

                    }
                    break;

                case MediaManager.CROPPING_IMAGE_CODE:
                    if (resultCode == Activity.RESULT_OK) {
                        mFileURI = dataObj.getData();
                        mStrFilePath = mFileURI.getPath();

                        addToArrayList(mStrFilePath);

                        showFile();
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips null or empty paths without notice. A file that MediaUtility.checkFileSizeExceed
     * reports as too large gets a toast and is left out; any other path is appended, with no check
     * for duplicates.
     */
    private void addToArrayList(String strFilePath) {
        if (strFilePath != null && !strFilePath.isEmpty()) {
            boolean isSizeExceed = MediaUtility.checkFileSizeExceed(strFilePath, getActivity());
            if (isSizeExceed) {
                KaHOUtility.showToast(getActivity(), R.string.upload_file_size_error);
            } else {
                mSelFilesPathArr.add(strFilePath);
            }
        }
    }

    private void performImageCropping() {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(mFileURI, "image/*");
        cropIntent.putExtra("crop", "true");

        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 512);
        cropIntent.putExtra("outputY", 512);

        //retrieve data on return
        cropIntent.putExtra("return-data", true);

        //start the activity - we handle returning in onActivityResult
        startActivityForResult(cropIntent, MediaManager.CROPPING_IMAGE_CODE);
    }

    private void showFile() {

        // The gallery screen opens only if at least one path survived filtering. For example, if
        // three files were picked and one was too large, two paths are sent; if all were too
        // large, nothing opens.
        int size = mSelFilesPathArr.size();
        if (size > 0) {
            Intent goToGalleryActivity = new Intent(getActivity(), KaHOAddToGalleryActivity.class);
            // The list travels as the "SelectedFiles" extra, and the screen's reply comes back
            // under code 10.
            goToGalleryActivity.putExtra("SelectedFiles", mSelFilesPathArr);
            startActivityForResult(goToGalleryActivity, 10);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                try {
                    // Only the first result is checked. A denial leaves the dialog open with
                    // nothing launched, and a grant reruns the option stored in mStrUploadType.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openFileExplorer();
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
