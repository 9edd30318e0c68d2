/*
 * Runs the session-recording work for one activity on a looper, sending each message code to one
 * step. A step may open or close the session with the server, capture a masked screenshot, record
 * the view layout, or add taps and gestures to the current ScreenReport. Network calls, gesture
 * counting and the screenshot delay run on a cached thread pool. Screenshot drawing is posted back
 * to SessionManager.mainHandler. The page map, session info and request sender are shared objects
 * taken from SessionManager in initialize, so SessionManager must supply them before the first
 * message is handled.
 */
package io.draveza.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import io.draveza.model.DravezaCheckpoint;
import io.draveza.model.DravezaGesture;
import io.draveza.model.DeviceEventLog;
import io.draveza.model.ScreenReport;
import io.draveza.model.SurveyResult;
import io.draveza.model.TesterMetaData;
import io.draveza.model.TouchState;
import io.draveza.model.ViewElement;
import io.draveza.service.ViewTreeWalker.ViewVisitor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionHandler extends Handler {

	/* page data map */
	private HashMap<String, ScreenReport> screenMap;

	private Activity activity;
	private ExecutorService executor;
	private RequestSender apiClient;
	private SessionInfo sessionInfo;

	/**
	 * Stops captures from overlapping: it is set on the pool thread before posting and cleared on
	 * the main thread only at the end of a capture's try block.
	 */
	private boolean capturing = false;
	/**
	 * Number of views under the current touch; handleTouch sets it to zero before each walk and
	 * its visitor raises it.
	 */
	int clickCount = 0;

	public SessionHandler(Activity activity, Looper looper){
		super(looper);
		this.activity = activity;

		initialize();

	}

	/**
	 * Fills only the members that are still null, so repeated calls keep the objects already taken
	 * from SessionManager.
	 */
	public void initialize(){

		if (screenMap == null)
		{
			screenMap             = SessionManager.getPageMap();
		}

		// 1. thread pool
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		// 2. cache
		if (sessionInfo == null) {
			sessionInfo = SessionManager.getSessionInfo();
		}

		// 3. request sender
		if (this.apiClient == null) {
			apiClient = SessionManager.getRequestSender();
		}
	}


	/**
	 * The obj of each message must have the type its case casts to, or the cast throws on this
	 * thread; unknown codes are only logged.
	 */
	public void handleMessage(Message message) {
		super.handleMessage(message);

		switch (message.what) {

			case 0: {
				openSession();
				break;
			}
			case 7: {
				deleteSessionData();
				break;
			}

			case 6: {
				sendUpdate();
				break;
			}

			case 8: {
				// obj must be an array holding the root ViewGroup first and the ScreenReport
				// second.
				captureScreenshot((Object[])message.obj);
				break;
			}

			case 9: {
				handleTouch((MotionEvent)message.obj);
				break;
			}
			case 11: {
				collectViewInfo();
				break;
			}
			case 14: {
				handleGesture((TouchState) message.obj);
				break;
			}
			case 1: {
				onIdle();
				break;
			}
			case 2: {
				installExceptionHandler();
				break;
			}

			case 5: {
				break;
			}

			case 10: {
				handleRawData((byte[]) message.obj);
				break;
			}

			case 3: {
				requestCompletedCheckpoints((DravezaCheckpoint) message.obj);
				break;
			}

			case 4: {
				requestSurveyResult((SurveyResult) message.obj);
				break;
			}

			case 12: {
				requestSurveyExposure((DeviceEventLog) message.obj);
				break;
			}

			case 13: {
				requestTesterMetaData((TesterMetaData) message.obj);
				break;
			}

			default: {
				Log.i(SessionHandler.class.getName(), "Can't handle this message");
				break;
			}
		}
	}

	private void sendUpdate(){

		executor.execute(new Runnable() {
			@Override
			public void run() {

				// Sends an update for the session, named by the activity's simple class name, with
				// no page or event payload.
				apiClient.sendOnlineSession("update", activity.getClass().getSimpleName(), null, null, new ResponseHandler() {
					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
						Log.d("DravezaLog", "success : requestOnlineSession " + response.toString() );
					}
				});
			}
		});
	}

	private void captureScreenshot(Object[] param){

		final ViewGroup rootView = (ViewGroup) param[0];
		final ScreenReport screenReport = (ScreenReport) param[1];

		executor.execute(new Runnable() {
			@Override
			public void run() {

				try {
					// Waits one second on a pool thread before capturing, so the handler's looper
					// is never blocked by the pause.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A capture already in progress makes this one return without posting anything.
				if ( capturing == false && rootView != null){

					capturing = true;

					if (SessionManager.mainHandler != null) {
						// Views are changed and drawn on the main thread; without a mainHandler
						// nothing is captured.
						SessionManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {

								try {

									// Blank out EditText contents and hide masked views before capture
									final List<EditText> editTexts = new ArrayList<>();
									// editTexts and editTextContents are parallel lists: index i
									// holds a field and its original text, and the restore loop
									// below depends on that pairing.
									final List<String> editTextContents = new ArrayList<>();
									final List<View> hiddenViews = new ArrayList<>();

									ViewTreeWalker.create(new ViewVisitor() {
										@Override
										public void visit(View view) {
											if (view instanceof EditText) {
												EditText editText = (EditText) view;
												editTexts.add(editText);
												editTextContents.add(editText.getText().toString());
												editText.setText("");
											}
											// Only views that are currently visible are hidden and
											// recorded, so the restore step never shows a view
											// that was already hidden.
											if( view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE && SessionManager.getHiddenViewIds().contains(view.getId()) ){
												hiddenViews.add(view);
												view.setVisibility(View.INVISIBLE);
											}

										}
									}).walk(rootView);

									// Hide registered views
									List<View> views = SessionManager.getViews();
									if( views != null ){

										for( View v : views ){

											if( v.getVisibility() == View.VISIBLE ){

												hiddenViews.add(v);
												v.setVisibility(View.INVISIBLE);
											}
										}
									}

									// Get screen bitmap
									rootView.setDrawingCacheEnabled(true);
									// The cache is copied into a new bitmap before it is disabled,
									// because disabling the drawing cache destroys the cached
									// bitmap.
									// The cache is null when the view is not laid out, too large or keeps none.
									Bitmap bitmap = rootView.getDrawingCache() == null ? null : Bitmap.createBitmap(rootView.getDrawingCache());
									rootView.setDrawingCacheEnabled(false);

									// Text and visibility are restored only after the bitmap has
									// been copied, so the copy holds the masked state.
									for (int i = 0; i < editTexts.size(); i++) {
										editTexts.get(i).setText(editTextContents.get(i));
									}

									for( View v : hiddenViews ){
										v.setVisibility(View.VISIBLE);
									}

									// Compress screenshot and encode to Base64
									if (bitmap != null) {

										try {
											ByteArrayOutputStream baos = new ByteArrayOutputStream();
											// The bitmap is saved as a JPEG at quality 20, turned
											// into Base64 and stored on the report, then recycled.
											bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
											byte[] screenshotBytes = baos.toByteArray();
											String encodedImage = Base64.encodeToString(screenshotBytes, Base64.DEFAULT);
											screenReport.setEncodedImage(encodedImage);

											bitmap.recycle();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									hiddenViews.clear();
									// The capture flag is cleared only here, at the end of the
									// main-thread step.
									capturing = false;

								} catch (Exception e){
									Log.e("DravezaLog", e.toString());
								}

							}
						});
					}
				}

			}
		});
	}

	private void handleRawData(final byte[] data){

		executor.execute(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	private void deleteSessionData(){

		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {

					// Send data
					HashMap<String, ScreenReport > pageMap = SessionManager.getPageMap();

					// Screen keys that the server already holds a screenshot for, as filled in by
					// openSession.
					List<String> screenshotExistAppViews = SessionManager.getSessionInfo().screenshotExistAppViews;
					Iterator<Entry<String, ScreenReport>> iter = pageMap.entrySet().iterator();
					while( iter.hasNext() ){
						Entry<String, ScreenReport> entry = iter.next();
						// Keep the encoded image only for screens absent from the screenshot-exist list
						if (screenshotExistAppViews == null || screenshotExistAppViews.contains(entry.getValue().getUniqueKey()) || SessionManager.getInstance().isScreenshotDone() ) {
							ScreenReport page = entry.getValue();
							page.setEncodedImage(null);
							entry.setValue(page);
						}
					}

					// The page map and the event list are serialized with Gson into the two JSON
					// payloads; each stays null if its source is null.
					Gson serializer = new Gson();
					String pageJson  = null;
					if (pageMap != null){
						pageJson  = serializer.toJson(pageMap);
					}

					String eventJson = null;
					List<?> appEvents = SessionManager.getEventList();
					if (appEvents != null){
						eventJson = serializer.toJson(appEvents);
					}

					// Both payloads are already serialized when this request is made, and
					// SessionManager.reset() runs only after the call, so clearing the collected
					// data cannot change what is sent.
					apiClient.sendOnlineSession("delete", activity.getClass().getSimpleName(), pageJson, eventJson, new ResponseHandler() {
						@Override
						public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
							Log.d("DravezaLog", "success : requestOnlineSession " + response.toString() );
						}
					});

					// clear queue
					SessionManager.reset();


				} catch(Exception e){
					Log.d( "DravezaLog", e.toString() );
				}
			}
		});

	}

	private void requestSurveyResult(final SurveyResult surveyResult){

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Each sender first initializes the Tracker with the application context before
				// making its request.
				Tracker.getInstance().init(activity.getApplicationContext());

				apiClient.sendSurveyResult(surveyResult, new ResponseHandler() {
					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
						Log.d("DravezaLog", "success : requestSurveyResult " + response.toString() );
					}
				});
			}
		});
	}

	private void requestSurveyExposure(final DeviceEventLog deviceEventLog){

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Tracker.getInstance().init(activity.getApplicationContext());

				apiClient.sendSurveyExposure(deviceEventLog, new ResponseHandler() {
					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
						Log.d("DravezaLog", "success : requestSurveyExposure " + response.toString() );
					}
				});
			}
		});
	}

	private void requestTesterMetaData(final TesterMetaData metaData){

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Tracker.getInstance().init(activity.getApplicationContext());

				apiClient.sendTesterMetaData(metaData ,new ResponseHandler() {
					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
						Log.d("DravezaLog", "success : requestTesterMeataData " + response.toString() );
					}
				});
			}
		});
	}

	private void requestCompletedCheckpoints(final DravezaCheckpoint checkpointRequest){

		executor.execute(new Runnable() {
			@Override
			public void run() {

				// Filled inside the success callback from the response's names.
				final List<String> completedCheckpointNames = new ArrayList<String>();
				Tracker.getInstance().init(activity.getApplicationContext());

				apiClient.sendCheckpoint(checkpointRequest, new ResponseHandler() {
					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
						try {
							// A missing key or a bad entry is caught by the empty catch, which
							// keeps the names read so far.
							JSONArray names = response.getJSONArray("completed_checkpoint_names");
							for (int i = 0; i < names.length(); i++ ){
								String name = names.getString(i);
								completedCheckpointNames.add(name);
							}

						} catch( Exception e) {
						}

					}
				});
			}
		});
	}

	/**
	 * Registers the session under the activity's simple class name. On success it stores the
	 * server's id and access token in the shared SessionInfo and then chooses surveys on the main
	 * thread.
	 */
	public void openSession(){
		Log.i( "DravezaLog", "sessionOpen called" );
		executor.execute(new Runnable() {
			@Override
			public void run() {

				Tracker.getInstance().init(activity.getApplicationContext());

				String className = activity.getClass().getSimpleName();
				apiClient.sendSession(className, new ResponseHandler() {
					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {

						try {

							Log.d("DravezaLog", "success : requestSurveyResult " + response.toString() );

							sessionInfo.id = response.getString("id");
							sessionInfo.accessToken = response.getString("access_token");


							List<String> screenshotExistAppViews = new ArrayList<>();

							// The cast throws if screenshot_exist_app_views is missing or is not
							// an array; the catch then logs it and no surveys are handled,
							// although the id and token are already stored.
							final JSONArray screenshotExistAppViewsResponse = (JSONArray)response.get("screenshot_exist_app_views");

							for (int i = 0; i < screenshotExistAppViewsResponse.length(); i++) {
								screenshotExistAppViews.add((String)screenshotExistAppViewsResponse.get(i));
							}
							sessionInfo.screenshotExistAppViews = screenshotExistAppViews;
							Log.i("DravezaLog", "screenshotExistList:" + screenshotExistAppViews.toString());

							final SessionManager manager = SessionManager.getInstance();
							manager.setSurveyActive(true);

							if (SessionManager.mainHandler != null) {
								SessionManager.mainHandler.post(new Runnable() {
									@Override
									public void run() {

										// save current device
										if(SessionManager.getDeviceInfo() != null)
										{
											SessionManager.getDeviceInfo().onActivity(activity);
										}

										// 2. handle page and event data
										SessionInfo info = SessionManager.getSessionInfo();
										HashMap<String, List<DeviceEventLog>> pageSurveys = info.pageSurveys;
										if (pageSurveys != null) {

											// Session-count surveys are kept once the session
											// count has reached their attribute: with a count of
											// 3, a survey with attr 2 is kept and one with attr 5
											// is not.
											int sessionCount = manager.getSessionCount();

											List<DeviceEventLog> allSurveys = new ArrayList<DeviceEventLog>();
											List<DeviceEventLog> sessionSurveys = pageSurveys.get("$draveza_session_count$");

											if (sessionSurveys != null) {
												for (int i = 0; i < sessionSurveys.size(); i++) {
													DeviceEventLog event = sessionSurveys.get(i);
													if( sessionCount >=  event.getAttr()){
														allSurveys.add(event);
													}
												}
											}

											// Next, the surveys for each screen in the recorded
											// flow are added in flow order. The flow is then
											// emptied, so the same entries are not collected
											// again.
											List<String> flowList = manager.getFlow();
											for (int i = 0; i < flowList.size(); i++) {
												List<DeviceEventLog> flowSurveys = pageSurveys.get(flowList.get(i));
												if (flowSurveys != null) {
													for (int j = 0; j < flowSurveys.size(); j++) {
														allSurveys.add(flowSurveys.get(j));
													}
												}
											}

											manager.setFlow(new ArrayList<String>());

											manager.handleSurveys(activity, allSurveys, null);
										}



									}
								});

							}
						} catch (JSONException e){
							Log.e("DravezaLog", e.toString());

						} catch (Exception e){
							Log.e("DravezaLog", e.toString());

						}
					}

					@Override
					public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
						Log.e( "DravezaLog", responseString + ", " + throwable);

						// On failure screenshotDone is set, which makes deleteSessionData strip
						// every encoded image before sending.
						final SessionManager manager = SessionManager.getInstance();
						if( manager != null )
							manager.setScreenshotDone(true);
					}
				});

			}
		});

	}


	public void onIdle(){
	}

	public void installExceptionHandler(){

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Tracker.getInstance().init(activity.getApplicationContext());

				// Stored stack traces are sent before the handler is installed.
				StacktraceManager.sendStacktraces();
				Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();

				if (currentHandler != null) {
					Log.d("DravezaLog", "current handler class=" + currentHandler.getClass().getName());
				}

				// Wrapping is skipped when the default handler is already a CrashReporter, so
				// repeated calls do not nest reporters; the previous handler is passed in to the
				// new one.
				if (!(currentHandler instanceof CrashReporter))
					Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(currentHandler));
			}
		});


	}

	private void collectViewInfo(){

		// Starts from the topmost view of the window, not only the content view, so every view in
		// the window is visited.
		ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();

		// Screen position of the root; every element's position is stored relative to it.
		final int location[] = new int[2];
		rootView.getLocationOnScreen(location);

		// The report is found by canonical class name and orientation with the true flag;
		// handleTouch looks up the same report with the same arguments.
		final ScreenReport screenReport = SessionManager.getPageView(activity.getClass().getCanonicalName(), SessionManager.getOrientation(activity.getApplicationContext()), true);

		ViewVisitor viewVisitor = new ViewVisitor() {
			@Override
			public void visit(View v) {

				// Skips LinearLayout, RelativeLayout and any view without an id.
				if (v instanceof LinearLayout || v instanceof RelativeLayout || v.getId() == View.NO_ID) return;

				try {
					// getResourceName throws for an id with no resource entry, and the catch below
					// drops such views.
					String origName = v.getResources().getResourceName(v.getId());

					int viewLocation[] = new int[2];
					v.getLocationOnScreen(viewLocation);

					// Example: a root at (0, 48) and a view at (20, 148) give viewX 20 and viewY
					// 100.
					int viewX = viewLocation[0] - location[0];
					int viewY = viewLocation[1] - location[1];

					if (screenMap != null && origName.startsWith("android:") == false && screenReport != null) {

						// Only the first time a resource name is seen is stored, so later layout
						// changes do not overwrite it.
						if (screenReport.getObjectList().containsKey(origName) == false) {
							String className = v.getClass().getSimpleName();
							Rect bounds = new Rect();
							v.getLocalVisibleRect(bounds);
							// Width and height come from the visible rectangle, so a clipped view
							// records only its visible part.
							int viewWidth = bounds.width();
							int viewHeight = bounds.height();

							// handleTouch later compares viewX with getLeft() and viewY with
							// getTop() of this element.
							ViewElement viewElement = new ViewElement(origName, className, viewWidth, viewHeight, viewY, viewX);
							screenReport.getObjectList().put(origName, viewElement);
						}
					}
				} catch (Exception e){
					// Resource is null
				}

			}
		};

		ViewTreeWalker walker = ViewTreeWalker.create(viewVisitor);
		walker.walk(rootView);

	}

	/**
	 * Runs on the handler's thread, not the pool. It walks the live view tree, counts the views
	 * under the touch point, updates the click totals on the page report and logs one event for
	 * each named view hit.
	 */
	private void handleTouch(final MotionEvent event){

		final String className = activity.getClass().getCanonicalName();
		final int orientation = SessionManager.getOrientation(activity.getApplicationContext());
		final ScreenReport screenReport = SessionManager.getPageView(className, orientation, true);
		final ScreenReport screenReportAll = SessionManager.getPageView(className, orientation, false);

		final ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
		final List<String> eventViewResourceNames = new ArrayList<String>();

		ViewVisitor viewVisitor = new ViewVisitor() {
			@Override
			public void visit(View v) {

				// Containers are skipped, so only leaf views can count as touched.
				if (v instanceof ViewParent) {
					return;
				}
				// A view without an id that lies under the point still counts as a response but
				// produces no event.
				if (v.getId() == View.NO_ID ){
					if (isPointInView(event.getRawX(), event.getRawY(), v)){
						clickCount++;
					}
					return;
				}

				try {
					String origName = v.getResources().getResourceName(v.getId());

					if (screenMap != null ) {
						// Framework views under the point add to clickCount but are not recorded
						// by name.
						if( origName.startsWith("android:") ){
							if (isPointInView(event.getRawX(), event.getRawY(), v)){
								clickCount++;
							}
						}
						else if (isPointInView(event.getRawX(), event.getRawY(), v)) {

							// Null when collectViewInfo has not recorded this name yet.
							ViewElement viewElement = screenReport.getObjectList().get(origName);

							// Add scroll: the position is relative to the root, as collectViewInfo records it.
							int[] viewLocation = new int[2];
							v.getLocationOnScreen(viewLocation);
							int[] rootLocation = new int[2];
							rootView.getLocationOnScreen(rootLocation);
							int viewX = viewLocation[0] - rootLocation[0];
							int viewY = viewLocation[1] - rootLocation[1];

							int boundCount = 0;
							ScrollView parentScrollView = null;
							boolean scrolled = false;
							// parentView starts null, so the first pass moves to the view's direct
							// parent.
							ViewParent parentView = null;

							// Walk up at most 50 parents looking for an enclosing ScrollView
							while( parentView != rootView && boundCount < 50){
								// Finding a ScrollView sets parentView to rootView on that pass,
								// which ends the loop. The 50-step cap ends it if the root is
								// never reached, for example when getParent returns null.
								if (parentView instanceof ScrollView){
									scrolled = true;
									parentScrollView = (ScrollView)parentView;
								}

								if (scrolled == false) {
									if( parentView == null )
										parentView = v.getParent();
									else
										parentView = parentView.getParent();
								}
								else {
									parentView = rootView; // bail
								}

								boundCount++;
							}
							// crawl end

							boolean isVisible = true;

							if (scrolled)
							{
								// check offest
								Rect rect = new Rect();
								parentScrollView.getHitRect(rect);
								// getLocalVisibleRect overwrites rect and returns false when no
								// part of the view is visible, so a touch on a view scrolled out
								// of sight is ignored.
								if (!v.getLocalVisibleRect(rect)){
									isVisible = false;
								}
							}


							if( isVisible ) {

								// A view not yet recorded has no top to measure the scroll from.
								if (scrolled && viewElement != null) {

									int offset = 0;

									// The offset is how far the view has moved up since it was
									// recorded: a recorded top of 400 and a current viewY of 150
									// give 250, and an unchanged position gives 0.
									if (viewX == viewElement.getLeft() && viewY == viewElement.getTop()) {
										offset = 0;
									} else {
										offset = viewElement.getTop() - viewY;
									}
									screenReport.addScrolledClick(origName, offset);
								}

								// For current scope, Save user event
								eventViewResourceNames.add(origName);

								// For save click pattern
								ScreenReport.increment(screenReport.getClickCount(), origName);

								// Fragment screens also count the click in the report fetched with
								// the false flag.
								if (screenReport.isFragment()) {
									// For all pattern
									ScreenReport.increment(screenReportAll.getClickCount(), origName);
								}
								clickCount++;
							}
						}

					}

				}
				catch (Exception e ){
					// Resource is null
				}
			}
		};


		ViewTreeWalker walker = ViewTreeWalker.create(viewVisitor);
		// The visitor adds to this shared field, so it must be zeroed before the walk or the
		// previous touch's count would carry over.
		clickCount = 0;
		walker.walk(rootView);

		// If no view was counted, the tap is unresponsive: $UNRESPONSIVE$ gets 1, $ALL_CLICK$ gets
		// clickCount+1, which is 1, and the point goes to the unresponsive list. Otherwise
		// $ALL_CLICK$ grows by the number of hits, for example 2 when a tap covers two counted
		// views.
		boolean isUnresponsive = clickCount > 0? false:true;

		if( isUnresponsive ){
			// For save unresponsive flag
			ScreenReport.increment(screenReport.getClickCount(), "$UNRESPONSIVE$", 1);
			// For save all events
			ScreenReport.increment(screenReport.getClickCount(), "$ALL_CLICK$", clickCount+1);
			ArrayList<Integer> coords = new ArrayList<Integer>();
			coords.add((int)event.getRawX());
			coords.add((int)event.getRawY());
			screenReport.addUnresponsiveCoordinate(coords);


		}
		else {
			// For save all events
			ScreenReport.increment(screenReport.getClickCount(), "$ALL_CLICK$", clickCount);

			ArrayList<Integer> coords = new ArrayList<Integer>();
			coords.add((int)event.getRawX());
			coords.add((int)event.getRawY());
			screenReport.addClickCoordinate(coords);

		}


		// Save user events
		final SessionManager manager = SessionManager.getInstance();
		if( manager != null ){
			// Adds one event for each named view hit, each with the raw touch point; with no named
			// view, a single event without a name is added.
			if ( eventViewResourceNames.size() > 0 ){
				for( int i = 0 ; i < eventViewResourceNames.size() ; i++ ){
					manager.addEvent(screenReport.getUniqueKey(), eventViewResourceNames.get(i), (int)event.getRawX(), (int)event.getRawY());
				}
			}
			else {
				manager.addEvent(screenReport.getUniqueKey(), (int)event.getRawX(), (int)event.getRawY());
			}

		}

	}

	/**
	 * The bounds test is strict, so a point exactly on an edge counts as outside: a view at left
	 * 100 with width 50 matches x only between 100 and 150, not at either end.
	 */
	private static boolean isPointInView(float x, float y, View v)
	{
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int screenLeft = location[0];
		int screenTop = location[1];

		/* Get the (x,y) coordinates of the view within the enclosing window */
		v.getLocationInWindow(location);

		if(	x > screenLeft && x < (screenLeft + v.getWidth()) && y > screenTop && y < (screenTop + v.getHeight()))
		{
			Rect targetRect = new Rect();
			v.getDrawingRect(targetRect);

			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * The gesture code 1–4 is a swipe, 5 a long press and 6 a double
	 * tap. Any other value records nothing.
	 */
	private void handleGesture(final TouchState touchState){

		// Counting runs on the pool, using the same two report lookups as handleTouch.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String className = activity.getClass().getCanonicalName();
					final int orientation = SessionManager.getOrientation(activity.getApplicationContext());
					ScreenReport screenReport = SessionManager.getPageView(className, orientation, true);
					ScreenReport screenReportAll = SessionManager.getPageView(className, orientation, false);

					String eventActionType = "";
					boolean isSwipe = false;


					MotionEvent downEvent = touchState.getDownEvent();
					MotionEvent upEvent = touchState.getUpEvent();

					switch (touchState.getGesture()){
						case DravezaGesture.GESTURE_SWIPE_UP:
							eventActionType = "$GESTURE_SWIPE_UP$";
							isSwipe = true;
							break;
						case DravezaGesture.GESTURE_SWIPE_DOWN:
							eventActionType = "$GESTURE_SWIPE_DOWN$";
							isSwipe = true;
							break;
						case DravezaGesture.GESTURE_SWIPE_RIGHT:
							eventActionType = "$GESTURE_SWIPE_RIGHT$";
							isSwipe = true;
							break;
						case DravezaGesture.GESTURE_SWIPE_LEFT:
							eventActionType = "$GESTURE_SWIPE_LEFT$";
							isSwipe = true;
							break;
						case DravezaGesture.GESTURE_LONG_PRESS:
							eventActionType = "$GESTURE_LONG_PRESS$";
							break;
						case DravezaGesture.GESTURE_DOUBLE_TAP:
							eventActionType = "$GESTURE_DOUBLE_TAP$";
							break;

						default:
							// nothing
							break;
					}


					// An unknown gesture code leaves the action empty and records nothing; a null
					// report also skips recording.
					if (eventActionType != "" && screenReport != null) {

						ScreenReport.increment(screenReport.getGestureCount(), eventActionType);

						if (screenReport.isFragment() && screenReportAll != null) {
							ScreenReport.increment(screenReportAll.getGestureCount(), eventActionType);
						}

						// Log gesture events
						ArrayList<Integer> coordinates = new ArrayList<Integer>();
						if (downEvent != null) {
							coordinates.add((int) downEvent.getRawX());
							coordinates.add((int) downEvent.getRawY());
						}
						if (upEvent != null) {
							coordinates.add((int) upEvent.getRawX());
							coordinates.add((int) upEvent.getRawY());
						}
						if (isSwipe == true) {
							screenReport.addSwipeCoordinate(coordinates);    // Coordinates:src,dst x,y
							if (screenReport.isFragment() && screenReportAll != null) {
								screenReportAll.addSwipeCoordinate(coordinates);
							}
						} else if (eventActionType == "$GESTURE_LONG_PRESS$") {
							screenReport.addLongPressCoordinate(coordinates);
							if (screenReport.isFragment() && screenReportAll != null) {
								screenReportAll.addLongPressCoordinate(coordinates);
							}
						} else if (eventActionType == "$GESTURE_DOUBLE_TAP$") {
							screenReport.addDoubleTapCoordinate(coordinates);
							if (screenReport.isFragment() && screenReportAll != null) {
								screenReportAll.addDoubleTapCoordinate(coordinates);
							}
						}

					}
				}catch (Exception e ){
					// Resource is null
				}


			}
		});

	}

}
