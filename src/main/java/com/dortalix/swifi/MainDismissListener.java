package com.dortalix.swifi;

import android.content.DialogInterface;

/**
 * custom OnDismissListener class that updates the main activity on dismiss
 */

class MainDismissListener implements DialogInterface.OnDismissListener {

    final MainActivity activity;

    MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {

        // Reloads the network list whenever the attached dialog closes.
        this.activity.refreshNetworkList();

    }
}
