// Stand-in for the B4X library class ContactsUtils (compiled by B4A into the app's package): reads the
// device contacts and their phone numbers through Android's ContactsContract.
package com.welvivex.dlock;

import android.database.Cursor;
import android.provider.ContactsContract;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class contactsutils extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    public Common __c = null;

    public static class _cucontact {
        public boolean IsInitialized;
        public String DisplayName;
        public long Id;

        public void Initialize() {
            IsInitialized = true;
            DisplayName = "";
            Id = 0L;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    public static class _cuphone {
        public boolean IsInitialized;
        public String Number;

        public void Initialize() {
            IsInitialized = true;
            Number = "";
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.contactsutils");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        return "";
    }

    public String _initialize(BA _ba, Object _callback) throws Exception {
        innerInitialize(_ba);
        return "";
    }

    /** All contacts (only those in visible groups when asked) as a List of _cucontact. */
    public List _findallcontacts(boolean _visibleonly) throws Exception {
        List res = new List();
        res.Initialize();
        try (Cursor c = ba.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                _visibleonly ? ContactsContract.Contacts.IN_VISIBLE_GROUP + " = 1" : null, null, null)) {
            while (c != null && c.moveToNext()) {
                _cucontact ct = new _cucontact();
                ct.Initialize();
                ct.Id = c.getLong(0);
                ct.DisplayName = c.isNull(1) ? "" : c.getString(1);
                res.Add(ct);
            }
        }
        return res;
    }

    /** Every phone number: a Map from contact Id to a java.util.List of _cuphone. */
    @SuppressWarnings("unchecked")
    public Map _getallphones() throws Exception {
        Map res = new Map();
        res.Initialize();
        try (Cursor c = ba.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null)) {
            while (c != null && c.moveToNext()) {
                _cuphone ph = new _cuphone();
                ph.Initialize();
                ph.Number = c.isNull(1) ? "" : c.getString(1);
                Object id = c.getLong(0);
                if (!res.ContainsKey(id)) {
                    res.Put(id, new ArrayList<Object>());
                }
                ((java.util.List<Object>) res.Get(id)).add(ph);
            }
        }
        return res;
    }

    @Override
    public Object callSub(String method, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
