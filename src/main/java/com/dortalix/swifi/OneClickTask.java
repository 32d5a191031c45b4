package com.dortalix.swifi;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the widget's one-click switch. It shows a busy state and requests a scan, then waits. It
 * then connects to the strongest saved network in range, leaving out the one already connected.
 */
class OneClickTask extends AsyncTask<Void, Void, Void> {
    final WidgetCLICK widgetClick; final AppWidgetManager appWidgetManager; final Context context;
    OneClickTask(WidgetCLICK widgetClick, AppWidgetManager appWidgetManager, Context context) {
        this.widgetClick = widgetClick; this.appWidgetManager = appWidgetManager; this.context = context;
    }
    @Override
    protected void onPreExecute() {
        widgetClick.views.setViewVisibility(R.id.widgetIV2, View.INVISIBLE); // hide the idle button
        widgetClick.views.setViewVisibility(R.id.widgetIV3, View.VISIBLE); // show the busy image
        widgetClick.views.setImageViewResource(R.id.widgetIV3, R.drawable.oneclick1); // set image
        widgetClick.views.setViewVisibility(R.id.pBar2, View.VISIBLE); // make progressbar visible
        // The RemoteViews changes reach the widget only through this call, which updates every
        // instance of WidgetCLICK.
        appWidgetManager.updateAppWidget(new ComponentName(context, WidgetCLICK.class), widgetClick.views);
        // This only requests a scan. Results are read after the fixed wait, so they may still come
        // from an earlier scan.
        widgetClick.wifiManager.startScan();
        widgetClick.showStatus(context, "Scanning....", true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A fixed five-second delay, not a scan-complete signal. An interrupt only ends the wait
        // early.
        try { Thread.sleep(5000); } catch (Exception e) {} // wait for the scan results
        return null;
    }

    @Override
    protected void onPostExecute(Void results) {
    widgetClick.views.setViewVisibility(R.id.widgetIV3, View.INVISIBLE); // hide the busy image
    widgetClick.views.setViewVisibility(R.id.pBar2, View.INVISIBLE); // hide progressbar
    widgetClick.views.setViewVisibility(R.id.widgetIV2, View.VISIBLE); // show the idle button again
    // The idle button is restored before any early return below, so the widget never stays in the
    // busy state.
    appWidgetManager.updateAppWidget(new ComponentName(context, WidgetCLICK.class), widgetClick.views);
        // create candidates list
    List<ScanCandidate> candidates = new ArrayList<>();

    widgetClick.connectionInfo = widgetClick.wifiManager.getConnectionInfo(); // get the current network which is connected to
    // Kept so the previously connected network can be re-enabled after switching.
    widgetClick.currentNetworkId = widgetClick.connectionInfo.getNetworkId(); // get the current network Id
    List configuredNetworks = widgetClick.wifiManager.getConfiguredNetworks();
        List<ScanResult> scanResults;
        // On API 23+ without the location permission, the task ends here with no status shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // if device's API version 23+
            if (context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) { // if ACCESS_COARSE_LOCATION permission was granted
                scanResults = widgetClick.wifiManager.getScanResults(); // continue..
            } else return;
        } else scanResults = widgetClick.wifiManager.getScanResults();
    if (configuredNetworks == null) { // no configured networks available
        if (widgetClick.wifiManager.isWifiEnabled()) { // WIFI IS enabled, so this is an exception.
            widgetClick.showStatus(context, "Sorry, something went wrong..", true);
        } else widgetClick.showStatus(context, "Please enable WiFi.", true);
    } else { // configured networks are available
        // Keys are network ids as strings. A network counts as ignored when its id maps to its
        // stored, quoted SSID.
        SharedPreferences ignorePrefs = context.getSharedPreferences("IGNORE_LIST", Context.MODE_PRIVATE); // read ignore list shared preferences
            int ignoreListSize = 0;
            try {
                ignoreListSize = ignorePrefs.getAll().size();
            } catch (Exception e) {}

        // Ignore filtering runs only on API 23+. Below that, every saved network in range can be a
        // candidate.
        if (ignoreListSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // if the size of the ignore list is above 0 (-blocked networks defined)
            for (int i = 0; i < scanResults.size(); i++) {
                // Connection-info SSIDs are quoted and scan-result SSIDs are not, so quotes are
                // stripped before comparing. The current network is skipped.
                if (!widgetClick.connectionInfo.getSSID().replace("\"", "").equals(scanResults.get(i).SSID)) {
                        for (int k = 0; k < configuredNetworks.size(); k++) {
                            if (scanResults.get(i).SSID.equals(((WifiConfiguration) configuredNetworks.get(k)).SSID.replace("\"", ""))) {
                                // A missing key yields "null", so a network with no entry stays
                                // eligible.
                                if (!ignorePrefs.getString("" + ((WifiConfiguration) configuredNetworks.get(k)).networkId, "null").equals(((WifiConfiguration) configuredNetworks.get(k)).SSID)) { // is the network's ssid in the ignore list ? no
                                    candidates.add(new ScanCandidate(((WifiConfiguration) configuredNetworks.get(k)).networkId, scanResults.get(i).level, scanResults.get(i).SSID, scanResults.get(i).frequency)); // add to candidates
                                    // Only the first matching configuration is used per scan
                                    // result. One SSID seen on several access points gives several
                                    // candidates.
                                    break;
                                }
                            }}}}
        } else { // ignore list is empty or device's api is below 23
            for (int i = 0; i < scanResults.size(); i++) {
                if (!widgetClick.connectionInfo.getSSID().replace("\"", "").equals(scanResults.get(i).SSID)) {
                        for (int k = 0; k < configuredNetworks.size(); k++) {
                            if (scanResults.get(i).SSID.equals(((WifiConfiguration) configuredNetworks.get(k)).SSID.replace("\"", ""))){
                                candidates.add(new ScanCandidate(((WifiConfiguration) configuredNetworks.get(k)).networkId, scanResults.get(i).level, scanResults.get(i).SSID, scanResults.get(i).frequency)); // add to candidates
                                break;
                            }}}}
        }
        if (candidates.size() <= 0) {
            widgetClick.showStatus(context, "no applicable networks found.", true);
        } else { // we have a candidate
            int bestNetId = candidates.get(0).getNetworkId(); // first candidate in the list
                // -150 dBm is below the levels scan results report, so the first candidate
                // replaces it.
                widgetClick.bestRssi = -150;
                String bestSsid = "unknown";
                for (int z = 0; z < candidates.size(); z++) { // find the strongest network from candidates list
                    if (candidates.get(z).getLevel() > widgetClick.bestRssi) { // compare rssi
                        widgetClick.bestRssi = candidates.get(z).getLevel(); // temp higher RSSI
                        bestNetId = candidates.get(z).getNetworkId(); // temp selected network ID from configuredNetworks
                        bestSsid = candidates.get(z).getSsid(); // get ssid
                    }}
            widgetClick.connectionInfo = widgetClick.wifiManager.getConnectionInfo(); // refresh current RSSI of the connected WIFI's
                // Any margin triggers a switch. For example, current -70 against best -69
                // connects.
                if (widgetClick.connectionInfo.getRssi() < widgetClick.bestRssi) { // current connected networks RSSI is less than the strongest one in the list
                    widgetClick.showStatus(context, "Connecting to " + bestSsid + ". (" + widgetClick.bestRssi + " dBm)", false);

                    // With its second argument true, enableNetwork disables all other saved
                    // networks. The loop and the next line re-enable them without connecting.
                    widgetClick.wifiManager.enableNetwork(bestNetId, true); // enable the strongest network and allow it to connect
                    for (int x = 0; x < configuredNetworks.size(); x++) { // re-enable the other saved networks, in range or not
                        widgetClick.wifiManager.enableNetwork(((WifiConfiguration) configuredNetworks.get(x)).networkId, false);
                    }
                    // The previously connected network is saved too, so the loop has already re-enabled it.
                    widgetClick.wifiManager.enableNetwork(widgetClick.currentNetworkId, false); // re-enable the previous network
                } else { // current network is stronger than any saved network in range
                    widgetClick.showStatus(context, "Current network is the strongest.", true);
                }
    }}}
}
