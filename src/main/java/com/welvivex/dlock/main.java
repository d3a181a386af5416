/*
 * Runs the app's entry activity on the BA runtime. onCreate builds a root layout, WaitForLayout
 * polls until it has a size, and afterFirstLayout then creates the activity-level BA and raises
 * globals, activity_create and activity_resume in that order. Later lifecycle callbacks raise
 * matching events that land in the underscore subs below, which mostly forward to the principal
 * screen object. Static fields such as mostCurrent, processBA and _startingintent live for the
 * whole process, so a recreated activity sees what the previous instance left behind. A WebView
 * file request goes through a dialog, a permission request, then a camera capture or gallery pick
 * whose path is returned to the saved callback.
 */
package com.welvivex.dlock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.dateutils;

import com.pendrush.rootbeer.wrap.RootBeerWrap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends Activity implements B4AActivity{
	/**
	 * Instance now in the foreground. It is set in onCreate and onResume, cleared in onPause
	 * unless dontPause is set, and read by every static sub, so those subs expect a live instance.
	 */
	public static main mostCurrent;
	/**
	 * Reset in each onCreate and set once the layout has a real size, so WaitForLayout hands over
	 * to afterFirstLayout at most once per creation.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process has been raised; it is passed to that
	 * event as the first-time flag.
	 */
	static boolean isFirst = true;
    /**
     * Guards initializeProcessGlobals so the process-wide globals of the modules are set up only
     * once per process.
     */
    private static boolean processGlobalsRun = false;
	ActivityWrapper _activity;
	java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak link to an instance that paused without finishing; the next onCreate finishes it so two
     * copies do not stay alive side by side.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but leaves processBA unpaused and mostCurrent
     * set.
     */
    public static boolean dontPause;
    public static BA processBA;
    BALayout layout;
	public static RuntimePermissions _runtimepermissions;
	public static IntentWrapper _startingintent;
	/**
	 * Key parts for decodeString: slots 0 to 2 are filled on first use and then kept, slot 3 is
	 * rewritten on every call.
	 */
	private static byte[][] decodeKeys;

	/**
	 * Lazily cached answers to whether the key handler subs exist, so subExists is looked up only
	 * on the first key event.
	 */
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;

	/**
	 * Forwards WebView file-chooser requests to the showfile_chooser sub; returning true tells
	 * WebView that the callback will be answered later, here through SendResult.
	 */
	public static class MyChromeClient extends WebChromeClient {
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
			main.processBA.raiseEventFromUI(this, "showfile_chooser", filePathCallback, fileChooserParams);
			return true;
		}
	}
	BA activityBA;
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mostCurrent = this; 
        // The first creation in a process builds processBA, loads its sub table and sets the
        // display density; later creations only finish an older paused instance.
        if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.welvivex.dlock", "com.welvivex.dlock.main");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
            
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        // Stays paused until afterFirstLayout or a ResumeMessage unpauses it.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // The platform requires requestFeature before setContentView, so the title is dropped
        // before the layout is set.
        if (!includeTitle) {
        	getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        // Cleared here and filled again by afterFirstLayout with a weak reference to the new
        // activity BA.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // Layout polling starts 5 ms later only when startFromActivity returns true; wl is also
        // handed to the helper.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the root layout has a nonzero width, then hands over to
	 * afterFirstLayout. It stops early when the layout was already handled or no instance is
	 * current.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Copies the measured size into the layout params so the root view keeps exactly that
			// size.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // A newer instance may have taken over while polling ran; only the current one continues.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.welvivex.dlock", "com.welvivex.dlock.main");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // View ids start again from zero for each new activity BA.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // In shell mode the create event is also raised with the runtime objects, and the activity
        // wrapper is then rebuilt.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.welvivex.dlock.main", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals must exist before the per-activity globals, and both before
        // activity_create, which reads them.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (main) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// mostCurrent can change during activity_create, for example through onPause; the resume
		// part is then skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu is called by reflection so the menu is rebuilt from items added
        // during activity_create; a failure is only printed.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Items are kept in insertion order and only become real menu entries in onCreateOptionsMenu.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled only when a handler sub exists; reflection
            // errors are printed and menu building continues.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
		} 
        // A hook that returns true takes over menu creation completely.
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
				        // The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM.
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The click event name is the lower-cased item event name plus _click, raised with the
			// item title as sender.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // 16908332 is android.R.id.home, the action bar home item.
    if (item.getItemId() == 16908332) {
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
       // The focus event is raised only when a handler sub exists.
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
		return main.class;
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
	        return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		// With an activity_keypress sub, Back on API 18 and up is posted to the handler and
		// reported as handled at once; other keys are handled synchronously and reach default
		// handling only when the sub returns false.
		if (onKeySubExist) {
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				if (new HandleKeyDelayed().runDirectly(keyCode))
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
		/**
		 * A null or true result from activity_keypress consumes the key. False on Back calls
		 * finish, and false on any other key lets default handling run.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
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
			// As with key presses, a null or true result from activity_keyup consumes the key.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
                return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent instead of the one that
		// started the activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // There is nothing to pause before afterFirstLayout built _activity, or for an instance
        // that is no longer current.
        if (_activity == null)
            return;
		if (this != mostCurrent)
			return;
		// Open message boxes are dismissed before the pause event is raised.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // Only a real pause marks processBA paused and clears mostCurrent; static subs that read
        // mostCurrent cannot run safely after this point.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // An instance that is not finishing is remembered so the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
		// Drops the reference so a later onCreate finds no old instance to finish.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// The resume event is posted so it runs after onResume returns; ResumeMessage drops it
        	// if another instance became current in between.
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
			main mc = mostCurrent;
			// The weak reference lets a stale message be ignored: it only acts when its activity
			// is still mostCurrent.
			if (mc == null || mc != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
		    if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      // processBA receives the full result first; hooks get only the request and result codes,
	      // not the data intent.
	      processBA.onActivityResult(requestCode, resultCode, data);
          processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * The globals event runs _globals, which replaces the per-activity fields, so each new
	 * activity gets fresh objects.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // Each permission raises its own activity_permissionresult event. A grant result of 0,
        // PackageManager.PERMISSION_GRANTED, maps to true, so two permissions with results 0 and
        // -1 give one true and one false event.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o;
            if (grantResults[i] == 0)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
            
        }
        
    }

public static boolean isAnyActivityVisible() {
    // The non-short-circuit | reads every module's field; the result is true when any of these
    // activities is current.
    return mostCurrent != null | lockinit.mostCurrent != null | gwlist.mostCurrent != null
            | login.mostCurrent != null | checkin.mostCurrent != null | about.mostCurrent != null
            | calendario.mostCurrent != null | invalidatecards.mostCurrent != null | issuecards.mostCurrent != null
            | superpassservice.mostCurrent != null | transferlocks.mostCurrent != null
            | updatectmpass.mostCurrent != null | usuarios.mostCurrent != null;
}

public anywheresoftware.b4a.keywords.Common __c = null;
public static boolean _rp_partee = false;
public static boolean _rootchecked = false;
/**
 * After activity_create binds it to the context, RunMethod calls on this object reach methods of
 * this class such as checkLocation and SendResult.
 */
public anywheresoftware.b4j.object.JavaObject _javaobject = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public b4a.example.dateutils _dateutils = null;
public com.welvivex.dlock.principal _principalscreen = null;
public com.welvivex.dlock.lockinit _lockinit = null;
public com.welvivex.dlock.gwlist _gwlist = null;
public com.welvivex.dlock.login _login = null;
public com.welvivex.dlock.comfuncs _comfuncs = null;
public com.welvivex.dlock.checkin _checkin = null;
public com.welvivex.dlock.about _about = null;
public com.welvivex.dlock.calendario _calendario = null;
public com.welvivex.dlock.crypdecryp _crypdecryp = null;
public com.welvivex.dlock.invalidatecards _invalidatecards = null;
public com.welvivex.dlock.issuecards _issuecards = null;
public com.welvivex.dlock.reboot _reboot = null;
public anywheresoftware.b4a.objects.NFC _nfchelper = null;
public anywheresoftware.b4a.objects.NFC.TagTechnologyWrapper _tagtechnology = null;
public com.welvivex.dlock.starter _starter = null;
public com.welvivex.dlock.superpassservice _superpassservice = null;
public com.welvivex.dlock.traductor _traductor = null;
public com.welvivex.dlock.transferlocks _transferlocks = null;
public com.welvivex.dlock.updatectmpass _updatectmpass = null;
public com.welvivex.dlock.usuarios _usuarios = null;
/**
 * Holds the WebView file-chooser callback from _showfile_chooser until a SendResult call answers
 * it.
 */
public Object _tagobject = null;
/**
 * Keeps the activity-result proxy from _startintentforresult referenced while the camera runs.
 */
public Object _activityresultevent = null;
public com.welvivex.dlock.httputils2service _httputils2service = null;
public com.welvivex.dlock.xuiviewsutils _xuiviewsutils = null;
/**
 * Binds _javaobject to the process context, initializes the principal screen with the activity and
 * the context, and handles a VIEW intent before handlecreate. closeActivity calls this sub again
 * with a true flag.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._javaobject.InitializeContext(processBA);
mostCurrent._principalscreen._initialize(mostCurrent.activityBA, mostCurrent._activity.getObject(), _getcontextobject().getObject());
IntentWrapper _si = new IntentWrapper();
_si = mostCurrent._activity.GetStartingIntent();
// Because _startingintent is static, a recreated activity does not process an intent it already
// handled again.
if (_si.IsInitialized()) { 
anywheresoftware.b4a.keywords.Common.LogImpl("","Action = "+_si.getAction(),0);
// A VIEW intent that was not handled yet carries the session data of the URL scheme
if (_si.getAction().equals("android.intent.action.VIEW") && !_si.equals(_startingintent)) { 
_startingintent = _si;
String _data = _si.GetData();
try {
Map _m = new Map();
_m = mostCurrent._comfuncs._parsemessage(mostCurrent.activityBA,_data);
// The store is wiped only when parsing gave a map, then refilled with the parsed value, its
// decrypted form and the URLScheme flag; an exception is logged and creation goes on.
if (_m.IsInitialized()) { 
mostCurrent._comfuncs.keyValueStore._deleteall();
mostCurrent._comfuncs.keyValueStore._put("",_m.Get(""));
mostCurrent._comfuncs.keyValueStore._put("data_o",mostCurrent._crypdecryp._decryptstring(mostCurrent.activityBA,BA.ObjectToString(_m.Get("")),""));
mostCurrent._comfuncs.keyValueStore._put("URLScheme",true);
}
} catch (Exception e) {
processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA)),0);
}
}
}
mostCurrent._principalscreen._handlecreate(_firsttime);
return "";
}
public static boolean  _activity_keypress(int _keycode) throws Exception{
// The principal screen decides about key presses; its result tells HandleKeyDelayed whether the
// key is consumed.
if (true) return main.mostCurrent._principalscreen._handlekeypress(_keycode);
return false;
}
public static String  _activity_longclick() throws Exception{
mostCurrent._principalscreen._handlelongclick();
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
// NFC foreground dispatch is switched off on pause and on again in the resume sub, as the platform
// allows it only while the activity is in front.
if (mostCurrent._nfchelper.getIsEnabled()) { 
mostCurrent._nfchelper.DisableForegroundDispatch(mostCurrent.activityBA);
 };
mostCurrent._principalscreen._handlepause(_userclosed);
return "";
}
public static String  _activity_permissionresult(String _permission,boolean _result) throws Exception{
// rp_partee is set while a permission requested by the file chooser is pending
if (_rp_partee==anywheresoftware.b4a.keywords.Common.True) { 
_rp_partee = anywheresoftware.b4a.keywords.Common.False;
if ((_permission).equals("android.permission.WRITE_EXTERNAL_STORAGE")) { 
anywheresoftware.b4a.keywords.Common.LogImpl("","PERMISSION_WRITE_EXTERNAL_STORAGE: "+BA.ObjectToString(_result),0);
if (_result==anywheresoftware.b4a.keywords.Common.True) { 
_selectphoto();
 };
 }else if((_permission).equals("android.permission.CAMERA")) { 
anywheresoftware.b4a.keywords.Common.LogImpl("","PERMISSION_CAMERA: "+BA.ObjectToString(_result),0);
if (_result==anywheresoftware.b4a.keywords.Common.True) { 
_takephoto();
 };
 };
 }else {
mostCurrent._principalscreen._activity_permissionresult(_permission,_result);
 };
return "";
}
public static void  _activity_resume() throws Exception{
// Resume runs as a resumable state machine; the null parent works because every field reached
// through parent is static.
ResumableSub_Activity_Resume rsub = new ResumableSub_Activity_Resume(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_Activity_Resume extends BA.ResumableSub {
public ResumableSub_Activity_Resume(com.welvivex.dlock.main parent) {
this.parent = parent;
}
com.welvivex.dlock.main parent;
anywheresoftware.b4a.objects.IntentWrapper _si = null;
anywheresoftware.b4a.objects.collections.List _techs = null;
anywheresoftware.b4j.object.JavaObject _jo = null;
anywheresoftware.b4j.object.JavaObject _tag = null;
byte[] _rawid = null;
anywheresoftware.b4a.agraham.byteconverter.ByteConverter _bc = null;
anywheresoftware.b4a.objects.collections.Map _m = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case sets the next state before its work; a case that sleeps or waits returns, and the
    // runtime later calls resume again at the stored state. An exception jumps to catchState when
    // one is set, otherwise it propagates.
    while (true) {
        try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
break;

case 1:
this.state = 4;
// Root is checked on every resume and the warning shown when root is found; the check runs again
// for the log line that follows.
if (_isdevicerooted()) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
parent.mostCurrent._principalscreen._showrootwarning();
break;

case 4:
this.state = 5;
anywheresoftware.b4a.keywords.Common.LogImpl("","IS ROOTED: "+BA.ObjectToString(_isdevicerooted()),0);
break;

case 5:
this.state = 10;
if (parent.mostCurrent._nfchelper.getIsEnabled()) { 
this.state = 7;
}
break;

case 7:
this.state = 10;
parent.mostCurrent._nfchelper.EnableForegroundDispatch(parent.mostCurrent.activityBA);
break;

case 10:
this.state = 11;
_si = new anywheresoftware.b4a.objects.IntentWrapper();
_si = parent.mostCurrent._activity.GetStartingIntent();
break;

case 11:
this.state = 30;
// Only a starting intent not yet handled is processed; otherwise the flow goes straight to state
// 30 and the location check.
if (_si.IsInitialized() && !_si.equals(parent._startingintent)) { 
this.state = 13;
}
break;

case 13:
this.state = 14;
parent._startingintent = _si;
anywheresoftware.b4a.keywords.Common.LogImpl("","Action = "+_si.getAction(),0);
break;

case 14:
this.state = 29;
// A tag intent wins over VIEW when NFC is on and the principal screen accepts tags; anything else
// skips to state 29.
if (parent.mostCurrent._nfchelper.getIsEnabled() && _si.getAction().endsWith("TAG_DISCOVERED") && parent.mostCurrent._principalscreen._istagdiscoveredenabled) { 
this.state = 16;
break;
}
if (_si.getAction().equals("android.intent.action.VIEW")) { 
this.state = 18;
}
break;

case 16:
this.state = 29;
_techs = new anywheresoftware.b4a.objects.collections.List();
_techs = anywheresoftware.b4a.keywords.Common.ArrayToList(parent.mostCurrent._nfchelper.GetTechList(_si.getObject()));
anywheresoftware.b4a.keywords.Common.LogImpl("","Techs: "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_techs.getObject()),0);
// The tag is opened as MifareClassic, its platform Tag object is reached by reflection, and its id
// goes to nfc_read as a hex string of two characters per byte.
parent.mostCurrent._tagtechnology.Initialize("TagTech","android.nfc.tech.MifareClassic",_si.getObject());
_jo = new anywheresoftware.b4j.object.JavaObject();
_jo = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), parent.mostCurrent._tagtechnology.getObject());
_tag = new anywheresoftware.b4j.object.JavaObject();
_tag = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _jo.RunMethod("getTag",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
_rawid = (byte[])(_tag.RunMethod("getId",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
_bc = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
parent.mostCurrent._principalscreen._nfc_read(_bc.HexFromBytes(_rawid));
// The tag branch ends here, so the location check, the internet check and loadprincipal are
// skipped for it.
return;

case 18:
this.state = 19;
break;

case 19:
this.state = 28;
// States 21 to 24 run under catchState 27, so a parse failure logs the exception and continues at
// state 28.
this.catchState = 27;
this.state = 21;
break;

case 21:
this.state = 22;
this.catchState = 27;
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = parent.mostCurrent._comfuncs._parsemessage(parent.mostCurrent.activityBA,_si.GetData());
break;

case 22:
this.state = 25;
if (_m.IsInitialized()) { 
this.state = 24;
}
break;

case 24:
this.state = 25;
// A valid message resets the session, waits 100 ms and then resumes in state 31.
parent.mostCurrent._comfuncs._resetsession(parent.mostCurrent.activityBA);
anywheresoftware.b4a.keywords.Common.Sleep(parent.mostCurrent.activityBA,this,100);
this.state = 31;
return;

case 25:
this.state = 28;
break;

case 27:
this.state = 28;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.LogImpl("",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(parent.mostCurrent.activityBA)),0);
break;

case 28:
this.state = 29;
this.catchState = 0;
break;

case 29:
this.state = 30;
break;

case 30:
this.state = -1;
_startlocationcheck();
_checkinternet();
parent.mostCurrent._principalscreen._loadprincipal();
break;

case 31:
this.state = 25;
// The login fields are filled from the parsed map before closeActivity rebuilds the screen; this
// path also skips the location check.
parent.mostCurrent._login._loginflag = anywheresoftware.b4a.keywords.Common.True;
parent.mostCurrent._login._userpass[0] = BA.ObjectToString(_m.Get(""));
parent.mostCurrent._login._userpass[1] = BA.ObjectToString(_m.Get(""));
_closeactivity();
return;

            }
        } 
        catch (Exception e) {
if (this.catchState == 0)
    throw e;
this.state = this.catchState;
main.processBA.setLastException(e);
        }
    }
}
}
/**
 * The returned wrapper lets a caller Wait For completion; _activity_resume calls it without
 * waiting.
 */
public static Common.ResumableSubWrapper  _checkinternet() throws Exception{
ResumableSub_checkInternet rsub = new ResumableSub_checkInternet(null);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_checkInternet extends BA.ResumableSub {
public ResumableSub_checkInternet(com.welvivex.dlock.main parent) {
this.parent = parent;
}
com.welvivex.dlock.main parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return ;

case 0:
this.state = -1;
anywheresoftware.b4a.keywords.Common.Sleep(parent.mostCurrent.activityBA,this,0);
this.state = 1;
return;

case 1:
this.state = -1;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,(Object)(anywheresoftware.b4a.keywords.Common.True));
return;

            }
        }
    }
}
public static void  _startlocationcheck() throws Exception{
ResumableSub_startLocationCheck rsub = new ResumableSub_startLocationCheck(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_startLocationCheck extends BA.ResumableSub {
public ResumableSub_startLocationCheck(com.welvivex.dlock.main parent) {
this.parent = parent;
}
com.welvivex.dlock.main parent;
int _result = 0;
anywheresoftware.b4a.objects.IntentWrapper _doaction = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return ;

case 0:
this.state = 1;
break;

case 1:
this.state = 8;
// checkLocation is reached by reflection through _javaobject; only a false result opens the
// dialog.
if (parent.mostCurrent._javaobject.RunMethod("checkLocation",(Object[])(anywheresoftware.b4a.keywords.Common.Null)).equals(false)) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
parent.mostCurrent._xui = new B4XViewWrapper.XUI();
// Waits for the dialog's complete event, whose integer response is read in state 9; _complete is
// the empty event target.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", main.processBA, this, parent.mostCurrent._comfuncs._showmsgbuttons(parent.mostCurrent.activityBA,parent.mostCurrent._traductor._translate(parent.mostCurrent.activityBA,"To use this app please make sure you have location enabled"),parent.mostCurrent._traductor._translate(parent.mostCurrent.activityBA,"Location disabled"),parent.mostCurrent._traductor._translate(parent.mostCurrent.activityBA,""),"",parent.mostCurrent._traductor._translate(parent.mostCurrent.activityBA,"Settings")));
this.state = 9;
return;

case 4:
this.state = 7;
// the negative button carries the "Settings" option
if (_result == parent.mostCurrent._xui.DialogResponse_Negative) { 
this.state = 6;
}
break;

case 6:
this.state = 7;
_doaction = new anywheresoftware.b4a.objects.IntentWrapper();
// Opens the system location settings screen; the check runs again on a later resume that reaches
// state 30.
_doaction.Initialize("android.settings.LOCATION_SOURCE_SETTINGS","");
anywheresoftware.b4a.keywords.Common.StartActivity(main.processBA,(Object)(_doaction.getObject()));
break;

case 7:
this.state = 8;
break;

case 8:
this.state = -1;
break;

case 9:
this.state = 4;
_result = (Integer) result[0];
break;

            }
        }
    }
}
public static void  _closeactivity() throws Exception{
ResumableSub_closeActivity rsub = new ResumableSub_closeActivity(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_closeActivity extends BA.ResumableSub {
public ResumableSub_closeActivity(com.welvivex.dlock.main parent) {
this.parent = parent;
}
com.welvivex.dlock.main parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return ;

case 0:
this.state = -1;
// Clears the screen and all views, waits 500 ms, then runs activity_create again with the
// first-time flag, rebuilding the UI inside the same activity.
parent.mostCurrent._principalscreen._clearscreen();
parent.mostCurrent._activity.RemoveAllViews();
anywheresoftware.b4a.keywords.Common.Sleep(parent.mostCurrent.activityBA,this,500);
this.state = 1;
return;

case 1:
this.state = -1;
_activity_create(anywheresoftware.b4a.keywords.Common.True);
break;

            }
        }
    }
}
public static anywheresoftware.b4j.object.JavaObject  _getprocessbaobject() throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
_jo = new anywheresoftware.b4j.object.JavaObject();
// main.getObject() is main.class, whose string form is "class com.welvivex.dlock.main"; dropping
// the first 6 characters leaves the class name, and its static processBA field is returned.
_jo.InitializeStatic(BA.ObjectToString(main.getObject()).substring((int) (6)));
if (true) return _jo.GetFieldJO("processBA");
return null;
}
public static anywheresoftware.b4j.object.JavaObject  _getcontextobject() throws Exception{
// The process context is read from the context field of processBA.
if (true) return (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _getprocessbaobject().GetField("context"));
return null;
}
/**
 * Runs on every activity creation through initializeGlobals, so the principal screen, the NFC
 * helpers and the callback holders are replaced each time and _rp_partee is cleared.
 */
public static String  _globals() throws Exception{
mostCurrent._javaobject = new anywheresoftware.b4j.object.JavaObject();
mostCurrent._xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
mostCurrent._principalscreen = new com.welvivex.dlock.principal();
mostCurrent._nfchelper = new anywheresoftware.b4a.objects.NFC();
mostCurrent._tagtechnology = new anywheresoftware.b4a.objects.NFC.TagTechnologyWrapper();
mostCurrent._tagobject = new Object();
mostCurrent._activityresultevent = new Object();
_rp_partee = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static Object  _ion_event(String _methodname,Object[] _args) throws Exception{
// -1 is the result code of a successful camera capture
if ((_args[(int) (0)]).equals((Object)(-1))) { 
// _takephoto deletes the file before capturing, so it exists only when this capture wrote it;
// otherwise the callback receives null.
if (anywheresoftware.b4a.keywords.Common.File.Exists(mostCurrent._starter._fileutils.Directory,"TempImage.jpg")) { 
mostCurrent._javaobject.RunMethod("SendResult",new Object[]{(Object)(mostCurrent._starter._fileutils.getFilePath("TempImage.jpg")),mostCurrent._tagobject});
 }else {
mostCurrent._javaobject.RunMethod("SendResult",new Object[]{anywheresoftware.b4a.keywords.Common.Null,mostCurrent._tagobject});
 };
 };
return anywheresoftware.b4a.keywords.Common.Null;
}
public static String  _addekey() throws Exception{
mostCurrent._principalscreen._icodigo_btn_click();
return "";
}
public static String  _leerqr() throws Exception{
mostCurrent._principalscreen._leerqr();
return "";
}
public static String  _lockslist() throws Exception{
mostCurrent._principalscreen._access_btn_click();
return "";
}
public static String  _logincomplete(boolean _result,String _error) throws Exception{
mostCurrent._principalscreen._logincomplete(_result,_error);
return "";
}
public static void initializeProcessGlobals() {
    if (!processGlobalsRun) {
        processGlobalsRun = true;
        try {
            // The modules' process globals run once in this fixed order; an exception is rethrown
            // unchecked while processGlobalsRun stays true, so no retry happens.
            dateutils._process_globals();
            _process_globals();
            lockinit._process_globals();
            gwlist._process_globals();
            login._process_globals();
            comfuncs._process_globals();
            checkin._process_globals();
            about._process_globals();
            calendario._process_globals();
            crypdecryp._process_globals();
            invalidatecards._process_globals();
            issuecards._process_globals();
            reboot._process_globals();
            starter._process_globals();
            superpassservice._process_globals();
            traductor._process_globals();
            transferlocks._process_globals();
            updatectmpass._process_globals();
            usuarios._process_globals();
            httputils2service._process_globals();
            xuiviewsutils._process_globals();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
// Unmasks an encoded string by XOR-ing it with the package name, version name, version code and a seed-derived key.
public static String decodeString(final byte[] data, final int seed) throws Exception {
    // The work runs in the initializer of this anonymous Runnable when it is created; run itself
    // does nothing.
    new Runnable() {
        {
            // The last key part is the four big-endian bytes of seed / 2 + 745049, using integer
            // division; for seed 0 that is 0x00 0x0B 0x5E 0x59.
            int key = seed / 2 + 745049;
            if (main.decodeKeys == null) {
                main.decodeKeys = new byte[4][];
                main.decodeKeys[0] = BA.packageName.getBytes("UTF8");
                main.decodeKeys[1] = BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionName
                        .getBytes("UTF8");
                if (main.decodeKeys[1].length == 0) {
                    main.decodeKeys[1] = "".getBytes("UTF8");
                }
                // Only the low 8 bits of versionCode are used.
                main.decodeKeys[2] = new byte[]{(byte) BA.applicationContext.getPackageManager()
                        .getPackageInfo(BA.packageName, 0).versionCode};
            }
            main.decodeKeys[3] = new byte[]{(byte) (key >>> 24), (byte) (key >>> 16), (byte) (key >>> 8), (byte) key};
            // Four passes XOR the caller's array in place with each part in turn, repeating a part
            // cyclically; with 5 data bytes and a 4-byte part, byte 4 uses part byte 0.
            for (int part = 0; part < 4; part++) {
                try {
                    for (int j = 0; j < data.length; j++) {
                        data[j] ^= main.decodeKeys[part][j % main.decodeKeys[part].length];
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Override
        public void run() {}
    };
    return new String(data, "UTF8");
}
/**
 * Runs once per process through initializeProcessGlobals; _startingintent starts as an empty
 * wrapper that handled intents replace later.
 */
public static String  _process_globals() throws Exception{
_runtimepermissions = new anywheresoftware.b4a.objects.RuntimePermissions();
_rootchecked = false;
_startingintent = new anywheresoftware.b4a.objects.IntentWrapper();
return "";
}
public static String  _resetpassword(String _type) throws Exception{
mostCurrent._principalscreen._resetpassword(_type);
return "";
}
public static void  _selectphoto() throws Exception{
ResumableSub_SelectPhoto rsub = new ResumableSub_SelectPhoto(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_SelectPhoto extends BA.ResumableSub {
public ResumableSub_SelectPhoto(com.welvivex.dlock.main parent) {
this.parent = parent;
}
com.welvivex.dlock.main parent;
anywheresoftware.b4a.phone.Phone.ContentChooser _cc = null;
boolean _success = false;
String _dir = "";
String _filename = "";
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bitmap1 = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return ;

case 0:
this.state = 1;
// The chosen image is rewritten as a PNG at quality 100 to TempImage.png and its path is sent to
// the saved WebView callback; a cancelled pick sends null instead.
_cc = new anywheresoftware.b4a.phone.Phone.ContentChooser();
_cc.Initialize("CC");
_cc.Show(main.processBA,"image/*",parent.mostCurrent._traductor._translate(parent.mostCurrent.activityBA,"Choose Image"));
// Waits for the cc_result event, whose success flag, folder and file name are read in state 7.
anywheresoftware.b4a.keywords.Common.WaitFor("cc_result", main.processBA, this, null);
this.state = 7;
return;

case 7:
this.state = 1;
_success = (Boolean) result[0];
_dir = (String) result[1];
_filename = (String) result[2];
break;

case 1:
this.state = 6;
if (_success) { 
this.state = 3;
}else {
this.state = 5;
}
break;

case 3:
this.state = 6;
_bitmap1 = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_bitmap1.Initialize(_dir,_filename);
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(parent.mostCurrent._starter._fileutils.Directory,"TempImage.png",anywheresoftware.b4a.keywords.Common.False);
_bitmap1.WriteToStream(_out.getObject(),100,BA.getEnumFromString(Bitmap.CompressFormat.class,"PNG"));
_out.Close();
parent.mostCurrent._javaobject.RunMethod("SendResult",new Object[]{(Object)(parent.mostCurrent._starter._fileutils.getFilePath("TempImage.png")),parent.mostCurrent._tagobject});
break;

case 5:
this.state = 6;
parent.mostCurrent._javaobject.RunMethod("SendResult",new Object[]{anywheresoftware.b4a.keywords.Common.Null,parent.mostCurrent._tagobject});
break;

case 6:
this.state = -1;
break;

            }
        }
    }
}
public static void  _showfile_chooser(Object _filepathcallback,Object _filechooserparams) throws Exception{
ResumableSub_ShowFile_Chooser rsub = new ResumableSub_ShowFile_Chooser(null,_filepathcallback,_filechooserparams);
rsub.resume(processBA, null);
}
public static class ResumableSub_ShowFile_Chooser extends BA.ResumableSub {
public ResumableSub_ShowFile_Chooser(com.welvivex.dlock.main parent,Object _filepathcallback,Object _filechooserparams) {
this.parent = parent;
this._filepathcallback = _filepathcallback;
this._filechooserparams = _filechooserparams;
}
com.welvivex.dlock.main parent;
Object _filepathcallback;
Object _filechooserparams;
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return ;

case 0:
this.state = 1;
// The WebView callback is saved first, because the answer comes later from _selectphoto or
// _ion_event through SendResult.
parent.mostCurrent._tagobject = _filepathcallback;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", main.processBA, this, parent.mostCurrent._comfuncs._showmsgbuttons(parent.mostCurrent.activityBA,parent.mostCurrent._traductor._translate(parent.mostCurrent.activityBA,"Select an option"),parent.mostCurrent._traductor._translate(parent.mostCurrent.activityBA,"Upload Picture"),parent.mostCurrent._traductor._translate(parent.mostCurrent.activityBA,"Take a photo"),"",parent.mostCurrent._traductor._translate(parent.mostCurrent.activityBA,"Load from Library")));
this.state = 7;
return;

case 7:
this.state = 1;
_result = (Integer) result[0];
// Set after the dialog closes, so the next permission result is routed to the photo flow in
// _activity_permissionresult.
main._rp_partee = anywheresoftware.b4a.keywords.Common.True;
break;

case 1:
this.state = 6;
// positive takes a photo, anything else loads from the library; the permission result continues the flow
if (_result == parent.mostCurrent._xui.DialogResponse_Positive) { 
this.state = 3;
}else {
this.state = 5;
}
break;

case 3:
this.state = 6;
main._runtimepermissions.CheckAndRequest(main.processBA,"android.permission.CAMERA");
break;

case 5:
this.state = 6;
main._runtimepermissions.CheckAndRequest(main.processBA,"android.permission.WRITE_EXTERNAL_STORAGE");
break;

case 6:
this.state = -1;
break;

            }
        }
    }
}
public static String  _startintentforresult(anywheresoftware.b4a.objects.IntentWrapper _in) throws Exception{
JavaObject _jo = new JavaObject();
_jo = _getprocessbaobject();
// The IOnActivityResult proxy is created from processBA and kept in _activityresultevent, then
// passed with the intent to processBA's startActivityForResult.
mostCurrent._activityresultevent = _jo.CreateEvent(processBA,"anywheresoftware.b4a.IOnActivityResult","",anywheresoftware.b4a.keywords.Common.Null);
_jo.RunMethod("startActivityForResult",new Object[]{mostCurrent._activityresultevent,_in.getObject()});
return "";
}
public static String  _startscan() throws Exception{
mostCurrent._principalscreen._startscan();
return "";
}
public static String  _stopscan_hide() throws Exception{
mostCurrent._principalscreen._stopscan_hide();
return "";
}
public static String  _takephoto() throws Exception{
IntentWrapper _captureintent = null;
_captureintent = new IntentWrapper();
_captureintent.Initialize("android.media.action.IMAGE_CAPTURE","");
// Deleting first lets _ion_event tell a new capture from a leftover file.
anywheresoftware.b4a.keywords.Common.File.Delete(mostCurrent._starter._fileutils.Directory,"TempImage.jpg");
// The output extra is given as a plain path string.
_captureintent.PutExtra("output",(Object)(mostCurrent._starter._fileutils.getFilePath("TempImage.jpg")));
try {
// When no app can take the capture intent, the exception is shown as a toast and logged.
_startintentforresult(_captureintent);
} catch (Exception e) {
processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Camera is not available."),true);
anywheresoftware.b4a.keywords.Common.LogImpl("",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA)),0);
}
return "";
}
public static String  _timer_out() throws Exception{
mostCurrent._principalscreen._timer_out();
return "";
}
public boolean checkLocation() {
// Only the GPS provider counts, so a device with only network location enabled reads as disabled.
LocationManager _locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
boolean enabled = false;
try {
enabled = _locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
} catch (Exception e) {
// a missing GPS provider counts as disabled
}
return enabled;
}
/**
 * The platform throws SecurityException when the app is not the device owner.
 */
public void clearDeviceOwnerApp(Context _context) {
((DevicePolicyManager) _context.getSystemService(Context.DEVICE_POLICY_SERVICE)).clearDeviceOwnerApp(_context.getPackageName());
}
/**
 * WebView's file-chooser callback takes a one-element Uri array, or null when nothing was chosen;
 * each request is answered once through this method.
 */
public static void SendResult(Uri uri, ValueCallback<Uri[]> callback) {
if (uri != null) {
callback.onReceiveValue(new Uri[]{uri});
} else {
callback.onReceiveValue(null);
}
}
// Event targets of Wait For; the waiting subs receive the values.
public static void  _cc_result(boolean _success,String _dir,String _filename) throws Exception{
}
public static void  _complete(int _result) throws Exception{
}
/**
 * Every RootBeer check is run and logged on each call, but only IsRooted decides the result.
 */
public static boolean  _isdevicerooted() throws Exception{
RootBeerWrap _rootbeer = null;
_rootbeer = new RootBeerWrap();
_rootbeer.Initialize(processBA);
anywheresoftware.b4a.keywords.Common.LogImpl("","BusyBox Binary: "+BA.ObjectToString(_rootbeer.CheckForBusyBoxBinary()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","Dangerous Props: "+BA.ObjectToString(_rootbeer.CheckForDangerousProps()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","Magisk: "+BA.ObjectToString(_rootbeer.CheckForMagiskBinary()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","Root via native check: "+BA.ObjectToString(_rootbeer.CheckForRootNative()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","ForRWPaths: "+BA.ObjectToString(_rootbeer.CheckForRWPaths()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","SU Binary: "+BA.ObjectToString(_rootbeer.CheckForSuBinary()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","2nd SU Binary check: "+BA.ObjectToString(_rootbeer.CheckSuExists()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","Potentially Dangerous Apps: "+BA.ObjectToString(_rootbeer.DetectPotentiallyDangerousApps()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","Root Cloaking Apps: "+BA.ObjectToString(_rootbeer.DetectRootCloakingApps()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","Root Management Apps: "+BA.ObjectToString(_rootbeer.DetectRootManagementApps()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","Test Keys: "+BA.ObjectToString(_rootbeer.DetectTestKeys()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("","Selinux Flag Is Enabled: "+BA.ObjectToString(_rootbeer.IsSelinuxFlagInEnabled()),0);
if (true) return _rootbeer.IsRooted();
return false;
}
}
