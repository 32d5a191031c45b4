package com.dortalix.swifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.util.BitSet;
import java.util.List;

// CHECKS TO SEE IF CURRENT SIGNAL DROPPED. IF SO, STARTS WIFI-SCAN
// AND HANDS OVER TO THE AUTO-CONNECT TASK.
public class WifiScanner extends BroadcastReceiver {

    /**
     * Static, so it is shared by every receiver instance. While it is true, broadcasts are
     * ignored. WidgetAUTO clears it when auto-connect is enabled.
     */
    static boolean scanning = false;

    // WIFI MANAGER
    WifiManager wifiManager;

    WifiInfo connectionInfo;

    // WIFI SCAN RESULTS
    List<ScanCandidate> candidates;

    // SIGNAL MINIMUM TO TRIGGER THE AUTO CONNECT.
    int minSignal;

    int bestRssi, bestNetworkId, bestFrequency, currentNetworkId, best5ghzRssi, best5ghzFrequency, best5ghzNetworkId;
    String currentSsid, bestSsid, best5ghzSsid;
    BitSet enabledNetIds;

    // SAVED NETWORKS
    List configuredNetworks;

    boolean connecting = false;
    boolean hasIgnoreList = false;

    // LOAD FAVORITE STATES OF SAVED NETWORKS
    public void loadEnabledStates(Context c) {
        // Uses the same "STATE_<networkId>" keys as MainActivity. A missing key means the network
        // is a favorite.
        SharedPreferences netsPrefs = c.getSharedPreferences("SAVED_NETIDS", Context.MODE_PRIVATE);
        enabledNetIds = new BitSet();
        if (configuredNetworks != null) {
            for (int i = 0; i < configuredNetworks.size(); i++) {
                enabledNetIds.set(((WifiConfiguration) configuredNetworks.get(i)).networkId,
                        netsPrefs.getBoolean("STATE_" + ((WifiConfiguration) configuredNetworks.get(i)).networkId, true));
            }
        }
    }

    // SEE IF SIGNAL IS BELOW MINIMUM SIGNAL STRENGTH SET IN SETTINGS -
    // IF SO, QUEUE UP A SCAN
    @Override
    public void onReceive(Context context, Intent intent) {

        // The application context is used because it outlives this receiver and is handed to the
        // task.
        Context c = context.getApplicationContext();
        if (!scanning) {
            wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {

                connectionInfo = wifiManager.getConnectionInfo();

                int rssi = connectionInfo.getRssi();
                SharedPreferences settings = c.getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = settings.edit();

                // The setting is stored as a positive number. With the default of 70, a reading of
                // -75 dBm triggers a scan and -65 does not.
                minSignal = settings.getInt("settings_min", 70);
                if (rssi <= -minSignal) {

                    boolean scanStarted = wifiManager.startScan();
                    // The flag is set only when startScan succeeds. Otherwise the next broadcast
                    // tries again.
                    if (scanStarted) {
                        scanning = true;
                        AutoConnectTask cTask = new AutoConnectTask(this, settings, c, editor);
                        cTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

            }

        }

    }
}
