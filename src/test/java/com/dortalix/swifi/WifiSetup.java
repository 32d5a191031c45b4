package com.dortalix.swifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Sets up the Wi-Fi of the Robolectric device: saved networks, scan results and the connection. */
final class WifiSetup {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static WifiManager wifi() {
        return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
    }

    static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Queues the app's AsyncTasks instead of running them, with location granted as the background jobs need. */
    static void queueTasks(List<Runnable> queued) {
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void stopQueueing() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        WifiScanner.scanning = false;
    }

    /** Saves a network under the given id, its SSID quoted the way Android stores it. */
    static WifiConfiguration save(int id, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.networkId = id;
        wifi().updateNetwork(config);
        return config;
    }

    /** Scan results from triples of SSID, level and frequency. */
    static void inRange(Object... ssidLevelFrequency) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssidLevelFrequency.length; i += 3) {
            results.add(ShadowScanResult.newInstance((String) ssidLevelFrequency[i], "00:00:00:00:00:0" + i / 3, "[WPA2-PSK-CCMP]",
                    (Integer) ssidLevelFrequency[i + 1], (Integer) ssidLevelFrequency[i + 2]));
        }
        shadowOf(wifi()).setScanResults(results);
    }

    static void connect(String ssid, int id, int rssi, int frequency) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(ssid);
        shadow.setNetworkId(id);
        shadow.setRssi(rssi);
        shadow.setFrequency(frequency);
        shadow.setLinkSpeed(54);
        shadow.setBSSID("00:11:22:33:44:55");
        shadow.setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(wifi()).setConnectionInfo(info);
    }
}
