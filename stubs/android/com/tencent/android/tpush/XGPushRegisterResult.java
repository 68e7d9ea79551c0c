/* Stand-in for the Tencent TPNS push SDK: the result of registering the device (the stand-in never delivers one). */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
