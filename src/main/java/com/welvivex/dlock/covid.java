/*
 * Shows an infection questionnaire, loaded from the cuestionario.json asset, as a dialog inside a
 * host panel. If the user confirms, it stamps each stored hotel entry with the answers and queues
 * a database update per hotel. _initialize must run before _show, since it sets up the BA context,
 * the host panel and the database manager. Form validation comes back through _pref_isvalid, and
 * update results come back through _update_finished. The Show flow is a resumable state machine,
 * so the dialog wait does not block the caller.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class covid extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Creates the BA context only once per instance. The reflected sub table is static, so it is
     * loaded on the first instance and reused by later ones. Class globals are then run either
     * directly by reflection in shell mode or through raiseEvent2.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.covid");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.welvivex.dlock.covid.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common common = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI xui = null;
public com.welvivex.dlock.preferencesdialog preferencesDialog = null;
public anywheresoftware.b4a.objects.PanelWrapper panel = null;
public Object holder = null;
public com.welvivex.dlock.mysqlmanager mysqlManager = null;
public b4a.example.dateutils dateUtils = null;
public com.welvivex.dlock.main mainModule = null;
public com.welvivex.dlock.lockinit lockInitModule = null;
public com.welvivex.dlock.gwlist gwListModule = null;
public com.welvivex.dlock.login loginModule = null;
public com.welvivex.dlock.comfuncs comFuncsModule = null;
public com.welvivex.dlock.checkin checkInModule = null;
public com.welvivex.dlock.about aboutModule = null;
public com.welvivex.dlock.calendario calendarioModule = null;
public com.welvivex.dlock.crypdecryp cryptDecryptModule = null;
public com.welvivex.dlock.invalidatecards invalidateCardsModule = null;
public com.welvivex.dlock.issuecards issueCardsModule = null;
public com.welvivex.dlock.reboot rebootModule = null;
public com.welvivex.dlock.starter starterModule = null;
public com.welvivex.dlock.superpassservice superPassService = null;
public com.welvivex.dlock.traductor translator = null;
public com.welvivex.dlock.transferlocks transferLocks = null;
public com.welvivex.dlock.updatectmpass updateCtmPassModule = null;
public com.welvivex.dlock.usuarios usuariosModule = null;
public com.welvivex.dlock.httputils2service httpUtils2ServiceModule = null;
public com.welvivex.dlock.xuiviewsutils xuiViewsUtilsModule = null;

	/**
	 * Holds the locals of Show across the dialog wait. Each case in resume is one step; `state`
	 * picks the next step, and returning leaves the loop until the runtime resumes it.
	 */
	public static class ResumableSub_Show extends BA.ResumableSub {
		public ResumableSub_Show(com.welvivex.dlock.covid parent) {
			this.parent = parent;
		}
		com.welvivex.dlock.covid parent;
		com.welvivex.dlock.b4xdialog dialog = null;
		anywheresoftware.b4a.objects.collections.Map data = null;
		int result = 0;
		anywheresoftware.b4a.objects.collections.List covidData = null;
		anywheresoftware.b4a.objects.collections.Map report = null;
		anywheresoftware.b4a.BA.IterableList hotelGroup;
		int hotelIndex;
		int hotelCount;
		Object k = null;
		anywheresoftware.b4a.BA.IterableList keyGroup;
		int keyIndex;
		int keyCount;
		String xml = "";

		@Override
		public void resume(BA ba, Object[] args) throws Exception{

			while (true) {
			switch (state) {
				case -1:
					return;

				case 0:
					this.state = 1;
					// Sizes the dialog from the panel. For example, a 360 by 640 dip panel gives a
					// 340 by 490 dip dialog (width minus 20, height minus 150).
					parent.preferencesDialog._initialize(ba,(anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), parent.panel.getObject())),parent.translator._translate /*String*/ (ba,"Infection information"),parent.panel.getWidth()-parent.common.DipToCurrent((int) (20)),parent.panel.getHeight()-parent.common.DipToCurrent((int) (150)));
					this.dialog = parent.preferencesDialog._dialog;
					this.dialog._backgroundcolor = parent.common.Colors.Black;
					this.dialog._titlecolor = parent.common.Colors.White;
					this.dialog._textcolor = parent.common.Colors.White;
					this.dialog._bordercolor = parent.common.Colors.Transparent;
					this.dialog._pressedcolor = parent.comFuncsModule._c_btn_press;
					this.dialog._borderwidth = (int) (0);
					parent.preferencesDialog._loadfromjson(parent.common.File.ReadString(parent.common.File.getDirAssets(),"cuestionario.json"));
					// Registers this instance with the Pref prefix, which matches the
					// _pref_isvalid handler that vets the form before it closes.
					parent.preferencesDialog._seteventslistener(parent,"Pref");
					this.data = new anywheresoftware.b4a.objects.collections.Map();
					// Starts empty, so nothing is prefilled. The answers this map holds after the
					// wait are what the key loop copies into each hotel entry.
					this.data = parent.common.createMap((Object[])(new Object[]{}));
					// resumes in state 19 with the dialog result
					parent.common.WaitFor("complete", ba, this, parent.preferencesDialog._showdialog(this.data,parent.translator._translate /*String*/ (ba,"Validate"),parent.translator._translate /*String*/ (ba,"Cancel")));
					this.state = 19;
					return;
				case 19:
					this.state = 1;
					// The first resume argument is the integer dialog response.
					this.result = ((Integer) args[0]).intValue();
					if (true) break;
					
				case 1:
					this.state = 18;
					// Any response other than positive leaves the state at 18, ending the flow
					// without a message or an update.
					if (result == parent.xui.DialogResponse_Positive) { 
						this.state = 3;
					}
					if (true) break;

case 3:
					this.state = 4;
					if (true) break;

case 4:
					this.state = 17;
					// Without a stored covidata list, the flow only shows the no-stay message and
					// sends nothing.
					if (parent.comFuncsModule.keyValueStore._containskey("covidata")) { 
						this.state = 6;
					}
					else if (true) {
						this.state = 16;
					};
					if (true) break;

case 6:
					this.state = 7;
					this.covidData = new anywheresoftware.b4a.objects.collections.List();
					this.covidData = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) parent.comFuncsModule.keyValueStore._get("covidata"));
					if (true) break;

case 7:
					this.state = 14;
					report = new anywheresoftware.b4a.objects.collections.Map();
					// Loop over hotel entries: state 20 tests the index, 9/10 start the key loop,
					// 13 sends, 21 increments. An empty list goes straight to state 14, so the
					// success message still appears with no update queued.
					hotelGroup = covidData;
					hotelIndex = 0;
					hotelCount = hotelGroup.getSize();
					this.state = 20;
					if (true) break;

case 9:
					this.state = 10;
					if (true) break;

case 10:
					this.state = 13;
					// Loop over answers: state 22 tests the index, 12 copies one key, 23
					// increments. Copying overwrites any hotel-entry key with the same name.
					keyGroup = data.Keys();
					keyIndex = 0;
					keyCount = keyGroup.getSize();
					this.state = 22;
					if (true) break;

case 12:
					this.state = 23;
					report.Put(k,data.Get(k));
					if (true) break;

case 13:
					this.state = 21;
					// The whole merged entry, hotel data plus answers, is serialized under the
					// COVID-19 name. Two stored hotels therefore produce two XML texts and two
					// updates.
					xml = parent.comFuncsModule._mapxml /*String*/ (ba,"COVID-19",report);
					parent.common.LogImpl("047906837",xml,0);
					// Both values go through comdiags.escapeSql before being spliced into the
					// statement. The row is chosen by the entry's hotel_id, so an entry without
					// one yields the text form of a missing value as the id.
					parent.mysqlManager._executenonquerybatch("update","UPDATE hoteles SET positivo_covid = '"+comdiags.escapeSql(xml)+"' where id = '"+comdiags.escapeSql(BA.ObjectToString(report.Get((Object)("hotel_id"))))+"'");
					if (true) break;

case 14:
					this.state = 17;
					parent.comFuncsModule._show(ba,parent.translator._translate /*String*/ (ba,"Your data has been sent successfully"),parent.common.True);
					if (true) break;

case 16:
					this.state = 17;
					parent.comFuncsModule._show(ba,parent.translator._translate /*String*/ (ba,"You have not stayed in any hotel in the last 20 days"),parent.common.True);
					if (true) break;

// Falls through into state 18 with no break, so the flow ends right after either message.
case 17:
					this.state = 18;
					;

case 18:
					this.state = -1;
					;
					if (true) break;

case 20:
					this.state = 14;
					if (hotelIndex < hotelCount) {
						this.state = 9;
						// Wraps the list element itself, so report refers to that stored map
						// rather than a fresh one.
						report = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map) hotelGroup.Get(hotelIndex));}
					if (true) break;

case 21:
					this.state = 20;
					hotelIndex++;
					if (true) break;

case 22:
					this.state = 13;
					if (keyIndex < keyCount) {
						this.state = 12;
						k = keyGroup.Get(keyIndex);}
					if (true) break;

case 23:
					this.state = 22;
					keyIndex++;
					if (true) break;
			}
			}
		}
	}
/**
 * Runs from innerInitialize before _initialize assigns panel, which is why _initialize replaces
 * the empty panel created here.
 */
public String  _class_globals() throws Exception{
xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
preferencesDialog = new com.welvivex.dlock.preferencesdialog();
panel = new anywheresoftware.b4a.objects.PanelWrapper();
holder = new Object();
mysqlManager = new com.welvivex.dlock.mysqlmanager();
return "";
}
/**
 * Left empty; the Show flow waits on the complete event and receives the dialog result through it.
 */
public void  _complete(int _result) throws Exception{
}
public String  _initialize(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ConcreteViewWrapper _p,Object _tag) throws Exception{
innerInitialize(_ba);
// The passed view must wrap an Android ViewGroup, because it is cast to one to host the dialog.
panel = (anywheresoftware.b4a.objects.PanelWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.PanelWrapper(), (android.view.ViewGroup)(_p.getObject()));
holder = _tag;
// Passes this instance as the manager's owner, with connection settings read from the login
// module.
mysqlManager._initialize(ba,this,loginModule._dbhost,loginModule._dbuser,loginModule._dbpass,loginModule._dbname,loginModule._dbport);
return "";
}
public boolean  _pref_isvalid(anywheresoftware.b4a.objects.collections.Map _variables) throws Exception{
long _xpera = 0L;
boolean _acpto = false;
// A missing Dday defaults to 0, which is always older than the 20-day window, so the date check
// fails. Likewise, a missing acepto counts as not accepted.
_xpera = BA.ObjectToLongNumber(_variables.GetDefault((Object)("Dday"),(Object)(0)));
_acpto = BA.ObjectToBoolean(_variables.GetDefault((Object)("acepto"),(Object)(anywheresoftware.b4a.keywords.Common.False)));
// the date must lie within the last 20 days up to today
if (_xpera>=anywheresoftware.b4a.keywords.Common.DateTime.Add(comFuncsModule.ntpClient._gettoday(),(int) (0),(int) (0),(int) (-20)) && _xpera<=comFuncsModule.ntpClient._gettoday()) { 
// With today as T, a date at T-20 days or at T passes, while T-21 days or any future date fails.
if (_acpto) { 
return anywheresoftware.b4a.keywords.Common.True;
 }else {
// Each failure scrolls to the offending item and shows why, then falls through to return False,
// which keeps the dialog open.
preferencesDialog._scrolltoitemwitherror("acepto");
comFuncsModule._show(ba,"Debe aceptar las condiciones",anywheresoftware.b4a.keywords.Common.True);
 }
;
 }else {
preferencesDialog._scrolltoitemwitherror("Dday");
comFuncsModule._show(ba,"La fecha debe estar dentro de un periodo de 20 días hasta hoy",anywheresoftware.b4a.keywords.Common.True);
 };
return anywheresoftware.b4a.keywords.Common.False;
}
public void  _show() throws Exception{
ResumableSub_Show rsub = new ResumableSub_Show(this);
rsub.resume(ba, null);
}
/**
 * The result is numeric and is turned into text by the common functions module. Any error there is
 * recorded as the last exception and logged, never rethrown.
 */
public String  _update_finished(Object _result) throws Exception{
try {
anywheresoftware.b4a.keywords.Common.LogImpl("048037891","update COVID finished: "+BA.ObjectToString(comFuncsModule._getupdateresult(ba,(int) (BA.ObjectToNumber(_result)))),0);
 } 
       catch (Exception e14) {
			ba.setLastException(e14);
anywheresoftware.b4a.keywords.Common.LogImpl("048037893",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
