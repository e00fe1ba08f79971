// Stand-in for the Instamojo payment SDK, which no registry here serves: keeps the settings
// the app gives it. No Instamojo server is ever called (see network.Request).
package com.instamojo.android;

public class Instamojo {

    private static String baseUrl;
    private static int logLevel;

    private Instamojo() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
