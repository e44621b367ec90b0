/*
 * Moves midday-meal and facility records between web-service JSON and local tables, and reads them
 * back out as JSON. The insert methods walk a JSONArray, pass each field through
 * ValidateUtility.checkStringIsNull and hand the values to tMiddayMeal or tFacility. The get
 * methods query those tables and rebuild a JSONArray row by row. One lazily created instance holds
 * the application context taken from KaHOAppController. Every method catches any exception and
 * prints it, so a get method returns whatever it collected before the failure, and an insert keeps
 * the elements written before it.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;
import android.database.Cursor;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.data.tFacility;
import com.pelmevia.dev.data.tMiddayMeal;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.ValidateUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOCacheManager {

    /**
     * Single shared instance. It is assigned only inside getInstance, on the first call.
     */
    private static KaHOCacheManager mCacheManagerInstance = null;
    private Context mContext;

    /*
        Constructors
     */
    private KaHOCacheManager(Context mContext) {
        this.mContext = mContext;
    }

    /*
        getInstance
        return instance of cache manager
     */
    public static KaHOCacheManager getInstance() {

        // The instance keeps whatever KaHOAppController.mApplicationContext holds at the first
        // call. Later calls return the same object even if that field has changed since.
        if (mCacheManagerInstance == null) {
            mCacheManagerInstance = new KaHOCacheManager(KaHOAppController.mApplicationContext);
        }

        return mCacheManagerInstance;

    }

    /*
            getMidDayMeal
            Get the MDM list from cache
        */
    public JSONArray getMidDayMeal (String pFilterDate) {

        // The result starts empty and is always returned. An empty table, a failed query or rows
        // with invalid JSON therefore give an empty or shorter array, never null.
        JSONArray jmainArray = new JSONArray();
        Cursor midDayMealCursor = null;

        try {

            // Select MDM
            midDayMealCursor = tMiddayMeal.getMidDayMeals(pFilterDate);

            // Both guards must pass before the do-while reads a row. The loop body runs before its
            // condition, so without them it would read fields from a cursor with no current row.
            if (midDayMealCursor.getCount() > 0) {

                if (midDayMealCursor.moveToFirst()) {
                    do {

                        midDayMealCursor.getInt(midDayMealCursor
                                .getColumnIndex("_ID"));

                        // The "Object" column holds a whole record as text. It is parsed and
                        // returned as a JSONObject rather than rebuilt from separate columns.
                        String mJsonResonseStr  = midDayMealCursor.getString(midDayMealCursor
                                .getColumnIndex("Object"));

                        // Get the date
                        String mDate            = midDayMealCursor.getString(midDayMealCursor
                                .getColumnIndex("Date"));

                        DateUtility.changeDBDateToKaHOFormatDDMMYY(mDate);

                        // Rows whose text fails the JSON check are skipped without notice, so the
                        // array can have fewer entries than the cursor has rows.
                        if (KaHOUtility.checkStringIsValidJSON(mJsonResonseStr)) {

                            JSONObject jDBObj = new JSONObject(mJsonResonseStr);
                            jmainArray.put(jDBObj);

                        }
                    } while (midDayMealCursor.moveToNext());
                }
            }

        } catch (Exception jEx) {

            // A null cursor or an unreadable column ends the loop here. Entries added to
            // jmainArray before that point are still returned.
            jEx.printStackTrace();

        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path. The null check covers a query that threw before it was assigned.
            if (midDayMealCursor != null) {
                midDayMealCursor.close();
            }
        }
        return jmainArray;
    }

    /**
     * Stores each web-service MDM record as its full JSON text, keyed by MDM_Date. A null array
     * throws at length(). A non-object element makes optJSONObject return null, and that throws at
     * the first optString. Either way the loop ends in the catch, and records already inserted
     * stay.
     */
    public void insertMDMFromWS (JSONArray pJsonArray) {

        try {

            int mCount = pJsonArray.length();

            for (int i = 0; i < mCount; i++) {

                JSONObject retjobj      = pJsonArray.optJSONObject(i);

                String mDate            = retjobj.optString("MDM_Date");
                String mNumberServed    = retjobj.optString("Number_Served");
                String mIsServedStr     = retjobj.optString("Is_Served");
                String mRemarks         = retjobj.optString("Remarks");
                String mReason_ID       = retjobj.optString("Reason_ID");
                String mReason          = retjobj.optString("Reason");
                String mAttachment      = retjobj.optString("Attachment_XML");


                // The stored text is retjobj itself. So this normalization affects the date key
                // and the Reason_ID decision below, but not the other fields written to the table.
                mDate           = ValidateUtility.checkStringIsNull(mDate);
                mNumberServed   = ValidateUtility.checkStringIsNull(mNumberServed);
                mIsServedStr    = ValidateUtility.checkStringIsNull(mIsServedStr);
                mRemarks        = ValidateUtility.checkStringIsNull(mRemarks);
                mReason_ID      = ValidateUtility.checkStringIsNull(mReason_ID);
                mReason         = ValidateUtility.checkStringIsNull(mReason);
                mAttachment     = ValidateUtility.checkStringIsNull(mAttachment);


                // This applies only to days not served. For example, Is_Served "0" with Reason_ID
                // "" or "0" stores "OTHER" under "Reason_ID". With Is_Served "1", the object is
                // stored as received.
                if(mIsServedStr.equals("0") && (mReason_ID.length()==0 || mReason_ID.equals("0"))){
                    mReason_ID="OTHER";
                    // put replaces the received value inside retjobj, so the "OTHER" reason is
                    // part of the text passed to insertMidDayMealData.
                    retjobj.put("Reason_ID",mReason_ID);
                }
                // Called once per element with no duplicate check here. Whether a repeated date
                // replaces an earlier row depends on tMiddayMeal.insertMidDayMealData.
                tMiddayMeal.insertMidDayMealData(retjobj.toString(), mDate);

            }

        } catch (Exception jEx) {
            // If element i fails, elements 0 to i-1 are already inserted and no rollback is
            // attempted here.
            jEx.printStackTrace();
        }
    }



    /**
     * Unlike the MDM path, only six normalized values reach tFacility.insert. Any other keys in
     * the web-service object are not stored.
     */
    public void insertFacilityFromWS( JSONArray pjsonArray) {

        JSONObject mainJobj;

        try {

            for (int i = 0; i < pjsonArray.length(); i++) {

                mainJobj = pjsonArray.optJSONObject(i);

                String mDate            = mainJobj.optString("Updated_On");
                String mIsEnable        = mainJobj.optString("Is_Available");
                String mRemakrs         = mainJobj.optString("Remarks");
                String mFacilityName    = mainJobj.optString("Facility");
                String mFacilityID      = mainJobj.optString("Facility_ID");
                String mUpdatedBy       = mainJobj.optString("Updated_By_Name");


                mDate           = ValidateUtility.checkStringIsNull(mDate);
                mIsEnable       = ValidateUtility.checkStringIsNull(mIsEnable);
                mRemakrs        = ValidateUtility.checkStringIsNull(mRemakrs);
                mFacilityName   = ValidateUtility.checkStringIsNull(mFacilityName);
                mFacilityID     = ValidateUtility.checkStringIsNull(mFacilityID);
                mUpdatedBy      = ValidateUtility.checkStringIsNull(mUpdatedBy);

                // The argument order is name, ID, availability, remarks, date, updated-by. All of
                // them are strings, so a swapped pair would still compile and would store values
                // in the wrong columns.
                tFacility.insert(mFacilityName, mFacilityID, mIsEnable,
                        mRemakrs, mDate, mUpdatedBy);
            }

        } catch (Exception jEx) {

            // A failing element stops the loop. Facilities inserted before it remain.
            jEx.printStackTrace();
        }
    }

    /**
     * Rebuilds each facility under the same keys that insertFacilityFromWS reads, so callers can
     * treat a cached list like a web-service list.
     */
    public JSONArray getFacilityList() {

        // Cursor
        Cursor facilityCursor = null;

        JSONObject mFdObject;
        JSONArray mjsonArray = new JSONArray();

        try {

            facilityCursor = tFacility.getFacility();

            if (facilityCursor.getCount() > 0) {

                if (facilityCursor.moveToFirst()) {
                    do {

                        facilityCursor.getInt(facilityCursor.getColumnIndex
                                ("_ID"));
                        // Table column names (Facility_Id, Facility_Name, Updated_Date, Update_By)
                        // differ from the JSON keys. Renaming a column means changing these
                        // strings as well.
                        String mStrFID = facilityCursor.getString(facilityCursor.getColumnIndex
                                ("Facility_Id"));
                        String mStrFacilityName = facilityCursor.getString(facilityCursor
                                .getColumnIndex("Facility_Name"));
                        String mStrIsEnable = facilityCursor.getString(facilityCursor.getColumnIndex
                                ("Is_Available"));
                        String mStrRemakrs = facilityCursor.getString(facilityCursor.getColumnIndex
                                ("Remarks"));
                        String mStrUpdatedDate = facilityCursor.getString(facilityCursor
                                .getColumnIndex("Updated_Date"));
                        String mStrUpdatedBy = facilityCursor.getString(facilityCursor
                                .getColumnIndex("Update_By"));

                        // Only the update date is converted, from the database form by
                        // changeDBDateToKaHOFormatDDMMYY, before it goes under Updated_On. The
                        // other values are copied unchanged.
                        String mUpdatedDate = DateUtility.changeDBDateToKaHOFormatDDMMYY
                                (mStrUpdatedDate);

                        // A new object for each row. Reusing one object would put the same
                        // reference, holding the last row's values, into every array slot.
                        mFdObject = new JSONObject();

                        mFdObject.put("Facility_ID",     mStrFID);
                        mFdObject.put("Facility",        mStrFacilityName);
                        mFdObject.put("Updated_On",      mUpdatedDate);
                        mFdObject.put("Updated_By_Name", mStrUpdatedBy);
                        mFdObject.put("Remarks",         mStrRemakrs);
                        mFdObject.put("Is_Available",    mStrIsEnable);

                        mjsonArray.put(mFdObject);

                    } while (facilityCursor.moveToNext());
                }
            }

        } catch (Exception jEx) {
            // A failure partway through returns only the facilities collected before it.
            jEx.printStackTrace();
        } finally {
            if (facilityCursor != null) {
                facilityCursor.close();
            }
        }

        return mjsonArray;
    }
}
