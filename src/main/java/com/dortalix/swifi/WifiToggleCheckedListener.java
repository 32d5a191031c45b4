/*
 * Reacts to the main screen's run switch. Turning it on asks for coarse location on Android M and
 * later if it is not granted, enables the toggler and clears the scanner's static scanning flag.
 * Turning it off disables the toggler. Either way, the activity then records the state, redraws
 * its background and broadcasts an update, in that order.
 */
package com.dortalix.swifi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CompoundButton;

/**
 * onCheckedChangedListener for swifi toggle on main ui
 */

class WifiToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    WifiToggleCheckedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Reads the switch itself rather than the isChecked argument; both already hold the new
        // state when this runs.
        if (this.activity.runningSwitch.isChecked()) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                if (this.activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {

                    // The permission request is asynchronous, so enabling goes ahead before the
                    // user answers.
                    this.activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1010);
                }
            }

            this.activity.toggler.enable(this.activity.getApplicationContext(), true);
            WifiScanner.scanning = false;

        } else {
            this.activity.toggler.disable(this.activity.getApplicationContext(), true);


        }

        this.activity.setRunning(this.activity.runningSwitch.isChecked());
        this.activity.updateBackground();
        this.activity.sendUpdateBroadcast();

    }
}
