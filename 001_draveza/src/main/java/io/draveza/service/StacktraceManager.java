/*
 * Records app and device details into AppInfo at start-up, finds ".stacktrace" files left by
 * CrashReporter in the app's files directory, and uploads each one as a crash report. Each file
 * holds the access token, Android version and phone model on its first three lines and the stack
 * trace after them. The version comes from the file name before the first "-". A file is deleted
 * after a JSON-object success or after any failure that is not an IOException, so only network
 * failures keep it for a later try.
 */
package io.draveza.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import io.draveza.key.IDravezaAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class StacktraceManager {

	/**
	 * Set by a listing and returned by later calls until sendStacktraces lists the files again.
	 */
	private static String[] cachedFiles = null;

	/**
	 * Must run before the other methods, because AppInfo.filesPath is the base of every file path
	 * they build. Message code 2 is delivered through handleMessage, so the handler runs at once
	 * on the calling thread instead of being queued. Returns whether any trace file exists.
	 */
	public static boolean initAndHasStacktraces(Context context, final Handler sessionHandler) {
		PackageManager manager = context.getPackageManager();
		boolean hasFiles = false;
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			AppInfo.appVersion = info.versionName;
			AppInfo.packageName = info.packageName;
			AppInfo.filesPath = context.getFilesDir().getAbsolutePath();
			AppInfo.phoneModel = Build.MODEL;
			AppInfo.androidVersion = Build.VERSION.RELEASE;
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();	}
		String[] files = listStacktraceFiles();
		if(files.length>0)
			hasFiles = true;

		sessionHandler.handleMessage(sessionHandler.obtainMessage(2));
		return hasFiles;
	}

	/**
	 * Stores the token in AppInfo first, then does the same set-up and listing as
	 * initAndHasStacktraces.
	 */
	public static void initWithAccessToken(Context context, String token,final Handler sessionHandler) {
		AppInfo.accessToken = token;
		initAndHasStacktraces(context, sessionHandler);
	}

	private static String[] listStacktraceFiles() {
		if(cachedFiles!=null) {
			return cachedFiles;
		}
		File dir = new File(AppInfo.filesPath+"/");
		// Creates the directory if needed so that the listing has a directory to read.
		dir.mkdir();
		return cachedFiles = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String file) {
				return file.endsWith(".stacktrace");
			}
		});
	}

	public static void sendStacktraces() {
		try {
			Log.d("DravezaLog", "Looking for exceptions in: " + AppInfo.filesPath);
			// Clearing the cache forces a fresh listing, so files written since start-up are
			// included.
			cachedFiles = null;
			String[] files = listStacktraceFiles();
			Log.d("DravezaLog", "Looking for exceptions in: " + AppInfo.filesPath+"("+(files == null ? 0 : files.length)+")");
			
		    if (files != null && files.length > 0) {
		    	Log.d("DravezaLog", "Found " + files.length + " stacktrace(s)");
		        for (int i = 0; i < files.length; i++) {
	            	String filePath = AppInfo.filesPath + "/" + files[i];
	            	// Example: "2.1-48213.stacktrace" gives version "2.1".
	            	String version = files[i].split("-")[0];
	        		Log.d("DravezaLog", "Stacktrace in file '" + filePath + "' belongs to version " + version);

	        		// Extract stacktrace from file
	        		String stacktrace = "";
	        		String accessToken = null;
	        		StringBuilder contents = new StringBuilder();
	        	    BufferedReader reader = new BufferedReader(new FileReader(filePath));
	        	    String line = null;
	        	    
	        	    String deviceModel = null;
	        	    String androidVersion = null;
	        	    
	        	    // The first three lines fill the token, the Android version and the model, in
	        	    // that order; every later line is trace text, re-ended with the platform line
	        	    // separator.
	        	    while ((line = reader.readLine()) != null) {
	        	    	if(accessToken==null) {
	        	    		accessToken = line;
	        	    	} else if(androidVersion==null) {
	        	    		androidVersion = line;
	        	    	} else if(deviceModel==null) {
	        	    		deviceModel = line;
	        	    	} else {
	        	    		contents.append(line);
	        	    		contents.append(System.getProperty("line.separator"));
	        	    	}
	        	    }
	        	    reader.close();
	        	    stacktrace = contents.toString();
	        	    
	            	com.loopj.android.http.RequestParams params = RequestSender.buildSessionParams("");
	            	params.put("app_crash[package_name]", AppInfo.packageName);
	            	params.put("app_crash[version]", version);
	            	params.put("app_crash[phone_model]", deviceModel);
	            	params.put("app_crash[android_version]", androidVersion);
					params.put("app_crash[stacktrace]", stacktrace);
					// An empty first line means the crash had no token, so the field is left out.
					if(accessToken!=null&&!accessToken.equals("")) {
		            	params.put("app_crash[access_token]", accessToken);
		            }
					IDravezaAPI api = SessionManager.getInstance().api;
					// With no API nothing is posted and the file stays for a later run.
					if(api!=null)
						HttpRequests.postRequest(api.getCrashURL(),params,new ResponseHandler(filePath) {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								try {
									if(this.userData!=null&&this.userData instanceof String)
										StacktraceManager.deleteStacktrace((String)this.userData);
								}
								catch (Exception e) {e.printStackTrace();}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers,String res, Throwable t) {
								try {
									// Only IOException failures keep the file; other failures,
									// including those ResponseHandler makes from non-object
									// replies, delete it.
									if(!(t instanceof IOException))
										if(this.userData!=null&&this.userData instanceof String)
											StacktraceManager.deleteStacktrace((String)this.userData);
								} catch (Exception e) {e.printStackTrace();}
							}
						});
		        }
		    }
		} catch (ClientProtocolException e) {
			Log.e("DravezaLog", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("DravezaLog", "IOException");
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception in the loop deletes every listed trace file, not only the one
			// being read.
			e.printStackTrace();
			try {
				deleteAllStacktraces();
			} catch (Exception e2) { e2.printStackTrace();}
		}
	}

	public static void deleteAllStacktraces() {
		String[] files = listStacktraceFiles();
		// Uses the cached listing rather than re-reading the directory.
		for (int i = 0; i < files.length; i++) {
			File file = new File(AppInfo.filesPath+"/"+files[i]);
			file.delete();
		}		
	}

	public static void deleteStacktrace(String filePath) {
		File file = new File(filePath);
		file.delete();
	}
}
