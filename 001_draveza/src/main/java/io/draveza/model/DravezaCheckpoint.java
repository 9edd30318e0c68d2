/*
 * Marks a named checkpoint with the moment it was passed. At construction it captures epoch
 * milliseconds, a formatted string of that instant and the device timezone offset from DateUtil.
 * The Gson keys match the field names.
 */
package io.draveza.model;

import com.google.gson.annotations.SerializedName;

import io.draveza.service.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DravezaCheckpoint {
    @SerializedName(value = "name")
    String name;
    @SerializedName(value = "passedLocalTime")
    long passedLocalTime;
    @SerializedName(value = "passedLocalTimeStr")
    String passedLocalTimeStr;
    @SerializedName(value = "timezoneOffset")
    String timezoneOffset;

    public DravezaCheckpoint(String checkpoint) {
        this.name = checkpoint;
        this.passedLocalTime = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en_US"));
        // The string is rendered in UTC, not device-local time, as 14 digits in the pattern
        // yyyyMMddHHmmss. The offset in timezoneOffset is stored beside it.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.passedLocalTimeStr = dateFormat.format(new Date(passedLocalTime));
        this.timezoneOffset = DateUtil.getTimezoneOffset();
    }

    public String getName() {
        return name;
    }

    public long getPassedLocalTime() {
        return passedLocalTime;
    }

    public String getPassedLocalTimeStr() {
        return passedLocalTimeStr;
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setPassedLocalTime does not refresh passedLocalTimeStr, so after it is called the two values
     * can differ.
     */
    public void setPassedLocalTime(long passedLocalTime) {
        this.passedLocalTime = passedLocalTime;
    }

    public void setPassedLocalTimeStr(String passedLocalTimeStr) {
        this.passedLocalTimeStr = passedLocalTimeStr;
    }

    public void setTimezoneOffset(String timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }
}
