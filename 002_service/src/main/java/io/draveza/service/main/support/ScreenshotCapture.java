package io.draveza.service.main.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.helper.ScreenManager;
import io.draveza.service.main.helper.ScrollTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Process-wide singleton that owns at most one current capture thread.
 */
public class ScreenshotCapture {
    
    private ScrollCaptureThread scrollThread;
    
    private ScreenshotCapture() {}
    
    private static class InstanceHolder {
        private static final ScreenshotCapture instance = new ScreenshotCapture();
    }
    
    public static ScreenshotCapture getInstance() {
        return InstanceHolder.instance;
    }
    
    /**
     * The previous thread is only asked to stop through its flag. It ends at its next check of
     * running, not immediately.
     */
    public void startCapture() {
        if(scrollThread != null) {
            scrollThread.running = false;
        }
        scrollThread = new ScrollCaptureThread();
        scrollThread.start();
    }
    
    
    /**
     * Writes JPEG at quality 100. Failures are printed, and the stream is closed in finally either
     * way.
     */
    private static void saveBitmap(Bitmap bitmap, String imagePath) {
        FileOutputStream fos = null;
        File imageFile = new File(imagePath);
        try {
            imageFile.createNewFile();
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    

    /**
     * Returns null without a context, and callers then skip saving. For example, index 2 gives
     * "test2.jpg" in the app's internal files directory.
     */
    private static String screenshotPath(int index) {
        Context context = ScreenManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), "test" + index + ".jpg").getPath();
    }

    /**
     * Returns null, after reporting, if the dialog has no window.
     */
    public static ViewGroup findDialogRoot(Dialog dialog) {
        ViewGroup view = null;
        try {
            view = (ViewGroup) dialog.getWindow().getDecorView();
        }catch (Exception ex) {
            ErrorReporter.reportException("setViewGroup", ex);
        }
        return view;
    }

    /**
     * Only an Activity yields a root view. Other contexts are reported and give null, and the
     * content view's root is used if the decor view is null.
     */
    public static ViewGroup findActivityRoot(Context context) {
        ViewGroup root = null;
        try {
            if(context instanceof Activity) {
                Activity activity = (Activity)context;
                root = (ViewGroup)activity.getWindow().getDecorView();
                if (root == null) {
                    View content = activity.findViewById(android.R.id.content);
                    root = (ViewGroup)content.getRootView();
                }
            } else {
                ErrorReporter.reportException("getViewGroup2", new Exception("not context : " + context.getClass().getCanonicalName()));
            }
        }catch (Exception ex) {
            ErrorReporter.reportException("getViewGroup", ex);
        }
        return root;
    }
    
    
    
    /**
     * Timing: scroll to the top, wait initialDelayMs, then post one capture-and-scroll step every
     * captureIntervalMs. Each scroll lasts scrollDurationMs, which is shorter than the interval,
     * so it settles before the next capture.
     */
    private static class ScrollCaptureThread extends Thread {
        
        private final int scrollDurationMs = 1000;
        private final int captureIntervalMs = 3000;
        private final int initialDelayMs = 5000;
        
        private final int maxShots = 10;
        private volatile int shotIndex = 0;
        
        private volatile boolean running = true;
        
        @Override
        public void run() {
            super.run();
            try {
                
                Object scrollView = ScrollTracker.getInstance().getScrollView();
                if(scrollView != null) {
                    // The window ignores touches during capture so user scrolling cannot shift
                    // frames. Both capture methods catch their own exceptions, so touches are
                    // restored after either returns.
                    setTouchControl(true);
                    
                    if(scrollView instanceof ListView) {
                        captureListView((ListView)scrollView);
                    } else if(scrollView instanceof RecyclerView) {
                        captureRecyclerView((RecyclerView)scrollView);
                    }
                    
                    setTouchControl(false);
                }
            } catch (Exception e) {
                ErrorReporter.reportException("getScrollScreenShot", e);
            }
        }
        
        public void captureListView(final ListView listView) {
            try {
                SessionManager.getInstance().logEvent("SCROLL_SCREEN", "START");
                final int padding = listView.getPaddingTop();
                final int margin = ((ViewGroup.MarginLayoutParams)listView.getLayoutParams()).topMargin;

                final int screenHeight = SessionManager.getInstance().screenHeight;

                int[] currentLocation = new int[2];
                listView.getLocationOnScreen(currentLocation);
                final int[] location = currentLocation;
                final int[] endLocation = new int[2];
                
                final int[] anchorView = new int[2];
                
                shotIndex = 0;
                
                String currentKey = ScreenManager.getInstance().getCurrentScreenKey();
                
                // smoothScrollToPositionFromTop needs API 11. Older versions start from the
                // current position with no initial delay.
                if(Build.VERSION.SDK_INT >= 11) {
                    listView.smoothScrollToPositionFromTop(0, 0);
                    Thread.sleep(initialDelayMs);
                }
                
                while (running) {
                    // Capture stops as soon as the current screen key changes, so shots never mix
                    // two screens.
                    if(currentKey.equals(ScreenManager.getInstance().getCurrentScreenKey())) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap is taken before smoothScrollBy, so each shot shows
                                // the page as it was before this step's scroll.
                                listView.setDrawingCacheEnabled(true);
                                listView.buildDrawingCache();
                                Bitmap tempBitmap = listView.getDrawingCache();

                                // Scrolling one visible height minus top padding makes the next
                                // page start where this one ended.
                                listView.smoothScrollBy(listView.getHeight() - padding, scrollDurationMs);

                                // On the last page, anchorView holds the previous shot's last
                                // child position and how much of it showed. They locate the top of
                                // content not yet captured. Example: screenHeight 1400, list top
                                // 200, delta 600 gives footerHeight 600. With height 1000 the crop
                                // starts at y 400.
                                if(listView.getAdapter().getCount()-1 == listView.getLastVisiblePosition()) {
                                    int anchorLocationDelta = AppUtils.getListItemView(anchorView[0], listView).getTop() + anchorView[1] - margin;
                                    int footerHeight = screenHeight - location[1] - anchorLocationDelta;
                                    // Crops only when the start row and the height are positive;
                                    // otherwise the whole bitmap is saved.
                                    if (listView.getHeight() - footerHeight > 0 && footerHeight > 0) {
                                        tempBitmap = Bitmap.createBitmap(tempBitmap, 0, (listView.getHeight() - footerHeight), listView.getWidth(), footerHeight);
                                    }
                                    // Set on the UI thread, this ends the worker loop after its
                                    // current sleep.
                                    running = false;
                                } else {
                                    View lastChildView = listView.getChildAt(listView.getChildCount() - 1);
                                    lastChildView.getLocationOnScreen(endLocation);

                                    // This is the visible height of the last child. For example,
                                    // list top 200, height 1000 and child top 1100 give 100. A
                                    // fully visible child resets it to 0.
                                    anchorView[1] = location[1] + listView.getHeight() - endLocation[1];

                                    if (anchorView[1] == lastChildView.getHeight()) {
                                        anchorView[1] = 0;
                                    }

                                    anchorView[0] = listView.getPositionForView(lastChildView);

                                }

                                String imagePath = screenshotPath(shotIndex);
                                if (imagePath != null) {
                                    saveBitmap(tempBitmap, imagePath);
                                }
                                listView.setDrawingCacheEnabled(false);

                                SessionManager.getInstance().logEvent("SCROLL_SCREEN", (shotIndex+1)+"장 수집 완료!");
                            }
                        });
                        
                        // The sleep gives the posted step time to run and its scroll time to
                        // finish before the next post.
                        Thread.sleep(captureIntervalMs);
                        // stops once maxShots steps have been posted
                        if(++shotIndex == maxShots) {
                            running = false;
                        }
                        
                    } else {
                        running = false;
                    }
                }
            } catch (Exception e) {
                ErrorReporter.reportException("getListViewScreenShot", e);
            }
        }
        
        /**
         * Same procedure as the ListView capture, without the screen-key check. It assumes a
         * LinearLayoutManager.
         */
        public void captureRecyclerView(final RecyclerView recyclerView) {
            try {
                SessionManager.getInstance().logEvent("SCROLL_SCREEN", "START");
                final int padding = recyclerView.getPaddingTop();
                final int margin = ((ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams()).topMargin;

                final int screenHeight = SessionManager.getInstance().screenHeight;
                int[] currentLocation = new int[2];
                recyclerView.getLocationOnScreen(currentLocation);
                final int[] location = currentLocation;
                final int[] endLocation = new int[2];
                
                final int[] anchorView = new int[2];
                
                shotIndex = 0;
                
                recyclerView.smoothScrollToPosition(0);
                Thread.sleep(initialDelayMs);
                
                while (running) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setDrawingCacheEnabled(true);
                            recyclerView.buildDrawingCache();
                            Bitmap tempBitmap = recyclerView.getDrawingCache();

                            recyclerView.smoothScrollBy(0, recyclerView.getHeight()-padding);

                            if(recyclerView.getAdapter().getItemCount()-1 == ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition()) {

                                View anchor = recyclerView.getLayoutManager().findViewByPosition(anchorView[0]);
                                int anchorLocationDelta = anchor.getTop() + anchorView[1] - margin;

                                int footerHeight = screenHeight - location[1] - anchorLocationDelta;
                                // As for a ListView, the whole bitmap is saved unless the crop fits.
                                if (recyclerView.getHeight() - footerHeight > 0 && footerHeight > 0) {
                                    tempBitmap = Bitmap.createBitmap(tempBitmap, 0, (recyclerView.getHeight() - footerHeight), recyclerView.getWidth(), footerHeight);
                                }

                                running = false;
                            } else {
                                View lastChildView = recyclerView.getChildAt(recyclerView.getChildCount()-1);
                                lastChildView.getLocationOnScreen(endLocation);

                                anchorView[1] = location[1] + recyclerView.getHeight() - endLocation[1];

                                if (anchorView[1] == lastChildView.getHeight()) {
                                    anchorView[1] = 0;
                                }

                                anchorView[0] = recyclerView.getLayoutManager().getPosition(lastChildView);
                            }

                            String imagePath = screenshotPath(shotIndex);
                            if (imagePath != null) {
                                saveBitmap(tempBitmap, imagePath);
                            }
                            recyclerView.setDrawingCacheEnabled(false);

                            SessionManager.getInstance().logEvent("SCROLL_SCREEN", (shotIndex+1)+"장 수집 완료!");
                        }
                    });
                    
                    
                    Thread.sleep(captureIntervalMs);
                    // stops once maxShots steps have been posted
                    if(++shotIndex == maxShots) {
                        running = false;
                    }
                }
            } catch (Exception e) {
                ErrorReporter.reportException("getListViewScreenShot", e);
            }
        }
        

        /**
         * Sets or clears FLAG_NOT_TOUCHABLE on the UI thread. Does nothing when the context is not
         * an Activity.
         */
        private void setTouchControl(final boolean enable) {
            try {
                final Context context = ScreenManager.getInstance().getContext();
                if(context != null && context instanceof Activity) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(enable) {
                                ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            } else {
                                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                        }
                    });
                }
            }catch (Exception ex) {
                ErrorReporter.reportException("setUserTouchControl", ex);
            }
        }
    }
    
    
}
