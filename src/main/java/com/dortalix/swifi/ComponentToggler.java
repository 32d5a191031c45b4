/*
 * Turns the app's boot receiver and WifiScanner receiver on or off together by changing their
 * component setting in the PackageManager. The background auto-connect path can only run while
 * both are enabled. Each method does nothing unless its flag argument is true.
 */
package com.dortalix.swifi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

// CLASS TO ENABLE AND DISABLE THE WIFI-SCANNER AND BOOT-RECEIVER
public class ComponentToggler {

    /**
     * The enabled setting stays in place after restarts, and DONT_KILL_APP keeps the app's running
     * process alive while the change takes effect.
     */
    public void enable(Context c, boolean b) {

        if (b) {

            ComponentName receiver = new ComponentName(c, BootReceiver.class);
            ComponentName receiver2 = new ComponentName(c, WifiScanner.class);
            PackageManager pm = c.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(receiver2,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            // This explicit intent goes straight to WifiScanner, so its onReceive runs a signal
            // check right after the receivers are enabled; disable sends no such broadcast.
            c.sendBroadcast(new Intent(c, WifiScanner.class));


        }

    }

    /**
     * Works like enable on the same two components, but sets both to DISABLED and sends no
     * broadcast afterwards.
     */
    public void disable(Context c, boolean b) {

        if (b) {

            ComponentName receiver = new ComponentName(c, BootReceiver.class);
            ComponentName receiver2 = new ComponentName(c, WifiScanner.class);
            PackageManager pm = c.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(receiver2,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

        }

    }
}
