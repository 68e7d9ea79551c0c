/*
 * Declares static native entry points for packing and parsing hardware BLE message byte arrays,
 * loaded from the HandlerBleMsg native library when the class initializes.
 */
package com.ixmevo;

public class HandlerBleMsg {

    static {
        System.loadLibrary("HandlerBleMsg");
    }

    public static native int PackHardwareBleData(int nDevType, byte[] pDeviceID, int nIDLen, int nCmd, int nSeqno, byte[] pOut);

    public static native int ParseHardwareBleData(byte[] pBleMsg, int nBleMsgLen, byte[] pDeviceInfo);

    public static native int ParseHardwareBleDataJson(byte[] pBleMsg, int nBleMsgLen, byte[] pOut);

    public static native int GetVersion();
}
