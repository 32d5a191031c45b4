package com.dortalix.swifi;

import android.content.Context;
import android.widget.Toast;

/**
 * using to show a toast that confirms state of swifi
 */
class WidgetStateToast implements Runnable {

    final WidgetAUTO widget;
    final boolean wasEnabled;
    final Context context;


    WidgetStateToast(WidgetAUTO widget, boolean wasEnabled, Context context) {
        this.widget = widget;
        this.wasEnabled = wasEnabled;
        this.context = context;
    }

    @Override
    public void run() {

        // The click has just flipped the state, so a widget that was enabled is now off.
        if(this.wasEnabled)
            Toast.makeText(this.context, "SWIFI OFF", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this.context, "SWIFI ON", Toast.LENGTH_SHORT).show();

    }
}
