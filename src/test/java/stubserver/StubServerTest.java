/*
 * JUnit tests of the stub server's HTTP and TCP behaviour, each against a fresh StubServer started
 * in setUp and stopped in tearDown, so no state carries between tests. Requests go through call,
 * which sends them the way the app's NetworkManager does and leaves the HTTP status in the status
 * field for the next assertion. The HTTP tests cover token replacement (401), refused overlapping
 * orders and SMS codes gating a password reset. The TCP test builds length-prefixed frames by hand
 * with clientFrame, reads them back with body, and checks that a subscriber gets the device state
 * first and again after an HTTP control call.
 */
package stubserver;

import Publish.PBPublish;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The stand-in backend's own rules that the app's jobs rest on. */
public class StubServerTest {
    /**
     * Started with 0 for both ports; the actual ports are read back through httpPort and tcpPort.
     */
    private StubServer server;
    /**
     * Written by every call, so it only ever holds the status of the most recent request.
     */
    private int status;

    @Before
    public void setUp() {
        server = StubServer.start(0, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void replacedTokenAnswers401() throws IOException {
        String first = login("admin01", "admin123");
        // Both logins are for the same user (admin01 and its mobile number), so the second token
        // replaces the first.
        String second = login("13800000001", "admin123");
        call("POST", "/api/device/index", first, "");
        assertEquals(401, status);
        assertEquals(1, call("POST", "/api/device/index", second, "").getIntValue("code"));
        // A token the server never issued gets status 200 with a failing code, unlike a replaced
        // token, which gets 401.
        JSONObject unknown = call("POST", "/api/device/index", "no-such-token", "");
        assertEquals(200, status);
        assertNotEquals(1, unknown.getIntValue("code"));
    }

    @Test
    public void orderClashIsRefused() throws IOException {
        String token = login("student01", "stud1234");
        // The seed holds a pending order on device 1005 tomorrow 09:00-10:00.
        JSONObject clash = call("POST", "/api/order/add", token, booking(tomorrowAt(9, 30), tomorrowAt(10, 30)));
        assertNotEquals(1, clash.getIntValue("code"));
        assertTrue(clash.getString("msg").contains("已被预约"));
        // 10:00-11:00 only touches the seeded end at 10:00, which the server allows; this order is
        // then stored.
        assertEquals(1, call("POST", "/api/order/add", token, booking(tomorrowAt(10, 0), tomorrowAt(11, 0))).getIntValue("code"));
        // 10:15-10:45 lies inside the order just added at 10:00-11:00, so orders booked through
        // the API block later ones too.
        assertNotEquals(1, call("POST", "/api/order/add", token, booking(tomorrowAt(10, 15), tomorrowAt(10, 45))).getIntValue("code"));
    }

    @Test
    public void smsCodeIsChecked() throws IOException {
        String query = "?mobile=13800000002&event=resetpwd";
        assertEquals(1, call("GET", "/api/sms/send" + query, null, null).getIntValue("code"));
        String code = server.smsCode("13800000002", "resetpwd");
        assertNotNull(code);
        // Picks a code that is sure to differ from the real one, whatever the server generated.
        String wrong = code.equals("0000") ? "1111" : "0000";
        assertNotEquals(1, call("GET", "/api/sms/check" + query + "&captcha=" + wrong, null, null).getIntValue("code"));
        assertEquals(1, call("GET", "/api/sms/check" + query + "&captcha=" + code, null, null).getIntValue("code"));
        // The same captcha still works after sms/check, so checking a code does not use it up.
        assertEquals(1, call("GET", "/api/user/resetpwd?mobile=13800000002&newpassword=fresh123&captcha=" + code, null, null).getIntValue("code"));
        // login asserts code 1 itself; success with the new password shows that 13800000002 is
        // student01's mobile.
        assertNotNull(login("student01", "fresh123"));
    }

    @Test
    public void subscribeReceivesPublishDeviceP() throws IOException {
        String mac = "00124B00A1B203ED";
        Socket socket = new Socket("127.0.0.1", server.tcpPort());
        try {
            // A 5-second read timeout turns a frame that never comes into an exception instead of
            // a hanging test.
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write(clientFrame(PBPublish.SubscribeDevicePS.getDescriptor().getFullName(),
                    PBPublish.SubscribeDevicePS.newBuilder().addMac(mac).build().toByteArray()));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Frames must arrive in this order: first the subscribe acknowledgement, then the
            // device's current state, because body asserts each frame's name.
            PBPublish.SubscribeDevicePS ack = PBPublish.SubscribeDevicePS.parseFrom(body(in, "Publish.SubscribeDevicePS"));
            assertEquals(1, ack.getCode());
            PBPublish.PublishDeviceP state = PBPublish.PublishDeviceP.parseFrom(body(in, "Publish.PublishDeviceP"));
            assertEquals(mac, state.getMac());
            assertEquals(1, state.getInfHex());
            assertEquals(0, JSON.parseObject(state.getInfJsonStr()).getIntValue("state"));

            String token = login("admin01", "admin123");
            // The HTTP control call for device XH2031005 must push a new PublishDeviceP with state
            // 1 to this subscriber, so the stub links that device_mac to the subscribed hex MAC.
            assertEquals(1, call("POST", "/api/device/control", token, "device_mac=XH2031005&state=1").getIntValue("code"));
            PBPublish.PublishDeviceP changed = PBPublish.PublishDeviceP.parseFrom(body(in, "Publish.PublishDeviceP"));
            assertEquals(1, JSON.parseObject(changed.getInfJsonStr()).getIntValue("state"));
        } finally {
            socket.close();
        }
    }

    private String login(String account, String password) throws IOException {
        JSONObject r = call("GET", "/api/user/login?account=" + account + "&password=" + password, null, null);
        // The server's msg is the assertion message, so a refused login shows the server's reason.
        assertEquals(r.getString("msg"), 1, r.getIntValue("code"));
        return r.getJSONObject("data").getJSONObject("userinfo").getString("token");
    }

    /** A request as NetworkManager sends it: header token, POST form plus charset=utf-8. */
    private JSONObject call(String method, String path, String token, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection();
        c.setRequestMethod(method);
        // A null token is sent as an empty header, not left out, as the app does.
        c.setRequestProperty("token", token == null ? "" : token);
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // For example, form "state=1" is sent as "state=1&charset=utf-8" and an empty form as
            // "charset=utf-8"; POST callers must pass a non-null form.
            c.getOutputStream().write((form.isEmpty() ? "charset=utf-8" : form + "&charset=utf-8").getBytes(StandardCharsets.UTF_8));
        }
        status = c.getResponseCode();
        // getInputStream throws for a status of 400 or more, so the body of a 401 is read from the
        // error stream instead.
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        return JSON.parseObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
    }

    private static String booking(long start, long end) {
        // All bookings target device 1005; start and end are Unix seconds, as tomorrowAt returns
        // them.
        return "device_id=1005&data=x&pretimestatus=1&detail=test&images=&starttime=" + start + "&endtime=" + end;
    }

    private static long tomorrowAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls month and year over, so the last day of December still gives January
        // 1st. The time is local; milliseconds from now remain but the division by 1000 drops
        // them.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** [length incl. header, LE][4 check][4 reserved][50-byte name][body], as rclib reads frames. */
    private static byte[] clientFrame(String name, byte[] body) {
        // 62 header bytes are the 4 length, 4 check, 4 reserved and 50 name bytes. A 10-byte body
        // gives a 72-byte frame whose length field is 72, 0, 0, 0 (little-endian).
        byte[] f = new byte[62 + body.length];
        for (int i = 0; i < 4; i++) {
            f[i] = (byte) (f.length >>> (8 * i));
        }
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        // The name fills bytes 12 to 61 and the unused bytes stay zero; the check and reserved
        // bytes are also left zero.
        System.arraycopy(n, 0, f, 12, n.length);
        System.arraycopy(body, 0, f, 62, body.length);
        return f;
    }

    private static byte[] body(DataInputStream in, String expectedName) throws IOException {
        byte[] len = new byte[4];
        in.readFully(len);
        // Little-endian length that counts its own 4 bytes; for example, bytes 72, 0, 0, 0 give
        // 72, so 68 more bytes follow.
        int n = (len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24;
        byte[] rest = new byte[n - 4];
        in.readFully(rest);
        // Within rest, the check and reserved bytes are at 0-7 and the name at 8-57; trim drops
        // the zero padding because it strips every char up to U+0020.
        assertEquals(expectedName, new String(rest, 8, 50, StandardCharsets.US_ASCII).trim());
        return Arrays.copyOfRange(rest, 58, rest.length);
    }
}
