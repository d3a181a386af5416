// Stand-in for the B4A runtime's ServiceHelper: services do not start by themselves here, so the first activity
// runs the process globals and the starter service's Service_Create once per process.
package anywheresoftware.b4a.objects;

import android.app.Activity;

import anywheresoftware.b4a.BA;

import java.lang.reflect.Method;

public class ServiceHelper {
    public static class StarterHelper {
        private static boolean started;

        /** Returns true: the activity then posts its layout runnable itself. */
        public static boolean startFromActivity(Activity activity, BA processBA, Runnable afterLayout, boolean unused) {
            if (!started) {
                started = true;
                try {
                    Class.forName(BA.packageName + ".main").getMethod("initializeProcessGlobals").invoke(null);
                    Class<?> starter;
                    try {
                        starter = Class.forName(BA.packageName + ".starter");
                    } catch (ClassNotFoundException e) {
                        return true;
                    }
                    // Only Service_Create runs here; the B4A runtime starts the starter as a real
                    // service and also raises its Service_Start.
                    for (Method m : starter.getDeclaredMethods()) {
                        if (m.getName().equalsIgnoreCase("_service_create") && m.getParameterTypes().length == 0) {
                            m.setAccessible(true);
                            m.invoke(null);
                            break;
                        }
                    }
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
            return true;
        }
    }
}
