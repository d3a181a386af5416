/*
 * Runs SQL for a calling module either directly over a MariaDB JDBC connector or, when no host is
 * given, by posting each statement AES-encrypted and Base64-encoded to HTTP endpoints. A caller
 * first runs _initialize, which may call _connect, and then uses _execquery, _executenonquerybatch
 * or _insertandgetid. Each result reaches the caller object asynchronously as a sub named after
 * the request plus "_Finished", and each failure as MySQL_error with a numeric code. On the
 * connector path only one query and one non-query run at a time. Further requests wait in FIFO
 * queues that the completion and error handlers drain, and rows are gathered in a shared buffer.
 * The connector is shared through comfuncs and is reused while the connection parameters stay the
 * same.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import b4a.example.dateutils;

import db.b4amariadb.mariadbconnector;

import java.lang.reflect.Method;
import java.util.HashMap;

public class mysqlmanager extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Sub lookup table shared by every instance of this class; it is filled once, by the first
     * instance to initialize.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    /**
     * Connector that raises events with the prefixes "query", "nonQuery" and "testIni", which
     * reach the matching _query_*, _nonquery_* and _testini_* subs below; _connect may replace it
     * with the shared one.
     */
    public mariadbconnector _connector = null;
    /**
     * Object that receives every "_Finished", MySQL_error and MySQLConnector_InitError call; set
     * by _initialize and again by _connect.
     */
    public Object _callback = null;
    /**
     * Rows collected by _query_update for the query now running; _runquery and _runnonquery
     * reinitialize it before each statement.
     */
    public List _updatebuffer = null;
    /**
     * Request name of the running connector query, used by _query_complete to build the
     * "<name>_Finished" sub name.
     */
    public String _queryname = "";
    /**
     * Request name of the running connector non-query, used by _nonquery_complete to build the
     * "<name>_Finished" sub name.
     */
    public String _currentname = "";
    /**
     * Busy flags: while one is true, _runquery or _runnonquery queues the new request instead of
     * starting it. _nonqueryfailed tells _query_error which queue to advance.
     */
    public boolean _queryrunning = false;
    public boolean _nonqueryrunning = false;
    public boolean _nonqueryfailed = false;
    /**
     * FIFO queues of maps with "name" and "query" keys; index 0 is started and then removed when
     * the running statement ends.
     */
    public List _queryqueue = null;
    public List _nonqueryqueue = null;
    public String _lastquerytext = "";
    /**
     * Codes passed to MySQL_error; _class_globals sets them to 0 (undefined), 1 (no internet) and
     * 2 (server unreachable).
     */
    public int _error_undefined = 0;
    public int _error_no_internet = 0;
    public int _error_server_unreachable = 0;
    /**
     * Database name sent in every HTTP request body as "dbname".
     */
    public String _dbname = "";
    /**
     * Key passed to crypdecryp._encryptaescbc before a statement text is Base64-encoded for the
     * HTTP endpoints.
     */
    public String _key_php = "";
    public StringUtils _stringutils = null;
    /**
     * Chooses the path in the three resumable subs: true after _connect (JDBC connector), false
     * when _initialize got an empty host (HTTP).
     */
    public boolean _useconnector = false;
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
     * Creates the BA only once per instance, and builds the sub table only once per class, caching
     * it in htSubs. It then runs _class_globals to reset all fields, by reflection in shell mode
     * and through raiseEvent2 otherwise.
     */
    private void innerInitialize(BA _mba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(_mba, this, htSubs, "com.welvivex.dlock.mysqlmanager");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", mysqlmanager.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    /**
     * Gives every field its starting value. This must run before any other sub, because the
     * queues, buffer and error codes are only set here.
     */
    public String _class_globals() throws Exception {
        _connector = new mariadbconnector();
        _callback = new Object();
        _updatebuffer = new List();
        _queryname = "";
        _currentname = "";
        _queryrunning = false;
        _nonqueryrunning = false;
        _nonqueryfailed = false;
        _queryqueue = new List();
        _nonqueryqueue = new List();
        _lastquerytext = "";
        _error_undefined = 0;
        _error_no_internet = 1;
        _error_server_unreachable = 2;
        _dbname = "";
        _key_php = "REPLACE_WITH_PHP_KEY";
        _stringutils = new StringUtils();
        _useconnector = false;
        return "";
    }

    /**
     * Starts a non-query on the connector when none is running, otherwise queues it. The outcome
     * comes back through the connector's "nonQuery" events to _nonquery_complete or
     * _nonquery_error, and those start the next queued entry.
     */
    public String _runnonquery(String _name, String _query) throws Exception {
        if (Common.Not(_nonqueryrunning)) {
            _nonqueryrunning = true;
            _currentname = _name;
            // The buffer is reset here too, so rows from an earlier query that are still in it are
            // discarded.
            _updatebuffer.Initialize();
            try {
                _connector.ExecNonQuery(ba, "nonQuery", _query);
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("0108593181", BA.ObjectToString(Common.LastException(getActivityBA())), 0);
                _nonquery_error(e.toString());
            }
        } else {
            // Another non-query is still running: queue this one
            _nonqueryqueue.Add(Common.createMap(new Object[]{"name", _name, "query", _query}).getObject());
        }
        return "";
    }

    /**
     * Starts a resumable sub that picks the connector or the HTTP path; it returns before the
     * result arrives.
     */
    public void _execquery(String _name, String _query) throws Exception {
        new ResumableSub_ExecQuery(this, _name, _query).resume(ba, null);
    }

    /**
     * Starts a query on the connector when none is running, otherwise queues it. Rows arrive one
     * by one in _query_update, and the whole buffer is handed to the caller by _query_complete.
     */
    public String _runquery(String _name, String _query) throws Exception {
        if (Common.Not(_queryrunning)) {
            _queryrunning = true;
            _queryname = _name;
            _updatebuffer.Initialize();
            try {
                _connector.ExecQuery(ba, "query", _query);
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("0108527642", BA.ObjectToString(Common.LastException(getActivityBA())), 0);
                _query_error(e.toString());
            }
        } else {
            // Another query is still running: queue this one
            _queryqueue.Add(Common.createMap(new Object[]{"name", _name, "query", _query}).getObject());
        }
        return "";
    }

    /**
     * Same as _execquery but for statements without a result set; on the HTTP path success reports
     * 1 to the caller.
     */
    public void _executenonquerybatch(String _name, String _query) throws Exception {
        new ResumableSub_ExecuteNonQueryBatch(this, _name, _query).resume(ba, null);
    }

    // Returns the only column of the first row, or Null when the row has more than one column
    public Object _getsinglevalue(List _rows) throws Exception {
        // An empty result gives the integer 0, not Null.
        if (_rows.getSize() == 0) {
            return 0;
        }
        Map _m = new Map();
        // Each row is a map from column name to value. For example [{count: 5}] returns 5, while a
        // row like {a: 1, b: 2} has size 2 and falls through to Null.
        _m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _rows.Get(0));
        if (_m.getSize() == 1) {
            BA.IterableList _values = _m.Values();
            if (_values.getSize() > 0) {
                return _values.Get(0);
            }
        }
        return Common.Null;
    }

    /**
     * _this1 is the object that receives the results. An empty host leaves _useconnector false, so
     * every later request goes over HTTP; any other host connects at once and switches to the
     * connector.
     */
    public String _initialize(BA _mba, Object _this1, String _host, String _user, String _password, String _database,
            String _port) throws Exception {
        innerInitialize(_mba);
        _useconnector = false;
        _callback = _this1;
        _dbname = _database;
        if (_host.length() > 0) {
            _connect(_this1, _host, _user, _password, _database, _port);
        }
        // Logs which path was chosen, after _connect has had the chance to set the flag.
        Common.LogImpl("0108003334", "useConnector: " + Common.SmartStringFormatter("", _useconnector), 0);
        return "";
    }

    /**
     * Resets both busy flags and empties both queues, so requests still pending from an earlier
     * connection are dropped. The shared connector is rebuilt only when the connection parameters
     * differ from the last ones used.
     */
    public String _connect(Object _this1, String _host, String _user, String _password, String _database,
            String _port) throws Exception {
        String _connectionstring = "";
        String _url = "jdbc:mariadb://" + _host + ":" + _port + "/" + _database;
        _useconnector = true;
        _callback = _this1;
        _nonqueryrunning = false;
        _queryrunning = false;
        _nonqueryfailed = false;
        _queryqueue.Initialize();
        _nonqueryqueue.Initialize();
        // The comparison key is the URL without the options appended below, plus user and
        // password. Changing only the options therefore does not force a new connector.
        _connectionstring = _url + _user + _password;
        // The connector is shared and only rebuilt when the connection parameters change
        if (!_connectionstring.equals(comfuncs._lastconnectionstring)) {
            comfuncs._lastconnectionstring = _connectionstring;
            try {
                _url = _url + "?useOldAliasMetadataBehavior=true&connectTimeout=15000";
                _connector.Initialize("org.mariadb.jdbc.Driver", _url, _user, _password, "");
                comfuncs._sharedconnector = _connector;
                // The test query runs under the prefix "testIni": a failure reaches
                // _testini_error, which tells the caller MySQLConnector_InitError, while success
                // sends the caller nothing.
                _connector.ExecQuery(ba, "testIni", "SELECT version()");
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("0108068894", BA.ObjectToString(Common.LastException(getActivityBA())), 0);
                // A synchronous failure to set up the driver asks main to check the internet
                // connection instead of notifying the caller.
                Common.CallSubDelayed(ba, main.getObject(), "checkInternet");
            }
        } else {
            // The same parameters reuse the connector stored by an earlier instance rather than
            // the fresh one from _class_globals.
            _connector = (mariadbconnector) comfuncs._sharedconnector;
        }
        return "";
    }

    /**
     * On the HTTP path the caller receives the "id" field of the endpoint's reply. On the
     * connector path it is run as an ordinary non-query and the caller gets the connector's
     * completion value.
     */
    public void _insertandgetid(String _name, String _query) throws Exception {
        new ResumableSub_InsertAndGetId(this, _name, _query).resume(ba, null);
    }

    public String _nonquery_complete(Object _complete) throws Exception {
        Common.LogImpl("0108855297", "Completed " + _currentname + ": " + BA.ObjectToString(_complete), 0);
        // The caller is notified with a delayed call, so the next queued statement below is
        // already started before the caller's sub runs.
        Common.CallSubDelayed2(ba, _callback, _currentname + "_Finished", _complete);
        // The flag must be cleared before the next statement is started, or _runnonquery would put
        // it back into the queue.
        _nonqueryrunning = false;
        if (_nonqueryqueue.getSize() > 0) {
            Map _m = new Map();
            _m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _nonqueryqueue.Get(0));
            // The entry is read first and removed only after it has been started.
            _executenonquerybatch(BA.ObjectToString(_m.Get("name")), BA.ObjectToString(_m.Get("query")));
            _nonqueryqueue.RemoveAt(0);
        }
        return "";
    }

    public String _nonquery_error(String _error) throws Exception {
        Common.LogImpl("0108986369", "Non query error: " + _error, 0);
        // Setting this flag before calling _query_error makes that shared handler clear the
        // non-query state and advance the non-query queue instead of the query queue.
        _nonqueryfailed = true;
        _query_error(_error);
        return "";
    }

    public String _query_complete(boolean _success) throws Exception {
        // The caller gets a copy of the rows rather than the buffer itself, which the next query
        // will reinitialize.
        Common.CallSubDelayed2(ba, _callback, _queryname + "_Finished",
                comfuncs._copylist(getActivityBA(), _updatebuffer));
        _queryrunning = false;
        if (_queryqueue.getSize() > 0) {
            Map _m = new Map();
            _m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _queryqueue.Get(0));
            _execquery(BA.ObjectToString(_m.Get("name")), BA.ObjectToString(_m.Get("query")));
            _queryqueue.RemoveAt(0);
        }
        return "";
    }

    /**
     * Shared failure handler for both connector paths and for HTTP failures. It first clears the
     * busy state and starts the next queued statement of the kind that failed, as chosen by
     * _nonqueryfailed. Then it resets that flag and reports the error to the caller with a code.
     */
    public String _query_error(String _error) throws Exception {
        Common.LogImpl("0108920833", "Error: " + _error, 0);
        try {
            if (Common.Not(_nonqueryfailed)) {
                _queryrunning = false;
                if (_queryqueue.getSize() > 0) {
                    Map _m = new Map();
                    _m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _queryqueue.Get(0));
                    _execquery(BA.ObjectToString(_m.Get("name")), BA.ObjectToString(_m.Get("query")));
                    _queryqueue.RemoveAt(0);
                }
            } else {
                _nonqueryrunning = false;
                if (_nonqueryqueue.getSize() > 0) {
                    Map _m = new Map();
                    _m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _nonqueryqueue.Get(0));
                    _executenonquerybatch(BA.ObjectToString(_m.Get("name")), BA.ObjectToString(_m.Get("query")));
                    _nonqueryqueue.RemoveAt(0);
                }
            }
        } catch (Exception e) {
            ba.setLastException(e);
            Common.LogImpl("0108920851", BA.ObjectToString(Common.LastException(getActivityBA())), 0);
        }
        _nonqueryfailed = false;
        // a name that does not resolve (no internet) comes wrapped in the driver's connection exception
        if ((_error.contains("java.sql.SQLNonTransientConnectionException") || _error.contains("Cannot connect"))
                && Common.Not(_error.contains("java.net.UnknownHostException"))) {
            Common.CallSubDelayed3(ba, _callback, "MySQL_error", _error_server_unreachable, _error);
        } else {
            if (_error.contains("java.net.UnknownHostException")) {
                Common.CallSubDelayed3(ba, _callback, "MySQL_error", _error_no_internet, _error);
            } else {
                // A null pointer error is not reported to the caller at all; any other error text
                // is replaced by a translated generic message with code 0.
                if (Common.Not(_error.contains("java.lang.NullPointerException"))) {
                    _error = traductor._translate(getActivityBA(), "There is a problem connecting to the database");
                    Common.CallSubDelayed3(ba, _callback, "MySQL_error", _error_undefined, _error);
                }
            }
        }
        return "";
    }

    public String _query_update(Map _row) throws Exception {
        // Rows that arrive while the buffer has never been initialized by _runquery or
        // _runnonquery are dropped.
        if (_updatebuffer.IsInitialized()) {
            _updatebuffer.Add(_row.getObject());
        }
        return "";
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into ticks, adding the time zone offset. For example,
     * with an offset of 2 the parsed value grows by 2 × 3,600,000 = 7,200,000 ms. The all-zero
     * date gives 0, and a parse failure is logged and also gives 0.
     */
    public long _parsedatetomillis(String _datetime) throws Exception {
        String _oldformat = "";
        long _result = 0L;
        String[] _parts = null;
        double _oldtime = 0;
        if (_datetime.equals("0000-00-00 00:00:00")) {
            return 0L;
        }
        _parts = anywheresoftware.b4a.keywords.Common.Regex.Split(" ", _datetime);
        _oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
        // The global date format is changed only for this parse and restored afterwards, even when
        // parsing fails.
        anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd");
        try {
            // The date part is parts[0] and the time part is parts[1]. A string without a space
            // makes parts[1] throw, which lands in the catch and returns 0.
            _oldtime = anywheresoftware.b4a.keywords.Common.DateTime.DateTimeParse(_parts[0], _parts[1]);
            _result = (long) (_oldtime + anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset()
                    * anywheresoftware.b4a.keywords.Common.DateTime.TicksPerHour);
        } catch (Exception e) {
            ba.setLastException(e);
            Common.LogImpl("0109051917", BA.ObjectToString(Common.LastException(getActivityBA())), 0);
        }
        anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
        return _result;
    }

    public String _testini_error(String _returnerror) throws Exception {
        Common.CallSubDelayed(ba, _callback, "MySQLConnector_InitError");
        return "";
    }

    /**
     * Inverse of _parsedatetomillis: it subtracts the same offset and builds year-month-day plus
     * time, with 0 mapping back to the all-zero date. Month and day come from NumberToString, so
     * they are not zero-padded by this code.
     */
    public String _formatdatetime(long _time) throws Exception {
        if (_time == 0) {
            return "0000-00-00 00:00:00";
        }
        return BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear((long) (_time - anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset() * anywheresoftware.b4a.keywords.Common.DateTime.TicksPerHour)))
                + "-" + BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetMonth((long) (_time - anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset() * anywheresoftware.b4a.keywords.Common.DateTime.TicksPerHour)))
                + "-" + BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth((long) (_time - anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset() * anywheresoftware.b4a.keywords.Common.DateTime.TicksPerHour)))
                + " " + anywheresoftware.b4a.keywords.Common.DateTime.Time((long) (_time - anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset() * anywheresoftware.b4a.keywords.Common.DateTime.TicksPerHour));
    }

    @Override
    public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
        // Records the sender but always returns SubNotFound, so no sub is dispatched from here.
        BA.senderHolder.set(_sender);
        return BA.SubDelegator.SubNotFound;
    }

    public void _jobdone(httpjob _job) throws Exception {}

    public String _testini_complete(boolean _success) throws Exception {
        return "";
    }

    public String _testini_update(Map _row) throws Exception {
        return "";
    }

    /**
     * State machine for _insertandgetid. Its states run the connector path (3), or encrypt and
     * post the statement (5) and suspend until the "jobdone" result resumes it at 13. After that,
     * 6 checks the reply, 8 reports success and 10 reports failure, and 12 finishes.
     */
    public static class ResumableSub_InsertAndGetId extends BA.ResumableSub {
        String _query = "";
        httpjob _j = null;
        Map _wres = null;
        mysqlmanager parent;
        String _name;
        String _querystring;

        public ResumableSub_InsertAndGetId(mysqlmanager parent, String _name, String _querystring) {
            this.parent = parent;
            this._name = _name;
            this._querystring = _querystring;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        // State 12 is set first as the default exit, and only the branch below
                        // replaces it.
                        state = 12;
                        // With a direct connection the statement goes through the connector
                        if (parent._useconnector) {
                            state = 3;
                            continue;
                        }
                        state = 5;
                        continue;
                    case 3:
                        state = 12;
                        parent._runnonquery(_name, _querystring);
                        continue;
                    case 5:
                        state = 6;
                        // The statement is UTF-8 encoded, AES-CBC encrypted with _key_php and
                        // Base64 encoded before it is sent in the JSON body next to the database
                        // name.
                        _query = parent._stringutils.EncodeBase64(crypdecryp._encryptaescbc(parent.getActivityBA(),
                                _querystring.getBytes("UTF8"), parent._key_php));
                        Common.WaitFor("jobdone", ba, this,
                                comfuncs._createjob(parent.getActivityBA(), parent, comfuncs._http_post_json,
                                "https://backend.example/rds/insert.php",
                                Common.createMap(new Object[]{"dbname", parent._dbname, "query", _query})));
                        // Set after WaitFor, so the next resume with the finished job enters state
                        // 13.
                        state = 13;
                        return;
                    case 6:
                        state = 11;
                        // The reply map counts as success only when _jobtomap produced an
                        // initialized map. Otherwise the job's error message goes through
                        // _query_error, which also clears the query busy flag and may start the
                        // next queued query.
                        if (_wres.IsInitialized()) {
                            state = 8;
                            continue;
                        }
                        state = 10;
                        continue;
                    case 8:
                        state = 11;
                        Common.LogImpl("0108462089", BA.ObjectToString(_wres.Get("message")), 0);
                        Common.CallSubDelayed2(ba, parent._callback, _name + "_Finished", _wres.Get("id"));
                        continue;
                    case 10:
                        state = 11;
                        parent._query_error(_j._errormessage);
                        continue;
                    case 11:
                        state = 12;
                        continue;
                    case 12:
                        state = -1;
                        continue;
                    case 13:
                        state = 6;
                        _j = (httpjob) result[0];
                        _wres = new Map();
                        // The parsed reply replaces the empty map created just before it.
                        _wres = comfuncs._jobtomap(parent.getActivityBA(), _j);
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * State machine for _executenonquerybatch, laid out like the insert version. It posts to the
     * update endpoint and reports 1 to the caller on success instead of an id.
     */
    public static class ResumableSub_ExecuteNonQueryBatch extends BA.ResumableSub {
        String _query = "";
        httpjob _j = null;
        Map _wres = null;
        mysqlmanager parent;
        String _name;
        String _querystring;

        public ResumableSub_ExecuteNonQueryBatch(mysqlmanager parent, String _name, String _querystring) {
            this.parent = parent;
            this._name = _name;
            this._querystring = _querystring;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        state = 12;
                        // With a direct connection the statement goes through the connector
                        if (parent._useconnector) {
                            state = 3;
                            continue;
                        }
                        state = 5;
                        continue;
                    case 3:
                        state = 12;
                        parent._runnonquery(_name, _querystring);
                        continue;
                    case 5:
                        state = 6;
                        // Same encoding chain as the insert path: UTF-8 bytes, AES-CBC with
                        // _key_php, then Base64.
                        _query = parent._stringutils.EncodeBase64(crypdecryp._encryptaescbc(parent.getActivityBA(),
                                _querystring.getBytes("UTF8"), parent._key_php));
                        Common.WaitFor("jobdone", ba, this,
                                comfuncs._createjob(parent.getActivityBA(), parent, comfuncs._http_post_json,
                                "https://backend.example/rds/update.php",
                                Common.createMap(new Object[]{"dbname", parent._dbname, "query", _query})));
                        state = 13;
                        return;
                    case 6:
                        state = 11;
                        // An uninitialized reply map counts as failure and is passed to
                        // _query_error with _nonqueryfailed false, so there the query queue is the
                        // one advanced.
                        if (_wres.IsInitialized()) {
                            state = 8;
                            continue;
                        }
                        state = 10;
                        continue;
                    case 8:
                        state = 11;
                        Common.LogImpl("0108396552", BA.ObjectToString(_wres.Get("message")), 0);
                        Common.CallSubDelayed2(ba, parent._callback, _name + "_Finished", 1);
                        continue;
                    case 10:
                        state = 11;
                        parent._query_error(_j._errormessage);
                        continue;
                    case 11:
                        state = 12;
                        continue;
                    case 12:
                        state = -1;
                        continue;
                    case 13:
                        state = 6;
                        _j = (httpjob) result[0];
                        _wres = new Map();
                        _wres = comfuncs._jobtomap(parent.getActivityBA(), _j);
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * State machine for _execquery. On the HTTP path it decides success from the job's own flag
     * and sends the caller the JSON array from the response body.
     */
    public static class ResumableSub_ExecQuery extends BA.ResumableSub {
        String _query = "";
        httpjob _j = null;
        JSONParser _json = null;
        mysqlmanager parent;
        String _name;
        String _querystring;

        public ResumableSub_ExecQuery(mysqlmanager parent, String _name, String _querystring) {
            this.parent = parent;
            this._name = _name;
            this._querystring = _querystring;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        state = 12;
                        // With a direct connection the query goes through the connector
                        if (parent._useconnector) {
                            state = 3;
                            continue;
                        }
                        state = 5;
                        continue;
                    case 3:
                        state = 12;
                        parent._runquery(_name, _querystring);
                        continue;
                    case 5:
                        state = 6;
                        _query = parent._stringutils.EncodeBase64(crypdecryp._encryptaescbc(parent.getActivityBA(),
                                _querystring.getBytes("UTF8"), parent._key_php));
                        Common.WaitFor("jobdone", ba, this,
                                comfuncs._createjob(parent.getActivityBA(), parent, comfuncs._http_post_json,
                                "https://backend.example/rds/select.php",
                                Common.createMap(new Object[]{"dbname", parent._dbname, "query", _query})));
                        state = 13;
                        return;
                    case 6:
                        state = 11;
                        // Unlike the other two subs, success depends only on the HTTP job flag and
                        // not on the content of the reply.
                        if (_j._success) {
                            state = 8;
                            continue;
                        }
                        state = 10;
                        continue;
                    case 8:
                        state = 11;
                        Common.LogImpl("0108331015", _j._getstring(), 0);
                        _json = new JSONParser();
                        // The response body is expected to be a top-level JSON array; NextArray
                        // turns it into the list of row maps that the caller receives.
                        _json.Initialize(_j._getstring());
                        Common.CallSubDelayed2(ba, parent._callback, _name + "_Finished", _json.NextArray());
                        continue;
                    case 10:
                        state = 11;
                        Common.LogImpl("0108331020", _j._errormessage, 0);
                        parent._query_error(_j._errormessage);
                        continue;
                    case 11:
                        state = 12;
                        // The job is released on both outcomes, because the success and error
                        // states both continue into state 11.
                        _j._release();
                        continue;
                    case 12:
                        state = -1;
                        continue;
                    case 13:
                        state = 6;
                        _j = (httpjob) result[0];
                        continue;
                    default:
                        continue;
                }
            }
        }
    }
}
