/*
 * Named entry with a time and an expiry value, which isValid checks before use.
 */
package io.draveza.service.main.event;

public class TimedValue {

    private String name;
    private long time, expire;

    public TimedValue(String name, long time, long expire) {
        this.name = name;
        this.time = time;
        this.expire = expire;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public long getExpire() {
        return expire;
    }

    public boolean isValid() {
        // Requires a non-empty name and expire of 0 or more; for example expire -1 is invalid and
        // 0 is valid, and time is never checked.
        return name != null && name.length() > 0 && expire > -1;
    }
}
