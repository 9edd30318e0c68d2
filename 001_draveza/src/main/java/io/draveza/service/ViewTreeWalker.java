/*
 * Walks a view hierarchy depth-first and calls the visitor on every descendant of the given
 * container, each parent before its children; the container itself is not visited.
 */
package io.draveza.service;

import android.view.View;
import android.view.ViewGroup;

public class ViewTreeWalker {
    private final ViewVisitor listener;

    private ViewTreeWalker(ViewVisitor listener) {
        this.listener = listener;
    }

    public static ViewTreeWalker create(ViewVisitor listener) {
        return new ViewTreeWalker(listener);
    }

    public void walk(final ViewGroup container) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);

            listener.visit(child);

            if (child instanceof ViewGroup) {
                // Recursion depth equals the nesting depth of the view tree.
                walk((ViewGroup) child);
            }
        }
    }

    public interface ViewVisitor {
        void visit(View view);
    }
}
