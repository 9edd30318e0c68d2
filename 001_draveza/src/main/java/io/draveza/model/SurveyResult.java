package io.draveza.model;

import a.a.a.a.b;

/**
 * Read-only here: values come in through the fields, with getters only. deviceTime is kept as a
 * string.
 */
public class SurveyResult {
    @b(a="surveyId")
    int surveyId;
    @b(a="result")
    String result;
    @b(a="deviceTime")
    String deviceTime;
    @b(a="etc")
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
