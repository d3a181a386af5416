/*
 * Sets up process-wide state before any screen runs. _process_globals creates the shared files
 * folder. _service_create builds one process BA, opens comfuncs' key-value store and log on it,
 * seeds the country prefixes from an asset on first run, and then loads credentials. The order
 * matters: the store must be open before _containskey, _put and _loadcredentials touch it.
 */
package com.welvivex.dlock;

import android.net.Uri;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

/**
 * Starter service module. ServiceHelper.StarterHelper runs _service_create once per process,
 * after main.initializeProcessGlobals, before the first activity's layout work.
 */
public class starter {
    public static BA processBA;
    public static FileUtils _fileutils = null;

    /** Shared files folder (camera and gallery pictures for the page's file input). */
    public static class FileUtils {
        public String Directory = "";

        public FileUtils() {
            // The folder sits under the app's private files dir, and mkdirs does nothing when it
            // already exists. The constructor needs BA.applicationContext to be set already, so
            // _process_globals must not run before the application context exists.
            java.io.File _dir = new java.io.File(BA.applicationContext.getFilesDir(), "shared");
            _dir.mkdirs();
            Directory = _dir.getAbsolutePath();
        }

        public Uri getFilePath(String _name) {
            return Uri.fromFile(new java.io.File(Directory, _name));
        }
    }

    public static String _process_globals() throws Exception {
        _fileutils = new FileUtils();
        return "";
    }

    public static String _service_create() throws Exception {
        // The null check keeps one processBA per process, so a repeated call reuses it and its
        // loaded subs.
        if (processBA == null) {
            processBA = new BA(BA.applicationContext, null, null, "com.welvivex.dlock", "com.welvivex.dlock.starter");
            processBA.loadHtSubs(starter.class);
        }
        // comfuncs holds the key-value store and the log; they are opened here.
        comfuncs.keyValueStore._initialize(processBA, Common.File.getDirInternal(), "keyvalues.db");
        comfuncs.logs._initialize(processBA);
        // the country prefixes of the phone receiver ship as an asset
        if (!comfuncs.keyValueStore._containskey("prefijos")) {
            anywheresoftware.b4a.objects.collections.JSONParser _json = new anywheresoftware.b4a.objects.collections.JSONParser();
            _json.Initialize(Common.File.ReadString(Common.File.getDirAssets(), "prefijos.json"));
            comfuncs.keyValueStore._put("prefijos", _json.NextArray());
        }
        comfuncs._loadcredentials(processBA);
        return "";
    }
}
