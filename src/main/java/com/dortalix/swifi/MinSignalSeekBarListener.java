/*
 * Turns the position of the minimum-signal bar into a signal threshold and stores it on the
 * settings dialog. It shows the value as a negative dBm label and updates the bars icon to match.
 */
package com.dortalix.swifi;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * custom OnSeekBarChangeListener class for the settings dialog's minimum signal bar
 */

class MinSignalSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    final SettingsDialog dialog;
    final TextView valueText;


    MinSignalSeekBarListener(SettingsDialog dialog, TextView valueText) {
        this.dialog = dialog;
        this.valueText = valueText;
    }


    @Override
    public void onProgressChanged(SeekBar sb, int progressValue, boolean fromUser) {

        // Offset by 55, and SettingsDialog gives this bar a max of 30, so the value spans 55 to
        // 85. It is a magnitude shown with a minus sign; for example, progress 15 gives -70 dBm
        // and the three-bar icon.
        dialog.minSignal = (progressValue+55);
        valueText .setText("-" + dialog.minSignal + " dBm");
        this.dialog.updateSignalIcon(dialog.minSignal);

    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {}

    @Override
    public void onStopTrackingTouch(SeekBar sb) {}

}
