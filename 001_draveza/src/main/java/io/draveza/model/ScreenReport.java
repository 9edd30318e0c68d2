/*
 * Collects analytics for one screen, which Gson serializes under the given JSON names. It holds
 * identity, duration, screen size and an optional encoded image, plus string-keyed counters and
 * lists of touch coordinates. The constructor creates every map and list empty, and callers fill
 * them through increment, the add*Coordinate methods and addScrolledClick. The count getters
 * return the field maps themselves, so callers that update the returned map change the report
 * directly.
 */
package io.draveza.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenReport {
    @SerializedName("uniqueName")
    String uniqueName;
    @SerializedName("uniqueKey")
    String uniqueKey;
    @SerializedName("activityName")
    String activityName;

    /**
     * Set to 0 by the constructor; the unit is whatever callers pass to setDuration.
     */
    @SerializedName("duration")
    long duration;

    @SerializedName("width")
    int width;
    @SerializedName("height")
    int height;
    @SerializedName("encodedImage")
    String encodedImage;

    //fragment
    @SerializedName("isFragment")
    boolean fragment;
    /**
     * Read only by getFullName, and only when the fragment flag is true.
     */
    @SerializedName("fragmentName")
    String fragmentName;

    //view count
    @SerializedName("previousViewCount")
    HashMap<String, Integer> previousViewCount;
    @SerializedName("nextViewCount")
    HashMap<String, Integer> nextViewCount;
    //object count
    @SerializedName("objectList")
    HashMap<String, ViewElement> objectList;

    //click count
    @SerializedName("clickCount")
    HashMap<String, Integer> clickCount;

    @SerializedName("gestureCount")
    HashMap<String, Integer> gestureCount;

    /**
     * Maps a key to the y values of the clicks recorded for it, in the order they arrived;
     * addScrolledClick fills it.
     */
    @SerializedName("scrolledClickList")
    HashMap<String, ArrayList<Integer>> scrolledClickList;

    /**
     * Each inner list is one coordinate exactly as the caller supplied it; this class checks
     * neither its size nor its order.
     */
    @SerializedName("clickCoordinateList")
    ArrayList<ArrayList<Integer>> clickCoordinateList;

    @SerializedName("unresponsiveCoordinateList")
    ArrayList<ArrayList<Integer>> unresponsiveCoordinateList;

    @SerializedName("longPressCoordinateList")
    ArrayList<ArrayList<Integer>> longPressCoordinateList;

    @SerializedName("doubleTapCoordinateList")
    ArrayList<ArrayList<Integer>> doubleTapCoordinateList;

    @SerializedName("swipeCoordinateList")
    ArrayList<ArrayList<Integer>> swipeCoordinateList;


    /**
     * Every collection is created here so that callers can add to it at once without setting it up
     * first; duration starts at zero.
     */
    public ScreenReport(String uniqueName, String uniqueKey) {
        this.uniqueName = uniqueName;
        this.uniqueKey = uniqueKey;

        //count
        previousViewCount = new HashMap<String, Integer>();
        nextViewCount = new HashMap<String, Integer>();
        clickCount = new HashMap<String, Integer>();
        gestureCount = new HashMap<String, Integer>();
        objectList = new HashMap<String, ViewElement>();
        scrolledClickList = new HashMap<String, ArrayList<Integer>>();

        //coordinate
        clickCoordinateList = new ArrayList<ArrayList<Integer>>();
        unresponsiveCoordinateList = new ArrayList<ArrayList<Integer>>();
        longPressCoordinateList = new ArrayList<ArrayList<Integer>>();
        doubleTapCoordinateList = new ArrayList<ArrayList<Integer>>();
        swipeCoordinateList = new ArrayList<ArrayList<Integer>>();

        this.duration = 0;
    }

    /**
     * Adds one to the count for key, creating the entry at 1 when the key is absent.
     */
    public static void increment(HashMap<String,Integer> counts, String key) {
        increment(counts, key, 1);
    }

    /**
     * Adds value to an existing count or stores value for a new key. For example, with counts
     * {btn=2}, increment(counts, "btn", 3) leaves btn=5 and increment(counts, "new", 3) adds
     * new=3. The map must not hold a null count for key, because the sum unboxes it.
     */
    public static void increment(HashMap<String,Integer> counts, String key, int value) {
        if(counts.containsKey(key)) {
            counts.put(key, counts.get(key) + value);
        } else {
            counts.put(key, value);
        }
    }
    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    /**
     * Joins the two names with a dollar sign when the report is a fragment, so Main and List give
     * Main$List. Otherwise it returns only uniqueName, even when a fragment name was set.
     */
    public String getFullName() {
        if(fragment) {
            return uniqueName + "$" + fragmentName;
        } else {
            return uniqueName;
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public HashMap<String, Integer> getPreviousViewCount() {
        return previousViewCount;
    }

    public HashMap<String, Integer> getNextViewCount() {
        return nextViewCount;
    }

    public HashMap<String, ViewElement> getObjectList() {
        return objectList;
    }

    public HashMap<String, Integer> getClickCount() {
        return clickCount;
    }

    public HashMap<String, Integer> getGestureCount() {
        return gestureCount;
    }

    public String getEncodedImage() {
        return encodedImage;
    }

    public void setEncodedImage(String encodedImage) {
        this.encodedImage = encodedImage;
    }

    public boolean isFragment() {
        return fragment;
    }

    public void setFragment(boolean fragment) {
        this.fragment = fragment;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    /**
     * Appends the caller's list object itself, so later changes to that list also show in the
     * report.
     */
    public void addClickCoordinate(ArrayList<Integer> coordinate) {
        if(clickCoordinateList != null) {
            clickCoordinateList.add(coordinate);
        }
    }

    public void addUnresponsiveCoordinate(ArrayList<Integer> coordinate) {
        if(unresponsiveCoordinateList != null) {
            unresponsiveCoordinateList.add(coordinate);
        }
    }

    public void addLongPressCoordinate(ArrayList<Integer> coordinate) {
        if(longPressCoordinateList != null) {
            longPressCoordinateList.add(coordinate);
        }
    }

    public void addDoubleTapCoordinate(ArrayList<Integer> coordinate) {
        if(doubleTapCoordinateList != null) {
            doubleTapCoordinateList.add(coordinate);
        }
    }

    public void addSwipeCoordinate(ArrayList<Integer> coordinate) {
        if(swipeCoordinateList != null) {
            swipeCoordinateList.add(coordinate);
        }
    }

    /**
     * Appends y to the list for key, starting a new one-element list when the key is absent or
     * mapped to null. For example, two calls with key "list" and y values 40 then 90 leave
     * list=[40, 90]. The whole map is logged after each call.
     */
    public void addScrolledClick(String key, int y) {
        if(scrolledClickList != null){
            if(scrolledClickList.containsKey(key)) {
                if(scrolledClickList.get(key) == null) {
                    startScrolledClick(key, y);
                } else {
                    scrolledClickList.get(key).add(y);
                }
            } else {
                startScrolledClick(key, y);
            }
        }
        Log.i("test","scrolledHashMap:"+scrolledClickList.toString());
    }

    /**
     * Replaces any entry for key with a new list that holds only y.
     */
    private void startScrolledClick(String key, int y) {
        ArrayList<Integer> coordinateList = new ArrayList<Integer>();
        coordinateList.add(y);
        scrolledClickList.put(key, coordinateList);
    }
}
