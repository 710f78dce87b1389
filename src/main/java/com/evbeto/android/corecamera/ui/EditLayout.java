/*
 * LinearLayout that gives itself the default background of an EditText, so the group looks like a
 * text field. Every constructor routes into init, and the one without attributes passes null.
 */
package com.evbeto.android.corecamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EditLayout extends LinearLayout {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public EditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EditLayout(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        // The EditText is built only to borrow its themed background. It is never added as a
        // child, and it receives the same attributes this layout was inflated with.
        EditText edit = new EditText(getContext(), attrs);
        edit.requestFocus();
        setBackgroundDrawable(edit.getBackground());
    }

}
