/*
 * Groups the app's static media helpers: storage and device permission checks and requests, file
 * naming and typing by extension, the upload size limit, image down-scaling, resolving a picked
 * Uri to a file path, a URL-keyed local image cache, conversion of upload replies and
 * learning-resource picks into one selected-file JSON shape, type icons, YouTube ids and video
 * frames. checkFileType is the common classifier behind compression, selected-file objects and
 * attachment icons. compressFile, getPath and the image cache all write into the directory chosen
 * by getCacheDir. Most methods catch every exception, print it and return a fallback such as "",
 * null, false or the original file.
 */
package com.pelmevia.dev.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaUtility {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; checkFileSizeExceed reports true only strictly above
     * this, so a file of exactly 10 MB passes.
     */
    private static final long MAX_UPLOAD_SIZE = 10 * 1024 * 1024;
    /**
     * 1,048,576 bytes; compressFile re-encodes only images larger than this.
     */
    private static final long COMPRESS_ABOVE_SIZE = 1024 * 1024;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //region Permissions (results come back with request code 200, clear cache with 300)

    public static boolean isStoragePermissionGranted(Activity activity) {
        // If the check itself throws, missingPermissions returns every permission as missing, so
        // this answers false.
        return missingPermissions(activity, STORAGE_PERMISSIONS).length == 0;
    }

    public static void requestPermission(Activity activity) {
        try {
            // Both storage permissions are requested each time, including any already granted.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkAndRequestPermissions(Activity activity) {
        try {
            // Of the five, only the ones not yet granted are requested, so no dialog appears when
            // all are granted.
            String[] missing = missingPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.SEND_SMS});
            if (missing.length > 0) {
                ActivityCompat.requestPermissions(activity, missing, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isClearAppCachePermissionEnabled(Activity activity) {
        // Only write access is checked here, not read access.
        return missingPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).length == 0;
    }

    public static void requestClearCachePermission(Activity activity) {
        try {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the permissions not granted, in input order; if the check throws, every permission
     * is treated as missing, so callers fall back to asking.
     */
    private static String[] missingPermissions(Activity activity, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        try {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            missing.addAll(Arrays.asList(permissions));
        }
        return missing.toArray(new String[missing.size()]);
    }

    //endregion

    //region Files on the device

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // lastIndexOf gives -1 when there is no '/', so the whole string comes back; "a/b/c.jpg"
        // gives "c.jpg", and a trailing '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // IMAGE, VIDEO, AUDIO or DOCS by the extension; "" for a type that cannot be uploaded.
    public static String checkFileType(String fileName) {
        try {
            // With no '.', lastIndexOf is -1 and the whole name becomes the extension, e.g.
            // "README" becomes "readme", which matches no list. Matching ignores case: "Photo.JPG"
            // gives "jpg", so IMAGE. A null name throws, is caught, and yields "".
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
            if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(ext)) {
                return "IMAGE";
            } else if (Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm").contains(ext)) {
                return "VIDEO";
            } else if (Arrays.asList("mp3", "wav", "m4a", "aac", "ogg", "amr").contains(ext)) {
                return "AUDIO";
            } else if (Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "rtf", "odt").contains(ext)) {
                return "DOCS";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean checkFileSizeExceed(String path, Activity activity) {
        try {
            // File.length() is 0 for a path that does not exist, so a missing file reports false.
            return new File(path).length() > MAX_UPLOAD_SIZE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // The file to upload: an image over 1 MB is scaled down into the cache under the same name;
    // anything else is the file itself.
    public static File compressFile(String path, Context context) {
        File source = new File(path);
        try {
            // Only the name's extension is checked, not the content; smaller images and every
            // other type are returned untouched.
            if (checkFileType(source.getName()).equals("IMAGE") && source.length() > COMPRESS_ABOVE_SIZE) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 decodes at half the width and height, a quarter of the
                // pixels: 4000x3000 becomes 2000x1500.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // decodeFile returns null for unreadable or undecodable content; that case falls
                // through to returning the source file.
                if (bitmap != null) {
                    // Keeps the source's name, so compressing another file with the same name
                    // overwrites this copy.
                    File target = new File(getCacheDir(context), source.getName());
                    OutputStream out = new FileOutputStream(target);
                    // Only a .png path stays PNG, where the quality 70 has no effect. Every other
                    // image type, gif, bmp and webp included, is written as JPEG bytes under its
                    // original name.
                    Bitmap.CompressFormat format = path.toLowerCase(Locale.ENGLISH).endsWith(".png")
                            ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                    bitmap.compress(format, 70, out);
                    out.close();
                    return target;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for non-images, small files, undecodable images and any exception.
        return source;
    }

    // A file path for a picked Uri; content that has no file path is copied into the cache.
    public static String getPath(Context context, Uri uri) {
        try {
            if (uri == null) {
                return null;
            }
            // Covers file: Uris and Uris with no scheme, since getScheme() is then null and not
            // "content".
            if (!"content".equals(uri.getScheme())) {
                return uri.getPath();
            }
            // First asks the provider for a real file path in the DATA column.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                String path = null;
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The index is -1 when the provider has no such column, and moveToFirst is false
                // on an empty cursor; either way path stays null and the copy below is used.
                if (index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
                cursor.close();
                if (path != null) {
                    return path;
                }
            }
            // Fallback: the content is copied into the cache, named after the last segment of the
            // Uri path.
            File target = new File(getCacheDir(context), getFileName(uri.getPath()));
            InputStream in = null;
            OutputStream out = null;
            boolean copied = false;
            try {
                in = context.getContentResolver().openInputStream(uri);
                out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int read;
                // The loop stops as soon as read returns 0 or -1.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();
                // Nulling out after a successful close keeps the finally block from closing it a
                // second time; copied becomes true only after the whole stream is written.
                out = null;
                copied = true;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A partial copy is deleted; the exception still reaches the outer catch, so the
                // method returns null.
                if (!copied) {
                    target.delete();
                }
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getImageFromPath(String path) {
        try {
            // Decodes at full size; returns null when the path cannot be decoded.
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Images kept locally under a name made from their URL.
    public static File getFileFromToLocal(String url, Context context) {
        try {
            // Returns null when nothing is stored yet for this URL, so a caller knows to fetch the
            // image and can then store it with saveImageToLocal.
            File file = getLocalFile(url, context);
            if (file.exists()) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveImageToLocal(Bitmap bitmap, String url, Context context) {
        try {
            if (bitmap != null) {
                OutputStream out = new FileOutputStream(getLocalFile(url, context));
                // Always JPEG at quality 90, whatever the source format, matching the .jpg name
                // from getLocalFile; an existing file for the URL is overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File getLocalFile(String url, Context context) {
        // The same URL always maps to the same name: a hashCode of 255 gives "img_ff.jpg", and a
        // negative one becomes eight hex digits, e.g. -1 gives "img_ffffffff.jpg".
        return new File(getCacheDir(context), "img_" + Integer.toHexString(url.hashCode()) + ".jpg");
    }

    private static File getCacheDir(Context context) {
        // getExternalCacheDir can be null, e.g. when shared storage is unavailable; internal cache
        // is then used.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    //endregion

    //region Uploaded files and selected-file objects

    // The first file of the upload reply's array resp[key], which holds Name,
    // File_Original_Name, Type and Name_Path.
    private static JSONObject getUploadedFile(JSONObject resp, String key) {
        // A missing key, a non-array value or an empty array yields an empty object, so the
        // getters below return "" rather than throwing.
        JSONArray files = resp.optJSONArray(key);
        JSONObject file = files != null ? files.optJSONObject(0) : null;
        return file != null ? file : new JSONObject();
    }

    public static String getUploadedFileName(JSONObject resp, String key) {
        return getUploadedFile(resp, key).optString("Name");
    }

    public static String getUploadedFilePath(JSONObject resp, String key) {
        return getUploadedFile(resp, key).optString("Name_Path");
    }

    public static String getUploadedFileOriginalName(JSONObject resp, String key) {
        return getUploadedFile(resp, key).optString("File_Original_Name");
    }

    public static JSONObject getUploadedFileObject(JSONObject resp, String key) {
        return toSelectedFile(getUploadedFile(resp, key));
    }

    public static void processUploadFileObj(JSONObject resp, String key, JSONArray dest) {
        try {
            JSONArray files = resp.optJSONArray(key);
            // A null array skips the loop. A non-object element throws; entries appended before it
            // stay in dest and the rest are dropped.
            for (int i = 0; files != null && i < files.length(); i++) {
                dest.put(toSelectedFile(files.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // One selected-file object, as the attachment lists and LayoutUtility read it.
    public static JSONObject processUploadFileObj(String name, String originalName, String type, String attachmentID,
                                                  String attachmentTitle, String sourceType, String namePath) {
        // org.json's put with a null value removes the key instead of storing it, so a null
        // argument leaves that key absent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("Name", name);
            obj.put("File_Original_Name", originalName);
            obj.put("Type", type);
            obj.put("Attachment_ID", attachmentID);
            obj.put("Attachment_Title", attachmentTitle);
            obj.put("Source_Type", sourceType);
            obj.put("Name_Path", namePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    private static JSONObject toSelectedFile(JSONObject file) {
        String original = file.optString("File_Original_Name");
        String type = file.optString("Type");
        // An empty Type is derived from the original name's extension; every upload is tagged
        // UPLOAD_DEVICE with empty attachment id and title.
        return processUploadFileObj(file.optString("Name"), original,
                type.equals("") ? checkFileType(original) : type, "", "", "UPLOAD_DEVICE", file.optString("Name_Path"));
    }

    // Learning-resource picks: a map of repository id to file name under "repoFiles".
    public static void processLRUploadFile(Intent data, JSONArray dest) {
        try {
            // A missing extra gives null and nothing is added; an extra that is not a Map throws
            // ClassCastException, which is caught.
            addLRFiles((Map) data.getSerializableExtra("repoFiles"), dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void processLRUploadFile(JSONObject lrObj, JSONArray dest) {
        try {
            // selectedFiles may be a JSONObject, copied into a HashMap, or already a Map. Absent
            // means null and nothing is added; any other type throws and is caught.
            Object files = lrObj.opt("selectedFiles");
            if (files instanceof JSONObject) {
                HashMap<String, Object> map = new HashMap<>();
                Iterator<String> keys = ((JSONObject) files).keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, ((JSONObject) files).get(key));
                }
                files = map;
            }
            addLRFiles((Map) files, dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addLRFiles(Map files, JSONArray dest) {
        if (files == null) {
            return;
        }
        // HashMap order is unspecified, so entries need not reach dest in selection order. The key
        // becomes Attachment_ID, the value serves as both Name and File_Original_Name, and
        // Name_Path stays empty.
        for (Object entry : files.entrySet()) {
            String repoID = String.valueOf(((Map.Entry) entry).getKey());
            String fileName = String.valueOf(((Map.Entry) entry).getValue());
            dest.put(processUploadFileObj(fileName, fileName, checkFileType(fileName), repoID, "", "LR", ""));
        }
    }

    //endregion

    //region Learning-resource media filter

    public static String[] addMediaTypes(Context context) {
        // The label order defines the spinner's choices; getSelectedMediaType turns a chosen label
        // back into a filter value.
        return new String[]{"All", "Image", "Video", "Audio", "Docs", "Link"};
    }

    // "All" sends no filter; the others send IMAGE, VIDEO, AUDIO, DOCS or LINK.
    public static String getSelectedMediaType(Context context, String label) {
        if (label == null || label.equals("All")) {
            return "";
        }
        // Upper-casing maps each label to its filter, e.g. "Docs" gives "DOCS".
        return label.toUpperCase(Locale.ENGLISH);
    }

    //endregion

    //region Thumbnails and icons

    public static void setImageThumbnailFromURL(ImageView imageView, String url, String type, Context context) {
        try {
            KaHOImageLoader.getInstance(context).display(url, imageView, type);
        } catch (Exception e) {
            // Any failure of the loader shows the static gallery icon for the type instead.
            setGalleryAttachmentByType(type, imageView, context);
        }
    }

    public static void setAttachmentByType(String type, ImageView imageView, Context context) {
        try {
            LayoutUtility.setMediaDrawable(context, imageView, type);
        } catch (Exception e) {
            // On failure the view keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    public static void setAttachmentDrawable(String fileName, ImageView imageView, Context context) {
        setAttachmentByType(checkFileType(fileName), imageView, context);
    }

    public static void setGalleryAttachmentByType(String type, ImageView imageView, Context context) {
        try {
            // DOCS, "" and any unknown type all get the document icon.
            int resId = R.drawable.gallery_doc_icon;
            if ("IMAGE".equals(type)) {
                resId = R.drawable.gallery_image_icon;
            } else if ("VIDEO".equals(type)) {
                resId = R.drawable.gallery_video_icon;
            } else if ("AUDIO".equals(type)) {
                resId = R.drawable.gallery_audio_icon;
            }
            imageView.setImageResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Video

    public static boolean isYoutubeVideo(String url) {
        // A plain substring test anywhere in the string, not a parse of the host.
        return url != null && (url.contains("youtube.com") || url.contains("youtu.be"));
    }

    public static String getYoutubeVideoId(String url) {
        try {
            // Captures the 11 characters after "v=", "youtu.be/" or "embed/": a URL containing
            // v=abcDEF12345 gives "abcDEF12345". A null URL throws, is caught, and yields "".
            Matcher matcher = Pattern.compile("(?:v=|youtu\\.be/|embed/)([A-Za-z0-9_-]{11})").matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Bitmap retriveVideoFrameFromVideo(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // http and https sources go through the network overload with no extra headers;
            // anything else is treated as a local path.
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // With no time argument the retriever chooses the frame; null comes back when no frame
            // can be extracted.
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs in finally, so the retriever is released on success, failure and after the
                // return value is computed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //endregion
}
