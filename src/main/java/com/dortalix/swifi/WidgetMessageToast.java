/*
 * A Runnable that shows a toast with the given message, long or short depending on longDuration.
 * run must execute on a thread with a Looper, because Toast.makeText needs one.
 */
package com.dortalix.swifi;

import android.content.Context;
import android.widget.Toast;

/**
 * using to show a toast with custom message given by string parameter
 */
class WidgetMessageToast implements Runnable {

    final WidgetCLICK widget;
    final boolean longDuration;
    final Context context;
    final  String message;

    WidgetMessageToast(WidgetCLICK widget, boolean longDuration, Context context, String message) {
        this.widget = widget;
        this.longDuration = longDuration;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {

        if(this.longDuration)
            Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT).show();

    }
}
