/*
 * Exercises the eKey transfer screen end to end: a user is signed in by hand, the main page's
 * lockslist opens transferlocks, and the test picks locks, chooses Email or Phone, types a
 * receiver and presses Transfer. The receiver is looked up in the users table, which the tests
 * seed with rows marked uid 'wt5', and the transfer itself goes to the test lock API; outcomes are
 * read from toasts, dialogs and the log_cld table. Work runs on background threads and timers, so
 * until() polls while advancing the main looper. clean() removes the seeded rows and gives the
 * three locks back to dlock_hotel1, so every test starts with the same keys.
 */
package com.welvivex.dlock;

import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** eKey transfer from the locks list the main screen opens: receiver lookup in users, lock API, log row. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Hotel ID handed to login, so the log rows a transfer writes can be found and deleted by it.
     */
    static final int HOTEL = 950598;

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopServers();
    }

    @After
    public void clean() throws Exception {
        // Runs after every test, failed ones included, so seeded users and log rows do not carry
        // over to the next test.
        AppDriver.sql("DELETE FROM users WHERE uid = 'wt5'");
        AppDriver.sql("DELETE FROM log_cld WHERE hotel_id = " + HOTEL);
        // give the moved keys back
        String token = token("dlock_hotel2", "hotel2pass");
        // Transfers each lock from hotel2 back to hotel1; for a lock hotel2 does not hold, the
        // API's answer is read and ignored.
        for (String id : new String[]{"3001", "3002", "3003"})
            api("/api/lock/transfer?token=" + token + "&user=dlock_hotel1&IDs=" + id);
    }

    static String api(String path) throws Exception {
        return new String(new java.net.URL(System.getProperty("dlock.http.base") + path).openStream().readAllBytes());
    }

    static String token(String user, String password) throws Exception {
        // Reads access_token from the sign-in JSON; the parameters go into the query as given.
        return new org.json.JSONObject(api("/api/signin/token?username=" + user + "&password=" + password)).getString("access_token");
    }

    static void user(int id, String userapi, String email, String phone) throws Exception {
        // uid 'wt5' marks every seeded row so clean() can delete them together; the values are
        // placed inside single quotes, so none of them may contain one.
        AppDriver.sql("INSERT INTO users (id, uid, userapi, app, email, phone) VALUES (" + id + ", 'wt5', '" + userapi
                + "', '', '" + email + "', '" + phone + "')");
    }

    /** Signs in as login does on success, then presses the main page's "My locks". */
    static void openLockList() throws Exception {
        AppDriver.start(main.class, null);
        login._access_token = token("dlock_hotel1", "hotel1pass");
        login._username = "dlock_hotel1";
        login._hotel_id = HOTEL;
        // Calls login's completion sub as a successful login would, then presses "My locks"
        // through the page's JavaScript interface, reached by reflection through its call(String)
        // method.
        login._logincomplete(true, login._access_token);
        AppDriver.follow();
        Object page = shadowOf((WebView) all(WebView.class).get(0)).getJavascriptInterface("dlock");
        page.getClass().getMethod("call", String.class).invoke(page, "lockslist");
        // Waits until transferlocks is in front, since loading the list goes through the lock API.
        until(() -> AppDriver.top() instanceof transferlocks);
    }

    interface Cond { boolean ok() throws Exception; }

    static void until(Cond c) throws Exception {
        // At most 200 rounds of 50 ms looper time, 10 seconds in all; if the condition never
        // holds, the final assert shows the visible texts and the latest toast.
        for (int i = 0; i < 200 && !c.ok(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // Sleep's clock
            AppDriver.follow();
        }
        assertTrue(AppDriver.visibleTexts() + " toast " + toast(), c.ok());
    }

    static <T extends View> ArrayList<T> all(Class<T> c) {
        ArrayList<T> out = new ArrayList<>();
        collect(AppDriver.top().getWindow().getDecorView(), c, out);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A showing dialog's views are added after the activity's, so view(), which keeps the last
        // match, prefers a dialog item.
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), c, out);
        return out;
    }

    static <T extends View> void collect(View v, Class<T> c, ArrayList<T> out) {
        // Unlike MainScreenTest's collect, hidden groups are still walked; only the matching view
        // itself has to be shown.
        if (c.isInstance(v) && v.isShown()) out.add(c.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), c, out);
    }

    static TextView view(String text) {
        TextView found = null; // the last one: a dropdown's item over its field
        for (TextView t : all(TextView.class)) if (text.contentEquals(t.getText())) found = t;
        return found;
    }

    static void click(String text) {
        TextView v = view(text);
        assertTrue(text + " in " + AppDriver.visibleTexts(), v != null);
        v.performClick();
        AppDriver.follow();
    }

    /** Asks for the receiver of the checked locks and answers with the given text. */
    static void transferTo(String receiverType, String receiver) throws Exception {
        // At least one lock has to be checked, otherwise no receiver dialog appears and the clicks
        // below fail.
        click("TRANSFER");
        click(receiverType);
        // The extra follow lets the receiver field for the chosen type appear before text is typed
        // into it.
        AppDriver.follow();
        all(EditText.class).get(0).setText(receiver);
        // The toast is reset so a later check sees only a toast from this transfer.
        ShadowToast.reset();
        click("Transfer");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void transferSelectedLocks() throws Exception {
        // dlock_hotel2 is an account the lock API knows, and this row ties it to the email typed
        // below.
        user(950590, "dlock_hotel2", "wt5.receiver@test.example", "");
        openLockList();
        assertTrue(AppDriver.visibleTexts().containsAll(java.util.List.of("Room 101", "Room 102", "Locker 1")));
        click("TRANSFER");
        assertNull("nothing selected: no dialog", view("Enter the receiver username"));
        // Checking Locker 1 and deleting the selection takes it off the list, so Select All then
        // checks only the two locks left.
        click("Locker 1");
        click("Delete Selection");
        assertNull(view("Locker 1"));
        click("Select All");
        for (CheckBox b : all(CheckBox.class)) assertTrue(b.isChecked());
        click("TRANSFER");
        assertTrue(AppDriver.visibleTexts().containsAll(java.util.List.of("Email", "Phone")));
        assertNull("the API user choice is hidden", view("API user"));
        click("Cancel");
        click("OK"); // "You must fill the username with a valid account"
        String api = login._apiurl;
        login._apiurl = "http://127.0.0.1:1/api"; // the lock API does not answer: the error shows, not "Loading..."
        transferTo("Email", "wt5.receiver@test.example");
        until(() -> view("Error") != null);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        click("OK");
        login._apiurl = api;
        transferTo("Email", "wt5.receiver@test.example");
        // Success returns to main with this message and sets lockinit._reloadlocks, checked next.
        until(() -> AppDriver.top() instanceof main && view("eKeys transferred successfully") != null);
        assertTrue(lockinit._reloadlocks);
        until(() -> DatabaseTest.row("SELECT Tipo, usuario, cadena FROM log_cld WHERE hotel_id = " + HOTEL).length() > 0);
        // Expected: type UPKEY_TRNF, sender dlock_hotel1, and a chain naming dlock_hotel2 and lock
        // IDs 3001 and 3002, the two locks left after Locker 1 was deleted.
        assertEquals("UPKEY_TRNF|dlock_hotel1|dlock_hotel2;3001,3002\n",
                DatabaseTest.row("SELECT Tipo, usuario, cadena FROM log_cld WHERE hotel_id = " + HOTEL));
        // the keys moved: the list now holds only the lock left behind
        click("OK");
        openLockList();
        assertTrue(view("Locker 1") != null && view("Room 101") == null && view("Room 102") == null);
    }

    @Test
    public void receiverMustMatchExactlyOneUser() throws Exception {
        // Both rows share one phone number, and their emails differ only at the underscore.
        user(950591, "dlock_hotel2", "wt5_twin@test.example", "+34600950591");
        user(950592, "dlock_hotel2", "wt5.twin@test.example", "+34600950591");
        openLockList();
        click("Room 101");
        // not there; a LIKE wildcard is taken as the character itself (escaped), so it does not find the row
        for (String r : new String[]{"wt5.nobody@test.example", "wt5.t%", "wt5_twin@test.example'"}) {
            transferTo("Email", r);
            until(() -> "The user doesn't exist".equals(toast()));
        }
        // an underscore matches only itself: exactly one row, so the lock API is asked
        transferTo("Email", "wt5_twin@test.example");
        // main in front again means the lookup passed and the lock API was asked.
        until(() -> AppDriver.top() instanceof main);
        // two users with this phone
        openLockList();
        click("Room 102");
        // Typed without its prefix; with the default +34 in front it matches both seeded phones,
        // so the lookup does not find exactly one user.
        transferTo("Phone", "600950591");
        until(() -> "The user doesn't exist".equals(toast()));
        // After a failed lookup the screen stays on transferlocks.
        assertTrue(AppDriver.top() instanceof transferlocks);
    }

    /** The device's contacts as the contacts provider serves them. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query gets one row, contact ID 7 with a number when the path contains "phones"
            // and a name otherwise, so the projection asked for must have two columns.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(uri.getPath().contains("phones") ? new Object[]{7L, "600950593"} : new Object[]{7L, "Ana Wt5"});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void phoneReceiverFromPrefixesAndContacts() throws Exception {
        // Stored with +351 and a userapi the lock API does not know, so the users lookup succeeds
        // and the API then refuses.
        user(950593, "wt5_no_such_account", "", "+351600950593");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        // Registered under the contacts authority, so the Receiver list reads the fake rows.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
        openLockList();
        click("Room 101");
        click("TRANSFER");
        click("Phone");
        // The phone field opens with +34 as its prefix, and clicking the prefix lists the others.
        until(() -> view("+34") != null);
        click("+34");
        click("(+351) Portugal");
        assertTrue(view("+351") != null);
        EditText number = all(EditText.class).get(0);
        // A typed number that starts with a known prefix is split: +1809 moves to the prefix and
        // 5551234 stays in the field.
        number.setText("+18095551234");
        assertTrue(view("+1809") != null);
        assertEquals("5551234", number.getText().toString());
        click("Receiver");
        // The entry joins the contact's name and number as the provider serves them; choosing it
        // copies only 600950593 into the field.
        click("Ana Wt5 - 600950593");
        click("Ana Wt5 - 600950593");
        assertEquals("600950593", number.getText().toString());
        assertTrue("the prefix picked last stays", view("+351") != null);
        ShadowToast.reset();
        click("Transfer");
        // found in users; the lock API does not know its account and says so
        until(() -> "user does not exist".equals(toast()));
        // A refused transfer leaves the reload flag false.
        assertFalse(lockinit._reloadlocks);
    }
}
