// Stand-in for the B4A runtime's layout loader (used by ActivityWrapper/B4XViewWrapper.LoadLayout): inflates
// res/layout/<name>.xml into a panel, binds each view with id `x` to the module field `_x` and wires its events.
package anywheresoftware.b4a.objects;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class LayoutBinder {

    public static void load(ViewGroup target, String name, BA ba) throws Exception {
        // Looks up an Android layout resource by the lower-cased name, whereas the B4A runtime's
        // LoadLayout reads the designer's .bal file from the assets folder.
        int id = target.getResources().getIdentifier(name.toLowerCase(BA.cul), "layout", BA.packageName);
        if (id == 0)
            throw new RuntimeException("Layout not found: " + name);
        int before = target.getChildCount();
        LayoutInflater.from(target.getContext()).inflate(id, target, true);
        ArrayList<View> views = new ArrayList<>();
        for (int i = before; i < target.getChildCount(); i++)
            collect(target.getChildAt(i), views);
        Object module = ba.getModule();
        Object fields = ba.eventsTarget != null ? ba.eventsTarget : ba.activity != null ? ba.activity : BA.currentActivity(ba);
        for (View v : views) {
            if (v.getId() == View.NO_ID)
                continue;
            String x;
            try {
                x = target.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                continue;
            }
            Field f = fields == null ? null : field(fields.getClass(), "_" + x);
            if (f != null && method(f.getType(), "_designercreateview", 3) != null) {
                Object cv = f.getType().getDeclaredConstructor().newInstance();
                f.set(fields, cv);
                call(method(f.getType(), "_initialize", 3), cv, ba, module, x);
                LabelWrapper label = new LabelWrapper();
                label.setObject(new TextView(target.getContext()));
                // The custom view always gets an empty props map and a fresh blank label here,
                // while the B4A runtime passes the properties and text settings set in the
                // designer.
                Map props = new Map();
                props.Initialize();
                call(method(f.getType(), "_designercreateview", 3), cv, v, label, props);
                continue;
            }
            if (f != null && AbsObjectWrapper.class.isAssignableFrom(f.getType())) {
                AbsObjectWrapper w = (AbsObjectWrapper) f.getType().getDeclaredConstructor().newInstance();
                w.setObject(v);
                f.set(fields, w);
            }
            wire(v, x.toLowerCase(BA.cul), ba);
        }
    }

    private static void collect(View v, ArrayList<View> out) {
        out.add(v);
        if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++)
                collect(g.getChildAt(i), out);
    }

    /** Wires the plain view events of `v` whose subs exist in the module. */
    static void wire(View v, String x, BA ba) {
        if (ba.subExists(x + "_click"))
            v.setOnClickListener(view -> ba.raiseEvent(view, x + "_click"));
        if (ba.subExists(x + "_longclick"))
            v.setOnLongClickListener(view -> {
                ba.raiseEvent(view, x + "_longclick");
                return true;
            });
        if (v instanceof CompoundButton cb && ba.subExists(x + "_checkedchange"))
            cb.setOnCheckedChangeListener((b, checked) -> ba.raiseEvent(b, x + "_checkedchange", checked));
        if (!(v instanceof EditText et))
            return;
        if (ba.subExists(x + "_enterpressed"))
            et.setOnEditorActionListener((t, action, ev) -> {
                if (ev == null || ev.getAction() == android.view.KeyEvent.ACTION_DOWN)
                    ba.raiseEvent(t, x + "_enterpressed");
                return false;
            });
        if (ba.subExists(x + "_textchanged"))
            et.addTextChangedListener(new TextWatcher() {
                String old = "";
                public void beforeTextChanged(CharSequence s, int a, int b, int c) {
                    old = s.toString();
                }
                public void onTextChanged(CharSequence s, int a, int b, int c) {
                }
                public void afterTextChanged(Editable s) {
                    ba.raiseEvent(et, x + "_textchanged", old, s.toString());
                }
            });
    }

    private static void call(Method m, Object target, Object... args) throws Exception {
        try {
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception c ? c : e;
        }
    }

    private static Method method(Class<?> c, String name, int params) {
        for (Method m : c.getMethods())
            if (m.getName().equalsIgnoreCase(name) && m.getParameterCount() == params)
                return m;
        return null;
    }

    private static Field field(Class<?> c, String name) {
        for (Field f : c.getFields())
            if (f.getName().equalsIgnoreCase(name))
                return f;
        return null;
    }

    /** The activity BA behind any BA (process BAs keep it in sharedProcessBA). */
    public static BA activityBA(BA ba) {
        if (ba.activity != null && ba.vg != null)
            return ba;
        BA p = ba.processBA != null ? ba.processBA : ba;
        if (p.sharedProcessBA != null && p.sharedProcessBA.activityBA != null) {
            BA a = p.sharedProcessBA.activityBA.get();
            if (a != null)
                return a;
        }
        return ba;
    }
}
