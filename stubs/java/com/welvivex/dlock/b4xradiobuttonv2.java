// Stand-in for the B4X library custom view B4XRadioButton (compiled by B4A into the app's package): an Android
// RadioButton; a click checks it, unchecks the other radio buttons of this kind in the same parent and raises
// <event>_Checked on the module that owns it.
package com.welvivex.dlock;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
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

public class b4xradiobuttonv2 extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public String _eventname = "";
    public Object _callback = null;
    public B4XViewWrapper _mbase = null;
    private RadioButton _rb = null;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.b4xradiobuttonv2");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _mbase = new B4XViewWrapper();
        return "";
    }

    public String _initialize(BA _ba, Object _callback, String _eventname) throws Exception {
        innerInitialize(_ba);
        this._callback = _callback;
        this._eventname = _eventname;
        return "";
    }

    public String _designercreateview(Object _base, LabelWrapper _lbl, Map _props) throws Exception {
        // The base's tag points at this instance so the siblings can be found.
        _mbase = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _base);
        _mbase.setTag(this);
        _rb = new RadioButton(((View) _base).getContext());
        _rb.setText(((TextView) _lbl.getObject()).getText());
        _rb.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                _checked();
            }
        });
        _mbase.AddView(_rb, 0, 0, -1, -1); // fills the base
        return "";
    }

    private void _checked() {
        ViewGroup parent = (ViewGroup) ((View) _mbase.getObject()).getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            Object other = parent.getChildAt(i).getTag();
            if (other instanceof b4xradiobuttonv2 && other != this) {
                ((b4xradiobuttonv2) other)._rb.setChecked(false);
            }
        }
        Common.CallSubNew(ba, _callback, _eventname + "_Checked");
    }

    public String _settext(String _text) throws Exception {
        _rb.setText(_text);
        return "";
    }

    public String _setcolor(int _color) throws Exception {
        _rb.setButtonTintList(ColorStateList.valueOf(_color));
        return "";
    }

    public boolean _getchecked() throws Exception {
        return _rb.isChecked();
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
