/*
 * Shows a draggable floating overlay button that opens a small white menu with three items: one
 * toggles a DebugPanelView info window, one sends event 21 and one sends event 22. showDebugScreen
 * builds everything once through initialize and initMenu, which need API 16 or higher and the
 * overlay permission, and then adds the button window. The sub menu window is added hidden at
 * build time, and the button's listener shows and places it. All views and layout params live in
 * this singleton and are reused across show and hide, and updateDebugStatus posts refreshes of the
 * panel and the item colors to those views.
 */
package io.draveza.service.main.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.message.ScreenModel;
import io.draveza.service.main.support.ErrorReporter;
import io.draveza.service.main.ui.DebugPanelView;
import io.draveza.service.main.ui.DraggableHomeView;
import io.draveza.service.main.ui.ShapeView;

public class DebugManager {
    /**
     * Screen position of the action icon. checkDirActionIcon fills it and showSubMenu reads it
     * right after; index 1 is the y used to place the sub menu.
     */
    private int[] location;
    /**
     * Window params of the sub menu. initMenu creates them once, and showSubMenu changes them in
     * place before each updateViewLayout.
     */
    WindowManager.LayoutParams subMenuParams;

    private WindowManager windowManager;

    private DraggableHomeView floatingMenu;

    private LinearLayout subMenu;
    private LinearLayout infoItem;
    private LinearLayout recordItem;
    private LinearLayout screenItem;
    private DebugPanelView textSpace;

    private ShapeView actionIcon;
    private ShapeView recordIcon;
    private ShapeView screenIcon;
    private TextView recordLabel;
    private TextView screenLabel;

    /**
     * Only a successful initMenu sets this. While it is false, initialize retries the whole build
     * on the next call and hideDebugScreen does nothing.
     */
    private boolean initialized = false;
    private DisplayMetrics metrics;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization runs that creation once, even across threads.
     */
    private static class DebugManagerHolder {
        private static final DebugManager INSTANCE = new DebugManager();
    }

    public static DebugManager getInstance() {
        return DebugManagerHolder.INSTANCE;
    }

    private DebugManager() {
    }

    /**
     * Builds the overlay views on the first call that has permission and returns whether the build
     * has succeeded, now or earlier. Without permission the settings screen is opened and false is
     * returned, so a later call tries again. An exception is reported and leaves the flag as it
     * was.
     */
    private boolean initialize() {
        try {
            // SDK_INT above 15 means API 16 or higher, which matches the log message below.
            if (Build.VERSION.SDK_INT > 15) {
                if (!initialized) {
                    Context context = DravezaSdk.getInstance().getContext();
                    if (checkDrawOverlayPermission(context)) {
                        // This runs before any view is built, so it runs on every attempt that
                        // passes the permission check, including one whose initMenu then fails.
                        SessionManager.getInstance().markSending();
                        LinearLayout.LayoutParams params;
                        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        metrics = context.getResources().getDisplayMetrics();

                        // homeViewListener is set by a field initializer, so it is already
                        // non-null when this runs.
                        floatingMenu = new DraggableHomeView(context, homeViewListener);
                        // The same MATCH_PARENT params object is given to both the floating menu
                        // and the sub menu.
                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        floatingMenu.setLayoutParams(params);
                        floatingMenu.setOrientation(LinearLayout.VERTICAL);

                        subMenu = new LinearLayout(context);
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setCornerRadius(20f);
                        gradientDrawable.setColor(Color.WHITE);
                        subMenu.setBackground(gradientDrawable);
                        subMenu.setLayoutParams(params);
                        subMenu.setOrientation(LinearLayout.VERTICAL);
                        subMenu.setGravity(Gravity.CENTER);

                        // initMenu creates textSpace and adds the sub menu window. Later calls
                        // skip this block only when it returned true.
                        initialized = initMenu(context);
                    }
                }
            }
            else {
                Log.e("DravezaLog", "You can use the feature when API level is 16 or higher.");
            }
        }
        catch (Exception e) {
            ErrorReporter.reportException("debugManager init", e);
        }
        return initialized;
    }

    /**
     * Can be called repeatedly. After the first success initialize just returns true, and the
     * attach check keeps the button window from being added twice, for example after onLongPress
     * removed it.
     */
    public void showDebugScreen() {
        try {
            if (initialize()) {
                if (this.floatingMenu != null) {
                    if (!ViewCompat.isAttachedToWindow(this.floatingMenu)) {
                        this.windowManager.addView(this.floatingMenu, this.floatingMenu.getParams());
                    }
                }
            }
        }
        catch (Exception e) {
            ErrorReporter.reportException("debugManager showDebugScreen", e);
        }
    }

    /**
     * Removes the button window and the info window and hides the sub menu. The sub menu window
     * itself stays added and is only set to GONE, so showing again needs no rebuild.
     */
    public void hideDebugScreen() {
        try {
            if (initialized) {
                if (this.floatingMenu != null && ViewCompat.isAttachedToWindow(this.floatingMenu)) {
                    this.windowManager.removeViewImmediate(this.floatingMenu);
                }
                hideSubMenu();
                hideTextSpace();
            }
        }
        catch (Exception e) {
            ErrorReporter.reportException("debugManager hideDebugScreen", e);
        }
    }

    /**
     * Refreshes the info panel and the sub menu from the current screen and does nothing when
     * there is none. Each update is posted to its view and runs only if that view was attached
     * when this method checked.
     */
    public void updateDebugStatus() {
        try {
            final ScreenModel screenModel = ScreenManager.getInstance().getCurrentScreen();
            if (screenModel != null) {
                if (this.textSpace != null) {
                    if (ViewCompat.isAttachedToWindow(this.textSpace)) {
                        // Posting runs the writes on the thread that owns textSpace. screenModel
                        // is final and captured, so the panel shows the screen that was current
                        // when this method ran.
                        this.textSpace.post(new Runnable() {
                            @Override
                            public void run() {
                                textSpace.writeScreenName(screenModel.getUniqueKey());

                                // A screen that ScreenManager still reports as new shows as not
                                // collected; any other screen shows as collected.
                                if (ScreenManager.getInstance().isNewScreen(screenModel.getScreenId())) {
                                    textSpace.setIsScreenCollection(false);
                                } else {
                                    textSpace.setIsScreenCollection(true);
                                }
                            }
                        });
                    }
                }

                if (this.subMenu != null) {
                    if (ViewCompat.isAttachedToWindow(this.subMenu)) {
                        subMenu.post(new Runnable() {
                            @Override
                            public void run() {

                                // Same color rule as in initMenu: #515151 when a scroll view is
                                // present and #bebebe when not, so the screen item's look follows
                                // the current screen.
                                if (ScrollTracker.getInstance().hasScrollView()) {
                                    screenIcon.setColor(Color.parseColor("#515151"));
                                    screenLabel.setTextColor(Color.parseColor("#515151"));
                                    screenIcon.invalidate();
                                }
                                else {
                                    screenIcon.setColor(Color.parseColor("#bebebe"));
                                    screenLabel.setTextColor(Color.parseColor("#bebebe"));
                                    screenIcon.invalidate();
                                }

                                // Re-enables the record item that its click listener disabled and
                                // puts back the label set in initMenu; an item with no listener
                                // keeps its inert look.
                                if (SessionManager.getInstance().hasPhoneAspectRatio()) {
                                    recordItem.setClickable(true);
                                    recordIcon.setColor(Color.parseColor("#30A0ff"));
                                    recordLabel.setText("일반화면\n수집");
                                    recordIcon.invalidate();
                                }
                            }
                        });
                    }
                }
            }
        }
        catch (Exception e) {
            ErrorReporter.reportException("debugManager updateDebugStatus", e);
        }
    }

    /**
     * Builds the button icon and the three sub menu items, wires their click listeners, creates
     * textSpace and adds the hidden sub menu window. After reporting any exception it returns
     * false, which leaves initialize unfinished.
     */
    private boolean initMenu(Context context) {
        try {
            LinearLayout.LayoutParams params;
            actionIcon = new ShapeView(context);
            // Shape type 1 is the closed button look; onOpen switches it to 2 and onClose back to
            // 1.
            actionIcon.setShapeType(1);
            actionIcon.setSize(50f);
            actionIcon.setColor(Color.BLACK);

            // params is shared by the action icon and the three item containers, and itemLayout by
            // the item icons.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            actionIcon.setLayoutParams(params);

            //INFO ON/OFF
            LinearLayout.LayoutParams itemLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayout.gravity = Gravity.CENTER;

            this.infoItem = new LinearLayout(context);
            this.infoItem.setOrientation(LinearLayout.VERTICAL);
            this.infoItem.setLayoutParams(params);

            final ShapeView infoIcon = new ShapeView(context);
            infoIcon.setLayoutParams(itemLayout);

            infoIcon.setShapeType(3);
            infoIcon.setColor(Color.parseColor("#bebebe"));
            infoIcon.setSize(40f);

            final TextView infoLabel;
            infoLabel = new TextView(context);
            infoLabel.setText("정보 Off");
            infoItem.addView(infoIcon);
            infoItem.addView(infoLabel);

            infoLabel.setGravity(Gravity.CENTER);
            infoLabel.setTextColor( Color.BLACK );
            infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            // Toggles the info window. If it is attached, a click removes it; otherwise the click
            // writes the current screen key and adds it. textSpace is read at click time, after
            // the assignment further down in this method has run.
            infoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewCompat.isAttachedToWindow(textSpace)) {
                        windowManager.removeViewImmediate(textSpace);
                        infoLabel.setText("정보 Off");
                        infoIcon.setColor(Color.parseColor("#bebebe"));
                        infoLabel.setTextColor(Color.BLACK);
                        infoIcon.invalidate();
                    } else {
                        textSpace.writeScreenName(ScreenManager.getInstance().getCurrentScreenKey());
                        windowManager.addView(textSpace, textSpace.getParams());
                        infoLabel.setText("정보 On");
                        infoLabel.setTextColor(Color.parseColor("#30A0ff"));
                        infoIcon.setColor(Color.parseColor("#30A0ff"));
                        infoIcon.invalidate();
                    }
                }
            });

            //RECORD
            this.recordItem = new LinearLayout(context);
            this.recordItem.setOrientation(LinearLayout.VERTICAL);
            this.recordItem.setLayoutParams(params);

            this.recordIcon = new ShapeView(context);
            this.recordIcon.setLayoutParams(itemLayout);
            this.recordIcon.setShapeType(4);
            this.recordIcon.setSize(40f);
            this.recordIcon.setColor(Color.parseColor("#30A0ff"));

            this.recordLabel = new TextView(context);
            this.recordLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            this.recordLabel.setText("일반화면\n수집");
            this.recordLabel.setTextColor( Color.BLACK );
            this.recordLabel.setGravity(Gravity.CENTER);

            this.recordItem.addView(this.recordIcon);
            this.recordItem.addView(this.recordLabel);

            // The aspect ratio is read once here. When the check fails, the record item never gets
            // a click listener.
            if (SessionManager.getInstance().hasPhoneAspectRatio()) {
                recordItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are disabled first, so a second tap does nothing.
                        // updateDebugStatus turns clicking back on when it next runs with the
                        // aspect ratio check passing.
                        recordItem.setClickable(false);
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                DebugManager.this.recordIcon.setColor(Color.parseColor("#bebebe"));
                                DebugManager.this.recordLabel.setText("스크린샷\n수집중");
                                DebugManager.this.recordIcon.invalidate();
                            }
                        });
                        // Event 21 is sent on every accepted click. The grey in-progress look was
                        // only posted, so it appears after this handler returns.
                        DravezaSdk.getInstance().sendEvent(21);
                    }
                });
            }
            else {
                this.recordIcon.setColor(Color.parseColor("#bebebe"));
                this.recordLabel.setText("스크린샷\n수집중");
            }

            //SCREEN
            this.screenItem = new LinearLayout(context);
            this.screenItem.setOrientation(LinearLayout.VERTICAL);
            this.screenItem.setLayoutParams(params);

            this.screenIcon = new ShapeView(context);
            this.screenIcon.setLayoutParams(itemLayout);
            this.screenIcon.setShapeType(4);
            this.screenIcon.setSize(40f);

            this.screenLabel = new TextView(context);
            this.screenLabel.setText("스크롤\n화면 수집");
            this.screenLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            this.screenLabel.setTextColor( Color.BLACK );
            this.screenLabel.setGravity(Gravity.CENTER);

            this.screenItem.addView(this.screenIcon);
            this.screenItem.addView(this.screenLabel);

            this.screenItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scroll view is checked at click time, so while the item is greyed a
                    // click sends nothing.
                    if (ScrollTracker.getInstance().hasScrollView()) {
                        DravezaSdk.getInstance().sendEvent(22);
                    }
                }
            });

            // Sets the screen item's first color; updateDebugStatus applies the same rule later.
            if (ScrollTracker.getInstance().hasScrollView()) {
                this.screenIcon.setColor(Color.parseColor("#515151"));
                this.screenLabel.setTextColor(Color.parseColor("#515151"));
            }
            else {
                this.screenIcon.setColor(Color.parseColor("#bebebe"));
                this.screenLabel.setTextColor(Color.parseColor("#bebebe"));
            }

            // Created here but not added to any window; the info item's click adds and removes it.
            this.textSpace = new DebugPanelView(context);

            this.subMenu.addView(this.infoItem);
            this.subMenu.addView(this.recordItem);
            this.subMenu.addView(this.screenItem);
            // The sub menu starts hidden. onOpen makes it visible, and onClose or hideDebugScreen
            // sets it back to GONE.
            this.subMenu.setVisibility(View.GONE);

            // The floating button holds only the action icon; the three items live in the separate
            // sub menu window.
            this.floatingMenu.addView(this.actionIcon);

            // Overlay windows need the overlay permission that initialize checked first. From API 26
            // TYPE_APPLICATION_OVERLAY is the only overlay type an app may add.
            this.subMenuParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // With TOP|LEFT gravity, the x and y set in showSubMenu are offsets from the top-left
            // corner.
            this.subMenuParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Width is 55dp converted to pixels, for example 110 at density 2.0; the cast drops
            // any fraction.
            this.subMenuParams.width = (int) (55 * this.metrics.density);

            // The sub menu window is added once here; after that it is only moved with
            // updateViewLayout.
            this.windowManager.addView(this.subMenu, this.subMenuParams);
            return true;
        }
        catch(Exception e) {
            ErrorReporter.reportException("debugManager initMenu", e);
            return false;
        }
    }

    /**
     * Removes the info window only if it is attached, so calling this while the panel is off does
     * nothing.
     */
    private void hideTextSpace() {
        try {
            if (ViewCompat.isAttachedToWindow(this.textSpace)) {
                this.windowManager.removeView(this.textSpace);
            }
        }
        catch(Exception e) {
            ErrorReporter.reportException("debugManager hideTextSpace", e);
        }
    }

    /**
     * Callbacks from the draggable button. Open and close show or hide the sub menu and swap the
     * icon shape, a drag applies the button's new params to its window, and a long press removes
     * the button window.
     */
    private DraggableHomeView.HomeViewListener homeViewListener = new DraggableHomeView.HomeViewListener() {
        @Override
        public void onOpen() {
            try {
                showSubMenu();
                actionIcon.setShapeType(2);
                actionIcon.invalidate();
            }
            catch(Exception e) {
                ErrorReporter.reportException("debugManager onShowSubItem", e);
            }
        }

        @Override
        public void onClose() {
            try {
                hideSubMenu();
                actionIcon.setShapeType(1);
                actionIcon.invalidate();
            }
            catch(Exception e) {
                ErrorReporter.reportException("debugManager onHideSubItem", e);
            }
        }

        @Override
        public void onPositionChanged() {
            // Applies the button's current params to its window after each position change.
            windowManager.updateViewLayout(floatingMenu, floatingMenu.getParams());
        }

        @Override
        public void onLongPress() {
            // Removes only the button window; showDebugScreen can add it back because it checks
            // attachment first.
            windowManager.removeViewImmediate(floatingMenu);
        }
    };

    // true when there is room above the given view to show the sub menu
    private boolean checkDirActionIcon(View view) {
        try {
            // The needed height is the sub menu's measured height plus 50dp for the button and a
            // 10dp gap. Example at density 2.0 with a 300px menu: 300 + 100 + 20 = 420, so an icon
            // whose top is at y 420 or less gets the menu below it.
            int expectHeight = this.subMenu.getMeasuredHeight() + (int) (50 * metrics.density) + (int) (10 * metrics.density);
            this.location = new int[2];
            // Stores the icon position in the location field, which showSubMenu reads next, so
            // this call must come before those reads.
            view.getLocationOnScreen(this.location);

            if (this.location[1] <= expectHeight) {
                return false;
            }
            return true;
        }
        catch(Exception e) {
            ErrorReporter.reportException("debugManager checkDirActionIcon", e);
            return false;
        }
    }

    /**
     * Places the sub menu above the button when checkDirActionIcon finds room and below it
     * otherwise, using the button's x in both cases.
     */
    private void showSubMenu() {
        try {
            int standardHeight = (int) (50 * this.metrics.density);
            if (checkDirActionIcon(this.actionIcon)) {
                this.subMenuParams.x = (this.floatingMenu.getParams().x);
                // A measured height of 0 means the menu has not been laid out yet, so a fixed
                // 164dp is used as its height.
                if (this.subMenu.getMeasuredHeight() == 0) {
                    // Example at density 2.0 with the icon at y 800: 800 - 328 - 100 - 20 = 352.
                    this.subMenuParams.y = (this.location[1] - ((int) (164 * this.metrics.density)) - standardHeight - (int) (10 * this.metrics.density));
                }
                else {
                    this.subMenuParams.y = (this.location[1] - this.subMenu.getMeasuredHeight() - standardHeight - (int) (10 * this.metrics.density));
                }
            }
            else {
                this.subMenuParams.x = (this.floatingMenu.getParams().x);
                // Below the button, y is the icon top plus 50dp and a 10dp gap, for example 800 +
                // 100 + 20 = 920 at density 2.0.
                this.subMenuParams.y = (this.location[1] + (int) (10 * this.metrics.density) + standardHeight);
            }
            this.subMenu.setVisibility(View.VISIBLE);

            this.windowManager.updateViewLayout(this.subMenu, this.subMenuParams);
        }
        catch(Exception e) {
            ErrorReporter.reportException("debugManager showSubMenu", e);
        }
    }

    private void hideSubMenu() {
        this.subMenu.setVisibility(View.GONE);
    }

    /**
     * Returns true when overlays may be drawn now; below API 23 (M) there is no runtime overlay
     * permission to check. When the permission is missing, it opens the system overlay settings
     * for this package and returns false, so the caller must call again once the user grants it.
     * An exception also returns false.
     */
    public boolean checkDrawOverlayPermission(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            if (Settings.canDrawOverlays(context)) {
                return true;
            }

            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return false;
        }
        catch(Exception e) {
            ErrorReporter.reportException("debugManager checkDrawOverlayPer", e);
        }
        return false;
    }
}
