package com.dortalix.swifi;

import android.view.View;

/**
 * custom onClickListener class for the duplicates dialog's OK button
 */


class DuplicatesDialogClickListener implements android.view.View.OnClickListener {

    final DuplicatesDialog dialog;

    DuplicatesDialogClickListener(DuplicatesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // A cancelable Dialog cancels on back, which closes it.
        this.dialog.onBackPressed();

    }
}
