/*
 * Keeps one shared manager that sends survey requests to the server and returns each reply to a
 * view callback. The constructor builds every endpoint address by appending a survey path to
 * Const.KaHO_URL. Each request method stores the caller's context in the inherited curContext,
 * then calls the inherited callWS with Method_POST, its endpoint, the caller's parameter map and a
 * request label. Read methods pass "GET" and the two add methods pass "CREATE". The callback logs
 * the reply, casts it to JSONObject and hands it to the view. The methods differ only in whether a
 * failed reply reaches the view as null or is only logged.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObFeedback extends KaHOBManager {
	

	/**
	 * Holds the single instance. It is created lazily by getKaHOBFeedbackInstance and kept for the
	 * life of the class.
	 */
	public static KaHObFeedback mBFeedback;
	
	private String mGetSurveyListURL;
	private String mGetFeedbackTemplateURL;
	private String mAddSurveyInstanceURL;	
	private String mGetSurveyTempForUserURL;	
	private String mAddUserDataURL;
	private String mGetSurveyInstanceListURL;	
	private String mGetSurveyListForUserURL;	
	private String mGetSurveyUserInputListURL;
	private String mMemoryKeys;
		
	/**
	 * Each request method declares a final local with this same name, and its callback uses that
	 * local rather than this field.
	 */
	KaHOViewInterface mKaHOViewInterfaces;
	
	
	/**
	 * Private, so instances come only from getKaHOBFeedbackInstance. For example, the list
	 * endpoint becomes Const.KaHO_URL followed by "survey/getSurveyList".
	 */
	private	KaHObFeedback(Context context) 
	{
		mGetSurveyListURL=	Const.KaHO_URL+"survey/getSurveyList";
		mGetFeedbackTemplateURL=	Const.KaHO_URL+"survey/GetSurveyDetail";
		mAddSurveyInstanceURL=	Const.KaHO_URL+"survey/AddSurveyInstance";
		mGetSurveyTempForUserURL=	Const.KaHO_URL+"survey/GetSurveyTemplateForUser";
		mAddUserDataURL=	Const.KaHO_URL+"survey/addSurveyUserInput";
		mGetSurveyInstanceListURL=	Const.KaHO_URL+"survey/GetSurveyInstanceList";
		mGetSurveyListForUserURL=	Const.KaHO_URL+"survey/GetSurveyListForUser";
		mGetSurveyUserInputListURL=	Const.KaHO_URL+"survey/GetSurveyUserInputList";
		curContext = context;
		
	}
	/**
	 * Only the first call's context is used to build the instance; later calls return the existing
	 * one. Each request method then replaces curContext with the context it is given.
	 */
	public static KaHObFeedback getKaHOBFeedbackInstance(Context context)
	{
		if(mBFeedback==null)
		{
			mBFeedback = new KaHObFeedback(context);
		}	
		return mBFeedback;
	}
	
	public void getSurveyList(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface)
	{
		// Overwritten on every request, so the manager holds the context of the most recent call.
		curContext = context;
		// Copied into a final local so the anonymous callback can capture it.
		final KaHOViewInterface mKaHOViewInterfaces=kaHOViewInterface;
		// The "GET" label marks this as a read; the HTTP method itself is Method_POST.
		callWS(Method_POST, mGetSurveyListURL, passparams, "GET", new KaHOInterface(){
			public	void	responseHandler(Object response){
					
					try
					{						
						// A null response throws here. The catch below absorbs it and passes
						// null to the view.
						KaHOUtility.writeDebug("response", response.toString());
						// A response that is not a JSONObject throws ClassCastException. It is
						// caught below and viewHandler receives null.
						JSONObject jsonObject = (JSONObject) response;
						// The view is called inside the try, so an exception thrown by the view is
						// also caught and logged. The response is then a JSONObject, so the catch
						// does not call the view a second time.
						mKaHOViewInterfaces.viewHandler(jsonObject);	
				
							
					}catch (Exception ex){
						
						// Failures are logged; a response that is not a JSONObject is reported
						// to the view as null. getMessage() may return null.
						KaHOUtility.writeDebug("ws ex", ex.getMessage());
						// Example: a null response fails at toString, null is not a JSONObject,
						// and the view receives null. A JSONObject whose view call threw gets no
						// second call.
						if (!(response instanceof JSONObject)) mKaHOViewInterfaces.viewHandler(null);
					}
				}
		});
		
	}
	// get feedback survey template
    public void getSurveyTemplate(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface) 
    {
    	curContext = context;
    	final KaHOViewInterface mKaHOViewInterfaces=kaHOViewInterface;
    	callWS(Method_POST, mGetFeedbackTemplateURL, passparams, "GET", new KaHOInterface(){
    		public	void	responseHandler(Object response){
    				
    				try
    				{    					
    					KaHOUtility.writeDebug("response", response.toString());
    					JSONObject jsonObject = (JSONObject) response;
    					mKaHOViewInterfaces.viewHandler(jsonObject);

    						
    				}catch (Exception ex){
    					
    					// Unlike getSurveyList, this catch only logs. On a null or non-JSONObject
    					// reply the view is never called back, so it must not wait on this
    					// callback.
    					KaHOUtility.writeDebug("ws ex", ex.getMessage());
    				}
    			}
    	});    	
    	
    }
    
    // get survey template for user
    public void getSurveyTemplateForUser(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface)
    {
    	curContext = context;
    	final KaHOViewInterface mKaHOViewInterfaces=kaHOViewInterface;
    	callWS(Method_POST, mGetSurveyTempForUserURL, passparams, "GET", new KaHOInterface(){
    		public	void	responseHandler(Object response){
    				
    				try
    				{   				
    					KaHOUtility.writeDebug("response", response.toString());
    					JSONObject jsonObject = (JSONObject) response;
    					mKaHOViewInterfaces.viewHandler(jsonObject);
    					
    			
    						
    				}catch (Exception ex){
    					
    					// Same as getSurveyTemplate: a failed reply is only logged and the view
    					// receives nothing.
    					KaHOUtility.writeDebug("ws ex", ex.getMessage());
    				}
    			}
    		});
    	
    }
		    
    // add new feedback instance
    public void addSurveyInstance(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface){
    	
    	curContext = context;
     	final KaHOViewInterface mKaHOViewInterfaces=kaHOViewInterface;
     	// The "CREATE" label marks this as a write.
     	callWS(Method_POST, mAddSurveyInstanceURL, passparams, "CREATE", new KaHOInterface(){
     		public	void	responseHandler(Object response){
     				
     				try
     				{    					
     					KaHOUtility.writeDebug("response", response.toString());
     					JSONObject jsonObject = (JSONObject) response;
     					mKaHOViewInterfaces.viewHandler(jsonObject);

     						
     				}catch (Exception ex){
     					
     					KaHOUtility.writeDebug("ws ex", ex.getMessage());
     					// Same rule as getSurveyList: a bad reply reaches the view as null, so the
     					// caller can tell that the add failed.
     					if (!(response instanceof JSONObject)) mKaHOViewInterfaces.viewHandler(null);
     				}
     			}
     		});    	
     	
     }
    
    // add user data
    public void addSurveyUserInput(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface){
    	
    	curContext = context;
     	final KaHOViewInterface mKaHOViewInterfaces=kaHOViewInterface;
     	// Also sent as "CREATE", with the same handling of a bad response.
     	callWS(Method_POST, mAddUserDataURL, passparams, "CREATE", new KaHOInterface(){
     		public	void	responseHandler(Object response){
     				
     				try
     				{    					
     					KaHOUtility.writeDebug("response", response.toString());
     					JSONObject jsonObject = (JSONObject) response;
     					mKaHOViewInterfaces.viewHandler(jsonObject);

     						
     				}catch (Exception ex){
     					
     					KaHOUtility.writeDebug("ws ex", ex.getMessage());
     					if (!(response instanceof JSONObject)) mKaHOViewInterfaces.viewHandler(null);
     				}
     			}
     		});    	
     	
     }
    
    //get feedback survey instance list
    public void getSurveyInstanceList(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface){
    	curContext = context;
    	final KaHOViewInterface mKaHOViewInterfaces=kaHOViewInterface;
    	callWS(Method_POST, mGetSurveyInstanceListURL, passparams, "GET", new KaHOInterface(){
    		public	void	responseHandler(Object response){
    				
    				try
    				{    					
    					KaHOUtility.writeDebug("response", response.toString());
    					JSONObject jsonObject = (JSONObject) response;
    					mKaHOViewInterfaces.viewHandler(jsonObject);

    						
    				}catch (Exception ex){
    					
    					// Only logs on failure; the view gets no callback for a bad reply.
    					KaHOUtility.writeDebug("ws ex", ex.getMessage());
    				}
    			}
    		});    	
    	
    }
    
    // get survey list for user
    public void getSurveyListForUser(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface){
    	
    	curContext = context;
     	final KaHOViewInterface mKaHOViewInterfaces=kaHOViewInterface;
     	callWS(Method_POST, mGetSurveyListForUserURL, passparams, "GET", new KaHOInterface(){
     		public	void	responseHandler(Object response){
     				
     				try
     				{    					
     					KaHOUtility.writeDebug("response", response.toString());
     					JSONObject jsonObject = (JSONObject) response;
     					mKaHOViewInterfaces.viewHandler(jsonObject);

     						
     				}catch (Exception ex){
     					
     					// Only logs on failure; the view gets no callback for a bad reply.
     					KaHOUtility.writeDebug("ws ex", ex.getMessage());
     				}
     			}
     		});    	
     	
     }
    //Get survey input list
    public void getSurveyUserInputList(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface){
    	curContext = context;
    	final KaHOViewInterface mKaHOViewInterfaces=kaHOViewInterface;
    	callWS(Method_POST, mGetSurveyUserInputListURL, passparams, "GET", new KaHOInterface(){
    		public	void	responseHandler(Object response){
    				
    				try
    				{    					
    					KaHOUtility.writeDebug("response", response.toString());
    					JSONObject jsonObject = (JSONObject) response;
    					mKaHOViewInterfaces.viewHandler(jsonObject);

    						
    				}catch (Exception ex){
    					
    					// Only logs on failure; the view gets no callback for a bad reply.
    					KaHOUtility.writeDebug("ws ex", ex.getMessage());
    				}
    			}
    		});    	
    	
    }
	
}
