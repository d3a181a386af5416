/*
 * Wraps a Bluetooth LE key SDK for a B4A app so other modules can drive a lock and receive its
 * callbacks as events. _initialize stores the context, event module and prefix, and builds the
 * scanner through this object's own initBle. _initblelock then creates the BleKeySdk instance, and
 * the connect, register, reset, disconnect, emergency and online-open subs forward to that
 * instance, so _initblelock must run before them. Both callback proxies hand each SDK callback to
 * the caller's sub named prefix plus "_Event". The scan subs flip _isscanning and start or stop
 * the receiver built in initBle.
 */
package com.welvivex.dlock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

import rayo.blekey.sdk.ble.BleScanCallback;
import rayo.blekey.sdk.ble.BluetoothLeScan;

public class rayokeysdk extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares one sub table; the first innerInitialize loads it and later
     * instances reuse it.
     */
    private static HashMap<String, Method> htSubs;
    private BluetoothManager mBluetoothManager;
    private BluetoothLeScan mBluetoothLeScan;
    private Context mContext;
    public Common __c = null;
    public JavaObject _blescanner = null;
    public JavaObject _blekeysdk = null;
    public JavaObject _context = null;
    public String _eventprefix = "";
    public Object _eventmodule = null;
    public boolean _isscanning = false;
    public dateutils _dateutils = null;
    public main _main = null;
    public gwlist _gwlist = null;
    public lockinit _lockinit = null;
    public login _login = null;
    public comfuncs _comfuncs = null;
    public checkin _checkin = null;
    public about _about = null;
    public calendario _calendario = null;
    public crypdecryp _crypdecryp = null;
    public invalidatecards _invalidatecards = null;
    public issuecards _issuecards = null;
    public reboot _reboot = null;
    public starter _starter = null;
    public superpassservice _superpassservice = null;
    public traductor _traductor = null;
    public transferlocks _transferlocks = null;
    public updatectmpass _updatectmpass = null;
    public usuarios _usuarios = null;
    public httputils2service _httputils2service = null;
    public xuiviewsutils _xuiviewsutils = null;

public rayokeysdk() {
}
    /**
     * A BA is created only while ba is null, but class_globals runs on every call, so each call
     * resets all fields set by _class_globals.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.rayokeysdk");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", rayokeysdk.class).invoke(this, new Object[] {null});
		else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

/**
 * _eventmodule gets a bare Object here and stays that way until _initialize replaces it with the
 * real target module.
 */
public String  _class_globals() throws Exception{
_blescanner = new JavaObject();
_blekeysdk = new JavaObject();
_context = new JavaObject();
_eventprefix = "";
_eventmodule = new Object();
_isscanning = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Passes, in order, null, the registration code, the system code, false, the EN field of
 * KeyBasicInfo and false to the SDK's connect.
 */
public String  _connectkey(boolean _usedefaultcodes) throws Exception{
anywheresoftware.b4j.object.JavaObject _keybasicinfo = null;
_keybasicinfo = new anywheresoftware.b4j.object.JavaObject();
// The KeyBasicInfo instance exists only so its DEFINE_REG_CODE, DEFINE_SYS_CODE and EN fields can
// be read.
_keybasicinfo.InitializeNewInstance("rayo.blekey.sdk.data.KeyBasicInfo",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
if (_usedefaultcodes) { 
 // default registration and system codes from the SDK
_blekeysdk.RunMethod("connect",new Object[]{anywheresoftware.b4a.keywords.Common.Null,_keybasicinfo.GetField("DEFINE_REG_CODE"),_keybasicinfo.GetField("DEFINE_SYS_CODE"),anywheresoftware.b4a.keywords.Common.False,_keybasicinfo.GetField("EN"),anywheresoftware.b4a.keywords.Common.False});
 }else {
 // codes stored in the login module
_blekeysdk.RunMethod("connect",new Object[]{anywheresoftware.b4a.keywords.Common.Null,login._regcode.getBytes("UTF8"),login._syscode.getBytes("UTF8"),anywheresoftware.b4a.keywords.Common.False,_keybasicinfo.GetField("EN"),anywheresoftware.b4a.keywords.Common.False});
 };
// With _usedefaultcodes false, login._regcode and login._syscode must be non-null, because
// getBytes on either would otherwise throw a NullPointerException.
return "";
}
public String  _disconnectkey() throws Exception{
// Needs _initblelock to have run first, because before that _blekeysdk is an empty JavaObject with
// no wrapped SDK object.
_blekeysdk.RunMethod("disconnect",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
return "";
}
/**
 * innerInitialize must run before the fields are assigned, because it runs class_globals, which
 * resets _context, _eventmodule and _eventprefix to empty values.
 */
public String  _initialize(BA _ba,JavaObject _context,Object _eventmodule,String _eventprefix) throws Exception{
innerInitialize(_ba);
JavaObject _scancallback = null;
this._context = _context;
this._eventmodule = _eventmodule;
this._eventprefix = _eventprefix;
 // wraps this instance so its Java methods (initBle, startReceiver, ...) can be run by name
_blescanner = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this);
_scancallback = new JavaObject();
// CreateEvent builds a proxy that implements BleScanCallback; each interface call raises
// mBleScanCallback_Event with the method name and arguments, which _mblescancallback_event
// handles. Null is what the proxy returns to the SDK.
_scancallback = (JavaObject) AbsObjectWrapper.ConvertToWrapper(_scancallback, _blescanner.CreateEvent(ba,
				"rayo.blekey.sdk.ble.BleScanCallback", "mBleScanCallback", anywheresoftware.b4a.keywords.Common.Null));
// _context must wrap a Context, since initBle reads system services from it.
_blescanner.RunMethod("initBle",new Object[]{_scancallback.getObject(),this._context.getObject()});
return "";
}
public String  _initblelock(String _mac) throws Exception{
JavaObject _callback = null;
_callback = new JavaObject();
// Same pattern as the scan callback: BleKeySdkCallback calls arrive in _mblelockcallback_event.
_callback = (JavaObject) AbsObjectWrapper.ConvertToWrapper(_callback, _blescanner.CreateEvent(ba,"rayo.blekey.sdk.ble.BleKeySdkCallback","mBleLockCallback",anywheresoftware.b4a.keywords.Common.Null));
_blekeysdk.InitializeNewInstance("rayo.blekey.sdk.ble.BleKeySdk",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
// Each call replaces _blekeysdk with a new BleKeySdk bound to the given MAC address, with an empty
// string as the third argument.
_blekeysdk.RunMethod("init",new Object[]{_context.getObject(),_mac,"",(Object)(_callback.getObject())});
return "";
}
public String  _mblelockcallback_event(String _methodname,Object[] _args) throws Exception{
anywheresoftware.b4j.object.JavaObject _rayoresult = null;
_rayoresult = new JavaObject();
// Assumes the callback passed at least one argument and that the first one has a getMsg method;
// otherwise the wrap or RunMethod throws.
_rayoresult = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(_rayoresult, _args[(int) (0)]);
anywheresoftware.b4a.keywords.Common.LogImpl("0112263170",BA.ObjectToString(_rayoresult.RunMethod("getMsg",(Object[])(anywheresoftware.b4a.keywords.Common.Null))),0);
// Calls the sub named by the prefix plus "_Event" in the event module, passing the SDK method name
// and its raw arguments. For example, prefix "Lock" targets Lock_Event.
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,_eventmodule,_eventprefix+"_Event",_methodname,_args);
return "";
}
public String  _mblescancallback_event(String _methodname,Object[] _args) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,_eventmodule,_eventprefix+"_Event",_methodname,_args);
return "";
}
/**
 * Unlike _connectkey, a KeyBasicInfo is built only in the default-codes branch, since the other
 * branch reads its codes from the login module.
 */
public String  _registerkey(boolean _usedefaultcodes) throws Exception{
anywheresoftware.b4j.object.JavaObject _keybasicinfo = null;
if (_usedefaultcodes) { 
_keybasicinfo = new anywheresoftware.b4j.object.JavaObject();
_keybasicinfo.InitializeNewInstance("rayo.blekey.sdk.data.KeyBasicInfo",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
_blekeysdk.RunMethod("registerKey",new Object[]{anywheresoftware.b4a.keywords.Common.Null,_keybasicinfo.GetField("DEFINE_REG_CODE"),_keybasicinfo.GetField("DEFINE_SYS_CODE")});
 }else {
_blekeysdk.RunMethod("registerKey",new Object[]{anywheresoftware.b4a.keywords.Common.Null,login._regcode.getBytes("UTF8"),login._syscode.getBytes("UTF8")});
 };
return "";
}
public String  _resetkey() throws Exception{
_blekeysdk.RunMethod("resetKey",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
return "";
}
/**
 * The start and end values are millisecond ticks, which the Date(long) constructor reads as time
 * since the epoch. For example, 0 becomes 1970-01-01 00:00 UTC.
 */
public String  _setemergencykey(int _openmode,long _startdate,long _enddate) throws Exception{
anywheresoftware.b4j.object.JavaObject _starttime = null;
anywheresoftware.b4j.object.JavaObject _endtime = null;
_starttime = new anywheresoftware.b4j.object.JavaObject();
_endtime = new anywheresoftware.b4j.object.JavaObject();
_starttime.InitializeNewInstance("java.util.Date",new Object[]{(Object)(_startdate)});
_endtime.InitializeNewInstance("java.util.Date",new Object[]{(Object)(_enddate)});
_blekeysdk.RunMethod("setEmergencyKey",new Object[]{_openmode,_starttime.getObject(),_endtime.getObject()});
return "";
}
public String  _setonlineopen(int _openmode,long _startdate,long _enddate) throws Exception{
anywheresoftware.b4j.object.JavaObject _starttime = null;
anywheresoftware.b4j.object.JavaObject _endtime = null;
_starttime = new anywheresoftware.b4j.object.JavaObject();
_endtime = new anywheresoftware.b4j.object.JavaObject();
_starttime.InitializeNewInstance("java.util.Date",new Object[]{(Object)(_startdate)});
_endtime.InitializeNewInstance("java.util.Date",new Object[]{(Object)(_enddate)});
// _openmode goes fourth here, after the fixed 11 and the two dates, followed by the fixed 1 and
// the current time in ticks from DateTime.getNow.
_blekeysdk.RunMethod("setOnlineOpen",new Object[]{(Object)(11),_starttime.getObject(),_endtime.getObject(),_openmode,(Object)(1),(Object)(DateTime.getNow())});
return "";
}
public String  _startscan() throws Exception{
_isscanning = anywheresoftware.b4a.keywords.Common.True;
_blescanner.RunMethod("startReceiver",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
return "";
}
public String  _stopscan() throws Exception{
_isscanning = anywheresoftware.b4a.keywords.Common.False;
_blescanner.RunMethod("stopReceiver",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
return "";
}
/**
 * The scanner uses the static default adapter rather than one taken from the manager; the manager
 * is kept only for getBleManager.
 */
public void  initBle(BleScanCallback scallback,Context context) {
		mContext = context;
 
		mBluetoothManager = (BluetoothManager) context.getSystemService(
				Context.BLUETOOTH_SERVICE);
		mBluetoothLeScan = new BluetoothLeScan(BluetoothAdapter.getDefaultAdapter(), 0,
				scallback);
	
}
    
    
  /**
   * Throws a NullPointerException unless initBle has run, which _initialize does.
   */
  public void startReceiver()   {
		mBluetoothLeScan.startReceiver();
		
}
  
 public void stopReceiver()  {
			mBluetoothLeScan.stopReceiver();
			
}
 /**
  * Returns null until initBle has stored the manager.
  */
 public BluetoothManager getBleManager()  {
		return  mBluetoothManager;
		
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "STARTSCAN"))
	return _startscan();
return BA.SubDelegator.SubNotFound;
}
}
