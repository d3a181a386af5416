/*
 * Runs a user login: _initialize stores the credentials, creates the HTTP jobs and sets shared
 * flags in login and comfuncs to an admin, API-backed setup. _dosignin posts to the token
 * endpoint, and _jobdone routes the sign-in, sign-up and password-reset replies, sometimes
 * updating the users table through mysqlmanager before signing in again. _loginquery2_finished
 * reads a user row: it sets the user type, hotel fields and API password and checks the validity
 * dates before signing in. _showtouchid can put a fingerprint dialog before sign-in, with _touchok
 * and _touchfail as its outcomes. Results reach the caller only as "loginComplete" calls on the
 * callback module, and _initialize must run before anything else.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import b4a.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Events from the jobs, the MySQL manager and the fingerprint manager arrive by name through
 * callSub, so a handler is reached only if callSub lists its name.
 */
public class loginclass extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub lookup table shared by every instance; the first instance to initialize fills it from
     * this class.
     */
    private static HashMap<String, Method> htSubs;
    /**
     * Builds the BA only once per instance, but runs class_globals on every call, so calling
     * _initialize again replaces the jobs, dialog and other fields with fresh objects.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.loginclass");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", loginclass.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public httpjob _signinjob = null;
public httpjob _signupjob = null;
public httpjob _passwordjob = null;
public mysqlmanager _mysqlmanager = null;
public String _locator = "";
public String _password = "";
public Object _callbackmodule = null;
public B4XViewWrapper.XUI _xui = null;
public b4xdialog _dialog = null;
public fingerprintmanager _fingerprint = null;
public int _touchfailcount = 0;
public Map _resultmap = null;
public boolean _localonly = false;
public dateutils _dateutils = null;
public main _main = null;
public lockinit _lockinit = null;
public gwlist _gwlist = null;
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
/**
 * Resets every field to a new object or default; _initialize relies on this running before it sets
 * the credentials.
 */
public String  _class_globals() throws Exception{
_signinjob = new httpjob();
_signupjob = new httpjob();
_passwordjob = new httpjob();
_mysqlmanager = new mysqlmanager();
_locator = "";
_password = "";
_callbackmodule = new Object();
_xui = new B4XViewWrapper.XUI();
_dialog = new b4xdialog();
_fingerprint = new fingerprintmanager();
_touchfailcount = 0;
_resultmap = new Map();
_localonly = false;
return "";
}
/**
 * Registers locator and password with the API; the reply comes back to _jobdone under the job name
 * "signup".
 */
public String  _signup() throws Exception{
comfuncs._postwithquery(ba,_signupjob,login._apiurl+"/user/register",new String[]{"clientId",login._clientid,"clientSecret",login._clientsecret,"username",_locator,"password",_password});
return "";
}
/**
 * Reads the activity BA's "vg" field by reflection to get the activity's root layout, which
 * ShowTouchID uses as the parent of the dialog.
 */
public ActivityWrapper  _getactivity() throws Exception{
Reflection _r = new Reflection();
_r.Target = _r.GetActivityBA(ba);
return (ActivityWrapper) AbsObjectWrapper.ConvertToWrapper(new ActivityWrapper(),(BALayout) _r.GetField("vg"));
}
/**
 * Starts the resumable sub, which runs until its first wait and then returns to the caller.
 */
public void  _getToken() throws Exception{
ResumableSub_getToken rsub = new ResumableSub_getToken(this);
rsub.resume(ba, null);
}
/**
 * State 0 posts the token request and waits for "jobdone"; state 11 turns the job into a map;
 * states 1 to 10 store access_token in login only if the map is initialized and has that key. In
 * every other case it ends silently, with no loginComplete call.
 */
public static class ResumableSub_getToken extends BA.ResumableSub {
public ResumableSub_getToken(loginclass parent) {
this.parent = parent;
}
loginclass parent;
httpjob _j = null;
Map _wres = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
Common.LogImpl("019070977","getToken",0);
// Uses login._apiusername and parent._password, so _initialize or _loginquery2_finished must have
// set them first.
Common.WaitFor("jobdone", ba, this, comfuncs._createjob(ba,parent,comfuncs._http_post,login._apiurl+"/signin/token",Common.createMap(new Object[] {"clientId",login._clientid,"clientSecret",login._clientsecret,"username",login._apiusername,"password",parent._password})));
this.state = 11;
return;
case 11:
this.state = 1;
_j = (httpjob) result[0];
_wres = new Map();
_wres = comfuncs._jobtomap(ba,_j);
break;

case 1:
this.state = 10;
if (_wres.IsInitialized()) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
break;

case 4:
this.state = 9;
if (_wres.ContainsKey("access_token")) { 
this.state = 6;
}
break;

case 6:
this.state = 9;
login._access_token = BA.ObjectToString(_wres.Get("access_token"));
break;

case 9:
this.state = 10;
break;

case 10:
this.state = -1;
break;

default:
break;
            }
        }
    }
}
/**
 * innerInitialize comes first because its class_globals step would otherwise wipe the fields set
 * below. The job names given here are the keys that _jobdone switches on.
 */
public String  _initialize(BA _ba,Object _callback,String _user,String _pass) throws Exception{
innerInitialize(_ba);
// Clears any earlier token so that a new session starts without one.
login._access_token = "";
_locator = _user;
_password = _pass;
_callbackmodule = _callback;
_localonly = false;
_signinjob._initialize(ba,"signin",this);
_signupjob._initialize(ba,"signup",this);
_passwordjob._initialize(ba,"password",this);
login._gatewayip = login._gwapi_ip;
login._gatewayport = login._gwapi_port;
_mysqlmanager._initialize(ba,this,login._dbhost,login._dbuser,login._dbpass,login._dbname,login._dbport);
// The client id and secret sent in every API request body are decrypted here, so no sign-in call
// works before _initialize.
login._clientid = crypdecryp._decryptstring(ba,login._clientidenc,"");
login._clientsecret = crypdecryp._decryptstring(ba,login._clientsecretenc,"");
login._hotel_id = 0;
login._apiusername = _locator;
login._activeconfig = login._defaultconfig;
login._usegateway = true;
login._localmode = false;
login._remotemode = true;
login._adminlogin = true;
comfuncs._apilogin = true;
comfuncs._autosync = true;
comfuncs._guestmode = false;
// Stores user 0 until _loginquery2_finished replaces it with the locator.
comfuncs.keyValueStore._put("usr",0);
comfuncs._usertype = comfuncs._t_admin;
return "";
}
// escapes a value placed inside a quoted SQL literal
private static String escapeSql(String value) {
if (value == null) {
return null;
}
return value.replace("\\", "\\\\").replace("'", "''");
}
/**
 * On success the body is parsed as a JSON object and handled by job name. On failure only the
 * error message is used. The job is released on every path.
 */
public String  _jobdone(httpjob _job) throws Exception{
JSONParser _parser = new JSONParser();
Map _resp = null;
Common.LogImpl("019267586","JobName = "+_job._jobname+", Success = "+BA.ObjectToString(_job._success),0);
if (_job._success) { 
_parser.Initialize(_job._getstring());
_resp = _parser.NextObject();
// The names "signin", "signup" and "password" map to 0, 1 and 2; any other name gives -1, matches
// no case and is ignored.
switch (BA.switchObjectToInt(_job._jobname,"signin","signup","password")) {
case 0: {
// Sign-in succeeds only if the reply holds access_token. Otherwise, if login._allowreset is set, a
// password reset is posted, and its reply comes back as case 2; if not, the caller gets a failed
// loginComplete.
if (_resp.ContainsKey("access_token")) { 
login._access_token = BA.ObjectToString(_resp.Get("access_token"));
login._uid = (int) (BA.ObjectToNumber(_resp.Get("uid")));
login._apienabled = true;
login._apipassword = _password;
// without a refresh token the API runs on premise
if (_resp.ContainsKey("refresh_token")) { 
login._onpremise = false;
 }else {
login._onpremise = true;
 };
Common.LogImpl("019267603","OnPremise: "+BA.ObjectToString(login._onpremise),0);
comfuncs._show(ba,traductor._translate(ba,"Welcome back"),true);
Common.CallSubDelayed3(ba,_callbackmodule,"loginComplete",true,login._access_token);
 }else if(login._allowreset) { 
comfuncs._postwithquery(ba,_passwordjob,login._apiurl+"/user/resetPassword",new String[]{"clientId",login._clientid,"clientSecret",login._clientsecret,"username",_locator,"password"
,_password});
 }else {
Common.CallSubDelayed3(ba,_callbackmodule,"loginComplete",false,"fallo login");
 };
 break; }
case 1: {
// Sign-up counts as successful when the reply has no errcode; with an errcode nothing follows, not
// even a callback.
if (Common.Not(_resp.ContainsKey("errcode"))) { 
login._apiusername = BA.ObjectToString(_resp.Get("username"));
// Saves the API username on the users row whose id equals the locator. The batch result arrives
// later under "updateUser", while sign-in starts at once.
_mysqlmanager._executenonquerybatch("updateUser","UPDATE users SET userapi = '"+escapeSql(login._apiusername)+"' WHERE id = '"+escapeSql(_locator)+"'");
Common.LogImpl("019267648",login._apiusername,0);
_dosignin();
 };
 break; }
case 2: {
// An errcode of 0 means the reset worked; any other value only logs the failure and sends no
// callback.
if (BA.ObjectToNumber(_resp.Get("errcode"))==0) { 
Common.LogImpl("019267654","password reset",0);
// Matches the locator against either uid or id, because the locator may hold either one.
_mysqlmanager._executenonquerybatch("updateUser","UPDATE users SET userapi = '"+escapeSql(login._apiusername)+"' WHERE uid = '"+escapeSql(_locator)+"' OR id = '"+escapeSql(_locator)+"'");
_dosignin();
 }else {
Common.LogImpl("019267660","Fallo password reset",0);
 };
 break; }
}
;
 }else {
Common.LogImpl("019267666","Error: "+_job._errormessage,0);
// A failed host lookup is sent to main's checkInternet instead of to the callback; any other error
// is reported as a failed login and shown to the user.
if (_job._errormessage.contains("UnknownHostException")) { 
Common.CallSubDelayed(ba,main.getObject(),"checkInternet");
 }else {
Common.CallSubDelayed3(ba,_callbackmodule,"loginComplete",false,_job._errormessage);
comfuncs._show(ba,"Error: "+_job._errormessage,true);
 };
 };
_job._release();
return "";
}
/**
 * Handles the login query: only the first row is used, and an empty result reports invalid
 * credentials.
 */
public String  _loginquery2_finished(List _results) throws Exception{
Map _dbres = null;
long _fecha = 0L;
long _fechaini = 0L;
long _fechafin = 0L;
Common.LogImpl("019464193",BA.NumberToString(_results.getSize()),0);
if (_results.getSize()>0) { 
_dbres = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),(java.util.Map) _results.Get(0));
Common.LogImpl("019464196",BA.ObjectToString(_dbres),0);
_locator = BA.ObjectToString(_dbres.Get("localizador"));
comfuncs.keyValueStore._put("usr",_locator);
login._user = BA.ObjectToString(_dbres.Get("usuario"));
// tipo P, S, E, G and A select the matching user type; any other value, null included, makes the
// user a huesped.
switch (BA.switchObjectToInt(_dbres.Get("tipo"),"P","S","E","G","A")) {
case 0: {
comfuncs._usertype = comfuncs._t_propietario;
 break; }
case 1: {
comfuncs._usertype = comfuncs._t_servicio;
 break; }
case 2: {
comfuncs._usertype = comfuncs._t_emergencia;
 break; }
case 3: {
comfuncs._usertype = comfuncs._t_global;
 break; }
case 4: {
comfuncs._usertype = comfuncs._t_admin;
 break; }
default: {
comfuncs._usertype = comfuncs._t_huesped;
 break; }
}
;
// The user type is stored encrypted as the text of its number.
comfuncs.keyValueStore._put("tUsr",crypdecryp._encryptstring(ba,BA.NumberToString(comfuncs._usertype),""));
login._hotel_id = (int) (BA.ObjectToNumber(_dbres.Get("hotel_id")));
_password = BA.ObjectToString(_dbres.Get("passwordapi"));
// An empty passwordapi stays empty, which later makes _dosignin skip the API.
if (_password.length()>0) { 
_password = crypdecryp._decryptstring(ba,_password,"");
 };
login._apipassword = _password;
login._hotel_name = BA.ObjectToString(_dbres.Get("hname"));
login._hotel_telf = BA.ObjectToString(_dbres.Get("htelf"));
login._hotel_addr = BA.ObjectToString(_dbres.Get("haddress"));
login._hotel_web = BA.ObjectToString(_dbres.Get("hweb"));
login._hotel_email = BA.ObjectToString(_dbres.Get("hemail"));
// If either date cannot be read as a long, both are set to 0, which the check below treats as
// permanent.
try {
_fechaini = BA.ObjectToLongNumber(_dbres.Get("startDate"));
_fechafin = BA.ObjectToLongNumber(_dbres.Get("endDate"));
Common.LogImpl("019464241","**usuario desde: "+Common.SmartStringFormatter("",_fechaini)+" "+Common.SmartStringFormatter("datetime",_fechaini)+" hasta: "+Common.SmartStringFormatter("",_fechafin)+" "+Common.SmartStringFormatter("datetime",_fechafin),0);
 } 
       catch (Exception e36) {
			ba.setLastException(e36);
Common.LogImpl("019464243","la fecha es 0 -> permanente",0);
_fechaini = 0L;
_fechafin = 0L;
 };
_fecha = comfuncs.ntpClient._getcurrenttime();
// dates of 0 mean a permanent user
if ((_fechaini<_fecha && _fecha<_fechafin) || (_fechaini==0 && _fechafin==0)) { 
comfuncs.keyValueStore._put("startDate",_fechaini);
comfuncs.keyValueStore._put("endDate",_fechafin);
login._subscriptionend = _fechafin;
login._apiusername = BA.ObjectToString(_dbres.Get("apiusername"));
_dosignin();
 }else if(_fecha<_fechaini) { 
Common.CallSubDelayed3(ba,_callbackmodule,"loginComplete",false,"no startdate");
 }else {
Common.CallSubDelayed3(ba,_callbackmodule,"loginComplete",false,"no enddate");
 };
 }else {
Common.CallSubDelayed3(ba,_callbackmodule,"loginComplete",false,"invalid credentials");
 };
return "";
}
/**
 * Any MySQL error is reported to the caller as a failed login.
 */
public String  _mysql_error(int _error_code,String _error_message) throws Exception{
Common.CallSubDelayed3(ba,_callbackmodule,"loginComplete",false,"Failed connecting GestHotel");
return "";
}
/**
 * A connector start-up failure is reported as invalid credentials.
 */
public String  _mysqlconnector_initerror() throws Exception{
Common.CallSubDelayed3(ba,_callbackmodule,"loginComplete",false,"invalid credentials");
return "";
}
/**
 * Rebuilds login._keyids from each row's keyid, cut to int. An empty result leaves the list empty,
 * and sign-in follows in both cases.
 */
public String  _selekeys_finished(List _results) throws Exception{
login._keyids.Initialize();
final int size = _results.getSize();
for (int _i = 0; _i < size; _i++) {
int _keyid = (int) BA.ObjectToNumber(((Map) AbsObjectWrapper.ConvertToWrapper(new Map(),(java.util.Map) _results.Get(_i))).Get("keyid"));
login._keyids.Add(_keyid);
}
_dosignin();
return "";
}
public void  _showtouchid() throws Exception{
ResumableSub_ShowTouchID rsub = new ResumableSub_ShowTouchID(this);
rsub.resume(ba, null);
}
/**
 * catchState 25 covers the whole flow, so any exception, such as the fingerprint manager failing
 * to start, is logged and goes on through _touchok, which means sign-in goes ahead without a
 * fingerprint.
 */
public static class ResumableSub_ShowTouchID extends BA.ResumableSub {
public ResumableSub_ShowTouchID(loginclass parent) {
this.parent = parent;
}
loginclass parent;
BA.IterableList group16;
int groupLen16;
int index16;
B4XViewWrapper _p = null;
B4XViewWrapper _v = null;
Common.ResumableSubWrapper _rs = null;
B4XViewWrapper _cancel = null;
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {

        switch (state) {
            case -1:
return;

case 0:
state = 1;
break;

case 1:
//try
this.state = 26;
this.catchState = 25;
this.state = 3;
break;

case 3:
this.state = 4;
this.catchState = 25;
parent._fingerprint._initialize(ba,parent);
// Resets the failure count that _touchfail uses to decide when to stop retrying.
parent._touchfailcount = 0;
break;

case 4:
//if
this.state = 23;
// The dialog is shown only if the hardware is available and a fingerprint is enrolled; otherwise
// state 22 goes straight to _touchok.
if (parent._fingerprint._getisavailable() && parent._fingerprint._gethasenrolled()) { 
this.state = 6;
}else {
this.state = 22;
}
break;

case 6:
this.state = 7;
parent._dialog._initialize(ba,(B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),parent._getactivity().getObject()));
parent._dialog._title = traductor._translate(ba,"Sign in");
parent._dialog._backgroundcolor = Common.Colors.Black;
parent._dialog._titlecolor = Common.Colors.White;
parent._dialog._textcolor = Common.Colors.White;
parent._dialog._bordercolor = Common.Colors.Transparent;
parent._dialog._pressedcolor = comfuncs._c_btn_press;
parent._dialog._borderwidth = 0;
_p = new B4XViewWrapper();
_p = B4XViewWrapper.XUI.CreatePanel(ba,"");
// The panel is 80% of the screen width and 170dip tall, and it holds the auth_msg layout.
_p.SetLayoutAnimated(0,0,0,Common.PerXToCurrent(80.0F,ba),Common.DipToCurrent(170));
_p.LoadLayout("auth_msg",ba);
break;

case 7:
//for
this.state = 16;
_v = new B4XViewWrapper();
// States 27, 28 and 9 to 15 loop over every nested view; the one tagged "infoFinger_msg" gets the
// translated prompt.
this.group16 = _p.GetAllViewsRecursive();
this.index16 = 0;
this.groupLen16 = group16.getSize();
this.state = 27;
break;

case 27:
this.state = 16;
if (this.index16 < this.groupLen16) {
this.state = 9;
_v = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), this.group16.Get(index16));}
break;

case 28:
this.state = 27;
this.index16++;
break;

case 9:
this.state = 10;
break;

case 10:
//if
this.state = 15;
if (_v.getTag().equals("infoFinger_msg")) { 
this.state = 12;
}
break;

case 12:
this.state = 15;
_v.setText(BA.ObjectToCharSequence(traductor._translate(ba,"Touch the fingerprint sensor")));
break;

case 15:
this.state = 28;
break;

case 16:
this.state = 17;
_rs = new Common.ResumableSubWrapper();
_rs = parent._dialog._showcustom(_p,"","",traductor._translate(ba,"Cancel"));
_cancel = new B4XViewWrapper();
_cancel = parent._dialog._getbutton(parent._xui.DialogResponse_Cancel);
// Moves the Cancel button to x = 10dip, keeping its top, width and height.
_cancel.SetLayoutAnimated(0,Common.DipToCurrent(10),_cancel.getTop(),_cancel.getWidth(),_cancel.getHeight());
// Listening starts before the wait. A match arrives through _touchok, which closes this dialog
// with Negative and so ends the wait.
parent._fingerprint._listen();
Common.WaitFor("complete", ba, this, _rs);
this.state = 29;
return;
case 29:
this.state = 17;
_result = (Integer) result[0];
break;

case 17:
//if
this.state = 20;
// Only Cancel stops the sensor and returns to the login activity; a Negative result ends quietly
// because _touchok has already queued sign-in.
if (_result == parent._xui.DialogResponse_Cancel) { 
this.state = 19;
}
break;

case 19:
this.state = 20;
parent._fingerprint._stop();
comfuncs._startactivity(ba,login.getObject());
break;

case 20:
this.state = 23;
break;

case 22:
this.state = 23;
Common.LogImpl("019791911","No hay huellas",0);
parent._touchok();
break;

case 23:
this.state = 26;
break;

case 25:
this.state = 26;
this.catchState = 0;
Common.LogImpl("019791915",BA.ObjectToString(Common.LastException(ba)),0);
Common.LogImpl("019791916","No fingerprint hardware",0);
parent._touchok();
break;

case 26:
this.state = -1;
this.catchState = 0;
break;

default:
break;
            }
        }
        catch (Exception e0) {
			
// With no catch state active the exception is rethrown; otherwise the flow jumps to the catch
// state and records the exception.
if (catchState == 0)
    throw e0;
else {
    state = catchState;
ba.setLastException(e0);}
            }
        }
    }
}
/**
 * Target of the delayed "signin" call queued by _touchok.
 */
public String  _signin() throws Exception{
_dosignin();
return "";
}
/**
 * With an API password it posts to the token endpoint, and the reply is handled as case 0 of
 * _jobdone. Without one it turns the API off and calls loginComplete(true, "") right away rather
 * than delayed.
 */
public String  _dosignin() throws Exception{
// sign in through the API only when there is an API password
if (_password.length()>0) { 
Common.LogImpl("019005442",login._apiusername,0);
comfuncs._postwithquery(ba,_signinjob,login._apiurl+"/signin/token",new String[]{"clientId",login._clientid,"clientSecret",login._clientsecret,"username",login._apiusername,"password",_password});
 }else {
Common.LogImpl("019005447","**No hay contraseña de API - Continuamos sin login**",0);
login._apienabled = false;
Common.CallSubNew3(ba,_callbackmodule,"loginComplete",true,"");
 };
return "";
}
/**
 * "Passcode not set" counts as approval. Other errors listen again after the first and second
 * failure; the third returns to the login activity.
 */
public String  _touchfail(String _error) throws Exception{
Common.LogImpl("019988481",_error,0);
if (_error.contains("Passcode not set")) { 
_touchok();
 }else {
_touchfailcount = _touchfailcount+1;
if (_touchfailcount<3) { 
_fingerprint._listen();
 }else {
comfuncs._startactivity(ba,login.getObject());
 };
 };
return "";
}
/**
 * Closes the dialog if one was shown and calls enableLoginTimeout at once. Sign-in is queued as a
 * delayed call so that it runs after the current event ends.
 */
public String  _touchok() throws Exception{
if (_dialog.IsInitialized()) { 
_dialog._close(_xui.DialogResponse_Negative);
 };
Common.LogImpl("019922948","Touch Approved",0);
Common.CallSubNew(ba,_callbackmodule,"enableLoginTimeout");
Common.CallSubDelayed(ba,this,"signin");
return "";
}
/**
 * Logs the decoded result of the users-table update; a failed conversion is only logged, never
 * raised.
 */
public String  _updateuser_finished(Object _res) throws Exception{
try {
Common.LogImpl("019595266","updateUser finished: "+BA.ObjectToString(comfuncs._getupdateresult(ba,(int) (BA.ObjectToNumber(_res)))),0);
 } 
       catch (Exception e4) {
			ba.setLastException(e4);
Common.LogImpl("019595268",BA.ObjectToString(Common.LastException(ba)),0);
 };
return "";
}
/**
 * Names are matched case-insensitively against the uppercase forms; any name not listed returns
 * SubNotFound.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "JOBDONE"))
	return _jobdone((httpjob) args[0]);
if (BA.fastSubCompare(sub, "MYSQL_ERROR"))
	return _mysql_error(((Number) args[0]).intValue(), (String) args[1]);
if (BA.fastSubCompare(sub, "MYSQLCONNECTOR_INITERROR"))
	return _mysqlconnector_initerror();
if (BA.fastSubCompare(sub, "SIGNIN"))
	return _signin();
if (BA.fastSubCompare(sub, "TOUCHFAIL"))
	return _touchfail((String) args[0]);
if (BA.fastSubCompare(sub, "TOUCHOK"))
	return _touchok();
return BA.SubDelegator.SubNotFound;
}
/**
 * Gives the current offset of the zone in whole hours; integer division drops the rest, so
 * UTC+5:30 gives 19800000 / 3600000 = 5.
 */
public int  getOffsetTimezoneID(String zoneID) {
		return TimeZone.getTimeZone(zoneID).getOffset(System.currentTimeMillis()) / 3600000;
	}
/**
 * Accepts a result and does nothing with it.
 */
public void  _complete(int _res) throws Exception{
}
}
