/*
 * UI-level tests for the login screen's COVID report and for comdiags' hotel configuration and
 * master passcode dialogs, run against AppDriver's servers and database. Helpers walk the shown
 * view tree to find views by class or exact text, click them and idle the looper. inDialog narrows
 * the search to the last child of the activity root, where a dialog sits. waitFor subscribes to a
 * resumable sub so its result lands in a one-element array, and tests poll that array or the
 * database with until. Rows the tests insert are removed after the class.
 */
package com.welvivex.dlock;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The COVID report from the login screen, the hotel configuration and master passcode dialogs of comdiags. */
@RunWith(RobolectricTestRunner.class)
public class HotelDialogsTest {
    /**
     * Row id shared by the COVID tests and the cleanup in stop().
     */
    static final int HOTEL = 960601;

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stop() throws Exception {
        AppDriver.stopServers();
        // Removes the hotel row and the establishment rows whose e-mail has the domain these tests
        // use, so reruns start from the same data.
        AppDriver.sql("DELETE FROM hoteles WHERE id = " + HOTEL);
        AppDriver.sql("DELETE FROM establecimientos WHERE hemail LIKE '%@issue-six.org'");
    }

    /** Runs the queue until the condition holds (database work comes back from a worker thread). */
    static void until(java.util.function.BooleanSupplier ok) {
        // Gives up after 100 passes even when the condition is still false; the assertion that
        // follows then fails with the actual value.
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) AppDriver.idle();
    }

    /**
     * Depth-first, so the list is in layout order and index 0 is the first field. Only shown views
     * are added. isShown also checks ancestors, so children of hidden groups are never added,
     * although the walk still visits them.
     */
    static <T extends View> ArrayList<T> find(View v, Class<T> cls, ArrayList<T> out) {
        if (cls.isInstance(v) && v.isShown()) out.add(cls.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), cls, out);
        return out;
    }

    static <T extends View> ArrayList<T> all(Class<T> cls) {
        // Starts at the decor view, so it covers everything in the top activity's window, dialogs
        // added to the activity included.
        return find(AppDriver.top().getWindow().getDecorView(), cls, new ArrayList<>());
    }

    /** The views of the dialog shown over the screen (the last view added to the activity). */
    static <T extends View> ArrayList<T> inDialog(Class<T> cls) {
        // Relies on the open dialog being the activity root's last child; with no dialog open,
        // this searches the screen's own last view instead.
        ViewGroup screen = (ViewGroup) login.mostCurrent._activity.getObject();
        return find(screen.getChildAt(screen.getChildCount() - 1), cls, new ArrayList<>());
    }

    static TextView text(String s) {
        // Exact, whole-text match; the first shown match wins, and the result is null when nothing
        // matches.
        for (TextView t : all(TextView.class)) if (t.getText().toString().equals(s)) return t;
        return null;
    }

    static void click(String s) {
        TextView t = text(s);
        // On failure, the message lists the texts on screen to show what was there instead.
        assertNotNull(s + " not in " + AppDriver.visibleTexts(), t);
        t.performClick();
        // Idling lets the work queued by the click handler run before the caller checks anything.
        AppDriver.idle();
    }

    /** Chooses a date on the date field (a button showing "-" until chosen) through its date picker. */
    static void pickDate(View field, long ticks) {
        field.performClick();
        // The click is expected to have opened a DatePickerDialog as the latest dialog; any other
        // dialog type fails the cast.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Breaks ticks into year, month and day in the default time zone. Calendar.MONTH and
        // DatePicker both count months from 0, so the month passes straight through.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ticks);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms the date, so the field's callback receives it.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** What a caller waiting for the resumable sub gets: Wait For (rs) Complete (result). */
    static Object[] waitFor(Common.ResumableSubWrapper rs) {
        // got[0] stays null until the sub completes; a completion with no values stores "done", so
        // callers can still tell it finished.
        Object[] got = new Object[1];
        // The "complete" event name is what B4X's Wait For (rs) Complete listens for.
        Common.WaitFor("complete", login.mostCurrent.activityBA, new BA.ResumableSub() {
            @Override
            public void resume(BA ba, Object[] args) { got[0] = args.length > 0 ? args[0] : "done"; }
        }, rs);
        return got;
    }

    static B4XViewWrapper screen() {
        // Wraps the activity root as a B4XView, the parent the comdiags dialogs are shown on.
        return (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), login.mostCurrent._activity.getObject());
    }

    @Test
    public void covidReportWritesEachStayAsXml() throws Exception {
        // On a rerun the existing row's positivo_covid is cleared, so the poll below can only
        // succeed on this run's write.
        AppDriver.sql("INSERT INTO hoteles (id) VALUES (" + HOTEL + ") ON DUPLICATE KEY UPDATE positivo_covid = NULL");
        Activity top = AppDriver.start(main.class, null);
        assertEquals(login.class, top.getClass());
        // the stays as the sign-in flow keeps them
        ArrayList<Object> stays = new ArrayList<>();
        LinkedHashMap<String, Object> stay = new LinkedHashMap<>();
        stay.put("hotel_id", HOTEL);
        stay.put("hotel", "L'Ancora");
        stays.add(stay);
        // Saved under "covidata", where the report reads the stays the user had.
        comfuncs.keyValueStore._put("covidata", stays);
        click("COVID report");
        assertTrue(AppDriver.visibleTexts().toString(), text("Infection information") != null);
        // Three days back, inside the 20-day window the report accepts.
        long day = comfuncs.ntpClient._gettoday() - 3 * 86400000L;
        pickDate(text("-"), day);
        // The acceptance checkbox is the first checkbox in the dialog.
        inDialog(CheckBox.class).get(0).setChecked(true);
        click("Validate");
        // A query that throws counts as not yet written, and polling continues.
        until(() -> { try { return AppDriver.one("SELECT positivo_covid FROM hoteles WHERE id = " + HOTEL) != null; } catch (Exception e) { return false; } });
        // The stay's entries appear in LinkedHashMap insertion order, followed by the chosen day
        // in milliseconds and the acceptance flag.
        assertEquals("<COVID-19>\n<hotel_id>" + HOTEL + "</hotel_id>\n<hotel>L'Ancora</hotel>\n<Dday>" + day + "</Dday>\n<acepto>true</acepto>\n</COVID-19>",
                AppDriver.one("SELECT positivo_covid FROM hoteles WHERE id = " + HOTEL));
        assertEquals("Your data has been sent successfully", ShadowToast.getTextOfLatestToast());
        // After a successful send the dialog closes, so its button is no longer shown.
        assertNull(text("Validate"));
    }

    @Test
    public void covidRulesRefuseDatesOutsideTwentyDaysAndNoAcceptance() throws Exception {
        AppDriver.start(main.class, null);
        click("COVID report");
        // The date button shows "-" until a date is chosen; its title is kept to check its colour
        // later.
        TextView date = text("-"), dateTitle = text("Date of the positive test");
        long today = comfuncs.ntpClient._gettoday();
        inDialog(CheckBox.class).get(0).setChecked(true);
        // Twenty-one days back and one day ahead are both refused, while twenty days back is
        // accepted further down, so the limit includes day 20.
        for (long day : new long[]{today - 21 * 86400000L, today + 86400000L}) {
            pickDate(date, day);
            click("Validate");
            // 0xFFFF0000 is opaque red; the refused field's title is marked with it.
            assertEquals(0xFFFF0000, dateTitle.getCurrentTextColor());
            assertEquals("La fecha debe estar dentro de un periodo de 20 días hasta hoy", ShadowToast.getTextOfLatestToast());
        }
        pickDate(date, today - 20 * 86400000L);
        // With the date now valid, unticking isolates the acceptance rule.
        inDialog(CheckBox.class).get(0).setChecked(false);
        click("Validate");
        assertEquals(0xFFFF0000, text("I agree to send this information to the hotels I stayed at").getCurrentTextColor());
        assertEquals("Debe aceptar las condiciones", ShadowToast.getTextOfLatestToast());
        // accepted, but no stays kept
        inDialog(CheckBox.class).get(0).setChecked(true);
        click("Validate");
        // Accepting with a valid date closes the dialog even though nothing is sent.
        assertNull(text("Validate"));
        assertEquals("You have not stayed in any hotel in the last 20 days", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the shown dialog fields in layout order; fields beyond the number of values keep their
     * current text.
     */
    static void type(String... values) {
        ArrayList<EditText> fields = inDialog(EditText.class);
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
    }

    @Test
    public void hotelConfigInsertsThenUpdates() throws Exception {
        AppDriver.start(main.class, null);
        login._adminid = 77;
        comdiags diags = new comdiags();
        diags._initialize(login.mostCurrent.activityBA);
        // First call passes true; per the assertions below, saving this form inserts a new row and
        // signs the hotel in.
        Object[] got = waitFor(diags._hotelconfig(screen(), true));
        AppDriver.idle();
        assertNotNull(text("Accommodation data"));
        // the buttons are placed at the right edge: OK last, Cancel before it
        View ok = text("OK"), cancel = text("Cancel");
        // OK's right edge equals its parent's width, and Cancel ends exactly where OK begins.
        assertEquals(((View) ok.getParent()).getWidth(), ok.getRight());
        assertEquals(ok.getLeft(), cancel.getRight());
        // The e-mail value has no "@", so validation refuses it.
        type("Hotel Six", "555 0606", "Main St 6", "six.example", "desk at issue-six.org");
        click("OK");
        // a wrong e-mail keeps the form open with its title marked
        assertEquals(0xFFFF0000, text("E-mail").getCurrentTextColor());
        type("Hotel Six", "555 0606", "Main St 6", "six.example", "desk@issue-six.org");
        click("OK");
        until(() -> got[0] != null);
        // The sub completes with true once the row is saved.
        assertEquals(true, got[0]);
        // AppDriver.one returns text, so the new id is compared as a String.
        assertEquals(AppDriver.one("SELECT id FROM establecimientos WHERE hemail = 'desk@issue-six.org'"), String.valueOf(login._hotel_id));
        assertEquals("Hotel Six", login._hotel_name);
        // later: the form shows the hotel's data and OK updates its row
        Object[] again = waitFor(diags._hotelconfig(screen(), false));
        AppDriver.idle();
        assertEquals("Hotel Six", inDialog(EditText.class).get(0).getText().toString());
        // Only the name changes; the other fields keep their prefilled values.
        type("Hotel Six B");
        click("OK");
        // The update finishes asynchronously, so the test polls the column rather than the
        // returned flag.
        until(() -> { try { return "Hotel Six B".equals(AppDriver.one("SELECT hname FROM establecimientos WHERE id = " + login._hotel_id)); } catch (Exception e) { return false; } });
        assertEquals(true, again[0]);
        assertEquals("Hotel Six B", AppDriver.one("SELECT hname FROM establecimientos WHERE id = " + login._hotel_id));
        // cancelled: false
        Object[] no = waitFor(diags._hotelconfig(screen(), false));
        AppDriver.idle();
        click("Cancel");
        // Cancel completes at once with false, so no polling is needed.
        assertEquals(false, no[0]);
    }

    @Test
    public void masterPasscodeDialogs() throws Exception {
        AppDriver.start(main.class, null);
        // The row gives the new master passcode a place to be stored, and its id becomes login's
        // current hotel.
        AppDriver.sql("INSERT INTO establecimientos (hname, hemail) VALUES ('Master', 'master@issue-six.org')");
        login._hotel_id = Integer.parseInt(AppDriver.one("SELECT id FROM establecimientos WHERE hemail = 'master@issue-six.org'"));
        comfuncs._masterpasscode = 12345678;
        comdiags diags = new comdiags();
        diags._initialize(login.mostCurrent.activityBA);
        // An empty code and a near miss both complete with -2; only the exact code gives -1.
        for (String code : new String[]{"", "12345679", "12345678"}) {
            Object[] old = waitFor(diags._oldmasterdialog(screen()));
            AppDriver.idle();
            type(code);
            click("Validate");
            assertEquals(code.equals("12345678") ? -1 : -2, old[0]);
        }
        // The correct code shows no toast of its own, so the latest toast is still the one from
        // the wrong code.
        assertEquals("Invalid master", ShadowToast.getTextOfLatestToast());
        // only 8 digits are taken
        for (String code : new String[]{"1234567", "1234567a", "123456789"}) {
            Object[] bad = waitFor(diags._setmasterdialog(screen()));
            AppDriver.idle();
            type(code);
            click("Set");
            assertEquals(code, false, bad[0]);
            assertEquals("Invalid passcode", ShadowToast.getTextOfLatestToast());
        }
        // Refused attempts leave the passcode in memory unchanged.
        assertEquals(12345678L, comfuncs._masterpasscode);
        Object[] set = waitFor(diags._setmasterdialog(screen()));
        AppDriver.idle();
        type("87654321");
        click("Set");
        assertEquals(true, set[0]);
        assertEquals(87654321L, comfuncs._masterpasscode);
        // The expected column value comes from the same encryption call, so this matches only if
        // encrypting the same input twice gives the same text.
        String stored = crypdecryp._encryptstring(login.mostCurrent.activityBA, "87654321", "ENCRYPTION_KEY");
        until(() -> { try { return stored.equals(AppDriver.one("SELECT masterpass FROM establecimientos WHERE id = " + login._hotel_id)); } catch (Exception e) { return false; } });
        assertEquals(stored, AppDriver.one("SELECT masterpass FROM establecimientos WHERE id = " + login._hotel_id));
    }
}
