// Stand-in for the BlurLockView library (com.nightonke.blurlockview), which no registry serves: a
// plain PIN pad (title, entry dots, digit keys, a left and a right button) with no blur. It checks a
// finished entry against the correct password, or, with only a length set, hands on a new entry.
package com.nightonke.blurlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BlurLockView extends LinearLayout {

    /** Reports clicks on the pad's right button. */
    public interface OnButtonClickListener {
        void onRightButtonClick();
    }

    /** Reports a finished entry. */
    public interface OnPasswordInputListener {
        /** The entry equals the correct password. */
        void correct(String inputPassword);

        /** The entry differs from the correct password. */
        void incorrect(String inputPassword);

        /** An entry of the set length is finished and no correct password was set. */
        void input(String inputPassword);
    }

    private final TextView titleView;
    private final TextView entryView;
    private final TextView leftButton;
    private final TextView rightButton;
    private final StringBuilder entry = new StringBuilder();
    private Password type = Password.NUMBER;
    private String correctPassword;
    private int passwordLength = 4;
    private View blurredView;
    private OnButtonClickListener onButtonClickListener;
    private OnPasswordInputListener onPasswordInputListener;

    public BlurLockView(Context context) {
        this(context, null);
    }

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.parseColor("#CC263238"));
        titleView = label("", 20);
        addView(titleView);
        entryView = label("", 28);
        addView(entryView);
        leftButton = label("", 16);
        rightButton = label("", 16);
        for (int row = 0; row < 4; row++) {
            LinearLayout keys = new LinearLayout(context);
            keys.setGravity(Gravity.CENTER);
            for (int col = 0; col < 3; col++) {
                if (row < 3) {
                    keys.addView(digitKey(String.valueOf(row * 3 + col + 1)));
                } else if (col == 0) {
                    keys.addView(leftButton);
                } else if (col == 1) {
                    keys.addView(digitKey("0"));
                } else {
                    keys.addView(rightButton);
                }
            }
            addView(keys);
        }
        leftButton.setVisibility(INVISIBLE);
        rightButton.setOnClickListener(v -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onRightButtonClick();
            }
        });
    }

    private TextView label(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setMinWidth(pad * 6);
        return view;
    }

    private TextView digitKey(String digit) {
        TextView key = label(digit, 24);
        key.setBackgroundColor(Color.parseColor("#455A64"));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        key.setLayoutParams(params);
        key.setOnClickListener(v -> press(digit));
        return key;
    }

    /** Adds one key to the entry; a full entry is checked or handed on, then cleared. */
    private void press(String key) {
        entry.append(key);
        entryView.setText(dots(entry.length()));
        if (entry.length() < passwordLength) {
            return;
        }
        String input = entry.toString();
        entry.setLength(0);
        entryView.setText("");
        if (onPasswordInputListener == null) {
            return;
        }
        if (correctPassword == null) {
            onPasswordInputListener.input(input);
        } else if (correctPassword.equals(input)) {
            onPasswordInputListener.correct(input);
        } else {
            onPasswordInputListener.incorrect(input);
        }
    }

    private static String dots(int count) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) {
            dots.append('\u25CF');
        }
        return dots.toString();
    }

    /**
     * Only stores the type and ignores smoothly: the pad keeps its digit keys, unlike
     * BlurLockView, which switches its keyboard between number and text.
     */
    public void setType(Password type, boolean smoothly) {
        this.type = type;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.onPasswordInputListener = listener;
    }

    /** A null text hides the button. */
    public void setLeftButton(String text) {
        leftButton.setText(text);
        leftButton.setVisibility(text == null ? INVISIBLE : VISIBLE);
    }

    /** A null text hides the button. */
    public void setRightButton(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(text == null ? INVISIBLE : VISIBLE);
    }

    /** The view shown behind the pad; this stand-in draws it as it is. */
    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    /** Starts a new entry of the given length with no correct password. */
    public void setPasswordLength(int length) {
        this.passwordLength = length;
        this.correctPassword = null;
        entry.setLength(0);
        entryView.setText("");
    }

    /** Entries of its length are checked against it. */
    public void setCorrectPassword(String correctPassword) {
        this.correctPassword = correctPassword;
        this.passwordLength = correctPassword == null ? passwordLength : Math.max(1, correctPassword.length());
        entry.setLength(0);
        entryView.setText("");
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
