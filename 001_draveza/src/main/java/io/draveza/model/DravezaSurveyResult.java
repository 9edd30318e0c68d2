package io.draveza.model;

import com.google.gson.annotations.SerializedName;

import io.draveza.service.DateUtil;

/**
 * Model Class for survey Result
 */
public class DravezaSurveyResult {
    @SerializedName(value = "surveyId")
    int surveyId;
    /**
     * Stored as a single String whatever the survey type.
     */
    @SerializedName(value = "result")
    String result;
    /***
     * 설문 답변 시작 시각
     */
    @SerializedName(value = "startTime")
    String startTime;
    /**
     * 설문 응답 시각
     */
    @SerializedName(value = "deviceTime")
    String deviceTime;
    /**
     * 기타 설문 정보
     */
    @SerializedName(value = "etc")
    String etc;

    /**
     * Survey Result 의 index를 반환한다.
     * @return 해당 정보
     */
    public int getSurveyId() {
        return surveyId;
    }

    /**
     * Survey Result의 index를 설정한다.
     * @param surveyId 설문 identification number
     */
    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * 설문의 결과를 반환한다.
     * @return 설문 결과의 정보
     */
    public String getResult() {
        return result;
    }

    /**
     * 설문 결과를 설정한다.
     * @param result 설문 결과 정보
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * 기타 설문 결과 정보를 반환한다.
     * @return 기타 설문 결과에 대한 정보
     */
    public String getEtc() {
        return etc;
    }

    /**
     * 기타 설문 정보를 설정한다.
     * @param etc 기타 설문 정보
     */
    public void setEtc(String etc) {
        this.etc = etc;
    }

    /**
     * 설문 응답 시간을 로컬 타임으로 반환한다.
     *
     * @return 설문 응답 시간
     */
    public String getDeviceTime() {
        return deviceTime;
    }

    /**
     * 설문 응답 시간을 로컬 타임으로 설정한다.
     *
     * @param deviceTime 설문 응답 시간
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
     * 설문 시작시간을 로컬 시간으로 반환한다.
     *
     * @return 설문 시작 시간
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * 설문 시작시간을 설정한다.
     *
     * @param startTime 설문 시작 시간
     */
    public void setStartTime(String startTime) {
        // Unlike deviceTime, startTime has no timestamp overload, so callers must pass an already
        // formatted string.
        this.startTime = startTime;
    }
}
