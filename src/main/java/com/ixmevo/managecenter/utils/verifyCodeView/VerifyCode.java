/*
 * Shows a four-digit code entry as a row of bordered boxes, while a transparent, cursorless
 * EditText laid over them takes the actual input. Each text change copies the typed characters
 * into the boxes one by one and tells the listener whether the code is complete. Clicks reaching
 * this layout focus the EditText and request the soft keyboard.
 */
package com.ixmevo.managecenter.utils.verifyCodeView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 验证码输入框：4 个数字格子，输入满 4 位回调 onSuccess
 */
public class VerifyCode extends FrameLayout {

    private static final int CODE_LENGTH = 4;

    private EditText editText;
    /**
     * One box per digit, filled in order from the EditText's text.
     */
    private TextView[] textViews = new TextView[CODE_LENGTH];
    private OnInputListener onInputListener;

    public VerifyCode(Context context) {
        this(context, null);
    }

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        // Each box is 48 dp square, with margins of a quarter of that (12 dp) on both sides.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(22);
            textView.setTextColor(Color.parseColor("#333333"));
            GradientDrawable border = new GradientDrawable();
            // The stroke width is in raw pixels, so it stays 2 px on every density.
            border.setStroke(2, Color.parseColor("#D5D5D5"));
            textView.setBackground(border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            boxes.addView(textView, params);
            textViews[i] = textView;
        }
        addView(boxes, new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.CENTER));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the text at four characters, so the boxes and the completion check never see more.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setCursorVisible(false);
        // Typed digits stay invisible here; only the boxes show them.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        // Same height as the boxes and full width, so taps on the boxes land in the EditText.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Boxes past the current length are cleared, so deleting a digit empties its
                    // box.
                    textViews[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (onInputListener != null) {
                    // Exactly four digits gives onSuccess; any shorter text, including after a
                    // deletion, gives onInput.
                    if (s.length() == CODE_LENGTH) {
                        onInputListener.onSuccess(s.toString());
                    } else {
                        onInputListener.onInput();
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput();
            }
        });
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    /**
     * 弹出软键盘
     */
    public void showSoftInput() {
        editText.requestFocus();
        // Focus is requested first so the keyboard attaches to the EditText; SHOW_IMPLICIT asks
        // for it without forcing it.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public interface OnInputListener {
        void onInput();

        void onSuccess(String code);
    }
}
