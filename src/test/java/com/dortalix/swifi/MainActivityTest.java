/*
 * Checks MainActivity's main screen under Robolectric: the favorite list built from saved networks
 * with IGNORE_LIST and SAVED_NETIDS applied, the connection details, the wifi-off row,
 * pull-to-refresh, the auto-connect switch and the menus. launch, text and row are static so
 * DialogsTest can reuse them. The tests that replace the AsyncTask executor rely on
 * restoreExecutor to put the default back after each test.
 */
package com.dortalix.swifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch() {
        // setup() runs create, start and resume. The idle then lets posted work finish before the
        // activity is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static CheckedTextView row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // Builds the row from the adapter; rows are expected to be CheckedTextViews so their
        // favorite mark can be read.
        return (CheckedTextView) list.getAdapter().getView(position, null, list);
    }

    @After
    public void restoreExecutor() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void launchListsTheSavedNetworks() {
        WifiSetup.save(0, "Home");
        WifiSetup.save(1, "Office");
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Home", list.getAdapter().getItem(0));
        assertEquals("Office", list.getAdapter().getItem(1));
        // The count reads favorites over listed networks, here 2 of 2.
        assertEquals("Favorite Networks: (2/2)", text(activity, R.id.tv_ntw));
    }

    @Test
    public void launchShowsTheConnectionAndTheWarningOnlyOnce() throws Exception {
        WifiSetup.save(3, "Home");
        WifiSetup.connect("\"Home\"", 3, -58, 2437);
        MainActivity activity = launch();
        assertEquals("Home", text(activity, R.id.con_ssid_d));
        assertEquals("192.168.1.5", text(activity, R.id.con_ip_d));
        assertEquals("3", text(activity, R.id.con_netid_d));
        assertEquals("-58 dBm", text(activity, R.id.con_rssi_d));
        assertEquals("54 Mbps", text(activity, R.id.con_link_d));
        assertEquals("00:11:22:33:44:55", text(activity, R.id.con_mac_d));
        assertEquals("2437 MHz", text(activity, R.id.con_freq_d));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warn).getVisibility());
        // A second launch within the same test hides the warning, so the first launch must have
        // recorded that it was already shown.
        assertEquals(View.GONE, launch().findViewById(R.id.warn).getVisibility());
    }

    @Test
    public void launchWithoutConnectionShowsDisconnected() {
        MainActivity activity = launch();
        assertEquals("Disconnected", text(activity, R.id.con_ssid_d));
        assertEquals("-----", text(activity, R.id.con_ip_d));
        assertEquals("-----", text(activity, R.id.con_freq_d));
    }

    @Test
    public void wifiOffShowsTheEnableRowAndToast() {
        WifiSetup.save(0, "Home");
        WifiSetup.wifi().setWifiEnabled(false);
        MainActivity activity = launch();
        assertEquals("Please Enable Wifi", row(activity, 0).getText().toString());
        // The single placeholder row leaves STATE_0 unchanged on a tap and only shows the toast.
        row(activity, 0).performClick();
        assertTrue(WifiSetup.prefs("SAVED_NETIDS").getBoolean("STATE_0", true));
        assertEquals("please enable wifi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listLeavesOutIgnoredNetworksAndReadsFavorites() {
        WifiSetup.save(0, "Home");
        WifiSetup.save(1, "Office");
        WifiSetup.save(2, "Cafe");
        WifiSetup.save(3, "Shop");
        WifiSetup.prefs("IGNORE_LIST").edit().putString("1", "\"Office\"").putString("2", "\"Elsewhere\"").commit();
        WifiSetup.prefs("SAVED_NETIDS").edit().putBoolean("STATE_3", false).commit();
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.listView);
        // Office is ignored (id and SSID match); Cafe's entry names another SSID, so it stays.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Cafe", list.getAdapter().getItem(1));
        // Home and Cafe default to favorites, while Shop is unchecked because STATE_3 is false.
        assertTrue(row(activity, 0).isChecked());
        assertTrue(row(activity, 1).isChecked());
        assertFalse(row(activity, 2).isChecked());
        // Only Office is taken off the four saved networks; Shop is no favorite.
        assertEquals("Favorite Networks: (2/3)", text(activity, R.id.tv_ntw));
    }

    @Test
    public void tappingARowFlipsTheFavorite() {
        WifiSetup.save(4, "Home");
        WifiSetup.save(7, "Office");
        MainActivity activity = launch();
        CheckedTextView office = row(activity, 1);
        office.performClick();
        assertFalse(office.isChecked());
        // Ids 4 and 7 show that the favorite key uses the network id, STATE_7, and not the row
        // position.
        assertFalse(WifiSetup.prefs("SAVED_NETIDS").getBoolean("STATE_7", true));
        assertEquals("Favorite Networks: (1/2)", text(activity, R.id.tv_ntw));
        office.performClick();
        assertTrue(WifiSetup.prefs("SAVED_NETIDS").getBoolean("STATE_7", false));
        assertEquals("Favorite Networks: (2/2)", text(activity, R.id.tv_ntw));
    }

    @Test
    public void pullDownLoadsTheListAndStopsTheIndicator() {
        WifiSetup.save(0, "Home");
        WifiSetup.wifi().setWifiEnabled(false);
        MainActivity activity = launch();
        WifiSetup.wifi().setWifiEnabled(true);
        // With Wi-Fi off at launch the list isn't loaded; Wi-Fi is turned back on and AsyncTasks
        // run inline, so a pull completes the refresh before the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PullRefreshLayout layout = pull(activity, 600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.listLoaded);
        assertEquals("Home", row(activity, 0).getText().toString());
        assertEquals("Favorite Networks: (1/1)", text(activity, R.id.tv_ntw));
        assertEquals(View.GONE, indicator(layout).getVisibility());
    }

    @Test
    public void shortPullDoesNotRefresh() {
        MainActivity activity = launch();
        // Any AsyncTask submitted fails the test, so a 30 px pull that started a refresh would
        // show up.
        Executor refuse = command -> { throw new AssertionError("refreshed"); };
        ShadowPausedAsyncTask.overrideExecutor(refuse);
        assertEquals(View.GONE, indicator(pull(activity, 30)).getVisibility());
    }

    /** A finger put on the list, dragged down to y and lifted. */
    private static PullRefreshLayout pull(MainActivity activity, float y) {
        PullRefreshLayout layout = activity.findViewById(R.id.swipeRefreshLayout);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // An intermediate move a third of the way down, so the layout sees a drag in progress
        // before the final position. For y = 600 that is 10 + 590 / 3, about 206.7.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 10 + (y - 10) / 3, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10, y, 0));
        return layout;
    }

    private static ProgressBar indicator(PullRefreshLayout layout) {
        // Returns the first ProgressBar child, the refresh indicator; finding none fails the test.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ProgressBar) {
                return (ProgressBar) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no indicator");
    }

    @Test
    public void autoConnectSwitchTogglesTheReceivers() {
        MainActivity activity = launch();
        PackageManager pm = activity.getPackageManager();
        ComponentName scanner = new ComponentName(activity, WifiScanner.class);
        ComponentName boot = new ComponentName(activity, BootReceiver.class);
        // Preset to true so the test can check that switching on clears it.
        WifiScanner.scanning = true;
        Switch running = activity.findViewById(R.id.running);
        // Turning the switch on requests coarse location, enables both receivers, stores check =
        // true and broadcasts the widget update action.
        running.setChecked(true);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(scanner));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
        assertFalse(WifiScanner.scanning);
        assertTrue(WifiSetup.prefs("SHARED_SETTINGS").getBoolean("check", false));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "android.appwidget.action_UPDATE_FROM_ACTIVITY".equals(i.getAction())));
        // Turning it off disables both receivers and stores check = false.
        running.setChecked(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(scanner));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
        assertFalse(WifiSetup.prefs("SHARED_SETTINGS").getBoolean("check", true));
    }

    @Test
    public void resumeRestoresTheSwitchWithoutFiringIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The preference is set after setup, so the value only reaches the switch through pause
        // and resume.
        WifiSetup.prefs("SHARED_SETTINGS").edit().putBoolean("check", true).commit();
        controller.pause().resume();
        Switch running = controller.get().findViewById(R.id.running);
        assertTrue(running.isChecked());
        // The scanner's state stays DEFAULT, which shows the switch was restored without its
        // listener toggling any component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                controller.get().getPackageManager().getComponentEnabledSetting(new ComponentName(controller.get(), WifiScanner.class)));
    }

    @Test
    public void overflowMenuAndOptionsMenuOpenTheDialogs() {
        MainActivity activity = launch();
        activity.findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        // The overflow popup holds five items.
        assertEquals(5, popup.getMenu().size());
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.msettings));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog);
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.faqMenu));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FaqDialog);
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.check_dups));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DuplicatesDialog);
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.rate));
        // With activity checking off, the market address starts directly without falling back to
        // the web.
        assertEquals("market://details?id=com.dortalix.swifi", shadowOf(activity).getNextStartedActivity().getDataString());

        // The options menu uses the same item ids and opens the same dialogs.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
