// Stand-in for the B4X library custom view B4XFloatTextField (compiled by B4A into the app's package): an
// EditText whose hint floats above the text once there is text or focus. Raises <event>_TextChanged(old, new)
// and <event>_EnterPressed on the module that owns it.
package com.welvivex.dlock;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

public class b4xfloattextfield extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public String _eventname = "";
    public Object _callback = null;
    public B4XViewWrapper _mbase = null;
    public int _hintcolor = 0;
    public int _nonfocusedhintcolor = 0;
    public String _hinttext = "";
    public float _smalllabeltextsize = 0f;
    public float _largelabeltextsize = 0f;
    // Colour of the line under the text while the field has no focus.
    public int _linecolor = 0;
    public b4xfloattextfield _nextfield = null;
    private EditText _et = null;
    private TextView _hint = null;
    // The EditText's own background, the line; a colour set on the text field replaces it.
    private Drawable _line = null;
    private String _oldtext = "";

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.b4xfloattextfield");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _mbase = new B4XViewWrapper();
        _hintcolor = 0xFF5E9ED6;
        _nonfocusedhintcolor = 0xFF9E9E9E;
        _hinttext = "";
        _smalllabeltextsize = 12f;
        _largelabeltextsize = 16f;
        _linecolor = 0xFF9E9E9E;
        return "";
    }

    public String _initialize(BA _ba, Object _callback, String _eventname) throws Exception {
        innerInitialize(_ba);
        this._callback = _callback;
        this._eventname = _eventname;
        return "";
    }

    /**
     * _props is ignored, so designer settings such as the hint colours and the multiline or
     * password modes have no effect, and the hint text comes from the label's text rather than the
     * real field's designer properties.
     */
    public String _designercreateview(Object _base, LabelWrapper _lbl, Map _props) throws Exception {
        _mbase = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _base);
        View base = (View) _base;
        _hinttext = String.valueOf(((TextView) _lbl.getObject()).getText());
        _et = new EditText(base.getContext());
        _et.setSingleLine(true);
        _et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _line = _et.getBackground().mutate(); // its own copy: tinting it leaves other fields alone
        _hint = new TextView(base.getContext());
        // Both fill the base's width (-1), so they follow it when it is resized.
        int top = Common.DipToCurrent(14);
        _mbase.AddView(_et, 0, top, -1, -1);
        _mbase.AddView(_hint, Common.DipToCurrent(4), 0, -1, top + Common.DipToCurrent(4));
        _et.setOnFocusChangeListener((v, focused) -> _apply());
        _et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _oldtext = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                _apply();
                Common.CallSubNew3(ba, _callback, _eventname + "_TextChanged", _oldtext, s.toString());
            }
        });
        _et.setOnEditorActionListener((v, actionId, event) -> {
            if (_nextfield != null && _nextfield._et != null) {
                _nextfield._et.requestFocus();
            }
            Common.CallSubNew(ba, _callback, _eventname + "_EnterPressed");
            return _nextfield != null;
        });
        _update();
        return "";
    }

    // The hint shows small above the text when there is text or focus, else as the EditText's own hint.
    private void _apply() {
        // The hint switches places immediately, whereas the real B4XFloatTextField animates the
        // label between its large and small positions.
        boolean up = _et.hasFocus() || _et.length() > 0;
        _hint.setText(up ? _hinttext : "");
        _hint.setTextColor(_et.hasFocus() ? _hintcolor : _nonfocusedhintcolor);
        _et.setHint(up ? "" : _hinttext);
        _et.setHintTextColor(_nonfocusedhintcolor);
        _line.setTintList(ColorStateList.valueOf(_et.hasFocus() ? _hintcolor : _linecolor));
    }

    public String _update() throws Exception {
        _hint.setTextSize(_smalllabeltextsize);
        _et.setTextSize(_largelabeltextsize);
        _apply();
        return "";
    }

    public String _settext(String _text) throws Exception {
        _et.setText(_text);
        return "";
    }

    public String _gettext() throws Exception {
        return _et.getText().toString();
    }

    public B4XViewWrapper _gettextfield() throws Exception {
        return (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _et);
    }

    public String _setnextfield(b4xfloattextfield _field) throws Exception {
        _nextfield = _field;
        _et.setImeOptions(_field == null ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
        return "";
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
