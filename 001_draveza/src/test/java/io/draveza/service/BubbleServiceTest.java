/*
 * Creates the bubble service directly and sends it Intents through startCommand. It observes the
 * results through Robolectric's window manager shadow: how many views were added and the colour of
 * the bubble's GradientDrawable. Every effect is polled with waitFor rather than asserted at once.
 */
package io.draveza.service;

import static io.draveza.example.older.ExampleRun.waitFor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;

import io.draveza.example.older.ExampleRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The bubble service's Intents: NOHIDEUI, VIEW show and hide, SETMODE, SHOWSURVEY. */
@RunWith(RobolectricTestRunner.class)
public class BubbleServiceTest {
    static final int SURVEY_COLOUR = 0xFFFF9800;
    ServiceController<DravezaService> service;
    ShadowWindowManagerImpl windows;

    @Test
    public void intentsShowHideAndSwitchTheBubble() throws Exception {
        ExampleRun.playSystem();
        service = Robolectric.buildService(DravezaService.class).create();
        windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));

        // Hide-UI is switched on first, so the NOHIDEUI Intent has to clear it before VIEW can add
        // the bubble.
        BubbleSettings.getInstance().setHideUi(true);
        send(new Intent().putExtra("oper", "NOHIDEUI"));
        send(new Intent().putExtra("oper", "VIEW").putExtra("what", 1));
        waitFor(() -> windows.getViews().size() == 1);

        // code 3 selects the survey mode, the same value as MODE_SURVEY in BubbleController; code
        // 0 brings back the default colour.
        send(new Intent().putExtra("oper", "SETMODE").putExtra("what", 4).putExtra("code", 3));
        waitFor(() -> colour() == SURVEY_COLOUR);
        send(new Intent().putExtra("oper", "SETMODE").putExtra("what", 4).putExtra("code", 0));
        waitFor(() -> colour() != SURVEY_COLOUR);
        String survey = "{\"id\":4,\"title\":\"How was it?\",\"type\":2,\"choices\":[{\"id\":1,\"content\":\"Good\"}]}";
        // The mode was reset to 0 just before, so SHOWSURVEY has to switch to the survey colour by
        // itself.
        send(new Intent().putExtra("oper", "SHOWSURVEY").putExtra("what", 3).putExtra("arg1", survey).putExtra("arg2", "[" + survey + "]"));
        waitFor(() -> colour() == SURVEY_COLOUR);

        send(new Intent().putExtra("oper", "VIEW").putExtra("what", 2));
        waitFor(() -> windows.getViews().isEmpty());
    }

    void send(Intent intent) {
        service.withIntent(intent).startCommand(0, 1);
    }

    int colour() {
        // Reads the background of the first added window, so it holds only while the bubble is
        // shown.
        return ((GradientDrawable) windows.getViews().get(0).getBackground()).getColor().getDefaultColor();
    }
}
