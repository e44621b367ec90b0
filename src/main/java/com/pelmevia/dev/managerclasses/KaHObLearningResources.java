/*
 * Sends learning-resource requests: adding a repository, sharing a resource, fetching repository,
 * all and shared resources, fetching files by id, recording file views, and a daily count. Callers
 * get one instance from getLRInstance, which stores the application context; each request method
 * then overwrites curContext with its own argument. Every callback first writes its URL and the
 * raw reply to the debug log and casts the reply to JSONObject outside any try. Only then does it
 * call the view inside a try. Only addLearningResourceRepo checks that the reply has "msg" and
 * "code" before the view is called.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaHObLearningResources extends KaHOBManager {
	/**
	 * Shared instance, set by the first getLRInstance call.
	 */
	public static KaHObLearningResources mBLR=null; 
	public ContentResolver mContentResolver;
	private final String mAddLearningResourceRepoURL = Const.KaHO_URL+"learningresources/AddLearningResourceRepo";
	private final String mShareLearningResourceURL = Const.KaHO_URL+"learningresources/AddLearningResource";
	private final String mGetLearningResourceFromRepoURL = Const.KaHO_URL+"learningresources/GetLearningResourcesFromRepo";
	private final String mGetAllLRURL = Const.KaHO_URL+"learningresources/GetAllResourcesFromRepo";
	private final String mGetSharedLRURL = Const.KaHO_URL+"learningresources/GetSharedResources";
	private final String mLRAddViewsURL = Const.KaHO_URL+"learningresources/AddLearningResourceFileView";
	private final String mGetFilesFromRepoByIdURL = Const.KaHO_URL+"learningresources/getFilesFromRepoById";
	private final String mGetLRCountForTodayURL = Const.KaHO_URL+"learningresources/GetLRCount";
	private String mMemoryKeys;
	private KaHObLearningResources(Context context)
	{
		curContext = context;
	}
	
	/**
	 * The first call stores context.getApplicationContext(), not the caller's context. Later calls
	 * return the same instance and ignore their argument.
	 */
	public static KaHObLearningResources getLRInstance(Context context){
		if(mBLR==null){
			mBLR = new KaHObLearningResources(context.getApplicationContext());
		}
		return mBLR;
	}
	
	public void addLearningResourceRepo(final HashMap params,final String jsonkey,Context context,KaHOViewInterface kaHOViewInterface){
		// Replaces the application context set by getLRInstance with the caller's context; the new
		// value stays for later requests until another method overwrites it.
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = this.mAddLearningResourceRepoURL;
		callWS(Method_POST, url, params ,"CREATE", new KaHOInterface() {

			@Override
			public void responseHandler(Object response) {
				// Runs before the cast and outside the try, so a null reply makes
				// response.toString() throw out of the callback.
				KaHOUtility.writeDebug(mAddLearningResourceRepoURL, response.toString());

				final JSONObject jsonObject = (JSONObject) response;
				try {
					// The view is reached only when both "msg" and "code" exist. If either is
					// missing, getString throws, a debug line is written, and the caller receives
					// nothing for this request.
					jsonObject.getString("msg");
					jsonObject.getString("code");
					mKaHOViewInterfaces.viewHandler(jsonObject);
				
				} catch (JSONException jsonExp) { 
					KaHOUtility.writeDebug(url+" jsonExp", jsonExp.toString());
				}
			}
		});
	}
	
	public void getLearningResourceFromRepo(final HashMap params,final String jsonkey,Context context,KaHOViewInterface kaHOViewInterface){
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = this.mGetLearningResourceFromRepoURL;
		callWS(Method_POST, url, params ,"GET", new KaHOInterface() {

			@Override
			public void responseHandler(Object response) {
				KaHOUtility.writeDebug(mGetLearningResourceFromRepoURL, response.toString());

				final JSONObject jsonObject = (JSONObject) response;
				try {
					// The try guards only the view call. An exception raised inside viewHandler is
					// logged under url+" jsonExp", while a failed cast above is not caught.
					mKaHOViewInterfaces.viewHandler(jsonObject);
				
				} catch (Exception jsonExp) { 
					KaHOUtility.writeDebug(url+" jsonExp", jsonExp.toString());
				}
			}
		});
	}
	
	public void shareLearningResource(final HashMap params,final String jsonkey,Context context,KaHOViewInterface kaHOViewInterface){
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = this.mShareLearningResourceURL;
		// Labelled "CREATE". The reply goes to the view whatever its "msg" or "code", with no
		// cache change.
		callWS(Method_POST, url, params ,"CREATE", new KaHOInterface() {

			@Override
			public void responseHandler(Object response) {
				KaHOUtility.writeDebug(mShareLearningResourceURL, response.toString());

				final JSONObject jsonObject = (JSONObject) response;
				try {
				
					mKaHOViewInterfaces.viewHandler(jsonObject);
				
				} catch (Exception jsonExp) { 
					KaHOUtility.writeDebug(url+" jsonExp", jsonExp.toString());
				}
			}
		});
	}
	
	public void getAllResources(final HashMap params,final String jsonkey,Context context,KaHOViewInterface kaHOViewInterface){
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = this.mGetAllLRURL;
		// Same debug line, unguarded cast and guarded view call as getLearningResourceFromRepo,
		// using the all-resources endpoint.
		callWS(Method_POST, url, params ,"GET", new KaHOInterface() {

			@Override
			public void responseHandler(Object response) {
				KaHOUtility.writeDebug(mGetAllLRURL, response.toString());

				final JSONObject jsonObject = (JSONObject) response;
				try {
					mKaHOViewInterfaces.viewHandler(jsonObject);
				
				} catch (Exception jsonExp) { 
					KaHOUtility.writeDebug(url+" jsonExp", jsonExp.toString());
				}
			}
		});
	}
	
	public void getSharedResources(final HashMap params,final String jsonkey,Context context,KaHOViewInterface kaHOViewInterface){
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = this.mGetSharedLRURL;
		// Same flow with the shared-resources endpoint; no reply field is inspected.
		callWS(Method_POST, url, params ,"GET", new KaHOInterface() {

			@Override
			public void responseHandler(Object response) {
				KaHOUtility.writeDebug(mGetSharedLRURL, response.toString());

				final JSONObject jsonObject = (JSONObject) response;
				try {
					mKaHOViewInterfaces.viewHandler(jsonObject);
				
				} catch (Exception jsonExp) { 
					KaHOUtility.writeDebug(url+" jsonExp", jsonExp.toString());
				}
			}
		});
	}
	
	public void addFileViews(final HashMap params,final String jsonkey,Context context,KaHOViewInterface kaHOViewInterface){
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = this.mLRAddViewsURL;
		// Records a file view under the "CREATE" label; no field of the reply is checked.
		callWS(Method_POST, url, params ,"CREATE", new KaHOInterface() {

			@Override
			public void responseHandler(Object response) {
				KaHOUtility.writeDebug(mLRAddViewsURL, response.toString());

				final JSONObject jsonObject = (JSONObject) response;
				try {
				
					mKaHOViewInterfaces.viewHandler(jsonObject);
				
				} catch (Exception jsonExp) { 
					KaHOUtility.writeDebug(url+" jsonExp", jsonExp.toString());
				}
			}
		});
	}
	/**
	 * Unlike the other request methods here, takes no jsonkey argument; otherwise it follows the
	 * same flow as getAllResources.
	 */
	public void getFilesFromRepoById(final HashMap params,Context context,KaHOViewInterface kaHOViewInterface){
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = this.mGetFilesFromRepoByIdURL;
		callWS(Method_POST, url, params ,"GET", new KaHOInterface() {

			@Override
			public void responseHandler(Object response) {
				KaHOUtility.writeDebug(mGetFilesFromRepoByIdURL, response.toString());

				final JSONObject jsonObject = (JSONObject) response;
				try {
				
					mKaHOViewInterfaces.viewHandler(jsonObject);
				
				} catch (Exception jsonExp) { 
					KaHOUtility.writeDebug(url+" jsonExp", jsonExp.toString());
				}
			}
		});
	}
	
	public void getLRCountForToday(HashMap params,final Context context,final KaHOViewInterface kaHOViewInterface){
		curContext = context;
		final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
		final String url = this.mGetLRCountForTodayURL;
		// Daily count lookup. Same logging, cast and guarded view call as the other getters in
		// this class.
		callWS(Method_POST, url, params ,"GET", new KaHOInterface() {

			@Override
			public void responseHandler(Object response) {
				KaHOUtility.writeDebug(mGetLRCountForTodayURL, response.toString());

				final JSONObject jsonObject = (JSONObject) response;
				try {
				
					mKaHOViewInterfaces.viewHandler(jsonObject);
				
				} catch (Exception jsonExp) { 
					KaHOUtility.writeDebug(url+" jsonExp", jsonExp.toString());
				}
			}
		});
	}

}
