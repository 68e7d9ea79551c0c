/*
 * Builds one tcp frame and passes it to RcTcpEncryption.encodeProto.
 */
package com.ixrelix.rclib.utils;

import com.ixrelix.rclib.net.RcTcpEncryption;

/**
 * 组 tcp 数据包：[总长度 4][校验码 4][保留 4][协议名 50][proto 包体]，整数为小端序，
 * 再由 RcTcpEncryption 加密包体并写入校验码
 */
public class ProtoUtil {

    public static byte[] getProtoPackage(String fullName, byte[] protoBytes) {
        int len = 4 + 4 + 4 + 50 + protoBytes.length;
        byte[] data = new byte[len];
        for (int i = 0; i < 4; i++) {
            // E.g. a 10-byte body gives len 72, written as 72, 0, 0, 0; bytes 4 to 11 stay zero
            // here.
            data[i] = (byte) (len >> (i * 8) & 0xFF);
        }
        byte[] name = fullName.getBytes();
        // The name bytes use the platform charset and are cut or zero-padded to 50.
        System.arraycopy(name, 0, data, 12, Math.min(name.length, 50));
        System.arraycopy(protoBytes, 0, data, 62, protoBytes.length);
        return RcTcpEncryption.encodeProto(data);
    }
}
