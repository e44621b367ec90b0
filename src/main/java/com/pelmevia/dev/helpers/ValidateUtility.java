/*
 * Normalises strings that may be empty or the literal text "null" and puts them into the app's
 * text widgets, rendering HTML where present. The TextView helpers route non-empty text to
 * setTextWithHTMTags, which parses it with Html.fromHtml and MyTagHandler. For each img tag it
 * starts a LoadImage task behind a placeholder drawable, and it swaps URL spans for click handlers
 * through stringURLBuilder and makeLinkClickable. Several helpers take their context from the
 * static KaHOActivity.mActivityContext rather than a parameter, so images and links in their text
 * rely on that field. The plain string helpers return a replacement value and touch no views.
 */
package com.pelmevia.dev.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelmevia.dev.activities.KaHOActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.MyTagHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtility {

	//Check given Email format is valid
	public static boolean isValidEmail(String email) {
		String EMAIL_PATTERN =
				"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

         Pattern pattern = Pattern.compile(EMAIL_PATTERN);
         Matcher matcher = pattern.matcher(email);
         return matcher.matches();
	}

	//Check give mobile number is valid
    public static boolean isValidMobileNum(String num){
        // Only the length is checked, so any ten characters count as valid, and a null number
        // throws NullPointerException.
        if(num.length()==10){
            return true;
        }else{
            return false;
        }
    }

    //To check string is empty (if empty return '-')
    public static void checkEmptyString(KaHOTextView textView, String str) {
		// str must not be null, as the first equals call dereferences it; "" and the literal
		// "null" show "-", and anything else is rendered as possible HTML with the static activity
		// context.
		if (str.equals("") || str.equals("null") || str.equals(null)) {
			textView.setText("-");
		} else {
			setTextWithHTMTags(textView, str, KaHOActivity.mActivityContext);
		}
	}

    //To check string is empty (if empty set text blank to given edittext)
    public static void checkEmptyString(KaHOEditText editText, String str){
        // Also treats "-" as empty, so the placeholder written by the display helpers becomes a
        // blank field when the same value is edited.
        if (str.equals("") || str.equals("null") || str.equals("-") || str.equals(null)) {
            editText.setText("");
        } else {
            editText.setText(str);
        }
    }

    //To check string is empty and check if the string is HTML tags.
	public static void checkEmptyStringWithHTML(KaHOTextView textView, String str) {
		try {
			// This overload checks null first, so null also shows "-", and any error during
			// rendering is printed and dropped.
			if (str == null || str.equals("") || str.equals("null")) {
				textView.setText("-");
			} else {
                setTextWithHTMTags(textView, str, KaHOActivity.mActivityContext);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    //To check string is empty and check if the string is HTML tags.
    public static void checkEmptyStringWithHTML(KaHOCheckBox checkBox, String str) {
        // Renders HTML without the tag handler, image loading or clickable links used for text
        // views.
        if (str.equals("") || str.equals("null") || str.equals(null)) {
            checkBox.setText("-");
        }else{
            checkBox.setText(Html.fromHtml(str));
        }
    }

	/**
	 * For example "" or "null" gives "-" and "abc" gives "abc"; null input throws.
	 */
	public static String checkEmptyString(String str) {
		if (str.equals("") || str.equals("null") || str.equals(null)) {
			return "-";
		} else {
			return str;
		}
	}

    /**
     * The caller picks the fallback: checkEmptyString("null", "N/A") returns "N/A".
     */
    public static String checkEmptyString(String str, String retrnVal) {
        if (str.equals("") || str.equals("null") || str.equals(null)) {
            return retrnVal;
        } else {
            return str;
        }
    }

    //To check mail subject is not empty, set value else display 'No subject'
    public static void checkMailSubjectWithHTML(KaHOTextView textView, String str , Context context){
        // An empty or "null" subject shows the no_subject resource in brackets; rendering uses the
        // passed context, not the static one.
        if(str.equals("") || str.equals("null")){
            textView.setText("("+context.getString(R.string.no_subject)+")");
        }else{
            setTextWithHTMTags(textView, str, context);
        }
    }

    public static void checkDescIsEmpty(KaHOTextView textView,String str){
        // Empty descriptions clear the view instead of showing "-".
        if(str.equals("")||str.equals("null")){
            textView.setText("");
        }else{
            setTextWithHTMTags(textView, str, KaHOActivity.mActivityContext);
        }
    }

    public static void setUnderLineForTextView(Context context,KaHOTextView textView,String name){
        try {
            SpannableString content = new SpannableString(name);
            // The span runs from 0 to the name's length, underlining all of it; a null name is
            // caught and printed, leaving the view unchanged.
            content.setSpan(new UnderlineSpan(), 0, name.length(), 0);
            textView.setText(content);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void setTextWithHTMTags(final KaHOTextView textViewWithImg, String str,final Context context) {
        // Strings that LayoutUtility.isHTML rejects are set as plain text; image handling starts
        // only on the exact text "<img " with a trailing space.
        try {
            //Check given string is html
            if (LayoutUtility.isHTML(str)) {
                //Check the string contains '<img' (to load image)
                if (str.contains("<img ")) {
                    Spanned htmlSpan = Html.fromHtml(str, new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            // Html.fromHtml calls this once per image; it returns a level list
                            // showing the loading image at level 0, sized to that image, and hands
                            // the same object to LoadImage, which later adds the real bitmap as
                            // level 1 so the span already in the text picks it up.
                            LevelListDrawable d = new LevelListDrawable();
                            Drawable empty = context.getResources().getDrawable(R.drawable.loading_img);
                            d.addLevel(0, 0, empty);
                            d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
                            new LoadImage(textViewWithImg).execute(source, d);
                            return d;
                        }
                    }, new MyTagHandler());
                    // The "href" check is a plain substring test; when it hits, URL spans become
                    // click handlers and LinkMovementMethod is set so taps reach them.
                    if (str.contains("href")) {
                        textViewWithImg.setText(stringURLBuilder(htmlSpan, context));
                        textViewWithImg.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        textViewWithImg.setText(htmlSpan);
                    }
                }else{
                    if (str.contains("href")) {
                        Spanned htmlSpan = Html.fromHtml(str, null, new MyTagHandler());
                        textViewWithImg.setText(stringURLBuilder(htmlSpan, context));
                        textViewWithImg.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        // Without images or links, the parsed HTML is set directly.
                        textViewWithImg.setText(Html.fromHtml(str, null, new MyTagHandler()));
                    }
                }
            }else{
                textViewWithImg.setText(str);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Downloads one image off the main thread and swaps it into the placeholder drawable; execute
     * must be given the source string first and the LevelListDrawable second.
     */
    public static class LoadImage extends AsyncTask<Object, Void, Bitmap> {
        private TextView textViewWithImg;
        private LevelListDrawable mDrawable;

        public LoadImage(TextView textView){
            this.textViewWithImg = textView;
        }

        @Override
        protected Bitmap doInBackground(Object... args) {
            try {
                String source = (String) args[0];
                // Relative sources are made absolute: "../img/a.png" becomes Const.KaHO_URL
                // followed by "img/a.png"; every "../" in the string is removed, not just the
                // first.
                if (source.contains("../")) {
                    String url = source.replace("../", "");
                    source = Const.KaHO_URL + url;
                }
                // Kept as a field because onPostExecute, which receives only the bitmap, needs it.
                mDrawable = (LevelListDrawable) args[1];
                try {
                    // The stream is closed in the finally block whether decoding succeeds or not;
                    // data that isn't a decodable image yields null.
                    InputStream is = new URL(source).openStream();
                    try {
                        return BitmapFactory.decodeStream(is);
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Any failure ends here with null, which leaves the loading image in place.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                Log.d("GCMBaseIntentService", "onPostExecute drawable " + mDrawable);
                Log.d("GCMBaseIntentService", "onPostExecute bitmap " + bitmap);
                // On success the bitmap becomes level 1, the bounds grow to its size and the level
                // switches to show it.
                if (bitmap != null) {
                    BitmapDrawable d = new BitmapDrawable(bitmap);
                    mDrawable.addLevel(1, 1, d);
                    mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    mDrawable.setLevel(1);
                    // re-set the text to refresh the TextView
                    CharSequence t = textViewWithImg.getText();
                    textViewWithImg.setText(t);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    public static SpannableStringBuilder stringURLBuilder(Spanned sequence,Context context){
        // Copies the text into a mutable builder so each URLSpan across the whole text can be
        // replaced, leaving the passed Spanned as it was.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        try {
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span,context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return strBuilder;
    }

    public static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span,final Context context) {
        try {
            // The click handler takes the URL span's exact range and flags, then the URL span is
            // removed so only the new handler reacts to taps.
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    try {
                        // The context must be an Activity; any other context fails the cast, and
                        // the click is ignored after printing the error. The link opens with
                        // ACTION_VIEW, so the system picks the app that handles it.
                        Activity activity = (Activity) context;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                        activity.startActivity(browserIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String checkStringIsNull(String str){
        // Unlike the overload below, an empty string is returned unchanged here; only null and
        // "null" become "".
        if(str==null || str.equals("null")){
            return "";
        }else{
            return str;
        }
    }

    public static String checkStringIsNull(String str,String returnVal){
        // Null, "null" and "" all give returnVal, e.g. checkStringIsNull("", "0") returns "0".
        if(str==null || str.equals("null") || str.equals("")){
            return returnVal;
        }else{
            return str;
        }
    }

}
