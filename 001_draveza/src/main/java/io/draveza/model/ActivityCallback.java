/*
 * Callback interface that is handed an Android Activity through onActivity.
 */
package io.draveza.model;

import android.app.Activity;

public interface ActivityCallback {
    void onActivity(Activity activity);
}
