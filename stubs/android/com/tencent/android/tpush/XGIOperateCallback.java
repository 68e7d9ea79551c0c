/* Stand-in for the Tencent TPNS push SDK: the result callback of its calls. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
