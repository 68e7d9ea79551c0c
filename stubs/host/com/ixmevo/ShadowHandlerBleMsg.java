/*
 * Stand-in for the device maker's native library libHandlerBleMsg (the Bluetooth command packer and
 * reply parser behind com.ixmevo.HandlerBleMsg), which is not in the repository: a Robolectric
 * shadow, registered with shadows= in src/test/resources/robolectric.properties. Its arguments have
 * the meaning BleUtil gives them by position.
 *
 * Packet format (all integers little-endian):
 *
 *   command, phone to device:  [len][type lo][type hi][cmd][p1 int32][p2 int32][device id: 8 bytes, the ZigBee MAC]
 *   reply, device to phone:    [len][type lo][type hi][cmd][state][fields: int32 each, per REPLIES]
 *
 * len counts the whole packet, itself included. The device sends a reply in 20-byte notifications:
 * the first starts with the header above, the next ones carry the rest with no header, and the
 * last is padded with zeros (BleUtil keeps len bytes and drops the rest).
 */
package com.ixmevo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

@Implements(HandlerBleMsg.class)
public class ShadowHandlerBleMsg {

    public static final int COMMAND_HEADER = 12;
    public static final int ID_LENGTH = 8;
    public static final int REPLY_HEADER = 5;
    public static final int PACKET = 20;

    /** Device types with a Bluetooth link, each with the commands it takes. */
    static final int[][] COMMANDS = {
            {246, 1, 2, 3},      // 门禁/一卡通: 1 开门, 2 开始读卡 (p1 秒), 3 停止读卡
            {236, 1}, {234, 1}, {232, 1},   // 门锁: 1 开门
            {203, 1, 5},         // 三相电源: 1 开(p1 1)/关(p1 0), p2 秒; 5 教学模式, p2 秒
            {204, 1, 4},         // 单相电源: 1 开/关; 4 教学模式
            {205, 1, 7, 8, 9, 10}, // 插座: 1 开/关; 7 测功率; 8 存工作状态 (p1 编号, p2 上限<<16|下限); 9 删工作状态 (p1 编号); 10 停止测功率
            {222, 1},            // 房屋电源: 1 授权(p1 1)/关闭并取消授权(p1 0)
    };

    /**
     * Replies: "type/cmd" and the names of the int32 fields after the state. A name ending in '%'
     * is sent in hundredths. Cmd 2 of a power device is its state report (the answer to a switch
     * command); the card reader's cmd 4 carries the card presented; the socket's cmd 7 a power sample (W).
     */
    static final String[][] REPLIES = {
            {"246/1"}, {"246/2"}, {"246/3"}, {"246/4", "card"},
            {"236/1"}, {"234/1"}, {"232/1"},
            {"203/2", "voltage%", "current%", "power", "energy%"},
            {"204/2", "voltage%", "current%", "power", "energy%"},
            {"205/2", "voltage%", "current%", "power", "energy%"},
            {"205/7", "power"}, {"205/8"}, {"205/9"}, {"205/10"},
            {"222/2", "auth"},
    };

    @Implementation
    protected static void __staticInitializer__() {
        // no System.loadLibrary: the library is this class
    }

    /** (type, ZigBee MAC bytes, cmd, p1, p2, out): the command's length, or 0 / −1 type / −2 cmd / −3 length. */
    @Implementation
    protected static int PackHardwareBleData(int type, byte[] id, int cmd, int p1, int p2, byte[] out) {
        int[] cmds = commandsOf(type);
        if (cmds == null) {
            return -1;
        }
        boolean known = false;
        for (int i = 1; i < cmds.length; i++) {
            known |= cmds[i] == cmd;
        }
        if (!known) {
            return -2;
        }
        if (id == null || id.length != ID_LENGTH) {
            return -3;
        }
        int len = COMMAND_HEADER + ID_LENGTH;
        if (out == null || out.length < len) {
            return 0;
        }
        out[0] = (byte) len;
        out[1] = (byte) type;
        out[2] = (byte) (type >> 8);
        out[3] = (byte) cmd;
        putInt(out, 4, p1);
        putInt(out, 8, p2);
        System.arraycopy(id, 0, out, COMMAND_HEADER, ID_LENGTH);
        return len;
    }

    /** (one reassembled reply, its length, out): the length of the JSON text written to out, ≤0 for bytes that are not a reply. */
    @Implementation
    protected static int ParseHardwareBleDataJson(byte[] msg, int len, byte[] out) {
        if (msg == null || len < REPLY_HEADER || len > msg.length || (msg[0] & 0xFF) != len) {
            return -1;
        }
        int type = (msg[1] & 0xFF) | (msg[2] & 0xFF) << 8;
        int cmd = msg[3] & 0xFF;
        String[] fields = replyFields(type, cmd);
        if (fields == null) {
            return -2;
        }
        if (len != REPLY_HEADER + 4 * fields.length) {
            return -3;
        }
        StringBuilder json = new StringBuilder();
        json.append("{\"type\":").append(type).append(",\"cmd\":").append(cmd).append(",\"state\":").append(msg[4] & 0xFF);
        for (int i = 0; i < fields.length; i++) {
            long v = getInt(msg, REPLY_HEADER + 4 * i);
            boolean hundredths = fields[i].endsWith("%");
            String name = hundredths ? fields[i].substring(0, fields[i].length() - 1) : fields[i];
            json.append(",\"").append(name).append("\":");
            json.append(hundredths ? BigDecimal.valueOf(v, 2).stripTrailingZeros().toPlainString() : String.valueOf(v));
        }
        byte[] text = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
        if (out == null || text.length > Math.min(256, out.length)) {
            return 0;
        }
        System.arraycopy(text, 0, out, 0, text.length);
        return text.length;
    }

    // ---- the format, for the device side (blestub.BlePeripheral)

    /** A reply packet: header, then the fields (hundredths already applied by the caller). */
    public static byte[] reply(int type, int cmd, int state, int... fields) {
        byte[] b = new byte[REPLY_HEADER + 4 * fields.length];
        b[0] = (byte) b.length;
        b[1] = (byte) type;
        b[2] = (byte) (type >> 8);
        b[3] = (byte) cmd;
        b[4] = (byte) state;
        for (int i = 0; i < fields.length; i++) {
            putInt(b, REPLY_HEADER + 4 * i, fields[i]);
        }
        return b;
    }

    /** A command packet read back: {type, cmd, p1, p2}, or null when it is not one. */
    public static int[] command(byte[] b) {
        if (b.length != COMMAND_HEADER + ID_LENGTH || (b[0] & 0xFF) != b.length) {
            return null;
        }
        return new int[]{(b[1] & 0xFF) | (b[2] & 0xFF) << 8, b[3] & 0xFF, (int) getInt(b, 4), (int) getInt(b, 8)};
    }

    static int[] commandsOf(int type) {
        for (int[] c : COMMANDS) {
            if (c[0] == type) {
                return c;
            }
        }
        return null;
    }

    static String[] replyFields(int type, int cmd) {
        String key = type + "/" + cmd;
        for (String[] r : REPLIES) {
            if (r[0].equals(key)) {
                String[] f = new String[r.length - 1];
                System.arraycopy(r, 1, f, 0, f.length);
                return f;
            }
        }
        return null;
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> 8 * i);
        }
    }

    /** Unsigned: a card number is a 32-bit serial. */
    private static long getInt(byte[] b, int at) {
        long v = 0;
        for (int i = 0; i < 4; i++) {
            v |= (long) (b[at + i] & 0xFF) << 8 * i;
        }
        return v;
    }
}
