/*
 * Unpacks length-prefixed frames received over TCP and passes their protobuf payloads to read
 * listeners as JSON strings. readMsg hands one whole frame to readData. readData checks that the
 * little-endian length in bytes 0–3 equals the frame size. It takes the check bytes at 4–7, a
 * zero-padded 50-byte message name at 12–61 and the payload from 62 onward, then calls the
 * DecodeMsg callback. The callback in readMsg matches the name against PBPublish message types,
 * parses the payload and sends a JSON string to each listener in RcTcpUtil.listReadListener.
 * getPbName reads only the name, after decrypting the whole frame with RcTcpEncryption.
 */
package com.ixrelix.rclib.net;

import Publish.PBPublish;

import android.util.Log;

import com.ixrelix.rclib.net.tcp.DecodeMsg;
import com.ixrelix.rclib.net.tcp.RcTcpReadListener;
import com.ixrelix.rclib.net.tcp.RcTcpUtil;
import com.ixrelix.rclib.utils.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BaseController {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * 验证码
     */
    public static byte[] bCkeckBit = new byte[4];
    /**
     * proto数据长度
     */
    public static byte[] bLength = new byte[4];
    /** PB 子协议名称 */
    public static byte[] bName = new byte[50];

    /**
     * 监听的东西
     *
     * @param msg
     */
    public static void readData(byte[] msg, DecodeMsg decodeMsg) {

        // Takes one whole frame and works through the static buffers above, so its steps write and
        // reset state that every caller of readData shares.
        Log.v(BaseController.class.getSimpleName(), "解析数据长度msg：" + msg.length);

        try {


            // The first 4 bytes hold the full frame length, header included, little-endian; e.g.
            // 0x78 0x00 0x00 0x00 gives 120.
            System.arraycopy(msg, 0, bLength, 0, 4);

            int protoLength = byteToInt(bLength);

            Log.v(BaseController.class.getSimpleName(), "获取的长度：" + protoLength);

            // A frame whose stated length differs from the bytes received is dropped without
            // calling the callback.
            if (protoLength != msg.length) {
                Log.v(BaseController.class.getSimpleName(), "长度不匹配停止解析：protoLength = " + protoLength + " msg.length = " + msg.length);
                return;
            }

            int index = 0;
            // Payload size is the frame length less 62 header bytes (length 4, check 4, a skipped
            // 4-byte field, name 50), so a 120-byte frame gives 58. Under 62 bytes this is
            // negative, the allocation throws and the catch below ends the call.
            byte[] proto = new byte[(protoLength - 4) - 4 - 4 - 50];
            byte[] tempByte = new byte[protoLength];
            System.arraycopy(msg, index, tempByte, 0, protoLength);


            index += 4;
            System.arraycopy(msg, index, bCkeckBit, 0, 4);

            // Skips bytes 8–11 as well, so the name starts at offset 12.
            index += 4 + 4;
            System.arraycopy(msg, index, bName, 0, 50);

            index += 50;

            // The payload runs from offset 62 to the end of the frame.
            System.arraycopy(msg, index, proto, 0, proto.length);

            // Decoded with the platform default charset. trim below removes the zero padding,
            // because it strips every char up to U+0020, including U+0000.
            String name = new String(bName);

            if (decodeMsg != null) {
                decodeMsg.decodeProtoData(proto, proto.length, name.trim());
            }


            // The shared buffers are zeroed after each frame that reaches this point.
            clearBytes(bCkeckBit);
            clearBytes(bName);
            clearBytes(bLength);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the trimmed message name of a frame. It returns an empty string when the length
     * check fails, when the check bytes do not match, or when an exception comes before the name
     * is set. It uses local buffers, so it leaves the static ones used by readData alone.
     */
    public static String getPbName(byte[] msg) {

        Log.v(BaseController.class.getSimpleName(), "解析数据长度msg：" + msg.length);

        byte[] bLength = new byte[4];
        byte[] bCkeckBit = new byte[4];
        byte[] bName = new byte[50];
        String name="";

        try {


            System.arraycopy(msg, 0, bLength, 0, 4);

            int protoLength = byteToInt(bLength);

            Log.v(BaseController.class.getSimpleName(), "获取的长度：" + protoLength);

            if (protoLength != msg.length) {
                Log.v(BaseController.class.getSimpleName(), "长度不匹配停止解析：protoLength = " + protoLength + " msg.length = " + msg.length);
                return name;
            }

            // The whole frame, header included, goes to RcTcpEncryption.decodeProto, whose map is
            // read below by the keys "verify_code" and "proto".
            byte[] proto = new byte[protoLength];
            System.arraycopy(msg, 0, proto, 0, protoLength);


            System.arraycopy(msg, 4, bCkeckBit, 0, 4);

            long t1 = System.currentTimeMillis();

            Map<String, Object> map = RcTcpEncryption.decodeProto(proto);
            System.out.println("tcp 解密耗时 ：" + (System.currentTimeMillis() - t1));

            byte[] verifyCode = (byte[]) map.get("verify_code");    //验证暗号
            proto = (byte[]) map.get("proto");
            // The name is copied from offset 12 of the decoded bytes only when the decoded verify
            // code equals bytes 4–7 of the received frame; otherwise bName stays all zero and
            // trims to an empty string.
            if (Arrays.equals(verifyCode, bCkeckBit)) {
                System.arraycopy(proto, 12, bName, 0, 50);
            } else {
                System.out.println(" 数据解密失败");
            }

            name = new String(bName);
            name= name.trim();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return name;
    }

    /**
     * Sets every byte of the array to zero in place.
     */
    public static void clearBytes(byte data[]) {
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
    }


    /**
     * 小端字节序转int
     */
    public static int byteToInt(byte[] b) {
        // Adds each byte shifted left by 8 bits per index, so b[0] is the lowest byte: {0x3E,
        // 0x01, 0, 0} gives 0x013E = 318. A top byte of 0x80 or more gives a negative result.
        int res = 0;
        for (int i = 0; i < b.length; i++) {
            res += (b[i] & 0xff) << i * 8;
        }
        return res;
    }


    /**
     * 监听的东西
     *
     * @param msg
     */
    public static void readMsg(Object msg) {

        // msg must be a byte[] holding one whole frame, as posted by ClientHandler's main-thread
        // Handler. The DecodeMsg below runs inside readData, on the same thread.
        LogUtils.e("BaseController", "根监听：msg = " + msg);
        readData((byte[]) msg, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] proto, int index, String fullName) {

                try {

                    // Dispatches on the full protobuf name taken from the header; the payload is
                    // parsed only as the matching type.
                    if (fullName.equals(PBPublish.PublishDeviceP.getDescriptor().getFullName())) {

                        PBPublish.PublishDeviceP publishDeviceP = PBPublish.PublishDeviceP.newBuilder().mergeFrom(proto).build();

                        //name
                        String name = fullName;
                        //mac地址
                        String mac = publishDeviceP.getMac();
                        // getInfJsonStr goes in unquoted, so its text is spliced in as raw JSON;
                        // name and mac are quoted but not escaped.
                        String json = "{\"name\":\"" + name + "\",\"mac\":\"" + mac + "\",\"infHex\":" + publishDeviceP.getInfJsonStr() + "}";

                        // Every registered listener gets the same JSON string, in list order.
                        for (RcTcpReadListener rcTcpReadListener : RcTcpUtil.listReadListener) {
                            rcTcpReadListener.readMsg(json);
                        }
                        LogUtils.e("TCP接受", "json = " + json);
                    } else if (fullName.equals(PBPublish.SubscribeDevicePS.getDescriptor().getFullName())) {

                        PBPublish.SubscribeDevicePS subscribeDevicePS = PBPublish.SubscribeDevicePS.newBuilder().mergeFrom(proto).build();
                        //name
                        String name = fullName;
                        //mac地址

                        List<String> mlist = subscribeDevicePS.getMacList();

                        String mac = "";
                        for (String item : mlist) {
                            // Joins the MAC list: a comma goes in before an item once the text so
                            // far is longer than one character, so ["A1","B2"] gives "A1,B2" and
                            // an empty list gives "".
                            if (mac.length() > 1) {
                                mac += ",";
                            }
                            mac += item;
                        }

                        int code = subscribeDevicePS.getCode();

                        String json = "{\"name\":\"" + name + "\",\"mac\":\"" + mac + "\",\"code\":" + code + "}";

                        for (RcTcpReadListener rcTcpReadListener : RcTcpUtil.listReadListener) {
                            rcTcpReadListener.readMsg(json);
                        }
                        LogUtils.e("TCP接受", "json = " + json);
                    } else if (fullName.equals(PBPublish.UnsubscribeDevicePS.getDescriptor().getFullName())) {

                        PBPublish.UnsubscribeDevicePS unsubscribeDeviceP = PBPublish.UnsubscribeDevicePS.newBuilder().mergeFrom(proto).build();
                        //name
                        String name = fullName;
                        //mac地址

                        String mac = "";

                        List<String> mlist = unsubscribeDeviceP.getMacList();

                        // Same comma join as in the subscribe case.
                        for (String item : mlist) {
                            if (mac.length() > 1) {
                                mac += ",";
                            }
                            mac += item;
                        }

                        int code = unsubscribeDeviceP.getCode();

                        String json = "{\"name\":\"" + name + "\",\"mac\":\"" + mac + "\",\"code\":" + code + "}";

                        for (RcTcpReadListener rcTcpReadListener : RcTcpUtil.listReadListener) {
                            rcTcpReadListener.readMsg(json);
                        }
                        LogUtils.e("TCP接受", "json = " + json);
                    } else if (!fullName.equals(PBPublish.HeartBeatPS.getDescriptor().getFullName())) {

                        // Heartbeat frames pass silently; any other unmatched name is only logged.
                        LogUtils.e("TCP接受", "protoName = " + fullName);

                    }

                } catch (Exception e) {
                    // Parse and listener exceptions stop here, so they do not leave the callback
                    // or readData.
                    e.printStackTrace();
                }
            }
        });
    }
}
