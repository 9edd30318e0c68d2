/*
 * Plain static fields with no guarding: each stays null until set, and readers see whatever was
 * written last.
 */
package io.draveza.service;

/**
 * App and device facts written into crash files and crash uploads; filled by StacktraceManager.
 */
public class AppInfo {
    public static String appVersion;
    public static String packageName;
    public static String filesPath;
    public static String phoneModel;
    public static String androidVersion;
    public static String accessToken;
}
