/*
 * Runs the app's sign-in screen on the B4A runtime. Android lifecycle callbacks forward into a
 * process-wide BA object, which raises events handled by the static underscore-prefixed subs
 * further down. On create, the activity polls until its layout has a width, then builds the
 * activity BA, runs the global initialisers and raises activity_create and activity_resume. Submit
 * hands the typed credentials to loginclass, and loginComplete turns a success flag plus response
 * text into a hand-off to main, a failed-attempt count or a stay-date message. Static fields hold
 * state shared across instances and with other modules, and a five-second timer broadcasts UDP
 * packets until a gateway reports its address.
 */
package com.welvivex.dlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.IME;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

import b4a.example.dateutils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class login extends Activity implements B4AActivity{
	/**
	 * Instance whose views the static subs use. Set in onCreate and onResume, and cleared in
	 * onPause unless dontPause is true, so every sub below reaches widgets through this reference.
	 */
	public static login mostCurrent;
	/**
	 * Guards WaitForLayout so the post-layout setup runs once per creation; onCreate resets it to
	 * false.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until activity_create has been raised once in this process; it is passed on as the
	 * FirstTime argument and then cleared.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide BA built by the first onCreate only. It outlives recreated activity instances
	 * and is the object through which every event and hook is raised.
	 */
	public static BA processBA;
    /**
     * Per-instance BA tied to the layout. It stays null until afterFirstLayout runs, and onResume
     * uses that null to skip raising a resume during creation.
     */
    BA activityBA;
	ActivityWrapper _activity;
    /**
     * Created lazily by addMenuItem; while it is null, onCreateOptionsMenu reports no menu.
     */
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing, so a later onCreate can finish
     * that stale copy.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but leaves mostCurrent set and processBA
     * unpaused.
     */
    public static boolean dontPause;
public Common __c = null;
public static String _dbname = "";
public static String _dbuser = "";
public static String _dbpass = "";
public static String _dbhost = "";
public static String _dbport = "";
public static int _hotel_id;
public static String _username = "";
public static String _password = "";
public static String _hotel_name = "";
public static String _hotel_telf = "";
public static String _hotel_addr = "";
public static String _hotel_web = "";
public static String _hotel_email = "";
public static String _hashstr = "";
public static String _statustext = "";
public static String _ered = "";
public static boolean _isguest;
public static boolean _isenabled;
public static boolean _isstaff;
public static boolean _isowner;
public static boolean _issuperuser;
public static boolean _isreception;
public static boolean _isdemo;
/**
 * The status constants get 0, 1, 2 and 3 in _process_globals; _status starts at 0.
 */
public static int _statusnone;
public static int _statusok;
public static int _statuserr;
public static int _sc_ry;
public static int _status;
public static String _logindata = "";
public static String _lastmsg = "";
public static String _password2 = "";
public static String _passchain = "";
public static String _atempt = "";
public static String _loginerr = "";
public static int _limit_atempt;
public static int _atemptcount;
public static String _user = "";
public static String _usrchk = "";
public static boolean _issyncing;
public static boolean _backpressed;
public static boolean _logging_in;
public static boolean _logged_in;
public static boolean _is_admin;
public static boolean _loginflag;
/**
 * Two slots read as user name then password by activity_resume when _loginflag is set;
 * _process_globals fills both with "".
 */
public static String[] _userpass;
public static long _login_timeout;
public static String _request_oauth = "";
public static String _request_userinfo = "";
public static String _storedvalue = "";
public static String _chain = "";
public static String _access_token = "";
public static String _storedtext = "";
public static int _gwapi_port;
public static String _storedname = "";
public static String _storedinfo = "";
public static String _gwapi_ip = "";
public static List _fromekey_resp;
public static int _loginattempts;
public static String _myping = "";
public static boolean _txtchanged;
public static boolean _resumeskip;
public static boolean _loginpending;
public static String _apiurl = "", _clientid = "", _clientsecret = "", _clientidenc = "", _clientsecretenc = "", _apiuser = "", _apiuserenc = "";
public static String _apipass = "", _apipassenc = "", _apptoken = "", _apptokenenc = "", _apiusername = "", _apipassword = "", _gatewayip = "", _regcode = "", _syscode = "";
/**
 * _model_sc and _model_ry get 1 and 2 only at declaration, because _process_globals does not reset
 * them.
 */
public static int _gatewayport, _uid, _activemodel, _model_sc = 1, _model_ry = 2, _adminid;
public static boolean _apienabled, _onpremise, _allowreset, _usegateway, _localmode, _remotemode, _adminlogin;
public static Object _activeconfig, _defaultconfig;
public static long _subscriptionend;
public static List _keyids = new List();
/**
 * Caches whether an activity_keypress sub exists; it stays null until the first key press, so the
 * lookup runs once per instance.
 */
private Boolean onKeySubExist = null;
private Boolean onKeyUpSubExist = null;
public IME _ime = null;
public mysqlmanager _mysqlmanager = null;
public httpjob _httpjob = null;
public B4XViewWrapper _submit = null;
public b4xfloattextfield _usuario = null;
public b4xfloattextfield _passw = null;
public b4xfloattextfield _passw2 = null;
public loginclass _loginclass = null;
public PanelWrapper _title_pnl = null;
public ImageViewWrapper _titulo_lbl = null;
public ButtonWrapper _back_btn = null;
public LabelWrapper _chgpwd_lbl = null;
public B4XViewWrapper _deleteaccount_lbl = null;
public broadcastudp _broadcastudp = null;
public Timer _udptimer = null;
public b4xswitch _fromekey_sw = null;
public B4XViewWrapper _fromekey_lbl = null;
public dateutils _dateutils = null;
public main _main = null;
public lockinit _lockinit = null;
public gwlist _gwlist = null;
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

@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mostCurrent = this;
		// Only the first creation in the process builds processBA and records the screen density
		// for layout scaling. Later creations instead finish any older instance that is still
		// alive.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.welvivex.dlock", "com.welvivex.dlock.login");
            processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			// The p != this test keeps a re-created instance from finishing itself.
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (login).");
				p.finish();
			}
		}
        // Treated as paused until afterFirstLayout or ResumeMessage clears the flag.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        // Drops the old activity BA from the shared process BA until afterFirstLayout stores the
        // new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // Layout sizes are unknown until Android measures the view, so setup is deferred to
        // WaitForLayout, first run 5 ms later.
        WaitForLayout wl = new WaitForLayout();
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);
	}
	private void afterFirstLayout() {
        // A newer instance may have been created while the layout was being polled; in that case
        // the stale instance stops here.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.welvivex.dlock", "com.welvivex.dlock.login");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // Resets the view id counter so the views loaded by this instance are numbered from zero
        // again.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.welvivex.dlock.login", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals, then this activity's globals, must run before activity_create, because
        // activity_create calls methods on the wrappers that _globals creates.
        initializeProcessGlobals();
        initializeGlobals();
        
        BA.LogInfo("** Activity (login) Create " + (isFirst ? "(first time)" : "") + " **");
        // FirstTime is true only on the first creation in the process, because isFirst is cleared
        // right after.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have finished this instance or let another become current, in which
		// case no resume is raised.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (login) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and later the menu is invalidated through reflection, so items added during
        // activity_create get built by onCreateOptionsMenu.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	@Override
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // Enables the action bar home button, via reflection, only when an
            // activity_actionbarhomeclick sub exists to handle the tap; any reflection failure is
            // logged and ignored.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hook returning true claims the menu, and the B4A items are then not added.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        // Value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, so items flagged addToBar go
				        // to the action bar when there is space.
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The event name is lower-cased with BA.cul to match the sub lookup; a tap raises that
			// name plus "_click", with the item title as sender.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // The home button raises activity_actionbarhomeclick; any other item is left to the default
    // handling.
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }   
        else 
            return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    public void onWindowFocusChanged(boolean hasFocus){
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
   }
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return login.class;
	}
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Hooks get the key first. A true result consumes it before activity_keypress is
        // consulted.
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and later, Back is consumed at once and handled on a later handler pass,
			// where runDirectly may finish the activity. Other keys are handled synchronously and
			// fall through to the default handler when the sub declines them.
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hkd = new HandleKeyDelayed();
				hkd.kc = keyCode;
				BA.handler.post(hkd);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// A null or true result consumes the key. A false result for Back finishes the
			// activity. For example, _activity_keypress returns False for Back when _is_admin is
			// set, so an admin's Back closes this screen without a dialog.
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
		}
		
	}
    @Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			// Same rule as key presses: a null or true result from activity_keyup consumes the
			// key.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it rather than the one that
		// started the activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
        }
    @Override 
	public void onPause() {
		super.onPause();
        // A null _activity means afterFirstLayout never ran, so there are no B4A events to raise
        // yet.
        if (_activity == null)
            return;
		// Only the current instance reports pause; a stale instance's pause is ignored.
		if (this != mostCurrent)
			return;
		// Open message boxes are dismissed first, so none outlives the pause.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (login) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (login) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // An instance paused without finishing is remembered, so the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
		// Clears the remembered instance on destroy.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// activity_resume is posted rather than raised directly, so it runs after the current
        	// lifecycle callback has returned.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            login mc = mostCurrent;
            // Skips the resume when another instance became current, or this one paused, between
            // posting and running.
            if (mc == null || mc != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (login) Resume **");
            if (mc != mostCurrent)
                return;
		    // The second mostCurrent check covers a change made while the log line above was being
		    // written on the same thread.
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		// The result goes first to processBA's pending result handlers, then to hooks that receive
		// only the two codes.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
        }
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so each permission raises
            // activity_permissionresult once, with its name and a granted flag.
            Object[] res = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, res);
        }
            
    }
	public static void initializeProcessGlobals() {
		try {
			// Reflects into the package's main class. Any failure, including a missing method, is
			// rethrown unchecked and aborts the activity setup.
			Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

static class WaitForLayout implements Runnable {
	public void run() {
		if (afterFirstLayout)
			return;
		if (mostCurrent == null)
			return;
        
		// A width of 0 means the layout has not been measured yet, so the check is posted again in
		// 5 ms until it has.
		if (mostCurrent.layout.getWidth() == 0) {
			BA.handler.postDelayed(this, 5);
			return;
		}
		// Pins the layout parameters to the measured size before the B4A layout code runs.
		mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
		mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
		afterFirstLayout = true;
		mostCurrent.afterFirstLayout();
	}
}

public static String  _activity_create(boolean _firsttime) throws Exception{
// Loads the "login" layout into the wrappers created by _globals, then prefills the user field
// with any remembered user name.
mostCurrent._activity.LoadLayout("login",mostCurrent.activityBA);
mostCurrent._ime.Initialize("");
_txtchanged = false;
// The job name "jIESElogin" is the one _jobdone matches to show the credential-request messages.
mostCurrent._httpjob._initialize(processBA,"jIESElogin",login.getObject());
mostCurrent._usuario._settext(_username);
_customvisuals();
// Opens the database helper with the process-global connection settings; _initmysqlmanager repeats
// this after a failed login.
mostCurrent._mysqlmanager._initialize(processBA,login.getObject(),_dbhost,_dbuser,_dbpass,_dbname,_dbport);
// The current language code is stored only when none is saved, so an existing choice survives.
if (!comfuncs.keyValueStore._containskey("lang")) { 
comfuncs.keyValueStore._put("lang",traductor._langcode);
}
// the gateway answers the UDP wait packet with its address (gwapi_Event)
mostCurrent._broadcastudp._initialize(processBA,login.getObject(),"gwapi");
// Created with a 5000 ms interval but not enabled here; activity_resume and the pause and gateway
// subs switch it on and off.
mostCurrent._udptimer.Initialize(processBA,"udpTimer",5000L);
return "";
}
public static boolean  _activity_keypress(int _keycode) throws Exception{
// Only Back from a non-admin user asks for confirmation. Any other key, or Back from an admin,
// returns False, and the handler then finishes the activity for Back.
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK && anywheresoftware.b4a.keywords.Common.Not(_is_admin)) { 
// Modal dialog where only the positive button has a caption.
int _answer = anywheresoftware.b4a.keywords.Common.Msgbox2(BA.ObjectToCharSequence(mostCurrent._traductor._translate(mostCurrent.activityBA,"Do you want to exit?")),BA.ObjectToCharSequence(mostCurrent._traductor._translate(mostCurrent.activityBA,"Exit application")),mostCurrent._traductor._translate(mostCurrent.activityBA,"Yes"),"",mostCurrent._traductor._translate(mostCurrent.activityBA,""),(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (_answer==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
// Sets main's _rootchecked before closing.
mostCurrent._main._rootchecked = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._activity.Finish();
// exit: close main below too
mostCurrent.finishAffinity();
 };
// Returns True whatever the answer, so a declined exit keeps the screen open and an accepted one
// has already finished it.
return anywheresoftware.b4a.keywords.Common.True;
 }
return anywheresoftware.b4a.keywords.Common.False;
}
public static String  _activity_resume() throws Exception{
// Runs on every resume, including through _login_appear.
_resumeskip = anywheresoftware.b4a.keywords.Common.False;
// look for the gateway while the screen shows and its address is not known yet
mostCurrent._udptimer.setEnabled(_gwapi_ip.length() == 0);
// Auto-login path: the fields are filled from _userpass and submit_Click is queued, so it runs
// after the resume finishes. The flag is cleared first, so each request signs in once.
if (_loginflag) { 
_loginflag = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._usuario._settext(_userpass[0]);
mostCurrent._passw._settext(_userpass[1]);
anywheresoftware.b4a.keywords.Common.LogImpl("",mostCurrent._usuario._gettext(),0);
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,login.getObject(),"submit_Click");
 };
return "";
}
public static String  _back_btn_click() throws Exception{
// Only non-admin users mark _backpressed before the screen is closed.
if (anywheresoftware.b4a.keywords.Common.Not(_is_admin)) { 
_backpressed = anywheresoftware.b4a.keywords.Common.True;
 };
mostCurrent._comfuncs._closeactivity(mostCurrent.activityBA,mostCurrent._activity);
return "";
}
public static String  _changepass_finished(Object _value) throws Exception{
// equals(1) matches only an Integer of value 1; a Long or a String "1" takes the error branch. On
// success the stored _logindata is replayed through _logincomplete as a successful login.
if (_value.equals(1)) { 
mostCurrent._comfuncs._show(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"Password changed successfully"),anywheresoftware.b4a.keywords.Common.True);
_logincomplete(anywheresoftware.b4a.keywords.Common.True,_logindata);
 }else {
mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"There is a problem with the server")+".\n"+mostCurrent._traductor._translate(mostCurrent.activityBA,"Please contact the account admin"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Error"));
 };
return "";
}
public static String  _chgpwd_lbl_click() throws Exception{
// Asks main, after this event finishes, to reset the password for the name in the user field, then
// closes this screen.
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,main.getObject(),"resetPassword",(Object)(mostCurrent._usuario._gettext()));
mostCurrent._comfuncs._closeactivity(mostCurrent.activityBA,mostCurrent._activity);
return "";
}
public static String  _covid_btn_click() throws Exception{
com.welvivex.dlock.covid _covidobj = null;
_covidobj = new com.welvivex.dlock.covid();
// The covid panel is built over this activity's root view, with this module as its event target.
_covidobj._initialize(mostCurrent.activityBA,(ConcreteViewWrapper)(AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(), (View)(mostCurrent._activity.getObject()))),login.getObject());
_covidobj._show();
return "";
}
public static String  _customvisuals() throws Exception{
mostCurrent._titulo_lbl.setBitmap(mostCurrent._comfuncs._loadheaderlogo(mostCurrent.activityBA,(B4XViewWrapper)(AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), mostCurrent._titulo_lbl.getObject()))).getObject());
mostCurrent._title_pnl.setColor(comfuncs._c_cabeceras);
// Admin mode hides the password field and submit button, disables the user field, and shows the
// change-password and delete-account labels; other users get the opposite.
mostCurrent._passw._mbase.setVisible(anywheresoftware.b4a.keywords.Common.Not(_is_admin));
mostCurrent._submit.setVisible(anywheresoftware.b4a.keywords.Common.Not(_is_admin));
// A corner radius of half the button height gives fully rounded ends; for example, a 50 px button
// gets a 25 px radius.
mostCurrent._submit.SetColorAndBorder(comfuncs._c_btn_press,(int) (0),(int) (0),(int) (mostCurrent._submit.getHeight()/(double)2));
mostCurrent._back_btn.setTextColor(comfuncs._c_letra_tit);
mostCurrent._usuario._hintcolor = comfuncs._c_cabeceras;
mostCurrent._usuario._hinttext = mostCurrent._traductor._translate(mostCurrent.activityBA,"User")+" / "+mostCurrent._traductor._translate(mostCurrent.activityBA,"Booking reference")+":";
mostCurrent._usuario._nonfocusedhintcolor = comfuncs._c_cabeceras;
mostCurrent._usuario._gettextfield().setEnabled(anywheresoftware.b4a.keywords.Common.Not(_is_admin));
// The password field is the next field, so Enter in the user field moves focus there.
mostCurrent._usuario._setnextfield(mostCurrent._passw);
mostCurrent._passw._hintcolor = comfuncs._c_cabeceras;
mostCurrent._passw._hinttext = mostCurrent._traductor._translate(mostCurrent.activityBA,"Password")+":";
mostCurrent._passw._nonfocusedhintcolor = comfuncs._c_cabeceras;
mostCurrent._passw2._hintcolor = comfuncs._c_cabeceras;
mostCurrent._passw2._nonfocusedhintcolor = comfuncs._c_cabeceras;
mostCurrent._usuario._smalllabeltextsize = (float) (14);
mostCurrent._usuario._largelabeltextsize = (float) (16);
mostCurrent._passw._smalllabeltextsize = (float) (14);
mostCurrent._passw._largelabeltextsize = (float) (16);
mostCurrent._passw2._smalllabeltextsize = (float) (14);
mostCurrent._passw2._largelabeltextsize = (float) (16);
// The hint colours, texts and label sizes set above only show after each field's update call.
mostCurrent._usuario._update();
mostCurrent._passw._update();
mostCurrent._passw2._update();
mostCurrent._submit.setText(BA.ObjectToCharSequence(mostCurrent._traductor._translate(mostCurrent.activityBA,"Sign in")));
mostCurrent._chgpwd_lbl.setVisible(_is_admin);
mostCurrent._chgpwd_lbl.setText(BA.ObjectToCharSequence(mostCurrent._traductor._translate(mostCurrent.activityBA,"Change password")));
mostCurrent._chgpwd_lbl.setTextColor(comfuncs._c_cabeceras);
if (_is_admin) { 
mostCurrent._deleteaccount_lbl.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._deleteaccount_lbl.setText(BA.ObjectToCharSequence(mostCurrent._traductor._translate(mostCurrent.activityBA,"Delete account")));
mostCurrent._deleteaccount_lbl.setTextColor(comfuncs._c_cabeceras);
 };
mostCurrent._back_btn.setVisible(anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static void  _deleteaccount_lbl_click() throws Exception{
// parent is null here, and the sub's parent.mostCurrent still resolves because mostCurrent is
// static.
ResumableSub_deleteAccount_lbl_Click rsub = new ResumableSub_deleteAccount_lbl_Click(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_deleteAccount_lbl_Click extends BA.ResumableSub {
public ResumableSub_deleteAccount_lbl_Click(com.welvivex.dlock.login parent) {
this.parent = parent;
}
com.welvivex.dlock.login parent;
anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
int _result = 0;
httpjob _j = null;
anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator _jsonbody = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // State machine: each WaitFor returns from resume, and the runtime calls resume again with the
    // awaited event's arguments in result.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
// first confirmation
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, (Object)(comfuncs._showmsgbuttons(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"You are going to delete your account. Do you want to continue?"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Warning"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Yes"),"",mostCurrent._traductor._translate(mostCurrent.activityBA,""))));
// State 15 reads the button result of the first dialog once it closes.
this.state = 15;
return;

case 15:
this.state = 1;
_result = (Integer) result[0];
break;

case 1:
this.state = 14;
// Anything but the positive button skips to state 14 and ends the sub without a request.
if (_result==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
// second confirmation
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, (Object)(comfuncs._showmsgbuttons(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"Are you sure? This action cannot be undone"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Deletion notice"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Yes"),"",mostCurrent._traductor._translate(mostCurrent.activityBA,""))));
this.state = 16;
return;

case 16:
this.state = 4;
_result = (Integer) result[0];
break;

case 4:
this.state = 13;
// The second dialog must also be confirmed before anything is sent.
if (_result==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
this.state = 6;
}
break;

case 6:
this.state = 7;
// The processing notice is shown before the request is sent, whatever its outcome.
mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"Your request is going to be processed within 7 days")+".\n"+mostCurrent._traductor._translate(mostCurrent.activityBA,"You will not receive a confirmation of the process completion")+".",mostCurrent._traductor._translate(mostCurrent.activityBA,"Notice"));
_j = new httpjob();
_j._initialize(processBA,"",login.getObject());
_jsonbody = new anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator();
// The JSON body carries a subject built from the app id and a body naming the current _username.
_jsonbody.Initialize(anywheresoftware.b4a.keywords.Common.createMap(new Object[] {"","","subject","Delete account request -- "+comfuncs._app_id,"body","Deletion request for "+_username}));
_j._poststring("",_jsonbody.ToString());
_j._getrequest().SetHeader("SignatureHeader","");
_j._getrequest().SetContentType("application/json");
// Waits for this job's jobdone, then states 9 or 11 report success or the job's error text.
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", processBA, this, (Object)(_j));
this.state = 17;
return;

case 17:
this.state = 7;
_j = (httpjob) result[0];
break;

case 7:
this.state = 12;
if (_j._success) { 
this.state = 9;
} else {
this.state = 11;
}
break;

case 9:
this.state = 12;
mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"Request sent successfully"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Success"));
break;

case 11:
this.state = 12;
mostCurrent._comfuncs._show(mostCurrent.activityBA,_j._errormessage,anywheresoftware.b4a.keywords.Common.True);
break;

case 12:
this.state = 13;
// The job is released after either outcome.
_j._release();
break;

case 13:
this.state = 14;
break;

case 14:
this.state = -1;
break;

default:
break;
            }
        }
    }
}
public static String  _handlefailedlogin() throws Exception{
// Reopens the database helper, which also shows the progress message, hidden again at once below.
_initmysqlmanager();
_loginpending = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._comfuncs._hideprogress(mostCurrent.activityBA);
// The counter starts at 0 in _globals, so the first three failures on a screen each warn and
// increment it. From the fourth on, it stays at 3 and only the limit message is shown, until the
// screen is created again.
if (_loginattempts < 3) { 
_loginattempts = _loginattempts + 1;
mostCurrent._comfuncs._show(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"Invalid username or password"),anywheresoftware.b4a.keywords.Common.True);
mostCurrent._passw._settext("");
// Paints the user field red; _txtchanged makes the next edit of either field clear that colour.
mostCurrent._usuario._gettextfield().setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
_txtchanged = anywheresoftware.b4a.keywords.Common.True;
 }else {
mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"You have reached the limit of attempts")+".\n"+mostCurrent._traductor._translate(mostCurrent.activityBA,"Please try again later"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Error"));
 };
return "";
}
public static String  _globals() throws Exception{
// Runs before each activity_create, so the widget wrappers, the attempt counter and the pending
// flags are fresh for every instance.
mostCurrent._ime = new IME();
mostCurrent._mysqlmanager = new com.welvivex.dlock.mysqlmanager();
mostCurrent._httpjob = new httpjob();
mostCurrent._submit = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._usuario = new b4xfloattextfield();
mostCurrent._passw = new b4xfloattextfield();
mostCurrent._passw2 = new b4xfloattextfield();
_txtchanged = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._loginclass = new com.welvivex.dlock.loginclass();
_loginattempts = (int) (0);
_resumeskip = anywheresoftware.b4a.keywords.Common.False;
_myping = "";
mostCurrent._title_pnl = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._titulo_lbl = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._back_btn = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._chgpwd_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._deleteaccount_lbl = new anywheresoftware.b4a.objects.B4XViewWrapper();
mostCurrent._broadcastudp = new com.welvivex.dlock.broadcastudp();
_loginpending = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._udptimer = new anywheresoftware.b4a.objects.Timer();
mostCurrent._fromekey_sw = new b4xswitch();
mostCurrent._fromekey_lbl = new anywheresoftware.b4a.objects.B4XViewWrapper();
return "";
}
public static String  _jobdone(httpjob _j) throws Exception{
try {
anywheresoftware.b4a.keywords.Common.LogImpl("","JobName = "+_j._jobname+", Success = "+BA.ObjectToString(_j._success)+", Code = "+BA.NumberToString(_j._response.getStatusCode()),0);
// Only the job named "jIESElogin" is interpreted here; any other job is just logged and released.
if (_j._jobname.equals("jIESElogin")) { 
mostCurrent._comfuncs._hideprogress(mostCurrent.activityBA);
// switchObjectToInt returns the index of the matching value, so 204 selects case 0, 422 selects
// case 1, and any other status, for example 500, falls to the no-access message.
switch (BA.switchObjectToInt(_j._response.getStatusCode(),(Object)(204),(Object)(422))) {
case 0: {
mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"An email has been sent with your IESE Lockers credentials"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Information"));
 break; }
case 1: {
mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"You cannot create the credentials twice"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Notice"));
 break; }
default: {
mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"This email does not have access to IESE Lockers"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Error"));
 break; }
}
}
// Jobs are released on both the normal and the exception path.
_j._release();
return "";
} catch (Exception e) {
// Any exception is recorded, logged, and reported with a generic message after the progress
// indicator is hidden.
processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage(),0);
mostCurrent._comfuncs._hideprogress(mostCurrent.activityBA);
mostCurrent._comfuncs._show(mostCurrent.activityBA,"The last operation couldn't be completed",anywheresoftware.b4a.keywords.Common.True);
_j._release();
return "";
}
}
public static String  _initmysqlmanager() throws Exception{
// Shows "Logging in" progress and reopens the database helper with the process-global settings.
mostCurrent._comfuncs._showprogress(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"Logging in")+" ...");
mostCurrent._mysqlmanager._initialize(processBA,login.getObject(),_dbhost,_dbuser,_dbpass,_dbname,_dbport);
return "";
}
public static String  _login_appear() throws Exception{
// Runs the same gateway-search and auto-login logic as a normal resume.
_activity_resume();
return "";
}
public static void  _logincomplete(boolean _success,String _data) throws Exception{
ResumableSub_loginComplete rsub = new ResumableSub_loginComplete(null,_success,_data);
rsub.resume(processBA, null);
}
public static class ResumableSub_loginComplete extends BA.ResumableSub {
public ResumableSub_loginComplete(com.welvivex.dlock.login parent,boolean _success,String _data) {
this.parent = parent;
this._success = _success;
this._data = _data;
}
com.welvivex.dlock.login parent;
boolean _success;
String _data;
anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 34;
// Success is tested first, so a successful login ignores the text in _data. Otherwise the first
// matching phrase wins; for example, text containing both "invalid credentials" and "no startdate"
// counts as a failed login.
if (_success) { 
this.state = 3;
}else if(_data.contains("invalid credentials")) { 
this.state = 17;
}else if(_data.contains("no startdate")) { 
this.state = 19;
}else if(_data.contains("no enddate")) { 
this.state = 31;
}else {
this.state = 33;
}if (true) break;

case 3:
this.state = 4;
anywheresoftware.b4a.keywords.Common.LogImpl("","Login OK",0);
if (true) break;

case 4:
this.state = 9;
// Releases this screen's HTTP job, if it was initialised, before the screen closes.
if (parent.mostCurrent._httpjob.IsInitialized()) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 9;
parent.mostCurrent._httpjob._release();
 if (true) break;

case 9:
this.state = 10;
parent.mostCurrent._comfuncs._hideprogress(mostCurrent.activityBA);
// store the encoded password and the user returned by the login
comfuncs.keyValueStore._put("data_o",parent.mostCurrent._crypdecryp._decryptstring(mostCurrent.activityBA,parent.mostCurrent._passw._gettext(),""));
comfuncs.keyValueStore._put("",_user);
if (true) break;

case 10:
this.state = 15;
// A user name already in _username is kept; only an empty one takes the name just signed in with.
if (_username.equals("")) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 15;
_username = _user;
 if (true) break;

case 15:
this.state = 34;
_loginflag = anywheresoftware.b4a.keywords.Common.False;
// main receives True and the response text after this event finishes, and this screen then closes.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,main.getObject(),"loginComplete",(Object)(anywheresoftware.b4a.keywords.Common.True),(Object)(_data));
parent.mostCurrent._comfuncs._closeactivity(mostCurrent.activityBA,mostCurrent._activity);
 if (true) break;

case 17:
this.state = 34;
_handlefailedlogin();
 if (true) break;

case 19:
this.state = 20;
parent.mostCurrent._comfuncs._hideprogress(mostCurrent.activityBA);
if (true) break;

case 20:
this.state = 29;
// The check-in offer appears only when comfuncs enables it and no "partee" key is stored yet.
// Otherwise the user just sees that the stay has not started.
if ((anywheresoftware.b4a.keywords.Common.Not(comfuncs.keyValueStore._containskey("partee")) && comfuncs._partee)) { 
this.state = 22;
}else {
this.state = 28;
}if (true) break;

case 22:
this.state = 23;
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, (Object)(comfuncs._showmsgbuttons(mostCurrent.activityBA,parent.mostCurrent._traductor._translate(mostCurrent.activityBA,"Your stay has not started yet")+"\n"+parent.mostCurrent._traductor._translate(mostCurrent.activityBA,"Do you want to fill in the check-in form?"),parent.mostCurrent._traductor._translate(mostCurrent.activityBA,"Warning"),parent.mostCurrent._traductor._translate(mostCurrent.activityBA,"Yes"),"",parent.mostCurrent._traductor._translate(mostCurrent.activityBA,""))));
this.state = 35;
return;
case 35:
this.state = 23;
_result = (Integer) result[0];
if (true) break;

case 23:
this.state = 26;
// Declining the offer leaves the screen open with no further message.
if (_result==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
this.state = 25;
}if (true) break;

case 25:
this.state = 26;
_loginflag = anywheresoftware.b4a.keywords.Common.False;
// main receives False with "Fill Partee" as the data, and this screen closes.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,main.getObject(),"loginComplete",(Object)(anywheresoftware.b4a.keywords.Common.False),(Object)("Fill Partee"));
parent.mostCurrent._comfuncs._closeactivity(mostCurrent.activityBA,mostCurrent._activity);
 if (true) break;

case 26:
this.state = 29;
 if (true) break;

case 28:
this.state = 29;
parent.mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,parent.mostCurrent._traductor._translate(mostCurrent.activityBA,"Your stay has not started yet"),"");
 if (true) break;

case 29:
this.state = 34;
 if (true) break;

case 31:
this.state = 34;
parent.mostCurrent._comfuncs._hideprogress(mostCurrent.activityBA);
parent.mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,parent.mostCurrent._traductor._translate(mostCurrent.activityBA,"Your stay is finished"),"");
 if (true) break;

case 33:
this.state = 34;
parent.mostCurrent._comfuncs._hideprogress(mostCurrent.activityBA);
parent.mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,parent.mostCurrent._traductor._translate(mostCurrent.activityBA,"There is a problem with the server")+".\n"+parent.mostCurrent._traductor._translate(mostCurrent.activityBA,"Please try again later"),parent.mostCurrent._traductor._translate(mostCurrent.activityBA,"Error"));
 if (true) break;

case 34:
this.state = -1;
if (true) break;

default:
if (true) break;
            }
        }
    }
}
public static String  _mysql_error(int _errcode,String _err) throws Exception{
// An unreachable server gets the contact-the-admin message; any other error shows its raw text.
if (_errcode==mostCurrent._mysqlmanager._error_server_unreachable) { 
mostCurrent._comfuncs._showmsg(mostCurrent.activityBA,mostCurrent._traductor._translate(mostCurrent.activityBA,"There is a problem with the server")+".\n"+mostCurrent._traductor._translate(mostCurrent.activityBA,"Please contact the account admin"),mostCurrent._traductor._translate(mostCurrent.activityBA,"Error"));
 }else {
mostCurrent._comfuncs._show(mostCurrent.activityBA,_err,anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
public static String  _passw_enterpressed() throws Exception{
// Enter in the password field acts exactly like tapping submit.
_submit_click();
return "";
}
public static String  _passw_textchanged(String _old,String _new) throws Exception{
// The first edit after a failed login resets the user field colour to 0, which is fully
// transparent.
if (_txtchanged) { 
_txtchanged = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._usuario._gettextfield().setColor((int) (0));
 };
return "";
}
public static String  _process_globals() throws Exception{
// Default connection settings: a local host on port 3306, the standard MySQL port.
_dbname = "dlock";
_dbuser = "dlock";
_dbpass = "dlock";
_dbhost = "127.0.0.1";
_dbport = "3306";
_hotel_id = (int) (0);
_username = "";
_password = "";
_hotel_name = "";
_hotel_telf = "";
_hotel_addr = "";
_hotel_web = "";
_hotel_email = "";
_hashstr = "";
_statustext = "";
_ered = "";
_isguest = false;
_isenabled = true;
_isstaff = false;
_isowner = false;
_issuperuser = false;
_isreception = false;
_isdemo = false;
_statusnone = (int) (0);
_statusok = (int) (1);
_statuserr = (int) (2);
_sc_ry = (int) (3);
_status = (int) (0);
_logindata = "";
_lastmsg = "";
_password2 = "";
_passchain = "";
_atempt = "";
_loginerr = "";
_limit_atempt = (int) (0);
_atemptcount = (int) (0);
_user = "";
_usrchk = "";
_issyncing = false;
_backpressed = false;
_logging_in = false;
_logged_in = false;
_is_admin = false;
_loginflag = false;
// Two slots, user name and password, both starting as "".
_userpass = new String[(int) (2)];
Arrays.fill(_userpass,"");
_login_timeout = (long) (0);
_request_oauth = "";
_request_userinfo = "";
// These stored values, and _gwapi_ip below, are produced by main.decodeString from the given
// arguments.
_storedvalue = main.decodeString(new byte[]{}, 906710);
_chain = "";
_access_token = "";
_storedtext = main.decodeString(new byte[]{}, 921945);
// Gateway API port, used alongside _gwapi_ip.
_gwapi_port = (int) (9999);
_storedname = main.decodeString(new byte[]{}, 140916);
_storedinfo = main.decodeString(new byte[]{}, 295384);
// activity_resume runs the UDP search only while this value is empty, and _gwapi_event overwrites
// it with the address the gateway reports.
_gwapi_ip = main.decodeString(new byte[]{}, 978682);
_fromekey_resp = new List();
return "";
}
public static void  _recargarmatriculas() throws Exception{
ResumableSub_recargarMatriculas rsub = new ResumableSub_recargarMatriculas(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_recargarMatriculas extends BA.ResumableSub {
public ResumableSub_recargarMatriculas(com.welvivex.dlock.login parent) {
this.parent = parent;
}
com.welvivex.dlock.login parent;
httpjob _j = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_j = new httpjob();
_j._initialize(processBA,"",login.getObject());
// Downloads the file with a fixed user name for authentication.
_j._download("https://files.example/data/matriculas.json");
_j._username = "appuser";
_j._password = "";
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", processBA, this, (Object)(_j));
this.state = 5;
return;
case 5:
this.state = 1;
_j = (httpjob) result[0];
if (true) break;

case 1:
this.state = 4;
// The file is written only when the job succeeds; a failed download leaves any earlier copy in
// place.
if (_j._success) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// The False argument opens the file for overwriting rather than appending, so each success
// replaces matriculas.json in the internal directory.
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(parent.mostCurrent._comfuncs._dir_internal,"matriculas.json",anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.File.Copy2((java.io.InputStream)(_j._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
anywheresoftware.b4a.keywords.Common.LogImpl("","matriculas descargadas correctamente",0);
 if (true) break;

case 4:
this.state = -1;
// The job is released whether or not the download succeeded.
_j._release();
if (true) break;

default:
if (true) break;
            }
        }
    }
}
public static void  _submit_click() throws Exception{
ResumableSub_submit_Click rsub = new ResumableSub_submit_Click(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_submit_Click extends BA.ResumableSub {
public ResumableSub_submit_Click(com.welvivex.dlock.login parent) {
this.parent = parent;
}
com.welvivex.dlock.login parent;
String _usrstr = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
// State -1 is set first, then Sleep re-enters at state 1 about 30 ms later.
this.state = -1;
parent.mostCurrent._ime.HideKeyboard(mostCurrent.activityBA);
parent.mostCurrent._comfuncs._showprogress(mostCurrent.activityBA,parent.mostCurrent._traductor._translate(mostCurrent.activityBA,"Logging in")+" ...");
// short pause so the progress message is shown before signing in
anywheresoftware.b4a.keywords.Common.Sleep(mostCurrent.activityBA,this,(int) (30));
this.state = 1;
return;
case 1:
this.state = -1;
// Marks lockinit active before signing in.
lockinit._active = anywheresoftware.b4a.keywords.Common.True;
// Single quotes are removed from the user name only; for example, "o'neil" is sent and stored as
// "oneil", while the password is passed unchanged.
_usrstr = mostCurrent._usuario._gettext().replace("'","");
_user = _usrstr;
// loginclass gets this module as its callback target along with the cleaned name and raw password,
// then starts the sign-in.
parent.mostCurrent._loginclass._initialize(mostCurrent.activityBA,login.getObject(),_usrstr,parent.mostCurrent._passw._gettext());
parent.mostCurrent._loginclass._signin();
if (true) break;

default:
if (true) break;
            }
        }
    }
}
public static String  _udptimer_tick() throws Exception{
// Each five-second tick sends one wait packet until the gateway answers.
mostCurrent._broadcastudp._sendwaitpacket();
return "";
}
public static String  _gwapi_event(String _ip) throws Exception{
// Storing a non-empty address also keeps activity_resume from restarting the search.
_gwapi_ip = _ip;
mostCurrent._udptimer.setEnabled(false);
return "";
}
public static String  _enablelogintimeout() throws Exception{
// Starts the shared comfuncs timer for the login attempt.
comfuncs._timer(mostCurrent.activityBA);
return "";
}
public static String  _timer_out() throws Exception{
// A login timeout is reported to loginclass as an undefined database error with the text
// "timer_out".
mostCurrent._loginclass._mysql_error(mostCurrent._mysqlmanager._error_undefined,"timer_out");
return "";
}
public static String  _usuario_textchanged(String _old,String _new) throws Exception{
// Same as the password field: the first edit after a failure clears the red colour.
if (_txtchanged) { 
_txtchanged = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._usuario._gettextfield().setColor((int) (0));
 };
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
// The UDP search stops while the screen is paused; activity_resume turns it back on if no gateway
// address is known.
mostCurrent._udptimer.setEnabled(false);
return "";
}
public static void  _complete(int _result) throws Exception{
}
}
