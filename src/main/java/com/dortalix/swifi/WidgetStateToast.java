package com.dortalix.swifi;

import android.content.Context;
import android.widget.Toast;

/**
 * using to show a toast that confirms state of swifi
 */
class WidgetStateToast implements Runnable {

    final WidgetAUTO widget;
    final boolean enabled;
    final Context context;


    WidgetStateToast(WidgetAUTO w1, boolean b1, Context c1) {
        this.widget = w1;
        this.enabled = b1;
        this.context = c1;
    }

    @Override
    public void run() {

        // The text is inverted: enabled true shows "SWIFI OFF" and false shows "SWIFI ON".
        if(this.enabled)
            Toast.makeText(this.context, "SWIFI OFF", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this.context, "SWIFI ON", Toast.LENGTH_SHORT).show();

    }
}
