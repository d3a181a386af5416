// Stand-in for the B4A runtime's ActivityWrapper: the activity's root layout (BALayout) as seen by B4A code.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class ActivityWrapper extends AbsObjectWrapper<BALayout> {

    public ActivityWrapper() {
    }

    /** Wraps the activity BA's layout and wires `<eventName>_click` / `_longclick` when the module has them. */
    public ActivityWrapper(BA ba, String eventName) {
        setObject(ba.vg);
        if (ba.vg != null)
            LayoutBinder.wire(ba.vg, eventName.toLowerCase(BA.cul), ba);
    }

    public void reinitializeForShell(BA ba, String eventName) {
    }

    public void LoadLayout(String layout, BA ba) throws Exception {
        LayoutBinder.load(getObject(), layout, ba);
    }

    private Activity activity() {
        return (Activity) getObject().getContext();
    }

    public void Finish() {
        activity().finish();
    }

    public IntentWrapper GetStartingIntent() {
        IntentWrapper w = new IntentWrapper();
        w.setObject(activity().getIntent());
        return w;
    }

    public void RemoveAllViews() {
        getObject().removeAllViews();
    }

    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }

    public int getWidth() {
        return getObject().getWidth();
    }
}
