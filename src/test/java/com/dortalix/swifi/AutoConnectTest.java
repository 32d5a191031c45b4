/*
 * Tests the auto-connect path under Robolectric: a weak-signal or boot broadcast reaches
 * WifiScanner, which starts an AutoConnectTask, and the task picks the strongest favorite network
 * in range and connects to it. Every test begins with Home, Office, Cafe and Shop saved as ids 0
 * to 3 and a connection to Home at -80 dBm on 2437 MHz. The task a broadcast starts lands in the
 * queued list rather than running, so a test decides when it runs. Other tests call
 * connectBestNetwork directly through pass() and read the scanner's candidates, bestSsid and
 * connecting fields afterwards.
 */
package com.dortalix.swifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectTest {

    /**
     * Collects the tasks that broadcasts start; its size counts how many passes were started, and
     * a test runs an entry itself to finish that pass.
     */
    private final List<Runnable> queued = new ArrayList<>();
    private final Context context = WifiSetup.context();
    /**
     * The preferences the task reads its settings from and writes the connects counter to; pass()
     * hands over this object both to read and, through edit(), to write.
     */
    private final SharedPreferences settings = WifiSetup.prefs("SHARED_SETTINGS");

    @Before
    public void setUp() throws Exception {
        WifiSetup.queueTasks(queued);
        WifiSetup.save(0, "Home");
        WifiSetup.save(1, "Office");
        WifiSetup.save(2, "Cafe");
        WifiSetup.save(3, "Shop");
        // Home at -80 dBm is below the -70 dBm default minimum that the settings dialog shows,
        // which is why a signal-change broadcast starts a pass in these tests.
        WifiSetup.connect("\"Home\"", 0, -80, 2437);
    }

    @After
    public void tearDown() {
        WifiSetup.stopQueueing();
    }

    /**
     * Receivers run on the main looper, so the looper is idled here; without the idle, no receiver
     * would have run by the time the assertions read state.
     */
    private void deliver(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One pass of AutoConnectTask's selection, as WifiScanner hands it over. */
    private WifiScanner pass() {
        // A fresh scanner for each pass, so candidates, bestSsid and connecting reflect only this
        // run.
        WifiScanner scanner = new WifiScanner();
        new AutoConnectTask(scanner, settings, context, settings.edit()).connectBestNetwork();
        return scanner;
    }

    @Test
    public void weakSignalBroadcastConnectsToTheBestFavorite() {
        WifiSetup.inRange("Home", -80, 2437, "Cafe", -62, 2437, "Office", -55, 2437);
        deliver(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // The flag is set as soon as the broadcast starts a pass. It is cleared once the pass ends
        // (checked further down), and only then does a second broadcast queue another task,
        // bringing the size to 2.
        assertTrue(WifiScanner.scanning);
        assertEquals(1, queued.size());
        queued.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Office at -55 dBm beats Cafe at -62 dBm and also clears the current -80 dBm by more than
        // the 10 dBm default margin.
        assertEquals("SWIFI: Connected to Office (-55)", ShadowToast.getTextOfLatestToast());
        assertEquals(1, settings.getInt("connects", 0));
        assertTrue(shadowOf(WifiSetup.wifi()).isNetworkEnabled(2));
        assertTrue(shadowOf(WifiSetup.wifi()).isNetworkEnabled(3));
        assertEquals(0, (int) shadowOf(WifiSetup.wifi()).getLastEnabledNetwork().first);
        assertFalse(WifiScanner.scanning);
        deliver(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        assertEquals(2, queued.size());
    }

    @Test
    public void signalAboveTheMinimumStartsNothing() throws Exception {
        // -69 dBm is one dBm above the -70 dBm default, so the check sees an acceptable signal and
        // queues nothing.
        WifiSetup.connect("\"Home\"", 0, -69, 2437);
        deliver(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        assertFalse(WifiScanner.scanning);
        assertTrue(queued.isEmpty());
    }

    @Test
    public void bootStartsTheSignalCheckWhileAutoConnectIsOn() {
        // Enables the receiver as turning auto-connect on would; boot is then expected to start a
        // pass just as a weak-signal broadcast does.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(WifiScanner.scanning);
        assertEquals(1, queued.size());
    }

    @Test
    public void strongestCandidateWinsAndTiesKeepTheFirst() {
        // Home is the current network, so it is left out even at -40 dBm. Shop at -70, Office at
        // -60 and Cafe at -60 remain. Office and Cafe tie, and Office wins because it comes first
        // in the scan. Office is enabled with its second flag true.
        WifiSetup.inRange("Shop", -70, 2437, "Office", -60, 2437, "Cafe", -60, 2437, "Home", -40, 2437);
        WifiScanner scanner = pass();
        assertEquals(3, scanner.candidates.size());
        assertEquals("Office", scanner.bestSsid);
        assertEquals(1, (int) shadowOf(WifiSetup.wifi()).getLastEnabledNetwork().first);
        assertTrue(shadowOf(WifiSetup.wifi()).getLastEnabledNetwork().second);
    }

    @Test
    public void nonFavoriteIgnoredAndCurrentNetworksAreNoCandidates() {
        // Office stops being a favorite. IGNORE_LIST entry "2" matches Cafe by both id and quoted
        // SSID, so Cafe is ignored. Entry "3" names another SSID, so Shop stays. Shop at -65 is
        // the only candidate, 15 dBm above the current -80.
        WifiSetup.prefs("SAVED_NETIDS").edit().putBoolean("STATE_1", false).commit();
        WifiSetup.prefs("IGNORE_LIST").edit().putString("2", "\"Cafe\"").putString("3", "\"Elsewhere\"").commit();
        WifiSetup.inRange("Home", -30, 2437, "Office", -40, 2437, "Cafe", -45, 2437, "Shop", -65, 2437);
        WifiScanner scanner = pass();
        assertEquals(1, scanner.candidates.size());
        assertEquals("Shop", scanner.bestSsid);
        assertTrue(scanner.connecting);
    }

    @Test
    public void differenceSettingIsTheMargin() {
        // With the current network at -80 and the default margin of 10: Office at -71 is only 9
        // dBm better and is refused, while -70 is exactly 10 dBm better and connects. The margin
        // is therefore inclusive. Raising settings_diff to 15 refuses -70 again.
        WifiSetup.inRange("Office", -71, 2437);
        assertFalse(pass().connecting);
        assertEquals(0, settings.getInt("connects", 0));
        WifiSetup.inRange("Office", -70, 2437);
        assertTrue(pass().connecting);
        assertEquals(1, settings.getInt("connects", 0));
        settings.edit().putInt("settings_diff", 15).commit();
        assertFalse(pass().connecting);
    }

    @Test
    public void fiveGhzBonusBothWays() throws Exception {
        settings.edit().putBoolean("priortize5ghz", true).commit();
        // Cafe at -68 on 5180 MHz beats Office at -60 on 2437 MHz, but at -69 it loses, which pins
        // the edge of the 5 GHz bonus.
        WifiSetup.inRange("Office", -60, 2437, "Cafe", -68, 5180);
        assertEquals("Cafe", pass().bestSsid);
        WifiSetup.inRange("Office", -60, 2437, "Cafe", -69, 5180);
        assertEquals("Office", pass().bestSsid);
        // On 5 GHz the current network gets the same bonus, so -80 + 8 + 10 > -63 keeps it.
        WifiSetup.connect("\"Home\"", 0, -80, 5180);
        WifiSetup.inRange("Office", -63, 2437);
        assertFalse(pass().connecting);
        // Without the bonus, -80 + 10 = -70 is below -63, so Office is taken.
        settings.edit().putBoolean("priortize5ghz", false).commit();
        assertTrue(pass().connecting);
    }

    @Test
    public void noLocationPermissionStopsThePass() {
        // Without coarse location the pass stops before any candidates are gathered, so candidates
        // stays null rather than becoming an empty list.
        shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiSetup.inRange("Office", -40, 2437);
        WifiScanner scanner = pass();
        assertFalse(scanner.connecting);
        assertNull(scanner.candidates);
    }

    @Test
    public void toastsSettingSilencesTheConnectToast() {
        // A true "toasts" value suppresses the connect toast. onProgressUpdate posts its work to
        // the main looper, hence the idle before counting.
        settings.edit().putBoolean("toasts", true).commit();
        new AutoConnectTask(new WifiScanner(), settings, context, settings.edit()).onProgressUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
