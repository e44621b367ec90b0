/*
 * Static helpers that build and configure Android views at run time, plus a few that turn view
 * state into request parameters. Spinner helpers read JSON option arrays whose objects carry
 * Option_Text and Option_Value, often after a placeholder option has been put first. The form
 * builders walk a JSON template of sections, each with a Heading and a Field entry, and pass every
 * field to a generator for its control type; those generators share the layout-param, typeface and
 * styling helpers. Two static fields are shared: a typeface cache filled on first use from the
 * assets folder, and questionCnt, which some form entry points reset to zero and the field
 * generators advance so an answer array can be indexed across sections. The map helpers write
 * indexed keys such as name[0], name[1], or the bare name with an empty string when nothing is
 * selected.
 */
package com.pelmevia.dev.helpers;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.CustomFilteredArrayAdapter;
import com.pelmevia.dev.adapters.CustomSpinnerArrayAdapter;
import com.pelmevia.dev.adapters.CustomSpinnerModelAdapter;
import com.pelmevia.dev.customclasses.DividerItemDecoration;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOImageLoader;
import com.pelmevia.dev.customclasses.KaHORadioButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.ListviewItemDecoration;
import com.pelmevia.dev.customclasses.MultiAutoCompletionView;
import com.pelmevia.dev.customclasses.MultiSpinner;
import com.pelmevia.dev.customclasses.VerticalSpaceItemDecoration;
import com.pelmevia.dev.models.MultiAutoCompleteModel;
import com.pelmevia.dev.models.SpinnerModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutUtility {

    /**
     * Font file name to loaded Typeface, filled only by getTypeface on a cache miss and never
     * cleared, so each font file is read from the assets at most once after a successful load.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();
    /**
     * Running field index across every section of one form. generateSurveyForm with an answer
     * array and generateQualityForm reset it to 0, and each field generator adds 1 after a field
     * is built. For example, with sections of 2 and 3 fields, the first field of the second
     * section reads answer index 2.
     */
    private static int questionCnt = 0;

    /**
     * The plain ArrayAdapter shows each list element's toString() in the spinner_item layout when
     * closed and in spinner_dropdown_items rows when open; no selection is set, so the spinner
     * starts at position 0.
     */
    public static void initSpinner(Context context, ArrayList mItemList, Spinner mSpinner) {
        final ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, mItemList);
        mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_items);
        mSpinner.setAdapter(mSpinnerAdapter);
    }

    /**
     * Converts the JSON option array to SpinnerModel items for the custom adapter. No selection is
     * made, so position 0 shows, which is the placeholder when the array came from
     * addFirstObjectToArr.
     */
    public static void createSpinnerWithObj(JSONArray jsonArray, Spinner spinner, Context context) {
        ArrayList<SpinnerModel> mItemList = SpinnerModel.fromJSON(jsonArray);
        final CustomSpinnerModelAdapter mSpinnerAdapter = new CustomSpinnerModelAdapter(context, mItemList);
        mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_items);
        spinner.setAdapter(mSpinnerAdapter);
    }

    /**
     * Same setup as createSpinnerWithObj but backed by a plain string array instead of option
     * objects.
     */
    public static void setCustomSpinner(Context context, Spinner spinner, String[] data) {
        final CustomSpinnerArrayAdapter mSpinnerAdapter = new CustomSpinnerArrayAdapter(context, data);
        mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_items);
        spinner.setAdapter(mSpinnerAdapter);
    }

    /**
     * Builds and styles the adapter but does not attach it; the caller must call setAdapter
     * itself, as generateDropdown does.
     */
    public static CustomSpinnerArrayAdapter setCustomSpinnerAdapter(Context context, Spinner spinner, String[] data) {
        final CustomSpinnerArrayAdapter mSpinnerAdapter = new CustomSpinnerArrayAdapter(context, data);
        mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_items);
        return mSpinnerAdapter;
    }

    /**
     * Joins the toString() of every object in the view with the delimiter, for example objects A
     * and B with ";" give "A;B". The incoming str value is overwritten in both branches, and an
     * empty view gives "".
     */
    public static String getSelectedMultiAutoCompleteData(Context context, final MultiAutoCompletionView attendeesView, String str, String delimeter) {
        if (attendeesView.getObjects().isEmpty()) {
            str = "";
        } else {
            int cnt = 0;
            for (Object codes : attendeesView.getObjects()) {
                if (cnt == 0) {
                    str = codes.toString();
                } else {
                    str = str + delimeter + codes;
                }
                cnt++;
            }
        }
        return str;
    }

    /**
     * Chooses an icon by file type; DOCS and any unrecognised type share the generic file icon. A
     * null fileType throws a NullPointerException, because Java switch on a null String does.
     */
    public static void setMediaDrawable(Context context, ImageView imageView, String fileType) {
        switch (fileType) {
            case "DOCS":
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.file));
                break;
            case "IMAGE":
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.file_image));
                break;
            case "VIDEO":
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.file_video));
                break;
            case "AUDIO":
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.file_audio));
                break;
            case "LINK":
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.file_url));
                break;
            default:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.file));
        }
    }

    /**
     * Appends an option object with an empty Option_Value, which callers use as the "nothing
     * chosen" entry. It goes at the end of the array, so it is first only when the array is empty.
     */
    public static void addFirstItem(JSONArray jsonArray, String item) {
        try {
            JSONObject object = new JSONObject();
            object.put("Option_Text", item);
            object.put("Option_Value", "");
            jsonArray.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is replaced by a new array holding just the placeholder, so whatever the caller
     * passed is not included and the caller's own reference is not changed; use the returned
     * array.
     */
    public static JSONArray addFirstItemToArr(JSONArray jsonArray, String item) {
        try {
            jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("Option_Text", item);
            object.put("Option_Value", "");
            jsonArray.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;

    }

    /**
     * Builds a new array with the placeholder at index 0 followed by every response object in
     * order, so a response object at index i sits at i + 1. If an element is not a JSON object,
     * the exception is logged and the partly filled array is returned.
     */
    public static JSONArray addFirstObjectToArr(JSONArray responseArray, String firstItem) {
        JSONArray mainArr = new JSONArray();
        try {

            addFirstItem(mainArr, firstItem);

            for (int i = 0; i < responseArray.length(); i++) {
                final JSONObject jsonObject = responseArray.getJSONObject(i);
                mainArr.put(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainArr;
    }

    /**
     * Appends the response objects to mainArr itself and returns that same array, so callers can
     * build mainArr with addFirstItem first and then append here to keep the placeholder in front.
     */
    public static JSONArray addObjectAfterFirstItemToArr(JSONArray responseArray, JSONArray mainArr) {
        try {

            for (int i = 0; i < responseArray.length(); i++) {
                final JSONObject jsonObject = responseArray.getJSONObject(i);
                mainArr.put(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainArr;
    }

    /**
     * Scans every option and keeps the last index whose Option_Value equals item, because the loop
     * does not stop on a match. With values "", "5", "7" and item "7" the spinner moves to 2. With
     * no match it falls back to 0, the placeholder. Elements without Option_Value are logged and
     * skipped.
     */
    public static void setSpinnerItemPosition(Spinner spinner, JSONArray arr, String item) {
        int position = 0;
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject object = arr.getJSONObject(i);
                String val = object.getString("Option_Value");
                if (val.equals(item)) {
                    position = i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        spinner.setSelection(position);
    }

    /**
     * The selection index is looked up in the JSON array, not the adapter, so this relies on the
     * models being listed in the same order as the array.
     */
    public static void createSpinnerWithSelection(JSONArray jsonArray, Spinner spinner, Context context, String item) {
        ArrayList<SpinnerModel> mItemList = SpinnerModel.fromJSON(jsonArray);
        final CustomSpinnerModelAdapter mSpinnerAdapter = new CustomSpinnerModelAdapter(context, mItemList);
        mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_items);
        spinner.setAdapter(mSpinnerAdapter);
        setSpinnerItemPosition(spinner, jsonArray, item);
    }

    /**
     * Casts the selected adapter item to SpinnerModel, so it only works on spinners filled by
     * createSpinnerWithObj or createSpinnerWithSelection; a string adapter here throws a
     * ClassCastException.
     */
    public static String getSelectedSpinnerItem(Spinner spinner) {
        int selectedPosition = spinner.getSelectedItemPosition();
        SpinnerModel spinnerModel = (SpinnerModel) spinner.getAdapter().getItem(selectedPosition);
        return spinnerModel.getOptionValue();

    }

    /**
     * Same lookup as getSelectedSpinnerItem, returning the model's object name instead of its
     * option value.
     */
    public static String getSelectedSpinnerObjectName(Spinner spinner) {

        int selectedPosition = spinner.getSelectedItemPosition();
        SpinnerModel spinnerModel = (SpinnerModel) spinner.getAdapter().getItem(selectedPosition);
        return spinnerModel.getObjectName();

    }

    /**
     * fontID is a string resource whose text is a font file name under assets/fonts, resolved
     * through the typeface cache. colorID is a color resource, and fontSize uses the default
     * scaled-pixel unit of setTextSize(float).
     */
    public static KaHOButton generateButton(Context mContext, int colorID, int fontID, float fontSize) {
        KaHOButton btn = new KaHOButton(mContext);
        btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn.setBackgroundColor(mContext.getResources().getColor(R.color.colorContentBackground));
        String fontName = mContext.getResources().getString(fontID);
        Typeface typeface = getTypeface(fontName, mContext);
        btn.setTypeface(typeface);
        btn.setTextColor(mContext.getResources().getColor(colorID));
        btn.setTextSize(fontSize);
        return btn;
    }

    /**
     * Uses plain ViewGroup params, unlike the other text view builders, which use LinearLayout
     * params that can also carry margins and weight.
     */
    public static KaHOTextView generateTextViews(Context mContext, int fontID) {
        KaHOTextView textView = new KaHOTextView(mContext);
        textView.setLayoutParams(setTextViewParams());
        String fontName = mContext.getResources().getString(fontID);
        Typeface typeface = getTypeface(fontName, mContext);
        textView.setTypeface(typeface);
        return textView;
    }

    /**
     * Label style: 15 sp in the content color, with LinearLayout params so the caller can add
     * margins or a weight, as showFileLayout does.
     */
    public static KaHOTextView generateLabelTextViews(Context mContext, int fontID) {
        KaHOTextView textView = new KaHOTextView(mContext);
        LinearLayout.LayoutParams rPrams = setLinearLayoutTextViewParams();
        textView.setLayoutParams(rPrams);
        String fontName = mContext.getResources().getString(fontID);
        Typeface typeface = getTypeface(fontName, mContext);
        textView.setTextSize(15);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorContent));
        textView.setTypeface(typeface);
        return textView;
    }

    /**
     * color is a color resource id and textSize is in scaled pixels; otherwise built like
     * generateLabelTextViews.
     */
    public static KaHOTextView generateTextViews(Context mContext, int fontID, int color, int textSize) {
        KaHOTextView textView = new KaHOTextView(mContext);
        LinearLayout.LayoutParams rPrams = setLinearLayoutTextViewParams();
        textView.setLayoutParams(rPrams);
        String fontName = mContext.getResources().getString(fontID);
        Typeface typeface = getTypeface(fontName, mContext);
        textView.setTextSize(textSize);
        textView.setTextColor(mContext.getResources().getColor(color));
        textView.setTypeface(typeface);
        return textView;
    }

    public static ViewGroup.LayoutParams setTextViewParams() {
        ViewGroup.LayoutParams rPrams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return rPrams;
    }


    /**
     * Each call returns a new params object, so callers can set margins on it without changing any
     * other view.
     */
    public static LinearLayout.LayoutParams setLinearLayoutTextViewParams() {
        LinearLayout.LayoutParams rPrams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return rPrams;
    }


    /**
     * A vertical LinearLayout that fills the parent's width and wraps its content's height.
     */
    public static LinearLayout generateLinearLayout(Context mContext) {
        LinearLayout linearLayoutNameLayout = new LinearLayout(mContext);
        linearLayoutNameLayout.setLayoutParams(setLinearLayoutParams());
        linearLayoutNameLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayoutNameLayout;
    }

    /**
     * The arguments are height then width, the reverse of the LinearLayout.LayoutParams
     * constructor, so setLinearLayoutParams(WRAP_CONTENT, 0) gives width 0 and height
     * WRAP_CONTENT.
     */
    public static LinearLayout.LayoutParams setLinearLayoutParams(int height, int width) {
        LinearLayout.LayoutParams rPrams = new LinearLayout.LayoutParams(width, height);
        return rPrams;
    }

    /**
     * The default params used throughout the form builders: full parent width, height wrapping the
     * content.
     */
    public static LinearLayout.LayoutParams setLinearLayoutParams() {
        LinearLayout.LayoutParams rPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return rPrams;
    }

    /**
     * Height first, then width, then weight. For example setLinearLayoutParams(WRAP_CONTENT, 0,
     * 5f) gives a zero-width child that takes its share of the row from its weight of 5.
     */
    public static LinearLayout.LayoutParams setLinearLayoutParams(int height, int width, float weight) {
        LinearLayout.LayoutParams rPrams = new LinearLayout.LayoutParams(width, height, weight);
        return rPrams;
    }

    /**
     * Any failure while applying the font, params or color is swallowed, so the check box is still
     * returned, just with whatever defaults it has.
     */
    public static KaHOCheckBox generateCheckBox(Context mContext) {
        KaHOCheckBox kaHOCheckBox = new KaHOCheckBox(mContext);
        try {
            String fontName = mContext.getResources().getString(R.string.kaho_segoeui_regular_font);
            Typeface typeface = getTypeface(fontName, mContext);
            kaHOCheckBox.setTypeface(typeface);
            kaHOCheckBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            kaHOCheckBox.setTextColor(mContext.getResources().getColor(R.color.colorContent));
        } catch (Exception e) {
        }

        return kaHOCheckBox;
    }


    public static void setNetWorkImage(KaHOCircularImageView imageView, Context context, String URL) {

        // Loading goes through KaHOImageLoader with the "IMAGE" type and noimage as the
        // placeholder drawable.
        KaHOImageLoader.getInstance(context).display(URL, imageView, "IMAGE", R.drawable.noimage);

    }

    /**
     * The photo URL is the base URL followed by the file name, or by "noimage.png" when photo is
     * null, empty or the literal text "null". For example base "B/" and photo "p.jpg" load
     * "B/p.jpg". Volley's shared ImageLoader from the app controller fetches the image.
     */
    public static void setNetWorkImage(NetworkImageView imageView, Context context, String URL, String photo) {
        String userPhotoURL;
        if (photo == null || photo.equals("") || photo.equals("null"))
            userPhotoURL = URL + "noimage.png";
        else
            userPhotoURL = URL + photo;

        ImageLoader imageLoader = KaHOAppController.getInstance(context).getImageLoader();
        imageView.setImageUrl(userPhotoURL, imageLoader);
    }


    /**
     * A FrameLayout sized to wrap its content.
     */
    public static FrameLayout generateFrameLayout(Context context) {
        FrameLayout mFrameLayout = new FrameLayout(context);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mFrameLayout;
    }


    /**
     * width and height are raw pixel values or the ViewGroup size constants, and resource is a
     * drawable id.
     */
    public static ImageView generateImageView(Context context, int width, int height, int resource) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        imageView.setImageResource(resource);
        return imageView;
    }

    /**
     * Panel heading: 24 sp regular font in the content color, wrapped to its content size.
     */
    public static KaHOTextView generatePanelHeadingTextViews(Context mContext) {
        KaHOTextView textView = new KaHOTextView(mContext);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String fontName = mContext.getResources().getString(R.string.kaho_segoeui_regular_font);
        textView.setTextSize(24);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorContent));
        Typeface typeface = getTypeface(fontName, mContext);
        textView.setTypeface(typeface);
        return textView;
    }


    /**
     * Returns the cached typeface when present. Otherwise it loads "fonts/" + fontname from the
     * assets and caches the result. If loading throws, null is returned and nothing is cached, so
     * the next call tries the asset again. Callers pass the result straight to setTypeface, null
     * included.
     */
    public static Typeface getTypeface(String fontname, Context context)
    {
        Typeface typeface = null;
        try
        {
            typeface = fontCache.get(fontname);
            if (typeface != null)
                return typeface;
            try
            {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontname);
            }
            catch (Exception e)
            {
                return typeface;
            }
            try
            {
                fontCache.put(fontname, typeface);
            }
            catch (Exception e)
            {
            }
        }
        catch (Exception e)
        {
        }
        return typeface;
    }


    /**
     * Adds a 100 by 100 pixel image of the bitmap to the end of the given layout.
     */
    public static void createImageView(LinearLayout linearLayout, Context context, Bitmap bitmap) {
        ImageView imgView = new ImageView(context);
        imgView.requestLayout();
        // A new view has no layout params yet
        imgView.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        imgView.setImageBitmap(bitmap);
        Log.d("my linear", "image viwwws");
        linearLayout.addView(imgView);
    }


    /**
     * The adapter is filtered over the models parsed from the JSON array. Duplicates and
     * collapsing are switched off, and a threshold of 1 makes suggestions start after one typed
     * character. The same view is returned for chaining.
     */
    public static MultiAutoCompletionView createMultiAutoComplete(Context context, MultiAutoCompletionView attendeesView, JSONArray arr) {

        ArrayAdapter adapter = new CustomFilteredArrayAdapter(context, MultiAutoCompleteModel.fromJSON(arr));

        attendeesView.setFocusable(true);
        attendeesView.setFocusableInTouchMode(true);
        attendeesView.setClickable(true);
        attendeesView.setAdapter(adapter);
        attendeesView.allowDuplicates(false);
        attendeesView.allowCollapse(false);
        attendeesView.setThreshold(1);
        return attendeesView;
    }

    /**
     * Builds a map from Option_Value to Option_Text. A repeated value keeps the last text, and
     * because HashMap does not keep insertion order the items may not follow the JSON order.
     * setItems is called only after the loop, so one bad element leaves the spinner with no items
     * from this call.
     */
    public static void setMultiSpinner(Context context, MultiSpinner multiSpinner, MultiSpinner.MultiSpinnerListener listener, JSONArray jsonArray) {
        try {
            // The multi spinner is filled from a map of option value to option text
            HashMap map = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String txt = jsonObject.getString("Option_Text");
                String val = jsonObject.getString("Option_Value");
                map.put(val, txt);
            }
            multiSpinner.setItems(map, "all", listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes into hashMap rather than returning anything. Each selected object becomes a key
     * str[index] with its toString(), for example "Attendees[0]" and "Attendees[1]"; an empty view
     * writes the bare key str with "".
     */
    public static void getMultiAutoCompleteSelectedId(HashMap hashMap, MultiAutoCompletionView multiAutoCompletionView, String str) {
        if (multiAutoCompletionView.getObjects().isEmpty()) {
            hashMap.put(str, "");
        } else {
            int cnt = 0;
            for (Object attendeesCode : multiAutoCompletionView.getObjects()) {
                hashMap.put(str + "[" + cnt + "]", attendeesCode.toString());
                cnt++;
            }
        }
    }

    /**
     * Same indexed-key scheme for a list of strings: entries go in as str[0], str[1] and so on, or
     * the bare key str with "" when the list is empty.
     */
    public static void getArrayListMultiSelectedId(HashMap hashMap, List<String> multiSelectedList, String str) {
        if (multiSelectedList.size() > 0) {
            for (int i = 0; i < multiSelectedList.size(); i++) {
                String tag = multiSelectedList.get(i);
                hashMap.put(str + "[" + i + "]", tag);
            }
        } else {
            hashMap.put(str, "");
        }
    }

    /**
     * Identical behaviour to the List overload; Java picks this one when the argument's static
     * type is ArrayList.
     */
    public static void getArrayListMultiSelectedId(HashMap hashMap, ArrayList<String> multiSelectedList, String str) {
        if (multiSelectedList.size() > 0) {
            for (int i = 0; i < multiSelectedList.size(); i++) {
                String tag = multiSelectedList.get(i);
                hashMap.put(str + "[" + i + "]", tag);
            }
        } else {
            hashMap.put(str, "");
        }
    }


    /**
     * Same scheme with the fixed key "Attachment": Attachment[0], Attachment[1], or "Attachment"
     * with "" when nothing is selected.
     */
    public static void addMultiSelectedFilesToMap(HashMap hashMap, List<String> multiSelectedList) {
        if (multiSelectedList.size() > 0) {
            for (int i = 0; i < multiSelectedList.size(); i++) {
                String tag = multiSelectedList.get(i);
                hashMap.put("Attachment" + "[" + i + "]", tag);
            }
        } else {
            hashMap.put("Attachment", "");
        }
    }

    /**
     * Splits a comma-separated string into indexed keys, so "a,b" gives str[0]=a and str[1]=b.
     * String.split drops trailing empty parts, so "a,b," also gives two keys. A null or empty
     * string writes the bare key str with "".
     */
    public static void addMultiSelectedValuesToMap(HashMap hashMap, String strs, String str) {
        if (strs != null && !strs.equals("")) {
            String arr[] = strs.split(",");
            for (int i = 0; i < arr.length; i++) {
                String val = arr[i];
                hashMap.put(str + "[" + i + "]", val);
            }
        } else {
            hashMap.put(str, "");
        }
    }


    /**
     * Sorts attachments by Source_Type. UPLOAD_DEVICE or empty entries get Source_Type cleared and
     * go to UploadedAttachment. LR entries get Repo_ID copied from Attachment_ID, GALLERY entries
     * get Gallery_Repo_ID, and both go to SharedAttachment. Other types are left out. The objects
     * are changed in place, so the caller's array sees the new keys. Each key holds the serialised
     * array text, or "" when its group is empty.
     */
    public static void addSelectedAttachmentToMap(HashMap map, JSONArray mainArr) {
        try {
            JSONArray shareAttachArr = new JSONArray();
            JSONArray uploadAttachArr = new JSONArray();

            if (mainArr.length() > 0) {
                for (int k = 0; k < mainArr.length(); k++) {
                    JSONObject object = mainArr.getJSONObject(k);
                    String sourceType = object.getString("Source_Type");

                    // An object without Source_Type makes getString throw; the outer catch then
                    // logs it and neither map key is written by this call.
                    if (sourceType.equals("UPLOAD_DEVICE") || sourceType.equals("")) {
                        object.put("Source_Type", "");
                        uploadAttachArr.put(object);
                    } else if (sourceType.equals("LR")) {
                        String id = object.getString("Attachment_ID");
                        object.put("Repo_ID", id);
                        shareAttachArr.put(object);
                    } else if (sourceType.equals("GALLERY")) {
                        // Attachment ID is the Gallery_Repo_ID
                        String id = object.getString("Attachment_ID");
                        object.put("Gallery_Repo_ID", id);
                        shareAttachArr.put(object);
                    }
                }

                if (uploadAttachArr.length() > 0) {
                    map.put("UploadedAttachment", uploadAttachArr.toString());
                } else
                    map.put("UploadedAttachment", "");


                if (shareAttachArr.length() > 0) {
                    map.put("SharedAttachment", shareAttachArr.toString());
                } else
                    map.put("SharedAttachment", "");

            } else {
                addEmptyAttachmentToMap(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Keeps only the uploaded group, with the same cleared Source_Type as
     * addSelectedAttachmentToMap. SharedAttachment is not touched, so the caller sets it if the
     * request needs it.
     */
    public static void addUploadedAttachmentToMap(HashMap map, JSONArray mainArr) {
        try {
            JSONArray uploadAttachArr = new JSONArray();

            if (mainArr.length() > 0) {
                for (int k = 0; k < mainArr.length(); k++) {
                    JSONObject object = mainArr.getJSONObject(k);
                    String sourceType = object.getString("Source_Type");

                    if (sourceType.equals("UPLOAD_DEVICE") || sourceType.equals("")) {
                        object.put("Source_Type", "");
                        uploadAttachArr.put(object);
                    }
                }

                if (uploadAttachArr.length() > 0) {
                    map.put("UploadedAttachment", uploadAttachArr.toString());
                } else
                    map.put("UploadedAttachment", "");


            } else {
                map.put("UploadedAttachment", "");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Writes both attachment keys with empty strings, so a request still carries them when there
     * are no attachments.
     */
    public static void addEmptyAttachmentToMap(HashMap map) {
        map.put("SharedAttachment", "");
        map.put("UploadedAttachment", "");
    }


    // Adds the prefilled comma separated items to the view
    public static void getMultiAutoCompleteDataPrefilled(MultiAutoCompletionView multiAutoCompletionView, String optionText,
                                                         String optionValue) {

        // Labels and values are paired by position after splitting on literal commas. The loop
        // runs over the label count, so fewer values than labels throws an
        // ArrayIndexOutOfBoundsException and extra values are ignored. For example "Ann,Bob" and
        // "1,2" add two models.
        String[] itemLabels = optionText.split("\\,");
        String[] itemValues = optionValue.split("\\,");
        final int itemLengths = itemLabels.length;
        for (int counter = 0; counter < itemLengths; counter++) {
            multiAutoCompletionView.addObject(new MultiAutoCompleteModel(itemLabels[counter], itemValues[counter]));
        }
    }


    // Adds the prefilled items, split by the given separator, to the view
    public static void setMultiAutoCompletePrefilledData(MultiAutoCompletionView multiAutoCompletionView, String optionText,
                                                         String optionValue, String seperator) {

        // The separator is a regular expression because String.split takes one, so a pipe must be
        // passed as "\\|". Pairing works as in getMultiAutoCompleteDataPrefilled.
        String[] itemLabels = optionText.split(seperator);
        String[] itemValues = optionValue.split(seperator);
        final int itemLengths = itemLabels.length;
        for (int counter = 0; counter < itemLengths; counter++) {
            multiAutoCompletionView.addObject(new MultiAutoCompleteModel(itemLabels[counter], itemValues[counter]));
        }
    }

    /**
     * Calendar numbers the days from 1 for Sunday to 7 for Saturday, in the device's default time
     * zone.
     */
    public static int getCurrentWeekDay() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day;
    }

    /**
     * Inflated with no parent, so the returned view has no layout params from a container until it
     * is added to one.
     */
    public static View getFooter(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.progress, null, false);
        return footerView;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT wraps the output
     * in lines, so a receiver expecting a single-line string needs NO_WRAP instead.
     */
    public static String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * The decorations are appended, so calling this twice on the same RecyclerView stacks the
     * spacing and divider a second time. setHasFixedSize(true) tells the view that adapter changes
     * will not change its own size.
     */
    public static void setRecyclerListView(RecyclerView recyclerView, Context mContext) {
        try {
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(18));
            recyclerView.addItemDecoration(new ListviewItemDecoration(mContext, R.drawable.listview_divider_style));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With isDivider the result matches the two-argument version. Without it, the view gets the
     * default item animator and a vertical DividerItemDecoration instead of the spacing and
     * drawable divider.
     */
    public static void setRecyclerListView(RecyclerView recyclerView, Context mContext, boolean isDivider) {
        try {
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(mLayoutManager);
            if (isDivider) {
                recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(18));
                recyclerView.addItemDecoration(new ListviewItemDecoration(mContext, R.drawable.listview_divider_style));
            } else {
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * spanCnt is the number of columns in the grid; no decorations are added here.
     */
    public static void setRecyclerGridView(RecyclerView recyclerView, Context mContext, int spanCnt) {
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, spanCnt);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The caller keeps lastPosition and raises it after binding. Only positions beyond it slide
     * in, so rows revisited while scrolling back up are not animated again.
     */
    public static void setListViewAnimation(Context mContext, View viewToAnimate, int position, int lastPosition) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
        }
    }


    // Add Action Bar Tabs Icons
    public static void setupTabIcons(TabLayout mTabLayout, int[] mTabIcons) {
        // Force catches the null pointer exception if tab is not there
        for (int i = 0; i < mTabIcons.length; i++) {
            try {
                // getTabAt returns null past the last tab, and the resulting exception is
                // swallowed, so extra icons are ignored.
                mTabLayout.getTabAt(i).setIcon(mTabIcons[i]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds one bordered, vertical section per template entry: a heading, hidden with GONE when
     * empty or "null", followed by the section's fields. Heading is read with getString, so a
     * section without it throws, and the catch outside the loop stops all remaining sections. This
     * overload does not reset questionCnt, and isReadOnly is passed on to every field.
     */
    public static void generateSurveyForm(JSONArray templateArr, Context context, LinearLayout mainLayout, boolean isReadOnly) {

        try {
            for (int i = 0; i < templateArr.length(); i++) {

                final JSONObject rootObj = templateArr.optJSONObject(i);
                String title = rootObj.getString("Heading");

                // Create Linear Layout
                LinearLayout childLayout = new LinearLayout(context);
                childLayout.setOrientation(LinearLayout.VERTICAL);
                childLayout.setLayoutParams(setLinearLayoutParams());

                // Setting the border to Linear Layout.
                childLayout.setBackgroundResource(R.drawable.border_for_layout);

                // Add Heading, hidden when there is no title

                if (title.equals("null") || title.equals("")) {
                    childLayout.addView(generateSurveyHeading(title, context, View.GONE));
                } else {
                    childLayout.addView(generateSurveyHeading(title, context, View.VISIBLE));
                }

                // Field may be a single object or an array. A single object is wrapped in a new
                // array and written back into the template, so later reads of the template see an
                // array. A missing Field leaves the section with only its heading.
                JSONArray fieldArr = new JSONArray();
                Object obj = rootObj.opt("Field");
                if (obj instanceof JSONArray) {
                    fieldArr = (JSONArray) obj;
                } else if (obj instanceof JSONObject) {
                    fieldArr.put(obj);
                    rootObj.put("Field", fieldArr);
                }

                generateInputFields(context, fieldArr, childLayout, isReadOnly);
                mainLayout.addView(childLayout);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same section layout as the read-only overload, but fields are prefilled from mInputArr.
     * questionCnt is reset first, so the answers must be listed in field order across all
     * sections, starting at index 0.
     */
    public static void generateSurveyForm(JSONArray templateArr, Context context, LinearLayout mainLayout, JSONArray mInputArr) {

        try {

            // Without this reset, a second form built in the same process would start reading
            // answers at the previous form's final count.
            questionCnt = 0;
            for (int i = 0; i < templateArr.length(); i++) {

                final JSONObject rootObj = templateArr.optJSONObject(i);
                String title = rootObj.getString("Heading");

                // Create Linear Layout
                LinearLayout childLayout = new LinearLayout(context);
                childLayout.setOrientation(LinearLayout.VERTICAL);
                childLayout.setLayoutParams(setLinearLayoutParams());

                // Setting the border to Linear Layout.
                childLayout.setBackgroundResource(R.drawable.border_for_layout);

                // Add Heading, hidden when there is no title

                if (title.equals("null") || title.equals("")) {
                    childLayout.addView(generateSurveyHeading(title, context, View.GONE));
                } else {
                    childLayout.addView(generateSurveyHeading(title, context, View.VISIBLE));
                }

                JSONArray fieldArr = new JSONArray();
                Object obj = rootObj.opt("Field");
                if (obj instanceof JSONArray) {
                    fieldArr = (JSONArray) obj;
                } else if (obj instanceof JSONObject) {
                    fieldArr.put(obj);
                    rootObj.put("Field", fieldArr);
                }

                generateInputFields(context, fieldArr, childLayout, mInputArr);
                mainLayout.addView(childLayout);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Heading is read with optString here, so a missing heading becomes "" and is hidden instead
     * of ending the loop. Every exception is caught. Answers come from each field's SelVal rather
     * than the counter.
     */
    public static void generateQualityForm(JSONArray templateArr, Context context, LinearLayout mainLayout, boolean isUserInputAdded, boolean isFieldEnable) {

        try {

            questionCnt = 0;
            for (int i = 0; i < templateArr.length(); i++) {

                final JSONObject rootObj = templateArr.optJSONObject(i);
                String title = rootObj.optString("Heading");

                // Create Linear Layout
                LinearLayout childLayout = new LinearLayout(context);
                childLayout.setOrientation(LinearLayout.VERTICAL);
                childLayout.setLayoutParams(setLinearLayoutParams());

                // Setting the border to Linear Layout.
                childLayout.setBackgroundResource(R.drawable.border_for_layout);

                // Add Heading, hidden when there is no title

                if (title.equals("null") || title.equals("")) {
                    childLayout.addView(generateSurveyHeading(title, context, View.GONE));
                } else {
                    childLayout.addView(generateSurveyHeading(title, context, View.VISIBLE));
                }

                JSONArray fieldArr = new JSONArray();
                Object obj = rootObj.opt("Field");
                if (obj instanceof JSONArray) {
                    fieldArr = (JSONArray) obj;
                } else if (obj instanceof JSONObject) {
                    fieldArr.put(obj);
                    rootObj.put("Field", fieldArr);
                }

                generateQualityInputFields(context, fieldArr, childLayout, isUserInputAdded, isFieldEnable);
                mainLayout.addView(childLayout);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * userAns and isUserInput are declared outside the loop. When isUserInputAdded is false they
     * stay "" and false, so every control shows its empty, editable state. Each field row gets 10
     * px vertical margins and holds its question, its control and a 1 px divider.
     */
    public static void generateQualityInputFields(Context context, JSONArray fieldArr, LinearLayout mainLayout, boolean isUserInputAdded, boolean isFieldEnable) {

        boolean isUserInput = false;
        String userAns = "";

        for (int i = 0; i < fieldArr.length(); i++) {

            try {


                final JSONObject fieldObj = fieldArr.getJSONObject(i);

                String description = fieldObj.optString("Description");
                String control = fieldObj.optString("Control");
                String items = fieldObj.optString("Items");

                // Create Linear Layout
                final LinearLayout childLayout = new LinearLayout(context);
                LinearLayout.LayoutParams lParams = setLinearLayoutParams();
                lParams.setMargins(0, 10, 0, 10);
                childLayout.setLayoutParams(lParams);

                childLayout.setOrientation(LinearLayout.VERTICAL);


                // Generate Question
                childLayout.addView(generateQuestion(context, description));

                // If the User Already Filled the Form

                if (isUserInputAdded) {
                    // optString yields "" when SelVal is missing, and org.json gives the text
                    // "null" for a JSON null, which is why the text box branch below checks for
                    // that string.
                    userAns = fieldObj.optString("SelVal");
                    isUserInput = true;
                }


                // Generate the Options or Inputs based on different Controls
                switch (control.toLowerCase()) {

                    case "textbox":
                        // Only the text box clears "null" and "[]". The other controls get the raw
                        // answer and compare it against item texts, where those strings match
                        // nothing.
                        if (userAns.equals("null") || userAns.equals("[]")) {
                            userAns = "";
                        }
                        generateEditText(childLayout, context, userAns, isUserInput, isFieldEnable);
                        break;
                    case "radiobutton":
                        generateRadioBtn(childLayout, items.toString(), context, userAns, isUserInput, isFieldEnable);
                        break;
                    case "checkbox":
                        generateCheckBox(childLayout, items.toString(), context, userAns, isUserInput, isFieldEnable);
                        break;
                    case "dropdown":
                        generateDropdown(childLayout, items.toString(), context, userAns, isUserInput, isFieldEnable);
                        break;
                    case "datefield":
                        generateDateField(childLayout, context, userAns, isUserInput, isFieldEnable);
                        break;
                    default:
                        break;
                }

                // Set Divider View
                childLayout.addView(setDivider(context));
                mainLayout.addView(childLayout);
                questionCnt++;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * The heading view is always created and added so section layouts keep the same structure;
     * visibility decides whether it shows. Styling errors are swallowed and the view is still
     * returned.
     */
    public static KaHOTextView generateSurveyHeading(String title, Context context, int visibility) {
        KaHOTextView headTextView = new KaHOTextView(context);
        try {
            headTextView.setVisibility(visibility);

            LinearLayout.LayoutParams textParams = setLinearLayoutParams();
            headTextView.setLayoutParams(textParams);
            String fontName = context.getResources().getString(R.string.kaho_segoeui_semi_bold_font);
            headTextView.setTextSize(15);
            headTextView.setText(title);
            headTextView.setTextColor(context.getResources().getColor(R.color.colorLabel));
            Typeface typeface = getTypeface(fontName, context);
            headTextView.setTypeface(typeface);
        } catch (Exception e) {
        }

        return headTextView;
    }


    /**
     * isReadOnly is passed as isUserInput with an empty answer and isFieldEnable false. When it is
     * true, every control is shown empty and disabled or unclickable, and the text box loses its
     * hint. When it is false, the controls are editable and the text box shows the hint.
     */
    public static void generateInputFields(Context context, JSONArray fieldArr, LinearLayout mainLayout, boolean isReadOnly) {
        for (int i = 0; i < fieldArr.length(); i++) {
            try {

                final JSONObject fieldObj = fieldArr.getJSONObject(i);
                String description = fieldObj.optString("Description");
                String control = fieldObj.optString("Control");
                String items = fieldObj.optString("Items");

                // Create Linear Layout
                final LinearLayout childLayout = new LinearLayout(context);
                LinearLayout.LayoutParams lParams = setLinearLayoutParams();
                lParams.setMargins(0, 10, 0, 10);
                childLayout.setLayoutParams(lParams);

                childLayout.setOrientation(LinearLayout.VERTICAL);


                // Generate Question
                childLayout.addView(generateQuestion(context, description));


                // Generate the Options or Inputs based on different Controls
                switch (control.toLowerCase()) {

                    case "textbox":
                        generateEditText(childLayout, context, "", isReadOnly, false);
                        break;
                    case "radiobutton":
                        generateRadioBtn(childLayout, items.toString(), context, "", isReadOnly, false);
                        break;
                    case "checkbox":
                        generateCheckBox(childLayout, items.toString(), context, "", isReadOnly, false);
                        break;
                    case "dropdown":
                        generateDropdown(childLayout, items.toString(), context, "", isReadOnly, false);
                        break;
                    case "datefield":
                        generateDateField(childLayout, context, "", isReadOnly, false);
                        break;
                    default:
                        break;
                }

                // Set Divider View
                childLayout.addView(setDivider(context));
                mainLayout.addView(childLayout);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Prefills each field from userInputArr at index questionCnt. Ans is expected in brackets: its
     * first and last characters are cut, so "[Red]" becomes "Red" and "[a,b]" becomes "a,b" for
     * check boxes. Fields are always disabled here. A missing index throws a JSONException that
     * skips the whole field, including its questionCnt increment.
     */
    public static void generateInputFields(Context context, JSONArray fieldArr, LinearLayout mainLayout, JSONArray userInputArr) {

        boolean isUserInput = false;
        String userAns = "";

        for (int i = 0; i < fieldArr.length(); i++) {

            try {


                final JSONObject fieldObj = fieldArr.getJSONObject(i);

                String description = fieldObj.optString("Description");
                String control = fieldObj.optString("Control");
                String items = fieldObj.optString("Items");

                // Create Linear Layout
                final LinearLayout childLayout = new LinearLayout(context);
                LinearLayout.LayoutParams lParams = setLinearLayoutParams();
                lParams.setMargins(0, 10, 0, 10);
                childLayout.setLayoutParams(lParams);

                childLayout.setOrientation(LinearLayout.VERTICAL);


                // Generate Question
                childLayout.addView(generateQuestion(context, description));

                // If the User Already Filled the Form

                if (userInputArr != null) {
                    isUserInput = true;
                    // The index comes from the shared counter, not from i, because i restarts at 0
                    // in each section while the answers run through the whole form.
                    JSONObject userInputObj = userInputArr.getJSONObject(questionCnt);

                    if (!userInputObj.getString("Ans").equals("")) {
                        // An Ans of a single character makes the second substring call fail with a
                        // StringIndexOutOfBoundsException, which the JSONException catch does not
                        // handle, so Ans needs at least two characters when it is not empty.
                        String ans = userInputObj.getString("Ans").substring(1);
                        userAns = ans.substring(0, ans.length() - 1);

                    } else {
                        userAns = "";
                    }
                }


                // Generate the Options or Inputs based on different Controls
                switch (control.toLowerCase()) {

                    case "textbox":
                        generateEditText(childLayout, context, userAns, isUserInput, false);
                        break;
                    case "radiobutton":
                        generateRadioBtn(childLayout, items.toString(), context, userAns, isUserInput, false);
                        break;
                    case "checkbox":
                        generateCheckBox(childLayout, items.toString(), context, userAns, isUserInput, false);
                        break;
                    case "dropdown":
                        generateDropdown(childLayout, items.toString(), context, userAns, isUserInput, false);
                        break;
                    case "datefield":
                        generateDateField(childLayout, context, userAns, isUserInput, false);
                        break;
                    default:
                        break;
                }

                // Set Divider View
                childLayout.addView(setDivider(context));
                mainLayout.addView(childLayout);
                questionCnt++;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Question text: 15 sp regular font in the highlight color at full width. Styling errors are
     * swallowed and the view is still returned with the question text.
     */
    public static KaHOTextView generateQuestion(Context context, String question) {
        KaHOTextView textView = new KaHOTextView(context);
        try {
            LinearLayout.LayoutParams textParams = setLinearLayoutParams();
            textView.setLayoutParams(textParams);
            String fontName = context.getResources().getString(R.string.kaho_segoeui_regular_font);

            textView.setTextSize(15);
            textView.setText(question);
            textView.setTextColor(context.getResources().getColor(R.color.colorHighlight));
            Typeface typeface = getTypeface(fontName, context);
            textView.setTypeface(typeface);
        } catch (Exception e) {
        }


        return textView;
    }


    // All the Input Types are Created dynamically here
    public static void generateEditText(LinearLayout childLayout, Context context, String userAns, boolean isUserInput, boolean isFieldEnable) {

        // Each control sits in its own vertical wrapper inside the field row, between the question
        // and the divider.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = setLinearLayoutParams();
        layout.setLayoutParams(layoutParams);

        KaHOEditText editText = new KaHOEditText(context);
        LinearLayout.LayoutParams eParams = setLinearLayoutParams();
        eParams.setMargins(0, 10, 0, 0);

        setEditTextStyle(editText, context);
        // With a prior answer, the text is shown and editing follows isFieldEnable. Otherwise the
        // hint is shown and the field keeps its default enabled state.
        if (isUserInput) {
            editText.setText(userAns);
            editText.setEnabled(isFieldEnable);
        } else {
            editText.setHint(R.string.edit_text_hint);
        }

        editText.setLayoutParams(eParams);
        layout.addView(editText);
        childLayout.addView(layout);
    }

    /**
     * Shared by the text box and date field so both look the same. setBackgroundResource(0)
     * removes the default EditText background, so the field has no underline of its own.
     */
    public static void setEditTextStyle(KaHOEditText editText, Context context) {

        String fontName = context.getResources().getString(R.string.kaho_segoeui_regular_font);
        // Set the text size, colors and font of the Edit Text
        editText.setTextSize(15);
        editText.setHintTextColor(context.getResources().getColor(R.color.colorContent));
        editText.setTextColor(context.getResources().getColor(R.color.colorContent));
        editText.setHintTextColor(context.getResources().getColor(R.color.colorContent));
        editText.setBackgroundResource(0);
        Typeface typeface = getTypeface(fontName, context);
        editText.setTypeface(typeface);

    }

    /**
     * A full-width divider 1 px high with a 2 px top margin, added after each field's control.
     */
    public static View setDivider(Context context) {
        View view = new View(context);
        // Params for a Divider View 1px high
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setBackgroundColor(context.getResources().getColor(R.color.colorDivider));
        vParams.setMargins(0, 2, 0, 0);
        view.setLayoutParams(vParams);
        return view;

    }

    /**
     * Builds one check box per comma-separated item. A box is ticked when its text exactly equals
     * any comma-separated part of the answer, so items "Red,Blue" with answer "Blue" tick the
     * second box, while " Blue" with a space ticks none. Clickability follows isFieldEnable only
     * when an answer mode is on.
     */
    public static void generateCheckBox(LinearLayout mainLayout, String items, Context context, String userAns, boolean isUserInput, boolean isFieldEnable) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = setLinearLayoutParams();
        layout.setLayoutParams(layoutParams);

        // Items are comma separated
        String[] itemArr = items.split(",");

        for (int m = 0; m < itemArr.length; m++) {

            String itemName = itemArr[m];

            KaHOCheckBox checkBox = new KaHOCheckBox(context);
            LinearLayout.LayoutParams cParams = setLinearLayoutParams();
            cParams.setMargins(0, 10, 0, 0);
            checkBox.setTextSize(13);
            checkBox.setLayoutParams(cParams);
            checkBox.setTextColor(context.getResources().getColor(R.color.colorContent));
            String fontName = context.getResources().getString(R.string.kaho_segoeui_regular_font);
            Typeface typeface = getTypeface(fontName, context);
            checkBox.setTypeface(typeface);
            checkBox.setText(itemName);

            if (isUserInput) {
                if (!userAns.equals("")) {
                    String[] ansArr = userAns.split(",");
                    for (int p = 0; p < ansArr.length; p++) {
                        if (itemName.equals(ansArr[p])) {

                            checkBox.setChecked(true);
                        }
                    }
                }
                checkBox.setClickable(isFieldEnable);
            }
            layout.addView(checkBox);
        }
        mainLayout.addView(layout);
    }


    /**
     * Builds one radio button per comma-separated item inside a vertical RadioGroup. The button
     * whose text exactly equals the whole answer is checked. In answer mode each button's
     * clickability follows isFieldEnable; otherwise the buttons stay clickable.
     */
    public static void generateRadioBtn(LinearLayout mainLayout, String items, Context context, String userAns, boolean isUserInput, boolean isFieldEnable) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(setLinearLayoutParams());


        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        radioGroup.setLayoutParams(radioParams);


        // Items are comma separated
        String[] itemArr = items.split(",");
        for (int m = 0; m < itemArr.length; m++) {

            String itemName = itemArr[m];

            KaHORadioButton radioButton = new KaHORadioButton(context);
            LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cParams.setMargins(0, 10, 0, 0);
            radioButton.setTextSize(13);
            radioButton.setTextColor(context.getResources().getColor(R.color.colorContent));
            radioButton.setLayoutParams(cParams);
            String fontName = context.getResources().getString(R.string.kaho_segoeui_regular_font);
            Typeface typeface = getTypeface(fontName, context);
            radioButton.setTypeface(typeface);


            radioButton.setText(itemName);

            // Each button is added to the group before it may be checked, so the group tracks it
            // when it becomes checked.
            radioGroup.addView(radioButton);


            if (isUserInput) {
                if (!userAns.equals("")) {
                    if (itemName.equals(userAns)) {
                        radioGroup.check(radioButton.getId());
                        radioButton.setChecked(true);
                    }
                }

                radioButton.setClickable(isFieldEnable);
            }
        }
        layout.addView(radioGroup);
        mainLayout.addView(layout);
    }


    /**
     * The spinner lists the comma-separated items through a CustomSpinnerArrayAdapter. In answer
     * mode, a non-empty answer selects the item whose text equals it exactly, and the spinner is
     * enabled only if isFieldEnable is true.
     */
    public static void generateDropdown(LinearLayout mainLayout, String items, Context context, String userAns, boolean isUserInput, boolean isFieldEnable) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = setLinearLayoutParams();
        layout.setLayoutParams(layoutParams);

        // Items are comma separated
        String[] itemArr = items.split(",");
        Spinner spinner = new Spinner(context);
        CustomSpinnerArrayAdapter adapter = setCustomSpinnerAdapter(context, spinner, itemArr);

        spinner.setAdapter(adapter);
        spinner.setBackgroundResource(R.drawable.spinner_style);
        LinearLayout.LayoutParams cParams = setLinearLayoutParams();
        cParams.setMargins(0, 10, 0, 0);
        spinner.setLayoutParams(cParams);

        if (isUserInput) {
            if (!userAns.equals("")) {

                spinner.setSelection(adapter.getPosition(userAns));

            }
            spinner.setEnabled(isFieldEnable);
        }

        layout.addView(spinner);
        mainLayout.addView(layout);
    }

    /**
     * A text field that cannot be typed into and opens a date picker when touched. The Calendar
     * starts at today and keeps the last picked date for later openings, but it is not set from
     * userAns, so a prefilled field still opens at today. The picked date is written back to the
     * field by DateUtility.updateDateLabel.
     */
    public static void generateDateField(LinearLayout mainLayout, final Context context, String userAns, boolean isUserInput, boolean isFieldEnable) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = setLinearLayoutParams();
        layout.setLayoutParams(layoutParams);

        final KaHOEditText editText = new KaHOEditText(context);
        LinearLayout.LayoutParams eParams = setLinearLayoutParams();
        eParams.setMargins(0, 10, 0, 0);

        // Set Edit Text Style
        setEditTextStyle(editText, context);
        // A null key listener stops the soft keyboard from editing the text, so the field only
        // changes through the picker.
        editText.setKeyListener(null);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_blue, 0);
        editText.setLayoutParams(eParams);
        if (isUserInput) {
            if (!userAns.equals("")) {
                editText.setText(userAns);

            }
            // A disabled view does not get its touch listener called, so with isFieldEnable false
            // the picker cannot be opened.
            editText.setEnabled(isFieldEnable);
        }

        final Calendar mCalendar = Calendar.getInstance();


        final DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                DateUtility.updateDateLabel(context, editText, mCalendar);

            }

        };

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Opening on ACTION_UP opens the picker once per tap rather than on every move
                // event. Returning true consumes all touches, so the field never takes focus or
                // shows a cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DateUtility.openDatePickerDialog(context, mOnDateSetListener, mCalendar);
                }

                return true;
            }
        });
        layout.addView(editText);
        mainLayout.addView(layout);
    }


    /**
     * The dialog cannot be dismissed by back or an outside tap. Both buttons close it, since alert
     * dialog buttons dismiss the dialog when pressed; the negative one also cancels it.
     */
    private static void showAlertDialog(Context context, String title, String msg, String pos, String neg) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(pos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(neg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }


    /**
     * Each call loads a new Animation instance from the page_left_out resource.
     */
    public static Animation setPageInAnimation(Context context) {
        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.page_left_out);
        return slideUp;
    }


    /**
     * Each call loads a new Animation instance from the page_left_in resource.
     */
    public static Animation setPageOutAnimation(Context context) {
        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.page_left_in);
        return slideUp;
    }


    /**
     * Clears the layout, then adds one clickable row per attachment object. Name, Type and
     * Name_Path are required; a missing key stops the loop, leaving the rows already added in
     * place.
     */
    public static void generateAttachmentLayout(JSONArray jsonArray, LinearLayout attLayout, Context mContext) {

        try {

            attLayout.removeAllViews();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fileName = jsonObject.getString("Name");
                String fileType = jsonObject.getString("Type");
                String path = jsonObject.getString("Name_Path");

                LinearLayout linearLayout = generateLinearLayout(mContext);

                showFileLayout(attLayout, linearLayout, fileName, fileType, mContext, path);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The row splits its width 1 to 5 by weight against a weight sum of 6: the icon takes one
     * sixth and the single-line, end-ellipsised name five sixths. A path of "null" makes a tap do
     * nothing. LINK opens a web search with the path as the query. Other types open
     * KaHOShowMediaActivity with title, type and link extras. Only Resources.NotFoundException is
     * caught.
     */
    public static void showFileLayout(final LinearLayout mainLayout, LinearLayout childLayout, final String fileName, final String fileType, final Context mContext, final String path) {

        final LinearLayout.LayoutParams params;

        try {
            // Set up the row layout
            childLayout.setGravity(Gravity.CENTER);
            params = setLinearLayoutParams();
            childLayout.setLayoutParams(params);
            // The margin is set after setLayoutParams, but on the same params object the row
            // holds, so it still applies when the row is laid out.
            params.setMargins(0, 10, 0, 0);
            childLayout.setOrientation(LinearLayout.HORIZONTAL);
            childLayout.setWeightSum(6);
            childLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorContentBackground));
            // Create a Image View
            ImageView imageView = new ImageView(mContext);


            MediaUtility.setAttachmentByType(fileType, imageView, mContext);

            // Set Padding to Image View
            imageView.setPadding(40, 40, 40, 40);
            LinearLayout.LayoutParams iParam = setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1f);
            imageView.setLayoutParams(iParam);

            childLayout.addView(imageView);

            LinearLayout nameLayout = generateLinearLayout(mContext);

            LinearLayout.LayoutParams nParam = setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 5f);
            nameLayout.setLayoutParams(nParam);

            KaHOTextView textView = generateLabelTextViews(mContext, R.string.kaho_segoeui_regular_font);
            textView.setText(fileName);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);

            nameLayout.addView(textView);
            childLayout.addView(nameLayout);

            mainLayout.addView(childLayout);

            childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!path.equals("null")) {
                        if (fileType.equals("LINK")) {

                            // Pass the link to a web search
                            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                            intent.putExtra(SearchManager.QUERY, path);
                            // Starting an activity from a context that is not an Activity needs
                            // FLAG_ACTIVITY_NEW_TASK, so callers pass an Activity context here.
                            mContext.startActivity(intent);


                        } else {

                            Intent attachmentIntent = new Intent(mContext, KaHOShowMediaActivity.class);
                            attachmentIntent.putExtra("File_Title", fileName);
                            attachmentIntent.putExtra("File_Type", fileType);
                            attachmentIntent.putExtra("File_Link", path);

                            mContext.startActivity(attachmentIntent);


                        }
                    }

                }
            });


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }


    // Set ListView Height based on content
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Sizes a ListView to show every row, for example inside a scrolling parent. Each row is
        // measured with an unspecified height and the heights are added, plus one divider between
        // each pair of rows: three rows of 40 px with 2 px dividers give 124 px. The previous row
        // view is passed back as the convert view.
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {

                int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
                int totalHeight = 0;
                View view = null;
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    view = listAdapter.getView(i, view, listView);
                    if (i == 0)
                        view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                    view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += view.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A RelativeLayout with full parent width and height wrapping its content.
     */
    public static RelativeLayout generateRelativeLayout(Context context) {
        RelativeLayout mRelLayout = new RelativeLayout(context);
        mRelLayout.setLayoutParams(setRelativeLayoutParams());
        return mRelLayout;
    }

    public static RelativeLayout.LayoutParams setRelativeLayoutParams() {
        RelativeLayout.LayoutParams rPrams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return rPrams;
    }


    /**
     * URLUtil.isValidUrl decides the mode. A valid URL is loaded over the network with
     * wide-viewport and overview settings, so the page is scaled to fit the screen. Anything else
     * is treated as HTML markup and loaded with loadData. JavaScript is enabled in both cases.
     */
    public static void setDataToWebView(WebView webView, String data, Context mContext) {
        try {

            boolean isValidURL = URLUtil.isValidUrl(data);

            webView.getSettings().setJavaScriptEnabled(true);
            if (isValidURL) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webView.loadUrl(data);
                webView.setWebChromeClient(new WebChromeClient() {
                });
            } else {
                webView.loadData(data, "text/html", "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches when the whole text contains a '<', one or more characters that are not '>', and
     * then a '>'; DOTALL lets the surrounding text span line breaks. "a <b>x</b>" matches, while
     * "1 < 2" does not, because it has no closing '>'. A null argument throws a
     * NullPointerException.
     */
    public static boolean isHTML(String viewDetailData) {

        Pattern htmlRegex = Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL);
        boolean isHTML = htmlRegex.matcher(viewDetailData).matches();
        return isHTML;
    }

    /**
     * Joins the objects' toString() with commas. Unlike getSelectedMultiAutoCompleteData, an empty
     * view returns the caller's str unchanged rather than "", so str doubles as the default value.
     */
    public static String convertMultiAutoCompleteDataToString(MultiAutoCompletionView multiAutoCompletionView, String str) {
        try {
            if (multiAutoCompletionView.getObjects().size() > 0) {

                int cnt = 0;
                for (Object codes : multiAutoCompletionView.getObjects()) {
                    if (cnt == 0) {
                        str = codes.toString();
                    } else {
                        str = str + "," + codes.toString();
                    }
                    cnt++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }


    /**
     * Changes only the text color to colorDark; the typeface is left alone.
     */
    public static void setBoldText(KaHOTextView textView, Context context) {
        try {
            textView.setTextColor(context.getResources().getColor(R.color.colorDark));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restores the content color that setBoldText replaced.
     */
    public static void setNormalText(KaHOTextView textView, Context context) {
        try {
            textView.setTextColor(context.getResources().getColor(R.color.colorContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A WebViewClient that loads every clicked link in the same WebView; returning true tells the
     * WebView the host has already handled the navigation.
     */
    public static class myWebClient extends WebViewClient {
        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * The drawable set does not depend on the package name; logo_new is used in every case.
     */
    public static void setImageByPackage(ImageView imageView, Context context) {
        try {

            context.getPackageName();
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.logo_new));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the same logo_new drawable as setImageByPackage.
     */
    public static void setSplashScreen(ImageView imageView, Context context) {
        try {

            context.getPackageName();
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.logo_new));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the view to Const.DISABLE_ALPHA. Only opacity changes; the view still takes input.
     */
    public static void makeDisableView(View v) {
        try {
            v.setAlpha(Const.DISABLE_ALPHA);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void makeDisableView(View v, float alpha) {
        try {
            v.setAlpha(alpha);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void makeEnableView(View v) {
        try {
            v.setAlpha(Const.ENABLE_ALPHA);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void makeEnableView(View v, float alpha) {
        try {
            v.setAlpha(alpha);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean overload used by disableBtn and enableBtn: true gives Const.ENABLE_ALPHA, false
     * gives Const.DISABLE_ALPHA.
     */
    public static void makeEnableView(View v, boolean isEnable) {
        try {
            if (isEnable) {
                v.setAlpha(Const.ENABLE_ALPHA);
            } else {
                v.setAlpha(Const.DISABLE_ALPHA);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off both the enabled and clickable flags before fading, so the button neither responds
     * nor looks active; enableBtn reverses all three steps.
     */
    public static void disableBtn(KaHOButton btn) {
        try {
            btn.setEnabled(false);
            btn.setClickable(false);
            LayoutUtility.makeEnableView(btn, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void enableBtn(KaHOButton btn) {
        try {
            btn.setEnabled(true);
            btn.setClickable(true);
            LayoutUtility.makeEnableView(btn, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
