/*
 * Installed as an uncaught-exception handler, it turns the crashing throwable's stack trace into a
 * crash report with app, device and session fields, posts it from a background task and blocks
 * until that task ends. If the post fails with an IOException, the trace is written to a
 * ".stacktrace" file in the app's files directory so StacktraceManager can send it on a later run.
 * Finally it logs the trace and passes the crash on to the handler it was built with.
 */
package io.draveza.service;

import android.util.Log;

import org.apache.http.Header;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.draveza.key.IDravezaAPI;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * Called unconditionally at the end of uncaughtException, so a null handler would make the
	 * final delegation throw.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	public CrashReporter(Thread.UncaughtExceptionHandler handler) {
		defaultHandler = handler;
	}

	public void uncaughtException(Thread t, Throwable cause) {
		final Writer writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		cause.printStackTrace(printWriter);
		try {
			final com.loopj.android.http.RequestParams params = RequestSender.buildSessionParams("");
			params.put("app_crash[package_name]", AppInfo.packageName);
			params.put("app_crash[version]", AppInfo.appVersion);
			params.put("app_crash[phone_model]", AppInfo.phoneModel);
			params.put("app_crash[android_version]", AppInfo.androidVersion);
			params.put("app_crash[stacktrace]", writer.toString());

			SessionInfo info = SessionManager.getSessionInfo();
			// The access token is added only when a session with a token exists; otherwise the
			// field is left out.
			if(info!=null&&info.accessToken!=null) {
				params.put("app_crash[access_token]", info.accessToken);
			}
			// The upload runs on a background thread, and this method waits for it (and for the
			// file saved when it fails) before delegation, which ends the process.
			ExecutorService executor = Executors.newCachedThreadPool();
		    executor.submit(new Runnable() {
		    	@Override
		    	public void run() {
					// The session end is sent first, inside the same task, before the crash is
					// posted.
					SessionManager.sendSessionEnd(true);		
					try {
						IDravezaAPI api = SessionManager.getInstance().api;
						// Without an API there is no crash URL, so nothing is posted and no file
						// is written either.
						if(api==null)
							return;
						HttpRequests.postRequest(api.getCrashURL(),params , new ResponseHandler(){
							@Override
							public void onFailure(int statusCode, Header[] headers,String res, Throwable t) {
								try {
									if(t==null)
										return;
									// Only network (IO) failures are saved to a file for a later
									// retry; other failures, such as rejected replies, drop the
									// report.
									if(!(t instanceof IOException)) {
										return;
									}

									SessionInfo sessionInfo = SessionManager.getSessionInfo();
									String accessToken = "";

									if( sessionInfo!=null&&sessionInfo.accessToken!=null) {
										accessToken = sessionInfo.accessToken;
									}
									final Random gen = new Random();
									// The file name is the app version plus a random id from 0 to
									// 999998, e.g. "2.1-48213.stacktrace"; StacktraceManager reads
									// the version back from the part before "-".
									int fileId = gen.nextInt(999999);
									String fileName = AppInfo.appVersion+"-"+Integer.toString(fileId);
									BufferedWriter out = new BufferedWriter(new FileWriter(AppInfo.filesPath+"/"+fileName+".stacktrace"));
									// The line order must match the reader in
									// StacktraceManager.sendStacktraces: token, Android version,
									// model, then the trace. A missing token becomes an empty
									// first line.
									out.write(accessToken+"\n");
									out.write(AppInfo.androidVersion+"\n");
									out.write(AppInfo.phoneModel+"\n");
									out.write(writer.toString());
									out.flush();
									out.close();
								} catch (Exception e) {}
							}
						});
					}
					catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
		    }).get();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		Log.d("DravezaLog", writer.toString());
		// Delegation comes last so that the report has been posted or saved before the crash
		// continues.
		defaultHandler.uncaughtException(t, cause);
	}
}
