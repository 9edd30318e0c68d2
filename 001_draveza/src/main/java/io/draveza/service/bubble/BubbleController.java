/*
 * Owns one View with an oval background and adds it to, or removes it from, the WindowManager as
 * an overlay window. The shown flag guards both directions, so repeated show or hide calls do
 * nothing instead of adding the view twice or removing a view that is not there. setMode only
 * recolours the shared GradientDrawable, so it works whether or not the bubble is on screen.
 */
package io.draveza.service.bubble;

import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import io.draveza.service.BubbleSettings;
import io.draveza.service.DravezaService;

/**
 * The floating bubble of the bubble service, a small round window. Runs on the service's looper:
 * show adds it (unless hide-UI is on), hide removes it, setMode changes what it shows (3 is the
 * survey mode) and destroy removes all.
 */
public class BubbleController {

    private static final int MODE_SURVEY = 3;

    private final WindowManager windowManager;
    private final View bubble;
    private final GradientDrawable shape;
    private boolean shown;

    public BubbleController(WindowManager windowManager, DravezaService service) {
        this.windowManager = windowManager;
        this.shape = new GradientDrawable();
        this.shape.setShape(GradientDrawable.OVAL);
        this.bubble = new View(service);
        this.bubble.setBackground(shape);
        // Sets the default colour before the bubble is ever shown.
        setMode(0);
    }

    public void show() {
        // The hide-UI flag is read only here, so turning it on later does not remove a bubble that
        // is already shown.
        if (shown || BubbleSettings.getInstance().isHideUi()) {
            return;
        }
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // 48 dp converted to pixels: at density 2.0 the window is 96 by 96.
        int size = (int) (48 * bubble.getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(bubble, params);
        shown = true;
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(bubble);
            shown = false;
        }
    }

    public void setMode(int mode) {
        // A solid placeholder shape; the survey mode shows it in another colour.
        shape.setColor(mode == MODE_SURVEY ? 0xFFFF9800 : 0xFF3F51B5);
    }

    public void destroy() {
        hide();
    }
}
