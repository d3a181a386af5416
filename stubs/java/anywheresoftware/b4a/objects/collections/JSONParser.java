// Stand-in for the B4A runtime's JSON parser/generator, on Android's org.json. Parsed objects are kept as raw
// java.util.Map (insertion-ordered) / java.util.List; JSON null becomes null.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.ObjectWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class JSONParser {
    private String text;

    public void Initialize(String json) {
        text = json;
    }

    public Map NextObject() {
        Map m = new Map();
        m.setObject((java.util.Map<?, ?>) fromJson(next()));
        return m;
    }

    public List NextArray() {
        List l = new List();
        l.setObject((java.util.List<?>) fromJson(next()));
        return l;
    }

    private Object next() {
        try {
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object fromJson(Object o) {
        try {
            if (o instanceof JSONObject) {
                JSONObject j = (JSONObject) o;
                LinkedHashMap<Object, Object> m = new LinkedHashMap<>();
                for (Iterator<String> it = j.keys(); it.hasNext();) {
                    String k = it.next();
                    m.put(k, fromJson(j.get(k)));
                }
                return m;
            }
            if (o instanceof JSONArray) {
                JSONArray a = (JSONArray) o;
                ArrayList<Object> l = new ArrayList<>();
                for (int i = 0; i < a.length(); i++)
                    l.add(fromJson(a.get(i)));
                return l;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o == JSONObject.NULL ? null : o;
    }

    public static class JSONGenerator {
        private Object root;

        public void Initialize(Map map) {
            root = map.getObject();
        }

        public String ToString() {
            return String.valueOf(toJson(root));
        }

        private static Object toJson(Object o) {
            if (o instanceof ObjectWrapper)
                o = ((ObjectWrapper<?>) o).getObject();
            try {
                if (o instanceof java.util.Map) {
                    JSONObject j = new JSONObject();
                    for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) o).entrySet())
                        j.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                    return j;
                }
                if (o instanceof java.util.List || o instanceof Object[]) {
                    JSONArray a = new JSONArray();
                    for (Object item : o instanceof Object[] ? java.util.Arrays.asList((Object[]) o) : (java.util.List<?>) o)
                        a.put(toJson(item));
                    return a;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return o == null ? JSONObject.NULL : o;
        }
    }
}
