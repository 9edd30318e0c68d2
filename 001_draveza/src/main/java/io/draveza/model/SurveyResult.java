/*
 * Gson-mapped survey answer: surveyId, result, deviceTime and etc come from the JSON fields of the
 * same names and are read through getters, with nothing here setting them.
 */
package io.draveza.model;

import com.google.gson.annotations.SerializedName;

public class SurveyResult {
    @SerializedName("surveyId")
    int surveyId;
    @SerializedName("result")
    String result;
    @SerializedName("deviceTime")
    String deviceTime;
    @SerializedName("etc")
    String etc;


    public int getSurveyId() {
        return surveyId;
    }

    public String getResult() {
        return result;
    }

    public String getEtc() {
        return etc;
    }

    public String getDeviceTime() {
        return deviceTime;
    }
}
