/*
 * Wraps an arbitrary scroll-capable view with a string tag. getContext reaches the Android Context
 * only for the three supported widget types; any other object yields null.
 */
package io.draveza.service.main.event;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollTarget {

    private Object view;
    private String tag;

    public Object getView() {
        return view;
    }

    public void setView(Object view) {
        this.view = view;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * A null view fails every instanceof test, so it also returns null.
     */
    public Context getContext() {
        if (this.view instanceof ListView) {
            return ((ListView) this.view).getContext();
        } else if (this.view instanceof RecyclerView) {
            return ((RecyclerView) this.view).getContext();
        } else if (this.view instanceof ScrollView) {
            return ((ScrollView) this.view).getContext();
        }
        return null;
    }
}
