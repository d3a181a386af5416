package com.welvivex.dlock;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.drawable.GradientDrawable;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.dateutils;

import de.donmanfred.FirebaseUIWrapper;

import java.util.Arrays;

public class comfuncs {
    private static comfuncs mostCurrent = new comfuncs();
    public static keyvaluestore keyValueStore = null;
    public static B4XViewWrapper.B4XFont b4xFont = null;
    public static String _dir_internal = "";
    public static TypefaceWrapper _fuente_default = null;
    public static TypefaceWrapper _fuente_bold = null;
    public static TypefaceWrapper _fuente_materialicons = null;
    public static TypefaceWrapper _fuente_fontawesome = null;
    public static int _c_cabeceras = 0;
    public static int _c_subtitulo = 0;
    public static int _c_botones = 0;
    public static int _c_menu = 0;
    public static int _c_btn_press = 0;
    public static int _c_fondo = 0;
    public static int _c_letra_tit = 0;
    public static int _c_letra_subtit = 0;
    public static String _c_logo_omnitec = "";
    public static String _c_tit_logo_path = "";
    public static String _c_pdf_logo_path = "";
    public static String _app_id = "";
    public static int _t_huesped = 0;
    public static int _t_servicio = 0;
    public static int _t_emergencia = 0;
    public static int _t_global = 0;
    public static int _t_admin = 0;
    public static int _t_propietario = 0;
    public static boolean isCustomEnabled = false;
    public static boolean _enb_custom = false;
    public static int selectedIndex = 0;
    public static Map sharedMap = null;
    public static String sharedText = "";
    public static String pendingText = "";
    public static String extraText = "";
    public static boolean sharedFlag = false;
    public static logsclass logs = null;
    public static sntp ntpClient = null;
    public static String statusText = "";
    public static Map settingsMap = null;
    public static boolean stateFlag = false;
    public static String selectedName = "";
    public static int _est_id = 0;
    public static long lastTicks = 0;
    public static boolean connectedFlag = false;
    public static boolean syncFlag = false;
    public static boolean refreshFlag = false;
    public static String currentValue = "";
    public static String previousValue = "";
    public static String messageCode = "";
    public static int levelThreshold = 0;
    public static long startTicks = 0;
    public static boolean pendingFlag = false;
    public static long _timeoutMillis = 0;
    public static boolean _timeoutFlag = false;
    public static Object pendingObject = null;
    public static Object syncObject = null;
    public static boolean responseReceived = false;
    public static String lastResponse = "";
    public static Object currentObject = null;
    public static Map cacheMap = null;
    public static int _s_normal = 0;
    public static int _s_accessc = 0;
    public static int _s_sbox = 0;
    public static int _s_parking = 0;
    public static int _s_pad = 0;
    public static int _s_cyl = 0;
    public static int _s_remotec = 0;
    public static int _s_safe = 0;
    public static int _http_get = 0;
    public static int _http_post = 0;
    public static int _http_put = 0;
    public static int _http_del = 0;
    public static int _http_post_json = 0;
    public static int _feature_bit0 = 0;
    public static int _feature_bit1 = 0;
    public static int _finger_print = 0;
    public static int _wrist_band = 0;
    public static int _auto_lock = 0;
    public static int _passcode_with_delete_function = 0;
    public static int _firmware_settting = 0;
    public static int _modify_passcode_function = 0;
    public static int _manual_lock = 0;
    public static int _password_display_or_hide = 0;
    public static int _gateway_unlock = 0;
    public static int _freeze_lock = 0;
    public static int _cyclic_password = 0;
    public static int _feature_bit13 = 0;
    public static int _config_gateway_unlock = 0;
    public static int _audio_management = 0;
    public static int _nb_lock = 0;
    public static int _get_admin_code = 0;
    public static int _hotel_lock = 0;
    public static int _lock_no_clock_chip = 0;
    public static int _can_not_click_unlock = 0;
    public static int _passage_mode = 0;
    public static int _passage_mode_and_auto_lock_and_can_close = 0;
    public static int _wireless_keyboard = 0;
    public static int _feature_bit25 = 0;
    public static int _tamper_alert = 0;
    public static int _reset_button = 0;
    public static int _privack_lock = 0;
    public static long _dead_lock = 0;
    public static long _cyclic_ic_or_finger_print = 0;
    public static long _unlock_direction = 0;
    public static long _finger_vein = 0;
    public static long _telink_chip = 0;
    public static long _nb_activite_configuration = 0;
    public static long _cyclic_passcode_can_recovery = 0;
    public static long _wireless_key_fob = 0;
    public static long _accessory_battery = 0;
    public static String _lastconnectionstring = "";
    public static Object _sharedconnector = null;
    public static boolean _partee = false, _apilogin = false, _autosync = false, _guestmode = false, _permitxmaster = false;
    public static int _usertype = 0;
    public static long _masterpasscode = 0;
    public Common __c = null;
    public dateutils dateUtils = null;
    public main mainModule = null;
    public lockinit lockInit = null;
    public gwlist gwList = null;
    public login loginModule = null;
    public checkin checkIn = null;
    public about about = null;
    public calendario calendario = null;
    public crypdecryp crypDecryp = null;
    public invalidatecards invalidateCards = null;
    public issuecards issueCards = null;
    public reboot reboot = null;
    public starter starter = null;
    public superpassservice superPassService = null;
    public traductor translator = null;
    public transferlocks transferLocks = null;
    public updatectmpass updateCtmPass = null;
    public usuarios usuarios = null;
    public httputils2service httpUtils2Service = null;
    public xuiviewsutils xuiViewsUtils = null;

    public static Object getObject() {
        throw new RuntimeException("Code module does not support this method.");
    }

    // Shifts every element one place to the right and puts the value at the front.
    public static int[] _pushfront(BA _ba, int[] _arr, int _value) throws Exception {
        int _j = 0;
        _j = (int) (_arr.length - 2);
        while (_j >= 0) {
            {
                _arr[(int) (_j + 1)] = _arr[(int) (_j)];
            }
            _j = (int) (_j + -1);
        }
        _arr[(int) (0)] = _value;
        return _arr;
    }

    public static int _contrastcolor(BA _ba, int _colorb) throws Exception {
        int _color = 0;
        int _intensity = 0;
        _intensity = comfuncs._getintensity(_ba, _colorb);
        _color = (int) (_intensity > 160 ? Common.Colors.Black : Common.Colors.White);
        return _color;
    }

    public static String _getlabelname(BA _ba) throws Exception {
        return B4AApplication.getLabelName();
    }

    public static String _getversioninfo(BA _ba) throws Exception {
        return BA.NumberToString(B4AApplication.getVersionCode()) + " - " + B4AApplication.getVersionName();
    }

    public static String _getversionname(BA _ba) throws Exception {
        return B4AApplication.getVersionName();
    }

    public static byte[] _takebytes(BA _ba, byte[] _inputbytes, int _length) throws Exception {
        byte[] _ret = null;
        int _i = 0;
        _ret = new byte[(int) (_length)];
        {
            final int step18 = 1;
            final int limit18 = (int) (_length - 1);
            _i = (int) (0);
            for (; (step18 > 0 && _i <= limit18) || (step18 < 0 && _i >= limit18); _i = ((int) (0 + _i + step18))) {
                _ret[_i] = _inputbytes[_i];
            }
        }
        ;
        return _ret;
    }

    public static byte[] _subarray(BA _ba, byte[] _arr, int _startrange, int _endrange) throws Exception {
        byte[] _res = null;
        int _i = 0;
        _res = new byte[(int) (_endrange - _startrange)];
        {
            final int step54 = 1;
            final int limit54 = (int) (_endrange - 1);
            _i = (int) _startrange;
            for (; (step54 > 0 && _i <= limit54) || (step54 < 0 && _i >= limit54); _i = ((int) (0 + _i + step54))) {
                _res[_i - _startrange] = _arr[_i];
            }
        }
        ;
        return _res;
    }

    // Joins key/value pairs as key1=value1&key2=value2...
    public static String _buildquery(BA _ba, String[] _elements) throws Exception {
        StringBuilderWrapper _s = new StringBuilderWrapper();
        _s.Initialize();
        int _i = 0;
        {
            final int step105 = 2;
            final int limit105 = (int) (_elements.length - 2);
            _i = (int) (0);
            for (; (step105 > 0 && _i <= limit105) || (step105 < 0 && _i >= limit105); _i = ((int) (0 + _i + step105))) {
                if (_i > 0) {
                    _s.Append("&");
                }
                _s.Append(_elements[_i]).Append("=").Append(_elements[(int) (_i + 1)]);
            }
        }
        ;
        return _s.ToString();
    }

    public static short _binarytoshort(BA _ba, String _binary) throws Exception {
        return (short) (Common.Bit.ParseInt(_binary, 2));
    }

    public static int _countones(BA _ba, String _binary) throws Exception {
        int _count = 0;
        int _i = 0;
        _count = (int) (0);
        {
            final int step65 = 1;
            final int limit65 = (int) (_binary.length() - 1);
            _i = (int) (0);
            for (; (step65 > 0 && _i <= limit65) || (step65 < 0 && _i >= limit65); _i = ((int) (0 + _i + step65))) {
                if (_binary.charAt(_i) == BA.ObjectToChar("1")) {
                    _count = (int) (_count + 1);
                }
            }
        }
        ;
        return _count;
    }

    // Clears the store while keeping the language and the stored "covidata" list.
    public static String _resetsession(BA _ba) throws Exception {
        String _lan = "";
        List _covidata = new List();
        _lan = keyValueStore._containskey("lang") ? BA.ObjectToString(keyValueStore._get("lang")) : "default";
        _covidata = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) keyValueStore._get("covidata"));
        keyValueStore._deleteall();
        _loadcredentials(_ba);
        keyValueStore._put("lang", _lan);
        if (_covidata.IsInitialized()) {
            keyValueStore._put("covidata", _covidata.getObject());
        }
        return "";
    }

    public static Object _finditeminlist(BA _ba, List _uplist, String _searchvalue, String _key, Object _identificador, Object _retval) throws Exception {
        Map _item = new Map();
        int _i = 0;
        Object _strkey = null;
        Object _vstring = null;
        _strkey = (Object) (Common.Null);
        try {
            _item = new Map();
            {
                final int step5 = 1;
                final int limit5 = (int) (_uplist.getSize() - 1);
                _i = (int) (0);
                for (; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int) (0 + _i + step5))) {
                    _item = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _uplist.Get(_i));
                    _vstring = (Object) (_item.Get(_key));
                    if (_vstring != null) {
                        if (_searchvalue.equalsIgnoreCase(BA.ObjectToString(_vstring))) {
                            {
                                if (_identificador == null) {
                                    _strkey = _item.getObject();
                                } else {
                                    _strkey = _item.Get(_tostring(_ba, _identificador));
                                }
                            }
                        }
                    }
                }
            }
            ;
        } catch (Exception e29) {
            (_ba.processBA == null ? _ba : _ba.processBA).setLastException(e29);
            Common.LogImpl("", BA.ObjectToString(Common.LastException(_ba)), 0);
        }
        if (_strkey == null) {
            _strkey = (Object) (_retval);
        }
        return _strkey;
    }

    public static List _copylist(BA _ba, List _list1) throws Exception {
        List _newlist = new List();
        if (_list1.IsInitialized()) {
            _newlist.Initialize2(_list1);
        } else {
            _newlist.Initialize();
        }
        return _newlist;
    }

    public static Map _copymap(BA _ba, Map _map1) throws Exception {
        Map _newmap = new Map();
        int _i = 0;
        BA.IterableList _keys = null;
        Object _key = null;
        _newmap = new Map();
        _newmap.Initialize();
        _keys = _map1.Keys();
        {
            final int step64 = 1;
            final int limit64 = (int) (_keys.getSize() - 1);
            _i = (int) (0);
            for (; (step64 > 0 && _i <= limit64) || (step64 < 0 && _i >= limit64); _i = ((int) (0 + _i + step64))) {
                _key = (Object) (_keys.Get(_i));
                _newmap.Put(_key, _map1.Get(_key));
            }
        }
        ;
        return _newmap;
    }

    // The base64 payload carries the encrypted data followed by the 6 MAC bytes used as key.
    public static String _decodemessage(BA _ba, String _applicationresponse) throws Exception {
        byte[] _ret = null;
        byte[] _mac = null;
        byte[] _data = null;
        String _macdevice = "";
        _ret = new StringUtils().DecodeBase64(_applicationresponse);
        _mac = _subarray(_ba, _ret, _ret.length - 6, _ret.length);
        _data = _takebytes(_ba, _ret, _ret.length - 6);
        _macdevice = _macbytestostring(_ba, _mac);
        _macdevice = _macdevice.substring((int) (0), (int) (9)) + _macdevice.substring((int) (10));
        return crypdecryp._decryptaescbc(_ba, _data, _macdevice);
    }

    public static String _encodemessage(BA _ba, String _plaintext, String _mac) throws Exception {
        String _key = "";
        StringUtils _encode64 = new StringUtils();
        byte[] _encrypted = null;
        byte[] _macbytes = null;
        byte[] _result = null;
        _key = _mac.substring((int) (0), (int) (9)) + _mac.substring((int) (10));
        _encrypted = crypdecryp._encryptaescbc(_ba, _plaintext.getBytes("UTF8"), _key);
        _macbytes = _macstringtobytes(_ba, _mac);
        _result = new byte[_encrypted.length + _macbytes.length];
        Common.Bit.ArrayCopy(_encrypted, 0, _result, 0, _encrypted.length);
        Common.Bit.ArrayCopy(_macbytes, 0, _result, _encrypted.length, _macbytes.length);
        return _encode64.EncodeBase64(_result);
    }

    public static boolean _ishotellock(BA _ba, String _fvstring) throws Exception {
        return Common.Bit.AndLong(Common.Bit.ParseLong(_fvstring, 16), _hotel_lock) != 0L;
    }

    public static boolean _ischarinranges(BA _ba, char _c) throws Exception {
        return Common.Asc(_c) > Common.Asc(BA.ObjectToChar("")) && Common.Asc(_c) < Common.Asc(BA.ObjectToChar(""))
                || Common.Asc(_c) > Common.Asc(BA.ObjectToChar("")) && Common.Asc(_c) < Common.Asc(BA.ObjectToChar(""));
    }

    // Replaces each zero with the value before it.
    public static int[] _fillzeros(BA _ba, int[] _arr) throws Exception {
        int _limit = _arr.length - 2;
        int _next;
        for (int _i = 0; _i <= _limit; _i = _next) {
            _next = _i + 1;
            if (_arr[_next] == 0) {
                _arr[_next] = _arr[_i];
            }
        }
        return _arr;
    }

    public static String _closeactivity(BA _ba, ActivityWrapper _act) throws Exception {
        _act.Finish();
        _act = (ActivityWrapper) AbsObjectWrapper.ConvertToWrapper(new ActivityWrapper(), (BALayout) Common.Null);
        return "";
    }

    public static boolean _isfirebaseavailable(BA _ba, FirebaseUIWrapper _firebaseui) throws Exception {
        try {
            _firebaseui.createSignInIntentBuilder();
            return true;
        } catch (Exception e) {
            (_ba.processBA != null ? _ba.processBA : _ba).setLastException(e);
            return false;
        }
    }

    public static int[] _getargb(BA _ba, int _color) throws Exception {
        int[] _res = new int[4];
        _res[0] = Common.Bit.UnsignedShiftRight(Common.Bit.And(_color, -16777216), 24);
        _res[1] = Common.Bit.UnsignedShiftRight(Common.Bit.And(_color, 16711680), 16);
        _res[2] = Common.Bit.UnsignedShiftRight(Common.Bit.And(_color, 65280), 8);
        _res[3] = Common.Bit.And(_color, 255);
        return _res;
    }

    public static int _getintensity(BA _ba, int _color) throws Exception {
        int[] _argb = _getargb(_ba, _color);
        double _r = _argb[1];
        double _g = _argb[2];
        double _b = _argb[3];
        return (int) (_r * 0.33 + _g * 0.5 + _b * 0.16);
    }

    public static byte[] _macstringtobytes(BA _ba, String _macstr) throws Exception {
        byte[] _macarray = null;
        int _i = 0;
        String[] _s = null;
        _macarray = new byte[(int) (6)];
        _s = Common.Regex.Split(":", _macstr);
        {
            final int step11 = 1;
            final int limit11 = (int) (5);
            _i = (int) (0);
            for (; (step11 > 0 && _i <= limit11) || (step11 < 0 && _i >= limit11); _i = ((int) (0 + _i + step11))) {
                _macarray[_i] = (byte) (Common.Bit.ParseInt(_s[_i], 16));
            }
        }
        ;
        return _macarray;
    }

    public static JavaObject _getactivity(BA _ba) throws Exception {
        Reflection _r = new Reflection();
        return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
                _r.GetActivity(_ba.processBA != null ? _ba.processBA : _ba));
    }

    public static String _getandroidid(BA _ba) throws Exception {
        return Phone.GetSettings("android_id");
    }

    public static String _formatutc(BA _ba, long _ticks) throws Exception {
        long _utc = (long) (_ticks - DateTime.getTimeZoneOffset() * DateTime.TicksPerHour);
        String _dateformat = DateTime.getDateFormat();
        String _timeformat = DateTime.getTimeFormat();
        DateTime.setDateFormat("yyyy-MM-dd");
        DateTime.setTimeFormat("");
        String _res = DateTime.Date(_utc) + "" + DateTime.Time(_utc) + "";
        DateTime.setDateFormat(_dateformat);
        DateTime.setTimeFormat(_timeformat);
        return _res;
    }

    public static String _formatutcplus(BA _ba, long _ticks) throws Exception {
        long _utc = (long) (_ticks - DateTime.getTimeZoneOffset() * DateTime.TicksPerHour);
        String _dateformat = DateTime.getDateFormat();
        String _timeformat = DateTime.getTimeFormat();
        DateTime.setDateFormat("yyyy-MM-dd");
        DateTime.setTimeFormat("");
        String _res = DateTime.Date(_utc) + "+" + DateTime.Time(_utc);
        DateTime.setDateFormat(_dateformat);
        DateTime.setTimeFormat(_timeformat);
        return _res;
    }

    public static String _macbytestostring(BA _ba, byte[] _macarray) throws Exception {
        String _macstr = "";
        int _i = 0;
        String _hex = "";
        ByteConverter _b = null;
        _b = new ByteConverter();
        {
            final int step4 = 1;
            final int limit4 = (int) (_macarray.length - 1);
            _i = (int) (0);
            for (; (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4); _i = ((int) (0 + _i + step4))) {
                _hex = _b.HexFromBytes(new byte[]{(byte) (Common.Bit.And((int) (255), _macarray[_i]))});
                _hex = _hex.length() == 1 ? "0" + _hex : _hex;
                _macstr = _macstr + _hex + ":";
            }
        }
        ;
        _macstr = _macstr.substring((int) (0), _macstr.lastIndexOf(":"));
        _macstr = _macstr.toUpperCase();
        return _macstr;
    }

    public static Map _parsemessage(BA _ba, String _link) throws Exception {
        Map _data = new Map();
        String _linkdata = "";
        String _decrypted = "";
        String _first = "";
        String _payload = "";
        int _pos = _link.indexOf(":");
        _data = new Map();
        if (_pos > 0) {
            _linkdata = _link.substring((int) (_pos + 3));
            if (_linkdata.length() == 8) {
                messageCode = _linkdata;
            } else {
                messageCode = "";
                _decrypted = crypdecryp._decryptstring(_ba, _linkdata, "");
                _first = _decrypted.substring((int) (_decrypted.indexOf("")), (int) (_decrypted.indexOf("&"))).replace("", "");
                _payload = _decrypted.substring((int) (_decrypted.indexOf("data="))).replace("data=", "");
                Common.LogImpl("", "" + _first + "" + _payload, 0);
                _data = Common.createMap(new Object[]{"", _first, "", _payload});
            }
        }
        return _data;
    }

    public static Map _splitmacstring(BA _ba, String _initstring) throws Exception {
        Map _macmap = new Map();
        StringBuilderWrapper _char = new StringBuilderWrapper();
        StringBuilderWrapper _number = new StringBuilderWrapper();
        String[] _macarray = null;
        int _i = 0;
        _macarray = Common.Regex.Split("", _initstring);
        _char.Initialize();
        _number.Initialize();
        {
            final int step6 = 1;
            final int limit6 = (int) (_macarray.length - 1);
            _i = (int) (0);
            for (; (step6 > 0 && _i <= limit6) || (step6 < 0 && _i >= limit6); _i = ((int) (0 + _i + step6))) {
                if (Common.Regex.IsMatch("^[0-9]+$", _macarray[_i])) {
                    _number.Append(_macarray[_i]);
                } else {
                    _char.Append(_macarray[_i]);
                }
            }
        }
        ;
        _macmap = Common.createMap(new Object[]{"", _char.ToString(), "", _number.ToString()});
        return _macmap;
    }

    public static String _addmodelry(BA _ba) throws Exception {
        if (login._activemodel == login._model_sc || login._activemodel == login._sc_ry) {
            login._activemodel = (int) (login._sc_ry);
        } else {
            login._activemodel = (int) (login._model_ry);
        }
        ;
        return "";
    }

    public static String _addmodelsc(BA _ba) throws Exception {
        if (login._activemodel == login._model_ry || login._activemodel == login._sc_ry) {
            login._activemodel = (int) (login._sc_ry);
        } else {
            login._activemodel = (int) (login._model_sc);
        }
        ;
        return "";
    }

    public static httpjob _createjob(BA _ba, Object _caller, int _method, String _urlr, Map _args) throws Exception {
        httpjob _job = null;
        String[] _arr = null;
        JSONParser.JSONGenerator _js = null;
        _job = new httpjob();
        _job._initialize(_ba.processBA == null ? _ba : _ba.processBA, "", _caller);
        if (_args.IsInitialized()) {
            _arr = new String[(int) (_args.getSize() * 2)];
            Arrays.fill(_arr, "");
            BA.IterableList _keys = _args.Keys();
            int _size = _keys.getSize();
            int _j = 0;
            for (int _k = 0; _k < _size; _k++) {
                _arr[_j] = BA.ObjectToString(_keys.Get(_k));
                _arr[_j + 1] = BA.ObjectToString(_args.Get(_arr[_j]));
                _j += 2;
            }
            ;
            switch (BA.switchObjectToInt(_method, _http_get, _http_post, _http_put, _http_del, _http_post_json)) {
                case 0:
                    _job._download2(_urlr, _arr);
                    break;
                case 1:
                    _postwithquery(_ba, _job, _urlr, _arr);
                    break;
                case 2:
                    _putwithquery(_ba, _job, _urlr, _arr);
                    break;
                case 3:
                    _job._delete2(_urlr, _arr);
                    break;
                case 4:
                    _js = new JSONParser.JSONGenerator();
                    _js.Initialize(_args);
                    _job._poststring(_urlr, _js.ToString());
                    _job._getrequest().SetContentType("application/json");
                    break;
            }
            ;
        } else {
            switch (BA.switchObjectToInt(_method, _http_get, _http_del)) {
                case 0:
                    _job._download(_urlr);
                    break;
                case 1:
                    _job._delete(_urlr);
                    break;
            }
            ;
        }
        ;
        return _job;
    }

    public static String _startactivity(BA _ba, Object _activ) throws Exception {
        Common.StartActivity(_ba.processBA != null ? _ba.processBA : _ba, _activ);
        return "";
    }

    public static String _postwithquery(BA _ba, httpjob _job, String _urlr, String[] _data) throws Exception {
        _job._poststring(_urlr, _buildquery(_ba, _data));
        return "";
    }

    public static String _putwithquery(BA _ba, httpjob _job, String _urlr, String[] _data) throws Exception {
        _job._putstring(_urlr, _buildquery(_ba, _data));
        return "";
    }

    public static String _setlabelsingleline(BA _ba, B4XViewWrapper _lbl, boolean _isenabled) throws Exception {
        LabelWrapper _vlbl = null;
        _vlbl = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) _lbl.getObject());
        _vlbl.setSingleLine(_isenabled);
        return "";
    }

    public static Map _xmltomap(BA _ba, String _response) throws Exception {
        xml2map _parser = new xml2map();
        String _smartform = "";
        _parser._initialize(_ba.processBA != null ? _ba.processBA : _ba);
        _smartform = Common.SmartStringFormatter("", _response);
        return (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                (java.util.Map) _parser._parse("<xml>" + _smartform + "</xml>").Get("xml"));
    }

    public static CanvasWrapper.BitmapWrapper _loadbitmapscaled(BA _ba, String _filedir, String _filename, float _preferedwidth, float _preferedheight) throws Exception {
        return Common.LoadBitmapResize(_filedir, _filename, (int) (_preferedwidth), (int) (_preferedheight), true);
    }

    public static String _hideprogress(BA _ba) throws Exception {
        responseReceived = false;
        Common.ProgressDialogHide();
        _timeoutFlag = false;
        return "";
    }

    public static String _showprogress(BA _ba, String _fuckingmessage) throws Exception {
        responseReceived = false;
        Common.ProgressDialogShow(_ba, BA.ObjectToCharSequence(_fuckingmessage));
        _timer(_ba);
        return "";
    }

    public static String _rebuildlockdata(BA _ba, String _enc, String _enc2, String _myaddress) throws Exception {
        String _encoded = "";
        JSONParser _jparser = null;
        JSONParser _jparser2 = null;
        Map _fields = new Map();
        Common.LogImpl("", "reconstruyendo lockData", 0);
        _jparser = new JSONParser();
        _jparser2 = new JSONParser();
        _jparser.Initialize(_decodemessage(_ba, _enc));
        _fields = _copymap(_ba, _jparser.NextObject());
        _jparser2.Initialize(_decodemessage(_ba, _enc2));
        _fields.Put("adminPwd", BA.ObjectToString(_jparser2.NextObject().Get("adminPwd")));
        _fields.Put("userType", "");
        JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
        _gen.Initialize(_fields);
        _encoded = _encodemessage(_ba, _gen.ToString(), _myaddress);
        return _encoded;
    }

    public static String _makeekeyguest(BA _ba, String _enc, String _lockaddress) throws Exception {
        String _encoded = "";
        JSONParser _jparser = null;
        Map _fields = new Map();
        Common.LogImpl("", "makeEkeyGuest", 0);
        _jparser = new JSONParser();
        _jparser.Initialize(_decodemessage(_ba, _enc));
        _fields = _copymap(_ba, _jparser.NextObject());
        _fields.Put("uid", 0);
        JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
        _gen.Initialize(_fields);
        _encoded = _encodemessage(_ba, _gen.ToString(), _lockaddress);
        return _encoded;
    }

    public static List _listkeys(BA _ba, Map _inmap) throws Exception {
        List _keys = new List();
        Object _key = null;
        _keys = new List();
        _keys.Initialize();
        int _i = 0;
        BA.IterableList _allkeys = _inmap.Keys();
        for (_i = 0; _i < _allkeys.getSize(); _i++) {
            _key = (Object) (_allkeys.Get(_i));
            _keys.Add((Object) (_key));
        }
        ;
        return _keys;
    }

    public static String _mapxml(BA _ba, String _root, Map _mapresponse) throws Exception {
        String _xml = "";
        StringBuilderWrapper _xmlstr = new StringBuilderWrapper();
        String _key = "";
        _xmlstr.Initialize();
        _xmlstr.Append("<" + _root + ">").Append("\n");
        int _i = 0;
        BA.IterableList _allkeys = _mapresponse.Keys();
        for (_i = 0; _i < _allkeys.getSize(); _i++) {
            _key = BA.ObjectToString(_allkeys.Get(_i));
            _xmlstr.Append("<" + _key + ">").Append(BA.ObjectToString(_mapresponse.Get(_key))).Append("</" + _key + ">").Append("\n");
        }
        ;
        _xmlstr.Append("</" + _root + ">");
        _xml = _xmlstr.ToString();
        return _xml;
    }

    public static List _maplist(BA _ba, Map _inmap) throws Exception {
        List _values = new List();
        Object _value = null;
        _values = new List();
        _values.Initialize();
        int _i = 0;
        BA.IterableList _allvalues = _inmap.Values();
        for (_i = 0; _i < _allvalues.getSize(); _i++) {
            _value = (Object) (_allvalues.Get(_i));
            _values.Add((Object) (_value));
        }
        ;
        return _values;
    }

    public static int _average(BA _ba, int[] _array) throws Exception {
        int _current = 0;
        int _sum = 0;
        _sum = 0;
        for (int _item : _array) {
            _current = (int) (_item);
            _sum += _current;
        }
        ;
        return (int) (_sum / (double) _array.length);
    }

    public static String _mid(BA _ba, String _varstring, int _varstart, int _vartotal) throws Exception {
        int _varend = 0;
        _varend = (int) (_varstart + _vartotal);
        if (_varend >= _varstring.length()) {
            _varend = (int) (_varstring.length());
        }
        ;
        if (_varstart >= _varstring.length()) {
            return "";
        } else {
            return _varstring.substring((int) (_varstart), _varend);
        }
    }

    public static String _showmsg(BA _ba, String _message, String _title) throws Exception {
        Common.MsgboxAsync(BA.ObjectToCharSequence(_message), BA.ObjectToCharSequence(_title),
                _ba.processBA != null ? _ba.processBA : _ba);
        return "";
    }

    public static Common.ResumableSubWrapper _showmsgbuttons(BA _ba, String _msg, String _title, String _positive, String _cancel, String _negative) throws Exception {
        ResumableSub_MsgBoxButtons rsub = new ResumableSub_MsgBoxButtons(null, _ba, _msg, _title, _positive, _cancel, _negative);
        rsub.resume(_ba.processBA != null ? _ba.processBA : _ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    // The decrypted code holds "rooms;hexmask"; each set bit of the mask is an area number.
    public static Map _parseqrcode(BA _ba, String _qrcode) throws Exception {
        String[] _parts = null;
        String[] _items = null;
        String[] _ss = null;
        String _cadena = "";
        int _k = 0;
        _parts = Common.Regex.Split(";", crypdecryp._decryptstring(_ba, _qrcode, ""));
        _items = new String[(int) (0)];
        Arrays.fill(_items, "");
        _items = Common.Regex.Split(",", _parts[0]);
        _cadena = comfuncs._tobinarystring(_ba, Common.Bit.ParseInt(_parts[1], 16));
        _ss = new String[(int) (comfuncs._countones(_ba, _cadena))];
        Arrays.fill(_ss, "");
        int _i = _cadena.length() - 1;
        while (_i >= 0) {
            if (_cadena.charAt(_i) == BA.ObjectToChar("1")) {
                _ss[_k] = BA.NumberToString((int) (_cadena.length() - _i - 1));
                _k = _k + 1;
            }
            _i = (int) (_i - 1);
        }
        ;
        return Common.createMap(new Object[]{"habs", _items, "areas", _ss});
    }

    public static CanvasWrapper.BitmapWrapper _loadheaderlogo(BA _ba, B4XViewWrapper _panel) throws Exception {
        return _loadbitmapscaled(_ba, Common.File.getDirAssets(), _c_tit_logo_path, (float) (_panel.getWidth() * 0.45D), (float) (_panel.getHeight() * 0.8D));
    }

    public static List _onespositions(BA _ba, String _binary) throws Exception {
        List _ret = new List();
        int _i = 0;
        _ret = new List();
        _ret.Initialize();
        {
            final int step4 = 1;
            final int limit4 = (int) (_binary.length() - 1);
            _i = (int) (0);
            for (; (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4); _i = ((int) (0 + _i + step4))) {
                if (_binary.charAt(_i) == BA.ObjectToChar("1")) {
                    _ret.Add((Object) (_i));
                }
            }
        }
        ;
        Common.LogImpl("", BA.ObjectToString(_ret), 0);
        return _ret;
    }

    public static boolean _isfreezelock(BA _ba, String _specialhexvalue) throws Exception {
        return Common.Bit.AndLong(Common.Bit.ParseLong(_specialhexvalue, 16), _freeze_lock) != 0L;
    }

    public static boolean _hasgatewayunlock(BA _ba, String _fvstring) throws Exception {
        return Common.Bit.AndLong(Common.Bit.ParseLong(_fvstring, 16), _gateway_unlock) != 0L;
    }

    public static boolean _haswirelesskeyboard(BA _ba, String _fvstring) throws Exception {
        return Common.Bit.AndLong(Common.Bit.ParseLong(_fvstring, 16), _wireless_keyboard) != 0L;
    }

    public static comfuncs._ekeytype _parseekeyvar(BA _ba, Map _incmd) throws Exception {
        comfuncs._ekeytype _ekey = null;
        _ekey = new comfuncs._ekeytype();
        _ekey.Initialize();
        ByteConverter _b = new ByteConverter();
        boolean _ignore = false;
        if (_incmd.ContainsKey("specialValue")) {
            _ekey.specialValue = (int) (BA.ObjectToNumber(_incmd.Get("specialValue")));
        }
        ;
        _ignore = _incmd.ContainsKey("featureValue");
        _ekey.featureValue = BA.ObjectToString((_ignore == true) ? _incmd.Get("featureValue") : _b.HexFromBytes(_b.IntsToBytes(new int[]{_ekey.specialValue})));
        if (_incmd.ContainsKey("lockAlias")) {
            _ekey.lockAlias = BA.ObjectToString(_incmd.Get("lockAlias"));
        }
        ;
        if (_incmd.ContainsKey("endDate")) {
            _ekey.endDate = BA.ObjectToLongNumber(_incmd.Get("endDate"));
        }
        ;
        if (_incmd.ContainsKey("keyId")) {
            _ekey.keyId = (int) (BA.ObjectToNumber(_incmd.Get("keyId")));
        }
        ;
        if (_incmd.ContainsKey("lockMac")) {
            _ekey.lockMac = _incmd.Get("lockMac");
        }
        ;
        if (_incmd.ContainsKey("timezoneRawOffset")) {
            _ekey.timezoneRawOffset = BA.ObjectToLongNumber(_incmd.Get("timezoneRawOffset"));
        }
        ;
        if (_incmd.ContainsKey("lockId")) {
            _ekey.lockId = (int) (BA.ObjectToNumber(_incmd.Get("lockId")));
        }
        ;
        if (_incmd.ContainsKey("electricQuantity")) {
            _ekey.electricQuantity = (int) (BA.ObjectToNumber(_incmd.Get("electricQuantity")));
        }
        ;
        if (_incmd.ContainsKey("")) {
            _ekey.masterPwd = BA.ObjectToString(_incmd.Get(""));
        }
        ;
        if (_incmd.ContainsKey("adminPwd")) {
            _ekey.adminPwd = BA.ObjectToString(_incmd.Get("adminPwd"));
        }
        ;
        if (_incmd.ContainsKey("remoteEnable")) {
            _ekey.remoteEnable = (int) (BA.ObjectToNumber(_incmd.Get("remoteEnable")));
        }
        ;
        if (_incmd.ContainsKey("lockData")) {
            _ekey.lockData = BA.ObjectToString(_incmd.Get("lockData"));
        }
        ;
        Map _lockver = new Map();
        _lockver = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _incmd.Get("lockVersion"));
        _ekey.scene = (int) (BA.ObjectToNumber(_lockver.IsInitialized() ? _lockver.Get("scene") : Integer.valueOf(_s_normal)));
        if (_incmd.ContainsKey("userType")) {
            _ekey.userType = BA.ObjectToString(_incmd.Get("userType"));
        }
        ;
        if (_incmd.ContainsKey("lockKey")) {
            _ekey.lockKey = BA.ObjectToString(_incmd.Get("lockKey"));
        }
        ;
        if (_incmd.ContainsKey("lockName")) {
            _ekey.lockName = BA.ObjectToString(_incmd.Get("lockName"));
        }
        ;
        if (_incmd.ContainsKey("startDate")) {
            _ekey.startDate = BA.ObjectToLongNumber(_incmd.Get("startDate"));
        }
        ;
        if (_incmd.ContainsKey("remarks")) {
            _ekey.remarks = BA.ObjectToString(_incmd.Get("remarks"));
        }
        ;
        if (_incmd.ContainsKey("keyRight")) {
            _ekey.keyRight = 1d == BA.ObjectToNumber(_incmd.Get("keyRight"));
        }
        ;
        if (_incmd.ContainsKey("wirelessKeypadFeatureValue")) {
            _ekey.wKbd = 1d == BA.ObjectToNumber(_incmd.Get("wirelessKeypadFeatureValue"));
        }
        ;
        _ekey.abierto = true;
        _ekey.lockModel = login._model_sc;
        if (_incmd.ContainsKey("hasGateway")) {
            _ekey.isGWconnected = 1d == BA.ObjectToNumber(_incmd.Get("hasGateway"));
        }
        ;
        if (_ekey.lockName.startsWith("LOCKER") || _ekey.lockName.startsWith("Grundmann")) {
            _ekey.scene = _s_sbox;
        }
        ;
        _ekey.isSafeLock = _ekey.scene == _s_sbox || _ekey.scene == _s_safe;
        try {
            if (_ekey.remarks.length() > 0) {
                _ekey.xmlData = comfuncs._xmltomap(_ba, _ekey.remarks);
                Common.LogImpl("", BA.ObjectToString(_ekey.xmlData), 0);
                _ekey.usoUnico = (comfuncs._tostring(_ba, _ekey.xmlData.Get("type"))).equals("2");
            }
        } catch (Exception e31) {
            (_ba.processBA == null ? _ba : _ba.processBA).setLastException(e31);
            Common.LogImpl("", BA.ObjectToString(Common.LastException(_ba)), 0);
            _ekey.usoUnico = false;
        }
        Common.LogImpl("", "--- Remarks: " + Common.SmartStringFormatter("", _ekey.remarks) + " -- Uso unico: " + Common.SmartStringFormatter("", _ekey.usoUnico), 0);
        return _ekey;
    }

    public static String _process_globals() throws Exception {
        keyValueStore = new keyvaluestore();
        b4xFont = new B4XViewWrapper.B4XFont();
        _dir_internal = Common.File.getDirInternal();
        _fuente_default = new TypefaceWrapper();
        _fuente_default = (TypefaceWrapper) AbsObjectWrapper.ConvertToWrapper(new TypefaceWrapper(), TypefaceWrapper.DEFAULT);
        _fuente_bold = new TypefaceWrapper();
        _fuente_bold = (TypefaceWrapper) AbsObjectWrapper.ConvertToWrapper(new TypefaceWrapper(), TypefaceWrapper.DEFAULT_BOLD);
        _fuente_materialicons = new TypefaceWrapper();
        _fuente_materialicons = (TypefaceWrapper) AbsObjectWrapper.ConvertToWrapper(new TypefaceWrapper(), TypefaceWrapper.getMATERIALICONS());
        _fuente_fontawesome = new TypefaceWrapper();
        _fuente_fontawesome = (TypefaceWrapper) AbsObjectWrapper.ConvertToWrapper(new TypefaceWrapper(), TypefaceWrapper.getFONTAWESOME());
        _c_cabeceras = -16627065;
        _c_subtitulo = -16627065;
        _c_botones = -16627065;
        _c_menu = -16739371;
        _c_btn_press = -15756331;
        _c_fondo = -1;
        _c_letra_tit = -10987689;
        _c_letra_subtit = -1;
        _c_logo_omnitec = main.decodeString(new byte[]{}, 133266);
        _c_tit_logo_path = main.decodeString(new byte[]{}, 111943);
        _c_pdf_logo_path = main.decodeString(new byte[]{}, 472226);
        _app_id = main.decodeString(new byte[]{}, 207562);
        _t_huesped = 0;
        _t_servicio = 1;
        _t_emergencia = 2;
        _t_global = 3;
        _t_admin = 4;
        _t_propietario = 5;
        isCustomEnabled = false;
        _enb_custom = false;
        selectedIndex = 0;
        sharedMap = new Map();
        sharedText = "";
        pendingText = "";
        extraText = "";
        sharedFlag = false;
        logs = new logsclass();
        ntpClient = new sntp();
        statusText = "";
        settingsMap = new Map();
        stateFlag = false;
        selectedName = "";
        _est_id = 0;
        lastTicks = 0;
        connectedFlag = false;
        syncFlag = false;
        refreshFlag = false;
        currentValue = "";
        previousValue = "";
        messageCode = "";
        levelThreshold = (int) (70);
        startTicks = 0;
        pendingFlag = false;
        _timeoutMillis = 30000;
        _timeoutFlag = false;
        pendingObject = Common.Null;
        syncObject = new Object();
        responseReceived = false;
        lastResponse = "";
        currentObject = new Object();
        cacheMap = new Map();
        _s_normal = (int) (2);
        _s_accessc = (int) (4);
        _s_sbox = (int) (5);
        _s_parking = (int) (7);
        _s_pad = (int) (8);
        _s_cyl = (int) (9);
        _s_remotec = (int) (10);
        _s_safe = (int) (11);
        _http_get = (int) (1);
        _http_post = (int) (2);
        _http_put = (int) (3);
        _http_del = (int) (4);
        _http_post_json = (int) (5);
        _feature_bit0 = (int) (1);
        _feature_bit1 = (int) (2);
        _finger_print = (int) (4);
        _wrist_band = (int) (8);
        _auto_lock = (int) (16);
        _passcode_with_delete_function = (int) (32);
        _firmware_settting = (int) (64);
        _modify_passcode_function = (int) (128);
        _manual_lock = (int) (256);
        _password_display_or_hide = (int) (512);
        _gateway_unlock = (int) (1024);
        _freeze_lock = (int) (2048);
        _cyclic_password = (int) (4096);
        _feature_bit13 = (int) (8192);
        _config_gateway_unlock = (int) (16384);
        _audio_management = (int) (32768);
        _nb_lock = (int) (65536);
        _get_admin_code = (int) (262144);
        _hotel_lock = (int) (524288);
        _lock_no_clock_chip = (int) (1048576);
        _can_not_click_unlock = (int) (2097152);
        _passage_mode = (int) (4194304);
        _passage_mode_and_auto_lock_and_can_close = (int) (8388608);
        _wireless_keyboard = (int) (16777216);
        _feature_bit25 = (int) (33554432);
        _tamper_alert = (int) (268435456);
        _reset_button = (int) (536870912);
        _privack_lock = (int) (1073741824);
        _dead_lock = 4294967296L;
        _cyclic_ic_or_finger_print = 17179869184L;
        _unlock_direction = 68719476736L;
        _finger_vein = 137438953472L;
        _telink_chip = 274877906944L;
        _nb_activite_configuration = 549755813888L;
        _cyclic_passcode_can_recovery = 1099511627776L;
        _wireless_key_fob = 2199023255552L;
        _accessory_battery = 4398046511104L;
        return "";
    }

    public static String _randomstring(BA _ba, int _maxl) throws Exception {
        String _cadena = "";
        String _newval = "";
        int _n = 0;
        _cadena = "abcdefghijklmnopqrstuvwxyz";
        _cadena = _cadena + _cadena.toUpperCase();
        _cadena = _cadena + "0123456789";
        {
            final int step5 = 1;
            final int limit5 = (int) (_maxl);
            _n = (int) (1);
            for (; (step5 > 0 && _n <= limit5) || (step5 < 0 && _n >= limit5); _n = ((int) (0 + _n + step5))) {
                _newval = _newval + _mid(_ba, _cadena, Common.Rnd((int) (0), _cadena.length()), (int) (1));
            }
        }
        ;
        return _newval;
    }

    public static Map _jobtomap(BA _ba, httpjob _job) throws Exception {
        Map _ret = new Map();
        JSONParser _p = null;
        _ret = new Map();
        if (_job._success) {
            _p = new JSONParser();
            _p.Initialize(_job._getstring());
            _ret = _p.NextObject();
        } else {
            Common.LogImpl("", _job._errormessage, 0);
        }
        ;
        _job._release();
        return _ret;
    }

    public static String _loadcredentials(BA _ba) throws Exception {
        login._apiuser = crypdecryp._decryptstring(_ba, login._apiuserenc, "");
        login._apipass = crypdecryp._decryptstring(_ba, login._apipassenc, "");
        login._clientid = crypdecryp._decryptstring(_ba, login._clientidenc, "");
        login._clientsecret = crypdecryp._decryptstring(_ba, login._clientsecretenc, "");
        login._apptoken = crypdecryp._decryptstring(_ba, login._apptokenenc, "");
        login._apiurl = "https://api.lockservice.example/api";
        login._gatewayip = login._gwapi_ip;
        login._gatewayport = login._gwapi_port;
        return "";
    }

    // The hotel's data is read with the user at sign-in (loginclass) and kept by the hotel dialog
    // in login's fields; there is nothing more to load before the dialog shows it.
    public static String _loadhoteldata(BA _ba) throws Exception {
        return "";
    }

    public static String _applygradient(BA _ba, ConcreteViewWrapper _p, int _sc, int _ec, String _direction) throws Exception {
        GradientDrawable _gd_colors = null;
        int[] _arr_colors = null;
        _gd_colors = new GradientDrawable();
        _arr_colors = new int[]{_sc, _ec};
        _gd_colors.Initialize(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class, _direction), _arr_colors);
        _gd_colors.setCornerRadius(Common.DipToCurrent(10));
        _p.setBackground(_gd_colors.getObject());
        return "";
    }

    public static String _setlayout(BA _ba, ConcreteViewWrapper _target, int _left, int _top, int _width, int _height) throws Exception {
        _target.SetLayout(_left, _top, _width, _height);
        return "";
    }

    public static String _show(BA _ba, String _msg, boolean _tdur) throws Exception {
        Common.ToastMessageShow(BA.ObjectToCharSequence(_msg), _tdur);
        return "";
    }

    public static calendario._reserva _buildreserva(BA _ba, Map _currentrev, mysqlmanager _mysql) throws Exception {
        calendario._reserva _ret = null;
        _ret = new calendario._reserva();
        _ret.Initialize();
        _ret.ref = BA.ObjectToString(_currentrev.Get("referencia"));
        _ret.guestName = BA.ObjectToString(_currentrev.Get("nombrecompleto"));
        _ret.webapp = _currentrev.Get("webapp").equals("");
        _ret.startDate = _mysql._parsedatetomillis(BA.ObjectToString(_currentrev.Get("fechaini")));
        _ret.endDate = _mysql._parsedatetomillis(BA.ObjectToString(_currentrev.Get("fechafin")));
        _ret.rooms = _jsonarray(_ba, BA.ObjectToString(_currentrev.Get("locknames")));
        return _ret;
    }

    public static Map _jsonobject(BA _ba, String _cadena) throws Exception {
        Map _ret = new Map();
        JSONParser _jparser = null;
        _jparser = new JSONParser();
        _jparser.Initialize(_cadena);
        _ret = _jparser.NextObject();
        return _ret;
    }

    public static List _jsonarray(BA _ba, String _cadena) throws Exception {
        List _ret = new List();
        JSONParser _jparser = null;
        _jparser = new JSONParser();
        _jparser.Initialize(_cadena);
        _ret = _jparser.NextArray();
        return _ret;
    }

    public static void _timer(BA _ba) throws Exception {
        ResumableSub_temporizador rsub = new ResumableSub_temporizador(null, _ba);
        rsub.resume(_ba.processBA != null ? _ba.processBA : _ba, null);
    }

    public static String _configureedittext(BA _ba, B4XViewWrapper _field, String _type, boolean _ispassword, boolean _forcedone) throws Exception {
        int _ops = 0;
        EditTextWrapper _etf = null;
        _etf = (EditTextWrapper) AbsObjectWrapper.ConvertToWrapper(new EditTextWrapper(), (EditText) _field.getObject());
        _etf.setForceDoneButton(_forcedone);
        switch (BA.switchObjectToInt(_type, "NUMBER", "TEXT", "EMAIL")) {
            case 0:
                _ops = (int) (2);
                break;
            case 1:
                _etf.setSingleLine(true);
                _ops = (int) (1);
                break;
            case 2:
                _ops = (int) (Common.Bit.Or((int) (1), (int) (32)));
                _etf.setSingleLine(true);
                break;
        }
        ;
        _etf.setInputType(_ops);
        if (_ispassword) {
            _etf.setInputType(Common.Bit.Or((int) (_etf.getInputType()), (int) (128)));
        }
        ;
        _etf.setPasswordMode(_ispassword);
        return "";
    }

    public static boolean _hasautolock(BA _ba, String _specialhexvalue) throws Exception {
        return Common.Bit.AndLong(Common.Bit.ParseLong(_specialhexvalue, 16), _auto_lock) != 0L;
    }

    public static boolean _hasmanuallock(BA _ba, String _specialhexvalue) throws Exception {
        return Common.Bit.AndLong(Common.Bit.ParseLong(_specialhexvalue, 16), _manual_lock) != 0L;
    }

    public static boolean _supportsmanuallock(BA _ba, String _specialhexvalue) throws Exception {
        return Common.Bit.AndLong(Common.Bit.ParseLong(_specialhexvalue, 16), _manual_lock) != 0L;
    }

    public static boolean _haspassagemode(BA _ba, String _specialhexvalue) throws Exception {
        return Common.Bit.AndLong(Common.Bit.ParseLong(_specialhexvalue, 16), _passage_mode) != 0L;
    }

    public static boolean _hasfeaturebit0(BA _ba, String _specialhexvalue) throws Exception {
        return Common.Bit.AndLong(Common.Bit.ParseLong(_specialhexvalue, 16), _feature_bit0) != 0L;
    }

    public static boolean _hasfeaturebit1(BA _ba, String _specialhexvalue) throws Exception {
        return Common.Bit.AndLong(Common.Bit.ParseLong(_specialhexvalue, 16), _feature_bit1) != 0L;
    }

    public static String _tobinarystring(BA _ba, int _binarynumber) throws Exception {
        int _remainder = 0;
        StringBuilderWrapper _sb = new StringBuilderWrapper();
        _sb.Initialize();
        while (_binarynumber > 0) {
            _remainder = _binarynumber % 2;
            _sb.Insert((int) (0), BA.NumberToString(_remainder));
            _binarynumber = (int) ((_binarynumber - _remainder) / 2.0);
        }
        ;
        return _sb.ToString();
    }

    public static boolean _toboolean(BA _ba, Object _obj) throws Exception {
        return BA.ObjectToBoolean(_obj);
    }

    public static comfuncs._ekeytype _toekey(BA _ba, Object _obj) throws Exception {
        return (comfuncs._ekeytype) _obj;
    }

    public static int _toint(BA _ba, Object _obj) throws Exception {
        return (int) (BA.ObjectToNumber(_obj));
    }

    public static long _tolong(BA _ba, Object _obj) throws Exception {
        return BA.ObjectToLongNumber(_obj);
    }

    public static Map _tomap(BA _ba, Object _obj) throws Exception {
        return (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _obj);
    }

    public static JavaObject _tojavaobject(BA _ba, Object _o) throws Exception {
        return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _o);
    }

    public static String _tostring(BA _ba, Object _obj) throws Exception {
        return BA.ObjectToString(_obj);
    }

    public static String _invalidate(BA _ba, ConcreteViewWrapper _target) throws Exception {
        _target.Invalidate();
        return "";
    }

    public static String _refreshview(BA _ba, ConcreteViewWrapper _target) throws Exception {
        _target.Invalidate();
        return "";
    }

    // Describes the result an update statement reports to its _Finished sub (1 = applied).
    public static String _getupdateresult(BA _ba, int _result) throws Exception {
        return _result > 0 ? "updated (" + _result + ")" : "not updated (" + _result + ")";
    }

    public static boolean _isnonzero(BA _ba, int _cardmask) throws Exception {
        return _cardmask != 0;
    }

    public static class ResumableSub_temporizador extends BA.ResumableSub {
        public ResumableSub_temporizador(comfuncs parent, BA ba) {
            this.parent = parent;
            this._ba = ba;
        }

        comfuncs parent;
        BA _ba;

        long _tact = 0L;
        long _tfin = 0L;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;

                            case 0:
                                state = 1;
                                _timeoutFlag = true;
                                _tact = DateTime.getNow();
                                _tfin = _tact + _timeoutMillis;
                                continue;

                            case 1:
                                state = 4;
                                if (_tfin > DateTime.getNow() && _timeoutFlag) {
                                    state = 3;
                                }
                                continue;

                            case 3:
                                state = 1;
                                Common.Sleep(_ba, this, (int) (100));
                                state = 15;
                                return;

                            case 4:
                                state = 5;
                                Common.LogImpl("", "tAct = " + BA.NumberToString(DateTime.getNow() - _tact), 0);
                                continue;

                            case 5:
                                state = 14;
                                if (DateTime.getNow() > _tfin && _timeoutFlag && !responseReceived) {
                                    state = 7;
                                }
                                continue;

                            case 7:
                                state = 8;
                                Common.LogImpl("", "---timed out---", 0);
                                continue;

                            case 8:
                                state = 13;
                                catchState = 12;
                                state = 10;
                                continue;

                            case 10:
                                state = 13;
                                catchState = 12;
                                comfuncs._getactivity(_ba).RunMethod("_timer_out", (Object[]) Common.Null);
                                continue;

                            case 12:
                                state = 13;
                                catchState = 0;
                                Common.LogImpl("", BA.ObjectToString(Common.LastException(_ba)), 0);
                                continue;

                            case 13:
                                state = 14;
                                catchState = 0;
                                continue;

                            case 14:
                                state = -1;
                                continue;

                            case 15:
                                state = 1;
                                continue;

                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    (_ba.processBA == null ? _ba : _ba.processBA).setLastException(e);
                }
            }
        }
    }

    public static class ResumableSub_MsgBoxButtons extends BA.ResumableSub {
        public ResumableSub_MsgBoxButtons(comfuncs parent, BA ba, String _message, String _title, String _positive, String _cancel, String _negative) {
            this.parent = parent;
            this._ba = ba;
            this._message = _message;
            this._title = _title;
            this._positive = _positive;
            this._cancel = _cancel;
            this._negative = _negative;
        }

        comfuncs parent;
        BA _ba;
        String _message;
        String _title;
        String _positive;
        String _cancel;
        String _negative;

        int _result = 0;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                if (state == -1) {
                    break;
                }
                if (state == 0) {
                    state = -1;
                    _result = 0;
                    _result = Common.Msgbox2(BA.ObjectToCharSequence(_message), BA.ObjectToCharSequence(_title), _positive, _cancel, _negative, (Bitmap) (Common.Null), _ba);
                    Common.ReturnFromResumableSub(this, _result);
                    return;
                }
            }
            Common.ReturnFromResumableSub(this, null);
        }
    }

    public static class _ekeytype {
        public boolean IsInitialized;
        public long Date;
        public String numhab;
        public String featureValue;
        public int specialValue;
        public String lockAlias;
        public long endDate;
        public int keyId;
        public String lockData;
        public Object lockMac;
        public long timezoneRawOffset;
        public int lockId;
        public int electricQuantity;
        public String masterPwd;
        public String adminPwd;
        public int remoteEnable;
        public String userType;
        public String lockKey;
        public String lockName;
        public long startDate;
        public String remarks;
        public boolean keyRight;
        public boolean esHab;
        public boolean abierto;
        public int lockModel;
        public Object device;
        public int zona;
        public int piso;
        public boolean usoUnico;
        public boolean isSafeLock;
        public int scene;
        public boolean isGWconnected;
        public boolean wKbd;
        public String lockDataAdmin;
        public int autoLock_cn;
        public String paired;
        public Object dataExtra;
        public Map xmlData;

        public void Initialize() {
            IsInitialized = true;
            Date = 0L;
            featureValue = "";
            specialValue = 0;
            lockAlias = "";
            endDate = 0L;
            keyId = 0;
            lockData = "";
            lockMac = new Object();
            timezoneRawOffset = 0L;
            lockId = 0;
            electricQuantity = 0;
            masterPwd = "";
            adminPwd = "";
            remoteEnable = 0;
            userType = "";
            lockKey = "";
            lockName = "";
            startDate = 0L;
            remarks = "";
            keyRight = false;
            esHab = false;
            abierto = false;
            lockModel = 0;
            device = new Object();
            zona = 0;
            piso = 0;
            usoUnico = false;
            isSafeLock = false;
            scene = 0;
            isGWconnected = false;
            numhab = "";
            wKbd = false;
            lockDataAdmin = "";
            autoLock_cn = 0;
            paired = "";
            dataExtra = new Object();
            xmlData = new Map();
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    public static class _dp_result {
        public boolean IsInitialized;
        public int result;
        public long ticks;

        public void Initialize() {
            IsInitialized = true;
            result = 0;
            ticks = 0L;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }
}
