/*
 * Handles the confirm button of the forget dialog raised from a duplicates row, acting on the
 * network at the owner's position in the row adapter's list. When the adapter uses the ignore
 * list, the network is recorded in the ignore preferences instead of being removed. Otherwise it
 * is removed from the system's saved networks. Both paths then rerun the duplicates scan through
 * DuplicatesDialog's static state.
 */
package com.dortalix.swifi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * custom OnClickListener class for the confirm button of the forget dialog
 */

class ForgetNetworkClickListener implements android.content.DialogInterface.OnClickListener {

    final DeleteRowClickListener owner;

    ForgetNetworkClickListener(DeleteRowClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int newItemId) {

        if(this.owner.adapter.useIgnoreList) {
            //-- put the network on the ignore list --//
            SharedPreferences.Editor ignoreEditor = this.owner.adapter.ignorePrefs.edit();
            // The key is the network id as text and the value is its quoted SSID, which is the
            // pair findDuplicates compares against to skip it.
            ignoreEditor.putString("" + ((WifiConfiguration) this.owner.adapter.networks.get(this.owner.position)).networkId , ((WifiConfiguration) this.owner.adapter.networks.get(this.owner.position)).SSID);
            ignoreEditor.apply();

            this.owner.adapter.saveNetworkState(((WifiConfiguration) this.owner.adapter.networks.get(this.owner.position)).networkId, false);
            DuplicatesDialog.refreshDuplicates();
        } else {

            //-- forget a network selected by user --//
            WifiManager wifiManager = (WifiManager) this.owner.adapter.context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.removeNetwork(((WifiConfiguration) this.owner.adapter.networks.get(this.owner.position)).networkId);
            // Persists the removal to the system's stored configuration before the list is
            // rescanned.
            wifiManager.saveConfiguration();

            DuplicatesDialog.refreshDuplicates();

        }


    }
}
