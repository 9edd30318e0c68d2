/*
 * Declares a single-method callback that receives an Android Activity.
 */
package io.draveza.model;

import android.app.Activity;

public interface DravezaOnSessionLoadedHandler {
  void onSessionLoaded(Activity activity);
}
