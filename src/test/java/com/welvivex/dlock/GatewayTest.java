/*
 * Exercises the app's gateway pieces under Robolectric, against servers that AppDriver starts once
 * per class and stops afterwards. The first test binds a LockApiServer to the UDP port the login
 * screen broadcasts to, then waits for login to record the answering address and turn off its
 * timer. The second deletes the local plate list and waits for login's reload to write a copy
 * byte-equal to the stub file. The last drives rayokeysdk with a Recorder as event module. Results
 * arrive as queued callbacks, so every check first idles the main looper.
 */
package com.welvivex.dlock;

import android.os.Looper;

import anywheresoftware.b4j.object.JavaObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import lockapi.LockApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gateway discovery over UDP, the plate-list download and the BLE key bridge, as login and principal run them. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    /**
     * Servers start once for the whole class, not once per test, so every test shares them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopServers();
    }

    /** Event module for rayokeysdk: records each forwarded SDK callback. */
    public static class Recorder {
        /**
         * Kept in step with args: args.get(i) holds the arguments of the callback named at
         * events.get(i).
         */
        final ArrayList<String> events = new ArrayList<>();
        final ArrayList<Object[]> args = new ArrayList<>();

        /**
         * Named to match the "ble" event prefix passed to rayokeysdk._initialize, which is how the
         * forwarded callbacks reach this method.
         */
        public void _ble_event(String method, Object[] a) {
            events.add(method);
            args.add(a);
        }
    }

    /**
     * Runs at most 40 idle passes and stops early once the condition holds; if it never holds, it
     * returns quietly and the caller's assertion reports the failure.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) AppDriver.idle();
    }

    @Test
    public void loginFindsGatewayByUdpBroadcast() throws Exception {
        LockApiServer gw = null;
        // Retries once a second; on the attempt with i = 61 the BindException is rethrown, so the
        // wait lasts about a minute at most.
        for (int i = 0; gw == null; i++) { // the app sends to port 20001: wait while another run holds it
            try {
                gw = LockApiServer.start(0, 20001);
            } catch (java.net.BindException e) {
                if (i > 60) throw e;
                Thread.sleep(1000);
            }
        }
        try {
            AppDriver.start(main.class, null);
            assertEquals(login.class, AppDriver.top().getClass());
            // Before any answer the address is empty and the discovery timer is running.
            assertEquals("", login._gwapi_ip);
            assertTrue(login.mostCurrent._udptimer.getEnabled());
            // Advancing virtual time by five seconds lets the timer fire its first broadcast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // first tick sends IPSERVER.WAIT
            idleUntil(() -> login._gwapi_ip.length() > 0);
            assertEquals("127.0.0.1", login._gwapi_ip);
            // The timer is switched off once a gateway has answered, so broadcasting stops.
            assertFalse(login.mostCurrent._udptimer.getEnabled());
        } finally {
            // Stopped in finally so the fixed port is freed even when an assertion fails.
            gw.stop();
        }
    }

    @Test
    public void recargarMatriculasDownloadsPlateList() throws Exception {
        AppDriver.start(main.class, null);
        File f = new File(comfuncs._dir_internal, "matriculas.json");
        // Removed first so that exists() can only turn true through this download.
        f.delete();
        login._recargarmatriculas();
        idleUntil(f::exists);
        // One more pass gives any work queued after the file appears a chance to run before the
        // bytes are compared.
        AppDriver.idle();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/lockapi/matriculas.json")), Files.readAllBytes(f.toPath()));
    }

    @Test
    public void rayoKeySdkCallsReachSdkAndEventModule() throws Exception {
        AppDriver.start(main.class, null);
        Recorder rec = new Recorder();
        rayokeysdk sdk = new rayokeysdk();
        // _initialize takes the context wrapped in a JavaObject, so the Application is wrapped
        // first.
        JavaObject ctx = new JavaObject();
        ctx.setObject(RuntimeEnvironment.getApplication());
        sdk._initialize(login.processBA, ctx, rec, "ble");
        sdk._startscan();
        assertTrue(sdk._isscanning);
        idleUntil(() -> !rec.events.isEmpty());
        // The scan start itself succeeds (_isscanning is true), but the SDK then reports failure
        // through the event module.
        assertEquals(Arrays.asList("onScanFailed"), rec.events); // Bluetooth is off here
        sdk._stopscan();
        assertFalse(sdk._isscanning);
        // Both lists are cleared so the next phase starts at index 0 and args.get(0) belongs to
        // the first onConnect.
        rec.events.clear();
        rec.args.clear();

        sdk._initblelock("A1:B2:C3:D4:E5:F6");
        sdk._connectkey(true);
        sdk._connectkey(false);
        sdk._registerkey(true);
        sdk._registerkey(false);
        sdk._resetkey();
        sdk._setemergencykey(1, 1700000000000L, 1700086400000L);
        sdk._setonlineopen(1, 1700000000000L, 1700086400000L);
        sdk._disconnectkey();
        // Eight calls from _connectkey to _disconnectkey, each expected to produce one callback,
        // in call order.
        idleUntil(() -> rec.events.size() >= 8);
        assertEquals(Arrays.asList("onConnect", "onConnect", "onRegisterKey", "onRegisterKey", "onResetKey",
                "onSetEmergencyKey", "onSetOnlineOpen", "onDisconnect"), rec.events);
        // The MAC address given to _initblelock comes back in the first onConnect argument.
        assertTrue(rec.args.get(0)[0].toString().contains("A1:B2:C3:D4:E5:F6"));
    }
}
