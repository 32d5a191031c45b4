/*
 * Resets the settings dialog's bars and labels to the defaults that loadSettings uses when nothing
 * is stored: -70 dBm minimum and 10 dBm difference. Nothing is persisted until the save button is
 * pressed.
 */
package com.dortalix.swifi;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * custom onClickListener class for the settings dialog's default button
 */

class SettingsDefaultClickListener implements View.OnClickListener {

    final SettingsDialog dialog;
    final TextView minText;
    final SeekBar minBar;
    final TextView diffText;
    final SeekBar diffBar;

    SettingsDefaultClickListener(SettingsDialog dialog, TextView minText, SeekBar minBar, TextView diffText, SeekBar diffBar) {
        this.dialog = dialog;
        this.minText = minText;
        this.minBar = minBar;
        this.diffText = diffText;
        this.diffBar = diffBar;
    }

    @Override
    public void onClick(View v) {

            minText.setText("-70 dBm");
            // Progress 15 plus the listener's offset of 55 gives 70, and diffBar's progress 5 plus
            // 5 gives 10. When the value changes, setProgress fires the bar listeners, which
            // update the dialog fields the icon is drawn from.
            minBar.setProgress(15);
            diffText.setText("10 dBm");
            diffBar.setProgress(5);
        this.dialog.updateSignalIcon(dialog.minSignal);

    }
}
