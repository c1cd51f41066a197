/*
 * Holds two fixed endpoint URLs, one for time calibration and one for behavior logging, as
 * constants.
 */
package com.torbedor.ting.modules.online;

public class OnlineConfiguration {

    public static class EndPoints {
        public static final String CALIBRATE_TIME_URL = "http://time.example/r/drm/getTimeStamp";

        public static final String BEHAVIOR_URL = "http://log.example/log-agent/log";
    }
}
