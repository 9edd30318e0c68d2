/*
 * Static entry points that forward each call straight to SessionManager: activity start and stop
 * (optionally with an API given by token or instance), subview page changes, the session end time,
 * and marking views sensitive either by View or by view id.
 */
package io.draveza.service;

import android.app.Activity;
import android.view.View;

import io.draveza.key.IDravezaAPI;
import io.draveza.key.DravezaAPI;

public class Draveza {

	public static void activityStart(Activity activity) {
		SessionManager.startActivity(activity);
	}

	/**
	 * Builds a new DravezaAPI from the token on each call; the overload below takes an existing
	 * IDravezaAPI instead.
	 */
	public static void activityStart(Activity activity, String accessToken) {
		SessionManager.startActivityWithApi(activity, new DravezaAPI(accessToken));
	}

	public static void activityStart(Activity activity, IDravezaAPI api) {
		SessionManager.startActivityWithApi(activity, api);
	}

	public static void activityStop(Activity activity) {
		SessionManager.stopActivity(activity);
	}

	public static void openSubview(String localPageId) {
		SessionManager.changeScreen(localPageId);
	}

	public static void closeSubview() {
		SessionManager.resetScreen();
	}

	/**
	 * The value becomes lifeCycleLimit, which IdleChecker passes to Thread.sleep, so it is in
	 * milliseconds.
	 */
	public static void setSessionEndTime(int time) {
		SessionManager.setLifeCycleLimit(time);
	}

	public static void makeViewSensitive(View view) {
		SessionManager.registerView(view);
	}

	public static void makeViewSensitive(int viewId) {
		SessionManager.registerHiddenViewId(viewId);
	}
}
