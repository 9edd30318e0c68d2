/*
 * Read-only carrier for a Dialog and its tag; neither value is checked for null here.
 */
package io.draveza.service.main.message;

import android.app.Dialog;

/**
 * A dialog shown as a screen, with the tag it was given.
 */
public class DialogEvent {

    private Dialog dialog;
    private String tag;

    public DialogEvent(Dialog dialog, String tag) {
        this.dialog = dialog;
        this.tag = tag;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public String getTag() {
        return tag;
    }
}
