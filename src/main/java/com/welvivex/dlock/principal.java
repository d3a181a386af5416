/*
 * Builds the main screen from a status TextView across the top and a WebView below it that loads a
 * bundled HTML page. The page calls back through the "dlock" JavaScript interface, which posts an
 * allowed set of sub names to main on the UI thread. Most actions report their outcome only
 * through the status line, with texts translated by traductor. Login state is read from login's
 * static fields, and _loadprincipal and _logincomplete keep _loginopen in step so that login opens
 * once. Network actions and dialogs run as resumable subs whose state field decides which step of
 * resume runs.
 */
package com.welvivex.dlock;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Main screen of the app (main._principalscreen): the page asset principal.html in a WebView, whose
 * buttons call main's subs through a JavaScript interface, and a status line for the screen's texts.
 */
public class principal extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public Object _activity = null;
    public Object _context = null;
    public WebView _webview = null;
    public TextView _status_lbl = null;
    public rayokeysdk _rayokeysdk = null;
    /**
     * True between _handlecreate and _clearscreen.
     */
    public boolean _istagdiscoveredenabled = false;
    /**
     * Marks that a location permission request came from _startscan, so unrelated permission
     * results are ignored.
     */
    public boolean _scanpending = false;
    /**
     * True from the moment _loadprincipal starts login until the next _loadprincipal call sees the
     * return from it.
     */
    public boolean _loginopen = false;

    /**
     * Builds the BA once per instance and loads the sub table once per class; class_globals is
     * raised on every call, which resets both scan flags.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.principal");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _istagdiscoveredenabled = false;
        _scanpending = false;
        return "";
    }

    /** _act: the activity's layout (BALayout); _ctx: the process context. */
    public String _initialize(BA _ba, Object _act, Object _ctx) throws Exception {
        innerInitialize(_ba);
        _activity = _act;
        _context = _ctx;
        android.content.Context _vc = ((View) _activity).getContext();
        _webview = new WebView(_vc);
        // JavaScript is enabled because the page's buttons call dlock.call(...) through the
        // interface registered below.
        _webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link navigation load inside this WebView instead of being
        // handed to another app.
        _webview.setWebViewClient(new WebViewClient());
        _webview.setWebChromeClient(new main.MyChromeClient());
        _webview.addJavascriptInterface(new PageBridge(this), "dlock");
        _status_lbl = new TextView(_vc);
        _status_lbl.setGravity(Gravity.CENTER);
        _status_lbl.setTextColor(comfuncs._c_letra_subtit);
        _status_lbl.setBackgroundColor(comfuncs._c_cabeceras);
        _rayokeysdk = new rayokeysdk();
        try {
            _rayokeysdk._initialize(ba, (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _context), this, "rayo");
        } catch (Exception e) {
            // no Bluetooth here: the screen works without scanning
            Common.LogImpl("", "BLE: " + e, 0);
        }
        return "";
    }

    /** The page's JavaScript interface: call(sub) runs one of main's subs by name. */
    public static class PageBridge {
        private final principal owner;

        PageBridge(principal owner) {
            this.owner = owner;
        }

        @JavascriptInterface
        public void call(final String sub) {
            // JavaScript interface methods run on a WebView background thread, so the call is
            // posted to the main thread before any B4A sub is touched.
            BA.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Lowercasing with BA.cul lets "StartScan" and "startscan" match; a null
                        // name becomes empty and matches nothing.
                        String _s = sub == null ? "" : sub.toLowerCase(BA.cul);
                        if (_s.equals("resetpassword")) {
                            // resetPassword also receives login's current username as its
                            // argument.
                            Common.CallSubDelayed2(owner.ba, main.getObject(), "resetPassword", login._username);
                        } else if (_s.equals("lockslist") || _s.equals("addekey") || _s.equals("leerqr")
                                || _s.equals("startscan") || _s.equals("stopscan_hide")) {
                            // Only these names reach main; any other string from the page is
                            // ignored. Each call is delayed until the current message has
                            // finished.
                            Common.CallSubDelayed(owner.ba, main.getObject(), _s);
                        }
                    } catch (Exception e) {
                        Common.LogImpl("", "page call: " + e, 0);
                    }
                }
            });
        }
    }

    private String _translate(String _text) throws Exception {
        return traductor._translate(ba, _text);
    }

    private void _setstatus(String _text) {
        // The null check makes calls that arrive before _initialize do nothing.
        if (_status_lbl != null) {
            _status_lbl.setText(_text);
        }
    }

    private B4XViewWrapper _activityview() {
        // Wraps the raw activity layout on each call so that XUI's AddView and size getters can be
        // used on it.
        return (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _activity);
    }

    public String _handlecreate(boolean _firsttime) throws Exception {
        B4XViewWrapper _act = _activityview();
        // The status line takes the top 48 dip and the WebView the rest, e.g. an 800 px tall
        // activity at density 2 gives 96 px of status and 704 px of page.
        int _sh = Common.DipToCurrent(48);
        _act.AddView(_status_lbl, 0, 0, _act.getWidth(), _sh);
        _act.AddView(_webview, 0, _sh, _act.getWidth(), _act.getHeight() - _sh);
        _webview.loadUrl("file:///android_asset/principal.html");
        _istagdiscoveredenabled = true;
        return "";
    }

    /** Opens login when nobody is signed in (unless the user backed out of it), else shows the user. */
    public String _loadprincipal() throws Exception {
        // Checked in order: a signed-in user wins, then a back press out of login, then the return
        // from a login this class opened. Only when none applies is login started, and _loginopen
        // is set first so the next call sees the return.
        if (login._logged_in) {
            _setstatus(_translate("Signed in as") + " " + login._username);
        } else if (login._backpressed) {
            _loginopen = false;
            _setstatus(_translate("Not signed in"));
        } else if (_loginopen) {
            // back from login: its loginComplete shows the outcome
            _loginopen = false;
        } else {
            _loginopen = true;
            _setstatus(_translate("Signing in") + "...");
            comfuncs._startactivity(ba, login.getObject());
        }
        return "";
    }

    public String _logincomplete(boolean _result, String _data) throws Exception {
        // Copies the result into login's shared flag so that later _loadprincipal calls see it.
        login._logged_in = _result;
        if (_result) {
            _setstatus(_translate("Signed in as") + " " + login._username);
        } else if ("Fill Partee".equals(_data)) {
            _setstatus(_translate("A check-in form was requested, but this app has no check-in screen"));
        } else {
            _setstatus(_translate("Sign-in failed") + (_data == null || _data.length() == 0 ? "" : ": " + _data));
        }
        return "";
    }

    /** Loads the user's eKeys from the lock API and opens transferlocks with them. */
    public void _access_btn_click() throws Exception {
        ResumableSub_access_btn_click rsub = new ResumableSub_access_btn_click(this);
        // The resumable sub runs its first step right away; the rest runs when the HTTP job raises
        // jobdone.
        rsub.resume(ba, null);
    }

    public static class ResumableSub_access_btn_click extends BA.ResumableSub {
        principal parent;
        httpjob _job = null;

        public ResumableSub_access_btn_click(principal parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            // State 0 starts the request and waits; the resume after jobdone falls through to read
            // the result.
            if (state == 0) {
                state = 1;
                comfuncs._showprogress(ba, parent._translate("Loading") + "...");
                // Requests only the first page, up to 100 keys, with the stored client id and
                // access token.
                _job = comfuncs._createjob(ba, parent, comfuncs._http_get, login._apiurl + "/key/list",
                        Common.createMap(new Object[]{"clientId", login._clientid, "accessToken", login._access_token,
                                "pageNo", 1, "pageSize", 100}));
                Common.WaitFor("jobdone", ba, this, _job);
                return;
            }
            state = -1;
            Map _m = comfuncs._jobtomap(ba, _job);
            comfuncs._hideprogress(ba);
            // An unparsable reply and a nonzero errcode both end here; errmsg is added only when a
            // reply map exists.
            if (!_m.IsInitialized() || BA.ObjectToNumber(_m.GetDefault("errcode", 0)) != 0) {
                parent._setstatus(parent._translate("The eKeys could not be loaded")
                        + (_m.IsInitialized() ? ": " + BA.ObjectToString(_m.GetDefault("errmsg", "")) : ""));
                return;
            }
            // If the reply has no list, the wrapper stays uninitialized and the loop below runs
            // zero times.
            List _list = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _m.Get("list"));
            // The shared key map is reset first, so transferlocks sees only the keys from this
            // reply.
            transferlocks._keymap.Initialize();
            for (int _i = 0; _list.IsInitialized() && _i < _list.getSize(); _i++) {
                comfuncs._ekeytype _ekey = comfuncs._parseekeyvar(ba,
                        (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _list.Get(_i)));
                // Keyed by lock alias, so of two keys with the same alias only the later lock id
                // is kept.
                transferlocks._keymap.Put(_ekey.lockAlias, _ekey.lockId);
            }
            // An empty reply leaves transferlocks closed and shows a message instead.
            if (transferlocks._keymap.getSize() == 0) {
                parent._setstatus(parent._translate("You have no eKeys"));
                return;
            }
            comfuncs._startactivity(ba, transferlocks.getObject());
        }
    }

    /** Asks for an eKey code and shows its lock and validity. */
    public void _icodigo_btn_click() throws Exception {
        ResumableSub_icodigo_btn_click rsub = new ResumableSub_icodigo_btn_click(this);
        rsub.resume(ba, null);
    }

    public static class ResumableSub_icodigo_btn_click extends BA.ResumableSub {
        principal parent;
        omdialog _d = null;

        public ResumableSub_icodigo_btn_click(principal parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            if (state == 0) {
                state = 1;
                _d = new omdialog();
                _d._initialize(ba, parent._activityview(), parent._translate("Enter the eKey code"), Common.DipToCurrent(60));
                _d._build();
                // An empty negative label means only the Cancel and OK buttons are shown.
                _d._show(parent._translate("OK"), parent._translate("Cancel"), "");
                Common.WaitFor("complete", ba, this, _d._dialog);
                return;
            }
            state = -1;
            // result[0] is the DialogResponse that omdialog's _close passes; Cancel does nothing.
            if ((Integer) result[0] == B4XViewWrapper.XUI.DialogResponse_Positive) {
                parent._showekey(_d._edittext.getText().trim());
            }
        }
    }

    /** Decodes an eKey code (from the dialog or the barcode scanner) and shows the lock and its validity. */
    public String _showekey(String _code) throws Exception {
        try {
            // Decoding, JSON parsing and field parsing are chained, so a failure in any of them
            // lands in the catch and shows one invalid-code message.
            comfuncs._ekeytype _ekey = comfuncs._parseekeyvar(ba, comfuncs._jsonobject(ba, comfuncs._decodemessage(ba, _code)));
            // An endDate of 0 marks a permanent key; otherwise both ends are shown as date and
            // time, in the form "Valid from <date> <time> to <date> <time>".
            String _valid = _ekey.endDate == 0 ? _translate("Permanent")
                    : _translate("Valid from") + " " + DateTime.Date(_ekey.startDate) + " " + DateTime.Time(_ekey.startDate)
                    + " " + _translate("to") + " " + DateTime.Date(_ekey.endDate) + " " + DateTime.Time(_ekey.endDate);
            _setstatus(_ekey.lockName + " - " + _valid);
        } catch (Exception e) {
            Common.LogImpl("", "eKey code: " + e, 0);
            _setstatus(_translate("Invalid eKey code"));
        }
        return "";
    }

    /** Asks a barcode scanner app for a code; the result arrives in qr_Event. */
    public String _leerqr() throws Exception {
        try {
            JavaObject _jo = main._getprocessbaobject();
            // The scanner's answer comes back as an IOnActivityResult event with the prefix qr,
            // which is routed to _qr_event; if no app handles the scan intent, the start fails
            // into the catch.
            Object _ev = _jo.CreateEvent(ba, "anywheresoftware.b4a.IOnActivityResult", "qr", Common.Null);
            _jo.RunMethod("startActivityForResult", new Object[]{_ev, new Intent("com.google.zxing.client.android.SCAN")});
        } catch (Exception e) {
            Common.LogImpl("", "QR: " + e, 0);
            _setstatus(_translate("No barcode scanner app is available"));
        }
        return "";
    }

    public Object _qr_event(String _methodname, Object[] _args) throws Exception {
        // ResultArrived(int resultCode, Intent data)
        Intent _data = (Intent) _args[1];
        // Only an OK result with a SCAN_RESULT extra is decoded; a cancel or an empty result shows
        // a message.
        if ((Integer) _args[0] == Activity.RESULT_OK && _data != null && _data.getStringExtra("SCAN_RESULT") != null) {
            _showekey(_data.getStringExtra("SCAN_RESULT"));
        } else {
            _setstatus(_translate("No code was read"));
        }
        return Common.Null;
    }

    /** Starts the BLE scan once the location permission is granted (_activity_permissionresult). */
    public String _startscan() throws Exception {
        // The flag is set before the request so that the permission result, whenever it arrives,
        // is recognized as belonging to a scan.
        _scanpending = true;
        main._runtimepermissions.CheckAndRequest(main.processBA, "android.permission.ACCESS_FINE_LOCATION");
        return "";
    }

    public String _activity_permissionresult(String _permission, boolean _result) throws Exception {
        // Results for other permissions, or with no scan requested, are ignored; the flag is then
        // cleared so that one grant starts one scan.
        if (!_scanpending || !_permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
            return "";
        }
        _scanpending = false;
        if (!_result) {
            _setstatus(_translate("The location permission is needed to scan"));
            return "";
        }
        try {
            _rayokeysdk._startscan();
            _setstatus(_translate("Scanning") + "...");
        } catch (Exception e) {
            Common.LogImpl("", "scan: " + e, 0);
            // _isscanning is cleared by hand so that _stopscan_hide and _handlepause do not try to
            // stop a scan that never started.
            _rayokeysdk._isscanning = false;
            _setstatus(_translate("Bluetooth scan is not available"));
        }
        return "";
    }

    /** Scan results forwarded by rayokeysdk (event prefix "rayo"). */
    public String _rayo_event(String _methodname, Object[] _args) throws Exception {
        // Only scan results carrying a BluetoothDevice update the line with its address; other
        // event names are ignored.
        if (_methodname.equals("onScanResult") && _args != null && _args.length > 0 && _args[0] instanceof BluetoothDevice) {
            _setstatus(_translate("Scanning") + "... " + _translate("found") + " " + ((BluetoothDevice) _args[0]).getAddress());
        } else if (_methodname.equals("onScanFailed")) {
            _rayokeysdk._isscanning = false;
            _setstatus(_translate("Scan failed"));
        }
        return "";
    }

    public String _stopscan_hide() throws Exception {
        _scanpending = false;
        // Stops only a running scan; clearing _scanpending also makes a later permission result do
        // nothing.
        if (_rayokeysdk != null && _rayokeysdk._isscanning) {
            _rayokeysdk._stopscan();
        }
        _setstatus("");
        return "";
    }

    /** Asks for the new password, sends it to the lock API and tells login (changePass_Finished, 1 = done). */
    public void _resetpassword(String _user) throws Exception {
        ResumableSub_resetPassword rsub = new ResumableSub_resetPassword(this, _user);
        rsub.resume(ba, null);
    }

    public static class ResumableSub_resetPassword extends BA.ResumableSub {
        principal parent;
        String _user;
        omdialog _d = null;
        httpjob _job = null;

        public ResumableSub_resetPassword(principal parent, String _user) {
            this.parent = parent;
            this._user = _user;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            // Case 0 shows the dialog, case 1 reads it and sends the request, and case 2 reads the
            // reply; each waiting step sets the next state before returning.
            switch (state) {
                case 0:
                    state = 1;
                    _d = new omdialog();
                    _d._initialize(ba, parent._activityview(), parent._translate("Enter the new password"), Common.DipToCurrent(60));
                    _d._build();
                    ((EditText) _d._edittext.getObject()).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    _d._show(parent._translate("OK"), parent._translate("Cancel"), "");
                    Common.WaitFor("complete", ba, this, _d._dialog);
                    return;
                case 1:
                    state = -1;
                    String _pass = _d._edittext.getText();
                    // A cancelled dialog or an empty password ends without a request and without
                    // telling login.
                    if ((Integer) result[0] != B4XViewWrapper.XUI.DialogResponse_Positive || _pass.length() == 0) {
                        return;
                    }
                    state = 2;
                    comfuncs._showprogress(ba, parent._translate("Loading") + "...");
                    // Sent as POST with the client secret, the username passed in and the new
                    // password.
                    _job = comfuncs._createjob(ba, parent, comfuncs._http_post, login._apiurl + "/user/resetPassword",
                            Common.createMap(new Object[]{"clientId", login._clientid, "clientSecret", login._clientsecret,
                                    "username", _user, "password", _pass}));
                    Common.WaitFor("jobdone", ba, this, _job);
                    return;
                case 2:
                    state = -1;
                    Map _m = comfuncs._jobtomap(ba, _job);
                    comfuncs._hideprogress(ba);
                    // The default of -1 makes a reply without errcode count as a failure, unlike
                    // the list request, which defaults to 0.
                    boolean _ok = _m.IsInitialized() && BA.ObjectToNumber(_m.GetDefault("errcode", -1)) == 0;
                    // 0 covers both a missing reply and an API error.
                    Common.CallSubDelayed2(ba, login.getObject(), "changePass_Finished", _ok ? 1 : 0);
                    return;
            }
        }
    }

    public String _nfc_read(String _id) throws Exception {
        _setstatus(_translate("Card") + ": " + _id);
        return "";
    }

    public String _showrootwarning() throws Exception {
        comfuncs._showmsg(ba, _translate("This device seems to be rooted. Your keys may not be safe on it."), _translate("Warning"));
        return "";
    }

    /** Back goes back in the page history; otherwise the activity handles the key. */
    public boolean _handlekeypress(int _keycode) throws Exception {
        // Returning true tells the caller that Back was consumed by the page history.
        if (_keycode == KeyEvent.KEYCODE_BACK && _webview != null && _webview.canGoBack()) {
            _webview.goBack();
            return true;
        }
        return false;
    }

    public String _handlelongclick() throws Exception {
        comfuncs._show(ba, comfuncs._getversioninfo(ba), true);
        return "";
    }

    public String _handlepause(boolean _userclosed) throws Exception {
        // Pausing stops a running scan so that it does not continue while the screen is hidden.
        if (_rayokeysdk != null && _rayokeysdk._isscanning) {
            _rayokeysdk._stopscan();
        }
        return "";
    }

    public String _timer_out() throws Exception {
        // Hides any progress display that a pending request left on screen.
        comfuncs._hideprogress(ba);
        _setstatus(_translate("The operation timed out"));
        return "";
    }

    public String _clearscreen() throws Exception {
        _istagdiscoveredenabled = false;
        // Both views are detached first; the WebView is then destroyed and set to null, so
        // _handlekeypress skips it afterwards.
        for (View _v : new View[]{_webview, _status_lbl}) {
            if (_v != null && _v.getParent() != null) {
                ((ViewGroup) _v.getParent()).removeView(_v);
            }
        }
        if (_webview != null) {
            _webview.destroy();
            _webview = null;
        }
        return "";
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
