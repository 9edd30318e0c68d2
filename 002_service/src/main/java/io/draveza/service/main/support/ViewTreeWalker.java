package io.draveza.service.main.support;

import android.view.View;
import android.view.ViewGroup;

public class ViewTreeWalker {

    public interface ViewVisitor {
        public void visit(View v, int depth);
    }
    private final ViewVisitor visitor;
    
    private ViewTreeWalker(ViewVisitor visitor) {
        this.visitor = visitor;
    }

    public static ViewTreeWalker create(ViewVisitor visitor) {
        return new ViewTreeWalker(visitor);
    }

    /**
     * Visits each non-null child, then descends into child groups; the parent itself is never
     * visited. A NullPointerException from the visitor is printed and the walk continues.
     */
    public void walk(final ViewGroup parentView, int depth) {
        if(parentView == null) {
            return;
        }

        int count = parentView.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = parentView.getChildAt(i);
            if(child != null) {
                try {
                    visitor.visit(child, depth);
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }
                if(child instanceof ViewGroup) {
                    walk((ViewGroup)child, depth + 1);
                }
            }
        }
    }
}
