/*
 * Shows three dialogs that edit accommodation data and the master passcode, and writes the results
 * to the establecimientos table. Each public entry method builds a resumable sub, runs it until
 * its first wait, and returns a wrapper the caller can wait on. When a wait ends, the sub resumes
 * with the event's result in result[0]. hotelConfig fills a preferences form from the login
 * module's hotel fields, writes accepted values back to those fields, and inserts or updates the
 * row. The Pref handlers position the form's buttons and check the e-mail before the form is
 * accepted.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class comdiags extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares one sub table; only the first instance fills it through
     * loadHtSubs.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // A BA context is built once per instance, so calling _initialize again reruns only the
        // globals step below.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.comdiags");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // In shell mode _class_globals is called directly by reflection; otherwise it is raised as
        // the class_globals event.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.welvivex.dlock.comdiags.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * _xui, _activity and _prefdialog receive instances in _class_globals; the other references start
 * as null here.
 */
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public anywheresoftware.b4a.objects.ActivityWrapper _activity = null;
public com.welvivex.dlock.preferencesdialog _prefdialog = null;
public b4a.example.dateutils _dateutils = null;
public com.welvivex.dlock.main _main = null;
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
public com.welvivex.dlock.starter _starter = null;
public com.welvivex.dlock.superpassservice _superpassservice = null;
public com.welvivex.dlock.traductor _traductor = null;
public com.welvivex.dlock.transferlocks _transferlocks = null;
public com.welvivex.dlock.updatectmpass _updatectmpass = null;
public com.welvivex.dlock.usuarios _usuarios = null;
public com.welvivex.dlock.httputils2service _httputils2service = null;
public com.welvivex.dlock.xuiviewsutils _xuiviewsutils = null;

// Escapes a value for use inside a single-quoted SQL string literal.
static String escapeSql(String value) {
if (value == null) {
return null;
}
return value.replace("\\", "\\\\").replace("'", "''");
}

public static class ResumableSub_hotelConfig extends BA.ResumableSub {
public ResumableSub_hotelConfig(com.welvivex.dlock.comdiags parent,anywheresoftware.b4a.objects.B4XViewWrapper _base,boolean _firsttime) {
this.parent = parent;
this._base = _base;
this._firsttime = _firsttime;
}
com.welvivex.dlock.comdiags parent;
anywheresoftware.b4a.objects.B4XViewWrapper _base;
boolean _firsttime;
int _height = 0;
com.welvivex.dlock.b4xdialog _hotelformdialog = null;
anywheresoftware.b4a.objects.collections.List _pit = null;
int _result = 0;
com.welvivex.dlock.preferencesdialog._b4xprefitem _f = null;
anywheresoftware.b4a.objects.collections.Map _data = null;
Common.ResumableSubWrapper _rs = null;
boolean _pmaster = false;
com.welvivex.dlock.mysqlmanager _mysqlconnection = null;
int _id = 0;
/**
 * These fields keep the item loop's position in the object so it survives from one state to the
 * next.
 */
BA.IterableList group13;
int index13;
int groupLen13;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1: {
parent.__c.ReturnFromResumableSub(this, null);
return;
            }
            case 0: {
this.state = 1;
// The form is 320dip tall and 40dip narrower than _base; for example, a 400 px base at density 1
// gives a 360 px wide form.
_height = parent.__c.DipToCurrent((int) (320));
parent._prefdialog._initialize(ba,_base,parent._traductor._translate(ba,"Accommodation data"),_base.getWidth()-parent.__c.DipToCurrent((int) (40)),_height);
_hotelformdialog = parent._prefdialog._dialog;
_hotelformdialog._backgroundcolor = parent.__c.Colors.Black;
_hotelformdialog._titlecolor = parent.__c.Colors.White;
_hotelformdialog._buttonscolor = parent.__c.Colors.White;
_hotelformdialog._bordercolor = parent.__c.Colors.Transparent;
_hotelformdialog._pressedcolor = parent._comfuncs._c_btn_press;
_hotelformdialog._cornersradius = 0;
// The form's fields come from hotelConf.json in the assets folder.
parent._prefdialog._loadfromjson(parent.__c.File.ReadString(parent.__c.File.getDirAssets(),"hotelConf.json"));
// The Pref prefix matches the _pref_ handlers in this class, which run while the form is shown.
parent._prefdialog._seteventslistener(parent,"Pref");
_pit = new anywheresoftware.b4a.objects.collections.List();
// The fresh List is replaced by the dialog's own item list, so the title changes in states 3 to 22
// apply to the items the form displays.
_pit = parent._prefdialog._items;
continue;
            }
            case 1: {
this.state = 4;
// States 21, 3 and 22 form a loop that translates every item title in place. An empty list goes
// straight to state 4.
group13 = _pit;
index13 = 0;
groupLen13 = group13.getSize();
this.state = 21;
continue;
            }
            case 3: {
this.state = 22;
_f.Title = parent._traductor._translate(ba,BA.ObjectToString(_f.Title));
continue;
            }
            case 4: {
this.state = 5;
// Hotel data is loaded before the map is built, so the form opens with the current values from the
// login fields.
parent._comfuncs._loadhoteldata(ba);
_data = new anywheresoftware.b4a.objects.collections.Map();
_data = parent.__c.createMap(new Object[] {(Object)("hname"),(Object)(parent._login._hotel_name),(Object)("htelf"),(Object)(parent._login._hotel_telf),(Object)("haddress"),(Object)(parent._login._hotel_addr),(Object)("hweb"),(Object)(parent._login._hotel_web),(Object)("hemail"),(Object)(parent._login._hotel_email)});
_rs = new Common.ResumableSubWrapper();
_rs = parent._prefdialog._showdialog(_data,parent._traductor._translate(ba,"OK"),parent._traductor._translate(ba,"Cancel"));
// Execution is suspended here, and the next resume enters state 23 with the dialog's response as
// an int in result[0].
parent.__c.WaitFor("complete", ba, this, _rs);
this.state = 23;
return;
            }
            case 5: {
this.state = 20;
// Any response other than Positive goes to state 20, which returns False without saving.
if (_result==parent._xui.DialogResponse_Positive) { 
this.state = 7;
}
continue;
            }
            case 7: {
this.state = 8;
parent._login._hotel_name = BA.ObjectToString(_data.Get((Object)("hname")));
parent._login._hotel_telf = BA.ObjectToString(_data.Get((Object)("htelf")));
parent._login._hotel_addr = BA.ObjectToString(_data.Get((Object)("haddress")));
parent._login._hotel_web = BA.ObjectToString(_data.Get((Object)("hweb")));
parent._login._hotel_email = BA.ObjectToString(_data.Get((Object)("hemail")));
// Accepting the form always sets the permission flag, and it is written as 1 in the inserted row.
parent._comfuncs._permitxmaster = parent.__c.True;
_pmaster = parent.__c.True;
_mysqlconnection = new com.welvivex.dlock.mysqlmanager();
_mysqlconnection._initialize(ba,parent,parent._login._dbhost,parent._login._dbuser,parent._login._dbpass,parent._login._dbname,parent._login._dbport);
continue;
            }
            case 8: {
this.state = 19;
// On a first run a new row is inserted and its id is awaited. Otherwise the row whose id is
// already in _hotel_id is updated.
if (_firsttime) { 
this.state = 10;
}else {
this.state = 18;
}
continue;
            }
            case 10: {
this.state = 11;
continue;
            }
            case 11: {
this.state = 16;
if (_pmaster) { 
this.state = 13;
}else {
this.state = 15;
}
continue;
            }
            case 13: {
this.state = 16;
// Text fields pass through escapeSql. The admin id and the 1 or 0 flag are written as quoted
// literals.
_mysqlconnection._insertandgetid("insertHotel","INSERT INTO establecimientos (hname, htelf, haddress, hweb, hemail, admin_id, permite_xmaster) VALUES ('"+escapeSql(parent._login._hotel_name)+"','"+escapeSql(parent._login._hotel_telf)+"','"+escapeSql(parent._login._hotel_addr)+"','"+escapeSql(parent._login._hotel_web)+"','"+escapeSql(parent._login._hotel_email)+"','"+BA.NumberToString(parent._login._adminid)+"','"+BA.ObjectToString((Object)(((parent._comfuncs._permitxmaster)?(1):(0))))+"')");
continue;
            }
            case 15: {
this.state = 16;
// nextInt(899999) returns 0 to 899998, so the passcode falls between 100000 and 999998 and always
// has six digits. Only its encrypted form is put in the SQL.
parent._comfuncs._masterpasscode = (long) (100000 + new java.security.SecureRandom().nextInt(899999));
_mysqlconnection._insertandgetid("insertHotel","INSERT INTO establecimientos (hname, htelf, haddress, hweb, hemail, admin_id, masterpass, permite_xmaster) VALUES ('"+escapeSql(parent._login._hotel_name)+"','"+escapeSql(parent._login._hotel_telf)+"','"+escapeSql(parent._login._hotel_addr)+"','"+escapeSql(parent._login._hotel_web)+"','"+escapeSql(parent._login._hotel_email)+"','"+BA.NumberToString(parent._login._adminid)+"','"+parent._crypdecryp._encryptstring(ba,BA.NumberToString(parent._comfuncs._masterpasscode),"ENCRYPTION_KEY")+"','"+BA.ObjectToString((Object)(((parent._comfuncs._permitxmaster)?(1):(0))))+"')");
continue;
            }
            case 16: {
this.state = 19;
// Execution is suspended until inserthotel_finished is raised. State 24 then stores the new row id
// from result[0] into _hotel_id.
parent.__c.WaitFor("inserthotel_finished", ba, this, null);
this.state = 24;
return;
            }
            case 18: {
this.state = 19;
// The update is started without waiting for it to finish, so True is returned at once.
_mysqlconnection._executenonquerybatch("updateHotel","UPDATE establecimientos SET hname = '"+escapeSql(parent._login._hotel_name)+"', htelf = '"+escapeSql(parent._login._hotel_telf)+"', haddress = '"+escapeSql(parent._login._hotel_addr)+"', hweb = '"+escapeSql(parent._login._hotel_web)+"', hemail = '"+escapeSql(parent._login._hotel_email)+"' WHERE id = "+BA.NumberToString(parent._login._hotel_id));
continue;
            }
            case 19: {
this.state = 20;
// Returns True straight away; the state 20 set above is never run on this path.
parent.__c.ReturnFromResumableSub(this, parent.__c.True);
return;
            }
            case 20: {
this.state = -1;
parent.__c.ReturnFromResumableSub(this, parent.__c.False);
return;
            }
            case 21: {
this.state = 4;
if (index13 < groupLen13) {
this.state = 3;
_f = (com.welvivex.dlock.preferencesdialog._b4xprefitem)(group13.Get(index13));}
continue;
            }
            case 22: {
this.state = 21;
index13++;
continue;
            }
            case 23: {
this.state = 5;
_result = (Integer) result[0];
continue;
            }
            case 24: {
this.state = 19;
_id = (Integer) result[0];
parent._login._hotel_id = _id;
continue;
            }
            default:
continue;
        }
    }
}
}
public static class ResumableSub_oldMasterDialog extends BA.ResumableSub {
public ResumableSub_oldMasterDialog(com.welvivex.dlock.comdiags parent,anywheresoftware.b4a.objects.B4XViewWrapper _base) {
this.parent = parent;
this._base = _base;
}
com.welvivex.dlock.comdiags parent;
anywheresoftware.b4a.objects.B4XViewWrapper _base;
com.welvivex.dlock.omdialog _d = null;
int _result = 0;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1: {
parent.__c.ReturnFromResumableSub(this, null);
return;
            }
            case 0: {
this.state = 1;
_d = new com.welvivex.dlock.omdialog();
// The 65dip value is passed to the dialog as a size, and the prompt text is translated first.
_d._initialize(ba,_base,parent._traductor._translate(ba,"Enter the old master passcode"),parent.__c.DipToCurrent((int) (65)));
_d._build();
_d._show(parent._traductor._translate(ba,"Validate"),parent._traductor._translate(ba,"Cancel"),"");
_d._settextalign(_d._align_right);
_d._setalignmentmode(_d._align_center);
// The dialog's response arrives in state 5 as result[0].
parent.__c.WaitFor("complete", ba, this, _d._dialog);
this.state = 5;
return;
            }
            case 1: {
this.state = 4;
// A positive answer is rejected when the text is not all digits or differs in number from the
// stored passcode. Because || stops early, the text is parsed only after the digit check passes,
// and empty text fails that check. The comparison is numeric, so "0123456" matches a stored
// 123456.
if (_result==parent._xui.DialogResponse_Positive && (parent.__c.Not(parent.__c.Regex.IsMatch("^[0-9]+$",_d._edittext.getText())) || parent._comfuncs._masterpasscode != Double.parseDouble(_d._edittext.getText()))) { 
this.state = 3;
}
continue;
            }
            case 3: {
this.state = 4;
// A rejected entry is reported to the caller as Negative. Any other response is returned
// unchanged.
_result = parent._xui.DialogResponse_Negative;
parent._comfuncs._show(ba,parent._traductor._translate(ba,"Invalid master"),parent.__c.True);
continue;
            }
            case 4: {
this.state = -1;
parent.__c.ReturnFromResumableSub(this, _result);
return;
            }
            case 5: {
this.state = 1;
_result = (Integer) result[0];
continue;
            }
            default:
continue;
        }
    }
}
}
public static class ResumableSub_setMasterDialog extends BA.ResumableSub {
public ResumableSub_setMasterDialog(com.welvivex.dlock.comdiags parent,anywheresoftware.b4a.objects.B4XViewWrapper _base) {
this.parent = parent;
this._base = _base;
}
com.welvivex.dlock.comdiags parent;
anywheresoftware.b4a.objects.B4XViewWrapper _base;
com.welvivex.dlock.omdialog _d = null;
int _result = 0;
com.welvivex.dlock.mysqlmanager _mysqlconnection = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1: {
parent.__c.ReturnFromResumableSub(this, null);
return;
            }
            case 0: {
this.state = 1;
_d = new com.welvivex.dlock.omdialog();
_d._initialize(ba,_base,parent._traductor._translate(ba,"Enter the new master passcode"),parent.__c.DipToCurrent((int) (65)));
_d._build();
// The hint shows the rule, but nothing stops entry until the check in state 1 runs.
_d._edittext.setEditTextHint(BA.ObjectToCharSequence(parent._traductor._translate(ba,"Must have 8 digits")));
_d._show(parent._traductor._translate(ba,"Set"),parent._traductor._translate(ba,"Cancel"),"");
_d._settextalign(_d._align_right);
_d._setalignmentmode(_d._align_center);
parent.__c.WaitFor("complete", ba, this, _d._dialog);
this.state = 7;
return;
            }
            case 1: {
this.state = 6;
// Only an 8-digit numeric passcode is accepted
if (_result==parent._xui.DialogResponse_Positive && parent.__c.Regex.IsMatch("^[0-9]+$",_d._edittext.getText()) && _d._edittext.getText().length()==8) { 
this.state = 3;
}else {
this.state = 5;
}
continue;
            }
            case 3: {
this.state = 6;
// Eight digits fit exactly in a double, so the cast loses nothing. "00001234" is stored as 1234.
parent._comfuncs._masterpasscode = (long) Double.parseDouble(_d._edittext.getText());
_mysqlconnection = new com.welvivex.dlock.mysqlmanager();
_mysqlconnection._initialize(ba,parent,parent._login._dbhost,parent._login._dbuser,parent._login._dbpass,parent._login._dbname,parent._login._dbport);
// The encrypted passcode replaces masterpass in the current hotel's row. The update is not
// awaited, so the success message below appears before the write is done.
_mysqlconnection._executenonquerybatch("updateHotel","UPDATE establecimientos SET masterpass = '"+parent._crypdecryp._encryptstring(ba,BA.NumberToString(parent._comfuncs._masterpasscode),"ENCRYPTION_KEY")+"' WHERE id = "+BA.NumberToString(parent._login._hotel_id));
parent._comfuncs._show(ba,parent._traductor._translate(ba,"Saved successfully"),parent.__c.True);
// Returns True directly; the state 6 set above is skipped on this path.
parent.__c.ReturnFromResumableSub(this, parent.__c.True);
return;
            }
            case 5: {
this.state = 6;
// A non-positive response also lands here, so Cancel shows the invalid message too before False is
// returned.
parent._comfuncs._show(ba,parent._traductor._translate(ba,"Invalid passcode"),parent.__c.True);
continue;
            }
            case 6: {
this.state = -1;
parent.__c.ReturnFromResumableSub(this, parent.__c.False);
return;
            }
            case 7: {
this.state = 1;
_result = (Integer) result[0];
continue;
            }
            default:
continue;
        }
    }
}
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// The sender is recorded, and SubNotFound is returned for every name, so no sub is dispatched
// here.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
/**
 * Runs during initialization and creates the UI helper, the activity wrapper and the preferences
 * dialog used by hotelConfig.
 */
public String  _class_globals() throws Exception{
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
_activity = new anywheresoftware.b4a.objects.ActivityWrapper();
_prefdialog = new com.welvivex.dlock.preferencesdialog();
return "";
}
/**
 * Empty; the resumable subs wait for an event with this name, and its int argument reaches them as
 * result[0].
 */
public void _complete(int _result) throws Exception{
}
/**
 * Must run before any entry method, because they all pass this instance's ba to the resumable
 * subs.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Empty; hotelConfig waits for this event name, and the int argument becomes the new hotel id.
 */
public void _inserthotel_finished(int _id) throws Exception{
}
/**
 * resume runs state 0 synchronously until the first WaitFor. The wrapper returned completes with
 * True when the data is saved and False when the form is cancelled.
 */
public Common.ResumableSubWrapper _hotelconfig(anywheresoftware.b4a.objects.B4XViewWrapper _base,boolean _firsttime) throws Exception{
ResumableSub_hotelConfig rsub = new ResumableSub_hotelConfig(this,_base,_firsttime);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Completes with the dialog response, changed to Negative when the passcode does not match.
 */
public Common.ResumableSubWrapper _oldmasterdialog(anywheresoftware.b4a.objects.B4XViewWrapper _base) throws Exception{
ResumableSub_oldMasterDialog rsub = new ResumableSub_oldMasterDialog(this,_base);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * The Positive button is moved to the right edge, and Cancel is placed just left of it. With a 300
 * px parent and two 80 px buttons, Positive starts at 220 and Cancel at 140. The form panel is
 * then set 60dip from the top.
 */
public String  _pref_beforedialogdisplayed(Object _template) throws Exception{
com.welvivex.dlock.b4xdialog _dialog = null;
anywheresoftware.b4a.objects.B4XViewWrapper _xv = null;
anywheresoftware.b4a.objects.B4XViewWrapper _xv1 = null;
_dialog = _prefdialog._dialog;
_xv = _dialog._getbutton(_xui.DialogResponse_Positive);
_xv1 = _dialog._getbutton(_xui.DialogResponse_Cancel);
_xv.SetLayoutAnimated((int) (0),(int) (_xv.getParent().getWidth()-_xv.getWidth()),_xv.getTop(),_xv.getWidth(),_xv.getHeight());
_xv1.SetLayoutAnimated((int) (0),(int) (_xv1.getParent().getWidth()-(_xv.getWidth()+_xv1.getWidth())),_xv1.getTop(),_xv1.getWidth(),_xv1.getHeight());
_dialog._panel.setTop(__c.DipToCurrent((int) (60)));
return "";
}
public boolean  _pref_isvalid(anywheresoftware.b4a.objects.collections.Map _rslts) throws Exception{
String _val = "";
// A missing hemail becomes an empty string, which fails the pattern.
_val = BA.ObjectToString(_rslts.GetDefault((Object)("hemail"),(Object)("")));
if (__c.Not(__c.Regex.IsMatch("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$",_val))) { 
// Returning False keeps the form open, scrolled to the hemail item.
_prefdialog._scrolltoitemwitherror("hemail");
return __c.False;
 }
return __c.True;
}
/**
 * Completes True after a valid eight-digit passcode is saved, and False otherwise.
 */
public Common.ResumableSubWrapper _setmasterdialog(anywheresoftware.b4a.objects.B4XViewWrapper _base) throws Exception{
ResumableSub_setMasterDialog rsub = new ResumableSub_setMasterDialog(this,_base);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
}
