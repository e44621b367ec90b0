/*
 * Sends group requests (member lookup, list, add, details, update, delete) to the server through
 * the inherited callWS. Each request uses a fixed endpoint URL and a callback that casts the reply
 * to JSONObject and passes it to the caller's KaHOViewInterface. Callers get one shared instance
 * through getKaHObGroup, and every request method first overwrites the inherited curContext with
 * its own context argument. Only getGroupMembers checks a cache before calling out. Add, update
 * and delete call KaHOAppController.clearAllCache when the reply's "msg" is exactly "Success", and
 * they do so before the view sees the reply.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.Context;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaHObGroup extends KaHOBManager {

	/**
	 * Lazily created single instance; public and static, so every caller of getKaHObGroup shares
	 * it.
	 */
	public static KaHObGroup mGroup = null;
	private static final String mGroupListURL = Const.KaHO_URL+"group/getGroupList";
	/**
	 * Holds the jsonKey passed to the most recent getGroupList call.
	 */
	public String mjsonRespKey;
	public ContentResolver mContentResolver;
	/**
	 * Cache key from the latest getGroupMembers call; each call overwrites it.
	 */
	private String mMemoryKeys;
	public final String mGetGroupMembersURL = Const.KaHO_URL+"group/GetGroups";
	private final String mAddGroupURL = Const.KaHO_URL+"group/addGroup";
	private final String mGetGroupDetailURL = Const.KaHO_URL+"group/getGroupDetails";
	private final String mUpdateGroupURL = Const.KaHO_URL+"group/updateGroup";
	private final String mDeleteGroupURL = Const.KaHO_URL+"group/deleteGroup";
	
	private KaHObGroup(Context context)
	{
		curContext = context;
	}

	/**
	 * Returns the shared instance and creates it on the first call only. For example,
	 * getKaHObGroup(a) followed by getKaHObGroup(b) returns the same object, which still holds a
	 * as curContext until a request method replaces it.
	 */
	public static KaHObGroup getKaHObGroup(Context context)
	{
		if(mGroup == null)
		{
			mGroup = new KaHObGroup(context);
		}
		return mGroup;
	}

	public void getGroupMembers(final HashMap params, final String jsonkey,final Context context,KaHOViewInterface kaHOViewInterface)
	{
		curContext = context;
		// The key is derived from the members URL, the logged-in user code and params.
		mMemoryKeys = KaHOUtility.getCacheKey(mGetGroupMembersURL,
				KaHOAppController.getLoggedInUserCode(), params);
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		// A non-null cached object goes straight to the view and no request is made; null is a
		// miss and falls through to callWS.
		Object obj = getFromCache(true,mMemoryKeys );
		if(obj!=null){
			mKaHOViewInterfaces.viewHandler(obj);
		}
		else{
			final String url = mGetGroupMembersURL;
			callWS(Method_POST, url, params ,"GET", new KaHOInterface() {
				@Override
				public void responseHandler(Object response) {
					KaHOUtility.writeDebug(mGetGroupMembersURL, response.toString());

					// The cast sits outside the try, so a reply that is not a JSONObject throws
					// ClassCastException out of the callback rather than being logged.
					final JSONObject jsonObject = (JSONObject) response;
					try {
						// Both lookups throw JSONException when "msg" or "code" is absent. In that
						// case a debug line is written and the reply still goes to the view.
						jsonObject.getString("msg");
						jsonObject.getString("code");
					} catch (JSONException jsonExp) { 
						KaHOUtility.writeDebug(url+" jsonExp", jsonExp.toString());
					}
					mKaHOViewInterfaces.viewHandler(jsonObject);
				}
			});
		}
	}

	/**
	 * Passes the reply to the view unchanged. If the cast or the view call throws, the message
	 * goes to the debug log under "excep".
	 */
	public void getGroupList(HashMap params, final String jsonKey, Context context, KaHOViewInterface kaHOViewInterface)
	{
		curContext = context;
		mjsonRespKey = jsonKey;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = mGroupListURL;
		callWS(Method_POST, url, params ,"GET", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try {
					final JSONObject jsonResponse = (JSONObject) response;
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch (Exception e) {
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}

	public void addGroup(HashMap params, Context context, KaHOViewInterface kaHOViewInterface)
	{
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = mAddGroupURL;
		callWS(Method_POST, url, params ,"CREATE", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try {
					final JSONObject jsonResponse = (JSONObject) response;
					// The match is exact and case-sensitive: "Success" clears the cache, but
					// "success" does not. A missing "msg" throws JSONException, which the catch
					// logs, so the view is skipped for that reply.
					if(jsonResponse.getString("msg").equals("Success"))
						KaHOAppController.clearAllCache();
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch (Exception e) {
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}	
		});
	}

	public void getGroupDetails(HashMap params, Context context, KaHOViewInterface kaHOViewInterface)
	{
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = mGetGroupDetailURL;
		// No field is checked here, and the cache is left alone; any reply that casts reaches the
		// view.
		callWS(Method_POST, url, params ,"GET", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try {

					final JSONObject jsonResponse = (JSONObject) response;

					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch (Exception e) {
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}

	public void updateGroup(HashMap params, Context context,final KaHOViewInterface kaHOViewInterface)
	{
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = mUpdateGroupURL;
		callWS(Method_POST, url, params ,"UPDATE", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try {
					final JSONObject jsonResponse = (JSONObject) response;
					// Same rule as addGroup: only an exact "Success" clears the cache, and a
					// missing "msg" skips the view.
					if(jsonResponse.getString("msg").equals("Success"))
						KaHOAppController.clearAllCache();
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch (Exception e) {
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}

	public void deleteGroup(HashMap params, Context context, KaHOViewInterface kaHOViewInterface)
	{
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = mDeleteGroupURL;
		callWS(Method_POST, url, params ,"DELETE", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try {
					final JSONObject jsonResponse = (JSONObject) response;
					// Same rule as addGroup, under the "DELETE" label. The cache is cleared before
					// viewHandler runs, so the view's code sees the cleared state.
					if(jsonResponse.getString("msg").equals("Success"))
						KaHOAppController.clearAllCache();
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch (Exception e) {
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}

}
