package io.draveza.service.main.support;

/**
 * String.format fills each %s in order. Session paths take three values, and the close path adds
 * "/c".
 */
public class ApiUrls {
    public static String apiBaseUrl = "https://api2.collector.example";
    public static String partnerBaseUrl = "https://apis.partner.example";

    public static String viewPathFormat = "/v2/a/%s/v";
    public static String outPathFormat = "/v2/a/%s/o";
    public static String sessionPathFormat = "/v2/a/%s/s/%s/%s";
    public static String sessionClosePathFormat = "/v2/a/%s/s/%s/%s/c";
    public static String groupPathFormat = "/v2/a/%s/g";
    public static String inputPathFormat = "/v2/a/%s/i";
    
    public static String sessionVersionPathFormat = "/v2/a/%s/sv/%s";
}
