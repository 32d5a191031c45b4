package com.dortalix.swifi;

import android.content.DialogInterface;

/**
 * custom OnDismissListener class for the duplicatesDialog
 */

class DuplicatesDialogDismissListener implements DialogInterface.OnDismissListener {

    final MainMenuItemClickListener owner;

    DuplicatesDialogDismissListener(MainMenuItemClickListener owner) {
        this.owner = owner;
    }

    public void onDismiss(DialogInterface dialog) {

        // Reloads the network list after networks may have been forgotten or ignored.
        this.owner.activity.refreshNetworkList();

    }
}
