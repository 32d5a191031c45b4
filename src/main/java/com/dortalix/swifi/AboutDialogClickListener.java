package com.dortalix.swifi;

import android.view.View;

/**
 * custom onClickListener class for the about dialog's OK button
 */

class AboutDialogClickListener implements View.OnClickListener {

    final AboutDialog dialog;

    AboutDialogClickListener(AboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // A cancelable Dialog cancels on back, which closes it.
        this.dialog.onBackPressed();

    }
}
