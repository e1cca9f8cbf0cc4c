/*
 * Checks that a request's log entry reaches the upload address encrypted, and that an entry which
 * cannot be sent is stored and sent later. setUp puts a fresh RSA public key into LogHelper's
 * handler by reflection, so uploaded can decrypt every post with the private half and return its
 * entries as JSON objects. Each test sends a CheckVersionInfo request through ProtoManager and
 * waits for its entry. The second test stops the web server first, then restarts it and sends a
 * connectivity broadcast.
 */
package com.yy.yyudbsec.logging;

import static com.yy.yyudbsec.AppHarness.idle;
import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.protocol.pack.v2.CheckVersionInfoReq;
import com.yy.yyudbsec.utils.ReqHeaders;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.http.HttpStandIn;
import standin.securecenter.SecureCenterServer;

/**
 * Operation logs: each request's LogEntry, encrypted with the log key and posted to
 * report.example. The app's key is blanked, so the test hands the helper's key field a public key
 * of its own and decrypts with the private half.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private static final String URL = "http://report.example/reportlog.do";

    private SecureCenterServer server;
    private HttpStandIn web;
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        web = new HttpStandIn().start();
        server = AppHarness.startWithAccount("alice");
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Object handler = field(LogHelper.getInstance(), "handler");
        Field key = handler.getClass().getDeclaredField("appKey");
        key.setAccessible(true);
        // The handler's field takes a hex string. Here it gets the hex of the public key's X.509
        // encoding, which replaces the app's value for the whole test.
        key.set(handler, HexFormat.of().formatHex(keys.getPublic().getEncoded()));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        if (web != null) {
            web.stop();
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void checkVersion() {
        CheckVersionInfoReq req = new CheckVersionInfoReq();
        ReqHeaders.populateHeaders(req);
        // The reply is ignored; only the log entry the request leaves behind matters.
        ProtoManager.getInstance().send(req, (request, response, info) -> { });
    }

    /** The log entries of each post, decrypted: the form's data field (its name is blanked). */
    private List<JSONObject> uploaded() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (HttpStandIn.Exchange e : web.received(URL)) {
            for (String pair : e.bodyText().split("&")) {
                // Each form value is taken after its first '='. A pair without '=' yields the
                // whole pair, since indexOf then returns -1.
                String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
                // Empty values and the literal secLog value are skipped, so only the encrypted
                // field is decrypted.
                if (value.isEmpty() || value.equals("secLog")) {
                    continue;
                }
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                byte[] sealed = HexFormat.of().parseHex(value);
                // Each RSA block is as long as the modulus; a 2048-bit key, for example, gives
                // 256-byte blocks. The ciphertext is cut into such blocks and each is decrypted in
                // turn.
                int block = ((RSAPublicKey) keys.getPublic()).getModulus().bitLength() / 8;
                ByteArrayOutputStream json = new ByteArrayOutputStream();
                for (int off = 0; off < sealed.length; off += block) {
                    json.write(rsa.doFinal(sealed, off, block));
                }
                // Joined together, the decrypted blocks form one JSON array of entries.
                JSONArray entries = new JSONArray(json.toString("UTF-8"));
                for (int i = 0; i < entries.length(); i++) {
                    out.add(entries.getJSONObject(i));
                }
            }
        }
        return out;
    }

    private JSONObject uploadedCheckVersion() {
        try {
            for (JSONObject o : uploaded()) {
                if ("CheckVersionInfo".equals(o.optString("uri"))) {
                    return o;
                }
            }
        } catch (Exception e) {
            // Checked exceptions become an AssertionError, so this method needs no throws clause
            // and can sit inside a waitFor condition.
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    public void requestLogArrivesEncryptedWithItsFields() throws Exception {
        checkVersion();
        assertTrue(waitFor(() -> uploadedCheckVersion() != null, 10000));
        JSONObject entry = uploadedCheckVersion();
        // These are the fields of the entry for a successful request: result code 0, the account's
        // name and uid as the server knows them, and level info.
        assertEquals(0, entry.getInt("res_code"));
        assertEquals("alice", entry.getString("user"));
        assertEquals(server.account("alice").uid(), entry.getLong("uid"));
        assertEquals("info", entry.getString("level"));
    }

    @Test
    public void failedUploadIsKeptAndSentWhenTheNetworkReturns() throws Exception {
        web.stop();
        // Opened on the app's storage so the entries waiting to be sent can be watched from
        // outside.
        LogStorage kept = new LogStorage(RuntimeEnvironment.getApplication());
        checkVersion();
        assertTrue("kept", waitFor(() -> !kept.getLogs().isEmpty(), 10000));

        web = new HttpStandIn().start();
        // This broadcast is what prompts the stored entries to be sent once the server is back.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue("sent", waitFor(() -> uploadedCheckVersion() != null, 10000));
        JSONObject entry = uploadedCheckVersion();
        assertEquals("none", entry.getString("networktype"));
        // Stored entries must be removed after a successful send, not kept for another try.
        assertTrue("removed once sent", waitFor(() -> kept.getLogs().isEmpty(), 5000));
        kept.close();
    }
}
