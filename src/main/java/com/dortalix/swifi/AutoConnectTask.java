package com.dortalix.swifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One automatic pass. It connects to a better saved network when the margin setting is met,
 * restores the other networks, then holds before clearing WifiScanner.scanning.
 */
class AutoConnectTask extends AsyncTask<Void, Void, Void> {
    final WifiScanner scanner; final SharedPreferences preferences; final Context context; final SharedPreferences.Editor editor;
    AutoConnectTask(WifiScanner scanner, SharedPreferences preferences, Context context, SharedPreferences.Editor editor) {
        this.scanner = scanner; this.preferences = preferences; this.context = context; this.editor = editor;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Six seconds gives a previously started scan time to finish. An interrupt only shortens
        // the wait.
        try { Thread.sleep(6000);
        } catch (InterruptedException e) {}
        if (scanner.wifiManager.isWifiEnabled()) {
            connectBestNetwork(); // connect to best network
            if (scanner.connecting) {
                // The toast runs in onProgressUpdate, on the UI thread.
                publishProgress(); // show connected to... toast
                try { Thread.sleep(2000); } // wait in case it fails to connect
                catch (InterruptedException e) { }
                // If WiFi was turned off during the wait, the pass ends without re-enabling
                // networks.
                if (!scanner.wifiManager.isWifiEnabled()) { // wifi turned off, stop here
                    WifiScanner.scanning = false;
                    return null;
                }
                // Undoes the disabling of other networks caused by enableNetwork(id, true).
                enableSavedNetworks(); // re-enable the saved networks and the previous network.
            }
            // scanning stays true through this 20-second hold after the pass. An interrupt clears
            // it early.
            try { Thread.sleep(20000);  } // after connecting to a network SWIFI will wait 20 seconds
            catch (InterruptedException e) { WifiScanner.scanning = false;
            }
        }
        // Reached on every path except the WiFi-off return above, which clears scanning itself.
        WifiScanner.scanning = false;
        return null;
    }

    public void connectBestNetwork() {
        // Reset so the toast appears only when this pass requested a connection.
        scanner.connecting = false; // service connection flag
        scanner.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); // get wifi system service
        List<ScanResult> scanResults;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // if device's API version 23+
            if (context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) { // if ACCESS_COARSE_LOCATION permission was granted
                scanResults = scanner.wifiManager.getScanResults(); // continue..
            } else return;
        } else {
            scanResults = scanner.wifiManager.getScanResults();
        }
        scanner.configuredNetworks = scanner.wifiManager.getConfiguredNetworks(); // get configured networks
        scanner.connectionInfo = scanner.wifiManager.getConnectionInfo(); // get current connection info
        if(scanner.configuredNetworks != null) {
            scanner.currentNetworkId = scanner.connectionInfo.getNetworkId(); // network id of the current network.
            scanner.currentSsid = scanner.connectionInfo.getSSID();
            scanner.candidates = new ArrayList<>(); // initialize ScanCandidate list
            // enabledNetIds is indexed by networkId. Only networks marked true become candidates.
            scanner.loadEnabledStates(context); // load previous network states (enabled/disabled) from shared preferences
            SharedPreferences ignorePrefs = context.getSharedPreferences("IGNORE_LIST", Context.MODE_PRIVATE); // load ignore list
            // hasIgnoreList is only recomputed on API 23+. Below that, the scanner's existing
            // value is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                try {
                    scanner.hasIgnoreList = true; // true while checking things
                    Map<String, ?> allEntries = ignorePrefs.getAll(); // get list
                    if (allEntries == null || allEntries.isEmpty()) {
                        scanner.hasIgnoreList = false; // no.
                    }
                } catch (NullPointerException e) {scanner.hasIgnoreList = false;
                } }
            if (scanner.hasIgnoreList) { // if the size of the ignore list is above 0 (-blocked networks defined)
                for (int i = 0; i < scanResults.size(); i++) {
                    if (!scanResults.get(i).SSID.equals(scanner.connectionInfo.getSSID().replace("\"", ""))) { // if scanresult ssid is equal to connected wifi ssid skip
                        for (int k = 0; k < scanner.configuredNetworks.size(); k++) {
                            if (scanResults.get(i).SSID.equals(((WifiConfiguration) scanner.configuredNetworks.get(k)).SSID.replace("\"", ""))) {
                                // A missing key yields ".", so networks without an entry stay
                                // eligible.
                                if (!ignorePrefs.getString("" + ((WifiConfiguration) scanner.configuredNetworks.get(k)).networkId, ".").equals(((WifiConfiguration) scanner.configuredNetworks.get(k)).SSID)) { // is the network's ssid in the ignore list ?
                                    if (scanner.enabledNetIds.get(((WifiConfiguration) scanner.configuredNetworks.get(k)).networkId)) { // check wifi's state
                                        scanner.candidates.add(new ScanCandidate(((WifiConfiguration) scanner.configuredNetworks.get(k)).networkId, scanResults.get(i).level, scanResults.get(i).SSID, scanResults.get(i).frequency)); // add to the candidates
                                    }
                                    // Breaks on the first matching configuration even when that
                                    // network is disabled.
                                    break; // go to next scanresult after setting the state
                                }
                            }}}}
            } else { // ignore list is empty or device's api is below 23
                for (int i = 0; i < scanResults.size(); i++) {
                    if (!scanResults.get(i).SSID.equals(scanner.connectionInfo.getSSID().replace("\"", ""))) {
                        for (int k = 0; k < scanner.configuredNetworks.size(); k++) {
                            if (scanResults.get(i).SSID.equals(((WifiConfiguration) scanner.configuredNetworks.get(k)).SSID.replace("\""  , ""))) {
                                if (scanner.enabledNetIds.get(((WifiConfiguration) scanner.configuredNetworks.get(k)).networkId)) {
                                    scanner.candidates.add(new ScanCandidate(((WifiConfiguration) scanner.configuredNetworks.get(k)).networkId, scanResults.get(i).level, scanResults.get(i).SSID, scanResults.get(i).frequency));
                                } break;
                            }}}}
            }
            if (scanner.candidates.size() > 0) {
                scanner.bestNetworkId = scanner.candidates.get(0).getNetworkId(); // first ScanCandidate's network ID in candidates to connect.
                scanner.bestRssi = scanner.candidates.get(0).getLevel(); // rssi
                scanner.bestSsid = scanner.candidates.get(0).getSsid(); // ssid
                scanner.bestFrequency = scanner.candidates.get(0).getFrequency(); // frequency



                // The comparison is strictly greater, so on equal levels the earliest candidate
                // stays.
                for (int z = 1; z < scanner.candidates.size(); z++) {
                    if (scanner.candidates.get(z).getLevel() > scanner.bestRssi) { // compare rssi
                        scanner.bestRssi = scanner.candidates.get(z).getLevel();
                        scanner.bestNetworkId = scanner.candidates.get(z).getNetworkId();
                        scanner.bestSsid = scanner.candidates.get(z).getSsid();
                        scanner.bestFrequency = scanner.candidates.get(z).getFrequency();
                    }
                }


                int currentAdjustedRssi = -300;
                int bestAdjustedRssi = -300;
                if (preferences.getBoolean("priortize5ghz", false)) {   // if "priortize5ghz" is true
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // device API's 21 or higher
                // 2484 MHz is the top of the 2.4 GHz band. Frequencies from 4915 MHz up are
                // treated as 5 GHz.
                if (scanner.bestFrequency <= 2484) { //  if the best network's frequency is not 5ghz
                    boolean found5ghz = false; // initialize flag
                    scanner.best5ghzRssi = -300; // initialize highest 5ghz rssi
                    for (int z = 0; z < scanner.candidates.size(); z++) { // loop ScanCandidates
                    if (scanner.candidates.get(z).getFrequency() >= 4915) { // from 5ghz band
                        if (scanner.candidates.get(z).getLevel() > scanner.best5ghzRssi) { // higher rssi compare
                            found5ghz = true; // has 5ghz
                            scanner.best5ghzFrequency = scanner.candidates.get(z).getFrequency(); // store frequency, networkId, rssi and ssid for temporary use.
                            scanner.best5ghzNetworkId = scanner.candidates.get(z).getNetworkId();
                            scanner.best5ghzRssi = scanner.candidates.get(z).getLevel();
                            scanner.best5ghzSsid = scanner.candidates.get(z).getSsid();
                        }
                    }
                }
                if (found5ghz) {
                    // Example: best 2.4 GHz is -60 and best 5 GHz is -67. Since -67+8 = -59 >=
                    // -60, the 5 GHz one is chosen and compared as -59.
                    if (scanner.best5ghzRssi + 8 >= scanner.bestRssi) { // if highest 5ghz rssi is at most 8 db weaker than the highest 2.4ghz rssi proceed
                        scanner.bestRssi = scanner.best5ghzRssi; // swap them
                        scanner.bestFrequency = scanner.best5ghzFrequency;
                        scanner.bestNetworkId = scanner.best5ghzNetworkId;
                        scanner.bestSsid = scanner.best5ghzSsid;
                        // bestRssi is now highest 5ghz rssi
                        bestAdjustedRssi = scanner.bestRssi + 8; // difference is 8 db when comparing to 5ghz
                    }}} else {
                    // When the best candidate is already 5 GHz, it gets the same 8 dB bonus.
                    bestAdjustedRssi = scanner.bestRssi + 8; // compared to 5ghz is 8 db.
                }
                if (scanner.connectionInfo.getFrequency() >= 4915) { // current frequency is 5ghz
                    // The current 5 GHz connection gets the same bonus, so the bonus cancels out
                    // between two 5 GHz networks.
                    currentAdjustedRssi = scanner.connectionInfo.getRssi() + 8;
                }}}
                int difference = preferences.getInt("settings_diff", 10); // diff setting
                // -300 marks that no bonus was applied.
                if(bestAdjustedRssi == -300){ // no 5ghz adjustment was made
                    bestAdjustedRssi = scanner.bestRssi; // so use highest rssi from the candidates
                }
                if(currentAdjustedRssi == -300) { // not connected to a 5ghz network
                    currentAdjustedRssi = scanner.connectionInfo.getRssi(); // so use current rssi as a reference
                }
                // Example: current -75 with difference 10 gives -65 <= -62, so it switches. A best
                // of -64 would not trigger a switch.
                if (currentAdjustedRssi + difference <= bestAdjustedRssi) { // if current network is weaker than higher rssi by difference dbm
                    scanner.wifiManager.enableNetwork(scanner.bestNetworkId, true); //  connect using best network id
                    scanner.connecting = true; // means new network is being connected to. (toast purpose)
                    scanner.wifiManager.reconnect(); // reconnect to the strongest network found in range.
                    int connects = preferences.getInt("connects", 0); // read connects from preferences
                    // The count is stored by the apply below.
                    editor.putInt("connects", connects + 1); // store back
                }
            }
            // apply runs whenever saved networks were read, even with no candidates.
            editor.apply(); // commit changes
        }
    }

    public void enableSavedNetworks() { // re-enable the saved networks and the previous network
        if (scanner.candidates != null) { // check if it was initialized before
            // reconnect is issued before the other networks are re-enabled.
            scanner.wifiManager.reconnect();
            for (int z = 0; z < scanner.configuredNetworks.size(); z++) { // loop saved networks, candidates or not
                scanner.wifiManager.enableNetwork(((WifiConfiguration) scanner.configuredNetworks.get(z)).networkId, false); // re-enable network without connecting
            }
            scanner.wifiManager.enableNetwork(scanner.currentNetworkId, false); // re-enable the previous network.
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {// (toast when new network is being connected to)
        // The toast shows only while the "toasts" preference is false, which is its default.
        if (!preferences.getBoolean("toasts", false)) // unless toasts are turned off
            Toast.makeText(context, "SWIFI: Connected to " + scanner.bestSsid + " (" + scanner.bestRssi + ")", Toast.LENGTH_LONG).show(); // show a toast
    }
}
