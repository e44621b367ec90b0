package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Endpoint URLs are static final and built once when the class loads. The constructor only stores
 * the context.
 */
public class KaHObGallery extends KaHOBManager {

	private static KaHObGallery mBGallery;
	private static final String mGetFilesToShareURL	=	Const.KaHO_URL+"kahogallery/getFilesToShare";			
	private static final String mAddGalleryRepoURL	=	Const.KaHO_URL+"kahogallery/addGalleryRepo";			
	private static final String mAddGalleryFileShareURL	=	Const.KaHO_URL+"kahogallery/addGalleryFileShare";	
	private static final String mGetGallerySharedWithMeURL	=	Const.KaHO_URL+"kahogallery/getGallerySharedWithMe";	
	private static final String mUpdateGalleryFileViewCountURL	=	Const.KaHO_URL+"kahogallery/updateGalleryFileViewCount";
	private static final String mGetRepoListURL	=	Const.KaHO_URL+"kahogallery/getGalleryRepoList";
	
	private String mJsonRespKey;
	private String mMemoryKeys;

	private	KaHObGallery(Context context) 
	{
		curContext = context;		
	}
	/**
	 * This is the same lazy singleton pattern. The context reaches the constructor only on the
	 * first call.
	 */
	public static KaHObGallery getKaHObGallery(Context context)
	{
		if(mBGallery==null)
			mBGallery = new KaHObGallery(context);
		return mBGallery;
	}	
	
	/**
	 *  Method to get files of a repository which could be shared with users
	 * @param params
	 * @param context
	 * @param kaHOViewInterface
	 */
	public void getFilesToShare(final HashMap params, Context context, final KaHOViewInterface kaHOViewInterface){
		
		curContext			=	 context;	
		final KaHOViewInterface	 mkaHOViewInterfaces =	kaHOViewInterface;
		
		callWS(Method_POST, mGetFilesToShareURL, params, "GET", new KaHOInterface() {

			@Override
			 public	void	responseHandler(Object response){

				// The cast is outside the try, and only JSONException is caught, so a
				// non-JSONObject response throws out of responseHandler.
				JSONObject jsonResponse = (JSONObject) response;
				try{
					// both msg and code are expected in the response
					jsonResponse.getString("msg");
					// The returned values are discarded; these calls only check that the keys are
					// present.
					jsonResponse.getString("code");
				}catch(JSONException jsonExp){
					// If either key is missing, the stack trace is printed and the view still
					// receives the response.
					jsonExp.printStackTrace();
				}									      
				mkaHOViewInterfaces.viewHandler(jsonResponse);
		}});
	}
	/**
	 * Method to call service to add new repository/folder for a user
	 * @param params
	 * @param context
	 * @param kaHOViewInterface
	 */
	public void addGalleryRepo(final	HashMap params, Context context, KaHOViewInterface kaHOViewInterface){		
		
		// The try surrounds issuing the request. An exception there hides the progress dialog
		// before printing the trace.
		try {
			String 			url 				=	mAddGalleryRepoURL;
			curContext							=	 context;
			final KaHOViewInterface				mkaHOViewInterfaces =	kaHOViewInterface;	

			callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {								
				@Override
				public	void	responseHandler(Object response){
	        		// This handler has no try, so a response that is not a JSONObject throws out
	        		// of it.
	        		JSONObject jsonObject = (JSONObject) response;
	        		    mkaHOViewInterfaces.viewHandler(jsonObject);
	        		}
						
					});

		} catch (Exception e) {
			  
			KaHOUtility.hideProgressDialog();
			e.printStackTrace();
		}			
	}
	
	/**
	 * Method to call service to share gallery files with user(s)
	 * @param params
	 * @param context
	 * @param kaHOViewInterface
	 */
	public void addGalleryFileShare(final	HashMap params, Context context, KaHOViewInterface kaHOViewInterface){		
		
		String 								url 				=	mAddGalleryFileShareURL;
		curContext							=	context;
		final KaHOViewInterface				mkaHOViewInterfaces =	kaHOViewInterface;	
		
		// Same handler as addGalleryRepo, but no try around the call, so the progress dialog is
		// not hidden on failure.
		callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {								
			@Override
			public	void	responseHandler(Object response){
        		JSONObject jsonObject = (JSONObject) response;
        		    mkaHOViewInterfaces.viewHandler(jsonObject);
        		}
					
				});		
	}
	
	/**
	 * Method to get list of gallery files shared with the user.
	 * @param params
	 * @param context
	 * @param kaHOViewInterface
	 */
	public void getGallerySharedWithMe(final	HashMap params, Context context, KaHOViewInterface kaHOViewInterface){		
		
		String 								url 				=	mGetGallerySharedWithMeURL;
		curContext							=	 context;
		final KaHOViewInterface				mkaHOViewInterfaces =	kaHOViewInterface;	
		
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {								
			@Override
			public	void	responseHandler(Object response){
        		JSONObject jsonObject = (JSONObject) response;
        		    mkaHOViewInterfaces.viewHandler(jsonObject);
        		}
					
				});		
	}
	
	/**
	 * Method to increase view count.
	 * @param params
	 * @param context
	 * @param kaHOViewInterface
	 */
	public void updateGalleryFileViewCount(final	HashMap params, Context context, KaHOViewInterface kaHOViewInterface){		
		
		String 								url 				=	mUpdateGalleryFileViewCountURL;
		curContext							=	 context;
		final KaHOViewInterface				mkaHOViewInterfaces =	kaHOViewInterface;	

		// Incrementing the view count is sent as "CREATE", not "GET".
		callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {								
			@Override
			public	void	responseHandler(Object response){
        		JSONObject jsonObject = (JSONObject) response;
        		    mkaHOViewInterfaces.viewHandler(jsonObject);
        		}
					
				});		
	}
	
	/**
	* Method to get list of gallery repositories.
	 * @param params
	 * @param context
	 * @param kaHOViewInterface
	 */
	public void getGalleryRepoList(final HashMap params, Context context, final KaHOViewInterface kaHOViewInterface){
	
	curContext				=		 context;	
	final KaHOViewInterface	 		 mkaHOViewInterfaces =		kaHOViewInterface;
	String url				=		  mGetRepoListURL;
	
	callWS(Method_POST, url, params, "GET", new KaHOInterface() {

		@Override
		public	void	responseHandler(Object response){

			// The cast sits outside the try, so only exceptions raised by viewHandler are caught
			// and printed.
			JSONObject jsonResponse = (JSONObject) response;
			try{
				mkaHOViewInterfaces.viewHandler(jsonResponse);
			}catch (Exception ex){
				ex.printStackTrace();	
				}											      
			}});
	}	
}
