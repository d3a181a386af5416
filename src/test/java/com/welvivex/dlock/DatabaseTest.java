/*
 * Runs mysqlmanager and the log class against the app's MariaDB database through the connector,
 * recording the callbacks the manager makes. Each test restarts the app first, so
 * starter.processBA and login's database settings exist before a manager is built. Rows the tests
 * add carry a fixed hotel id or name, and the class teardown deletes them. The tests need a
 * reachable server with the app's schema.
 */
package com.welvivex.dlock;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The database layer: mysqlmanager on MariaDB through the connector, and logsclass's log rows. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Hotel id used only for this class's log rows, so cleanup can delete them by it.
     */
    static final int HOTEL = 950599;

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stop() throws Exception {
        AppDriver.stopServers();
        // Cleanup runs after the servers stop, since it only needs the database.
        AppDriver.sql("DELETE FROM log_cld WHERE hotel_id = " + HOTEL);
        AppDriver.sql("DELETE FROM establecimientos WHERE hname = 'wt5 hotel'");
    }

    static String row(String q) throws Exception {
        try (Connection c = AppDriver.db();
             ResultSet rs = c.createStatement().executeQuery(q)) {
            StringBuilder sb = new StringBuilder();
            while (rs.next()) for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(rs.getString(i)).append(i == rs.getMetaData().getColumnCount() ? "\n" : "|");
            return sb.toString();
        }
    }

    /** The module object the manager calls back: records each _Finished and MySQL_error as text. */
    public static class Rec {
        final ArrayList<String> seen = new ArrayList<>();
        /**
         * The manager calls <tag>_finished with each statement's tag, so the tags "a" and "b" land
         * in these two methods.
         */
        public void _a_finished(Object r) { seen.add("a " + r); }
        public void _b_finished(Object r) { seen.add("b " + r); }
        /**
         * Codes seen below: 0 for a failing statement, 2 for a refused port, 1 for an unknown
         * host.
         */
        public void _mysql_error(int code, String msg) { seen.add("error " + code + " " + msg); }
    }

    static mysqlmanager manager(Rec rec, String host, String port) throws Exception {
        mysqlmanager m = new mysqlmanager();
        // starter.processBA exists only after AppDriver.start has run the starter, so this must
        // follow start.
        m._initialize(starter.processBA, rec, host, login._dbuser, login._dbpass, login._dbname, port);
        return m;
    }

    static void waitFor(Rec rec, int n) throws Exception {
        // Up to 300 idle rounds; the count is then asserted with the recorded list as the failure
        // message.
        for (int i = 0; i < 300 && rec.seen.size() < n; i++) {
            AppDriver.idle();
        }
        assertEquals(rec.seen.toString(), n, rec.seen.size());
    }

    @Test
    public void insertLogWritesOneRowWithBothDates() throws Exception {
        AppDriver.start(main.class, null);
        // Log rows take their hotel id from login, so setting it here gives the row the id that
        // cleanup deletes by.
        login._hotel_id = HOTEL;
        // Truncated to whole seconds, because the stored time has no fraction; for example 1234567
        // ms becomes 1234000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        // A quote, a backslash and a semicolon check that the text is stored exactly as given.
        comfuncs.logs._insertlog("WT5_LOG", "o'brien", "a\\b;3001");
        // The insert runs in the background, so this polls until the row shows up.
        for (int i = 0; i < 100 && row("SELECT 1 FROM log_cld WHERE hotel_id = " + HOTEL).isEmpty(); i++) AppDriver.idle();
        String[] r = row("SELECT Tipo, usuario, cadena, fecha, hora FROM log_cld WHERE hotel_id = " + HOTEL).split("\n");
        assertEquals(1, r.length);
        String[] f = r[0].split("\\|");
        assertEquals("WT5_LOG|o'brien|a\\b;3001", f[0] + "|" + f[1] + "|" + f[2]);
        // the columns hold the time the app formats, and it parses back to the moment of the call
        long fecha = comfuncs.logs._mysqlmanager._parsedatetomillis(f[3].substring(0, 19));
        assertTrue(f[3] + " vs " + before, fecha >= before && fecha <= System.currentTimeMillis());
        // Both date columns hold the same full value.
        assertEquals(f[3], f[4]);
    }

    @Test
    public void statementsQueueAndFinishInOrder() throws Exception {
        AppDriver.start(main.class, null);
        Rec rec = new Rec();
        mysqlmanager m = manager(rec, login._dbhost, login._dbport);
        // Both statements are queued before either runs; their callbacks must arrive in the order
        // queued.
        m._execquery("a", "SELECT 1 AS one");
        m._execquery("b", "SELECT 2 AS two UNION SELECT 3");
        waitFor(rec, 2);
        // Query results arrive as a list of row maps keyed by column alias; UNION rows take the
        // first SELECT's alias.
        assertEquals("[a [{one=1}], b [{two=2}, {two=3}]]", rec.seen.toString());
        rec.seen.clear();
        // Reports the new auto-increment id, checked against MAX(id) for that name.
        m._insertandgetid("a", "INSERT INTO establecimientos (hname) VALUES ('wt5 hotel')");
        m._executenonquerybatch("b", "UPDATE establecimientos SET htelf = '1' WHERE hname = 'wt5 hotel'");
        waitFor(rec, 2);
        assertEquals("a " + row("SELECT MAX(id) FROM establecimientos WHERE hname = 'wt5 hotel'").trim(), rec.seen.get(0));
        // The batch update reports 1, the number of rows it changed.
        assertEquals("b 1", rec.seen.get(1));
        rec.seen.clear();
        // a statement that fails hands on to the one queued behind it, still as a statement
        m._executenonquerybatch("a", "UPDATE no_such_table SET x = 1");
        m._executenonquerybatch("b", "UPDATE establecimientos SET htelf = '2' WHERE hname = 'wt5 hotel'");
        waitFor(rec, 2);
        // A failing statement reports code 0 with a generic message, and the statement behind it
        // still runs.
        assertEquals("[error 0 There is a problem connecting to the database, b 1]", rec.seen.toString());
    }

    @Test
    public void errorsAreClassified() throws Exception {
        AppDriver.start(main.class, null);
        Rec rec = new Rec();
        // A syntax error is also classed as code 0.
        manager(rec, login._dbhost, login._dbport)._execquery("a", "SELEC 1");
        waitFor(rec, 1);
        assertEquals("error 0 There is a problem connecting to the database", rec.seen.get(0));
        Rec down = new Rec();
        // Nothing listens on port 1, so the connection is refused: code 2.
        manager(down, "127.0.0.1", "1")._executenonquerybatch("a", "DELETE FROM users WHERE id = -1");
        waitFor(down, 1);
        assertTrue(down.seen.get(0), down.seen.get(0).startsWith("error 2 "));
        Rec offline = new Rec();
        // Names under .invalid never resolve, so the host lookup fails: code 1.
        manager(offline, "nohost.invalid", "3306")._execquery("a", "SELECT 1");
        waitFor(offline, 1);
        assertTrue(offline.seen.get(0), offline.seen.get(0).startsWith("error 1 "));
    }

    @Test
    public void datesRoundTrip() throws Exception {
        TimeZone tz = TimeZone.getDefault();
        // A zone five hours behind UTC makes any offset mistake show up in the result.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            AppDriver.start(main.class, null);
            mysqlmanager m = new mysqlmanager();
            // The zero date maps to 0 ms and back, not to a real moment.
            assertEquals(0L, m._parsedatetomillis("0000-00-00 00:00:00"));
            assertEquals("0000-00-00 00:00:00", m._formatdatetime(0));
            // the database text is UTC: local parse moved back by the zone offset (-5 h here)
            long t = m._parsedatetomillis("2026-07-04 09:05:03");
            assertEquals(java.time.Instant.parse("2026-07-04T09:05:03Z").toEpochMilli(), t);
            String s = m._formatdatetime(t);
            // Formatting then parsing returns the same millis.
            assertEquals(t, m._parsedatetomillis(s));
            // The database reads the formatted text as the same wall-clock time, so the text is
            // UTC, not local time.
            assertEquals("2026-07-04 09:05:03", row("SELECT CAST('" + s + "' AS DATETIME)").trim());
        } finally {
            // Restores the JVM default so later tests in the same JVM see their usual zone.
            TimeZone.setDefault(tz);
        }
    }
}
