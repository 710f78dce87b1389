/*
 * Wraps a platform Toast built by one of two factory methods, from a string resource or from text,
 * and shows it through the kept reference.
 */
package com.evbeto.android.corecamera.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast kept in a field, so a caller can show it again or cancel it.
 */
public class ToastEx {

    public Toast toast;

    public ToastEx(Toast toast) {
        this.toast = toast;
    }

    public static ToastEx makeText(Context context, int resId, int duration) {
        // duration is handed straight to Toast, for example Toast.LENGTH_SHORT.
        return new ToastEx(Toast.makeText(context, resId, duration));
    }

    public static ToastEx makeText(Context context, CharSequence text, int duration) {
        return new ToastEx(Toast.makeText(context, text, duration));
    }

    public void show() {
        toast.show();
    }
}
