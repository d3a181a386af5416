/*
 * Builds a scrollable vertical list of text rows inside a designer base view, and keeps a text, a
 * value and a checked flag for each item. Callers add items with _additem and then call
 * _updatelist, which rebuilds every row from the items. _clear, _selectall and _deleteselected
 * change the items and rebuild at once. In selection mode each row is a check box whose listener
 * writes its state back into the item, so _getselectedlocks and _getlockids read the current
 * checks without walking the views.
 */
package com.welvivex.dlock;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Custom view: the list of locks of transferlocks. Each item is a text (the lock name) with a value
 * (the lock id); in selection mode every item has a check box.
 */
public class listadollaves extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public String _eventname = "";
    public Object _callback = null;
    public ViewGroup _base = null;
    public LinearLayout _rows = null;
    public int _mode_selection = 0;
    /**
     * _updatelist compares this with _mode_selection (1 after class_globals); the default 0 gives
     * plain text rows.
     */
    public int _mode = 0;
    public int _itemheight = 0;
    /**
     * Index 2 is always a Boolean, because _additem stores false and the check box listeners store
     * the box's state.
     */
    private final ArrayList<Object[]> items = new ArrayList<Object[]>(); // {text, value, Boolean checked}

    /**
     * Creates the BA once per instance and loads the sub table once per class into the static
     * htSubs. class_globals is raised on every call, so a second _initialize resets the mode and
     * the item height.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.listadollaves");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _mode_selection = 1;
        _mode = 0;
        // Rows are 50 dip tall, converted to pixels for the current screen.
        _itemheight = Common.DipToCurrent(50);
        return "";
    }

    public String _initialize(BA _ba, Object _cb, String _name) throws Exception {
        innerInitialize(_ba);
        _callback = _cb;
        _eventname = _name;
        return "";
    }

    public String _designercreateview(Object _baseview, LabelWrapper _lbl, Map _props) throws Exception {
        _base = (ViewGroup) _baseview;
        ScrollView _sv = new ScrollView(_base.getContext());
        _rows = new LinearLayout(_base.getContext());
        _rows.setOrientation(LinearLayout.VERTICAL);
        _sv.addView(_rows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _base.addView(_sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return "";
    }

    public String _clear() throws Exception {
        items.clear();
        _updatelist();
        return "";
    }

    public String _additem(String _text, Object _value) throws Exception {
        // Only adds to the data; nothing is drawn until _updatelist runs.
        items.add(new Object[]{_text, _value, false});
        return "";
    }

    /** Rebuilds the rows from the items. */
    public String _updatelist() throws Exception {
        // Before _designercreateview there is no row container, so the items are kept and drawn on
        // a later call.
        if (_rows == null) {
            return "";
        }
        _rows.removeAllViews();
        for (final Object[] _item : items) {
            TextView _row;
            if (_mode == _mode_selection) {
                CheckBox _cb = new CheckBox(_rows.getContext());
                _cb.setChecked((Boolean) _item[2]);
                // The listener writes into the item array itself, so a check survives later
                // rebuilds and is seen by _getselectedlocks.
                _cb.setOnCheckedChangeListener((b, checked) -> _item[2] = checked);
                _row = _cb;
            } else {
                _row = new TextView(_rows.getContext());
            }
            _row.setText(BA.ObjectToCharSequence(_item[0]));
            _row.setTextColor(Color.BLACK);
            _row.setTextSize(18);
            _row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            _rows.addView(_row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _itemheight));
        }
        return "";
    }

    public String _selectall() throws Exception {
        for (Object[] _item : items) {
            _item[2] = true;
        }
        _updatelist();
        return "";
    }

    public String _deleteselected() throws Exception {
        // Removes items by their stored flag, so only items the user checked, or that _selectall
        // marked, are deleted.
        items.removeIf(_item -> (Boolean) _item[2]);
        _updatelist();
        return "";
    }

    /** The values (lock ids) of the checked items. */
    public List _getselectedlocks() throws Exception {
        List _ret = new List();
        _ret.Initialize();
        for (Object[] _item : items) {
            if ((Boolean) _item[2]) {
                _ret.Add(_item[1]);
            }
        }
        return _ret;
    }

    /** The checked lock ids joined with commas, as the lock API's IDs parameter takes them. */
    public String _getlockids() throws Exception {
        StringBuilder _sb = new StringBuilder();
        List _sel = _getselectedlocks();
        // Example: checked values 12 and 34 give "12,34"; with no checked item the result is an
        // empty string.
        for (int _i = 0; _i < _sel.getSize(); _i++) {
            if (_i > 0) {
                _sb.append(",");
            }
            _sb.append(BA.ObjectToString(_sel.Get(_i)));
        }
        return _sb.toString();
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
