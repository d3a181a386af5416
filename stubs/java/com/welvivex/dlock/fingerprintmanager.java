// Stand-in for the B4X library class FingerprintManager (compiled by B4A into the app's package): listens for a
// fingerprint through Android's FingerprintManager and raises TouchOK / TouchFail(message) on the callback.
package com.welvivex.dlock;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.lang.reflect.Method;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class fingerprintmanager extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public Object _callback = null;
    private FingerprintManager _manager = null;
    private CancellationSignal _signal = null;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.fingerprintmanager");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        _callback = new Object();
        return "";
    }

    public String _initialize(BA _ba, Object _callback) throws Exception {
        innerInitialize(_ba);
        this._callback = _callback;
        _manager = BA.applicationContext.getSystemService(FingerprintManager.class);
        return "";
    }

    public boolean _getisavailable() throws Exception {
        return _manager != null && _manager.isHardwareDetected();
    }

    public boolean _gethasenrolled() throws Exception {
        return _getisavailable() && _manager.hasEnrolledFingerprints();
    }

    public String _listen() throws Exception {
        _stop();
        final CancellationSignal signal = new CancellationSignal();
        _signal = signal;
        _manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                Common.CallSubDelayed(ba, _callback, "TouchOK");
            }

            @Override
            public void onAuthenticationFailed() {
                Common.CallSubDelayed2(ba, _callback, "TouchFail", "Fingerprint not recognized");
            }

            @Override
            public void onAuthenticationError(int code, CharSequence message) {
                if (!signal.isCanceled()) { // a cancel from _stop is not a failure
                    Common.CallSubDelayed2(ba, _callback, "TouchFail", String.valueOf(message));
                }
            }
        }, BA.handler);
        return "";
    }

    public String _stop() throws Exception {
        if (_signal != null) {
            _signal.cancel();
            _signal = null;
        }
        return "";
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
