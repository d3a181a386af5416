// Stand-in for the B4A runtime's Typeface wrapper: the system faces and the icon fonts shipped in assets.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Typeface;
import android.util.Log;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class TypefaceWrapper extends AbsObjectWrapper<Typeface> {
    public static final Typeface DEFAULT = Typeface.DEFAULT;
    public static final Typeface DEFAULT_BOLD = Typeface.DEFAULT_BOLD;
    private static Typeface fontAwesome, materialIcons;

    public static Typeface getFONTAWESOME() {
        if (fontAwesome == null)
            fontAwesome = fromAsset("b4x_fontawesome.otf");
        return fontAwesome;
    }

    public static Typeface getMATERIALICONS() {
        if (materialIcons == null)
            materialIcons = fromAsset("b4x_materialicons.ttf");
        return materialIcons;
    }

    /** A missing font asset falls back to the default face. */
    private static Typeface fromAsset(String name) {
        try {
            return Typeface.createFromAsset(BA.applicationContext.getAssets(), name);
        } catch (RuntimeException e) {
            Log.w("B4A", "Font asset not available: " + name);
            return DEFAULT;
        }
    }
}
