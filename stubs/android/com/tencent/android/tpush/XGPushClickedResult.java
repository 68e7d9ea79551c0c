/* Stand-in for the Tencent TPNS push SDK: a notification the user tapped or cleared. */
package com.tencent.android.tpush;

/**
 * Holds only a title, custom content and action type, with no title getter, unlike the TPNS class,
 * which also offers getTitle.
 */
public class XGPushClickedResult {

    private final String title;
    private final String customContent;
    private final int actionType;

    public XGPushClickedResult(String title, String customContent, int actionType) {
        this.title = title;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    public int getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{title=" + title + ", customContent=" + customContent + ", actionType=" + actionType + "}";
    }
}
