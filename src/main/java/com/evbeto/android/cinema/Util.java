/*
 * Applies the condensed sans-serif typeface to a whole view hierarchy by walking it recursively
 * from the given root.
 */
package com.evbeto.android.cinema;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Util {

    /**
     * Sets the condensed Roboto face on every TextView in the view tree.
     */
    public static void robotizeCondensed(Activity activity, View view) {
        // Subclasses of TextView, such as Button and EditText, match here as well; any other view
        // that is not a group is left alone.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                robotizeCondensed(activity, group.getChildAt(i));
            }
        }
    }
}
