/*
 * Records one step of a user's action flow as a Gson-serializable item: a screen name, a time
 * string and timezone offset from DateUtil, a type code, coordinates and an orientation. Each
 * constructor fixes the type. The two-argument one makes a screen-start item with an explicit
 * orientation, the three- and four-argument ones make taps and object taps, and the six-argument
 * one turns a DravezaGesture swipe code into a swipe type. Every constructor except the
 * screen-start one calls initDefaultValues first, which strips an orientation marker from the
 * name, derives orientation from it and stamps the time.
 */
package io.draveza.model;

import android.content.res.Configuration;

import com.google.gson.annotations.SerializedName;

import io.draveza.service.DateUtil;

public class DravezaActionFlowItem {

    /**
     * Type codes 0 to 7 are written under the "type" key. None of the constructors here assigns
     * CRASHED; setType can.
     */
    public static final int ACTIVITY_START_TYPE = 0;
    public static final int TAP_TYPE = 1;
    public static final int TAP_OBJECT_TYPE = 2;
    public static final int SWIPE_UP_TYPE = 3;
    public static final int SWIPE_DOWN_TYPE = 4;
    public static final int SWIPE_LEFT_TYPE = 5;
    public static final int SWIPE_RIGHT_TYPE = 6;
    public static final int CRASHED = 7;

    @SerializedName(value = "screenName")
    String screenName;
    @SerializedName(value = "takenTime")
    String takenTime;
    @SerializedName(value = "takenTimezone")
    String takenTimezone;
    @SerializedName(value = "objectId")
    String objectId;
    @SerializedName(value = "type")
    int type;
    @SerializedName(value = "x")
    int x;
    @SerializedName(value = "y")
    int y;
    @SerializedName(value = "x2")
    int x2;
    @SerializedName(value = "y2")
    int y2;
    @SerializedName(value = "swipeDirection")
    int swipeDirection;
    @SerializedName(value = "orientation")
    int orientation;

    /**
     * This constructor skips initDefaultValues, so the screen name is stored as given, markers
     * included, and orientation comes only from the argument.
     */
    public DravezaActionFlowItem(String screenName, int orientation){
        this.screenName = screenName;
        this.takenTime = DateUtil.formatTimestamp(System.currentTimeMillis());
        this.takenTimezone = DateUtil.getTimezoneOffset();
        this.type = ACTIVITY_START_TYPE;
        this.orientation = orientation;
    }
    public DravezaActionFlowItem(String screenName, int x, int y) {
        initDefaultValues(screenName);
        this.type = TAP_TYPE;
        this.x = x;
        this.y = y;
    }

    public DravezaActionFlowItem(String screenName, int x, int y, int x2, int y2, int swipeDirection) {
        initDefaultValues(screenName);
        // Gesture codes 1, 2, 3, 4 (up, down, right, left) become types 3, 4, 6, 5. Right and left
        // swap order, so there is no fixed offset: GESTURE_SWIPE_RIGHT, which is 3, becomes
        // SWIPE_RIGHT_TYPE, which is 6.
        switch (swipeDirection) {
            case DravezaGesture.GESTURE_SWIPE_UP: {
                /**
                 * Up
                 */
                this.type = SWIPE_UP_TYPE;
                break;
            }
            case DravezaGesture.GESTURE_SWIPE_DOWN: {
                /**
                 * Down
                 */
                this.type = SWIPE_DOWN_TYPE;
                break;
            }
            case DravezaGesture.GESTURE_SWIPE_RIGHT: {
                /**
                 * Right
                 */
                this.type = SWIPE_RIGHT_TYPE;
                break;
            }
            case DravezaGesture.GESTURE_SWIPE_LEFT: {
                /**
                 * Left
                 */
                this.type = SWIPE_LEFT_TYPE;
                break;
            }
            // Any other code, such as GESTURE_LONG_PRESS (5), leaves type at its int default 0,
            // the same value as ACTIVITY_START_TYPE, while the raw code is still kept in
            // swipeDirection.
            default: {
                break;
            }

        }
        this.x = x;
        this.y = y;
        this.x2 = x2;
        this.y2 = y2;
        this.swipeDirection = swipeDirection;
    }

    /**
     * Because this method is public, a later call overwrites screenName, takenTime and
     * takenTimezone. Orientation changes only when a marker is found; otherwise it keeps its
     * current value, which is 0 on a new object. A null name is stored as null.
     */
    public void initDefaultValues(String screenName) {
        if(screenName != null){
            // Portrait is checked first, so a name that holds both markers loses only the portrait
            // one and gets portrait orientation. replace removes every occurrence:
            // "Main$PORTRAIT$" becomes "Main" with orientation 1.
            if(screenName.contains(DravezaScreen.portraitOrientationStr)){
                screenName = screenName.replace(DravezaScreen.portraitOrientationStr, "");
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else if(screenName.contains(DravezaScreen.landscapeOrientationStr)){
                screenName = screenName.replace(DravezaScreen.landscapeOrientationStr, "");
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        // This stores the local parameter after any marker has been stripped, not the caller's
        // original string.
        this.screenName = screenName;
        this.takenTime = DateUtil.formatTimestamp(System.currentTimeMillis());
        this.takenTimezone= DateUtil.getTimezoneOffset();
    }

    public DravezaActionFlowItem(String screenName, String objectId, int x, int y) {
        initDefaultValues(screenName);
        this.type = TAP_OBJECT_TYPE;
        this.objectId = objectId;
        this.x = x;
        this.y = y;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getTakenTime() {
        return takenTime;
    }

    /**
     * Both getters return the same field. Gson reads fields rather than getters, so the serialized
     * key is still "takenTimezone".
     */
    public String getTakenTiemzone() {
        return takenTimezone;
    }

    public String getTakenTimezone() {
        return takenTimezone;
    }

    public void setTakenTimezone(String takenTimezone) {
        this.takenTimezone = takenTimezone;
    }


    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX2() {
        return x2;
    }

    public void setX2(int x2) {
        this.x2 = x2;
    }

    public int getY2() {
        return y2;
    }

    public void setY2(int y2) {
        this.y2 = y2;
    }

    public int getSwipeDirection() {
        return swipeDirection;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setScreenName(String screenName){
        this.screenName = screenName;
    }

    public void setTakenTime(String takenTime) {
        this.takenTime = takenTime;
    }
}
