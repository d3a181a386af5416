// Stand-in for the B4A runtime's NFC object on android.nfc: adapter state, foreground dispatch, tag technologies.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class NFC {

    private static NfcAdapter adapter() {
        try {
            return NfcAdapter.getDefaultAdapter(BA.applicationContext);
        } catch (Exception e) {
            return null; // no NFC hardware
        }
    }

    public boolean getIsEnabled() {
        NfcAdapter a = adapter();
        return a != null && a.isEnabled();
    }

    public void EnableForegroundDispatch(BA ba) {
        Activity a = BA.currentActivity(ba);
        Intent i = new Intent(a, a.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(a, 0, i, PendingIntent.FLAG_MUTABLE);
        adapter().enableForegroundDispatch(a, pi, null, null);
    }

    public void DisableForegroundDispatch(BA ba) {
        adapter().disableForegroundDispatch(BA.currentActivity(ba));
    }

    private static Tag tag(Object intent) {
        return ((Intent) intent).getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    public String[] GetTechList(Object intent) {
        return tag(intent).getTechList();
    }

    /** A tag technology object (e.g. android.nfc.tech.MifareClassic) of the tag in an intent. */
    public static class TagTechnologyWrapper extends AbsObjectWrapper<Object> {
        public void Initialize(String eventName, String techClass, Object intent) throws Exception {
            setObject(Class.forName(techClass).getMethod("get", Tag.class).invoke(null, tag(intent)));
        }
    }
}
