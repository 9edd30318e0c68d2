/*
 * Plain public fields, all null until assigned; the tests wait for accessToken to become non-null
 * before they use the session.
 */
package io.draveza.service;

import io.draveza.model.DeviceEventLog;

import java.util.HashMap;
import java.util.List;

/**
 * State of the open session: the id, token and screenshot list of the open-session reply, and the
 * survey data matched against the page flow.
 */
public class SessionInfo {
    public String id;
    public String accessToken;
    public List<String> screenshotExistAppViews;
    public HashMap<String, List<DeviceEventLog>> pageSurveys;
    public DeviceEventLog eventLog;
}
