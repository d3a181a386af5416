// Stand-in for the B4A runtime's BA: the per-module runtime object (context, sub lookup and event dispatch,
// Wait For / CallSubDelayed bookkeeping, conversions used by the generated code).
package anywheresoftware.b4a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BA {
    public static Context applicationContext;
    public static String packageName;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static Locale cul = Locale.US;
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();

    public Context context;
    public BALayout vg;
    public Activity activity;
    public BA processBA;
    public Object eventsTarget;
    public String className;
    public HashMap<String, Method> htSubs;
    public final SharedProcessBA sharedProcessBA;
    private boolean activityPaused = true;

    private static volatile Exception lastException;
    private static WeakReference<BA> lastResumed;
    private static final ConcurrentHashMap<Class<?>, HashMap<String, Method>> subsCache = new ConcurrentHashMap<>();
    private static final ArrayList<Waiter> waiters = new ArrayList<>();
    private static final WeakHashMap<ResumableSub, Object[]> completed = new WeakHashMap<>();
    private static final HashMap<String, ArrayList<Runnable>> pendingCalls = new HashMap<>();
    private static final HashMap<Integer, IOnActivityResult> resultCallbacks = new HashMap<>();
    private static int nextRequestCode = 1;

    public static class SharedProcessBA {
        public WeakReference<BA> activityBA;
    }

    public abstract static class ResumableSub {
        public int state;
        public int catchState;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    public interface IterableList {
        int getSize();

        Object Get(int index);
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    private static final class Waiter {
        final String event;
        final BA ba;
        final ResumableSub rs;
        final Object sender;

        Waiter(String event, BA ba, ResumableSub rs, Object sender) {
            this.event = event;
            this.ba = ba;
            this.rs = rs;
            this.sender = sender;
        }
    }

    /** Process BA (processBA == null) or activity BA (ctx is the Activity). */
    public BA(Context ctx, BALayout vg, BA processBA, String packageName, String className) {
        this.context = ctx;
        this.vg = vg;
        this.processBA = processBA;
        this.className = className;
        if (ctx instanceof Activity)
            activity = (Activity) ctx;
        BA.packageName = packageName;
        if (processBA == null) {
            Context app = ctx.getApplicationContext();
            applicationContext = app != null ? app : ctx;
            sharedProcessBA = new SharedProcessBA();
        } else {
            sharedProcessBA = processBA.sharedProcessBA;
            htSubs = processBA.htSubs;
        }
    }

    /** Class-module BA: owner is the class instance. */
    public BA(BA parentBA, Object owner, HashMap<String, Method> htSubs, String className) {
        this.eventsTarget = owner;
        this.htSubs = htSubs;
        this.className = className;
        if (parentBA == null) {
            context = applicationContext;
            sharedProcessBA = new SharedProcessBA();
        } else {
            context = parentBA.context;
            vg = parentBA.vg;
            activity = parentBA.activity;
            processBA = parentBA.processBA != null ? parentBA.processBA : parentBA;
            sharedProcessBA = parentBA.sharedProcessBA;
        }
    }

    // ---- subs ----

    public void loadHtSubs(Class<?> cls) {
        htSubs = subsOf(cls);
    }

    private static HashMap<String, Method> subsOf(Class<?> cls) {
        HashMap<String, Method> m = subsCache.get(cls);
        if (m == null) {
            m = new HashMap<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    String n = method.getName().toLowerCase(cul);
                    if (n.startsWith("_") && !m.containsKey(n)) {
                        method.setAccessible(true);
                        m.put(n, method);
                    }
                }
            }
            subsCache.put(cls, m);
        }
        return m;
    }

    private static Method findSub(Object target, String sub) {
        if (target == null)
            return null;
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        return subsOf(cls).get("_" + sub.toLowerCase(cul));
    }

    /** The module object of this BA: the class instance, else the activity/service class. */
    public Object getModule() {
        if (eventsTarget != null)
            return eventsTarget;
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public boolean subExists(String sub) {
        return findSub(getModule(), sub) != null;
    }

    /**
     * Calls the sub named sub on a module object (a module Class: its static method; an instance: its
     * instance method, through SubDelegator.callSub first). A missing sub returns null.
     */
    public static Object callSubByName(Object target, String sub, Object sender, Object[] args) {
        if (target == null)
            return null;
        String name = sub.toLowerCase(cul);
        if (args == null)
            args = new Object[0];
        try {
            if (target instanceof SubDelegator) {
                Object r = ((SubDelegator) target).callSub(name, sender, args);
                if (r != SubDelegator.SubNotFound)
                    return r;
            }
            Method m = findSub(target, name);
            if (m == null)
                return null;
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            if (!isStatic && target instanceof Class)
                return null;
            senderHolder.set(sender);
            return m.invoke(isStatic ? null : target, convertArgs(m.getParameterTypes(), args));
        } catch (InvocationTargetException e) {
            throw fail(name, e.getCause());
        } catch (Exception e) {
            throw fail(name, e);
        }
    }

    private static RuntimeException fail(String sub, Throwable e) {
        Log.e("B4A", "Error in sub " + sub, e);
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    private static Object[] convertArgs(Class<?>[] types, Object[] args) {
        Object[] out = new Object[types.length];
        for (int i = 0; i < types.length; i++)
            out[i] = convert(i < args.length ? args[i] : null, types[i]);
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object a, Class<?> t) {
        if (t.isPrimitive()) {
            if (a instanceof ObjectWrapper)
                a = ((ObjectWrapper<?>) a).getObject();
            if (t == boolean.class)
                return a instanceof Boolean ? a : a != null && ObjectToBoolean(a);
            if (t == char.class)
                return a == null ? '\0' : ObjectToChar(a);
            double d = a == null ? 0 : a instanceof Number ? ((Number) a).doubleValue() : ObjectToNumber(a);
            if (t == int.class)
                return a instanceof Number ? ((Number) a).intValue() : (int) d;
            if (t == long.class)
                return a instanceof Number ? ((Number) a).longValue() : (long) d;
            if (t == double.class)
                return d;
            if (t == float.class)
                return (float) d;
            if (t == short.class)
                return (short) d;
            return (byte) d;
        }
        if (a == null || t.isInstance(a))
            return a;
        if (ObjectWrapper.class.isAssignableFrom(t)) {
            try {
                ObjectWrapper w = (ObjectWrapper) t.getDeclaredConstructor().newInstance();
                w.setObject(a instanceof ObjectWrapper ? ((ObjectWrapper) a).getObject() : a);
                return w;
            } catch (Exception e) {
                return a;
            }
        }
        if (a instanceof ObjectWrapper) {
            Object raw = ((ObjectWrapper<?>) a).getObject();
            if (raw == null || t.isInstance(raw))
                return raw;
        }
        if (t == String.class)
            return ObjectToString(a);
        return a;
    }

    // ---- events ----

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing,
            Object... params) {
        String name = event.toLowerCase(cul);
        // allowDuringPause and throwErrorIfMissing are ignored in this stub, so the event reaches
        // the module even while its activity is paused, and a missing sub gives null. B4A instead
        // skips the event during a pause unless it is allowed, and throws for a missing sub when
        // asked to.
        if (resumeWaiting(name, sender, eventsTarget, params))
            return null;
        return callSubByName(getModule(), name, sender, params);
    }

    public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
        handler.post(new Runnable() {
            public void run() {
                raiseEvent(sender, event, params);
            }
        });
    }

    public void raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event,
            boolean throwErrorIfMissing, Object[] params) {
        raiseEventFromUI(sender, event, params);
    }

    public boolean runHook(String hook, Object activity, Object[] args) {
        // This stub always returns false and calls no hook sub. B4A runs the module's matching
        // hook sub when one exists.
        return false;
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        // This stub always returns false. B4A returns true when the process BA is the debugger's
        // shell BA.
        return false;
    }

    // ---- Wait For / Sleep / CallSubDelayed ----

    /** Registers rs to be resumed by the next event of that name (and sender, when senderFilter is not null). */
    public static void waitFor(String event, BA ba, ResumableSub rs, Object senderFilter) {
        String name = event.toLowerCase(cul);
        Object[] done = null;
        synchronized (waiters) {
            for (Iterator<Waiter> it = waiters.iterator(); it.hasNext();)
                if (it.next().rs == rs)
                    it.remove();
            Object filtered = unwrap(senderFilter);
            if (name.equals("complete") && filtered instanceof ResumableSub)
                done = completed.remove(filtered);
            if (done == null)
                waiters.add(new Waiter(name, ba, rs, senderFilter));
        }
        if (done != null)
            postResume(rs, ba, done, 0);
    }

    /** Resumes (later) the first rs waiting for event whose sender filter is null or one of the senders. */
    public static boolean resumeWaiting(String event, Object sender, Object sender2, Object[] params) {
        String name = event.toLowerCase(cul);
        Waiter found = null;
        synchronized (waiters) {
            for (Iterator<Waiter> it = waiters.iterator(); it.hasNext();) {
                Waiter w = it.next();
                if (w.event.equals(name) && (w.sender == null || same(w.sender, sender) || same(w.sender, sender2))) {
                    found = w;
                    it.remove();
                    break;
                }
            }
        }
        if (found == null)
            return false;
        postResume(found.rs, found.ba, params, 0);
        return true;
    }

    private static Object unwrap(Object o) {
        if (o instanceof ObjectWrapper && ((ObjectWrapper<?>) o).getObject() != null)
            return ((ObjectWrapper<?>) o).getObject();
        return o;
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && (a == b || unwrap(a) == unwrap(b));
    }

    public static void postResume(final ResumableSub rs, final BA ba, final Object[] params, long delay) {
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    rs.resume(ba, params);
                } catch (Exception e) {
                    throw fail(rs.getClass().getSimpleName(), e);
                }
            }
        }, Math.max(0, delay));
    }

    /** Completes rs: a Wait For "complete" on its ResumableSubWrapper gets value (now or when it registers). */
    public static void completeResumableSub(final ResumableSub rs, final Object value) {
        handler.post(new Runnable() {
            public void run() {
                Object[] params = new Object[] {value};
                if (!resumeWaiting("complete", rs, null, params)) {
                    synchronized (waiters) {
                        completed.put(rs, params);
                    }
                }
            }
        });
    }

    /** Posted call of a sub; a waiting rs takes it; an activity target that is not resumed gets it when it resumes. */
    public static void callSubDelayed(BA ba, final Object target, final String sub, final Object[] args) {
        final Object sender = ba == null ? null : ba.eventsTarget;
        handler.post(new Runnable() {
            public void run() {
                deliver(target, sub, sender, args);
            }
        });
    }

    private static void deliver(final Object target, final String sub, final Object sender, final Object[] args) {
        if (resumeWaiting(sub, sender, null, args))
            return;
        if (target instanceof Class && Activity.class.isAssignableFrom((Class<?>) target)) {
            Class<?> cls = (Class<?>) target;
            BA pb = (BA) staticField(cls, "processBA");
            if (pb == null || pb.activityPaused || staticField(cls, "mostCurrent") == null) {
                boolean start;
                synchronized (pendingCalls) {
                    ArrayList<Runnable> list = pendingCalls.get(cls.getName());
                    start = list == null;
                    if (start)
                        pendingCalls.put(cls.getName(), list = new ArrayList<>());
                    list.add(new Runnable() {
                        public void run() {
                            deliver(target, sub, sender, args);
                        }
                    });
                }
                if (start && !isRunning(cls, pb))
                    startActivityFrom(null, new Intent(applicationContext, cls));
                return;
            }
        }
        callSubByName(target, sub, sender, args);
    }

    private static boolean isRunning(Class<?> cls, BA pb) {
        if (staticField(cls, "mostCurrent") != null)
            return true;
        BA ab = pb == null || pb.sharedProcessBA.activityBA == null ? null : pb.sharedProcessBA.activityBA.get();
        return ab != null && ab.activity != null && !ab.activity.isFinishing() && !ab.activity.isDestroyed();
    }

    private static Object staticField(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public void setActivityPaused(boolean paused) {
        activityPaused = paused;
        if (paused)
            return;
        lastResumed = new WeakReference<BA>(this);
        ArrayList<Runnable> list;
        synchronized (pendingCalls) {
            list = pendingCalls.remove(className);
        }
        if (list != null)
            for (Runnable r : list)
                handler.post(r);
    }

    // ---- activities ----

    /** The activity to show dialogs on / start others from: ba's own, the resumed one, ba's process activity. */
    public static Activity currentActivity(BA ba) {
        if (ba != null && usable(ba.activity))
            return ba.activity;
        BA r = lastResumed == null ? null : lastResumed.get();
        Activity a = activityOf(r);
        if (r != null && !r.activityPaused && usable(a))
            return a;
        if (ba != null) {
            a = activityOf(ba.processBA != null ? ba.processBA : ba);
            if (usable(a))
                return a;
        }
        a = activityOf(r);
        return usable(a) ? a : null;
    }

    private static Activity activityOf(BA pb) {
        BA ab = pb == null || pb.sharedProcessBA.activityBA == null ? null : pb.sharedProcessBA.activityBA.get();
        return ab == null ? null : ab.activity;
    }

    private static boolean usable(Activity a) {
        return a != null && !a.isFinishing() && !a.isDestroyed();
    }

    /** Starts intent from the current activity, else from the application context as a new task. */
    public static void startActivityFrom(BA ba, Intent intent) {
        Activity a = currentActivity(ba);
        if (a != null) {
            a.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        }
    }

    /** Starts intent for a result; the result goes to callback.ResultArrived. */
    public void startActivityForResult(IOnActivityResult callback, Intent intent) {
        Activity a = currentActivity(this);
        if (a == null)
            throw new IllegalStateException("No activity to start the intent from.");
        int code;
        synchronized (resultCallbacks) {
            code = nextRequestCode++;
            resultCallbacks.put(code, callback);
        }
        a.startActivityForResult(intent, code);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IOnActivityResult cb;
        synchronized (resultCallbacks) {
            cb = resultCallbacks.remove(requestCode);
        }
        if (cb != null)
            cb.ResultArrived(resultCode, data);
    }

    // ---- errors and log ----

    public void setLastException(Exception e) {
        lastException = e;
    }

    public static Exception getLastException() {
        return lastException;
    }

    public static void LogInfo(String msg) {
        Log.i("B4A", msg);
    }

    // ---- conversions ----

    public static String NumberToString(int n) {
        return Integer.toString(n);
    }

    public static String NumberToString(long n) {
        return Long.toString(n);
    }

    public static String NumberToString(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        if (Double.isNaN(d) || Double.isInfinite(d))
            return Double.toString(d);
        return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
    }

    public static String ObjectToString(Object o) {
        if (o instanceof Float)
            return NumberToString(Double.parseDouble(o.toString()));
        if (o instanceof Double)
            return NumberToString((Double) o);
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : ObjectToString(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static long ObjectToLongNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).longValue();
        String s = String.valueOf(o).trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s);
        }
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean)
            return (Boolean) o;
        return Boolean.parseBoolean(String.valueOf(o).trim());
    }

    /** A blank string gives '\0'. */
    public static char ObjectToChar(Object o) {
        if (o instanceof Character)
            return (Character) o;
        String s = String.valueOf(o);
        return s.isEmpty() ? '\0' : s.charAt(0);
    }

    public static int switchObjectToInt(Object test, Object... values) {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (test == null ? v == null : test.equals(v))
                return i;
            if (test instanceof Number && v instanceof Number
                    && ((Number) test).doubleValue() == ((Number) v).doubleValue())
                return i;
        }
        return -1;
    }

    public static <T extends Enum<T>> T getEnumFromString(Class<T> cls, String name) {
        return Enum.valueOf(cls, name);
    }

    /** "[name=value, ...]" of the instance fields (leading underscore dropped). */
    public static String TypeToString(Object o, boolean unused) {
        StringBuilder sb = new StringBuilder("[");
        for (Field f : o.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
                continue;
            try {
                f.setAccessible(true);
                String n = f.getName().startsWith("_") ? f.getName().substring(1) : f.getName();
                sb.append(sb.length() > 1 ? ", " : "").append(n).append('=').append(ObjectToString(f.get(o)));
            } catch (Exception e) {
                // field not readable: left out
            }
        }
        return sb.append(']').toString();
    }

    public static boolean fastSubCompare(String sub, String upperCaseName) {
        return sub.equalsIgnoreCase(upperCaseName);
    }
}
