// Stand-in for the B4A runtime's Phone library: secure settings and the content chooser (ACTION_GET_CONTENT).
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.IOnActivityResult;

public class Phone {

    public static String GetSettings(String name) {
        return Settings.Secure.getString(BA.applicationContext.getContentResolver(), name);
    }

    /** Lets the user pick content; raises <event>_Result(success, "ContentDir", uri string). */
    public static class ContentChooser {
        private String eventName;

        public void Initialize(String eventName) {
            this.eventName = eventName.toLowerCase(BA.cul);
        }

        public void Show(BA ba, String mimeType, String title) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE);
            ba.startActivityForResult(new IOnActivityResult() {
                public void ResultArrived(int resultCode, Intent intent) {
                    boolean ok = resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null;
                    ba.raiseEvent(ContentChooser.this, eventName + "_result", ok,
                            ok ? "ContentDir" : "", ok ? intent.getData().toString() : "");
                }
            }, Intent.createChooser(i, title));
        }
    }
}
