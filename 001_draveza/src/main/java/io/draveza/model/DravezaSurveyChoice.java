package io.draveza.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One answer option of a DravezaSurvey. connectedSurveys holds the surveys linked to this
 * option.
 */
public class DravezaSurveyChoice {
    @SerializedName(value = "id")
    int id;
    @SerializedName(value = "content")
    String content;
    @SerializedName(value = "order")
    int order;
    /**
     * The JSON key differs from the field name. isIs_etc/setIs_etc and
     * getConnected_surveys/setConnected_surveys mirror the JSON keys and use the same fields as
     * the camel-case accessors.
     */
    @SerializedName(value = "is_etc")
    boolean isEtc = false;
    @SerializedName(value = "connected_surveys")
    List<DravezaSurvey> connectedSurveys;

    /**
     * 선택지 ID를 반환한다.
     * @return 해당 정보
     */
    public int getId() {
        return id;
    }

    /**
     * ID를 설정한다.
     * @param id : ID 값
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 선택지의 Content를 반환한다.
     * @return 해당 정보
     */
    public String getContent() {
        return content;
    }

    /**
     * 선택지의 Content를 설정한다.
     * @param content : 선택지 내용
     */
    public void setContent(String content) {
        this.content = content;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Object SurveyChoice와 연결된 설문 리스트를 반환한다.
     * @return 해당 정보
     */
    public List<DravezaSurvey> getConnectedSurveys() {
        return connectedSurveys;
    }

    /**
     * 연결 설문 DravezaSurvey 객체를 설정한다.
     * @param connectedSurveys : DravezaSurvey List
     */
    public void setConnectedSurveys(List<DravezaSurvey> connectedSurveys) {
        this.connectedSurveys = connectedSurveys;
    }

    /**
     * Same field as the "is_etc" JSON key. Defaults to false when absent.
     */
    public boolean isIs_etc() {
        return isEtc;
    }

    public void setIs_etc(boolean is_etc) {
        this.isEtc = is_etc;
    }

    public List<DravezaSurvey> getConnected_surveys() {
        return connectedSurveys;
    }

    public void setConnected_surveys(List<DravezaSurvey> connected_surveys) {
        this.connectedSurveys = connected_surveys;
    }
}
