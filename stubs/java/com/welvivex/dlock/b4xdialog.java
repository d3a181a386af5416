// Stand-in for the B4X library class B4XDialog (compiled by B4A into the app's package): shows a dialog over
// a parent view (a dimmed overlay holding a box with the title, the content and one button per non-blank text)
// and completes the ResumableSubWrapper returned by ShowCustom with the pressed button's DialogResponse.
package com.welvivex.dlock;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

public class b4xdialog extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    private static final int BG = 0xFF464646, TITLE = Color.WHITE, TEXT = Color.WHITE, BORDER = 0xFF9E9E9E, PRESSED = 0xFF7EB4FA;
    public Common __c = null;
    public B4XViewWrapper _mparent = null;
    public String _title = "";
    public int _backgroundcolor = 0;
    public int _titlecolor = 0;
    public int _textcolor = 0;
    public int _bordercolor = 0;
    public int _pressedcolor = 0;
    public int _buttonscolor = 0;
    public int _borderwidth = 0;
    public int _cornersradius = 0;
    public B4XViewWrapper _panel = null;
    public B4XViewWrapper _overlay = null;
    public HashMap<Integer, B4XViewWrapper> _buttons = null;
    public ResumableSub_Show _rs = null;
    // Asked before the dialog closes with the positive answer; false keeps it open (used by preferencesdialog).
    preferencesdialog _validator = null;

    /** Completed by ReturnFromResumableSub when a button closes the dialog. */
    public static class ResumableSub_Show extends BA.ResumableSub {
        @Override
        public void resume(BA ba, Object[] result) throws Exception {
        }
    }

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.b4xdialog");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _mparent = new B4XViewWrapper();
        _panel = new B4XViewWrapper();
        _overlay = null;
        _buttons = new HashMap<>();
        _backgroundcolor = BG;
        _titlecolor = TITLE;
        _textcolor = TEXT;
        _bordercolor = BORDER;
        _pressedcolor = PRESSED;
        _borderwidth = Common.DipToCurrent(2);
        _buttonscolor = Color.WHITE;
        _cornersradius = Common.DipToCurrent(2);
        return "";
    }

    public String _initialize(BA _ba, B4XViewWrapper _parent) throws Exception {
        innerInitialize(_ba);
        _mparent = _parent;
        return "";
    }

    public Common.ResumableSubWrapper _showcustom(B4XViewWrapper _content, String _yes, String _no, String _cancel) throws Exception {
        _close(B4XViewWrapper.XUI.DialogResponse_Cancel);
        View parent = (View) _mparent.getObject();
        int pw = _mparent.getWidth() > 0 ? _mparent.getWidth() : parent.getResources().getDisplayMetrics().widthPixels;
        int ph = _mparent.getHeight() > 0 ? _mparent.getHeight() : parent.getResources().getDisplayMetrics().heightPixels;
        int cw = _content.getWidth(), ch = _content.getHeight();
        int titleh = _title.isEmpty() ? 0 : Common.DipToCurrent(40), buttonh = Common.DipToCurrent(50);
        _overlay = B4XViewWrapper.XUI.CreatePanel(ba, "");
        _overlay.setColor(0x80000000);
        ((View) _overlay.getObject()).setClickable(true); // touches stop at the dialog
        _mparent.AddView((View) _overlay.getObject(), 0, 0, -1, -1);
        _panel = B4XViewWrapper.XUI.CreatePanel(ba, "");
        _panel.SetColorAndBorder(_backgroundcolor, _borderwidth, _bordercolor, _cornersradius);
        // The overlay and box appear at once; the real B4XDialog fades the dialog in over its
        // VisibleAnimationDuration.
        _overlay.AddView((View) _panel.getObject(), (pw - cw) / 2, Math.max(0, (ph - titleh - ch - buttonh) / 2), cw, titleh + ch + buttonh);
        if (titleh > 0) {
            TextView t = new TextView(parent.getContext());
            t.setText(_title);
            t.setTextSize(18);
            t.setTextColor(_titlecolor);
            t.setGravity(Gravity.CENTER);
            _panel.AddView(t, 0, 0, cw, titleh);
        }
        View content = (View) _content.getObject();
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        _panel.AddView(content, 0, titleh, cw, ch);
        _buttons = new HashMap<>();
        int right = cw - Common.DipToCurrent(5);
        String[] texts = {_yes, _no, _cancel};
        for (int i = 0; i < 3; i++) {
            if (texts[i] == null || texts[i].trim().isEmpty()) {
                continue;
            }
            final int result = -1 - i; // Positive -1, Negative -2, Cancel -3
            Button b = new Button(parent.getContext());
            b.setText(texts[i]);
            b.setAllCaps(false);
            b.setTextColor(_buttonscolor);
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(_pressedcolor));
            bg.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            b.setBackground(bg);
            b.setOnClickListener(v -> _buttonclick(result));
            int w = Math.max(Common.DipToCurrent(80), (int) b.getPaint().measureText(texts[i]) + Common.DipToCurrent(24));
            right -= w;
            _panel.AddView(b, right, titleh + ch + Common.DipToCurrent(5), w, buttonh - Common.DipToCurrent(10));
            _buttons.put(result, (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), b));
        }
        _rs = new ResumableSub_Show();
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), _rs);
    }

    private void _buttonclick(int result) {
        try {
            if (result != B4XViewWrapper.XUI.DialogResponse_Positive || _validator == null || _validator._validate()) {
                _close(result);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The button shown for a DialogResponse (an empty wrapper when there is none). */
    public B4XViewWrapper _getbutton(int _resultcode) throws Exception {
        B4XViewWrapper b = _buttons.get(_resultcode);
        return b != null ? b : new B4XViewWrapper();
    }

    /** Closes the dialog, if it shows, completing it with the given result. */
    public String _close(int _result) throws Exception {
        if (_overlay == null) {
            return "";
        }
        View v = (View) _overlay.getObject();
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        _overlay = null;
        Common.ReturnFromResumableSub(_rs, _result);
        return "";
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
