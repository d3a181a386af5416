// Stand-in for the B4A runtime's RuntimePermissions: checks and requests Android runtime permissions; the answer
// reaches the activity module as activity_permissionresult(permission, result).
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.pm.PackageManager;
import anywheresoftware.b4a.BA;

public class RuntimePermissions {

    public boolean Check(String permission) {
        return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Granted: the result is posted at once; else the activity asks and its onRequestPermissionsResult answers. */
    public void CheckAndRequest(BA ba, String permission) {
        if (Check(permission)) {
            BA p = ba.processBA != null ? ba.processBA : ba;
            p.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, new Object[]{permission, true});
            return;
        }
        Activity a = BA.currentActivity(ba);
        if (a != null)
            a.requestPermissions(new String[]{permission}, 1);
    }
}
