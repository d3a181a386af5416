// Stand-in for the B4A runtime's List collection: wraps a java.util.List holding raw objects.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings({"rawtypes", "unchecked"})
public class List extends AbsObjectWrapper<java.util.List> implements BA.IterableList {
    public void Initialize() {
        setObject(new ArrayList<Object>());
    }

    /** A new list holding the items of other. */
    public void Initialize2(List other) {
        setObject(new ArrayList<Object>(other.getObject()));
    }

    public int getSize() {
        return getObject().size();
    }

    public Object Get(int index) {
        return getObject().get(index);
    }

    public void Add(Object item) {
        getObject().add(item);
    }

    public void RemoveAt(int index) {
        getObject().remove(index);
    }

    public int IndexOf(Object item) {
        return getObject().indexOf(item);
    }

    /** Sorts items (custom types) by the field named field (the name with or without the leading underscore). */
    public void SortType(final String field, boolean ascending) {
        Comparator<Object> c = new Comparator<Object>() {
            public int compare(Object a, Object b) {
                Comparable x = (Comparable) fieldValue(a, field), y = (Comparable) fieldValue(b, field);
                if (x == null || y == null)
                    return x == y ? 0 : x == null ? -1 : 1;
                return x.compareTo(y);
            }
        };
        Collections.sort(getObject(), ascending ? c : Collections.reverseOrder(c));
    }

    private static Object fieldValue(Object o, String name) {
        if (o == null)
            return null;
        for (Field f : o.getClass().getFields()) {
            String n = f.getName();
            if (n.equalsIgnoreCase(name) || n.equalsIgnoreCase("_" + name)) {
                try {
                    return f.get(o);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("Field not found: " + name);
    }
}
