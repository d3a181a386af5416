/*
 * Draws a dialog by laying a semi-transparent overlay over the parent view and stacking a title, a
 * content area and a button bar on a white bordered panel. Callers run _initialize, then either
 * _build for a single-line edit text or _setsize to fill the returned content panel, then _show,
 * and then wait on _dialog. A button click calls _close, which detaches the overlay, empties the
 * panels and completes the pending resumable sub with that button's response. The overlay, panels
 * and title are reused, so _show can run again.
 */
package com.welvivex.dlock;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Input dialog shown as an overlay over a parent view: a title, an edit text (_build) or a content
 * panel (_setsize, filled by the caller's LoadLayout) and up to three buttons. _dialog completes
 * with the pressed button's DialogResponse.
 */
public class omdialog extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public int _align_left = 0;
    public int _align_center = 0;
    public int _align_right = 0;
    public B4XViewWrapper _parent = null;
    public B4XViewWrapper _overlay = null;
    public B4XViewWrapper _panel = null;
    public B4XViewWrapper _content = null;
    public B4XViewWrapper _edittext = null;
    public TextView _titlelbl = null;
    public LinearLayout _buttons = null;
    public int _width = 0;
    public int _contentheight = 0;
    public Common.ResumableSubWrapper _dialog = null;
    private ResumableSub_Dialog rsub;

    private void innerInitialize(BA _ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.omdialog");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }

    /**
     * _edittext starts as an empty wrapper, so _settextalign can check IsInitialized before _build
     * has run.
     */
    public String _class_globals() throws Exception {
        _align_left = Gravity.LEFT;
        _align_center = Gravity.CENTER_HORIZONTAL;
        _align_right = Gravity.RIGHT;
        _edittext = new B4XViewWrapper();
        _dialog = new Common.ResumableSubWrapper();
        return "";
    }

    /** _contentheight: height of the edit text / content area (the callers pass a dip size). */
    public String _initialize(BA _ba, B4XViewWrapper _parentview, String _title, int _height) throws Exception {
        innerInitialize(_ba);
        _parent = _parentview;
        _contentheight = _height;
        // Uses 90% of the parent's width once the parent is laid out, e.g. 1080 px gives 972 px; a
        // parent of width 0 falls back to 300 dip.
        _width = _parent.getWidth() > 0 ? (int) (_parent.getWidth() * 0.9) : Common.DipToCurrent(300);
        android.content.Context _ctx = ((View) _parent.getObject()).getContext();
        _overlay = B4XViewWrapper.XUI.CreatePanel(ba, "");
        ((View) _overlay.getObject()).setBackgroundColor(0x80000000);
        // the overlay takes the touches meant for the views under it
        ((View) _overlay.getObject()).setClickable(true);
        _panel = B4XViewWrapper.XUI.CreatePanel(ba, "");
        // White fill with a 1 dip light gray border and a 5 dip corner radius.
        _panel.SetColorAndBorder(Color.WHITE, Common.DipToCurrent(1), Color.LTGRAY, Common.DipToCurrent(5));
        _content = B4XViewWrapper.XUI.CreatePanel(ba, "");
        _titlelbl = new TextView(_ctx);
        _titlelbl.setText(_title);
        _titlelbl.setTextSize(18);
        _titlelbl.setTextColor(Color.BLACK);
        _titlelbl.setPadding(Common.DipToCurrent(10), 0, Common.DipToCurrent(10), 0);
        _titlelbl.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        _buttons = new LinearLayout(_ctx);
        _buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons start right-aligned; _setbuttonsalignment and _setalignmentmode change this.
        _buttons.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        return "";
    }

    /** Puts an edit text in the content area. */
    public String _build() throws Exception {
        EditText _et = new EditText(_titlelbl.getContext());
        _et.setSingleLine(true);
        _edittext = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _et);
        // The edit text is inset 10 dip on each side, so its width is the dialog width minus 20
        // dip, and it takes the whole content height.
        _content.AddView(_et, Common.DipToCurrent(10), 0, _width - Common.DipToCurrent(20), _contentheight);
        return "";
    }

    /** Sets the dialog width and the content height; returns the content panel. */
    public B4XViewWrapper _setsize(int _w, int _h) throws Exception {
        // Call this before _show, which reads _width and _contentheight when it lays out the
        // panel.
        _width = _w;
        _contentheight = _h;
        return _content;
    }

    public String _show(String _positive, String _cancel, String _negative) throws Exception {
        android.content.Context _ctx = _titlelbl.getContext();
        // Earlier buttons are dropped so a repeated _show does not stack them. The add order puts
        // negative leftmost and positive rightmost.
        _buttons.removeAllViews();
        _addbutton(_ctx, _negative, B4XViewWrapper.XUI.DialogResponse_Negative);
        _addbutton(_ctx, _cancel, B4XViewWrapper.XUI.DialogResponse_Cancel);
        _addbutton(_ctx, _positive, B4XViewWrapper.XUI.DialogResponse_Positive);
        int _titleh = Common.DipToCurrent(48);
        int _buttonsh = Common.DipToCurrent(52);
        // Example: a content height of 60 dip gives a panel of 48 + 60 + 52 = 160 dip.
        int _height = _titleh + _contentheight + _buttonsh;
        int _pw = _parent.getWidth();
        int _ph = _parent.getHeight();
        _panel.AddView(_titlelbl, 0, 0, _width, _titleh);
        _panel.AddView((View) _content.getObject(), 0, _titleh, _width, _contentheight);
        _panel.AddView(_buttons, 0, _titleh + _contentheight, _width, _buttonsh);
        // Centers the panel in the parent; max(0, ...) pins it to the top or left edge when the
        // dialog is larger than the parent.
        _overlay.AddView((View) _panel.getObject(), Math.max(0, (_pw - _width) / 2), Math.max(0, (_ph - _height) / 2), _width, _height);
        _parent.AddView((View) _overlay.getObject(), 0, 0, _pw, _ph);
        // Each show creates a fresh resumable sub and replaces _dialog, so a caller must wait on
        // _dialog only after calling _show.
        rsub = new ResumableSub_Dialog();
        _dialog = (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
        return "";
    }

    private void _addbutton(android.content.Context _ctx, String _text, final int _response) {
        // A null or empty label adds no button, e.g. passing "" as the negative label leaves two
        // buttons.
        if (_text == null || _text.length() == 0) {
            return;
        }
        Button _b = new Button(_ctx);
        _b.setText(_text);
        _b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _close(_response);
            }
        });
        _buttons.addView(_b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void _close(int _response) {
        View _o = (View) _overlay.getObject();
        // The parent check lets _close run even when the overlay is already detached.
        if (_o.getParent() != null) {
            ((ViewGroup) _o.getParent()).removeView(_o);
        }
        // the panels are added again by the next _show
        ((ViewGroup) _o).removeAllViews();
        ((ViewGroup) _panel.getObject()).removeAllViews();
        // rsub is cleared before completing, so a second click, or any click after completion,
        // only hides views and does not resume the caller twice.
        if (rsub != null) {
            ResumableSub_Dialog _rs = rsub;
            rsub = null;
            Common.ReturnFromResumableSub(_rs, _response);
        }
    }

    public B4XViewWrapper _getdialogpanel() throws Exception {
        return _panel;
    }

    public String _settextalign(int _align) throws Exception {
        // Does nothing before _build. The alignment is combined with vertical centering, e.g.
        // _align_center centers the text on both axes.
        if (_edittext.IsInitialized()) {
            ((TextView) _edittext.getObject()).setGravity(_align | Gravity.CENTER_VERTICAL);
        }
        return "";
    }

    /** Aligns the title and the buttons together. */
    public String _setalignmentmode(int _align) throws Exception {
        _settitlealignment(_align);
        _setbuttonsalignment(_align);
        return "";
    }

    public String _setbuttonsalignment(int _align) throws Exception {
        _buttons.setGravity(_align | Gravity.CENTER_VERTICAL);
        return "";
    }

    public String _settitlealignment(int _align) throws Exception {
        // The given horizontal gravity is always combined with CENTER_VERTICAL, so callers pass
        // only one of the _align_ values.
        _titlelbl.setGravity(_align | Gravity.CENTER_VERTICAL);
        return "";
    }

    /** Completed by a button press (ReturnFromResumableSub); it has nothing to run itself. */
    public static class ResumableSub_Dialog extends BA.ResumableSub {
        @Override
        public void resume(BA ba, Object[] result) throws Exception {
        }
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
