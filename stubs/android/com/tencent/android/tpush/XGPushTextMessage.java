/* Stand-in for the Tencent TPNS push SDK: a pass-through message (the stand-in never delivers one). */
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
