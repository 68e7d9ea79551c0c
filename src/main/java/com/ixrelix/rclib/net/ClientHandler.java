/*
 * Rebuilds length-prefixed frames from the raw byte chunks a Netty channel delivers and hands each
 * complete frame to BaseController.readMsg on the Android main thread. channelRead feeds every
 * chunk to decode. decode keeps the partly filled frame in readData, the count filled so far in
 * receivePos, and a header start shorter than 4 bytes in headPart. NettyClient builds a new
 * ClientHandler for each channel, so these fields belong to one connection. When the channel goes
 * inactive, it starts NettyClient.startClient on a new thread and resets the frame state; becoming
 * active resets it as well.
 */
package com.ixrelix.rclib.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixrelix.rclib.utils.LogUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * handler in the bootstrap
 */
public class ClientHandler extends ChannelInboundHandlerAdapter {
    private static final String TAG = "ClientHandler";
    private byte[] readData = null;
    /**
     * Frames that claim more than 1,048,576 bytes (1024 × 1024) are rejected.
     */
    private long maxReadSize = 1024 * 1024;
    private int receivePos;
    /**
     * The start of a frame that came in shorter than its 4 length bytes, kept for the next read.
     */
    private byte[] headPart;


    /**
     * Bound to the main looper, so BaseController.readMsg and the listeners it calls run on the UI
     * thread; only what == 0 is handled.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                BaseController.readMsg(msg.obj);
            }
        }
    };

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object message) throws Exception {

        // ByteArrayDecoder sits ahead of this handler in the pipeline, so each message is a byte[]
        // chunk of any size, not a whole frame.
        decode((byte[]) message);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);

        // Reconnects on a thread of its own, so this event loop thread is not held by
        // startClient's waits.
        new Thread() {
            @Override
            public void run() {
                NettyClient.getInstance().startClient();
            }
        }.start();

        // Drops any half-built frame so data on the next connection is read from a frame boundary.
        receivePos = 0;
        readData = null;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);

        receivePos = 0;
        readData = null;
    }

    /**
     * 按包头中的长度拼包，完整后交给主线程解析，多余的数据递归处理
     */
    private void decode(byte[] message) {

        // A new frame starts here. Fewer than its 4 length bytes wait for the next read.
        if (receivePos == 0 || readData == null) {
            // Puts the 1–3 bytes held from the last read in front, so the length field is read
            // whole; e.g. 2 held bytes plus a 10-byte read give 12 bytes.
            if (headPart != null) {
                byte[] joined = new byte[headPart.length + message.length];
                System.arraycopy(headPart, 0, joined, 0, headPart.length);
                System.arraycopy(message, 0, joined, headPart.length, message.length);
                message = joined;
                headPart = null;
            }
            if (message.length < 4) {
                headPart = message;
                return;
            }

            byte[] bLength = new byte[4];
            System.arraycopy(message, 0, bLength, 0, 4);
            int protoLength = byteToInt(bLength);

            // A length outside 1 to maxReadSize drops the frame state and the rest of this chunk,
            // so the next chunk is taken as the start of a new frame.
            if (protoLength > maxReadSize || protoLength < 1) {
                receivePos = 0;
                readData = null;
                LogUtils.e(TAG, "异常的数据长度protoLength = " + protoLength);
                return;
            }

            // A new array for each frame, so the one already posted to the main thread is never
            // written again.
            readData = new byte[protoLength];

        }

        // The chunk fits within the frame and is copied whole. The frame is posted once receivePos
        // reaches its length, and receivePos 0 makes the next chunk start a new frame.
        if (receivePos + message.length <= readData.length) {

            System.arraycopy(message, 0, readData, receivePos, message.length);
            receivePos += message.length;

            if (receivePos == readData.length) {

                Message messageHandler = new Message();
                messageHandler.what = 0;
                messageHandler.obj = readData;
                mHandler.sendMessage(messageHandler);
                receivePos = 0;
            } else {
                LogUtils.e(TAG, "receivePos = " + receivePos + " readData.length = " + readData.length);
            }
        } else {

            // The chunk runs past the frame end: only the bytes that finish this frame are copied,
            // then the rest is decoded as the next frame. E.g. frame length 100, receivePos 90,
            // 30-byte chunk: 10 bytes finish the frame and 20 are passed on.
            int length = readData.length - receivePos;
            System.arraycopy(message, 0, readData, receivePos, length);

            receivePos += length;

            if (receivePos == readData.length) {
                Message messageHandler = new Message();
                messageHandler.what = 0;
                messageHandler.obj = readData;
                mHandler.sendMessage(messageHandler);
                receivePos = 0;
            }

            byte[] data = new byte[message.length - length];
            System.arraycopy(message, length, data, 0, data.length);

            // One level of recursion for each further frame found in the same chunk.
            decode(data);
        }

    }

    /**
     * 小端字节序转int
     */
    public static int byteToInt(byte[] b) {
        // Same little-endian conversion as BaseController.byteToInt.
        int res = 0;
        for (int i = 0; i < b.length; i++) {
            res += (b[i] & 0xff) << i * 8;
        }
        return res;
    }
}
