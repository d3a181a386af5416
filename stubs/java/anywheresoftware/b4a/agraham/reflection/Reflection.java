// Stand-in for the Reflection library: the current activity / activity BA of a BA, and fields of a Target object.
package anywheresoftware.b4a.agraham.reflection;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LayoutBinder;
import java.lang.reflect.Field;

public class Reflection {
    public Object Target;

    public Object GetActivity(BA ba) {
        return BA.currentActivity(ba);
    }

    public Object GetActivityBA(BA ba) {
        return LayoutBinder.activityBA(ba);
    }

    /** Reads a field of Target, searching its class and superclasses. */
    public Object GetField(String name) throws Exception {
        for (Class<?> c = Target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(Target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
