// Stand-in for the B4X library class Xml2Map (compiled by B4A into the app's package): parses XML into nested
// java.util.Map values keyed by element name; an element without child elements becomes its text, a name
// that repeats becomes a java.util.List. Attributes are not kept.
package com.welvivex.dlock;

import android.util.Xml;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class xml2map extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.xml2map");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        return "";
    }

    public String _initialize(BA _ba) throws Exception {
        innerInitialize(_ba);
        return "";
    }

    /** The document as a Map holding the root element's name. */
    @SuppressWarnings("unchecked")
    public Map _parse(String _xml) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(_xml));
        ArrayDeque<java.util.Map<String, Object>> maps = new ArrayDeque<>();
        ArrayDeque<StringBuilder> texts = new ArrayDeque<>();
        maps.push(new LinkedHashMap<>());
        texts.push(new StringBuilder());
        for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
            if (ev == XmlPullParser.START_TAG) {
                maps.push(new LinkedHashMap<>());
                texts.push(new StringBuilder());
            } else if (ev == XmlPullParser.TEXT) {
                texts.peek().append(p.getText());
            } else if (ev == XmlPullParser.END_TAG) {
                java.util.Map<String, Object> m = maps.pop();
                String text = texts.pop().toString().trim();
                Object value = m.isEmpty() ? text : m;
                java.util.Map<String, Object> parent = maps.peek();
                Object old = parent.get(p.getName());
                if (old == null) {
                    parent.put(p.getName(), value);
                } else {
                    if (!(old instanceof java.util.List)) {
                        ArrayList<Object> list = new ArrayList<>();
                        list.add(old);
                        parent.put(p.getName(), old = list);
                    }
                    ((java.util.List<Object>) old).add(value);
                }
            }
        }
        return (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), maps.pop());
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
