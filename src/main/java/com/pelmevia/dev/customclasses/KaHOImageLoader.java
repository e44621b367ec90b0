/*
 * Shows images in ImageViews with a placeholder picked from a media type string, handing the
 * actual load to Universal Image Loader with memory and disk caching. display chooses the
 * placeholder drawable, and setImg builds the display options and calls displayImage; if that
 * throws, MediaUtility sets a type icon instead. setVideoThumbnail and processFile fetch bitmaps
 * themselves, using SetImageTask to download on a background thread and apply the result on the UI
 * thread, saving images through MediaUtility. One shared instance lives in a static field and is
 * created by getInstance with the first context it is given.
 */
package com.pelmevia.dev.customclasses;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.MediaUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KaHOImageLoader implements ComponentCallbacks2 {
    private Context mContext;
    /**
     * Shared instance set lazily by getInstance and then reused for the life of the process.
     */
    public static KaHOImageLoader mBLoader;

    public KaHOImageLoader(Context context) {
        try {
            this.mContext = context;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Creates the instance only on the first call, so the context passed on later calls is ignored
     * and the first caller's context is kept for all resource lookups.
     */
    public static KaHOImageLoader getInstance(Context context) {
        if (mBLoader == null) {
            mBLoader = new KaHOImageLoader(context);
        }
        return mBLoader;
    }

    public void display(String imgUrl, ImageView imgView, String imgType) {
        int defaultImgRes;
        // A null imgType throws NullPointerException from the string switch here, before setImg's
        // catch can take over.
        switch (imgType) {
            case "IMAGE":
                defaultImgRes = R.drawable.gallery_image_icon;
                break;
            case "VIDEO":
                defaultImgRes = R.drawable.gallery_video_icon;
                break;
            case "DOCS":
                defaultImgRes = R.drawable.gallery_doc_icon;
                break;
            case "AUDIO":
                defaultImgRes = R.drawable.gallery_audio_icon;
                break;
            // Any unrecognised type, for example "PDF", gets the document icon.
            default:
                defaultImgRes = R.drawable.gallery_doc_icon;
                break;
        }

        setImg(imgUrl, imgView, imgType, defaultImgRes);
    }

    private void setImg(String imgUrl, ImageView imgView, String imgType, int defaultImgRes) {

        try {
            ImageLoader imageLoader = ImageLoader.getInstance();

            // The same per-type drawable is used for an empty URI and for a failed load, while the
            // loading image shows during the fetch; resetViewBeforeLoading clears the previous
            // picture so a reused view does not briefly show a stale image.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(this.mContext.getResources().getDrawable(defaultImgRes))
                    .showImageOnFail(this.mContext.getResources().getDrawable(defaultImgRes))
                    .showImageOnLoading(this.mContext.getResources().getDrawable(R.drawable.loading_default_img))
                    .build();
            imageLoader.displayImage(imgUrl, imgView, options);
        } catch (Exception e) {
            // If building the options or starting the load throws, the view still gets an icon
            // chosen by the type.
            MediaUtility.setGalleryAttachmentByType(imgType, imgView, this.mContext);
            e.printStackTrace();
        }

    }

    /**
     * Lets the caller pick the placeholder directly; imgType is then used only for the fallback
     * icon on exception.
     */
    public void display(String imgUrl, ImageView imgView, String imgType, int defaultImgRes) {
        setImg(imgUrl, imgView, imgType, defaultImgRes);
    }

    /**
     * Prefers a locally saved copy found by MediaUtility for this URL and decodes it on the
     * calling thread; only when none exists does it download images or set a type icon.
     */
    private void processFile(String imgUrl, ImageView imgView, String type) {
        try {
            Bitmap bm = null;
            File file = MediaUtility.getFileFromToLocal(imgUrl, this.mContext);
            if (file != null) {
                String fileUrl = file.getAbsolutePath();
                try {
                    bm = BitmapFactory.decodeFile(fileUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed decode leaves whatever the view was already showing.
                if (bm != null) {
                    imgView.setImageBitmap(bm);
                }
            } else {
                // Types other than IMAGE, VIDEO and DOCS, such as AUDIO, leave the view unchanged.
                switch (type) {
                    case "IMAGE":
                        new SetImageTask(imgView).execute(imgUrl);
                        break;
                    case "VIDEO":
                        MediaUtility.setGalleryAttachmentByType(type, imgView, this.mContext);
                        break;
                    case "DOCS":
                        MediaUtility.setGalleryAttachmentByType(type, imgView, this.mContext);
                        break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Only logs; no cached bitmaps are released here or in onTrimMemory.
     */
    @Override
    public void onLowMemory() {
        try {
            Log.d("image loader", "onLowMemory: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("image loader", "onTrimMemory: " + level);
    }

    /**
     * Downloads one bitmap off the UI thread: doInBackground stores it in bmp and returns 1 on
     * success or 0 otherwise, and onPostExecute, which runs on the UI thread, reads bmp back to
     * update the view.
     */
    private class SetImageTask extends AsyncTask<String, Void, Integer> {
        private Bitmap bmp;
        private ImageView imageview;

        public SetImageTask(ImageView imgView) {
            this.imageview = imgView;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            String imgUrl = strings[0];
            try {
                bmp = getBitmapFromURL(imgUrl);

                if (bmp != null) {
                    return 1;

                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return 0;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // A result of 0 (empty URL, network or decode failure) leaves the view as it was.
            if (result == 1) {
                imageview.setImageBitmap(bmp);
            }
            super.onPostExecute(result);
        }

        private Bitmap getBitmapFromURL(String src) {
            Bitmap myBitmap = null;

            try {
                // An empty source skips the request and returns null; a null source throws inside
                // this try and also yields null.
                if (!src.equals("")) {
                    URL url = new URL(src);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);
                    InputStream input = null;
                    try {
                        connection.connect();
                        input = connection.getInputStream();

                        // Decode at half resolution to save memory
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // For a 1000x800 source this decodes a 500x400 bitmap, a quarter of the
                        // pixels.
                        options.inSampleSize = 2;
                        myBitmap = BitmapFactory.decodeStream(input, null, options);

                        // Saves the decoded bitmap under its source URL through MediaUtility.
                        MediaUtility.saveImageToLocal(myBitmap, src, mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not decoding threw, so the stream is closed and the
                        // connection released on every path that opened them.
                        connection.disconnect();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return myBitmap;

        }
    }

    public void setVideoThumbnail(String fileUrl, ImageView imgView) {
        try {
            // YouTube links get their thumbnail image downloaded asynchronously by building an
            // image address from the video id.
            if (MediaUtility.isYoutubeVideo(fileUrl)) {
                String youtubrID = MediaUtility.getYoutubeVideoId(fileUrl);
                String imgUrl = "http://img.youtube.com/vi/" + youtubrID + "/0.jpg";
                new SetImageTask(imgView).execute(imgUrl);
            } else {
                // Other videos have a frame extracted synchronously on the calling thread, shown
                // at once, and saved under the video URL.
                Bitmap bitmap = MediaUtility.retriveVideoFrameFromVideo(fileUrl);
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                    MediaUtility.saveImageToLocal(bitmap, fileUrl, this.mContext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
