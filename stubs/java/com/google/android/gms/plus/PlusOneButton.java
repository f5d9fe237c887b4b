package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google's +1 button (play-services-plus, a discontinued sign-in service that is not
 * served): a plain "+1" label that starts nothing.
 */
public class PlusOneButton extends FrameLayout {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setText("+1");
        label.setGravity(Gravity.CENTER);
        addView(label);
    }

    /**
     * Ignores both arguments; Google's button used the URL to +1 and the request code of the
     * activity a tap started.
     */
    public void initialize(String url, int activityRequestCode) {
    }
}
