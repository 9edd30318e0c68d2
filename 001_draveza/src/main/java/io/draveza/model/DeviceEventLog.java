/*
 * Gson-mapped record of one device event: the JSON fields id, deviceTime and attr fill these
 * fields, which are read only through getters.
 */
package io.draveza.model;

import com.google.gson.annotations.SerializedName;

public class DeviceEventLog {
    @SerializedName("id")
    int eventId;
    @SerializedName("deviceTime")
    String deviceTime;
    @SerializedName("attr")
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
