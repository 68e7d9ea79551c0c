/*
 * Builds styled AlertDialogs from layout resources through one lazily created instance: an
 * agreement dialog, a two-button confirm dialog, a loading spinner and a forced-exit dialog. The
 * cancel (blank), right-button and left-button listeners live in fields on that shared instance. A
 * listener set for one dialog therefore also fires for every later dialog until it is replaced, so
 * set the listeners just before showing a dialog. Each show method calls show() before
 * setContentView on the window, so the dialog's own first-show layout setup does not overwrite the
 * custom content.
 */
package com.ixmevo.managecenter.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.ixmevo.managecenter.R;

public class DialogUtils {


    /**
     * 实例化单例
     */
    private DialogUtils() {
    }

    private static DialogUtils instance;

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized DialogUtils getInstance() {

        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    public ImageView ivLoading;
    public Animation animation;

    /**
     * Holds the OK button of the most recent agreement dialog so setButtonRightMassage can restyle
     * it later. It is null until showForceAgreementDialog runs.
     */
    private TextView buttonRight;

    /**
     * Called from each dialog's cancel listener. In the confirm and forced-exit dialogs, it
     * replaces the default dismiss.
     */
    public onClicksBlank blank;

    public void setOnclickBlankListener(onClicksBlank listener) {
        this.blank = listener;
    }

    public interface onClicksBlank {
        void onClicksBlank(DialogInterface dialogInterface);
    }

    public onClicksRight right;

    public void setOnclickRightListener(onClicksRight listener) {
        this.right = listener;
    }

    public interface onClicksRight {
        void onClicksRight(View view);
    }

    public onClicksLeft left;

    public void setOnclickLeftListener(onClicksLeft listener) {
        this.left = listener;
    }

    public interface onClicksLeft {
        void onClicksLeft(View view);
    }

    /**
     * 强制同意用户协议
     */
    public AlertDialog showForceAgreementDialog(Context context, CharSequence title, CharSequence content) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        // Back and outside touches cannot cancel this dialog, so the cancel listener below fires
        // only when code calls cancel().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (context != null) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_focus_agree);
        //获取按钮
        buttonRight = window.findViewById(R.id.bt_ok);
        TextView dialog_message = window.findViewById(R.id.dialog_message);
        TextView dialog_title = window.findViewById(R.id.tv_title);

        dialog_message.setText(content);
        dialog_title.setText(title);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (blank != null) {
                    blank.onClicksBlank(dialog);
                }
            }
        });
        // This button does not dismiss the dialog; the right listener must close it, or the dialog
        // stays up.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (right != null) {
                    right.onClicksRight(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Changes only the button from the last agreement dialog and does nothing before one has been
     * shown. A null text keeps the current label. isUpdate is unboxed, so it must not be null, and
     * background is applied only when it is true.
     */
    public void setButtonRightMassage(String rightMassage, Boolean isUpdate, int background) {
        if (buttonRight != null && rightMassage != null) {
            buttonRight.setText(rightMassage);
        }

        if (buttonRight != null && isUpdate) {
            buttonRight.setBackgroundResource(background);
        }
    }

    public AlertDialog showNormalDialog(Context context, CharSequence message, String left_content, String right_content, Boolean isTouchOutside) {

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();

        // The flag is inverted: passing true keeps outside touches from cancelling, and false lets
        // them cancel. The back key still cancels either way.
        dialog.setCanceledOnTouchOutside(!isTouchOutside);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_query);

        TextView bt_cancel = window.findViewById(R.id.bt_cancel);

        // A null left label hides both the left button and its divider, which leaves a
        // single-button dialog.
        if (left_content == null) {
            window.findViewById(R.id.line).setVisibility(View.GONE);
            bt_cancel.setVisibility(View.GONE);
        } else {
            bt_cancel.setVisibility(View.VISIBLE);
            bt_cancel.setText(left_content);
        }


        TextView bt_ok = window.findViewById(R.id.bt_ok);
        TextView dialog_message = window.findViewById(R.id.dialog_message);
        bt_ok.setText(right_content);
        dialog_message.setText(message);


        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (blank != null) {
                    blank.onClicksBlank(dialog);
                } else {
                    // With no blank listener, cancelling just closes the dialog.
                    dialog.dismiss();
                }
            }
        });
        //确定
        bt_ok.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Both buttons dismiss the dialog before calling their listener, so a
                        // listener that opens another dialog does not stack it over this one.
                        dialog.dismiss();
                        if (right != null) {
                            right.onClicksRight(v);
                        }
                    }
                });
        //取消
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (left != null) {
                    left.onClicksLeft(v);
                }
            }
        });

        return dialog;
    }

    /**
     * 加载中弹窗
     */
    public AlertDialog showLoadingDialog(Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        // Outside touches are ignored, but the back key can still cancel. Otherwise the caller
        // must dismiss the returned dialog when the work is done.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_loading_pro);
        ProgressBar progressBar = window.findViewById(R.id.spin_kit);
        // The SpinKit DoubleBounce animated drawable replaces the progress bar's default
        // indeterminate animation.
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);
        return dialog;
    }

    /**
     * 强制回退
     */
    public AlertDialog showForceDialog(Context context, CharSequence message, String okMessage) {

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        // Not cancelable, so neither back nor an outside touch closes it without going through the
        // key handler below.
        dialog.setCancelable(false);
        if (context != null) {
            dialog.show();
        }

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_focus);

        //确定
        TextView buttonRight = window.findViewById(R.id.bt_ok);
        TextView dialog_message = window.findViewById(R.id.dialog_message);
        buttonRight.setText(okMessage);
        dialog_message.setText(message);
        //按键时直接杀死进程
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any key event, including back, ends the whole app process at once. Returning
                // true consumes the event.
                android.os.Process.killProcess(android.os.Process.myPid());
                return true;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (blank != null) {
                    blank.onClicksBlank(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        //确定
        buttonRight.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (right != null) {
                            // Dismissal happens in both branches; the listener, if set, runs after
                            // the dialog is closed.
                            dialog.dismiss();
                            right.onClicksRight(v);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        return dialog;
    }
}
