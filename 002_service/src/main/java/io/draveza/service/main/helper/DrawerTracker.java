/*
 * Registers a drawer listener on each DrawerLayout found in a view tree, at most once per screen
 * name, and only when the drawer feature bit is on. While a drawer is open the current screen is
 * reported as screenName with the tag "DrawerLayout", and on close the screen saved at open is
 * reported back. setScreenName must come before attachTracker, because it resets the once-only
 * flag and supplies the name used on open.
 */
package io.draveza.service.main.helper;

import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import io.draveza.service.Draveza;
import io.draveza.service.main.SessionManager;
import io.draveza.service.main.message.ScreenModel;
import io.draveza.service.main.support.ErrorReporter;
import io.draveza.service.main.support.ViewTreeWalker;

public class DrawerTracker {
    private boolean attached = false;
    private boolean trackDrawer;

    private String screenName;

    private String previousClassName;
    private String previousTag;
    private boolean previousTrackingOnly;

    /**
     * Without the AUTO_TRACKER_DRAWER_LAYOUT bit the visitor does nothing, though the walk still
     * runs and sets attached.
     */
    public DrawerTracker(int features) {
        if ((Draveza.AUTO_TRACKER_DRAWER_LAYOUT & features) != 0) {
            this.trackDrawer = true;
        }
    }

    public void setScreenName(String name) {
        this.screenName = name;
        // Clearing attached lets the next attachTracker walk the tree again, and until then the
        // drawer callbacks do nothing.
        this.attached = false;
    }

    public void attachTracker(ViewGroup decorView) {
        ViewTreeWalker walker = ViewTreeWalker.create(new ViewTreeWalker.ViewVisitor() {
            @Override
            public void visit(View v, int level) {
                try {
                    if (trackDrawer) {
                        if (v instanceof DrawerLayout) {
                            SessionManager.getInstance().logEvent(SessionManager.autoTrackerType, SessionManager.findDrawerLayoutMessage);
                            DrawerLayout drawer = ((DrawerLayout) v);
                            // Removing before adding keeps a single registration of the shared
                            // listener when a later walk finds the same drawer.
                            drawer.removeDrawerListener(drawerListener);
                            drawer.addDrawerListener(drawerListener);
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.reportException("addViewAutoTracker", e);
                }
            }
        });

        if (!this.attached) {
            walker.walk(decorView, 0);
            this.attached = true;
        }
    }

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            try {
                // Saves the screen shown before the drawer so onDrawerClosed can report it again;
                // a missing current screen throws here and is reported.
                if (attached) {
                    ScreenModel screenModel = ScreenManager.getInstance().getCurrentScreen();
                    previousClassName = screenModel.getActivityName();
                    previousTag = screenModel.getTag();
                    previousTrackingOnly = screenModel.isFullscreen();

                    ScreenManager.getInstance().onScreenChanged(screenName, "DrawerLayout", false, false);
                }
            }
            catch (Exception e) {
                ErrorReporter.reportException("onDraweropeed", e);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            try {
                if (attached) {
                    String tag = ScreenManager.getInstance().getCurrentScreen().getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        // Restores only while the drawer screen is still current, so a screen
                        // change made while the drawer was open is not overwritten, and only if an
                        // open saved a class name.
                        if (tag.equals("DrawerLayout")) {
                            if (!TextUtils.isEmpty(previousClassName)) {
                                ScreenManager.getInstance().onScreenChanged(previousClassName, previousTag, previousTrackingOnly, false);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                ErrorReporter.reportException("onDrawerClosed", e);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };
}
