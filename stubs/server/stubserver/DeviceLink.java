/*
 * Stand-in for the school's TCP device server (the other half of the stand-in backend in
 * StubServer; not the real server). Frames in both directions have the layout rclib's
 * BaseController.readData reads: [total length incl. header, uint32 LE][4 check bytes: CRC-32 of
 * bytes 8..end][4 reserved][protobuf full name, 50 bytes zero-padded][protobuf body]. Client
 * frames are taken plain, or decrypted as RcTcpEncryption.encodeProto encrypts them when bytes
 * 12..61 hold no known name. Subscriptions are kept per connection; SubscribeDevicePS and
 * UnsubscribeDevicePS are answered with the same MAC list and code 1; HeartBeatPS is ignored.
 * A subscribed device's state goes out as PublishDeviceP{mac, inf_hex: online 1,
 * inf_json_str: its state object as JSON text} on subscribe and on every change, only while the
 * device is online: an offline device reports nothing, so nothing is published for it.
 */
package stubserver;

import Publish.PBPublish;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

final class DeviceLink {
    private static final String HEARTBEAT = PBPublish.HeartBeatPS.getDescriptor().getFullName();
    private static final String SUBSCRIBE = PBPublish.SubscribeDevicePS.getDescriptor().getFullName();
    private static final String UNSUBSCRIBE = PBPublish.UnsubscribeDevicePS.getDescriptor().getFullName();
    private static final String PUBLISH = PBPublish.PublishDeviceP.getDescriptor().getFullName();
    private static final int HEADER = 62;
    /** Key stream of RcTcpEncryption: the low byte of CRC-32 table entry (offset & 0xFF); its key mask is 0. */
    private static final byte[] KEY = new byte[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            KEY[n] = (byte) c;
        }
    }

    private final StubServer server;
    private final ServerSocket socket;
    private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
    /** The last request about each MAC: true subscribe, false unsubscribe. */
    private final Map<String, Boolean> requested = new ConcurrentHashMap<String, Boolean>();

    DeviceLink(StubServer server, int port) throws IOException {
        this.server = server;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        Conn c = new Conn(socket.accept());
                        conns.add(c);
                        Thread t = new Thread(c, "stub-tcp-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed: the loop ends
                    }
                }
            }
        }, "stub-tcp-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    /** Sends an online device's state to every connection subscribed to its MAC. */
    void publish(String mac, boolean online, String stateJson) {
        if (!online) {
            return;
        }
        byte[] frame = publishFrame(mac, online, stateJson);
        for (Conn c : conns) {
            if (c.macs.contains(mac)) {
                c.send(frame);
            }
        }
    }

    boolean released(String mac) {
        return Boolean.FALSE.equals(requested.get(mac));
    }

    int connections() {
        return conns.size();
    }

    boolean subscribed(String mac) {
        for (Conn c : conns) {
            if (c.macs.contains(mac)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] publishFrame(String mac, boolean online, String stateJson) {
        return frame(PUBLISH, PBPublish.PublishDeviceP.newBuilder().setMac(mac).setInfHex(online ? 1 : 0)
                .setInfJsonStr(stateJson == null || stateJson.isEmpty() ? "{}" : stateJson).build().toByteArray());
    }

    static byte[] frame(String name, byte[] body) {
        byte[] f = new byte[HEADER + body.length];
        putIntLE(f, 0, f.length);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, f, 12, Math.min(50, n.length));
        System.arraycopy(body, 0, f, HEADER, body.length);
        putIntLE(f, 4, crc(f));
        return f;
    }

    private static int crc(byte[] f) {
        CRC32 c = new CRC32();
        c.update(f, 8, f.length - 8);
        return (int) c.getValue();
    }

    private static void putIntLE(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >>> (8 * i));
        }
    }

    private static int intLE(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    static String nameOf(byte[] f) {
        return new String(f, 12, 50, StandardCharsets.US_ASCII).trim();
    }

    private static boolean known(String name) {
        return HEARTBEAT.equals(name) || SUBSCRIBE.equals(name) || UNSUBSCRIBE.equals(name) || PUBLISH.equals(name);
    }

    /** Undoes RcTcpEncryption.encodeProto; null when its CRC (over the encrypted bytes) does not match. */
    private static byte[] decrypt(byte[] f) {
        if (crc(f) != intLE(f, 4)) {
            return null;
        }
        byte[] out = f.clone();
        for (int i = 8; i < out.length; i++) {
            out[i] = (byte) (out[i] ^ KEY[i & 0xff]);
        }
        return out;
    }

    private final class Conn implements Runnable {
        final Socket s;
        final Set<String> macs = Collections.synchronizedSet(new HashSet<String>());
        private final OutputStream out;

        Conn(Socket s) throws IOException {
            this.s = s;
            s.setTcpNoDelay(true);
            out = s.getOutputStream();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] len = new byte[4];
                while (true) {
                    in.readFully(len);
                    int n = intLE(len, 0);
                    if (n < HEADER || n > 1 << 20) {
                        break;
                    }
                    byte[] f = new byte[n];
                    System.arraycopy(len, 0, f, 0, 4);
                    in.readFully(f, 4, n - 4);
                    onFrame(f);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        private void onFrame(byte[] f) throws IOException {
            if (!known(nameOf(f))) {
                f = decrypt(f);
                if (f == null || !known(nameOf(f))) {
                    return;
                }
            }
            String name = nameOf(f);
            byte[] body = Arrays.copyOfRange(f, HEADER, f.length);
            if (SUBSCRIBE.equals(name)) {
                List<String> list = PBPublish.SubscribeDevicePS.parseFrom(body).getMacList();
                macs.addAll(list);
                for (String mac : list) {
                    requested.put(mac, true);
                }
                send(frame(SUBSCRIBE, PBPublish.SubscribeDevicePS.newBuilder().addAllMac(list).setCode(1).build().toByteArray()));
                for (String mac : list) {
                    String[] state = server.stateForMac(mac);
                    if (state != null && "1".equals(state[0])) {
                        send(publishFrame(mac, true, state[1]));
                    }
                }
            } else if (UNSUBSCRIBE.equals(name)) {
                List<String> list = PBPublish.UnsubscribeDevicePS.parseFrom(body).getMacList();
                macs.removeAll(list);
                for (String mac : list) {
                    requested.put(mac, false);
                }
                send(frame(UNSUBSCRIBE, PBPublish.UnsubscribeDevicePS.newBuilder().addAllMac(list).setCode(1).build().toByteArray()));
            }
            // HeartBeatPS needs no answer; a PublishDeviceP from a client is ignored.
        }

        synchronized void send(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
