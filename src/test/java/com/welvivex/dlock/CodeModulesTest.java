/*
 * Calls comfuncs and crypdecryp directly, with the login activity's BA. Each test first restarts
 * the app through AppDriver, so module state is fresh. The tests cover the lock-data codec (AES
 * text followed by the six MAC bytes) and eKey parsing, feature-bit checks, and the message, XML,
 * JSON and array helpers. They also cover HTTP job building and results against LockApiServer, the
 * AES and digest helpers, and inputs on which the string cipher must throw. startServers runs once
 * per class before any app start, because the app reads the system properties it sets.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The code modules comfuncs and crypdecryp, called as the app's modules call them. */
@RunWith(RobolectricTestRunner.class)
public class CodeModulesTest {
    /**
     * LOCK is the MAC the data is encoded for; PHONE is the one a rebuild moves it to.
     */
    static final String LOCK = "A1:B2:C3:D4:E5:F6", PHONE = "0A:1B:2C:3D:4E:5F";
    BA ba;

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopServers();
    }

    @Before
    public void app() {
        AppDriver.start(main.class, null);
        // Relies on start having opened login; its activityBA is the context the module calls
        // receive.
        ba = login.mostCurrent.activityBA;
    }

    /** Target of the jobs made by _createjob: collects JobDone. */
    public static class Jobs {
        final ArrayList<httpjob> done = new ArrayList<>();

        /**
         * Jobs call this by name when they finish; the list lets a test wait until a given number
         * are done.
         */
        public void _jobdone(httpjob j) {
            done.add(j);
        }
    }

    Map decode(String code) throws Exception {
        // Base64 code to JSON text, then JSON text to a Map.
        return comfuncs._jsonobject(ba, comfuncs._decodemessage(ba, code));
    }

    byte[] tail6(String code) {
        byte[] b = new StringUtils().DecodeBase64(code);
        // The last six decoded bytes, where the MAC travels; for a 38-byte code that is bytes 32
        // to 37.
        return Arrays.copyOfRange(b, b.length - 6, b.length);
    }

    @Test
    public void lockDataCodecAndEkeyParsing() throws Exception {
        // featureValue is hex: 80400 is 0x80000 (hotel) plus 0x400 (gateway), which matches the
        // assertions below and the masks in featureBitMasks.
        String json = "{\"lockId\":3001,\"lockAlias\":\"Room 101\",\"lockName\":\"LOCKER-7\",\"adminPwd\":\"old\","
                + "\"userType\":\"110\",\"featureValue\":\"80400\",\"remarks\":\"<type>2</type>\",\"keyRight\":1}";
        String code = comfuncs._encodemessage(ba, json, LOCK);
        assertArrayEquals(comfuncs._macstringtobytes(ba, LOCK), tail6(code)); // the MAC travels with the data
        assertEquals(json, comfuncs._decodemessage(ba, code));
        // the AES key is the MAC without its 10th character, also used as IV
        byte[] raw = new StringUtils().DecodeBase64(code);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Removing index 9 (the D) from the 17-character MAC leaves 16 bytes, an AES-128 key.
        byte[] k = "A1:B2:C3:4:E5:F6".getBytes(StandardCharsets.UTF_8);
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        // The cipher text is everything except the trailing six MAC bytes.
        assertEquals(json, new String(c.doFinal(raw, 0, raw.length - 6), StandardCharsets.UTF_8));

        // principal's eKey code path
        comfuncs._ekeytype ek = comfuncs._parseekeyvar(ba, decode(code));
        assertEquals(3001, ek.lockId);
        assertEquals("Room 101", ek.lockAlias);
        assertEquals(comfuncs._s_sbox, ek.scene); // LOCKER names are safe boxes
        assertTrue(ek.isSafeLock && ek.usoUnico && ek.keyRight);
        assertTrue(comfuncs._ishotellock(ba, ek.featureValue) && comfuncs._hasgatewayunlock(ba, ek.featureValue));
        assertFalse(comfuncs._haswirelesskeyboard(ba, ek.featureValue));
        // no featureValue: the special value's bytes as hex; lockVersion gives the scene
        ek = comfuncs._parseekeyvar(ba, comfuncs._jsonobject(ba,
                "{\"specialValue\":16777216,\"lockName\":\"R1\",\"lockVersion\":{\"scene\":11},\"remarks\":\"<type>1</type>\"}"));
        // 16777216 is 0x01000000, written as four bytes of hex. Read back as hex it sets
        // 0x1000000, the wireless keyboard bit.
        assertEquals("01000000", ek.featureValue);
        assertTrue(comfuncs._haswirelesskeyboard(ba, ek.featureValue) && ek.isSafeLock);
        assertFalse(ek.usoUnico || comfuncs._ishotellock(ba, ek.featureValue));
        ek = comfuncs._parseekeyvar(ba, comfuncs._jsonobject(ba, "{\"lockAlias\":\"R2\"}")); // no lockName
        // Without lockName or lockVersion, the scene falls back to _s_normal and isSafeLock stays
        // false.
        assertEquals(comfuncs._s_normal, ek.scene);
        assertFalse(ek.isSafeLock);

        // rebuild for this phone: admin password from the second code, user type cleared, new MAC
        String enc2 = comfuncs._encodemessage(ba, "{\"adminPwd\":\"new\"}", LOCK);
        // The second code supplies only adminPwd; every other field comes from the first code, and
        // the trailing MAC becomes PHONE's.
        String rebuilt = comfuncs._rebuildlockdata(ba, code, enc2, PHONE);
        assertArrayEquals(comfuncs._macstringtobytes(ba, PHONE), tail6(rebuilt));
        Map m = decode(rebuilt);
        assertEquals("new", m.Get("adminPwd"));
        assertEquals("", m.Get("userType"));
        assertEquals(3001, ((Number) m.Get("lockId")).intValue());
        // The guest key keeps the original admin password but sets uid to 0, re-encoded for the
        // MAC given.
        m = decode(comfuncs._makeekeyguest(ba, code, LOCK));
        assertEquals(0, ((Number) m.Get("uid")).intValue());
        assertEquals("old", m.Get("adminPwd"));
    }

    @Test
    public void featureBitMasks() throws Exception {
        // Each hex string sets one bit; row i of want marks the only check that should be true for
        // it.
        String[] hex = {"1", "2", "10", "100", "400", "800", "80000", "400000", "1000000"};
        boolean[][] want = { // bit0, bit1, auto, manual, gateway, freeze, hotel, passage, wireless keyboard
                {true, false, false, false, false, false, false, false, false},
                {false, true, false, false, false, false, false, false, false},
                {false, false, true, false, false, false, false, false, false},
                {false, false, false, true, false, false, false, false, false},
                {false, false, false, false, true, false, false, false, false},
                {false, false, false, false, false, true, false, false, false},
                {false, false, false, false, false, false, true, false, false},
                {false, false, false, false, false, false, false, true, false},
                {false, false, false, false, false, false, false, false, true}};
        for (int i = 0; i < hex.length; i++) {
            String h = hex[i];
            boolean[] got = {comfuncs._hasfeaturebit0(ba, h), comfuncs._hasfeaturebit1(ba, h), comfuncs._hasautolock(ba, h),
                    comfuncs._hasmanuallock(ba, h), comfuncs._hasgatewayunlock(ba, h), comfuncs._isfreezelock(ba, h),
                    comfuncs._ishotellock(ba, h), comfuncs._haspassagemode(ba, h), comfuncs._haswirelesskeyboard(ba, h)};
            // Passing h as the message shows which mask failed.
            assertTrue(h, Arrays.equals(want[i], got));
            // _supportsmanuallock must agree with _hasmanuallock for every value.
            assertEquals(comfuncs._hasmanuallock(ba, h), comfuncs._supportsmanuallock(ba, h));
        }
        // In FFFFFFFF7FFFF the low digits 7FFFF leave bit 0x80000 clear while every other bit is
        // set, so only that bit decides the result on a value wider than 32 bits.
        assertFalse(comfuncs._ishotellock(ba, "FFFFFFFF7FFFF")); // 64-bit values: only the hotel bit counts
    }

    @Test
    public void messagesXmlJsonAndHelpers() throws Exception {
        Map m = comfuncs._parsemessage(ba, "dlock://AB12CD34"); // 8-character code: kept, no session data
        // An uninitialized Map is how the parser reports that there is no session data.
        assertFalse(m.IsInitialized());
        assertEquals("AB12CD34", comfuncs.messageCode);
        // Text without the scheme prefix also gives an uninitialized Map.
        assertFalse(comfuncs._parsemessage(ba, "no-scheme").IsInitialized());

        Map x = comfuncs._xmltomap(ba, "<type>2</type><room>101</room>");
        assertEquals("2", x.Get("type"));
        assertEquals("101", x.Get("room"));
        Map r = comfuncs._jsonobject(ba, "{\"a\":1,\"b\":\"x\"}");
        // The given root tag wraps one line per key, in insertion order.
        assertEquals("<COVID-19>\n<a>1</a>\n<b>x</b>\n</COVID-19>", comfuncs._mapxml(ba, "COVID-19", r));
        assertEquals(Arrays.asList("a", "b"), comfuncs._listkeys(ba, r).getObject());
        assertEquals(Arrays.asList(1, "x"), comfuncs._maplist(ba, r).getObject());
        List a = comfuncs._jsonarray(ba, "[\"101\",\"102\"]");
        assertEquals(Arrays.asList("101", "102"), a.getObject());
        List rows = new List();
        rows.Initialize();
        rows.Add(Common.createMap(new Object[]{"id", 7, "name", "Ana"}).getObject());
        // Matches name case-insensitively and returns that row's id field; the last argument, -1,
        // is returned when no row matches.
        assertEquals(7, comfuncs._finditeminlist(ba, rows, "ANA", "name", "id", -1));
        assertEquals(-1, comfuncs._finditeminlist(ba, rows, "Bob", "name", "id", -1));

        // number, string, array, binary and MAC helpers
        assertArrayEquals(new int[]{9, 1, 2}, comfuncs._pushfront(ba, new int[]{1, 2, 3}, 9));
        // Each zero takes the value before it, so 5,0,3,0 becomes 5,5,3,3.
        assertArrayEquals(new int[]{5, 5, 3, 3}, comfuncs._fillzeros(ba, new int[]{5, 0, 3, 0}));
        // (1+2+4)/3 is 7/3, truncated to 2.
        assertEquals(2, comfuncs._average(ba, new int[]{1, 2, 4}));
        // Arguments are a start index and a length. A length past the end is clipped (4, 9 gives
        // "ef"), and a start equal to the length gives "".
        assertEquals("bcd", comfuncs._mid(ba, "abcdef", 1, 3));
        assertEquals("ef", comfuncs._mid(ba, "abcdef", 4, 9));
        assertEquals("", comfuncs._mid(ba, "abc", 3, 1));
        assertEquals("u=a&p=b", comfuncs._buildquery(ba, new String[]{"u", "a", "p", "b"}));
        // 45 is 32+8+4+1, which is 101101. _countones counts those 4 ones, and _onespositions
        // lists their string indexes from the left: 0, 2, 3, 5.
        assertEquals("101101", comfuncs._tobinarystring(ba, 45));
        assertEquals(45, comfuncs._binarytoshort(ba, "101101"));
        assertEquals(4, comfuncs._countones(ba, "101101"));
        assertEquals(Arrays.asList(0, 2, 3, 5), comfuncs._onespositions(ba, "101101").getObject());
        // _takebytes copies the first n bytes; _subarray copies from start inclusive to end
        // exclusive.
        assertArrayEquals(new byte[]{1, 2}, comfuncs._takebytes(ba, new byte[]{1, 2, 3}, 2));
        assertArrayEquals(new byte[]{2, 3}, comfuncs._subarray(ba, new byte[]{1, 2, 3, 4}, 1, 3));
        byte[] mac = comfuncs._macstringtobytes(ba, "0a:ff:00:7B:80:01");
        // Hex pairs are read case-insensitively into signed bytes (ff is -1, 80 is -128);
        // formatting back gives uppercase.
        assertArrayEquals(new byte[]{10, -1, 0, 123, -128, 1}, mac);
        assertEquals("0A:FF:00:7B:80:01", comfuncs._macbytestostring(ba, mac));
        String rnd = comfuncs._randomstring(ba, 12);
        // Letters and digits only, of exactly the requested length.
        assertTrue(rnd, rnd.matches("[A-Za-z0-9]{12}"));
        // White gets black text, and the dark blue 0xFF000080 gets white.
        assertEquals(Common.Colors.Black, comfuncs._contrastcolor(ba, 0xFFFFFFFF));
        assertEquals(Common.Colors.White, comfuncs._contrastcolor(ba, 0xFF000080));
    }

    @Test
    public void createJobEachMethodAndJobToMap() throws Exception {
        Jobs t = new Jobs();
        Map args = Common.createMap(new Object[]{"username", "dlock_hotel1", "password", "hotel1pass"});
        String url = login._apiurl + "/signin/token";
        // _http_post_json still sends POST; it differs only in its body.
        int[] methods = {comfuncs._http_get, comfuncs._http_post, comfuncs._http_put, comfuncs._http_del, comfuncs._http_post_json};
        String[] verbs = {"GET", "POST", "PUT", "DELETE", "POST"};
        ArrayList<httpjob> jobs = new ArrayList<>();
        for (int i = 0; i < methods.length; i++) {
            httpjob j = comfuncs._createjob(ba, t, methods[i], url, args);
            assertEquals(verbs[i], j._req.method);
            jobs.add(j);
        }
        // GET and DELETE put the args into the URL query in insertion order; POST and PUT send the
        // same string as a form body.
        assertEquals(url + "?username=dlock_hotel1&password=hotel1pass", jobs.get(0)._req.url);
        assertEquals(url + "?username=dlock_hotel1&password=hotel1pass", jobs.get(3)._req.url);
        assertEquals("username=dlock_hotel1&password=hotel1pass", new String(jobs.get(1)._req.body, StandardCharsets.UTF_8));
        assertEquals("username=dlock_hotel1&password=hotel1pass", new String(jobs.get(2)._req.body, StandardCharsets.UTF_8));
        // The JSON method sends the map as a JSON object instead of form fields.
        assertEquals("application/json", jobs.get(4)._req.contentType);
        assertEquals("hotel1pass", comfuncs._jsonobject(ba, new String(jobs.get(4)._req.body, StandardCharsets.UTF_8)).Get("password"));
        // A GET with an empty Map carries no credentials at all.
        httpjob noArgsGet = comfuncs._createjob(ba, t, comfuncs._http_get, url, new Map());
        httpjob noArgsDel = comfuncs._createjob(ba, t, comfuncs._http_del, "https://files.example/data/none.json", new Map());
        assertEquals("DELETE", noArgsDel._req.method);
        // Jobs finish asynchronously, so this waits up to 40 idle rounds for all seven JobDone
        // calls.
        for (int i = 0; i < 40 && t.done.size() < 7; i++) AppDriver.idle();
        for (int i = 0; i < 4; i++) {
            Map res = comfuncs._jobtomap(ba, jobs.get(i));
            assertEquals(1001, ((Number) res.Get("uid")).intValue());
            assertTrue(res.ContainsKey("access_token"));
        }
        assertEquals(10003, ((Number) comfuncs._jobtomap(ba, jobs.get(4)).Get("errcode")).intValue()); // JSON body: no form fields
        // With no arguments, the sign-in endpoint answers with error code 10003 too.
        assertEquals(10003, ((Number) comfuncs._jobtomap(ba, noArgsGet).Get("errcode")).intValue());
        assertFalse(comfuncs._jobtomap(ba, noArgsDel).IsInitialized()); // 404: failed job, empty result
        // Failed jobs also reach _jobdone, so all seven are counted.
        assertEquals(7, t.done.size());
    }

    @Test
    public void aesAndDigests() throws Exception {
        byte[] text = "{\"lockId\":3001,\"room\":\"101\"}".getBytes(StandardCharsets.UTF_8);
        String key = "0123456789abcdef";
        // CBC round trip with a 16-character key.
        byte[] cbc = crypdecryp._encryptaescbc(ba, text, key);
        assertEquals(new String(text, StandardCharsets.UTF_8), crypdecryp._decryptaescbc(ba, cbc, key));
        // Two identical 16-byte blocks make ECB's repetition visible.
        byte[] block = "same-16-bytes-!!same-16-bytes-!!".getBytes(StandardCharsets.UTF_8);
        byte[] ecb = crypdecryp._encryptaesecb(ba, block, key);
        assertArrayEquals(Arrays.copyOfRange(ecb, 0, 16), Arrays.copyOfRange(ecb, 16, 32)); // ECB: no chaining
        // CBC output of the same input differs in its first 32 bytes, because each block is
        // chained to the one before.
        assertNotEquals(Arrays.toString(Arrays.copyOf(ecb, 32)), Arrays.toString(Arrays.copyOf(crypdecryp._encryptaescbc(ba, block, key), 32)));
        assertEquals(new String(block, StandardCharsets.UTF_8), crypdecryp._decryptaesecb(ba, ecb, key));
        try {
            // Any exception counts; the test fails only if decryption with the wrong key returns.
            crypdecryp._decryptaescbc(ba, cbc, "fedcba9876543210");
            fail("wrong key decrypted");
        } catch (Exception expected) {
        }
        // SHA-1 digest of "abc" as lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", crypdecryp._sha1hex(ba, "abc"));
    }

    @Test
    public void blankKeysStopTheStringCipher() throws Exception {
        // An empty key makes _decryptstring return an empty string rather than throw.
        assertEquals("", crypdecryp._decryptstring(ba, "a1b2", ""));
        assertEquals("", crypdecryp._decryptstring(ba, "abc", "")); // odd length
        assertEquals("", crypdecryp._encryptstring(ba, "1234", "ENCRYPTION_KEY")); // blank symbol table
        stops(() -> crypdecryp._encryptstring(ba, "1234", "")); // blank default key
        stops(() -> crypdecryp._md5hex(ba, "abc")); // blank algorithm name
        // The QR parser and the 16-character message code must throw as well, unlike the
        // 8-character code in messagesXmlJsonAndHelpers, which is kept as is.
        stops(() -> comfuncs._parseqrcode(ba, "QQQQ"));
        stops(() -> comfuncs._parsemessage(ba, "dlock://0123456789ABCDEF"));
    }

    /**
     * Like Runnable but able to throw checked exceptions, so lambdas can wrap the module calls.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes when the call throws any Exception; an Error is not caught, and a normal return fails
     * the test.
     */
    static void stops(Call c) {
        try {
            c.run();
        } catch (Exception expected) {
            return;
        }
        fail("went on without the hidden key");
    }
}
