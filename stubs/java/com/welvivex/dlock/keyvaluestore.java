// Stand-in for the B4X library class KeyValueStore (compiled by B4A into the app's package): a persistent
// key/value store in a SQLite file; values (String, numbers, Boolean, lists and maps of those) are serialized.
package com.welvivex.dlock;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.keywords.Common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class keyvaluestore extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public SQLiteDatabase _sql = null;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.keyvaluestore");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _sql = null;
        return "";
    }

    public String _initialize(BA _ba, String _dir, String _filename) throws Exception {
        innerInitialize(_ba);
        _sql = SQLiteDatabase.openOrCreateDatabase(new java.io.File(_dir, _filename), null);
        _sql.execSQL("CREATE TABLE IF NOT EXISTS main(key TEXT PRIMARY KEY, value BLOB)");
        return "";
    }

    public String _put(String _key, Object _value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(unwrap(_value));
        }
        _sql.execSQL("INSERT OR REPLACE INTO main(key, value) VALUES (?, ?)", new Object[]{_key, bytes.toByteArray()});
        return "";
    }

    /** The stored value, or null when the key is not there. */
    public Object _get(String _key) throws Exception {
        try (Cursor c = _sql.rawQuery("SELECT value FROM main WHERE key = ?", new String[]{_key})) {
            if (!c.moveToFirst()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)))) {
                return in.readObject();
            }
        }
    }

    public boolean _containskey(String _key) throws Exception {
        try (Cursor c = _sql.rawQuery("SELECT 1 FROM main WHERE key = ?", new String[]{_key})) {
            return c.moveToFirst();
        }
    }

    public String _deleteall() throws Exception {
        _sql.execSQL("DELETE FROM main");
        return "";
    }

    // B4A List/Map wrappers are stored as the plain java.util collections they wrap.
    private static Object unwrap(Object o) {
        if (o instanceof ObjectWrapper) {
            return unwrap(((ObjectWrapper<?>) o).getObject());
        }
        if (o instanceof java.util.List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object e : (java.util.List<?>) o) {
                list.add(unwrap(e));
            }
            return list;
        }
        if (o instanceof java.util.Map) {
            LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) o).entrySet()) {
                map.put(unwrap(e.getKey()), unwrap(e.getValue()));
            }
            return map;
        }
        return o;
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
