/*
 * Fetches a lesson-plan log and a lesson-plan detail through the inherited callWS, and passes each
 * reply, cast to JSONObject, to the caller's KaHOViewInterface. Callers get the shared instance
 * from getKaHObLP.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaHObLessonplan extends KaHOBManager{
	
	/**
	 * Private, so callers must go through getKaHObLP to reach the instance.
	 */
	private static KaHObLessonplan mBLP = null;
	private static final String mGetLPListURL = Const.KaHO_URL+"lessonplan/getLessonPlanLog";
	private static final String mGetLPDetailURL = Const.KaHO_URL+"lessonplan/getLessonPlanDetail";
	private String mMemoryKeys;
	private String mJsonRespKey;
	
	private KaHObLessonplan(Context context)
	{
		curContext = context;
	}
	
	/**
	 * Creates the instance on the first call only; later context arguments are applied by the
	 * request methods, not here.
	 */
	public static KaHObLessonplan getKaHObLP(Context context)
	{
		if (mBLP == null)
		{
			mBLP = new KaHObLessonplan(context);
		}
		return mBLP;
	}
	
	public void getLPList(HashMap params, Context context, KaHOViewInterface kaHOViewInterface)
	{
		curContext = context;
		final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;
		final String url = mGetLPListURL;
		
		callWS(Method_POST, url, params ,"GET", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				// The cast is outside the try, so only a missing "msg" or "code" is caught; a
				// reply of another type throws from the callback.
				final JSONObject jsonResponse = (JSONObject) response;
				try {
					// Both lookups throw when "msg" or "code" is missing; such a response still
					// reaches the view after the catch.
					jsonResponse.getString("msg");
					jsonResponse.getString("code");
				} catch (JSONException jsonExp) {
					jsonExp.printStackTrace();
				}
				mkaHOViewInterfaces.viewHandler(jsonResponse);
			}
		});
	}
	public void getLPDetail(HashMap params, Context context, KaHOViewInterface kaHOViewInterface)
	{
		
		final String url = mGetLPDetailURL;
		curContext = context;
		final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;
		// The callback has no try: a reply that is not a JSONObject, or an exception in
		// viewHandler, propagates out of it uncaught.
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {
			
			@Override
			public void responseHandler(Object response) {
				final JSONObject jsonObject = (JSONObject) response;
				mkaHOViewInterfaces.viewHandler(jsonObject);
			}
		});
	}
}
