/*
 * Builds one user-action record for Gson serialization, stamped at construction with the local
 * time and timezone offset through DateUtil. Each constructor sets a type from
 * DravezaActionFlowItem: a screen start with an explicit orientation, a tap, a swipe, or a tap on
 * a named object. The last three go through setScreenName, which reads the orientation from a
 * marker in the screen name and strips that marker.
 */
package io.draveza.model;

import android.content.res.Configuration;

import com.google.gson.annotations.SerializedName;
import io.draveza.service.DateUtil;

public class UserAction {

    @SerializedName("screenName")
    String screenName;
    @SerializedName("takenTime")
    String takenTime;
    @SerializedName("takenTimezone")
    String takenTimezone;


    @SerializedName("objectId")
    String objectId;
    @SerializedName("type")
    int type;

    @SerializedName("x")
    int startX;
    @SerializedName("y")
    int startY;
    @SerializedName("x2")
    int endX;
    @SerializedName("y2")
    int endY;
    @SerializedName("swipeDirection")
    int swipeDirection;

    //화면 크기가 철제 Activity/Fragment 이름에 포함이 되어 전송된다.
    @SerializedName("orientation")
    int orientation;

    /**
     * Screen-start record: the name is stored as given, without marker stripping, and the
     * orientation comes from the caller.
     */
    public UserAction(String screenName, int orientation) {
        this.screenName = screenName;
        takenTime = DateUtil.formatTimestamp(System.currentTimeMillis());
        takenTimezone = DateUtil.getTimezoneOffset();
        type = DravezaActionFlowItem.ACTIVITY_START_TYPE;
        this.orientation = orientation;
    }

    public UserAction(String screenName, int startX, int startY) {
        setScreenName(screenName);

        type = DravezaActionFlowItem.TAP_TYPE;
        this.startX = startX;
        this.startY = startY;
    }

    /**
     * Maps the gesture's swipe direction to the matching swipe action type. Any other value
     * matches no case and leaves type at 0, while swipeDirection still keeps the raw value.
     */
    public UserAction(String screenName, int startX, int startY, int endX, int endY, int swipeDirection) {
        setScreenName(screenName);

        // swipe direction -> action type
        switch(swipeDirection) {
            case DravezaGesture.GESTURE_SWIPE_UP :
                type = DravezaActionFlowItem.SWIPE_UP_TYPE;
                break;
            case DravezaGesture.GESTURE_SWIPE_DOWN :
                type = DravezaActionFlowItem.SWIPE_DOWN_TYPE;
                break;
            case DravezaGesture.GESTURE_SWIPE_RIGHT :
                type = DravezaActionFlowItem.SWIPE_RIGHT_TYPE;
                break;
            case DravezaGesture.GESTURE_SWIPE_LEFT :
                type = DravezaActionFlowItem.SWIPE_LEFT_TYPE;
                break;
        }
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.swipeDirection = swipeDirection;
    }

    /**
     * Checks for $PORTRAIT$ before $LANDSCAPE$, removes that marker and sets orientation to the
     * matching Configuration constant, so Main$PORTRAIT$ becomes Main with portrait orientation.
     * Without a marker, orientation keeps its current value, which is 0 on a new object. A null
     * name is stored as null. Each call also restamps takenTime and takenTimezone.
     */
    public void setScreenName(String screenName) {

        if(screenName != null) {
            if(screenName.contains("$PORTRAIT$")) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
                screenName = screenName.replace("$PORTRAIT$", "");
            } else if(screenName.contains("$LANDSCAPE$")){
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                screenName = screenName.replace("$LANDSCAPE$", "");
            }
        }
        this.screenName = screenName;
        takenTime = DateUtil.formatTimestamp(System.currentTimeMillis());
        takenTimezone = DateUtil.getTimezoneOffset();
    }

    /**
     * Object tap: objectId names the tapped element, and x and y give the point of the tap.
     */
    public UserAction(String screenName, String objectId, int x, int y) {
        setScreenName(screenName);

        type = DravezaActionFlowItem.TAP_OBJECT_TYPE;
        this.objectId = objectId;
        startX = x;
        startY = y;
    }

}
