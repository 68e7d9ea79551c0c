/* Stand-in for the Tencent TPNS push SDK: a notification that was shown (the stand-in never delivers one). */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
