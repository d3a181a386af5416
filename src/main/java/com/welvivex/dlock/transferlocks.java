/*
 * Shows the eKeys stored in the static _keymap as a selectable list and transfers the selected
 * ones to another account. onCreate builds an empty layout, WaitForLayout polls until it has been
 * measured, and afterFirstLayout then runs the B4A sequence: process globals, globals,
 * activity_create, activity_resume. Later resumes are posted through ResumeMessage. The Transfer
 * button runs ResumableSub_continue_btn_Click, which waits on ResumableSub_askUser: a dialog
 * collects an email, phone or API user and resolves it to a receiver string, and the selection is
 * then posted to /lock/transfer, whose reply is handled in _jobdone. All the static subs reach
 * their views and helpers through mostCurrent, so they need a current, fully created instance.
 */
package com.welvivex.dlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4a.objects.streams.File;

import b4a.example.dateutils;
import b4a.example3.customlistview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One instance at a time is tracked through the static fields below, and the Android lifecycle
 * callbacks are forwarded as named events and hooks on processBA.
 */
public class transferlocks extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause unless dontPause is set. Every static
	 * sub below dereferences it, so calling one while it is null throws a NullPointerException.
	 */
	public static transferlocks mostCurrent;
	/**
	 * Set once WaitForLayout has seen a measured layout. Each onCreate resets it to false so that
	 * the new instance waits again.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first afterFirstLayout finishes, and passed as the firsttime argument of
	 * activity_create, so only the first creation in the process sees true.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Created only by the first onCreate in the process (while it is still null) and shared by
	 * every later instance of this screen.
	 */
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that was paused without finishing. The next onCreate finishes
     * that instance so that two copies of the screen are not left alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but keeps mostCurrent and does not mark
     * processBA as paused.
     */
    public static boolean dontPause;

@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
// Set first so that WaitForLayout and afterFirstLayout, which both test mostCurrent, treat this
// instance as the live one.
mostCurrent = this;
        // The first creation builds processBA and records the display density. Any later creation
        // instead finishes a stale instance left in previousOne, skipping it when that is this
        // same object.
        if (processBA == null) {
		processBA = new BA(this.getApplicationContext(), null, null, "com.welvivex.dlock", "com.welvivex.dlock.transferlocks");
		processBA.loadHtSubs(this.getClass());
        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
        BALayout.setDeviceScale(deviceScale);
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (transferlocks).");
				p.finish();
			}
        }
        // Stays marked as paused until afterFirstLayout has run activity_create and clears the
        // flag.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		// Window features must be requested before setContentView below; Android throws if they
		// are requested after content is set.
		if (!includeTitle) {
        	this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
		if (fullScreen) {
    		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,   
    				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        
		// Drops the activity-level reference until afterFirstLayout publishes the new activityBA.
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Reset so that the WaitForLayout poll will run afterFirstLayout for this new instance.
		afterFirstLayout = false;
		WaitForLayout wl = new WaitForLayout();
		// wl is also handed to startFromActivity; the 5 ms poll is posted here only when that call
		// returns true.
		if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Re-posts itself every 5 ms until the root layout reports a nonzero width, then pins its
	 * layout params to the measured size and runs afterFirstLayout exactly once.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			// A width of 0 means the layout has not been measured yet, so the check is retried on
			// the next 5 ms tick.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * The order matters: process globals and globals must run before activity_create, because
	 * _activity_create uses _mysqlmanager, _httpjob and _locklist, which are only allocated in
	 * _globals.
	 */
	private void afterFirstLayout() {
        // A newer instance may have replaced this one while the layout poll was waiting; in that
        // case this one does nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.welvivex.dlock", "com.welvivex.dlock.transferlocks");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // Restarts view id numbering before any layout is loaded for this instance.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.welvivex.dlock.transferlocks", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (transferlocks) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// mostCurrent can change while activity_create runs (onPause clears it, a new onCreate or
		// onResume replaces it). When it does, the resume part is skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (transferlocks) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and later the options menu is rebuilt so that items added during
        // activity_create appear. A reflection failure is only printed.
        if (Build.VERSION.SDK_INT >= 11) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	/**
	 * Items are only collected here; onCreateOptionsMenu turns them into real MenuItems.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled only when an activity_actionbarhomeclick sub
            // exists. Its taps then arrive in onOptionsItemSelected as android.R.id.home.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        // A hook that returns true builds the menu itself, and the collected items are ignored.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		// Returning false when no items were added means no menu is shown.
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
			if (Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The event name is lowercased, and each click raises "<name>_click" through
			// B4AMenuItemsClickListener.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
    // Only the home button is handled here; every other item goes through its own click listener.
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 @Override
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 @Override
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
@Override
public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The event is raised only when a handler sub exists, so screens without one pay no cost.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
   }
	/**
	 * Raises eventName plus "_click", with the item title as the sender, and always reports the
	 * click as consumed.
	 */
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    /**
     * Passed as the event target to the helper initializers in this file (mysqlmanager, httpjob,
     * contactsutils).
     */
    public static Class<?> getObject() {		
		return transferlocks.class;
	}
	/**
	 * Cached lazily: null means the sub has not been looked up yet. After the first key press it
	 * stays true or false.
	 */
	private Boolean onKeySubExist = null; 
	private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
		    return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and later, Back is consumed at once and the keypress event is run later
			// from a posted HandleKeyDelayed, so onKeyDown does not wait for the handler's answer.
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
				BA.handler.post(hk);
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
	/**
	 * Decides whether a key is consumed. A null or true result from activity_keypress consumes it;
	 * false on Back finishes the activity; false on any other key returns false, so onKeyDown
	 * falls through to super.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// For example, a handler returning false for KEYCODE_BACK leads to finish() and true,
			// while false for any other key code leads to false and default handling.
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
		    return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			// Same rule as the keypress handler (null or true consumes the key), but without
			// special handling for Back.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Stored so that later getIntent calls see the newest intent rather than the one that
		// started the activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // _activity is still null when the activity is paused before afterFirstLayout ran, so
        // there is nothing to report yet.
        if (_activity == null)
            return;
        // A replaced instance must not raise pause events or clear mostCurrent for the instance
        // that replaced it.
        if (this != mostCurrent)
			return;
		Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (transferlocks) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (transferlocks) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // When dontPause is set, the pause event has already been raised, but the instance stays
        // current and unpaused.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // Only an instance that is not finishing is remembered, so that the next onCreate can
        // finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        // The resume event is posted to the handler rather than raised here, so it runs after
        // onResume has returned.
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the instance only weakly. When the post finally runs, it does nothing if pause cleared
     * mostCurrent or another instance became current in the meantime.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            transferlocks current = mostCurrent;
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (transferlocks) Resume **");
		    if (current != mostCurrent)
		        return;
		    processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      Intent data) {
		// The result data is forwarded to processBA, but the hook only receives the two codes.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the "globals" event, which reaches _globals and allocates this screen's helper
	 * objects and view wrappers.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One event is raised per permission. A grant result of 0 is
        // PackageManager.PERMISSION_GRANTED, so for example a single granted READ_CONTACTS yields
        // {"android.permission.READ_CONTACTS", true}.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }

/**
 * Set from the id column when askUser finds exactly one matching account; reset to 0 by _globals.
 */
public static int _userid = 0;
/**
 * Created empty in _process_globals. This file only reads it, turning each key and value into an
 * item in _activity_resume.
 */
public static Map _keymap = null;
public static B4XViewWrapper.XUI _xui = null;
/**
 * Switches the meaning of the dropdown list: true while it holds contact entries from
 * _user_lbl_click, false while it holds country prefixes.
 */
public static boolean _readingcontacts = false;
/**
 * Index into _countrylabels of the last chosen prefix; starts at 0, so the first loaded country is
 * the default.
 */
public static int _selectedprefixindex = 0;
public static String _lockids = "";
public Common __c = null;
public RuntimePermissions _runtimepermissions = null;
public mysqlmanager _mysqlmanager = null;
public httpjob _httpjob = null;
public listadollaves _locklist = null;
public PanelWrapper _title_pnl = null;
public ImageViewWrapper _titulo_lbl = null;
public LabelWrapper _subtitulo_lbl = null;
public ImageViewWrapper _omni_logo = null;
public ButtonWrapper _selall_btn = null;
public ButtonWrapper _delsel_btn = null;
public ButtonWrapper _continue_btn = null;
public ButtonWrapper _back_btn = null;
/**
 * Filled as "receiver;lockids" before the transfer request and written to the log only after the
 * server reports success.
 */
public StringBuilderWrapper _idsbuilder = null;
public omdialog _omdialog = null;
public LabelWrapper _user_lbl = null;
public b4xfloattextfield _user_et = null;
public B4XViewWrapper _user_dropdwn = null;
/**
 * Holds either the country labels or the "Name - number" contact entries, depending on
 * _readingcontacts.
 */
public List _user_dropdwn_list = null;
public customlistview _clv = null;
public b4xradiobuttonv2 _email_rb = null;
public b4xradiobuttonv2 _telf_rb = null;
public b4xradiobuttonv2 _code_rb = null;
public B4XViewWrapper _radiobtns_lbl = null;
public B4XViewWrapper _radiobtns_pnl = null;
/**
 * Maps each contact entry text back to its bare phone number; rebuilt on every contact read.
 */
public Map _phonenumbers = null;
public contactsutils _contacts = null;
/**
 * _prefixes and _countrylabels are parallel: the same index gives a prefix and its "(prefix)
 * country" label.
 */
public List _prefixes = null;
public List _countrylabels = null;
public B4XViewWrapper _dropdownpanel = null;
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
public updatectmpass _updatectmpass = null;
public usuarios _usuarios = null;
public httputils2service _httputils2service = null;
public xuiviewsutils _xuiviewsutils = null;

/**
 * Delegates by reflection to the main class of the application package. Any failure is rethrown
 * unchecked, which stops afterFirstLayout.
 */
public static void initializeProcessGlobals() {
    try {
        Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
    } catch (Exception e) {
        throw new RuntimeException(e);
    }
}
/**
 * Loads the transferLocks layout, connects the database helper with the login settings, and names
 * the HTTP job "sendLocks", which is the only job name _jobdone acts on. It also sets the list to
 * selection mode with 80dip rows, loads prefixes and asks for contacts permission.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("transferLocks",mostCurrent.activityBA);
mostCurrent._mysqlmanager._initialize(processBA,transferlocks.getObject(),login._dbhost,login._dbuser,login._dbpass,login._dbname,login._dbport);
mostCurrent._httpjob._initialize(processBA,"sendLocks",transferlocks.getObject());
mostCurrent._locklist._mode = mostCurrent._locklist._mode_selection;
mostCurrent._locklist._itemheight = Common.DipToCurrent(80);
Common.LogImpl("0116588564","llaves: "+BA.ObjectToString(_keymap),0);
_loadprefixes();
// The answer only reaches _activity_permissionresult, which just logs it. _user_lbl_click checks
// the permission again before reading contacts.
mostCurrent._runtimepermissions.CheckAndRequest(processBA,"android.permission.READ_CONTACTS");
return "";
}
public static String  _activity_permissionresult(String _permission,boolean _result) throws Exception{
Common.LogImpl("0117899265",_permission,0);
return "";
}
/**
 * Rebuilds the list from _keymap on every resume; clearing first keeps items from being added
 * twice.
 */
public static String  _activity_resume() throws Exception{
_customvisuals();
mostCurrent._locklist._clear();
BA.IterableList group = _keymap.Keys();
int groupLen = group.getSize();
for (int index = 0;index < groupLen ;index++ ){
String _key = BA.ObjectToString(group.Get(index));
mostCurrent._locklist._additem(_key,_keymap.Get((Object)(_key)));
}
mostCurrent._locklist._updatelist();
return "";
}
/**
 * The sub runs synchronously until its first WaitFor. The returned wrapper is what
 * continue_btn_Click waits on for the "complete" result.
 */
public static Common.ResumableSubWrapper  _askuser() throws Exception{
ResumableSub_askUser rsub = new ResumableSub_askUser(null);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static String  _back_btn_click() throws Exception{
comfuncs._closeactivity(mostCurrent.activityBA,mostCurrent._activity);
return "";
}
/**
 * In contact mode a tap picks a phone number and switches the list back to prefixes. In prefix
 * mode it only records the chosen prefix.
 */
public static String  _clv_itemclick(int _index,Object _value) throws Exception{
mostCurrent._clv._asview().setVisible(false);
if (_readingcontacts) {
_readingcontacts = false;
String _number = BA.ObjectToString(mostCurrent._phonenumbers.Get(_value));
// The list is switched back so that the next dropdown click shows country prefixes again.
mostCurrent._user_dropdwn_list.Initialize2(mostCurrent._countrylabels);
mostCurrent._user_et._settext(_number);
if (Common.Not(_number.startsWith("+"))) {
// Keeps only digits and '+', so a label built as "(+34) Spain" becomes "+34".
mostCurrent._user_dropdwn.setText(BA.ObjectToCharSequence(Regex.Replace("[^0-9\\+]+",BA.ObjectToString(mostCurrent._countrylabels.Get(_selectedprefixindex)),"")));
}
_telf_visuals();
mostCurrent._user_et._mbase.setVisible(true);
} else {
// The index is remembered so that switching to phone mode later shows the same prefix again.
_selectedprefixindex = _index;
mostCurrent._user_dropdwn.setText(BA.ObjectToCharSequence(Regex.Replace("[^0-9\\+]+",BA.ObjectToString(_value),"")));
}
return "";
}
/**
 * Gives the text field the full width from 120dip to 5dip short of the dialog's right edge and
 * hides the prefix dropdown.
 */
public static String  _code_rb_checked() throws Exception{
mostCurrent._user_et._gettextfield().setEditTextHint(BA.ObjectToCharSequence(traductor._translate(mostCurrent.activityBA,"Username")));
mostCurrent._user_et._settext("");
//plain text input
((EditTextWrapper) AbsObjectWrapper.ConvertToWrapper(new EditTextWrapper(), (EditText)(mostCurrent._user_et._gettextfield().getObject()))).setInputType(1);
mostCurrent._user_et._mbase.setLeft(Common.DipToCurrent(120));
mostCurrent._user_et._mbase.setWidth(mostCurrent._omdialog._getdialogpanel().getWidth()-mostCurrent._user_et._mbase.getLeft()-Common.DipToCurrent(5));
mostCurrent._user_dropdwn.setVisible(false);
return "";
}
/**
 * Returns at once; the transfer flow continues inside the resumable sub as its waits complete.
 */
public static void  _continue_btn_click() throws Exception{
ResumableSub_continue_btn_Click rsub = new ResumableSub_continue_btn_Click(null);
rsub.resume(processBA, null);
}
/**
 * Runs each time the transfer_msg dialog is shown. It hides the API user option, translates the
 * labels, adds a bordered panel the size of the list behind it, and ends in email mode.
 */
public static String  _dialogvisuals() throws Exception{
mostCurrent._code_rb._mbase.setVisible(false);
mostCurrent._user_lbl.setText(BA.ObjectToCharSequence(traductor._translate(mostCurrent.activityBA,"Receiver")));
mostCurrent._radiobtns_lbl.setText(BA.ObjectToCharSequence(traductor._translate(mostCurrent.activityBA,"Account type")+":"));
mostCurrent._email_rb._settext(traductor._translate(mostCurrent.activityBA,"Email"));
mostCurrent._telf_rb._settext(traductor._translate(mostCurrent.activityBA,"Phone"));
mostCurrent._code_rb._settext(traductor._translate(mostCurrent.activityBA,"API user"));
mostCurrent._email_rb._setcolor(comfuncs._c_botones);
mostCurrent._telf_rb._setcolor(comfuncs._c_botones);
mostCurrent._code_rb._setcolor(comfuncs._c_botones);
mostCurrent._user_et._mbase.setEnabled(true);
mostCurrent._user_et._mbase.setVisible(true);
mostCurrent._user_et._linecolor = Colors.Gray;
//bordered panel placed behind the dropdown list
mostCurrent._dropdownpanel = B4XViewWrapper.XUI.CreatePanel(processBA,"");
mostCurrent._dropdownpanel.SetColorAndBorder(Colors.Transparent,Common.DipToCurrent(2),Colors.LightGray,Common.DipToCurrent(2));
mostCurrent._clv._getbase().AddView((View)(mostCurrent._dropdownpanel.getObject()),0,0,mostCurrent._clv._asview().getWidth(),mostCurrent._clv._asview().getHeight());
mostCurrent._dropdownpanel.SendToBack();
mostCurrent._radiobtns_pnl.setVisible(true);
mostCurrent._user_et._gettextfield().setEditTextHint(BA.ObjectToCharSequence(traductor._translate(mostCurrent.activityBA,"Email")));
_email_rb_checked();
return "";
}
/**
 * Applies the theme colors from comfuncs. The three buttons share one rounded ColorDrawable with a
 * 5dip corner radius and a 1dip light gray border.
 */
public static String  _customvisuals() throws Exception{
mostCurrent._titulo_lbl.setBitmap(comfuncs._loadheaderlogo(mostCurrent.activityBA,(B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), mostCurrent._titulo_lbl.getObject())).getObject());
mostCurrent._title_pnl.setColor(comfuncs._c_cabeceras);
mostCurrent._activity.setColor(comfuncs._c_fondo);
mostCurrent._subtitulo_lbl.setColor(comfuncs._c_subtitulo);
mostCurrent._subtitulo_lbl.setTextColor(comfuncs._c_letra_tit);
mostCurrent._back_btn.setTextColor(comfuncs._c_letra_tit);
mostCurrent._omni_logo.setBitmap(comfuncs._loadbitmapscaled(mostCurrent.activityBA,File.getDirAssets(),comfuncs._c_logo_omnitec,mostCurrent._omni_logo.getWidth(),mostCurrent._omni_logo.getHeight()).getObject());
mostCurrent._selall_btn.setText(BA.ObjectToCharSequence(traductor._translate(mostCurrent.activityBA,"Select All")));
mostCurrent._delsel_btn.setText(BA.ObjectToCharSequence(traductor._translate(mostCurrent.activityBA,"Delete Selection")));
mostCurrent._continue_btn.setText(BA.ObjectToCharSequence(traductor._translate(mostCurrent.activityBA,"Transfer").toUpperCase()));
ColorDrawable _buttonbg = new ColorDrawable();
_buttonbg.Initialize2(comfuncs._c_cabeceras,Common.DipToCurrent(5),Common.DipToCurrent(1),Colors.LightGray);
mostCurrent._selall_btn.setBackground(_buttonbg.getObject());
mostCurrent._delsel_btn.setBackground(_buttonbg.getObject());
mostCurrent._continue_btn.setBackground(_buttonbg.getObject());
return "";
}
public static String  _delsel_btn_click() throws Exception{
mostCurrent._locklist._deleteselected();
return "";
}
public static String  _email_rb_checked() throws Exception{
mostCurrent._user_et._gettextfield().setEditTextHint(BA.ObjectToCharSequence(traductor._translate(mostCurrent.activityBA,"Email")));
mostCurrent._user_et._settext("");
comfuncs._configureedittext(mostCurrent.activityBA,mostCurrent._user_et._gettextfield(),"EMAIL",false,true);
mostCurrent._user_et._mbase.setLeft(Common.DipToCurrent(120));
mostCurrent._user_et._mbase.setWidth(mostCurrent._omdialog._getdialogpanel().getWidth()-mostCurrent._user_et._mbase.getLeft()-Common.DipToCurrent(5));
mostCurrent._user_dropdwn.setVisible(false);
return "";
}
/**
 * Reads the "prefijos" value as a list of maps with "pais" and "prefijo" keys. For example, {pais:
 * Spain, prefijo: +34} adds "+34" to _prefixes and "(+34) Spain" to _countrylabels.
 */
public static String  _loadprefixes() throws Exception{
List _prefixlist = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(comfuncs.keyValueStore._get("prefijos")));
mostCurrent._prefixes.Initialize();
mostCurrent._countrylabels.Initialize();
int groupLen = _prefixlist.getSize();
for (int index = 0;index < groupLen ;index++ ){
Map _entry = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(_prefixlist.Get(index)));
String _country = BA.ObjectToString(_entry.Get((Object)("pais")));
String _prefix = BA.ObjectToString(_entry.Get((Object)("prefijo")));
String _label = "("+_prefix+") "+_country;
mostCurrent._countrylabels.Add((Object)(_label));
mostCurrent._prefixes.Add((Object)(_prefix));
}
// The dropdown starts in prefix mode, showing these labels.
mostCurrent._user_dropdwn_list.Initialize2(mostCurrent._countrylabels);
return "";
}
/**
 * Runs through the "globals" event before activity_create, giving every later sub a fresh set of
 * wrappers and clearing the per-screen state.
 */
public static String  _globals() throws Exception{
mostCurrent._runtimepermissions = new RuntimePermissions();
mostCurrent._mysqlmanager = new mysqlmanager();
mostCurrent._httpjob = new httpjob();
mostCurrent._locklist = new listadollaves();
mostCurrent._title_pnl = new PanelWrapper();
mostCurrent._titulo_lbl = new ImageViewWrapper();
mostCurrent._subtitulo_lbl = new LabelWrapper();
mostCurrent._omni_logo = new ImageViewWrapper();
mostCurrent._selall_btn = new ButtonWrapper();
mostCurrent._delsel_btn = new ButtonWrapper();
mostCurrent._continue_btn = new ButtonWrapper();
mostCurrent._back_btn = new ButtonWrapper();
_userid = 0;
_lockids = "";
mostCurrent._idsbuilder = new StringBuilderWrapper();
mostCurrent._omdialog = new omdialog();
mostCurrent._user_lbl = new LabelWrapper();
mostCurrent._user_et = new b4xfloattextfield();
mostCurrent._user_dropdwn = new B4XViewWrapper();
mostCurrent._user_dropdwn_list = new List();
mostCurrent._clv = new customlistview();
mostCurrent._email_rb = new b4xradiobuttonv2();
mostCurrent._telf_rb = new b4xradiobuttonv2();
mostCurrent._code_rb = new b4xradiobuttonv2();
mostCurrent._radiobtns_lbl = new B4XViewWrapper();
mostCurrent._radiobtns_pnl = new B4XViewWrapper();
mostCurrent._phonenumbers = new Map();
_readingcontacts = false;
mostCurrent._contacts = new contactsutils();
mostCurrent._prefixes = new List();
mostCurrent._countrylabels = new List();
_selectedprefixindex = 0;
mostCurrent._dropdownpanel = new B4XViewWrapper();
return "";
}
/**
 * Only "sendLocks" is acted on. An errcode of 0 logs the transfer, shows a success message, sets
 * lockinit._reloadlocks and closes the screen. Any other errcode shows errmsg. A failed request
 * shows the job error. The job is released on every path.
 */
public static String  _jobdone(httpjob _job) throws Exception{
Common.LogImpl("0117178369","JobName = "+_job._jobname+", Success = "+BA.ObjectToString(_job._success),0);
if (_job._success) {
String _res = _job._getstring();
Common.LogImpl("0117178373",_res,0);
JSONParser _parser = new JSONParser();
_parser.Initialize(_res);
Map _root = _parser.NextObject();
if (BA.switchObjectToInt(_job._jobname,"sendLocks") == 0) {
comfuncs._hideprogress(mostCurrent.activityBA);
// Success is an errcode equal to the Integer 0. Any other value leaves the screen open with the
// server's errmsg.
if (_root.Get((Object)("errcode")).equals((Object)(0))) {
comfuncs.logs._insertlog("UPKEY_TRNF",login._username,mostCurrent._idsbuilder.ToString());
comfuncs._showmsg(mostCurrent.activityBA,traductor._translate(mostCurrent.activityBA,"eKeys transferred successfully"),"");
lockinit._reloadlocks = true;
comfuncs._closeactivity(mostCurrent.activityBA,mostCurrent._activity);
} else {
comfuncs._show(mostCurrent.activityBA,BA.ObjectToString(_root.Get((Object)("errmsg"))),true);
}
}
} else {
Common.LogImpl("0117178398","Error: "+_job._errormessage,0);
comfuncs._hideprogress(mostCurrent.activityBA);
comfuncs._showmsg(mostCurrent.activityBA,_job._errormessage,traductor._translate(mostCurrent.activityBA,"Error"));
}
_job._release();
return "";
}
/**
 * Creates the empty _keymap and the XUI object whose DialogResponse_Positive askUser compares
 * against.
 */
public static String  _process_globals() throws Exception{
_keymap = new Map();
_xui = new B4XViewWrapper.XUI();
return "";
}
public static String  _selall_btn_click() throws Exception{
mostCurrent._locklist._selectall();
return "";
}
/**
 * Waits 30 ms before switching to phone mode (see ResumableSub_telf_rb_Checked).
 */
public static void  _telf_rb_checked() throws Exception{
ResumableSub_telf_rb_Checked rsub = new ResumableSub_telf_rb_Checked(null);
rsub.resume(processBA, null);
}
/**
 * Places the 50dip prefix dropdown at 120dip with the field right after it. At density 2 with a
 * 600 px dialog, the dropdown spans 240 to 340 px and the field starts at 340 px, 250 px wide.
 */
public static String  _telf_visuals() throws Exception{
//phone number input
((EditTextWrapper) AbsObjectWrapper.ConvertToWrapper(new EditTextWrapper(), (EditText)(mostCurrent._user_et._gettextfield().getObject()))).setInputType(3);
mostCurrent._user_dropdwn.setLeft(Common.DipToCurrent(120));
mostCurrent._user_dropdwn.setWidth(Common.DipToCurrent(50));
mostCurrent._user_dropdwn.setVisible(true);
mostCurrent._user_et._mbase.setLeft(mostCurrent._user_dropdwn.getLeft()+mostCurrent._user_dropdwn.getWidth());
mostCurrent._user_et._mbase.setWidth(mostCurrent._omdialog._getdialogpanel().getWidth()-mostCurrent._user_et._mbase.getLeft()-Common.DipToCurrent(5));
return "";
}
public static String  _transferlocks_appear() throws Exception{
_activity_resume();
return "";
}
/**
 * Fills the list with the current dropdown entries and sizes it from the dropdown's left edge to
 * 10dip short of the dialog's right edge, with a height of the dialog height minus 100dip. An
 * empty list opens nothing.
 */
public static String  _user_dropdwn_click() throws Exception{
if (mostCurrent._user_dropdwn_list.getSize()>0) {
mostCurrent._clv._clear();
BA.IterableList group = mostCurrent._user_dropdwn_list;
int groupLen = group.getSize();
for (int index = 0;index < groupLen ;index++ ){
String _item = BA.ObjectToString(group.Get(index));
mostCurrent._clv._addtextitem((Object)(_item),(Object)(_item));
}
mostCurrent._clv._asview().SetLayoutAnimated(0,mostCurrent._user_dropdwn.getLeft(),0,mostCurrent._omdialog._getdialogpanel().getWidth()-mostCurrent._user_dropdwn.getLeft()-Common.DipToCurrent(10),mostCurrent._omdialog._getdialogpanel().getHeight()-Common.DipToCurrent(100));
mostCurrent._dropdownpanel.SetLayoutAnimated(0,0,0,mostCurrent._clv._asview().getWidth(),mostCurrent._clv._asview().getHeight());
mostCurrent._clv._base_resize(mostCurrent._clv._asview().getWidth(),mostCurrent._clv._asview().getHeight());
if (Common.Not(_readingcontacts)) {
// In prefix mode the list scrolls to the prefix currently shown, found by matching the dropdown
// text against _prefixes.
mostCurrent._clv._jumptoitem(mostCurrent._prefixes.IndexOf((Object)(mostCurrent._user_dropdwn.getText())));
}
mostCurrent._clv._asview().setVisible(true);
}
return "";
}
/**
 * Only phone mode, with a value starting with '+' and longer than 9 characters, is split. A prefix
 * is applied whenever its length is at least the longest match so far, and the replace always
 * works on the original text.
 */
public static String  _user_et_textchanged(String _old,String _new) throws Exception{
//a pasted international number is split into prefix and local number
if (mostCurrent._telf_rb._getchecked() && _new.startsWith("+") && _new.length()>9) {
BA.IterableList group = mostCurrent._prefixes;
int groupLen = group.getSize();
int _longest = 0;
for (int index = 0;index < groupLen ;index++ ){
String _prefix = BA.ObjectToString(group.Get(index));
if (_new.startsWith(_prefix)) {
// With prefixes ordered "+1" then "+1809", the text "+18095551234" is first split as "+1" and
// "8095551234", then re-split as "+1809" and "5551234". In the reverse order, "+1" is shorter than
// the longest match and is not applied.
_longest = (int) (Common.Max(_longest,_prefix.length()));
if (_longest == _prefix.length()) {
mostCurrent._user_dropdwn.setText(BA.ObjectToCharSequence(_prefix));
mostCurrent._user_et._settext(_new.replace(_prefix,""));
mostCurrent._user_et._gettextfield().SetSelection(mostCurrent._user_et._gettext().length(),0);
}
}
}
}
return "";
}
/**
 * Works only in phone mode with READ_CONTACTS granted. It switches the dropdown to contact mode,
 * listing "Name - number" entries sorted by display name, and shows the first entry.
 */
public static String  _user_lbl_click() throws Exception{
if (mostCurrent._telf_rb._getchecked() && mostCurrent._runtimepermissions.Check("android.permission.READ_CONTACTS")) {
_readingcontacts = true;
mostCurrent._user_et._mbase.setVisible(false);
// The dropdown is widened to start 40dip left of the dialog's center. With a 600 px dialog at
// density 2, left is 300-80=220 px and width is 600-220-40=340 px.
int _left = (int) (mostCurrent._omdialog._getdialogpanel().getWidth()/(double)2-Common.DipToCurrent(40));
mostCurrent._user_dropdwn.SetLayoutAnimated(0,_left,mostCurrent._user_dropdwn.getTop(),mostCurrent._omdialog._getdialogpanel().getWidth()-_left-Common.DipToCurrent(20),mostCurrent._user_dropdwn.getHeight());
mostCurrent._contacts = new contactsutils();
mostCurrent._contacts._initialize(processBA,transferlocks.getObject());
List _contactlist = mostCurrent._contacts._findallcontacts(true);
_contactlist.SortType("DisplayName",true);
Map _allphones = mostCurrent._contacts._getallphones();
List _entries = new List();
_entries.Initialize();
mostCurrent._phonenumbers.Initialize();
int groupLen = _contactlist.getSize();
for (int index = 0;index < groupLen ;index++ ){
contactsutils._cucontact _contact = (contactsutils._cucontact)(_contactlist.Get(index));
// Contacts without an entry in the phone map give an uninitialized list and are skipped.
List _phones = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_allphones.Get((Object)(_contact.Id))));
if (_phones.IsInitialized()) {
int phonesLen = _phones.getSize();
for (int phoneIndex = 0;phoneIndex < phonesLen ;phoneIndex++ ){
contactsutils._cuphone _phone = (contactsutils._cuphone)(_phones.Get(phoneIndex));
String _entry = _contact.DisplayName+" - "+_phone.Number;
_entries.Add((Object)(_entry));
// Two entries with identical text share one map key, so the later number wins.
mostCurrent._phonenumbers.Put((Object)(_entry),(Object)(_phone.Number));
}
}
}
mostCurrent._user_dropdwn_list.Initialize2(_entries);
// With no phone numbers found the list stays empty, and _user_dropdwn_click then opens nothing.
if (mostCurrent._user_dropdwn_list.getSize()>0) {
mostCurrent._user_dropdwn.setText(BA.ObjectToCharSequence(mostCurrent._user_dropdwn_list.Get(0)));
}
}
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * _complete and _selusername_finished have empty bodies. The subs waiting on these events receive
 * their values as result[0].
 */
public static void  _complete(int _result) throws Exception{
}
public static void  _selusername_finished(List _maps) throws Exception{
}
/**
 * State 0 sleeps 30 ms and returns; the later resume enters state 1, which applies phone mode,
 * restores the last chosen prefix and shows a hint.
 */
public static class ResumableSub_telf_rb_Checked extends BA.ResumableSub {
	public ResumableSub_telf_rb_Checked(transferlocks parent) {
		this.parent = parent;
	}

	transferlocks parent;

	@Override
	public void resume(BA ba, Object[] result) throws Exception{

	    while (true) {
	        switch (state) {
	            case -1:
	 return;

	case 0:
		//C
		this.state = -1;
		Common.Sleep(mostCurrent.activityBA,this,(int) (30));
		this.state = 1;
		return;
	case 1:
		//C
		this.state = -1;
mostCurrent._user_et._gettextfield().setEditTextHint(BA.ObjectToCharSequence(traductor._translate(mostCurrent.activityBA,"Phone")));
mostCurrent._user_et._settext("");
_telf_visuals();
// Shows the digits of the last chosen prefix label, which is the first country until a prefix is
// picked.
mostCurrent._user_dropdwn.setText(BA.ObjectToCharSequence(Regex.Replace("[^0-9\\+]+",BA.ObjectToString(mostCurrent._countrylabels.Get(_selectedprefixindex)),"")));
comfuncs._show(mostCurrent.activityBA,traductor._translate(mostCurrent.activityBA,"Click over Receiver to open Contacts"),true);
		break;
	}
            }
        }
}
/**
 * State 1 ends silently when nothing is selected. State 3 waits for askUser. An empty receiver
 * leads to the error message in state 8; any other receiver leads to the POST in state 6.
 */
public static class ResumableSub_continue_btn_Click extends BA.ResumableSub {
	public ResumableSub_continue_btn_Click(transferlocks parent) {
		this.parent = parent;
	}

	transferlocks parent;

	String _result = "";

	@Override
	public void resume(BA ba, Object[] result) throws Exception{

	    while (true) {
	        switch (state) {
	            case -1:
	 return;

	case 0:
		//C
		this.state = 1;
		break;

	case 1:
		//if
		this.state = 10;
		if (mostCurrent._locklist._getselectedlocks().getSize()>0) { 
			this.state = 3;
		}
		break;

	case 3:
		//C
		this.state = 4;
		// The sub is suspended here. The askUser result comes back as result[0] when state 11
		// runs.
		Common.WaitFor("complete", processBA, this, _askuser());
		this.state = 11;
		return;
	case 11:
		//C
		this.state = 4;
		_result = (String) result[0];
		break;

	case 4:
		//if
		this.state = 9;
		// askUser returns "" on cancel and when no unique account is found, so both cases end in
		// this error message.
		if (_result.length()>0) { 
			this.state = 6;
		}
		else {
			this.state = 8;
		}
		break;

	case 6:
		//C
		this.state = 9;
		_lockids = mostCurrent._locklist._getlockids();
		mostCurrent._idsbuilder.Initialize();
		// For receiver "u1" and lock ids "5,7" the logged text is "u1;5,7".
		mostCurrent._idsbuilder.Append(_result).Append(";").Append(_lockids);
// The response reaches _jobdone through the httpjob named "sendLocks", which also hides the
// progress indicator shown by askUser.
comfuncs._postwithquery(mostCurrent.activityBA,mostCurrent._httpjob,login._apiurl+"/lock/transfer",new String[]{"clientId",login._clientid,"token",login._access_token,"user",_result,"IDs",_lockids});
		break;

	case 8:
		//C
		this.state = 9;
comfuncs._showmsg(mostCurrent.activityBA,traductor._translate(mostCurrent.activityBA,"You must fill the username with a valid account"),traductor._translate(mostCurrent.activityBA,"Error"));
		break;

	case 9:
		//C
		this.state = 10;
		break;

	case 10:
		//C
		this.state = -1;
		break;
            }
        }
    }
}
/**
 * Returns "" on cancel or when the lookup finds zero or several accounts, the typed text for an
 * API user, and the userapi column for a unique email or phone match.
 */
public static class ResumableSub_askUser extends BA.ResumableSub {
	public ResumableSub_askUser(transferlocks parent) {
		this.parent = parent;
	}

	transferlocks parent;

	int _result = 0;

	String _receiver = "";

	List _maps = null;

	Map _ret = null;

	@Override
	public void resume(BA ba, Object[] result) throws Exception{

	    while (true) {
	        switch (state) {
	            case -1:
	 Common.ReturnFromResumableSub(this,null);
	 return;

	case 0:
		//C
		this.state = 1;
mostCurrent._omdialog._initialize(mostCurrent.activityBA,(B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), mostCurrent._activity.getObject()),traductor._translate(mostCurrent.activityBA,"Enter the receiver username"),Common.DipToCurrent(50));
// The dialog is 90% of the activity width (for example 1080 px gives 972 px) and 200dip high.
mostCurrent._omdialog._setsize((int) (mostCurrent._activity.getWidth()*0.9),Common.DipToCurrent(200)).LoadLayout("transfer_msg",mostCurrent.activityBA);
mostCurrent._omdialog._show(traductor._translate(mostCurrent.activityBA,"Transfer"),traductor._translate(mostCurrent.activityBA,"Cancel"),"");
_dialogvisuals();
mostCurrent._omdialog._setbuttonsalignment(mostCurrent._omdialog._align_right);
mostCurrent._omdialog._settitlealignment(mostCurrent._omdialog._align_left);
mostCurrent._omdialog._getdialogpanel().setTop(Common.DipToCurrent(100));
		// The dialog's button response comes back as an Integer in result[0] when state 17 runs.
		Common.WaitFor("complete", processBA, this, mostCurrent._omdialog._dialog);
		this.state = 17;
		return;
	case 17:
		//C
		this.state = 1;
		_result = (Integer) result[0];
		break;

	case 1:
		//if
		this.state = 16;
		// Any response other than positive goes straight to state 16 and returns "".
		if (_result == _xui.DialogResponse_Positive) { 
			this.state = 3;
		}
		break;

	case 3:
		//C
		this.state = 4;
comfuncs._showprogress(mostCurrent.activityBA,traductor._translate(mostCurrent.activityBA,"Loading")+"...");
		// In phone mode the prefix and the local number are joined; for example "+34" and
		// "600111222" give "+34600111222".
		_receiver = BA.ObjectToString(mostCurrent._telf_rb._getchecked() ? mostCurrent._user_dropdwn.getText()+mostCurrent._user_et._gettext() : mostCurrent._user_et._gettext());
		break;

	case 4:
		//if
		this.state = 15;
		// An API user is returned unchanged, without a lookup. The progress shown in state 3 stays
		// up until _jobdone hides it.
		if (mostCurrent._code_rb._getchecked()) { 
			this.state = 6;
		}
		else {
			this.state = 8;
		}
		break;

	case 6:
		//C
		this.state = 15;
		Common.ReturnFromResumableSub(this,(Object)(_receiver));
		return;

	case 8:
		//C
		this.state = 9;
		//quotes, backslashes and LIKE wildcards are escaped before the value goes into the SQL text
		String _safereceiver = _receiver.replace("\\","\\\\").replace("'","''").replace("%","\\%").replace("_","\\_");
		// Only rows for this app's id are considered, matched against the email or phone column.
		// The rows come back as result[0] in state 18 through the selusername_finished event.
		mostCurrent._mysqlmanager._runquery("selUsername","SELECT userapi, id FROM users WHERE app = '"+comfuncs._app_id+"' AND (email LIKE '"+_safereceiver+"' OR phone LIKE '"+_safereceiver+"')");
		Common.WaitFor("selusername_finished", processBA, this, null);
		this.state = 18;
		return;
	case 18:
		//C
		this.state = 9;
		_maps = (List) result[0];
		break;

	case 9:
		//if
		this.state = 14;
		// Exactly one row is required. Zero rows or several rows (for example two accounts sharing
		// a phone) end in state 13 and an empty result.
		if (_maps.getSize()==1) { 
			this.state = 11;
		}
		else {
			this.state = 13;
		}
		break;

	case 11:
		//C
		this.state = 14;
		_ret = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(_maps.Get(0)));
		// The id is kept in _userid, and the userapi value becomes the receiver that
		// continue_btn_Click sends as "user".
		_userid = (int) (BA.ObjectToNumber(_ret.Get((Object)("id"))));
		Common.ReturnFromResumableSub(this,_ret.Get((Object)("userapi")));
		return;

	case 13:
		//C
		this.state = 14;
comfuncs._hideprogress(mostCurrent.activityBA);
Common.LogImpl("0124518424","usuario duplicado o no existe",0);
comfuncs._show(mostCurrent.activityBA,traductor._translate(mostCurrent.activityBA,"The user doesn't exist"),true);
		break;

	case 14:
		//C
		this.state = 15;
		break;

	case 15:
		//C
		this.state = 16;
		break;

	case 16:
		//C
		this.state = -1;
		// Reached after cancel and after a failed lookup. The empty result makes
		// continue_btn_Click show its error message as well.
		Common.ReturnFromResumableSub(this,(Object)(""));
		return;
	}
            }
        }
}
}
