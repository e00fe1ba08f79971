// Stand-in for the Instamojo payment SDK, which no registry here serves: takes the settings
// the app gives it and has no use for them. No Instamojo server is ever called (see network.Request).
package com.instamojo.android;

public class Instamojo {

    private Instamojo() {
    }

    public static void setBaseUrl(String url) {
    }

    public static void setLogLevel(int level) {
    }
}
