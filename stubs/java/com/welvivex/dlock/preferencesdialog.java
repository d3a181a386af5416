// Stand-in for the B4X library class PreferencesDialog (compiled by B4A into the app's package): a form built
// from JSON items ({"Items":[{"type","key","title","required"}]}; types Text, Date, Boolean, Separator) and
// shown in a b4xdialog. OK collects the values, asks <prefix>_IsValid(values) and only then writes them into
// the data map and closes.
package com.welvivex.dlock;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class preferencesdialog extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public b4xdialog _dialog = null;
    public List _items = null;
    public Object _callback = null;
    public String _eventname = "";
    public int _width = 0;
    public int _height = 0;
    public Map _data = null;
    private final HashMap<String, View> _controls = new HashMap<>();
    private final HashMap<String, TextView> _titles = new HashMap<>();

    public static class _b4xprefitem {
        public boolean IsInitialized;
        public String Title;
        public String Key;
        public String ItemType;
        public boolean Required;

        public void Initialize() {
            IsInitialized = true;
            Title = "";
            Key = "";
            ItemType = "";
            Required = false;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.preferencesdialog");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _dialog = new b4xdialog();
        _items = new List();
        _callback = new Object();
        _eventname = "";
        _data = new Map();
        return "";
    }

    public String _initialize(BA _ba, B4XViewWrapper _parent, String _title, int _width, int _height) throws Exception {
        innerInitialize(_ba);
        _dialog._initialize(ba, _parent);
        _dialog._title = _title;
        _dialog._validator = this;
        this._width = _width;
        this._height = _height;
        _items.Initialize();
        return "";
    }

    public String _loadfromjson(String _json) throws Exception {
        JSONArray arr = new JSONObject(_json).getJSONArray("Items");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            _b4xprefitem item = new _b4xprefitem();
            item.Initialize();
            item.Title = o.optString("title");
            item.Key = o.optString("key");
            item.ItemType = o.optString("type");
            item.Required = o.optBoolean("required");
            _items.Add(item);
        }
        return "";
    }

    public String _seteventslistener(Object _callback, String _eventprefix) throws Exception {
        this._callback = _callback;
        _eventname = _eventprefix;
        return "";
    }

    public Common.ResumableSubWrapper _showdialog(Map _data, String _yes, String _cancel) throws Exception {
        this._data = _data;
        _controls.clear();
        _titles.clear();
        Context ctx = ((View) _dialog._mparent.getObject()).getContext();
        LinearLayout column = new LinearLayout(ctx);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = Common.DipToCurrent(10);
        column.setPadding(pad, 0, pad, 0);
        for (int i = 0; i < _items.getSize(); i++) {
            _b4xprefitem item = (_b4xprefitem) _items.Get(i);
            TextView title = new TextView(ctx);
            title.setText(item.Title);
            title.setTextColor(_dialog._textcolor);
            title.setPadding(0, pad, 0, 0);
            column.addView(title);
            _titles.put(item.Key, title);
            Object value = _data.IsInitialized() ? _data.Get(item.Key) : null;
            View control;
            if (item.ItemType.equals("Separator")) {
                continue;
            } else if (item.ItemType.equals("Boolean")) {
                CheckBox cb = new CheckBox(ctx);
                cb.setChecked(value != null && BA.ObjectToBoolean(value));
                control = cb;
            } else if (item.ItemType.equals("Date")) {
                Button b = new Button(ctx);
                _setdate(b, value == null ? null : BA.ObjectToLongNumber(value));
                b.setOnClickListener(v -> _pickdate(b));
                control = b;
            } else {
                EditText et = new EditText(ctx);
                et.setSingleLine(true);
                et.setTextColor(_dialog._textcolor);
                et.setText(value == null ? "" : BA.ObjectToString(value));
                control = et;
            }
            column.addView(control);
            _controls.put(item.Key, control);
        }
        ScrollView scroll = new ScrollView(ctx);
        scroll.addView(column);
        B4XViewWrapper content = B4XViewWrapper.XUI.CreatePanel(ba, "");
        content.setColor(Color.TRANSPARENT);
        content.SetLayoutAnimated(0, 0, 0, _width, _height);
        content.AddView(scroll, 0, 0, _width, _height);
        Common.ResumableSubWrapper rs = _dialog._showcustom(content, _yes, "", _cancel);
        Common.CallSubNew2(ba, _callback, _eventname + "_BeforeDialogDisplayed", this);
        return rs;
    }

    // A date field keeps its ticks (start of the chosen day) in its tag; null until a date is chosen.
    private static void _setdate(Button b, Long ticks) {
        b.setTag(ticks);
        b.setText(ticks == null ? "-" : DateFormat.getDateInstance().format(new java.util.Date(ticks)));
    }

    private static void _pickdate(Button b) {
        Calendar c = Calendar.getInstance();
        if (b.getTag() != null) {
            c.setTimeInMillis((Long) b.getTag());
        }
        new DatePickerDialog(b.getContext(), (picker, y, m, d) -> {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(y, m, d);
            _setdate(b, day.getTimeInMillis());
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Collects the values; true (values written into the data map) when they are complete and valid. */
    boolean _validate() throws Exception {
        Map values = new Map();
        values.Initialize();
        boolean ok = true;
        for (int i = 0; i < _items.getSize(); i++) {
            _b4xprefitem item = (_b4xprefitem) _items.Get(i);
            View c = _controls.get(item.Key);
            if (c == null) {
                continue;
            }
            _titles.get(item.Key).setTextColor(_dialog._textcolor);
            Object v = c instanceof CheckBox ? (Object) ((CheckBox) c).isChecked()
                    : c instanceof EditText ? ((EditText) c).getText().toString() : c.getTag();
            if (item.Required && (v == null || v.toString().isEmpty())) {
                _scrolltoitemwitherror(item.Key);
                ok = false;
            }
            if (v != null) {
                values.Put(item.Key, v);
            }
        }
        if (!ok || Boolean.FALSE.equals(Common.CallSubNew2(ba, _callback, _eventname + "_IsValid", values))) {
            return false;
        }
        if (_data.IsInitialized()) {
            _data.getObject().putAll(values.getObject());
        }
        return true;
    }

    public String _scrolltoitemwitherror(String _key) throws Exception {
        TextView title = _titles.get(_key);
        if (title != null) {
            title.setTextColor(Color.RED);
            ((View) title.getParent().getParent()).scrollTo(0, title.getTop());
        }
        return "";
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
