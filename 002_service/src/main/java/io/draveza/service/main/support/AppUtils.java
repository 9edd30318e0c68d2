/*
 * Static helpers shared by the service: network-type codes, unit and time formatting, device-ID
 * hashing, swipe classification, bitmap scaling, file deletion and view lookup. Several depend on
 * process-wide state. dpToPx reads the density held by the SessionManager singleton, and
 * getSwipeDirection depends on it through dpToPx. getViewKey names views without a resource id
 * through getNoIdViewName only once the SessionManager reports it is configured. That name is
 * prefixed with a hash of the ScreenManager's current screen name, so the same view gets different
 * keys on different screens.
 */
package io.draveza.service.main.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.event.EventRecord;
import io.draveza.service.main.helper.ScreenManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public class AppUtils {
    private static final String logTag = AppUtils.class.getSimpleName();

    /**
     * Returns 3 when there is no active network or the lookup throws. Otherwise it returns 2 for
     * wifi, 4 for ethernet and 20 for any other type. Mobile or cellular returns 1, refined by
     * subtype to 5, 6 or 7; an unlisted subtype keeps 1.
     */
    public static int getNetworkType(Context context) {
        int nettype = 3;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null) {

                String netName = networkInfo.getTypeName().toLowerCase(Locale.US);

                if (netName.equals("wifi")) {
                    nettype = 2;
                } else if (netName.toLowerCase().equals("ethernet")) {
                    nettype = 4;
                } else if (netName.equals("mobile") || netName.equals("cellular")) {
                    nettype = 1;

                    netName = networkInfo.getSubtypeName().toLowerCase(Locale.US);

                    if (netName.equals("gsm") || netName.equals("gprs")
                            || netName.equals("edge")) {
                        nettype = 5;
                    } else if (netName.startsWith("cdma") || netName.equals("umts")
                            || netName.equals("1xrtt") || netName.equals("ehrpd")
                            || netName.equals("hsupa") || netName.equals("hsdpa")
                            || netName.equals("hspa")) {
                        nettype = 6;
                    } else if (netName.equals("lte") || netName.equals("umb")
                            || netName.equals("hspa+")) {
                        nettype = 7;
                    }
                } else {
                    nettype = 20;
                }
            }
        } catch (Exception e) {
            // A failing system-service lookup is assumed to come from the missing network-state
            // permission, so the log names that manifest entry.
            Log.e(logTag, "Please insert <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" /> into your AndroidManifest.xml.");
            ErrorReporter.reportException("getNetworkStat", e);
        }
        return nettype;
    }

    /**
     * Divides by one million, so the argument is taken as nanoseconds; for example, 2,500,000
     * gives "2.5ms".
     */
    public static String formatMillis(long nanotime) {
        return (nanotime / 1000000.0) + "ms";
    }

    public static int dpToPx(float dp) {
        float density = SessionManager.getInstance().density;
        // A density of -1 marks it as not yet known; 1 is then used, so dp equals px.
        if (density == -1.0f) {
            density = 1f;
        }

        // Truncates toward zero; for example, 10 dp at density 2.75 gives 27 px.
        int px = (int) (dp * (density));
        return px;
    }

    /**
     * For a view pager the screen name is dropped. Any orientation other than portrait counts as
     * landscape. Example: ("Main", "btn", portrait, false) gives "Main::btn::$PORTRAIT$"; ("Main",
     * "", landscape, false) gives "Main::$LANDSCAPE$".
     */
    public static String buildPageKey(String screenName, String viewKey, int orientation, boolean isViewPager) {
        String keyName = "";

        if (isViewPager) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                keyName = viewKey + "::" + "$PORTRAIT$";
            } else {
                keyName = viewKey + "::" + "$LANDSCAPE$";
            }
        } else {
            if (TextUtils.isEmpty(viewKey)) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    keyName = screenName + "::" + "$PORTRAIT$";
                } else {
                    keyName = screenName + "::" + "$LANDSCAPE$";
                }
            } else {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    keyName = screenName + "::" + viewKey + "::" + "$PORTRAIT$";
                } else {
                    keyName = screenName + "::" + viewKey + "::" + "$LANDSCAPE$";
                }
            }
        }

        return keyName;
    }

    public static boolean isTouchInView(float x, float y, View view) {
        try {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];

            // Strict comparisons exclude the border. A view at (100, 200) sized 50x40 matches only
            // when x is between 100 and 150 and y is between 200 and 240, exclusive.
            if ((x > viewX && x < (viewX + view.getWidth())) && (y > viewY && y < (viewY + view.getHeight()))) {
                Rect rect = new Rect();
                view.getDrawingRect(rect);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure, such as a null view, is treated as a miss rather than propagated.
            return false;
        }
    }

    /**
     * The offset is in milliseconds; integer division to minutes drops leftover seconds. Example:
     * -19,800,000 becomes -330 minutes, printed as "-05:30".
     */
    public static String formatUtcOffset(int offset) {

        char sign;

        offset = offset / 60000;

        if (offset < 0) {
            sign = '-';
            offset = -offset;
        } else {
            sign = '+';
        }

        return String.format("%c%02d:%02d", sign, offset / 60, offset % 60);
    }

    public static String getDeviceId(Context context) {
        String deviceid = "";

        try {
            deviceid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // A null ID, this one listed value, or an ID shorter than 15 characters triggers a
            // fallback built from build properties.
            if (deviceid == null || deviceid.toLowerCase().equals("9774d56d682e549c")
                    || deviceid.length() < 15) {
                // "35" followed by 13 single digits, each the length of a build field modulo 10,
                // gives 15 characters.
                String devIDShort = "35" +
                        (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                        (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                        (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                        (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                        (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                        (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                        (Build.USER.length() % 10); /* 13 digits */

                // Seeding with the string's hash makes the 64-bit random number repeat for
                // identical build properties, so the fallback ID is stable across calls.
                Random random = new Random(devIDShort.hashCode());
                deviceid = new BigInteger(64, random).toString(16);
            }
        } catch (Exception e) {
            // On failure the ID stays as the empty string; it is still hashed below together with
            // the model and release.
            ;
        }

        // Each result is a hash, so the raw ID is never returned; adding the model and OS release
        // changes the ID after an OS update.
        deviceid = sha1Hex(deviceid + Build.MODEL + Build.VERSION.RELEASE);

        return deviceid;
    }

    public static String sha1Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA");

            byte[] hash = digest.digest(input.getBytes("UTF-8"));

            // Signum 1 makes the digest read as positive. Leading zero nibbles are dropped, so the
            // hex string can be shorter than 40 digits.
            BigInteger number = new BigInteger(1, hash);

            return number.toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uppercase hexadecimal digits indexed by nibble value 0 through 15.
     */
    final protected static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getDisplaySize(final Display display) {
        final Point point = new Point();

        // Below API 13 the point stays (0, 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(point);
        }
        return point;
    }

    /**
     * Uses Display's width and height getters instead of getSize, so it works on every API level.
     */
    public static Point getDisplaySizeCompat(final Display display) {
        final Point point = new Point();

        point.x = display.getWidth();
        point.y = display.getHeight();

        return point;
    }

    /**
     * Treats (x, y) and (endX, endY) as the two ends of the gesture. Returns 0 for none or
     * under 10dp, 3 or 4 when the horizontal distance dominates, and 1 or 2 otherwise. Equal
     * distances count as vertical.
     */
    public static int getSwipeDirection(EventRecord event) {
        int minSwipeDp = 10;

        try {
            float diffX = Math.abs(event.getX() - event.getEndX());
            float diffY = Math.abs(event.getY() - event.getEndY());

            double swipeDistance = Math.sqrt(diffX * diffX + diffY * diffY);

            // too short to count as a swipe
            if ((float) (int) swipeDistance < dpToPx(minSwipeDp)) {
                return 0;
            }

            if (diffX > diffY) {
                if (event.getX() > event.getEndX()) {
                    return 3;
                } else {
                    return 4;
                }
            } else {
                if (event.getY() > event.getEndY()) {
                    return 1;
                } else {
                    return 2;
                }
            }
        } catch (Exception ex) {
            // ignore;
        }

        return 0;
    }

    public static String escapeJs(String jsString) {
        // Backslashes are doubled first, so the backslashes added by later replacements are not
        // doubled again. "\r\n" is handled before "\n", so the pair becomes a single "\n"; a lone
        // "\r" is left as it is.
        return jsString.replace("\\", "\\\\")
                .replace("\'", "\\'")
                .replace("\"", "\\\"")
                .replace("\r\n", "\\n")
                .replace("\n", "\\n");
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth) {
        try {
            int tempWidth = bitmap.getWidth();
            int tempHeight = bitmap.getHeight();
            int wantedHeight = 0;

            // Wide images are fitted to wantedWidth. Tall or square images use wantedWidth as the
            // height limit. Example with target 100: 400x200 becomes 100x50, and 200x400 becomes
            // 50x100.
            if (tempWidth > tempHeight) {
                wantedHeight = (int) (tempHeight * ((float) wantedWidth / tempWidth));
            } else {
                wantedHeight = wantedWidth;
                wantedWidth = (int) (tempWidth * ((float) wantedHeight / tempHeight));
            }

            // avoid to scale image with higher res than original.

            if (wantedWidth > tempWidth) {
                wantedWidth = tempWidth;
            }

            if (wantedHeight > tempHeight) {
                wantedHeight = tempHeight;
            }

            return Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);
        } catch (Exception ex) {
            // On any failure the caller gets the input bitmap back unchanged.
            return bitmap;
        }
    }

    public static String generateId() {
        Random r = new Random();

        String elapsedTime = String.valueOf(SystemClock.elapsedRealtime());
        String randomInt = String.valueOf(r.nextInt());

        // Concatenates elapsed milliseconds and a signed random int, so a '-' can appear
        // mid-string; for example, "123456" + "-42" gives "123456-42".
        return (elapsedTime + randomInt);
    }

    public static void deleteRecursively(File file) {
        try {
            boolean isDirectory = file.isDirectory();
            if (isDirectory) {
                if (file.listFiles() != null) {
                    // Children are deleted first because File.delete removes a directory only when
                    // it is empty.
                    for (File child : file.listFiles()) {
                        deleteRecursively(child);
                    }

                    file.delete();
                }
            } else {
                file.delete();
            }
        } catch (Exception e) {
            ErrorReporter.reportException("deleteDir", e);
        }
    }

    public static String getViewKey(View view) {
        String viewName = "";

        View convertedView = view;

        // An item inside a ListView or GridView takes its key from the list's id, and "::ITEM" is
        // appended below.
        if (view.getParent() instanceof ListView) {
            convertedView = (View) view.getParent();
        } else if (view.getParent() instanceof GridView) {
            convertedView = (View) view.getParent();
        }

        int viewId = convertedView.getId();

        // views without a usable resource id (none, or one generated at runtime: no package in the
        // top byte) fall back to a content-based name
        if (viewId != -1 && (viewId >>> 24) != 0
                && convertedView.getResources() != null) {
            viewName = convertedView.getResources().getResourceName(convertedView.getId());
        } else if (SessionManager.getInstance().isConfigured()) {
            viewName = AppUtils.getNoIdViewName(convertedView);
        }

        if (convertedView instanceof ListView) {
            if (!TextUtils.isEmpty(viewName)) {
                viewName = viewName + "::" + "ITEM";
            }
        } else if (convertedView instanceof GridView) {
            if (!TextUtils.isEmpty(viewName)) {
                viewName = viewName + "::" + "ITEM";
            }
        } else if (view.getClass().getSimpleName().contains("NavigationMenuItemView") && TextUtils.isEmpty(viewName)) {
            viewName = ListenerReflector.getMenuItemTitle(view);
        }

        return viewName;
    }

    private static String getNoIdViewName(View view) {
        String viewName = "";

        try {
            // An EditText with a non-empty hint is named by its hint. An EditText without a hint
            // falls into the TextView branch, because EditText extends TextView, and is named by
            // its text.
            if ((view instanceof EditText) &&
                    ((EditText) view).getHint() != null &&
                    ((EditText) view).getHint().length() > 0) {
                viewName = "EditText_" + ((EditText) view).getHint().toString();
            } else if (view instanceof TextView) {
                viewName = "TextView_" + ((TextView) view).getText().toString();
            } else if (!(view instanceof ImageView) && view.getClass().getSimpleName().contains("TabView")) {
                // A tab view is named by its index among its parent's children; for example, the
                // third child gives "TabView_2".
                final ViewGroup parent = (ViewGroup) view.getParent();

                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (parent.getChildAt(i) == view) {
                        viewName = "TabView_" + i;
                    }
                }
            }

            if (viewName.length() > 0) {
                // The same label on different screens stays distinct through the screen-name hash
                // prefix. An empty name is returned without a prefix.
                return ScreenManager.getInstance().getCurrentScreenName().hashCode() + "::" + viewName;
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getNoIdViewRandom", e);
        }

        return viewName;
    }

    public static View getListItemView(int position, AbsListView absListView) {
        try {
            int first = absListView.getFirstVisiblePosition();
            // Example: the first visible position is 10 and there are 5 children, so positions 10
            // to 14 map to children 0 to 4.
            int last = first + absListView.getChildCount() - 1;

            if (position >= first && position <= last) {
                return absListView.getChildAt(position - first);
            } else {
                // Positions outside the visible range get a new view from the adapter, passing no
                // view to reuse. That view is not attached to the list.
                return ((ListAdapter) absListView.getAdapter()).getView(position, null, absListView);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getViewByPosition", e);
        }

        return null;
    }
}
