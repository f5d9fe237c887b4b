/*
 * Builds a centered alert dialog from an inflated layout whose title, message, icon and three
 * buttons all start hidden. The title, message, negative and positive builders each reveal their
 * part only when given non-empty text, and each returns the dialog so calls can be chained.
 * Builders should run before the dialog is first shown, because onCreate reads the buttons'
 * visibility once to set the separators and then sizes the window. A button click dismisses the
 * dialog before passing the click to the caller's listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtil;

import iosdialog.R;

public class IosStyleDialog extends Dialog {
    public Context context;
    public View dialogView;
    public TextView titleView;
    public TextView messageView;
    public ImageView iconView;
    public TextView negativeButton;
    public TextView neutralButton;
    public TextView positiveButton;
    public View separatorOne;
    public View separatorTwo;

    public IosStyleDialog(Context context) {
        super(context, R.style.dialog_style);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent so the view can be handed to setContentView in onCreate; the
        // child views are looked up once here and shared by every builder.
        dialogView = inflater.inflate(R.layout.dialog_ios, null);

        titleView = dialogView.findViewById(R.id.text_view_title);
        messageView = dialogView.findViewById(R.id.text_view_message);
        iconView = dialogView.findViewById(R.id.image_view_icon);
        negativeButton = dialogView.findViewById(R.id.button_negative);
        neutralButton = dialogView.findViewById(R.id.button_neutral);
        positiveButton = dialogView.findViewById(R.id.button_positive);
        separatorOne = dialogView.findViewById(R.id.separate_1);
        separatorTwo = dialogView.findViewById(R.id.separate_2);

        // Every optional part starts GONE, so the dialog shows only what the builders reveal; the
        // icon and neutral button have no builder and stay hidden unless a caller changes the
        // public fields.
        setMessageVisibility(false);
        setTitleVisibility(false);
        iconView.setVisibility(View.GONE);
        setNegativeButtonVisibility(false);
        neutralButton.setVisibility(View.GONE);
        setPositiveButtonVisibility(false);
    }

    /**
     * Null or empty text leaves the title as it was, so an empty call does not hide a title set
     * earlier.
     */
    public IosStyleDialog setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.VISIBLE);
            if (titleView != null)
                titleView.setText(text);
        }
        return this;
    }

    public IosStyleDialog setMessageText(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(text);
            }
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);

        // Each separator follows one button's visibility as it stands at first show; buttons
        // revealed after onCreate leave the separators unchanged.
        if (negativeButton.getVisibility() != View.VISIBLE) {
            separatorOne.setVisibility(View.GONE);
        } else {
            separatorOne.setVisibility(View.VISIBLE);
        }

        if (neutralButton.getVisibility() != View.VISIBLE) {
            separatorTwo.setVisibility(View.GONE);
        } else {
            separatorTwo.setVisibility(View.VISIBLE);
        }

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        // Display metrics are cached on first use
        if (AppUtil.displayMetrics == null) {
            AppUtil.displayMetrics = context.getResources().getDisplayMetrics();
        }
        DisplayMetrics metrics = AppUtil.displayMetrics;
        float screenWidth = metrics.widthPixels;
        if (metrics == null) {
            AppUtil.displayMetrics = context.getResources().getDisplayMetrics();
        }
        // Width is the screen width minus 100 density-independent pixels, e.g. 1080 px at density
        // 3.0 gives 1080 − 300 = 780 px.
        windowParams.width = (int) (screenWidth - AppUtil.displayMetrics.density * 100.0F);
        window.setAttributes(windowParams);
    }

    /**
     * Text must be non-null, since isEmpty is called on it; empty text leaves the button hidden
     * and without a listener.
     */
    public IosStyleDialog setNegativeButton(String text, final View.OnClickListener listener) {
        if (!text.isEmpty()) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return this;
    }

    /**
     * Works like setNegativeButton for the positive button: dismiss first, then the optional
     * listener.
     */
    public IosStyleDialog setPositiveButton(String text, final View.OnClickListener listener) {
        if (!text.isEmpty()) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return this;
    }

    /**
     * GONE rather than INVISIBLE, so hidden parts take no layout space.
     */
    public final void setMessageVisibility(boolean visible) {
        messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setNegativeButtonVisibility(boolean visible) {
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setPositiveButtonVisibility(boolean visible) {
        positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setTitleVisibility(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
