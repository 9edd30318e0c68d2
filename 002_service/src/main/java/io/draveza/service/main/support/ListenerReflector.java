package io.draveza.service.main.support;

import android.view.View;
import android.widget.AbsListView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads private framework fields by name through reflection. A lookup that fails is reported and
 * treated as no value.
 */
public class ListenerReflector {

    private static String[] clickListenerFields = {"mOnClickListener", "mOnTouchListener", "mOnLongClickListener"};
    private static String touchListenerField = "mOnTouchListener";
    private static String[] itemDataFields =  {"mItemData"};

    /**
     * True when ListenerInfo holds any click, touch or long-click listener. A null ListenerInfo
     * means none was ever set.
     */
    public static boolean hasListeners(View v) {
        boolean isClickable = false;
        try {
            Object listenerInfo = getViewField(v, "mListenerInfo");
            if(listenerInfo != null) {
                for (int i = 0; i < clickListenerFields.length; i++) {
                    Object fieldValue = getFieldValue(listenerInfo, clickListenerFields[i]);
                    if (fieldValue != null) {
                        isClickable = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("checkListener", e);
        }
        return isClickable;
    }
    
    public static boolean hasTouchListener(View v) {
        boolean isClickable = false;
        try {
            Object listenerInfo = getViewField(v, "mListenerInfo");
            if(listenerInfo != null) {
                Object fieldValue = getFieldValue(listenerInfo, touchListenerField);
                if (fieldValue != null) {
                    isClickable = true;
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("checkListener", e);
        }
        return isClickable;
    }

    public static View.AccessibilityDelegate findAccessibilityDelegate(View v) {
        View.AccessibilityDelegate delegate = null;
        try {
            // getMethod finds only public methods. Where none exists, null is returned without a
            // report.
            Method getDelegate =v.getClass().getMethod("getAccessibilityDelegate");
            delegate = (View.AccessibilityDelegate) getDelegate.invoke(v);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return delegate;
    }

    public static AbsListView.OnScrollListener getScrollListener(Object listView) {

        AbsListView.OnScrollListener listener = null;

        try {
            // The field is looked up on AbsListView itself, because getDeclaredField on a subclass
            // does not see inherited fields.
            Class viewClass = Class.forName("android.widget.AbsListView");
            Field field = viewClass.getDeclaredField("mOnScrollListener");
            field.setAccessible(true);
            listener = (AbsListView.OnScrollListener) field.get(listView);

        } catch (NoSuchFieldException e) {
            ErrorReporter.reportException("getScrollChangeListener no such", e);
        } catch (Exception e) {
            ErrorReporter.reportException("getScrollChangeListener", e);
        }
        return listener;
    }

    /**
     * Returns "" when no field yields data. If several fields are non-null, the last one wins.
     */
    public static String getMenuItemTitle(Object menuItem) {
        String menuLabel = "";
        try {
            for(int i=0; i < itemDataFields.length; i++) {
                Object itemData = getFieldValue(menuItem, itemDataFields[i]);
                if(itemData != null) {
                    menuLabel = itemData.toString();
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getMenuItemTitle", e);
        }
        return menuLabel;
    }

    /**
     * True only when the support ViewPager class loads and exposes addOnPageChangeListener. A
     * missing class gives false.
     */
    public static boolean hasViewPagerPageListener() {
        try {
            long time = System.nanoTime();
            Class cls = Class.forName("android.support.v4.view.ViewPager");
            Method[] methods = cls.getMethods();
            for(int i=0; i<methods.length; i++) {
                Method method = methods[i];
                if(method.getName().equals("addOnPageChangeListener")) {
                    AppUtils.formatMillis(System.nanoTime() - time);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks the field up on View, because getDeclaredField on v's own subclass would miss it.
     */
    private static Object getViewField(View v, String field) {
        Object fieldValue = null;
        try {
            Class viewClass = Class.forName("android.view.View");
            Field viewField = viewClass.getDeclaredField(field);
            viewField.setAccessible(true);
            fieldValue = viewField.get(v);

        } catch (Exception e) {
            ErrorReporter.reportException("getViewFieldObject", e);
        }
        return fieldValue;
    }

    /**
     * Searches only the object's runtime class. A field declared on a superclass is not found and
     * gives null with a report.
     */
    private static Object getFieldValue(Object object, String field) {
        Object fieldValue = null;
        try {
            Field f =  object.getClass().getDeclaredField(field);
            f.setAccessible(true);
            fieldValue = f.get(object);
        } catch (Exception e) {
            ErrorReporter.reportException("getFieldObject", e);
        }
        return fieldValue;
    }
}
