/*
 * Collects interaction statistics for one screen, identified by uniqueName and uniqueKey, as a
 * Gson-serializable record. It holds the screen size, a duration, an encoded image string,
 * fragment info, several count maps and coordinate lists. Counts are increased through the static
 * addCountToHashMap helper, which works on any HashMap<String, Integer>. Taps and gestures are
 * appended to a separate coordinate list for each kind, and scrolled clicks are grouped into
 * integer lists under a string key. The constructor makes every collection empty and non-null;
 * setters can replace them with other instances or null, which the add methods then skip.
 */
package io.draveza.model;

import com.google.gson.annotations.SerializedName;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DravezaScreen {
    @SerializedName(value = "uniqueName")
    String uniqueName;
    @SerializedName(value = "uniqueKey")
    String uniqueKey;
    @SerializedName(value = "activityName")
    String activityName;
    @SerializedName(value = "duration")
    long duration;
    @SerializedName(value = "width")
    int width;
    @SerializedName(value = "height")
    int height;
    @SerializedName(value = "encodedImage")
    String encodedImage;
    @SerializedName(value = "isFragment")
    boolean isFragment;
    @SerializedName(value = "fragmentName")
    String fragmentName;
    /**
     * previousViewCount and nextViewCount are string-to-count maps meant to be increased with
     * addCountToHashMap. getFrom/setFrom and getTo/setTo reach the same two fields as the
     * PreviousViewCount and NextViewCount accessors.
     */
    @SerializedName(value = "previousViewCount")
    HashMap<String, Integer> previousViewCount;
    @SerializedName(value = "nextViewCount")
    HashMap<String, Integer> nextViewCount;
    @SerializedName(value = "objectList")
    HashMap<String, ViewElement> objectList;
    @SerializedName(value = "clickCount")
    HashMap<String, Integer> clickCount;
    @SerializedName(value = "gestureCount")
    HashMap<String, Integer> gestureCount;
    /**
     * Save the coordinated value of the click perfectly covered by the object in view.
     */
    @SerializedName(value = "scrolledClickList")
    HashMap<String, ArrayList<Integer>> scrolledClickList;
    /** 클릭한 스크린의 좌표값을 저장하는 곳
    * */
    @SerializedName(value = "clickCoordinateList")
    ArrayList<ArrayList<Integer>> clickCoordinateList;
    /** 클릭한 스크린 좌표 중, 눌린 뷰가 하나도 없는 화면이 눌린 경우 저장
     * */
    @SerializedName(value = "unresponsiveCoordinateList")
    ArrayList<ArrayList<Integer>> unresponsiveCoordinateList;
    /**
     * long Press 제스처가 발생한 경우 저장함
     * */
    @SerializedName(value = "longPressCoordinateList")
    ArrayList<ArrayList<Integer>> longPressCoordinateList;
    /**
     * double-tap 제스처가 발생한 경우 저장함
     * */
    @SerializedName(value="doubleTapCoordinateList")
    ArrayList<ArrayList<Integer>> doubleTapCoordinateList;
    /**
     * Swipe 제스처가 발생한 경우 저장함
     */
    @SerializedName(value="swipeCoordinateList")
    ArrayList<ArrayList<Integer>> swipeCoordinateList;
    /**
     * getUniqueNameWithFragment joins the names with this delimiter: uniqueName "Main" and
     * fragmentName "List" give "Main$List". If fragmentName is null, the result is "Main$null".
     */
    public static final String FRAGMENT_DELIMITER = "$";
    public static final String APP_LAUNCH_STRING = "$APP_LAUNCH$";
    public static final String APP_QUIT_STRING = "$APP_QUIT$";
    public static final String APP_CRASH_STRING = "$APP_CRASH$";
    /**
     * The marker and key strings below are all wrapped in "$" signs, which keeps them apart from
     * plain names that contain no "$".
     */
    public static final String UNRESPONSIVE_CLICK_KEY_STRING = "$UNRESPONSIVE$";
    public static final String ALL_CLICK_KEY_STRING = "$ALL_CLICK$";
    /**
     * DravezaActionFlowItem.initDefaultValues strips these two markers from screen names and
     * maps them to orientation 1 (portrait) and 2 (landscape).
     */
    public static final String portraitOrientationStr = "$PORTRAIT$";
    public static final String landscapeOrientationStr = "$LANDSCAPE$";
    public static final String SWIPE_UP_KEY_STRING = "$GESTURE_SWIPE_UP$";
    public static final String SWIPE_DOWN_KEY_STRING = "$GESTURE_SWIPE_DOWN$";
    public static final String SWIPE_RIGHT_KEY_STRING = "$GESTURE_SWIPE_RIGHT$";
    public static final String SWIPE_LEFT_KEY_STRING = "$GESTURE_SWIPE_LEFT$";
    public static final String LONG_PRESS_KEY_STRING = "$GESTURE_LONG_PRESS$";
    public static final String DOUBLE_TAP_KEY_STRING = "$GESTURE_DOUBLE_TAP$";

    /**
     * The constructor creates all nine collections empty and sets duration to 0. Width and height
     * stay 0, isFragment stays false, and activityName, encodedImage and fragmentName stay null
     * until their setters run.
     */
    public DravezaScreen(String uniqueName, String uniqueKey){

        this.uniqueName = uniqueName;
        this.uniqueKey = uniqueKey;
        previousViewCount = new HashMap<>();
        nextViewCount = new HashMap<>();
        clickCount = new HashMap<>();
        gestureCount = new HashMap<>();
        objectList = new HashMap<>();
        scrolledClickList = new HashMap<>();
        clickCoordinateList = new ArrayList<>();
        unresponsiveCoordinateList = new ArrayList<>();
        longPressCoordinateList = new ArrayList<>();
        doubleTapCoordinateList = new ArrayList<>();
        swipeCoordinateList = new ArrayList<>();
        duration = 0;
    }

    /**
     * Key를 HashMap에 넣으면서, Value에 Count를 추가하고 다시 넣는다.
     * @param source : 목표로 하는 HashMap
     * @param keyText : Key 텍스트
     */
    public static void addCountToHashMap(HashMap<String, Integer> source, String keyText){
        // Adds a count of 1 through the three-argument overload.
        addCountToHashMap(source, keyText, 1);
    }
    /**
     * Key를 HashMap에 넣으면서, Value에 Count를 추가하고 다시 넣는다.
     * @param source : 목표로 하는 HashMap
     * @param keyText : Key 텍스트
     * @param incrementCount : Value에 더할 Count
     */
    public static void addCountToHashMap(HashMap<String, Integer> source, String keyText, int incrementCount){
        if(source.containsKey(keyText)){
            int temp = source.get(keyText);
            source.put(keyText, temp+incrementCount);
        } else {
            source.put(keyText, incrementCount);
        }
    }
    /**
     * 유니크 Key를 반환한다.
     * @return 유니크 Key
     */
    public String getUniqueKey() {
        return uniqueKey;
    }

    /**
     * Activity의 이름을 반환한다.
     * @return Activity 이름
     */
    public String getActivityName() {
        return activityName;
    }
    public void setActivityName(String activityName){
        this.activityName = activityName;
    }
    /**
     * 유니크한 이름을 반환합니다.
     * @return uniqueName
     */
    public String getUniqueName() {
        return uniqueName;
    }
    /**
     * The fragment name is appended only when isFragment is true; otherwise the bare uniqueName is
     * returned even when fragmentName is set.
     */
    public String getUniqueNameWithFragment(){
        if(this.isFragment)
            return this.uniqueName + FRAGMENT_DELIMITER + this.fragmentName;
        else
            return this.uniqueName;
    }

    /**
     * 화면의 너비 값을 반환합니다.
     * @return width
     */
    public int getWidth() {
        return width;
    }

    /**
     * 화면의 너비를 설정합니다.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 화면의 높이 값을 반환합니다.
     * @return height
     */
    public int getHeight() {
        return height;
    }

    /**
     * 화면의 높이 값을 설정합니다.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 화면의 체제시간을 반환합니다.
     * @return duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * 화면의 체제시간을 설정합니다.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 이전 화면별 카운트를 반환합니다.
     * @return previousViewCount
     */
    public HashMap<String, Integer> getFrom() {
        return previousViewCount;
    }
    public void setFrom(HashMap<String, Integer> from){
        this.previousViewCount =from;
    }

    public HashMap<String, Integer> getTo() {
        return nextViewCount;
    }
    public void setTo(HashMap<String, Integer> to){
        this.nextViewCount = to;
    }

    /**
     * Activity 내에 존재하는 View 목록을 반환합니다.
     * @return objectList
     */
    public HashMap<String, ViewElement> getObjectList() {
        return objectList;
    }
    public void setObjectList(HashMap<String, ViewElement> objectList){
        this.objectList = objectList;
    }

    public HashMap<String, Integer> getClickCount() {
        return clickCount;
    }
    public void setClickCount(HashMap<String, Integer> clickCount){
        this.clickCount = clickCount;
    }

    public HashMap<String, Integer>  getGestureCount() {
        return gestureCount;
    }
    /**
     * setGestureList and setGestureCount both replace the same gestureCount field; the JSON key
     * stays "gestureCount".
     */
    public void setGestureList(HashMap<String, Integer> gestureCount){
        this.gestureCount = gestureCount;
    }

    /**
     * Activity의 ScreenShot 정보를 반환한다.
     * @return String 형태의 이미지 정보
     */
    public String getEncodedImage() {
        return encodedImage;
    }
    public void setEncodedImage(String encodedImage){
        this.encodedImage = encodedImage;
    }

    public boolean isFragment(){
        return isFragment;
    }
    public void setFragment(boolean isFragment) {
        this.isFragment = isFragment;
    }

    public String getFragmentName(){
        return fragmentName;
    }
    public void setFragmentName(String fragmentName){
        this.fragmentName = fragmentName;
    }

    /**
     * Each coordinate is an ArrayList<Integer> added by reference. The null check drops the point
     * without any signal when a setter has replaced the list with null. The four add methods below
     * follow the same rule for their own lists.
     */
    public void addCoordinateToList(ArrayList<Integer> coordinate){
        if(this.clickCoordinateList != null){
            this.clickCoordinateList.add(coordinate);
        }
    }

    public void addUnresponsiveCoordinateToList(ArrayList<Integer> coordinate){
        if(this.unresponsiveCoordinateList != null){
            this.unresponsiveCoordinateList.add(coordinate);
        }
    }

    public void addLongPressCoordinateToList(ArrayList<Integer> coordinate) {
        if (this.longPressCoordinateList != null) {
            this.longPressCoordinateList.add(coordinate);
        }
    }

    public void addDoubleTapCoordinateToList(ArrayList<Integer> coordinate) {
        if (this.doubleTapCoordinateList != null) {
            this.doubleTapCoordinateList.add(coordinate);
        }
    }

    public void addSwipeCoordinateToList(ArrayList<Integer> coordinate) {
        if (this.swipeCoordinateList != null) {
            this.swipeCoordinateList.add(coordinate);
        }
    }

    /**
     * Appends the value to the list under the key. A new list is created when the key is absent or
     * mapped to null. Starting from an empty map, adding ("k", 10) gives {"k":[10]}, and then
     * adding ("k", 20) gives {"k":[10,20]}. When scrolledClickList itself is null, nothing is
     * recorded.
     */
    public void addScrolledCoordinateToHashMap(String scrolledListKey, int scrolledCoordinate){
        if(this.scrolledClickList != null){
            if(this.scrolledClickList.containsKey(scrolledListKey) && this.scrolledClickList.get(scrolledListKey) != null){
                this.scrolledClickList.get(scrolledListKey).add(scrolledCoordinate);
            } else {
                generateNewScrolledCoordinates(scrolledListKey, scrolledCoordinate);
            }
        }
        // The log runs on every call, even when scrolledClickList is null, and writes the whole
        // map at info level under the tag "test".
        Log.i("test", "scrolledHashMap:"+this.scrolledClickList);

    }

    /**
     * Its only caller here is addScrolledCoordinateToHashMap, after the map has been checked for
     * null. put replaces any existing null entry under the key.
     */
    private void generateNewScrolledCoordinates(String scrolledListKey, int scrolledCoordinate){
        ArrayList<Integer> tempList = new ArrayList<>();
        tempList.add(scrolledCoordinate);
        this.scrolledClickList.put(scrolledListKey, tempList);
    }

    public HashMap<String, Integer> getPreviousViewCount() {
        return previousViewCount;
    }

    public void setPreviousViewCount(HashMap<String, Integer> previousViewCount) {
        this.previousViewCount = previousViewCount;
    }

    public HashMap<String, Integer> getNextViewCount() {
        return nextViewCount;
    }

    public void setNextViewCount(HashMap<String, Integer> nextViewCount) {
        this.nextViewCount = nextViewCount;
    }

    public HashMap<String, ArrayList<Integer>> getScrolledClickList() {
        return scrolledClickList;
    }

    public void setScrolledClickList(HashMap<String, ArrayList<Integer>> scrolledClickList) {
        this.scrolledClickList = scrolledClickList;
    }

    public ArrayList<ArrayList<Integer>> getClickCoordinateList() {
        return clickCoordinateList;
    }

    public void setClickCoordinateList(ArrayList<ArrayList<Integer>> clickCoordinateList) {
        this.clickCoordinateList = clickCoordinateList;
    }

    public ArrayList<ArrayList<Integer>> getUnresponsiveCoordinateList() {
        return unresponsiveCoordinateList;
    }

    public void setUnresponsiveCoordinateList(ArrayList<ArrayList<Integer>> unresponsiveCoordinateList) {
        this.unresponsiveCoordinateList = unresponsiveCoordinateList;
    }

    public ArrayList<ArrayList<Integer>> getLongPressCoordinateList() {
        return this.longPressCoordinateList;
    }

    public void setLongPressCoordinateList(ArrayList<ArrayList<Integer>> longPressCoordinateList) {
        this.longPressCoordinateList = longPressCoordinateList;
    }

    public ArrayList<ArrayList<Integer>> getDoubleTapCoordinateList() {
        return this.doubleTapCoordinateList;
    }

    public void setDoubleTapCoordinateList(ArrayList<ArrayList<Integer>> doubleTapCoordinateList) {
        this.doubleTapCoordinateList = doubleTapCoordinateList;
    }

    public ArrayList<ArrayList<Integer>> getSwipeCoordinateList() {
        return this.swipeCoordinateList;
    }

    public void setSwipeCoordinateList(ArrayList<ArrayList<Integer>> swipeCoordinateList) {
        this.swipeCoordinateList = swipeCoordinateList;
    }


    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public void setUniqueKey(String uniqueKey) { this.uniqueKey = uniqueKey; }

    public void setGestureCount(HashMap<String, Integer> gestureCount) { this.gestureCount = gestureCount; }
}
