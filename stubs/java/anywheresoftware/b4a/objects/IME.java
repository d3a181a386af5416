// Stand-in for the B4A runtime's IME (soft keyboard) object.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import anywheresoftware.b4a.BA;

public class IME {
    /** The keyboard events are not used here. */
    public void Initialize(String eventName) {
    }

    public void HideKeyboard(BA ba) {
        Activity a = BA.currentActivity(ba);
        if (a == null)
            return;
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(a.getWindow().getDecorView().getWindowToken(), 0);
    }
}
