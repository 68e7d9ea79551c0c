/*
 * Keeps one Netty TCP connection to a configured host and port, and reconnects when the connection
 * is lost or a send finds no active channel. startClient loops, waiting, checking the network and
 * connecting until the shared static future holds an active channel. Each new channel gets a
 * ClientHandler, which frames incoming bytes and calls startClient again when the channel closes.
 * sendMsg writes on that channel and closes it after two failed writes in a row, which goes
 * through the same reconnect path. Connection changes reach the RcTcpStateListener through
 * setNetStaus, and an address that connected is saved to preferences for the next start.
 */
package com.ixrelix.rclib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixrelix.rclib.app.RcLibApplication;
import com.ixrelix.rclib.net.controller.TcpController;
import com.ixrelix.rclib.net.tcp.RcTcpStateListener;
import com.ixrelix.rclib.utils.LogUtils;
import com.ixrelix.rclib.utils.PreferenceUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import java.util.concurrent.TimeUnit;

public class NettyClient {

    private static final String TAG = "NettyClient";
    public static String host = "tcp.server.example";                //服务器地址
    public static int port = 10860;                    //服务器端口号
    private EventLoopGroup worker;
    private Bootstrap clientBootstap;
    /**
     * Shared by startClient, stopClient and the static sendMsg; set to null at the start of each
     * connect attempt.
     */
    private static ChannelFuture future;
    /**
     * Count of failed writes in a row; reset by any successful write.
     */
    private static int sendErrCount;
    public RcTcpStateListener rcTcpStateListener;
    /**
     * 0 while an attempt is being set up, 1 after a successful connect, 2 after a failure or
     * stopClient.
     */
    public int lastConnectState = 0;
    public boolean isConnected = false;
    /**
     * True while a thread is in startClient's loop.
     */
    private boolean connecting;

    /**
     * 单例模式
     *
     * @return
     */
    public static NettyClient getInstance() {
        // The holder class's static initializer creates the instance the first time this reads the
        // field.
        if (NettyClientHoler.instance == null)
            NettyClientHoler.instance = new NettyClient();
        return NettyClientHoler.instance;
    }

    private NettyClient() {
        // A saved host replaces the default host and port with the saved ones.
        if (PreferenceUtil.getString("host") != null) {

            host = PreferenceUtil.getString("host");                //服务器地址
            port = PreferenceUtil.getInt("port");                    //服务器端口号
        }
    }


    private static class NettyClientHoler {
        private static NettyClient instance = new NettyClient();
    }


    public void startClient() {
        // One attempt at a time: a call while another thread is connecting returns at once.
        synchronized (this) {
            if (connecting) {
                return;
            }
            connecting = true;
        }
        // Retries in this loop, not by calling itself, so the stack stays flat however long the
        // network or the server is away. It ends once a channel is up.
        while (true) {
            synchronized (this) {
                // The loop's only exit: an active channel, whether set up by this loop or already
                // present. connecting is cleared here so a later call can start a new loop.
                if (future != null && future.channel().isActive()) {
                    connecting = false;
                    return;
                }
            }
            try {
                // Every attempt waits 3.5 s first. Without a network it waits again in the next
                // pass of the loop.
                Thread.sleep(3500);

                if (!isNetworkAvailable()) {
                    LogUtils.e(TAG, "网络不可用");
                    continue;
                }

            } catch (Exception e) {
                // An interrupted sleep lands here and goes on to connect without the network
                // check.
                e.printStackTrace();
            }

            try {

                // The listener is told "disconnected" before each attempt.
                lastConnectState = 0;
                setNetStaus(false);
                clientBootstap = new Bootstrap();
                // Each attempt builds a new Bootstrap and event loop group. The group of the
                // attempt before is shut down first (a failed one already is, on the failure path
                // below).
                if (worker != null) {
                    worker.shutdownGracefully();
                }
                worker = new NioEventLoopGroup();
                clientBootstap.group(worker);

                clientBootstap.channel(NioSocketChannel.class);

                // Cleared so that sendMsg and the check above do not see the previous channel
                // while this attempt connects.
                future = null;
                // 异步链接服务器 同步等待链接成功

                try {
                    synchronized (clientBootstap) {
                        clientBootstap.remoteAddress(host, port);
                        clientBootstap.handler(new ChannelInitializer<Channel>() {
                            @Override
                            protected void initChannel(Channel ch) throws Exception {
                                System.out.println("client channel init!");
                                ChannelPipeline p = ch.pipeline();

                                // Inbound bytes pass through ByteArrayDecoder to a new
                                // ClientHandler for this channel; outbound byte[] writes reach the
                                // encoder at the tail, which turns them into buffers.
                                p.addLast("decoder", new ByteArrayDecoder());
                                p.addLast("ClientHandler", new ClientHandler());
                                p.addLast("encoder", new ByteArrayEncoder());

                            }
                        });
                        future = clientBootstap.connect(host, port);
                    }
                    // Blocks until the connect completes; a failed connect throws here and takes
                    // the failure path below.
                    future.sync();
                    if (future.isSuccess()) {
                        System.out.println("客户端连接成功");
                        lastConnectState = 1;
                        setNetStaus(true);
                        // Saves the address that worked, so the constructor loads it next time.
                        PreferenceUtil.putString("host", host);
                        PreferenceUtil.putInt("port", port);
                        // Re-subscribes the device list on each new connection; the next pass of
                        // the loop then finds the channel active and returns.
                        TcpController.subscribeDevice(TcpController.getAllMacList());
                    }


                } catch (Throwable cause) {
                    cause.printStackTrace();

                    LogUtils.e(TAG, "客户端断开连接");

                    System.out.println("客户端连接失败 :" + host + ":" + port);
                    lastConnectState = 2;
                    setNetStaus(false);

                    // Failure path: release this attempt's threads, wait another 8 s, then retry
                    // in the next pass of the loop.
                    worker.shutdownGracefully(2, 5, TimeUnit.SECONDS);
                    try {
                        Thread.sleep(8000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

            } catch (Exception e) {
                e.printStackTrace();
                lastConnectState = 2;
                setNetStaus(false);

                continue;
            }

        }
    }

    /**
     * 切换连接到其他tcp服务器
     */
    public void changeConnect(String ip, int port) {
        // The new address is set first and the channel then closed, so the reconnect from
        // ClientHandler.channelInactive uses the new host and port.
        setIpAndPort(ip, port);
        stopClient();
    }

    public void stopClient() {
        try {

            lastConnectState = 2;
            setNetStaus(false);
            // Only a future whose connect succeeded has a channel to close; an attempt still in
            // progress is not stopped.
            if (future != null && future.isSuccess())
                future.channel().close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setNetStaus(boolean connected) {

        try {

            if (rcTcpStateListener != null) {
                rcTcpStateListener.onChange(connected);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so isConnected follows the new state even if the listener throws.
            isConnected = connected;
        }
    }

    public RcTcpStateListener getRcTcpStateListener() {
        return rcTcpStateListener;
    }

    public void setRcTcpStateListener(RcTcpStateListener rcTcpStateListener) {
        this.rcTcpStateListener = rcTcpStateListener;
    }


    /**
     * Used by the next connect attempt; an open channel stays as it is.
     */
    public void setIpAndPort(String ip, int port) {
        host = ip;
        NettyClient.port = port;
    }


    public static boolean sendMsg(Object msg) {
        if (future != null && future.channel().isActive()) {
            // Returns before the write completes, and the listener counts results: two failures in
            // a row close the channel, while a success in between resets the count.
            NettyClient.future.channel().writeAndFlush(msg).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        sendErrCount = 0;
                    } else {

                        sendErrCount++;
                        if (sendErrCount >= 2) {
                            // Closing the channel makes ClientHandler.channelInactive reconnect.
                            sendErrCount = 0;
                            future.channel().close();
                        }
                    }
                }
            });

            // An active channel means the link is up, so a false isConnected is set to true and
            // the listener told.
            if (!getInstance().isConnected) {
                getInstance().setNetStaus(true);
            }

            // true means the write was queued on an active channel, not that it was delivered.
            return true;
        } else {
            // Without an active channel, every call starts a new thread that reconnects; it returns
            // at once while another attempt is under way.
            new Thread() {

                @Override
                public void run() {

                    getInstance().startClient();
                }
            }.start();


            return false;
        }
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread
                .currentThread();
    }


    public static boolean isNetworkAvailable() {
        // True if any network the ConnectivityManager lists is in the CONNECTED state; false if
        // the service or the list is null.
        Context context = RcLibApplication.getInstance();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
