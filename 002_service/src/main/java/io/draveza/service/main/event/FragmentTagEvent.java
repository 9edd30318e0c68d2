/*
 * Read-only carrier passed from whatever names a screen to whatever records it, since the fields
 * are set only in the constructor and no setters exist. The trackingOnly flag travels with the
 * pair, and the consumer decides what it means.
 */
package io.draveza.service.main.event;

import android.app.Activity;

/**
 * Pairs an activity with the screen name given to it; all fixed at construction.
 */
public class FragmentTagEvent {

    private Activity activity;
    private String tag;
    private boolean trackingOnly;

    public FragmentTagEvent(Activity activity, String tag, boolean trackingOnly) {
        this.activity = activity;
        this.tag = tag;
        this.trackingOnly = trackingOnly;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTag() {
        return tag;
    }

    public boolean isTrackingOnly() {
        return trackingOnly;
    }
}
