/*
 * Holds two process-wide flags that other modules set and read; _process_globals clears both to
 * false when the process globals are initialized.
 */
package com.welvivex.dlock;

/**
 * Activity module of the app that is not a screen in this build: only what other modules reach.
 * _active and _reloadlocks are set by login and transferlocks.
 */
public class lockinit {
    public static lockinit mostCurrent;
    public static boolean _active = false;
    public static boolean _reloadlocks = false;

    public static String _process_globals() throws Exception {
        _active = false;
        _reloadlocks = false;
        return "";
    }
}
