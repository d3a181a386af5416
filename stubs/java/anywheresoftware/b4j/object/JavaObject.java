// Stand-in for the JavaObject library: calls methods, constructors and fields by reflection (resolved by name and
// the runtime types of the arguments) and makes interface proxies that raise <prefix>_Event(methodName, args).
package anywheresoftware.b4j.object;

import android.os.Looper;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

public class JavaObject extends AbsObjectWrapper<Object> {

    /** Wraps the current activity. */
    public JavaObject InitializeContext(BA ba) {
        setObject(BA.currentActivity(ba));
        return this;
    }

    /** Static access to a class: the wrapped object is the Class itself. */
    public JavaObject InitializeStatic(String className) throws Exception {
        setObject(Class.forName(className));
        return this;
    }

    public JavaObject InitializeNewInstance(String className, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Constructor<?> c : Class.forName(className).getConstructors())
            if (fits(c, a))
            {
                setObject(invoke(c, null, a));
                return this;
            }
        throw new NoSuchMethodException(className + " constructor " + Arrays.toString(a));
    }

    private Class<?> type() {
        return getObject() instanceof Class<?> c ? c : getObject().getClass();
    }

    private Object receiver() {
        return getObject() instanceof Class<?> ? null : getObject();
    }

    public Object RunMethod(String method, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        ArrayList<Method> candidates = new ArrayList<>(Arrays.asList(type().getMethods()));
        for (Class<?> c = type(); c != null; c = c.getSuperclass())
            candidates.addAll(Arrays.asList(c.getDeclaredMethods()));
        for (Method m : candidates)
            if (m.getName().equals(method) && fits(m, a))
                return invoke(m, receiver(), a);
        throw new NoSuchMethodException(type().getName() + "." + method + Arrays.toString(a));
    }

    public Object GetField(String name) throws Exception {
        for (Class<?> c = type(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(receiver());
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public JavaObject GetFieldJO(String name) throws Exception {
        return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), GetField(name));
    }

    /** A proxy of the interface whose calls raise <prefix>_Event(methodName, args) on ba's module. */
    public Object CreateEvent(BA ba, String interfaceName, String eventPrefix, Object defaultReturn) throws Exception {
        Class<?> itf = Class.forName(interfaceName, true, JavaObject.class.getClassLoader());
        String event = eventPrefix.toLowerCase(BA.cul) + "_event";
        return Proxy.newProxyInstance(itf.getClassLoader(), new Class<?>[]{itf}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return interfaceName + " event " + event;
                }
            }
            Object[] params = {m.getName(), args == null ? new Object[0] : args};
            // Off the main thread the event is posted to the main thread and the proxy call
            // returns at once, so the sub may run after the caller moves on. JavaObject's own
            // CreateEvent raises the event on the calling thread; CreateEventFromUI is the variant
            // that posts to the main thread.
            if (Looper.myLooper() == Looper.getMainLooper())
                ba.raiseEvent(proxy, event, params);
            else
                BA.handler.post(() -> ba.raiseEvent(proxy, event, params));
            if (defaultReturn == null && m.getReturnType().isPrimitive() && m.getReturnType() != void.class)
                return m.getReturnType() == boolean.class ? Boolean.FALSE
                        : m.getReturnType() == char.class ? (Object) '\0' : convert(0, m.getReturnType());
            // The event sub's return value is never used here, so every call answers
            // defaultReturn, or zero or false for a primitive when that is null. JavaObject
            // returns what the sub returns and uses the default only when the sub gives nothing.
            return defaultReturn;
        });
    }

    // An argument fits a parameter when it is an instance of it (boxed for primitives), null for a reference
    // type, or any number for a numeric primitive.
    private static boolean fits(Executable e, Object[] a) {
        Class<?>[] p = e.getParameterTypes();
        if (p.length != a.length)
            return false;
        for (int i = 0; i < p.length; i++) {
            if (a[i] == null ? p[i].isPrimitive() : !(box(p[i]).isInstance(a[i])
                    || p[i].isPrimitive() && p[i] != boolean.class && p[i] != char.class && a[i] instanceof Number))
                return false;
        }
        return true;
    }

    private static Object invoke(Executable e, Object target, Object[] a) throws Exception {
        Class<?>[] p = e.getParameterTypes();
        Object[] args = new Object[a.length];
        for (int i = 0; i < a.length; i++)
            args[i] = p[i].isPrimitive() && a[i] instanceof Number n ? convert(n, p[i]) : a[i];
        try {
            e.setAccessible(true);
        } catch (RuntimeException ignored) {
            // public member of a closed module: callable as it is
        }
        try {
            return e instanceof Method m ? m.invoke(target, args) : ((Constructor<?>) e).newInstance(args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof Exception c ? c : ex;
        }
    }

    private static Object convert(Number n, Class<?> p) {
        if (p == int.class) return n.intValue();
        if (p == long.class) return n.longValue();
        if (p == double.class) return n.doubleValue();
        if (p == float.class) return n.floatValue();
        if (p == short.class) return n.shortValue();
        return n.byteValue();
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == char.class) return Character.class;
        if (c == short.class) return Short.class;
        return Byte.class;
    }
}
