/*
 * Sends homework requests to the server: assigning homework, listing submissions and pending
 * students, updating homework, the teacher's homework list, and three count or trend lookups. Each
 * method sets the inherited curContext and calls callWS with Method_POST, a fixed endpoint and an
 * operation label. It then hands the reply, cast to JSONObject, to the caller's KaHOViewInterface.
 * Callers get one shared instance from getKaHObHW. None of these methods reads, writes or clears a
 * cache.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObHomework extends KaHOBManager {

	/**
	 * Shared instance, created by the first getKaHObHW call and reused afterwards.
	 */
	public static KaHObHomework mBHW = null;
	/**
	 * An instance field that is not final; composeHomework reads it at call time.
	 */
	private String mComposeURL = Const.KaHO_URL+"homework/AssignHomework";
	public ContentResolver mContentResolver;
	public ContentValues mContentValues = new ContentValues();
	private static final String mGetHomeworkUpdationListURL = Const.KaHO_URL+"homework/GetHomeworkSubmissions";
	private static final String mGetHomeoworkStudentsURL = Const.KaHO_URL+"homework/GetPendingHWStudents";
	private static final String mGetHomeworkUpdateURL = Const.KaHO_URL+"homework/UpdateHomeWork";
	private static final String mGetHomeworkListURL = Const.KaHO_URL+"homework/HomeWorkListForTeacher";
	private static final String mGetHomeworkCountForTodayURL = Const.KaHO_URL+"homework/GetHomeworkCount";
	private static final String mGetHomeworkUpdateCountURL = Const.KaHO_URL+"homework/GetHomeWorkUpdateCount";
	private static final String mGetHomeworkTrendURL = Const.KaHO_URL+"homework/GetHomeWorkTrend";
	public String mMemoryKeys;

	private KaHObHomework(Context context)
	{
		curContext = context;
	}

	/**
	 * Returns the shared instance, built on the first call with that call's context. Context
	 * arguments on later calls are ignored here; only the request methods apply them.
	 */
	public static KaHObHomework getKaHObHW(Context context)
	{
		if(mBHW==null){
			mBHW = new KaHObHomework(context);
		}
		return mBHW;
	}

	public void composeHomework(HashMap params, String jsonKey, Context context,final KaHOViewInterface kaHOViewInterface)
	{
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = mComposeURL;
		// The callback has no try, so a reply that is not a JSONObject, or an exception thrown by
		// viewHandler, propagates out of it.
		callWS(Method_POST, url, params ,"CREATE", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				final JSONObject successObject = (JSONObject) response;
				mKaHOViewInterfaces.viewHandler(successObject);
			}
		});
	}

	public void HomeworkUpdatePendingGet(HashMap params, String jsonKey, Context context, KaHOViewInterface kaHOViewInterface)
	{
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		curContext = context;
		callWS(Method_POST, mGetHomeworkUpdationListURL, params ,"GET", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try{
					// The raw reply is logged inside the try, so a null reply's
					// NullPointerException is caught and printed rather than thrown.
					KaHOUtility.writeDebug(mGetHomeworkUpdationListURL, response.toString());
					final JSONObject jsonResponse = (JSONObject) response;
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
		});
	}

	public void getHomeworkStudents(HashMap params, String jsonKey, Context context, KaHOViewInterface kaHOViewInterface)
	{
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		// Passes the pending-students reply to the view. Any exception from the cast or the view
		// call is printed, and the view then gets nothing.
		callWS(Method_POST, mGetHomeoworkStudentsURL, params ,"GET", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try{
					final JSONObject jsonResponse = (JSONObject) response;
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
		});
	}

	public void HomeworkUpdate(HashMap params, Context context, KaHOViewInterface kaHOViewInterface)
	{
		curContext = context;
		final String url = mGetHomeworkUpdateURL;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		// Labelled "UPDATE" for callWS. A successful reply here does not touch any cache; it only
		// goes to the view.
		callWS(Method_POST, url, params ,"UPDATE", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try{
					final JSONObject jsonResponse = (JSONObject) response;
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				}catch(Exception exp){
					// The Log.d line is written only when Const.__DEBUG is true. The stack trace
					// is printed either way, and the view is not called for that reply.
					if(Const.__DEBUG)
						Log.d("Homework Student List", exp.toString());
					exp.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same flow as getHomeworkStudents, but with the teacher list endpoint; only the parameter
	 * names differ.
	 */
	public void getHWListForTeacher(HashMap mhashMap, String mjsonRespHomework,final Context mCurrContext, KaHOViewInterface kaHOViewInterface)
	{
		curContext = mCurrContext;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		callWS(Method_POST, mGetHomeworkListURL, mhashMap ,"GET", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try{
					final JSONObject jsonObject = (JSONObject) response;
					mKaHOViewInterfaces.viewHandler(jsonObject);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	public void getHWCountForToday(HashMap params,final Context context,final KaHOViewInterface kaHOViewInterface){
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		// The try covers both the cast and viewHandler, so an exception raised inside the view's
		// own handler is also caught and printed here.
		callWS(Method_POST, mGetHomeworkCountForTodayURL, params ,"GET", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try{
					final JSONObject jsonObject = (JSONObject) response;
					mKaHOViewInterfaces.viewHandler(jsonObject);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});


	}
	
	public void getHWUpdateCount(HashMap params,final Context context,final KaHOViewInterface kaHOViewInterface){
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		// Same shape as getHWCountForToday: one POST, an unchecked reply and a printed stack trace
		// on any failure.
		callWS(Method_POST, mGetHomeworkUpdateCountURL, params ,"GET", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try{
					final JSONObject jsonObject = (JSONObject) response;
					mKaHOViewInterfaces.viewHandler(jsonObject);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});


	}
	
	public void getHWTrend(HashMap params,final Context context,final KaHOViewInterface kaHOViewInterface){
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		// Same shape again with the trend endpoint. The reply is not inspected before the view
		// receives it.
		callWS(Method_POST, mGetHomeworkTrendURL, params ,"GET", new KaHOInterface() {
			@Override
			public void responseHandler(Object response) {
				try{
					final JSONObject jsonObject = (JSONObject) response;
					mKaHOViewInterfaces.viewHandler(jsonObject);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});


	}

}
