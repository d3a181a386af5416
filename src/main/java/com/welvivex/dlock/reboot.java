/*
 * Gives main.initializeProcessGlobals a process-globals hook that sets nothing and returns an
 * empty string.
 */
package com.welvivex.dlock;

/**
 * Module of the app that only takes part in main.initializeProcessGlobals here.
 */
public class reboot {
    public static String _process_globals() throws Exception {
        return "";
    }
}
