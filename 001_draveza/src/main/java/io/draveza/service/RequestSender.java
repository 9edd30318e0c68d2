/*
 * Turns session, checkpoint, survey, exposure, tester metadata and online-session data into
 * RequestParams and hands them to HttpRequests, using URLs taken from the current SessionManager's
 * api. Each builder starts from buildSessionParams, so every request carries the shared device and
 * app fields plus a process-wide sequence number, then appends its own prefixed fields. The send
 * methods catch and log any exception and report false. When the api is null they send nothing but
 * still report true. sendCheckpoint returns nothing either way.
 */
package io.draveza.service;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import io.draveza.key.IDravezaAPI;
import io.draveza.model.DravezaCheckpoint;
import io.draveza.model.DeviceEventLog;
import io.draveza.model.SurveyResult;
import io.draveza.model.TesterMetaData;

public class RequestSender implements Cloneable {
    /**
     * Stored from the constructor; Object.clone copies only the reference, so a clone shares this
     * SessionInfo.
     */
    SessionInfo sessionState;
    /**
     * Static counter shared by every instance and builder; starts at 0 and advances once per built
     * parameter set through nextSequence.
     */
    static int sequence;

    public RequestSender(SessionInfo state) {
        sessionState = state;
    }

    /**
     * With no SessionManager, getInstance() returns null, and the exception from reading its api
     * is caught here, giving false. A manager without an api gives true without sending.
     */
    public boolean sendSession(String location, ResponseHandler responseHandler) {
        try {
            IDravezaAPI apiInterface = SessionManager.getInstance().api;
            if (apiInterface != null) {
                String url = apiInterface.getSessionURL();
                RequestParams params = buildSessionParams(location);
                // HttpRequests uses a synchronous client, so the response handler has already run
                // by the time this call returns.
                HttpRequests.postRequest(url, params, responseHandler);
            }
            return true;
        } catch (Exception e) {
            Log.e("DravezaLog", e.toString());
            return false;
        }
    }

    /**
     * Same flow as sendSession, but failures are only logged at info level and are not reported to
     * the caller.
     */
    public void sendCheckpoint(DravezaCheckpoint checkpointRequest, ResponseHandler responseHandler) {
        try {
            IDravezaAPI apiInterface = SessionManager.getInstance().api;
            if (apiInterface != null) {
                String url = apiInterface.getCheckpointURL();
                // Checkpoints send an empty location in the shared session fields.
                RequestParams params = buildCheckpointParams(checkpointRequest, "");
                HttpRequests.postRequest(url, params, responseHandler);
            }
        } catch (Exception e) {
            Log.i("DravezaLog", e.toString());
        }
    }

    public boolean sendSurveyResult(SurveyResult surveyResult, ResponseHandler responseHandler) {
        try {
            IDravezaAPI apiInterface = SessionManager.getInstance().api;
            if (apiInterface != null) {
                String url = apiInterface.getSurveyResultURL();
                RequestParams params = buildSurveyResultParams(surveyResult);
                HttpRequests.postRequest(url, params, responseHandler);
            }
            return true;
        } catch (Exception e) {
            Log.e("DravezaLog", e.toString());
            return false;
        }
    }

    public boolean sendSurveyExposure(DeviceEventLog deviceEventLog, ResponseHandler responseHandler) {
        try {
            IDravezaAPI apiInterface = SessionManager.getInstance().api;
            if (apiInterface != null) {
                String url = apiInterface.getSurveyExposureURL();
                RequestParams params = buildSurveyExposureParams(deviceEventLog);
                HttpRequests.postRequest(url, params, responseHandler);
            }
            return true;
        } catch (Exception e) {
            Log.i("DravezaLog", e.toString());
            return false;
        }
    }

    public boolean sendTesterMetaData(TesterMetaData testerMetaData, ResponseHandler responseHandler) {
        try {
            IDravezaAPI apiInterface = SessionManager.getInstance().api;
            if (apiInterface != null) {
                String url = apiInterface.getTesterMeataDataUrl();
                RequestParams params = buildTesterMetaDataParams(testerMetaData);
                HttpRequests.postRequest(url, params, responseHandler);
            }
            return true;
        } catch (Exception e) {
            Log.i("DravezaLog", e.toString());
            return false;
        }
    }

    /**
     * Only this sender goes through postOnlineSession, so online-session data is the one payload
     * sent with PUT.
     */
    public boolean sendOnlineSession(String action, String location, String appViewActivity, String appViewFlow, ResponseHandler responseHandler) {
        try {
            IDravezaAPI apiInterface = SessionManager.getInstance().api;
            if (apiInterface != null) {
                String url = apiInterface.getOnlineSessionURL();
                RequestParams params = buildOnlineSessionParams(action, location, appViewActivity, appViewFlow);

                HttpRequests.postOnlineSession(url, params, responseHandler);
            }
            return true;
        } catch (Exception e) {
            Log.i("DravezaLog", e.toString());
            return false;
        }
    }

    /**
     * Every request starts with these common fields and takes the next sequence number.
     * os_platform is always sent as 1.
     */
    public static RequestParams buildSessionParams(String location) {
        // Device and app values are read from the Tracker singleton at call time, so each request
        // reflects what Tracker holds at that moment. The location argument is sent exactly as
        // given.
        Tracker tracker = Tracker.getInstance();

        RequestParams params = new RequestParams();
        // The number is taken before any other field is added; the first call in a process sends
        // seq_num 0, the next 1, and so on.
        params.put("seq_num", String.valueOf(nextSequence()));
        params.put("app_session[api_key]", passThrough(tracker.apiKey));
        params.put("app_session[locale]", passThrough(tracker.locale));
        params.put("app_session[sdk_version]", passThrough("0.1.1.2"));
        params.put("app_session[device_id]", passThrough(tracker.deviceId));
        params.put("app_session[os_platform]", String.valueOf(1));
        params.put("app_session[os_version]", passThrough(tracker.osVersion));
        params.put("app_session[device_model]", passThrough(tracker.deviceModel));
        params.put("app_session[device_brand]", passThrough(tracker.deviceBrand));
        params.put("app_session[device_device]", passThrough(tracker.deviceDevice));
        params.put("app_session[device_width]", String.valueOf(tracker.deviceWidth));
        params.put("app_session[device_height]", String.valueOf(tracker.deviceHeight));
        params.put("app_session[app_version_name]", passThrough(tracker.appVersionName));
        params.put("app_session[app_version_code]", String.valueOf(tracker.appVersionCode));
        params.put("app_session[timezone_name]", passThrough(tracker.timezoneName));
        params.put("app_session[timezone_offset]", passThrough(tracker.timezoneOffset));
        params.put("app_session[local_time]", passThrough(tracker.localTime));
        params.put("app_session[location]", passThrough(location));
        return params;
    }

    /**
     * actionLocation becomes the shared location field; the checkpoint's own name, local time and
     * timezone offset follow.
     */
    private static RequestParams buildCheckpointParams(DravezaCheckpoint checkpointRequest, String actionLocation) {
        RequestParams params = buildSessionParams(actionLocation);
        params.put("app_checkpoint[name]", passThrough(checkpointRequest.getName()));
        params.put("app_checkpoint[device_time]", passThrough(checkpointRequest.getPassedLocalTimeStr()));
        params.put("app_checkpoint[timezone_offset]", passThrough(checkpointRequest.getTimezoneOffset()));
        return params;
    }

    private static RequestParams buildSurveyResultParams(SurveyResult surveyResult) {
        RequestParams params = buildSessionParams("");

        params.put("app_survey_result[survey_id]", String.valueOf(surveyResult.getSurveyId()));
        params.put("app_survey_result[content]", passThrough(surveyResult.getResult()));
        params.put("app_survey_result[etc]", passThrough(surveyResult.getEtc()));
        params.put("app_survey_result[device_time]", passThrough(surveyResult.getDeviceTime()));
        // The timezone is the offset DateUtil reports when the request is built, not a value
        // stored with the survey result.
        params.put("app_survey_result[timezone]", passThrough(DateUtil.getTimezoneOffset()));

        return params;
    }

    private static RequestParams buildSurveyExposureParams(DeviceEventLog deviceEventLog) {
        RequestParams params = buildSessionParams("");

        // The exposure is keyed by the event log's event id, which is sent as the survey id.
        params.put("app_survey_exposure[survey_id]", String.valueOf(deviceEventLog.getEventId()));
        params.put("app_survey_exposure[device_time]", passThrough(deviceEventLog.getDeviceTime()));
        params.put("app_survey_exposure[timezone]", passThrough(DateUtil.getTimezoneOffset()));

        return params;
    }

    private static RequestParams buildTesterMetaDataParams(TesterMetaData testerMetaData) {
        RequestParams params = buildSessionParams("");

        params.put("app_tester_meta_data[name]", testerMetaData.getName());
        params.put("app_tester_meta_data[content]", testerMetaData.getContent());
        // The type id is sent as its decimal string.
        params.put("app_tester_meta_data[tester_meta_data_type_id]", String.valueOf(testerMetaData.getTypeId()));

        return params;
    }

    /**
     * The shared fields carry an empty location; the location argument goes only into
     * online_session[location].
     */
    private static RequestParams buildOnlineSessionParams(String action, String location, String appViewActivity, String appViewFlow) {
        RequestParams params = buildSessionParams("");

        // getSessionInfo reads the current SessionManager without a null check, so a manager must
        // exist before this runs. The token is left out only when its SessionInfo is null.
        SessionInfo sessionState = SessionManager.getSessionInfo();
        params.put("online_session[action]", passThrough(action));
        params.put("online_session[location]", passThrough(location));
        // A null activity or flow leaves that key out entirely rather than sending an empty value.
        if (appViewActivity != null) {
            params.put("online_session[app_view_activity]", passThrough(appViewActivity));
        }
        if (appViewFlow != null) {
            params.put("online_session[app_view_flow]", passThrough(appViewFlow));
        }
        if (sessionState != null) {
            params.put("online_session[access_token]", passThrough(sessionState.accessToken));
        }
        // deletion_time is the current wall-clock time, formatted by DateUtil when the parameters
        // are built.
        String now = DateUtil.formatCompactTimestamp(System.currentTimeMillis());
        params.put("online_session[deletion_time]", passThrough(now));
        // lifeCycleLimit is in milliseconds: 10000 by default, or for example 30000 after
        // setLifeCycleLimit(30).
        params.put("online_session[life_cycle_limit_time]", String.valueOf(SessionManager.getInstance().lifeCycleLimit));
        return params;
    }

    /**
     * Returns its argument unchanged, so null values reach RequestParams as they are.
     */
    private static String passThrough(String value) {
        return value;
    }

    /**
     * Post-increment: returns the current value, then stores that value plus one.
     */
    private static int nextSequence() {
        int i = sequence;
        sequence = i + 1;
        return i;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    protected void finalize() {
    }
}
