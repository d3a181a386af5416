/*
 * Provides an empty process-globals routine and the reservation record _reserva. Its Initialize
 * must run before its fields or its rooms list are used, and toString renders the record through
 * BA.TypeToString.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

/**
 * Activity module of the app that is not a screen in this build: only what other modules reach,
 * plus the reservation type that comfuncs._buildreserva fills.
 */
public class calendario {
    public static calendario mostCurrent;

    public static String _process_globals() throws Exception {
        return "";
    }

    public static class _reserva {
        public boolean IsInitialized;
        public String ref;
        public String guestName;
        public boolean webapp;
        public long startDate;
        public long endDate;
        public List rooms;

        /**
         * Resets every field to empty, false or zero and replaces rooms with a new List object, so
         * calling it again drops any earlier data.
         */
        public void Initialize() {
            IsInitialized = true;
            ref = "";
            guestName = "";
            webapp = false;
            startDate = 0L;
            endDate = 0L;
            rooms = new List();
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }
}
