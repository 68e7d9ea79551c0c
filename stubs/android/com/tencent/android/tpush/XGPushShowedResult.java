/* Stand-in for the Tencent TPNS push SDK: a notification that was shown. */
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String title;
    private final String customContent;

    public XGPushShowedResult(String title, String customContent) {
        this.title = title;
        this.customContent = customContent;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult{title=" + title + ", customContent=" + customContent + "}";
    }
}
