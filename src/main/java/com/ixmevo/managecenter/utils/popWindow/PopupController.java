/*
 * Applies the collected popup options to one PopupWindow and does the page-level work it needs.
 * PopupParams.apply() sets the content view, size, animation and touch behaviour once, at
 * creation. Later, CommonPopupWindow calls setBackGroundLevel and startEnterAnimation when showing
 * and closing. The inflated view is kept so callbacks and the enter animation can reach it.
 */
package com.ixmevo.managecenter.utils.popWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

/**
 * CommonPopupWindow 的实际操作：填充布局、设置宽高、动画、点击外部关闭，以及调暗/恢复页面背景
 */
public class PopupController {

    private final Context context;
    private final PopupWindow popupWindow;
    private View popupView;
    // res/anim 里的进入动画，显示时对内容 View 播放；为 0 表示没有
    private int enterAnimRes;

    PopupController(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    void setView(int layoutResId) {
        // Inflated with a null parent, so the layout root's own size attributes don't size the
        // window; setWidthAndHeight does.
        popupView = LayoutInflater.from(context).inflate(layoutResId, null);
        popupWindow.setContentView(popupView);
    }

    View getView() {
        return popupView;
    }

    void setWidthAndHeight(int width, int height) {
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
    }

    /**
     * 取值 0.0f-1.0f，值越小页面越暗
     */
    void setBackGroundLevel(float level) {
        // Dimming changes the alpha of the host Activity's window; with any other kind of context
        // nothing happens.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = level;
            window.setAttributes(params);
        }
    }

    // 页面传入的是 res/anim 里的动画，显示时对内容 View 播放
    void setAnimationStyle(int animationStyle) {
        enterAnimRes = animationStyle;
        // Window animation is turned off, so the only effect is the view animation started in
        // startEnterAnimation; closing has no animation.
        popupWindow.setAnimationStyle(0);
    }

    void startEnterAnimation() {
        if (enterAnimRes != 0 && popupView != null) {
            popupView.startAnimation(AnimationUtils.loadAnimation(context, enterAnimRes));
        }
    }

    void setOutsideTouchable(boolean touchable) {
        // The transparent background plus focusable lets outside touches and the back key reach
        // dismiss(), which CommonPopupWindow routes through its callback.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(touchable);
        popupWindow.setFocusable(true);
    }

    /**
     * Builder 收集的参数
     */
    static class PopupParams {
        final Context context;
        int layoutResId;
        int width;
        int height;
        boolean isShowBg;
        float bgLevel = 1f;
        float dismissBgLevel = 1f;
        boolean isShowAnim;
        int animationStyle;
        boolean outsideTouchable = true;

        PopupParams(Context context) {
            this.context = context;
        }

        void apply(PopupController controller) {
            if (layoutResId != 0) {
                controller.setView(layoutResId);
            }
            controller.setWidthAndHeight(width, height);
            if (isShowAnim) {
                controller.setAnimationStyle(animationStyle);
            }
            controller.setOutsideTouchable(outsideTouchable);
        }
    }
}
