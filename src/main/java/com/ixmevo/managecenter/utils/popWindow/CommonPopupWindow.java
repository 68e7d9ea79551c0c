/*
 * Builds a PopupWindow from collected options and shows it with optional page dimming and an enter
 * animation. The Builder fills a PopupParams. create() constructs the window, lets the params
 * configure it through a PopupController, then hands the inflated view to the optional callback.
 * Showing with showAtLocation dims the host page and plays the animation. Closing goes straight
 * through disMiss(), or, when a DismissCallBack is set, is left to that callback, which must end
 * with disMiss() for the window to close.
 */
package com.ixmevo.managecenter.utils.popWindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 用 Builder 创建的 PopupWindow：
 * new CommonPopupWindow.Builder(ctx).setView(layout).setWidthAndHeight(w, h)...create()。
 * 设置了 DismissCallBack 时，dismiss()（点击外部、返回键）交给回调决定，disMiss() 才真正关闭。
 */
public class CommonPopupWindow extends PopupWindow {

    /**
     * Shared with the Builder and with DismissCallBack so they can reach the inflated view and the
     * background dimming.
     */
    final PopupController controller;
    private final PopupController.PopupParams params;
    private DismissCallBack dismissCallBack;

    private CommonPopupWindow(PopupController.PopupParams params) {
        super(params.context);
        this.params = params;
        controller = new PopupController(params.context, this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dimming and animation run only when the window actually appeared, so a failed show
        // leaves the page untouched.
        if (isShowing()) {
            if (params.isShowBg) {
                controller.setBackGroundLevel(params.bgLevel);
            }
            controller.startEnterAnimation();
        }
    }

    /**
     * 关闭请求：有回调时交给回调，否则直接关闭
     */
    @Override
    public void dismiss() {
        if (dismissCallBack != null) {
            // The window stays open here; the callback gets the level to restore (1f unless
            // setDismissBackGroundLevel changed it) and decides when to call disMiss().
            dismissCallBack.call(controller, params.dismissBgLevel);
        } else {
            disMiss();
        }
    }

    /**
     * 真正关闭弹窗并恢复页面背景，不经过 DismissCallBack
     */
    public void disMiss() {
        // Closes the window first, then restores the page alpha to dismissBgLevel, but only if
        // setBackGroundLevel had dimmed it.
        super.dismiss();
        if (params.isShowBg) {
            controller.setBackGroundLevel(params.dismissBgLevel);
        }
    }

    public void disMissCallBack(DismissCallBack callBack) {
        this.dismissCallBack = callBack;
    }

    public interface DismissCallBack {
        /**
         * @param realAlpha 关闭后页面应恢复的背景透明度
         */
        void call(PopupController controller, float realAlpha);
    }

    public static class Builder {
        private final PopupController.PopupParams params;
        private PopGetViewCallback listener;

        public Builder(Context context) {
            params = new PopupController.PopupParams(context);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        /**
         * @param layoutResID 弹窗的布局
         */
        public Builder setView(int layoutResID) {
            params.layoutResId = layoutResID;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        /**
         * 显示时页面背景透明度，取值 0.0f-1.0f，值越小越暗
         */
        public Builder setBackGroundLevel(float level) {
            params.isShowBg = true;
            params.bgLevel = level;
            return this;
        }

        /**
         * 关闭后页面背景恢复的透明度
         */
        public Builder setDismissBackGroundLevel(float level) {
            params.dismissBgLevel = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            params.outsideTouchable = touchable;
            return this;
        }

        /**
         * @param animationStyle res/anim 的进入动画
         */
        public Builder setAnimationStyle(int animationStyle) {
            params.isShowAnim = true;
            params.animationStyle = animationStyle;
            return this;
        }

        /**
         * 布局填充后、create() 返回前回调，用来找控件和设置点击
         */
        public Builder setViewOnclickListener(PopGetViewCallback listener) {
            this.listener = listener;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow popupWindow = new CommonPopupWindow(params);
            // Applied after construction because the controller needs the finished window; the
            // view callback below then sees the inflated layout.
            params.apply(popupWindow.controller);
            // Without a layout id nothing was inflated, so the callback is skipped rather than
            // given a null view.
            if (listener != null && params.layoutResId != 0) {
                listener.getItemView(popupWindow.controller.getView(), params.layoutResId);
            }
            return popupWindow;
        }

        public interface PopGetViewCallback {
            void getItemView(View view, int layoutResID);
        }
    }
}
