package io.draveza.model;

import com.google.gson.annotations.SerializedName;

import io.draveza.service.DateUtil;

import java.util.List;

/**
 * Model Class for survey
 */
public class DravezaSurvey {
    /**
     * Codes stored in type. Nothing in this class checks that type is one of them.
     */
    public static final int SUBJECTIVE_TYPE = 1;
    public static final int OBJECTIVE_TYPE = 2;
    public static final int OBJECTIVE_MULTIPLE_TYPE = 3;
    public static final int LIKERT_SCALE_TYPE = 4;
    public static final int OBJECTIVE_WITH_ETC_TYPE = 5;
    public static final int OBJECTIVE_MULTIPLE_WITH_ETC_TYPE = 6;
    public static final int NOTIFICATION_TYPE = 7;

    /**
     * Unset numeric fields read as 0, and choices stays null until it is set or deserialized.
     */
    @SerializedName(value = "id")
    int id;
    @SerializedName(value = "title")
    String title;
    @SerializedName(value = "description")
    String description;
    @SerializedName(value = "type")
    int type;
    @SerializedName(value = "checkpoint")
    String checkpoint;
    @SerializedName(value = "parentCheckpoint")
    String parentCheckpoint;
    @SerializedName(value = "deviceTime")
    String deviceTime;
    @SerializedName(value = "attr")
    int attr;
    @SerializedName(value = "beforeSurvey")
    boolean beforeSurvey;
    /**
     * A choice can carry further surveys in connectedSurveys, so surveys nest through their
     * choices to any depth.
     */
    @SerializedName(value = "choices")
    List<DravezaSurveyChoice> choices;

    /**
     * Survey index를 반환한다.
     * @return 해당 정보
     */
    public int getId() {
        return id;
    }

    /**
     * Survey ID를 등록한다.
     * @param id : ID 값
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 해당 Survey Title을 반환한다.
     * @return 해당 정보
     */
    public String getTitle() {
        return title;
    }

    /**
     * Title을 설정한다.
     * @param title : Title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Survey 설명을 반환한다.
     * @return 해당 정보
     */
    public String getDescription() {
        return description;
    }

    /**
     * Description을 설정한다.
     * @param description : 설명
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Survey 문항 Type 값을 반환한다.
     * @return 해당 정보
     */
    public int getType() {
        return type;
    }

    /**
     * 설문의 형태를 설정한다.
     * @param type : 설문 형태 Type 값
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Survey의 선택지 목록을 반환한다.
     * @return 해당 정보
     */
    public List<DravezaSurveyChoice> getChoices() {
        return choices;
    }

    /**
     * 선택지 목록을 설정한다.
     * @param choices : Survey의 선택지 목록
     */
    public void setChoices(List<DravezaSurveyChoice> choices) {
        this.choices = choices;
    }

    /**
     * Survey의 checkpoint 값을 반환한다.
     * @return 해당 정보
     */
    public String getCheckpoint() {
        return checkpoint;
    }

    /**
     * checkpoint 값을 설정한다.
     * @param checkpoint : checkpoint 값
     */
    public void setCheckpoint(String checkpoint) {
        this.checkpoint = checkpoint;
    }

    /**
     * 해당 속성 값을 반환한다.
     * @return 속성 값
     */
    public int getAttr() { return attr; }

    /**
     * 속성 값을 설정한다.
     * @param attr : 속성 값
     */
    public void setAttr(int attr) { this.attr = attr; }

    public String getParentCheckpoint() {
        return parentCheckpoint;
    }

    public void setParentCheckpoint(String parentCheckpoint) {
        this.parentCheckpoint = parentCheckpoint;
    }

    /**
     * 설문 정보를 생성한 기기의 Local Time을 String 형태로 반환한다.
     *
     * @return 기기의 Local Time
     */
    public String getDeviceTime() {
        return deviceTime;
    }

    /**
     * 설문 정보를 생성한 기기의 Local Time을 String 형태로 설정한다.
     *
     * @param deviceTime 설문 정보를 생성한 기기의 Local Time
     */
    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    /**
     * Stores the string that DateUtil.formatCompactTimestamp produces for the timestamp. The String
     * overload stores its argument unchanged.
     */
    public void setDeviceTime(long timestamp) {
        this.deviceTime = DateUtil.formatCompactTimestamp(timestamp);
    }

    /**
     * Check point 전에 등록된 설문 정보인지 반환
     * @return 설문 정보가 등록된 시점이 check point 전이면 true
     */
    public boolean isBeforeSurvey() {
        return beforeSurvey;
    }

    /**
     * beforeSurvey 속성값을 설정한다.
     * @param beforeSurvey : beforeSurvey 속성값
     */
    public void setBeforeSurvey(boolean beforeSurvey) {
        this.beforeSurvey = beforeSurvey;
    }
}
