package io.draveza.model;

import a.a.a.a.b;

/**
 * Declares no constructor or setters, so this class only reads its fields.
 */
public class DeviceEventLog {
    @b(a="id")
    int eventId;
    @b(a="deviceTime")
    String deviceTime;
    @b(a="attr")
    int attr;

    public int getEventId() {
        return eventId;
    }

    public int getAttr() {
        return attr;
    }

    public String getDeviceTime() {
        return deviceTime;
    }
}
