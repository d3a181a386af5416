/*
 * Writes application log entries to the MySQL table log_cld through a mysqlmanager and logs the
 * outcome on the device. _initialize must run first, because it sets up the runtime context,
 * creates the manager in _class_globals and connects it with the connection settings held in
 * login. _insertlog then queues one INSERT stamped with login's hotel id and the NTP time from
 * comfuncs. Database errors reach _mysql_error through callSub.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import b4a.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class logsclass extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public mysqlmanager _mysqlmanager = null;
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
     * Builds the BA context once per instance. The sub table is loaded by reflection for the first
     * instance and kept in the static htSubs for later ones. Both branches run _class_globals.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "com.welvivex.dlock.logsclass");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", logsclass.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public String _class_globals() throws Exception {
        _mysqlmanager = new mysqlmanager();
        return "";
    }

    /**
     * login's connection fields must already hold values here, since they are read once and handed
     * to the manager.
     */
    public String _initialize(BA ba) throws Exception {
        innerInitialize(ba);
        _mysqlmanager._initialize(this.ba, this, login._dbhost, login._dbuser, login._dbpass,
                login._dbname, login._dbport);
        return "";
    }

    public String _insert_finished(Object result) throws Exception {
        // Only a result equal to Integer 1 counts as success; the tag "insert" passed in
        // _insertlog matches this sub's name prefix.
        if (result.equals(1)) {
            Common.LogImpl("0104792066", "Log uploaded", 0);
        } else {
            Common.LogImpl("0104792068", "Log couldn't be uploaded", 0);
        }
        return "";
    }

    /**
     * The error code is ignored; only the message is logged.
     */
    public String _mysql_error(int code, String message) throws Exception {
        Common.LogImpl("0104923137", "Log error: " + message, 0);
        return "";
    }

    public String _formatlogtime(long time) throws Exception {
        return _mysqlmanager._formatdatetime(time);
    }

    // Escapes a value for use inside a single-quoted SQL literal
    private static String escapeSql(String value) {
        // A null value becomes the bare text null, which lands inside quotes as the string 'null',
        // not SQL NULL.
        if (value == null) {
            return "null";
        }
        // Doubles backslashes and single quotes, so O'Brien becomes O''Brien and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public String _insertlog(String tipo, String usuario, String cadena) throws Exception {
        // fecha and hora get the same full date-time format, each from its own NTP call, so the
        // two can differ if the clock moves between calls.
        _mysqlmanager._executenonquerybatch("insert",
                "INSERT INTO log_cld(hotel_id,Tipo,usuario,fecha,hora,cadena) VALUES ('"
                + BA.NumberToString(login._hotel_id) + "','" + escapeSql(tipo) + "','" + escapeSql(usuario) + "','"
                + _mysqlmanager._formatdatetime(comfuncs.ntpClient._getcurrenttime())
                + "','"
                + _mysqlmanager._formatdatetime(comfuncs.ntpClient._getcurrenttime())
                + "','" + escapeSql(cadena) + "')");
        return "";
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        // MYSQL_ERROR is the only name dispatched; its code may be any Number and is narrowed to
        // int, and other names get SubNotFound.
        if (BA.fastSubCompare(method, "MYSQL_ERROR")) {
            return _mysql_error(((Number) args[0]).intValue(), (String) args[1]);
        }
        return BA.SubDelegator.SubNotFound;
    }
}
