// Stand-in for the B4X library's HTTP service module (compiled by B4A into the app's package). The jobs here
// send their own requests (see httpjob), so the module only has its process globals.
package com.welvivex.dlock;

public class httputils2service {
    public static String _process_globals() throws Exception {
        return "";
    }
}
