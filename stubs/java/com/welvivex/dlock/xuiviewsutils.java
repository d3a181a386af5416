// Stand-in for the B4X library's XUI views helper code module (compiled by B4A into the app's package).
// Nothing in the app calls its subs, so it only has its process globals.
package com.welvivex.dlock;

public class xuiviewsutils {
    public static String _process_globals() throws Exception {
        return "";
    }
}
