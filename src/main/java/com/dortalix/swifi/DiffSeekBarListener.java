/*
 * Turns the position of the settings dialog's signal-difference bar into a dBm threshold and
 * stores it on the dialog. It also echoes the value in a label, and SettingsDialog reads the field
 * when saving.
 */
package com.dortalix.swifi;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * custom OnSeekBarChangeListener class for the settings dialog's signal difference bar
 */

class DiffSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    final SettingsDialog dialog;
    final TextView valueText;


    DiffSeekBarListener(SettingsDialog dialog, TextView valueText) {
        this.dialog = dialog;
        this.valueText = valueText;
    }


    @Override
    public void onProgressChanged(SeekBar sb, int progressValue, boolean fromUser) {

        // Offsets progress by 5, and SettingsDialog gives this bar a max of 10, so the threshold
        // spans 5 to 15 dBm; for example, progress 5 gives 10 dBm.
        dialog.diffThreshold = (progressValue+5);
        valueText.setText(dialog.diffThreshold + " dBm");

    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {}

    @Override
    public void onStopTrackingTouch(SeekBar sb) {}

}
