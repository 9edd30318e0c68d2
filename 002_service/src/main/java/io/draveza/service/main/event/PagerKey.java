/*
 * Keys a ViewPager and its tab titles by the canonical class name of the pager's context, normally
 * the hosting activity. Keys from the same activity class count as equal in hash-based
 * collections, even when the pagers or titles differ.
 */
package io.draveza.service.main.event;

import android.support.v4.view.ViewPager;

public class PagerKey {

    private ViewPager pager;
    private String[] titles;
    private String activityName;

    public PagerKey(ViewPager pager, String[] titles) {
        this.pager = pager;
        this.titles = titles;
        // Throws if pager is null. For anonymous or local classes getCanonicalName returns null,
        // and equality then falls back to identity.
        this.activityName = pager.getContext().getClass().getCanonicalName();
    }

    public String getActivityName() {
        return activityName;
    }

    public ViewPager getPager() {
        return pager;
    }

    public String[] getTitles() {
        return titles;
    }

    @Override
    public boolean equals(Object target) {
        try {
            // Titles and pager are not compared, so only the activity name decides equality here.
            if (target instanceof PagerKey && this.activityName != null && this.activityName.equals(((PagerKey) target).getActivityName())) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return super.equals(target);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal names give equal hashes, and a null name falls back to the
        // identity hash.
        return activityName != null ? activityName.hashCode() : super.hashCode();
    }
}
