/*
 * Fetches teacher, student and school-wide assessment graph data from the web service and passes
 * each reply to a caller's KaHOViewInterface, through one shared instance from
 * getKaHObGraphInstance. Most teacher and student methods build a cache key, answer from
 * getFromMemory on a hit, and otherwise call callWS and store the reply with setCachedData only
 * when msg is "Success" and code is "SUC001". The howschooldoing methods skip the cache and send
 * every request. The key, JSON key and Context sit in fields shared by all calls, so each response
 * handler copies the key it needs when the request is made.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;
import android.util.Log;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObGraph extends KaHOBManager
{
	/**
	 * Created lazily by getKaHObGraphInstance and null until its first call.
	 */
	public static KaHObGraph mBGraph = null;

	/**
	 * Endpoint for getAssessmentForTeacher, the only request in this class sent with Method_GET;
	 * every other endpoint here is sent with Method_POST.
	 */
	private static final
	String mGetAssmntURL = Const.KaHO_URL +"teacher/GetAssessmentForTeacher";
	private static final
	String mGetStudentAssmntURL = Const.KaHO_URL +"student/GetAssessmentListForStudent";

	/**
	 * Sent by getStudentMarkData, whose cache key is built from a fixed label rather than from
	 * this URL.
	 */
	private static final
		String mClassGraphStudentDataURL = Const.KaHO_URL +"teacher/GetTeacherClassGraphStudent";

	private static final
		String mClassBCDataURL = Const.KaHO_URL + "teacher/GetTeacherClassGraphBC";
	
	private static final
		String mClassGrapURL = Const.KaHO_URL + "teacher/GetTeacherClassGraph";
	
	private static final
		String mSubjectGraphURL = Const.KaHO_URL + "teacher/GetTeacherSubjectGraph";

	private static final
		String mSectionGraphURL = Const.KaHO_URL +"teacher/GetTeacherSubjectGraphSection";

	private static final
			String mSectionBCDataURL = Const.KaHO_URL +"teacher/TeacherSubjectGraphSectionBC";

	private static final
		String mSectionGraphStudentURL = Const.KaHO_URL +"teacher/TeacherSubjectGraphStudent";

	private static final
		String mStudentAssessmentGraphURL = Const.KaHO_URL +"student/GetStudentAssessmentGraph";

	private static final
			String mStudentAssessmentTrendGraphURL = Const.KaHO_URL +"student/GetStudentSubjectTrend";

	private static final
		String  mStudentLatestAssessmentGraphURL = Const.KaHO_URL +"student/GetStudentLatestAssessmentGraph";
	
	/**
	 * The howschooldoing endpoints from here down are used only by the uncached methods at the end
	 * of the class.
	 */
	private static final
		String mAssessmentListURL = Const.KaHO_URL + "howschooldoing/GetAssessmentList";
	
	private static final
		String mGetClasswiseGraphURL = Const.KaHO_URL + "howschooldoing/GetClasswiseGraph";
	
	private static final
		String mGetClassSectionwiseGraphURL = Const.KaHO_URL + "howschooldoing/GetClassSectionwiseGraph";
	
	private static final
		String mGetClassSectionSubjectwiseGraphURL = Const.KaHO_URL + "howschooldoing/GetClassSectionSubjectwiseGraph";
	
	private static final
		String mGetClassSectionStudentGraphURL = Const.KaHO_URL + "howschooldoing/GetClassSectionStudentGraph";
	
	private static final
		String mGetTeacherSubjectwiseGraphURL = Const.KaHO_URL + "howschooldoing/GetTeacherSubjectwiseGraph";
	
	private static final
		String mGetTeacherSubjectClasswiseGraphURL = Const.KaHO_URL + "howschooldoing/GetTeacherSubjectClasswiseGraph";
	
	private static final
		String mGetTeacherSubjectClassSectionwiseGraphURL = Const.KaHO_URL + "howschooldoing/GetTeacherSubjectClassSectionwiseGraph";
	
	private static final
		String mGetTeacherSubjectClassSectionStudentGraphURL = Const.KaHO_URL +"howschooldoing/GetTeacherSubjectClassSectionStudentGraph";
	
	
	/**
	 * Private so that instances come only from getKaHObGraphInstance; the Context kept here is
	 * replaced by each request method, since each takes its own Context.
	 */
	private KaHObGraph(Context ctx) {
		curContext = ctx;
	}

	/**
	 * To get the single instance of the KaHObGraph class.
	 * @return the shared KaHObGraph instance
	 */
	public static KaHObGraph getKaHObGraphInstance(Context c)
	{
		// Only the Context of the very first call builds the instance; later calls get the same
		// object whatever Context they pass.
		if (mBGraph == null)
			mBGraph = new KaHObGraph(c);
		return mBGraph;
	}

	/**
	 * Key of the latest cached request; every cached method overwrites it, so each response
	 * handler copies it into its own field when created.
	 */
	private String mMemoryKeys;

	String  mJsonRespKey;

	private String mUserCode;
	
	/**
	 * To get the AssessmentForTeacher from the webservice
	 * @param params
	 * @param curContext
	 * @param mKaHOViewInterfaces
	 */
	public void getAssessmentForTeacher(final HashMap params, String jsonKey, Context curContext, final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		// The key is built from the endpoint, the logged-in user code and params as they are when
		// the call starts.
		mMemoryKeys = KaHOUtility.getCacheKey(mGetAssmntURL, KaHOAppController.getLoggedInUserCode(), params);

		// A non-null hit goes to the view as is and no request is sent.
		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		} else {
			// get from the WS
			callWS(Method_GET, mGetAssmntURL, params, "GET", new KaHOInterface() {
				// Kept only for the debug log when the reply arrives.
				String url = mGetAssmntURL;
				@Override
				public void responseHandler(Object response) {
					if(Const.__DEBUG)
						Log.d("Response from WS: ", url);
					try {

						// A reply that is not a JSONObject fails this cast; the exception is
						// caught below and the view is never called.
						JSONObject jsonObject = (JSONObject) response;
						// The values are thrown away: these reads only require both keys to exist,
						// as getString throws for a missing key and the view is then skipped. No
						// setCachedData call follows, so this method never stores its replies.
						jsonObject.getString("msg");
						jsonObject.getString("code");

						mKaHOViewInterfaces.viewHandler(jsonObject);
					} catch (Exception e) {
						if (Const.__DEBUG)
							Log.d("Exception: ", e.getMessage());
					}
				}
			});
		}
	}
	

	public void getMyClassGraphData(final HashMap params,
									String jsonKey,
									Context curContext,
									final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		// Same key scheme as the teacher assessment request, here on the class graph endpoint.
		mMemoryKeys = KaHOUtility.getCacheKey(mClassGrapURL, KaHOAppController.getLoggedInUserCode(), params);

		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		} else {
			// get from the WS
			callWS(Method_POST, mClassGrapURL, params, "GET", new KaHOInterface() {
				String url = mClassGrapURL;
				// Copied now because a later request on this shared instance can overwrite
				// mMemoryKeys before this reply arrives.
				String key = mMemoryKeys;
				@Override
				public void responseHandler(Object response) {
					try {
						JSONObject jsonObject = (JSONObject) response;

						String mAssmtmsg = jsonObject.getString("msg");
						String mAssmntCode = jsonObject.getString("code");

						// Only a full success is cached; for example msg "Success" with any code
						// other than "SUC001" still reaches the view, but nothing is stored, so
						// the next identical call asks the web service again.
						if (mAssmtmsg.equals("Success") && mAssmntCode.equals("SUC001")) {
							// Stored under the key of this request, taken when it was made.
							setCachedData(key, jsonObject);
						}

						// Reached for failure replies too, so the view must read msg and code
						// itself; only a missing key, a wrong type or an exception from the view
						// skips or cuts this path.
						mKaHOViewInterfaces.viewHandler(jsonObject);
					} catch (Exception e) {
						if (Const.__DEBUG)
							Log.d("Exception: ", e.getMessage());
					}
				}
			});
		}
	}

	public void getClassBCData(final HashMap params,
							   String jsonKey,
							   Context curContext,
							   final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		// Keyed on the BC endpoint, so its entries are separate from the class graph ones even for
		// the same params.
		mMemoryKeys = KaHOUtility.getCacheKey(mClassBCDataURL, KaHOAppController.getLoggedInUserCode(), params);

		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		} else {
			// Logged only on a cache miss, just before the request is sent.
			if(Const.__DEBUG)
				Log.d("Before Calling WS: ", mClassBCDataURL);
			// get from the WS
			callWS(Method_POST, mClassBCDataURL, params, "GET", new KaHOInterface() {
				String url = mClassBCDataURL;
				// Taken at request time for the same reason as in getMyClassGraphData.
				String key = mMemoryKeys;
				@Override
				public void responseHandler(Object response) {
					if(Const.__DEBUG)
						Log.d("Response from WS: ", url);
					try {
						JSONObject jsonObject = (JSONObject) response;

						String mAssmtmsg = jsonObject.getString("msg");
						String mAssmntCode = jsonObject.getString("code");

						// Same success test as the other cached methods; a reply that fails it is
						// delivered but not kept.
						if (mAssmtmsg.equals("Success") && mAssmntCode.equals("SUC001")) {
							setCachedData(key, jsonObject);
						}
						mKaHOViewInterfaces.viewHandler(jsonObject);
					} catch (Exception e) {
						if (Const.__DEBUG)
							Log.d("Exception: ", e.getMessage());
					}
				}
			});
		}
	}
	
	
	public void getStudentMarkData(final HashMap params,
			String jsonKey,
			Context curContext,
			final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		// Keyed by the fixed label "getStudentMarkData" instead of an endpoint, unlike the other
		// cached methods, which pass their URL.
		mMemoryKeys = KaHOUtility.getCacheKey("getStudentMarkData", KaHOAppController.getLoggedInUserCode(), params);

		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		} else {
			// get from the WS
			callWS(Method_POST, mClassGraphStudentDataURL, params, "GET", new KaHOInterface() {
				String url = mClassGraphStudentDataURL;
				// Captured when the handler is built, so the reply is stored under this request's
				// key even if another call runs first.
				String key = mMemoryKeys;
				@Override
				public void responseHandler(Object response) {
					if(Const.__DEBUG)
						Log.d("Response from WS: ", url);
					// Any failure in this handler is only logged in debug builds. The view
					// handler is then not called.
					try {
						JSONObject jsonObject = (JSONObject) response;

						String mAssmtmsg = jsonObject.getString("msg");
						String mAssmntCode = jsonObject.getString("code");

						// If msg or code is missing, getString throws before this test, so neither
						// caching nor delivery happens.
						if (mAssmtmsg.equals("Success") && mAssmntCode.equals("SUC001")) {
							setCachedData(key, jsonObject);
						}
						mKaHOViewInterfaces.viewHandler(jsonObject);
					} catch (Exception e) {
						if (Const.__DEBUG)
							Log.d("Exception: ", e.getMessage());
					}
				}
			});
		}
	}

	
	/**
	 * To get SubjectGraph Data from the webservice.
	 * @param params
	 * @param curContext
	 * @param mKaHOViewInterfaces
	 */
	public void getSubjectGraphData(final HashMap params,
			String jsonKey,
			Context curContext,
			final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		// Key built from the subject graph endpoint, the user code and params.
		mMemoryKeys = KaHOUtility.getCacheKey(mSubjectGraphURL, KaHOAppController.getLoggedInUserCode(), params);

		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		} else {
			// get from the WS
			callWS(Method_POST, mSubjectGraphURL, params, "GET", new KaHOInterface() {
				String url = mSubjectGraphURL;
				// Snapshot of the shared key for this request.
				String key = mMemoryKeys;
				@Override
				public void responseHandler(Object response) {
					try {
						JSONObject jsonObject = (JSONObject) response;

						String mAssmtmsg = jsonObject.getString("msg");
						String mAssmntCode = jsonObject.getString("code");

						// A cached subject graph is served by getFromMemory on the next call with
						// the same key, without a new request.
						if (mAssmtmsg.equals("Success") && mAssmntCode.equals("SUC001")) {
							setCachedData(key, jsonObject);
						}
						mKaHOViewInterfaces.viewHandler(jsonObject);
					} catch (Exception e) {
						if (Const.__DEBUG)
							Log.d("Exception: ", e.getMessage());
					}
				}
			});
		}
	}

	

	/**To get SectionGraph Data from the webservice.
	 * 
	 * @param params
	 * @param curContext
	 * @param mKaHOViewInterfaces
	 */
	public void getSectionGraphData(final HashMap params,
			String jsonKey,
			Context curContext,
			final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		// Key built from the section graph endpoint, the user code and params.
		mMemoryKeys = KaHOUtility.getCacheKey(mSectionGraphURL, KaHOAppController.getLoggedInUserCode(), params);

		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		} else {
			// get from the WS
			callWS(Method_POST, mSectionGraphURL, params, "GET", new KaHOInterface() {
				String url = mSectionGraphURL;
				// Snapshot of the shared key for this request.
				String key = mMemoryKeys;
				@Override
				public void responseHandler(Object response) {
					try {
						JSONObject jsonObject = (JSONObject) response;

						String mAssmtmsg = jsonObject.getString("msg");
						String mAssmntCode = jsonObject.getString("code");

						// Stored only on "Success" with "SUC001"; other replies are passed on
						// uncached.
						if (mAssmtmsg.equals("Success") && mAssmntCode.equals("SUC001")) {
							setCachedData(key, jsonObject);
						}
						mKaHOViewInterfaces.viewHandler(jsonObject);
					} catch (Exception e) {
						if (Const.__DEBUG)
							Log.d("Exception: ", e.getMessage());
					}
				}
			});
		}
	}

	/**To get SectionGraphBC Data from the webservice. A cached result is delivered first, then the webservice is still called.
	 *
	 * @param params
	 * @param curContext
	 * @param mKaHOViewInterfaces
	 */
	public void getSectionGraphBCData(final HashMap params,
								   String jsonKey,
								   Context curContext,
								   final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		mMemoryKeys = KaHOUtility.getCacheKey(mSectionBCDataURL, KaHOAppController.getLoggedInUserCode(), params);
		// The cached answer's handler can ask for other data, which moves mMemoryKeys on.
		final String requestKey = mMemoryKeys;

		// There is no else branch here, so a cached hit and the fresh reply can both reach
		// viewHandler for one call; the view must accept a second, possibly different, answer.
		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		}
		// get from the WS
		callWS(Method_POST, mSectionBCDataURL, params, "GET", new KaHOInterface() {
			String url = mSectionBCDataURL;
			// Uses the local copy made before the cached delivery, not the field, which may
			// already hold another key.
			String key = requestKey;
			@Override
			public void responseHandler(Object response) {
				try {
					JSONObject jsonObject = (JSONObject) response;

					String mAssmtmsg = jsonObject.getString("msg");
					String mAssmntCode = jsonObject.getString("code");

					if (mAssmtmsg.equals("Success") && mAssmntCode.equals("SUC001")) {
						// A fresh success replaces the stored entry under the same key, so the
						// next call first shows this newer data.
						setCachedData(key, jsonObject);
					}
					mKaHOViewInterfaces.viewHandler(jsonObject);
				} catch (Exception e) {
					if (Const.__DEBUG)
						Log.d("Exception: ", e.getMessage());
				}
			}
		});

	}
	
	
	/**To get SectionGraphStudent Data from the webservice.
	 * 
	 * @param params
	 * @param curContext
	 * @param mKaHOViewInterfaces
	 */
	public void getSectionGraphStudentData(final HashMap params,
			String jsonKey,
			Context curContext,
			final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		// Key built from the section student endpoint, the user code and params.
		mMemoryKeys = KaHOUtility.getCacheKey(mSectionGraphStudentURL, KaHOAppController.getLoggedInUserCode(), params);

		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		} else {
			// get from the WS
			callWS(Method_POST, mSectionGraphStudentURL, params, "GET", new KaHOInterface() {
				String url = mSectionGraphStudentURL;
				// Snapshot of the shared key for this request.
				String key = mMemoryKeys;
				@Override
				public void responseHandler(Object response) {
					try {
						JSONObject jsonObject = (JSONObject) response;

						String mAssmtmsg = jsonObject.getString("msg");
						String mAssmntCode = jsonObject.getString("code");

						// Only full successes are kept; everything else is delivered and then
						// forgotten.
						if (mAssmtmsg.equals("Success") && mAssmntCode.equals("SUC001")) {
							setCachedData(key, jsonObject);
						}
						mKaHOViewInterfaces.viewHandler(jsonObject);
					} catch (Exception e) {
						if (Const.__DEBUG)
							Log.d("Exception: ", e.getMessage());
					}
				}
			});
		}
	}
	
	
	/**To get the assessment list for a student from the webservice.
	 *  
	 * @param params
	 * @param curContext
	 * @param mKaHOViewInterfaces
	 */
	public void getAssessmentForStudent(final HashMap params,
			String jsonKey,
			Context curContext,
			final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		// Key built from the student assessment list endpoint, the user code and params.
		mMemoryKeys = KaHOUtility.getCacheKey(mGetStudentAssmntURL, KaHOAppController.getLoggedInUserCode(), params);

		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		} else {
			// get from the WS
			callWS(Method_POST, mGetStudentAssmntURL, params, "GET", new KaHOInterface() {
				String url = mGetStudentAssmntURL;
				// Snapshot of the shared key for this request.
				String key = mMemoryKeys;
				@Override
				public void responseHandler(Object response) {
					// Debug log of which endpoint answered, before the reply is parsed.
					if(Const.__DEBUG)
						Log.d("Response from WS: ", url);
					try {
						JSONObject jsonObject = (JSONObject) response;

						String mAssmtmsg = jsonObject.getString("msg");
						String mAssmntCode = jsonObject.getString("code");

						// A cached list is returned on the next identical call without contacting
						// the web service.
						if (mAssmtmsg.equals("Success") && mAssmntCode.equals("SUC001")) {
							setCachedData(key, jsonObject);
						}
						mKaHOViewInterfaces.viewHandler(jsonObject);
					} catch (Exception e) {
						if (Const.__DEBUG)
							Log.d("Exception: ", e.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * To get the student assessment graph data from the webservice.
	 * @param params
	 * @param curContext
	 * @param mKaHOViewInterfaces
	 */
	public void getStudentAssessmentGraphData(final HashMap params,
			String jsonKey,
			Context curContext,
			final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		// Key built from the student assessment graph endpoint, the user code and params.
		mMemoryKeys = KaHOUtility.getCacheKey(mStudentAssessmentGraphURL, KaHOAppController.getLoggedInUserCode(), params);

		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		} else {
			// get from the WS
			callWS(Method_POST, mStudentAssessmentGraphURL, params, "GET", new KaHOInterface() {
				String url = mStudentAssessmentGraphURL;
				// Snapshot of the shared key for this request.
				String key = mMemoryKeys;
				@Override
				public void responseHandler(Object response) {
					try {

						JSONObject jsonObject = (JSONObject) response;

						String mAssmtmsg = jsonObject.getString("msg");
						String mAssmntCode = jsonObject.getString("code");

						// Stored only on "Success" with "SUC001"; other replies are delivered
						// uncached.
						if (mAssmtmsg.equals("Success") && mAssmntCode.equals("SUC001")) {
							setCachedData(key, jsonObject);
						}
						mKaHOViewInterfaces.viewHandler(jsonObject);
					} catch (Exception e) {
						if (Const.__DEBUG)
							Log.d("Exception: ", e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * To get the student subject trend from the webservice.
	 * @param params
	 * @param curContext
	 * @param mKaHOViewInterfaces
     */
	public void getStudentAssessmentTrend(final HashMap params,
									String jsonKey,
									Context curContext,
									final KaHOViewInterface mKaHOViewInterfaces) {
		mJsonRespKey = jsonKey;
		this.curContext = curContext;

		// Key built from the subject trend endpoint, the user code and params.
		mMemoryKeys = KaHOUtility.getCacheKey(mStudentAssessmentTrendGraphURL, KaHOAppController.getLoggedInUserCode(), params);

		Object o = getFromMemory(true, mMemoryKeys);
		if (o != null) {
			mKaHOViewInterfaces.viewHandler(o);
		} else {
			// get from the WS
			callWS(Method_POST, mStudentAssessmentTrendGraphURL, params, "GET", new KaHOInterface() {
				String url = mStudentAssessmentTrendGraphURL;
				// Snapshot of the shared key for this request.
				String key = mMemoryKeys;
				@Override
				public void responseHandler(Object response) {
					try {

						JSONObject jsonObject = (JSONObject) response;

						String mAssmtmsg = jsonObject.getString("msg");
						String mAssmntCode = jsonObject.getString("code");

						// Trend data is cached only on full success, like the other student
						// methods.
						if (mAssmtmsg.equals("Success") && mAssmntCode.equals("SUC001")) {
							setCachedData(key, jsonObject);
						}
						mKaHOViewInterfaces.viewHandler(jsonObject);
					} catch (Exception e) {
						if (Const.__DEBUG)
							Log.d("Exception: ", e.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * No cache lookup or storage: every call sends params to the web service and passes the reply
	 * to the view.
	 */
	public void getAssessmentList(HashMap params,
			Context curContext, 
			final KaHOViewInterface mKaHOViewInterfaces){
		this.curContext = curContext;
		String url = mAssessmentListURL;
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {
			
			@Override
			public void responseHandler(Object response) {
				try {
					// A reply that is not a JSONObject fails this cast and is only reported
					// through KaHOUtility.writeDebug; the view is then not called.
					JSONObject jsonResponse = (JSONObject) response; 
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				}catch(Exception e){
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Uncached; each call sends a new request for the classwise graph.
	 */
	public void getClasswiseGraph(HashMap params,
			Context curContext, 
			final KaHOViewInterface mKaHOViewInterfaces){
		this.curContext = curContext;
		String url = mGetClasswiseGraphURL;
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {
			
			@Override
			public void responseHandler(Object response) {
				try {
					// Same cast-then-deliver path as getAssessmentList; failures go only to
					// writeDebug.
					JSONObject jsonResponse = (JSONObject) response; 
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				}catch(Exception e){
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Uncached; each call sends a new request for the class section graph.
	 */
	public void getClassSectionwiseGraph(HashMap params,
			Context curContext, 
			final KaHOViewInterface mKaHOViewInterfaces){
		this.curContext = curContext;
		String url = mGetClassSectionwiseGraphURL;
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {
			
			@Override
			public void responseHandler(Object response) {
				try {
					JSONObject jsonResponse = (JSONObject) response; 
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				}catch(Exception e){
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Uncached; each call sends a new request for the subject graph of a class section.
	 */
	public void getClassSectionSubjectwiseGraph(HashMap params,
			Context curContext,
			final KaHOViewInterface mKaHOViewInterfaces){
		this.curContext = curContext;
		String url = mGetClassSectionSubjectwiseGraphURL;
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {
			
			@Override
			public void responseHandler(Object response) {
				try {
					JSONObject jsonResponse = (JSONObject) response; 
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch(Exception e){
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Uncached; each call sends a new request for the student graph of a class section.
	 */
	public void getClassSectionStudentGraph(HashMap params,
			Context curContext, 
			final KaHOViewInterface mKaHOViewInterfaces){
		this.curContext = curContext;
		String url = mGetClassSectionStudentGraphURL;
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {
			
			@Override
			public void responseHandler(Object response) {
				try {
					JSONObject jsonResponse = (JSONObject) response; 
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch(Exception e){
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Uncached; each call sends a new request for the teacher subjectwise graph.
	 */
	public void getTeacherSubjectwiseGraph(HashMap params,
			Context curContext,
			final KaHOViewInterface mKaHOViewInterfaces){
		this.curContext = curContext;
		String url = mGetTeacherSubjectwiseGraphURL;
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {
			
			@Override
			public void responseHandler(Object response) {
				try {
					JSONObject jsonResponse = (JSONObject) response; 
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch(Exception e){
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}
	
	
	/**
	 * Uncached; each call sends a new request for the teacher subject classwise graph.
	 */
	public void getTeacherSubjectClasswiseGraph(HashMap params,
			Context curContext,
			final KaHOViewInterface mKaHOViewInterfaces){
		this.curContext = curContext;
		String url = mGetTeacherSubjectClasswiseGraphURL;
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {
			
			@Override
			public void responseHandler(Object response) {
				try {
					JSONObject jsonResponse = (JSONObject) response; 
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch(Exception e){
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}
	
	
	/**
	 * Uncached; each call sends a new request for the teacher subject class section graph.
	 */
	public void getTeacherSubjectClassSectionwiseGraph(HashMap params,
			Context curContext,
			final KaHOViewInterface mKaHOViewInterfaces){
		this.curContext = curContext;
		String url = mGetTeacherSubjectClassSectionwiseGraphURL;
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {
			
			@Override
			public void responseHandler(Object response) {
				try {
					JSONObject jsonResponse = (JSONObject) response; 
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch(Exception e){
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}
	
	
	/**
	 * Uncached; each call sends a new request for the teacher subject class section student graph.
	 */
	public void getTeacherSubjectClassSectionStudentGraph(HashMap params,
			Context curContext, 
			final KaHOViewInterface mKaHOViewInterfaces){
		this.curContext = curContext;
		String url = mGetTeacherSubjectClassSectionStudentGraphURL;
		callWS(Method_POST, url, params, "GET", new KaHOInterface() {
			
			@Override
			public void responseHandler(Object response) {
				try {
					// A failed cast or an exception from the view is caught here and only written
					// through writeDebug.
					JSONObject jsonResponse = (JSONObject) response; 
					mKaHOViewInterfaces.viewHandler(jsonResponse);
				} catch(Exception e){
					KaHOUtility.writeDebug("excep", e.getMessage());
				}
			}
		});
	}
	
}
