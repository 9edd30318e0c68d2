package io.draveza.service.main.support;

import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.message.EventMessage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class ErrorReporter {

	private static HashMap<String, Integer> errorIndex = null;
	
	public static void clearErrorIndex() {
		if(errorIndex != null) {
			errorIndex.clear();
		}
	}
	
	/**
	 * Each distinct exception text gets a small sequential index, and only pos plus that index is
	 * dispatched. A repeat of the same exception sends the same number.
	 */
	public static void reportException(String pos, Exception e) {
		try {
			if(DravezaSdk.isRunning()) {
				String key = e.toString();
				if(errorIndex == null) {
					errorIndex = new HashMap<String, Integer>();
				}
				String indexId;
				if(errorIndex.containsKey(key)) {
					indexId = "" + errorIndex.get(key);
				} else {
					// The new index is the map size before insertion, so indices run 0, 1, 2 and
					// restart after a clear.
					int newIndex = errorIndex.size();
					errorIndex.put(key, newIndex);
					indexId = "" + newIndex;
				}
				EventMessage message = new EventMessage(pos, indexId);
				DravezaSdk.getInstance().dispatchEvent(13, message);
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Sends the full stack trace, JS-escaped, and does not use the index table.
	 */
	public static void reportCritical(Throwable t) {
		try {
			StringWriter stringWriter = new StringWriter();
			PrintWriter errorWriter = new PrintWriter(stringWriter, false);
			t.printStackTrace(errorWriter);
			errorWriter.close();
			String error = stringWriter.toString();
			error = AppUtils.escapeJs(error);
			EventMessage event = new EventMessage("CRITICAL_ERROR", error);
			if(DravezaSdk.isRunning()) {
				DravezaSdk.getInstance().dispatchEvent(13, event);
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Returns the key-to-index map as one TABLE event and clears it, so later indices restart at
	 * 0. Returns null when nothing is recorded.
	 */
	public static EventMessage drainTable() {
		EventMessage event = null;
		try {
			if(errorIndex != null && !errorIndex.isEmpty()) {
				event = new EventMessage("TABLE", errorIndex.toString());
				errorIndex.clear();
			}
		} catch (Exception ex) {
		} catch (Throwable t) {
		}
		return event;
	}
	
	public static void reportSendFailure(int statusCode, String url) {
		try {
			String pos = url + "::" + statusCode;
			EventMessage message = new EventMessage("SEND_FAIL_TYPE", pos);
			DravezaSdk.getInstance().dispatchEvent(13, message);
		} catch (Exception ex) {
		}
	}
}
