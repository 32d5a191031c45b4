package com.dortalix.swifi;

import android.view.View;

/**
 * custom onClickListener class for the settings dialog's save button
 */

class SettingsSaveClickListener implements View.OnClickListener {

    final SettingsDialog dialog;

    SettingsSaveClickListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // Save first, because onBackPressed only dismisses and would drop the edits.
        this.dialog.saveSettings();
        this.dialog.onBackPressed();

    }
}
