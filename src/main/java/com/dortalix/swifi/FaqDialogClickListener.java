package com.dortalix.swifi;

import android.view.View;

/**
 * custom onClickListener class for the FAQ dialog's OK button
 */

class FaqDialogClickListener implements View.OnClickListener {

    final FaqDialog dialog;

    FaqDialogClickListener(FaqDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // A cancelable Dialog cancels on back, which closes it.
        this.dialog.onBackPressed();

    }
}
