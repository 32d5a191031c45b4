package com.dortalix.swifi;

import android.content.Context;
import android.widget.Toast;

/**
 * using to show a toast with custom message given by string parameter
 */
class WidgetMessageToast implements Runnable {

    final WidgetCLICK widget;
    final boolean enabled;
    final Context context;
    final  String message;

    WidgetMessageToast(WidgetCLICK w1, boolean b1, Context c1, String s1) {
        this.widget = w1;
        this.enabled = b1;
        this.context = c1;
        this.message = s1;
    }

    @Override
    public void run() {

        // enabled only chooses the duration, long when true and short when false. The message is
        // the same either way.
        if(this.enabled)
            Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT).show();

    }
}
