package com.dortalix.swifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// ENABLED BY ComponentToggler ONLY WHILE AUTO-CONNECT IS ON. AT BOOT IT HANDS OVER TO THE
// WIFI-SCANNER FOR A SIGNAL CHECK.
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(context, WifiScanner.class));
    }
}
