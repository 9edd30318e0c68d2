package io.draveza.service.main.event;

import android.app.Activity;

/**
 * Pairs an activity with the screen name given to it; all fixed at construction.
 */
public class FragmentTagEvent {

    private Activity fragment;
    private String tag;
    private boolean shown;

    public FragmentTagEvent(Activity fragment, String tag, boolean shown) {
        this.fragment = fragment;
        this.tag = tag;
        this.shown = shown;
    }

    public Activity getFragment() {
        return fragment;
    }

    public String getTag() {
        return tag;
    }

    public boolean isShown() {
        return shown;
    }
}
