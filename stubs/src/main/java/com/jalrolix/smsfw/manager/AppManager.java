// Stand-in for the SMS framework's application manager (maker's package, served by no registry).
package com.jalrolix.smsfw.manager;

import java.util.Map;
import java.util.TreeMap;

/**
 * Slow-call thresholds of the framework. A level map, when set, gives the label of each time level
 * by its lowest number of milliseconds.
 */
public class AppManager {

    public static long minTimeDb = 1000;
    public static long minTimeOcs = 1000;
    public static TreeMap<Long, String> loggerDbMap = null;
    public static TreeMap<Long, String> loggerOcsMap = null;

    public static String getTimeLevelDb(long timeEx) {
        return getTimeLevel(loggerDbMap, timeEx);
    }

    public static String getTimeLevelOcs(long timeEx) {
        return getTimeLevel(loggerOcsMap, timeEx);
    }

    private static String getTimeLevel(TreeMap<Long, String> levels, long timeEx) {
        Map.Entry<Long, String> level = levels == null ? null : levels.floorEntry(timeEx);
        return level == null ? "" : level.getValue();
    }
}
