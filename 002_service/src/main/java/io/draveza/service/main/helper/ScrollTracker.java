/*
 * Tracks how far the user scrolls the one list registered for each screen, and turns that into
 * buffered scroll actions. registerScrollView keys a ScrollState by the current screen key and
 * saves the key list. selectScrollForScreen makes that state current and attaches a ListView or
 * RecyclerView listener. Scroll callbacks act only for the view whose identity matches the current
 * state: they measure the depth reached, keep the deepest value in the page index and emit
 * throttled action 12290. saveLastScrollY later emits the deepest value as action 12291. All paths
 * share the singleton's currentState, lastScrollTime and the per-screen map and key list.
 */
package io.draveza.service.main.helper;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import io.draveza.service.main.event.ScrollTarget;
import io.draveza.service.main.ui.ScrollListenerWrapper;
import io.draveza.service.main.message.ActionFlowModel;
import io.draveza.service.main.message.ScrollState;
import io.draveza.service.main.payload.ActionInfo;
import io.draveza.service.main.service.action.ActionBuffer;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ErrorReporter;
import io.draveza.service.main.support.ListenerReflector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 스크롤뷰
 */
public class ScrollTracker {

    /**
     * State of the screen being tracked now. It stays null until selectScrollForScreen finds a
     * registration for the current screen key, and every scroll path either checks it or goes
     * through isCurrentView.
     */
    private ScrollState currentState;
    /**
     * One ScrollState per screen key; registerScrollView stores only the first registration for a
     * key.
     */
    private HashMap<String, ScrollState> scrollStates;

    /**
     * Session time of the last throttle check that passed; zero means no check has passed yet,
     * which lets the first one through the one-second window.
     */
    private long lastScrollTime = 0;
    /**
     * Reused buffer for the on-screen position of the last visible row in checkScrollItemHeight.
     */
    private int[] screenLocation = new int[2];
    private File screenshotDir;
    /**
     * Screen keys in registration order. A key's position in this list is the first argument its
     * ScrollState was built with, and saveScrollToFile writes this whole list.
     */
    private ArrayList<String> screenKeys;//스크롤의 스크린 키

    public static ScrollTracker getInstance() {
        return ScrollTrackerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, when the JVM initialises
     * this nested class.
     */
    private static class ScrollTrackerHolder {
        private static final ScrollTracker INSTANCE = new ScrollTracker();
    }

    private ScrollTracker() {
        scrollStates = new HashMap<>();
        screenKeys = new ArrayList<>();
    }

    /**
     * The screen key list is written to the current session's si file before the s_h directory is
     * recreated. scrollStates and screenKeys are kept across a reset.
     */
    public void reset() {
        // With the current state and throttle time cleared, the next screen must be selected again
        // before any scroll is tracked.
        currentState = null;
        lastScrollTime = 0;
        saveScrollToFile();
        // The s_h directory sits under the helper SessionManager's cache directory, so that
        // manager's init must have run first; any old contents are deleted and the directory is
        // recreated empty.
        screenshotDir = new File(SessionManager.getInstance().getCacheDir(), "/s_h");
        if (screenshotDir.exists())
            AppUtils.deleteRecursively(screenshotDir);
        screenshotDir.mkdir();
    }

    /**
     * Makes the registration for the current screen key the current state, or leaves currentState
     * null when there is none. The page index is set back to 0 so the deepest-scroll value starts
     * fresh for this visit, and the listener is attached to the stored view again.
     */
    public void selectScrollForScreen() {
        try {
            currentState = null;
            String screenKey = ScreenManager.getInstance().getCurrentScreenKey();
            if (scrollStates.containsKey(screenKey)) {
                currentState = scrollStates.get(screenKey);
                currentState.setPageIndex(0);
                io.draveza.service.main.SessionManager.getInstance().logEvent("스크롤 시작", currentState.getName());
                attachScrollListener(currentState.getSource());
            }
        }catch (Exception e){
            ErrorReporter.reportException("startScreenFindScroll", e);
        }
    }

    /**
     * Registers the view only when the current screen has none yet; later calls for the same key
     * skip straight to the selection step. An empty tag is replaced by the screen key, so the
     * state's name is never empty. The key list is saved to the si file at once, and if nothing is
     * current the new registration is selected right away.
     */
    public void registerScrollView(ScrollTarget target) {
        try {
            String screenKey = ScreenManager.getInstance().getCurrentScreenKey();
            if (!scrollStates.containsKey(screenKey)) {
                if (TextUtils.isEmpty(target.getTag()))
                    target.setTag(screenKey);
                ScrollState state = new ScrollState(screenKeys.size(), target.getTag(),
                        target.getView());
                screenKeys.add(screenKey);
                scrollStates.put(screenKey, state);
                saveScrollToFile();
                io.draveza.service.main.SessionManager.getInstance().logEvent("스크롤 등록", target.getTag());
            }
            if(currentState == null) {
                selectScrollForScreen();
            }
        }catch (Exception e){
            ErrorReporter.reportException("addScrollView", e);
        }
    }

    public boolean hasScrollView(){
        String screenKey = ScreenManager.getInstance().getCurrentScreenKey();
        return scrollStates.containsKey(screenKey);
    }

    /**
     * Throws NullPointerException when the current screen has no registration, so callers check
     * hasScrollView first.
     */
    public Object getScrollView() {
        String screenKey = ScreenManager.getInstance().getCurrentScreenKey();
        return scrollStates.get(screenKey).getSource();
    }

    /**
     * A ListView holds one OnScrollListener, so the installed one is read by reflection and
     * wrapped. A RecyclerView holds several, so the shared scrollListener is removed and then
     * added, which keeps it registered at most once per view.
     */
    private void attachScrollListener(Object source) {
        try {
            if (source instanceof ListView) {
                AbsListView.OnScrollListener existingListener = ListenerReflector.getScrollListener(source);
                // Skipping when the installed listener is already a wrapper stops repeated
                // selections from nesting wrappers.
                if (!(existingListener instanceof ScrollListenerWrapper)) {
                    ((ListView) source).setOnScrollListener(new ScrollListenerWrapper(existingListener) {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            super.onScrollStateChanged(view, scrollState);
                            // Tracking errors are caught and reported, so they never propagate out
                            // of the list's own callback.
                            try {
                                if(isCurrentView(view)){
                                    // Any scroll state change marks the state finished, and
                                    // onScroll ignores calls until then. Scroll callbacks that
                                    // arrive before the first state change, such as during layout,
                                    // are therefore not counted.
                                    currentState.setFinished(true);
                                }
                            }catch (Exception e){
                                ErrorReporter.reportException("addScrollView::onScrollStateChanged", e);
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                            try {
                                // When currentState was cleared, as reset does, the first scroll
                                // callback selects the state for the current screen again.
                                if(currentState == null) {
                                    selectScrollForScreen();
                                }
                                if (isCurrentView(view) && currentState.isFinished()) {
                                    onListScrolled(view);
                                }
                            }catch (Exception e){
                                ErrorReporter.reportException("addScrollView::onScroll", e);
                            }
                        }
                    });
                }
            } else if (source instanceof RecyclerView) {
                ((RecyclerView) source).removeOnScrollListener(scrollListener);
                ((RecyclerView) source).addOnScrollListener(scrollListener);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setOnScrollListener", e);
        }
    }

    /**
     * One listener instance serves every RecyclerView; isCurrentView filters out callbacks from
     * views that are no longer current.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            try {
                if(isCurrentView(recyclerView)){
                    // Same gating as the ListView path: onScrolled counts only after a scroll
                    // state change.
                    currentState.setFinished(true);
                }
            }catch (Exception e){
                ErrorReporter.reportException("addScrollView::onScrollStateChanged", e);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                if(currentState == null) {
                    selectScrollForScreen();
                }
                if(isCurrentView(recyclerView) && currentState.isFinished()) {
                    // RecyclerView reports deltas, so depth is built from dy instead of being
                    // measured from child positions.
                    onRecyclerScrolled(dy);
                }
            }catch (Exception e){
                ErrorReporter.reportException("addScrollView::onScroll", e);
            }
        }
    };

    /**
     * Records the view's height and width on the current state and, for a ListView, the divider
     * height that is later added as the gap between rows.
     */
    private void updateViewInfo(View view) {
        try {
            if (isCurrentView(view)) {
                currentState.setScrollHeight(view.getHeight());
                currentState.setVisibleHeight(view.getWidth());
                if (view instanceof ListView) {
                    currentState.setOffsetY(((ListView) view).getDividerHeight());
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("updateViewInfo", e);
        }
    }

    /**
     * Measures depth with checkScrollItemHeight, where 0 means the depth could not be measured and
     * is ignored. Action 12290 is emitted at most once per throttle window, and only when the
     * depth moved more than 100 from the last emitted value.
     */
    public void onListScrolled(AbsListView view) {
        try {
            int scrollY = checkScrollItemHeight(view);
            if(scrollY != 0) {
                // Throttle example: with lastScrollTime at 5000, a check at elapsed time 5800 is
                // skipped and one at 6100 goes ahead.
                if (lastScrollTime == 0 || lastScrollTime + 1000 < io.draveza.service.main.SessionManager.getInstance().getSessionElapsedTime()) {
                    // Example: a last emitted height of 400 and a new depth of 450 differ by 50,
                    // so nothing is emitted, yet lastScrollTime below is still updated.
                    if (Math.abs(scrollY - currentState.getContentHeight()) > 100) {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // Only a list whose left edge lies inside the screen width is recorded,
                        // which leaves out lists placed off-screen to the left or right.
                        if (location[0] >= 0 && location[0] < io.draveza.service.main.SessionManager.getInstance().screenWidth) {
                            currentState.setContentHeight(scrollY);
                            ActionBuffer.getInstance().addAction(
                                    new ActionFlowModel(12290, new ActionInfo(currentState.getName(),
                                            currentState.getType(), 0, scrollY)));
                        }
                    }
                    // Set even when nothing was emitted, so every check that passes restarts the
                    // one-second window.
                    lastScrollTime = io.draveza.service.main.SessionManager.getInstance().getActionTime();
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("changeScroll", e);
        }
    }

    /**
     * Uses the same throttle and 100-pixel threshold as onListScrolled. Depth is the value
     * accumulate returns after adding dy, and that value raises the page index, or replaces it
     * when the state is paused.
     */
    public void onRecyclerScrolled(int dy) {
        int scrollY = currentState.accumulate(dy);
        if (currentState.getPageIndex() < scrollY || currentState.isPaused()) {
            currentState.setPaused(false);
            currentState.setPageIndex(scrollY);
        }
        if (lastScrollTime == 0 || lastScrollTime + 1000 < io.draveza.service.main.SessionManager.getInstance().getSessionElapsedTime()) {
            if (Math.abs(scrollY - currentState.getContentHeight()) > 100) {
                currentState.setContentHeight(scrollY);
                ActionBuffer.getInstance().addAction(
                        new ActionFlowModel(12290, new ActionInfo(currentState.getName(),
                                currentState.getType(), 0, scrollY)));
            }
            lastScrollTime = io.draveza.service.main.SessionManager.getInstance().getActionTime();
        }
    }

    /**
     * Passing null means no location is written; the call only refreshes the cached row heights
     * and the page index through checkScrollItemHeight.
     */
    public void onViewScrolled(View view) {
        getCurrentScrollY(view, null);
    }

    /**
     * The view is cast to AbsListView, so any other view type ends in a reported
     * ClassCastException. When a location array is given and the depth is non-zero, location[1]
     * gets the depth minus the stored view height; for example, depth 2500 and height 1800 give
     * 700.
     */
    public void getCurrentScrollY(View view, int[] location) {
        try {
            if (isCurrentView(view)) {
                int scrollY = checkScrollItemHeight((AbsListView) view);
                if (scrollY != 0 && location != null) {
                    scrollY = scrollY - currentState.getScrollHeight();
                    location[0] = 0;
                    location[1] = scrollY;
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getCurrentScrollY", e);
        }
    }

    /**
     * Returns how many pixels into the list content the screen bottom reaches, or 0 when this
     * cannot be told. Row heights are cached by position on the current state, and only positions
     * from the cached count onward are measured. Heights cached on earlier passes are therefore
     * reused.
     */
    public int checkScrollItemHeight(AbsListView view) {
        int scrollY = 0;
        try {
            int firstVisibleItem = view.getFirstVisiblePosition();
            int lastVisibleItem = view.getLastVisiblePosition();
            if (firstVisibleItem >= 0 && lastVisibleItem >= 0) {
                updateViewInfo(view);
                int updateStartIndex = currentState.getHeightCount();
                // Rows between the cached ones and the first visible row are not laid out, so they
                // can't be measured. A gap of at most two rows is recorded as zero height; for
                // example, first visible 2 with nothing cached stores 0 for positions 0 and 1 and
                // measuring continues at 2. A larger gap returns 0.
                if(firstVisibleItem > updateStartIndex){
                    if(firstVisibleItem < 3){
                        for(int i = 0; i < firstVisibleItem; i++){
                            currentState.addScrollHeight(i, 0);
                        }
                        updateStartIndex = currentState.getHeightCount();
                    }else{
                        return 0;
                    }
                }

                // Caches rows up to but not including the last visible one, adding the divider gap
                // to every row except position 0; rows whose view can't be found are left out.
                for (int i = updateStartIndex; i < lastVisibleItem; i++) {
                    View listItem = AppUtils.getListItemView(i, view);
                    if (listItem != null) {
                        int offsetY = i == 0 ? 0 : currentState.getOffsetY();
                        currentState.addScrollHeight(i, listItem.getHeight() + offsetY);
                    }
                }

                // Depth is the value stored for the row before the last visible one, plus the part
                // of the screen below the last visible row's top, plus one divider. Example:
                // stored value 1500, screen height 1920, last row top at 1700 and divider 2 give
                // 1500 + 220 + 2 = 1722.
                scrollY = currentState.getScrollYForPos(lastVisibleItem - 1);
                View lastItem = AppUtils.getListItemView(lastVisibleItem, view);
                lastItem.getLocationOnScreen(screenLocation);
                int last = io.draveza.service.main.SessionManager.getInstance().screenHeight - screenLocation[1] +
                        (lastVisibleItem == 0 ? 0 : currentState.getOffsetY());
                scrollY = last + scrollY;
                // The page index keeps the deepest value seen; a paused state takes the new value
                // even when it is smaller, and is unpaused.
                if(currentState.getPageIndex() < scrollY || currentState.isPaused()){
                    currentState.setPaused(false);
                    currentState.setPageIndex(scrollY);
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("checkScrollItemHeight", e);
        }
        return scrollY;
    }

    public void saveLastScrollY(String screen){
        try {
            // Emits only when the current state's name equals the given screen and the deepest
            // depth is non-zero.
            if(currentState != null && currentState.getName().equals(screen)) {
                int scrollY = currentState.getPageIndex();
                if(scrollY != 0){
                    ActionBuffer.getInstance().addAction(
                            new ActionFlowModel(12291, new ActionInfo(currentState.getName(),
                                    currentState.getType(), 0, scrollY)));
                }
            }
        }catch (Exception e){
            ErrorReporter.reportException("saveLastScrollY", e);
        }
    }

    public int getCurrentIndex(){
        // Returns -1 when nothing is tracked, otherwise the current state's type.
        if(currentState == null){
            return -1;
        }
        return currentState.getType();
    }

    /**
     * Overwrites the si file with the full key list each time. When there is no current session,
     * the failure is reported and nothing is written.
     */
    private void saveScrollToFile(){
        try {
            File dataFile = SessionManager.getInstance().getCurrentSession().getSiFile();
            OutputStream file = new FileOutputStream(dataFile);
            ObjectOutputStream output = new ObjectOutputStream(file);
            output.writeObject(screenKeys);
            output.close();
            file.close();
        }catch (Exception e){
            ErrorReporter.reportException("saveScrollToFile", e);
        }
    }

    /**
     * Reads back a key list written by saveScrollToFile. It returns null when the file is absent
     * or can't be read, and read errors are swallowed.
     */
    public ArrayList<String> loadScrollFromFile(File file){
        ArrayList<String> scrollIds = null;
        FileInputStream fis = null;
        try {
            if(!file.exists()){
                return scrollIds;
            }
            fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            scrollIds = (ArrayList<String>) ois.readObject();
        }catch (Exception e){
        }finally {
            try {
                if(fis != null) fis.close();
            }catch (Exception e){}
        }
        return scrollIds;
    }
    
    /**
     * Matches by identity hash instead of equals, so only the view object recorded on the current
     * state counts; returns false when nothing is current.
     */
    private boolean isCurrentView(View view){
        if(currentState != null && currentState.getIdentity() == System.identityHashCode(view)){
            return true;
        }
        return false;
    }

}
