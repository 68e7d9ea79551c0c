package com.ixmevo.managecenter.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixmevo.managecenter.Harness;
import com.ixrelix.rclib.net.ClientHandler;
import com.ixrelix.rclib.net.NettyClient;
import com.ixrelix.rclib.net.controller.TcpController;
import com.ixrelix.rclib.net.tcp.RcTcpReadListener;
import com.ixrelix.rclib.net.tcp.RcTcpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import Publish.PBPublish;
import io.netty.channel.embedded.EmbeddedChannel;

/** rclib's TCP device link on its own: how it reads frames and how it reconnects. */
@RunWith(RobolectricTestRunner.class)
public class TcpLinkTest extends Harness {

    /** A device's state as the device server frames it (length, check, reserved, name, body). */
    private static byte[] frame(String mac) {
        byte[] body = PBPublish.PublishDeviceP.newBuilder().setMac(mac).setInfHex(1).setInfJsonStr("{\"state\":1}").build().toByteArray();
        byte[] f = new byte[62 + body.length];
        f[0] = (byte) f.length;
        byte[] name = PBPublish.PublishDeviceP.getDescriptor().getFullName().getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, f, 12, name.length);
        System.arraycopy(body, 0, f, 62, body.length);
        return f;
    }

    @Test
    public void framesSplitInsideTheirLengthBytesArriveWhole() {
        List<String> heard = new CopyOnWriteArrayList<String>();
        RcTcpReadListener listener = heard::add;
        RcTcpUtil.addReadListener(listener);
        try {
            byte[] a = frame("00124B00A1B203EA");
            byte[] b = frame("00124B00A1B203EB");
            byte[] both = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, both, a.length, b.length);
            EmbeddedChannel channel = new EmbeddedChannel(new ClientHandler());
            // reads of 2 bytes, of the rest of the first frame with 3 bytes of the second, of the rest
            channel.writeInbound(Arrays.copyOfRange(both, 0, 2));
            channel.writeInbound(Arrays.copyOfRange(both, 2, a.length + 3));
            channel.writeInbound(Arrays.copyOfRange(both, a.length + 3, both.length));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, heard.size());
            assertTrue(heard.get(0), heard.get(0).contains("\"mac\":\"00124B00A1B203EA\""));
            assertTrue(heard.get(1), heard.get(1).contains("\"mac\":\"00124B00A1B203EB\""));
        } finally {
            RcTcpUtil.removeReadListener(listener);
        }
    }

    /** The event loop groups that still have threads (their threads are named nioEventLoopGroup-GROUP-N). */
    private static long eventLoopGroups() {
        return Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
                .filter(n -> n.startsWith("nioEventLoopGroup-")).map(n -> n.substring(0, n.lastIndexOf('-'))).distinct().count();
    }

    /** Heartbeats that find the link down while it is being connected open no connection of their own; a lost channel's threads end. */
    @Test
    public void sendsWhileTheLinkIsDownOpenOneConnection() throws Exception {
        NettyClient.getInstance().setIpAndPort("127.0.0.1", server.tcpPort());
        for (int i = 0; i < 3; i++) {
            TcpController.sendHeart();
        }
        long end = System.currentTimeMillis() + 40000;
        while (server.connections() == 0) {
            assertTrue("no connection", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        Thread.sleep(5000);
        assertEquals(1, server.connections());

        NettyClient.getInstance().stopClient();
        end = System.currentTimeMillis() + 30000;
        while (!NettyClient.getInstance().isConnected) {
            assertTrue("no reconnection", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        Thread.sleep(4000);
        assertEquals(1, eventLoopGroups());
    }
}
