package com.pelmevia.dev.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.MediaUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers that start capture, pick and crop activities and preview the results. The request
 * codes below come back to the caller's onActivityResult.
 */
public class MediaManager {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_AUDIO = 3;

    /**
     * Request codes for startActivityForResult. Callers tell results apart only by these values,
     * so each must stay distinct from the capture and crop codes.
     */
    public static final int PICK_IMAGE_FROM_GALLERY = 1;
    public static final int PICK_VIDEO_FROM_GALLERY = 2;
    public static final int PICK_AUDIO_FROM_GALLERY = 3;
    public static final int PICK_MEDIA_FROM_GALLERY = 4;

    public static final int CAMERA_CAPTURE_IMAGE_CODE = 501;
    public static final int CAMERA_CAPTURE_VIDEO_CODE = 502;
    public static final int MIC_CAPTURE_AUDIO_CODE = 503;

    /**
     * A request code, not a size. It matches the crop width only by value.
     */
    public static final int CROPPING_IMAGE_CODE = 512;
    private static final int CROPPING_IMAGE_WIDTH = 512;
    private static final int CROPPING_IMAGE_HEIGHT = 512;

    public static final String MEDIA_DIR_NAME = "KaHO";

    private static final String IMAGE_EXT = ".jpg";
    private static final String VIDEO_EXT = ".mp4";
    private static final String AUDIO_EXT = ".3gp";


    /*
    *
    * Creates a new directory (name to be supplied) within
    * the standard directory for photos (used for Intent)
    *
    * */

    public static Uri getOutputMediaFileURI(int type, String mediaDirName) {
        // An unknown type makes getOutputMediaFile return null, and Uri.fromFile then throws
        // NullPointerException.
        return Uri.fromFile(getOutputMediaFile(type, mediaDirName));
    }

    /**
     * Builds a path under the public Pictures directory but does not create the file. The
     * timestamp has one-second resolution, so two calls of the same type within a second return
     * the same path.
     */
    public static File getOutputMediaFile(int type, String mediaDirName) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), mediaDirName);

        //create a storage directory if it doesn't exists
        if (!mediaStorageDir.exists()) {
            // mkdir creates only the last directory level. A failure is only logged, and the
            // returned path may point into a missing directory.
            if (!mediaStorageDir.mkdir()) {
                Log.d(mediaDirName, "failed to create" + mediaDirName);
            }
        }

        //create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        File mediaFile;

        // The file name prefix is always "KaHO", whatever mediaDirName is.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "KaHO" + "_IMG_" + timeStamp + IMAGE_EXT);
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "KaHO" + "_VID_" + timeStamp + VIDEO_EXT);
        } else if (type == MEDIA_TYPE_AUDIO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "KaHO" + "_AUD_" + timeStamp + AUDIO_EXT);
        } else {
            return null;
        }

        return mediaFile;
    }

    public static boolean isDeviceSupportCamera(Context context) {
        // FEATURE_CAMERA reports a back-facing camera. A device with only a front camera returns
        // false.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    public static void pickMediaFromGallery(Activity activity) {
        // create intent to photo gallery
        Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The general media request code is used with the images content URI, so only images are
        // offered.
        activity.startActivityForResult(galleryIntent, PICK_MEDIA_FROM_GALLERY);
    }

    /**
     * The path is read from data.getData(). An IllegalArgumentException leaves the empty string as
     * the result.
     */
    public static String getPath(Uri uri, Intent data, Context context) {
        String mediaPath = "";

        try {
            mediaPath = MediaUtility.getPath(context, data.getData());
        } catch (IllegalArgumentException exp) {
            exp.printStackTrace();
        }
        return mediaPath;
    }

    public final static class VideoManager {

        public static void previewRecordedVideo(VideoView videoView, Uri fileUri) {

            try {
                videoView.setVideoURI(fileUri);
                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Returns the file path from the DATA column of the first row. Playback starts before the
         * path is read.
         */
        public static String previewRecordedVideo(Context context, VideoView videoView, Intent data) {
            // Let's read picked video path using content resolver
            Uri selectedVideo = data.getData();
            String[] filePathColumn = { MediaStore.Video.Media.DATA };
            Cursor cursor = context.getContentResolver().query(selectedVideo,
                    filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            cursor.moveToFirst();

            videoView.setVideoURI(selectedVideo);
            videoView.start();
            String videoPath = cursor.getString(columnIndex);
            cursor.close();

            return videoPath;
        }

        public static Uri recordVideo(Activity activity) {

            // create new Intent
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            Uri fileUri = getOutputMediaFileURI(MEDIA_TYPE_VIDEO, MEDIA_DIR_NAME); // create a file to save the video

            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // set the video image quality to high
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the video file name

            // start the Video Capture Intent
            activity.startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_CODE);
            // The URI is returned so the caller can find the recorded file once the result
            // arrives.
            return fileUri;
        }

        public static void pickVideoFromGallery(Activity activity) {
            // create intent to video gallery
            Intent galleryIntent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

            activity.startActivityForResult(galleryIntent, PICK_VIDEO_FROM_GALLERY);
        }
    }

    public final static class ImageManager {

        public static void pickImageFromGallery(Activity activity) {
            // create intent to photo gallery
            Intent galleryIntent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            activity.startActivityForResult(galleryIntent, PICK_IMAGE_FROM_GALLERY);
        }

        public static Uri captureImage(Activity activity) {

            //create intent to capture photo from camera
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            //set the image captured file name
            Uri imageFileLocationRow = getOutputMediaFileURI(
                    MEDIA_TYPE_IMAGE, MEDIA_DIR_NAME);

            cameraIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    imageFileLocationRow);

            activity.startActivityForResult(cameraIntent,
                    CAMERA_CAPTURE_IMAGE_CODE);

            // The caller must keep this URI, because the camera writes the photo there.
            return imageFileLocationRow;
        }

        /**
         * Each call adds a new image titled "Title" to the gallery.
         */
        public static Uri getImageUri(Context context, Bitmap capturedImage) {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    capturedImage, "Title", null);

            return Uri.parse(path);
        }

        /**
         * Inserts the bitmap into the gallery as a side effect, then reads back its file path.
         */
        public static String getRealPathFromBitmap(Context context, Bitmap capturedImage) {

            Cursor cursor = context.getContentResolver().query(
                    getImageUri(context, capturedImage), null, null, null, null);
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            final String realPath = cursor.getString(idx);
            cursor.close();
            return realPath;
        }

        /**
         * Decodes at full resolution with no sampling. Returns null when the path cannot be
         * decoded or an exception occurs.
         */
        public static Bitmap getCropImage(Uri fileURI, String filePath, Intent data, Context context) {

            Bitmap bitmap = null;
            try {
                String cropImgPath = getPath(fileURI, data, context);

                File imgFile = new  File(cropImgPath);

                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Requests a 1:1 crop scaled to 512 x 512. With "return-data" the cropped bitmap comes
         * back in the result extras. Only ActivityNotFoundException is caught.
         */
        public static void performCropping(String mediaPath, Activity activity) {

            try {
                // call the standard crop action intent (the user device may not
                // support it)
                Intent cropIntent = new Intent("com.android.camera.action.CROP");

                File file = new File(mediaPath);

                // indicate image type and Uri
                Uri contentUri = Uri.fromFile(file);
                cropIntent.setDataAndType(contentUri, "image/*");

                // set crop properties
                cropIntent.putExtra("crop", "true");
                // indicate aspect of desired crop
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                // indicate output X and Y
                cropIntent.putExtra("outputX", CROPPING_IMAGE_WIDTH);
                cropIntent.putExtra("outputY", CROPPING_IMAGE_HEIGHT);
                // retrieve data on return
                cropIntent.putExtra("return-data", true);
                // start the crop activity

                activity.startActivityForResult(cropIntent,
                        CROPPING_IMAGE_CODE);

            } catch (ActivityNotFoundException anfe) {
                // display an error message
                String errorMessage = "your device doesn't support the camera cropping";
                KaHOUtility.showToast(activity, errorMessage);
            }
        }

        // created ImageView to be displayed and put it into the specified layout
        public static String previewCaptureImage(Context context, Uri fileUri,
                                                 LinearLayout mediaPreview) {

            String imgURL = null;

            try {

                // bitmap factory
                BitmapFactory.Options options = new BitmapFactory.Options();

                // down sizing image as it throws OutOfMemory Exception for larger
                // images
                options.inSampleSize = 6;

                // The decoder rounds inSampleSize down to a power of two, so 6 acts as 4. For
                // example, 4000 x 3000 decodes to 1000 x 750.
                final Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
                        options);

                createView(context, mediaPreview, bitmap);

                // The return value is a Base64 JPEG string, not a URL. An undecodable file yields
                // null here.
                imgURL = bitmapEncodedString(bitmap);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return imgURL;
        }


        /**
         * Same as the LinearLayout variant, but it shows the bitmap in the given view instead of
         * adding a new one.
         */
        public static String previewCaptureImage(Uri fileUri,
                                                 NetworkImageView mediaPreview) {

            String imgURL = null;

            try {

                // bitmap factory
                BitmapFactory.Options options = new BitmapFactory.Options();

                // down sizing image as it throws OutOfMemory Exception for larger
                // images
                options.inSampleSize = 6;

                final Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
                        options);

                mediaPreview.setImageBitmap(bitmap);

                imgURL = bitmapEncodedString(bitmap);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return imgURL;
        }

        @SuppressWarnings("deprecation")
        public static String previewPickedImage(Context context, Intent data, LinearLayout mediaPreview) {

            // bitmap factory
            BitmapFactory.Options options = new BitmapFactory.Options();

            // down sizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 6;

            // Let's read picked image data - its URI
            Uri pickedImage = data.getData();
            // Let's read picked image path using content resolver
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(pickedImage, filePath,
                    null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePath[0]);
            String imagePath = cursor.getString(columnIndex);
            cursor.close();

            // The sample size 6 is applied as 4. A null bitmap still adds an empty ImageView.
            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
                    options);

            createView(context, mediaPreview, bitmap);

            final String imgURL = bitmapEncodedString(bitmap);

            return imgURL;
        }

        // shows the image file in the given NetworkImageView and returns its path
        public static String previewImage(String imgURL, NetworkImageView imgPreview) {

            // bitmap factory
            BitmapFactory.Options options = new BitmapFactory.Options();

            // down sizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 4;

            // 4 is already a power of two, so each side shrinks by four.
            final Bitmap bitmap = BitmapFactory.decodeFile(imgURL,
                    options);

            imgPreview.setImageBitmap(bitmap);

            // Returns the input path unchanged.
            return imgURL;
        }


        /**
         * Returns the file path from the DATA column for the picked content URI.
         */
        public static String getImageUri(Intent data, Context context) {

            // Let's read picked image data - its URI
            Uri pickedImage = data.getData();
            // Let's read picked image path using content resolver
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(pickedImage, filePath,
                    null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePath[0]);
            final String imagePath = cursor.getString(columnIndex);
            cursor.close();

            return imagePath;
        }

        /**
         * Only the path part of the URI is returned. This is a file path only for file URIs.
         */
        public static String getImageUri(Uri fileUri) {

            final String imagePath = fileUri.getPath();

            return imagePath;
        }

        /**
         * Compresses to JPEG at quality 50. Base64.DEFAULT inserts line breaks into the output,
         * and a null bitmap gives null.
         */
        private static String bitmapEncodedString(Bitmap bitmap) {
            String encodedImageString = null;

            try {
                ByteArrayOutputStream stream;
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

                final byte[] byteArray = stream.toByteArray();

                encodedImageString = Base64.encodeToString(byteArray,
                        Base64.DEFAULT);
            } catch (NullPointerException exp) {
                exp.printStackTrace();
            }

            return encodedImageString;
        }

        /**
         * Each call appends another ImageView, and earlier previews stay in the layout.
         */
        public static void createView(Context context, LinearLayout mediaPreview, Bitmap bitmap) {

            // create the image preview frame
            ImageView imgPreview = new ImageView(context);
            imgPreview.setMaxWidth(100);
            imgPreview.setMaxHeight(100);
            // set the bitmap in the ImageView
            imgPreview.setImageBitmap(bitmap);

            // add the ImageView into the layout
            mediaPreview.addView(imgPreview);

        }
    }

    /**
     * One static recorder is shared by all callers, and each recordAudio call replaces it.
     */
    public final static class AudioManager {

        private static MediaRecorder mediaRecorder;

        public static void recordAudio(Uri outputFile) {

            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            mediaRecorder = new MediaRecorder();

            // file the recorded audio is written to
            String outputFilePath = outputFile.getPath();

            // let's set the MediaRecorders audio source
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // let's set the output format of the file that we're recording
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // MediaRecorder requires source, then format, then encoder and output file before
            // prepare. Changing this order throws IllegalStateException.
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mediaRecorder.setOutputFile(outputFilePath);

            try {
                // let's try and prepare the MediaRecorder
                mediaRecorder.prepare();
            } catch (IOException e) {
                // If prepare fails, the recorder is released and recording does not start.
                e.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
                return;
            }

            // let's get the MediaRecorder to start recording the audio
            mediaRecorder.start();
        }

        public static void playAudio(String outputFileURI) throws IOException {

            // The player is kept in the shared static field and is released only when replaced.
            if (MediaManager.mediaPlayer != null) {
                MediaManager.mediaPlayer.release();
            }
            MediaManager.mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(outputFileURI);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }

        public static void stopAudio() {
            // stop throws RuntimeException if nothing valid was recorded. The recorder is released
            // in either case.
            if (mediaRecorder != null) {
                try {
                    // stop the recording
                    mediaRecorder.stop();
                } finally {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        }

        public static void pickAudioFromGallery(Activity activity) {

            // create intent to audio gallery
            Intent galleryIntent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(galleryIntent,
                    PICK_AUDIO_FROM_GALLERY);
        }
    }


    /**
     * Shared player, replaced by each playAudio call.
     */
    public static MediaPlayer mediaPlayer;



}
