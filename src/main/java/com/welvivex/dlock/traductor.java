/*
 * Translation hook for the app's texts. _process_globals records the default Locale's language
 * code once per process, and _translate returns its argument unchanged whatever that code is.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.BA;

/**
 * Code module that translates the app's texts. The texts in the code are the English keys; no
 * translation tables ship with the app, so every key is its own text.
 */
public class traductor {
    /** Language code of the device (e.g. "en", "es"); login stores it as "lang". */
    public static String _langcode = "";

    public static String _process_globals() throws Exception {
        // Read once per process, so a language change made while the app runs is only seen after
        // the process restarts.
        _langcode = java.util.Locale.getDefault().getLanguage();
        return "";
    }

    public static String _translate(BA _ba, String _text) throws Exception {
        // English is the language of the keys: with no translation loaded, the key is the text.
        return _text;
    }
}
