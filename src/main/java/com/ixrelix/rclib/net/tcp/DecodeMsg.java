package com.ixrelix.rclib.net.tcp;

/**
 * 解析出一帧后的 proto 包体回调
 */
public interface DecodeMsg {

    void decodeProtoData(byte[] proto, int index, String fullName);
}
