/*
 * Keeps a static current-instance reference and a process-globals routine that initializes nothing
 * and returns an empty string.
 */
package com.welvivex.dlock;

/**
 * Activity module of the app that is not a screen in this build: only what other modules reach
 * (main.isAnyActivityVisible and main.initializeProcessGlobals).
 */
public class checkin {
    public static checkin mostCurrent;

    public static String _process_globals() throws Exception {
        return "";
    }
}
