// Stand-in for the B4X custom list view class: a vertical scrolling list of text items inside the
// designer's base panel. A click on an item raises <EventName>_ItemClick(Index, Value) on the callback.
package b4a.example3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Method;
import java.util.HashMap;

public class customlistview extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Object _callback = null;
    public String _eventname = "";
    public B4XViewWrapper _base = null;
    private ScrollView _sv;
    private LinearLayout _items;
    private TextView _label;

    private void innerInitialize(BA _ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(_ba, this, htSubs, "b4a.example3.customlistview");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _callback = new Object();
        _eventname = "";
        _base = new B4XViewWrapper();
        return "";
    }

    public String _initialize(BA _ba, Object _callback, String _eventname) throws Exception {
        innerInitialize(_ba);
        this._callback = _callback;
        this._eventname = _eventname;
        return "";
    }

    /**
     * _props is ignored here, so designer properties such as divider colour and height, pressed
     * colour and list orientation have no effect, whereas the real list view reads them from this
     * map.
     */
    public String _designercreateview(Object base, LabelWrapper _lbl, Map _props) throws Exception {
        _base = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), base);
        _base.setTag(this);
        _label = _lbl == null ? null : (TextView) _lbl.getObject();
        _sv = new ScrollView(((View) base).getContext());
        _items = new LinearLayout(_sv.getContext());
        _items.setOrientation(LinearLayout.VERTICAL);
        _sv.addView(_items, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        _base.AddView(_sv, 0, 0, _base.getWidth(), _base.getHeight());
        return "";
    }

    public B4XViewWrapper _asview() throws Exception {
        return _base;
    }

    public B4XViewWrapper _getbase() throws Exception {
        return _base;
    }

    public String _base_resize(double _width, double _height) throws Exception {
        ((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _sv))
                .SetLayoutAnimated(0, 0, 0, (int) _width, (int) _height);
        return "";
    }

    public String _clear() throws Exception {
        _items.removeAllViews();
        _sv.scrollTo(0, 0);
        return "";
    }

    public String _addtextitem(Object _text, final Object _value) throws Exception {
        final int index = _items.getChildCount();
        TextView item = new TextView(_items.getContext());
        item.setText(BA.ObjectToCharSequence(_text));
        if (_label != null) {
            item.setTextColor(_label.getTextColors());
            item.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, _label.getTextSize());
            item.setTypeface(_label.getTypeface());
        }
        int pad = Common.DipToCurrent(10);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(v -> {
            try {
                Common.CallSubNew3(ba, _callback, _eventname + "_ItemClick", index, _value);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        _items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return "";
    }

    public String _jumptoitem(int _index) throws Exception {
        if (_index >= 0 && _index < _items.getChildCount()) {
            final View item = _items.getChildAt(_index);
            _sv.post(() -> _sv.scrollTo(0, item.getTop()));
        }
        return "";
    }

    @Override
    public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
        BA.senderHolder.set(_sender);
        return BA.SubDelegator.SubNotFound;
    }
}
