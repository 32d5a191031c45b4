package com.dortalix.swifi;

import android.content.DialogInterface;

/**
 * custom OnClickListener class that does nothing
 */

class NoOpClickListener implements android.content.DialogInterface.OnClickListener {

    final DeleteRowClickListener owner;

    NoOpClickListener(DeleteRowClickListener owner) {
        this.owner = owner;
    }

    /**
     * Does nothing, so the button has no effect beyond what the dialog itself does on a click.
     */
    @Override
    public void onClick(DialogInterface dialog, int newItemId) {

        //return and do nothing
        return;

    }
}
