/*
 * Persists the SDK's plan, user info, session index and install referrer in a private
 * SharedPreferences file named "draveza", behind one lazily created instance. Every getter and
 * setter goes to that file, so if init has not run, preferences is null and the call throws.
 * Writes use apply(), which updates the in-memory values at once and the disk later, so a load
 * right after a save already sees the new value.
 */
package io.draveza.service.main.support;

import android.content.Context;
import android.content.SharedPreferences;

import io.draveza.service.UserInfo;
import io.draveza.service.main.event.TimedValue;
import io.draveza.service.main.event.TransportPlan;
import io.draveza.service.main.key.IDravezaAPI;

/**
 * The SDK's settings that outlive the process, kept in the app's SharedPreferences. init must run
 * before any other call.
 */
public class ConfigManager {

    private SharedPreferences preferences;
    private IDravezaAPI api;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, under its
     * class-initialization locking.
     */
    private static class InstanceHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ConfigManager() {
    }

    public void init(Context context) {
        // A repeated init looks up the same named file and replaces the field.
        preferences = context.getApplicationContext().getSharedPreferences("draveza", Context.MODE_PRIVATE);
    }

    public void setApi(IDravezaAPI api) {
        this.api = api;
    }

    /**
     * Stores the plan the server gave; loadPlan gives it back at the next start.
     */
    public void addPlan(TransportPlan plan) {
        preferences.edit()
                .putInt("planKind", plan.getKind())
                .putLong("planDeadline", plan.getDeadline())
                .putString("planStrategy", plan.getStrategyText())
                .putLong("lastUpdated", plan.getLastUpdated())
                .apply();
    }

    /**
     * Null until a plan was stored. The deadline is stored as it stands, so the plan is rebuilt
     * with kind 0 and given its kind afterwards (kind 2 would add the current time again).
     */
    public TransportPlan loadPlan() {
        // planKind marks a stored plan; the other plan keys are read only once it exists.
        if (!preferences.contains("planKind")) return null;
        TransportPlan plan = new TransportPlan(preferences.getString("planStrategy", ""), 0,
                preferences.getLong("planDeadline", 0));
        plan.setKind(preferences.getInt("planKind", 0));
        plan.setLastUpdated(preferences.getLong("lastUpdated", 0));
        return plan;
    }

    public void saveUserInfo(UserInfo userInfo) {
        preferences.edit()
                .putString("userId", userInfo.getUserId())
                .putInt("userGender", userInfo.getGender())
                .putInt("userAge", userInfo.getAge())
                .apply();
    }

    /**
     * Null until user info was saved.
     */
    public UserInfo loadUserInfo() {
        // userGender marks saved user info; the -1 defaults apply only if a key is missing
        // alongside it.
        if (!preferences.contains("userGender")) return null;
        return new UserInfo(preferences.getString("userId", null),
                preferences.getInt("userGender", -1), preferences.getInt("userAge", -1));
    }

    public int getLastSessionIndex() {
        // 0 until setLastSessionIndex has run.
        return preferences.getInt("lastSessionIndex", 0);
    }

    public void setLastSessionIndex(int index) {
        preferences.edit().putInt("lastSessionIndex", index).apply();
    }

    public void setLastUpdated(long lastUpdated) {
        // Shares the "lastUpdated" key with addPlan, so loadPlan returns whichever wrote last: a
        // plan stored with 100 followed by setLastUpdated(200) loads with 200.
        preferences.edit().putLong("lastUpdated", lastUpdated).apply();
    }

    /**
     * Keeps the install referrer with its timestamp and the local time it arrived.
     */
    public void saveReferrer(String referrer, long timestampSeconds) {
        // The units differ: referrerTime keeps the seconds passed in, while referrerSaved keeps
        // milliseconds from the device clock.
        preferences.edit()
                .putString("referrer", referrer)
                .putLong("referrerTime", timestampSeconds)
                .putLong("referrerSaved", System.currentTimeMillis())
                .apply();
    }

    /**
     * The stored referrer, or null when none arrived.
     */
    public TimedValue getTimedValue() {
        String referrer = preferences.getString("referrer", null);
        // The referrer string alone decides presence, and its two times default to 0 if missing.
        if (referrer == null) return null;
        return new TimedValue(referrer, preferences.getLong("referrerTime", 0),
                preferences.getLong("referrerSaved", 0));
    }
}
