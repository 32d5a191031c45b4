/*
 * Robolectric tests that deliver the app's widget broadcasts and check what each one leaves
 * behind: the stored "check" preference, the enabled state of two components, the image and
 * visibility of views in the widget's RemoteViews, the latest toast and which saved networks end
 * up enabled. Before each test, three networks are saved under ids 0 to 2 and the device is
 * connected to Home (id 0). Background tasks go into the queued list instead of running, so a test
 * decides when the one-click scan wait ends. tearDown lifts that redirection again.
 */
package com.dortalix.swifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * WifiSetup.queueTasks makes each AsyncTask the app starts land here unrun, so the number of
     * entries counts how many tasks were started.
     */
    private final List<Runnable> queued = new ArrayList<>();
    private final Context context = WifiSetup.context();

    @Before
    public void setUp() throws Exception {
        WifiSetup.queueTasks(queued);
        WifiSetup.save(0, "Home");
        WifiSetup.save(1, "Office");
        WifiSetup.save(2, "Cafe");
        // The SSID is passed quoted and with network id 0, the same form and id that save gives
        // Home, so the current connection matches a saved entry at -70 dBm on 2437 MHz.
        WifiSetup.connect("\"Home\"", 0, -70, 2437);
    }

    @After
    public void tearDown() {
        WifiSetup.stopQueueing();
    }

    /** Delivers the broadcast to the manifest's receiver and returns that receiver. */
    private Object deliver(Intent intent) {
        context.sendBroadcast(intent);
        // Idling the main looper dispatches the broadcast before any assertion runs; get(0) takes
        // the first receiver registered for the intent, and each caller's cast relies on that
        // receiver being the widget class.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) context).getReceiversForIntent(intent).get(0);
    }

    private View shown(RemoteViews views, int id) {
        // Applying the RemoteViews to a throwaway FrameLayout inflates the widget as a launcher
        // would, so its views can be looked up and inspected.
        return views.apply(context, new FrameLayout(context)).findViewById(id);
    }

    private int image(RemoteViews views, int id) {
        // Gives the resource id the ImageView's drawable was built from, so it can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) shown(views, id)).getDrawable()).getCreatedFromResId();
    }

    private int state(Class<?> component) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, component));
    }

    @Test
    public void autoWidgetClickFlipsAutoConnect() {
        // The same intent toggles the setting on each delivery: the first turns "check" on,
        // enables both components and shows enabled2, and the second reverses all of that.
        Intent click = new Intent(context, WidgetAUTO.class).setAction("android.appwidget.action_UPDATE_ICON");
        WidgetAUTO widget = (WidgetAUTO) deliver(click);
        assertTrue(WifiSetup.prefs("SHARED_SETTINGS").getBoolean("check", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(WifiScanner.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(BootReceiver.class));
        assertEquals(R.drawable.enabled2, image(widget.views, R.id.widgetIV));
        assertEquals("SWIFI ON", ShadowToast.getTextOfLatestToast());

        deliver(click);
        assertFalse(WifiSetup.prefs("SHARED_SETTINGS").getBoolean("check", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(WifiScanner.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(BootReceiver.class));
        assertEquals(R.drawable.disabled2, image(widget.views, R.id.widgetIV));
        assertEquals("SWIFI OFF", ShadowToast.getTextOfLatestToast());

        // Writing the preference directly and then sending the activity's update action checks
        // that the widget redraws from the stored value instead of flipping it.
        WifiSetup.prefs("SHARED_SETTINGS").edit().putBoolean("check", true).commit();
        deliver(new Intent("android.appwidget.action_UPDATE_FROM_ACTIVITY"));
        assertEquals(R.drawable.enabled2, image(widget.views, R.id.widgetIV));
    }

    @Test
    public void oneClickConnectsToTheStrongestOtherNetwork() {
        WifiSetup.save(3, "Shop");
        // Home is the current network, so it is left out of the choice. Of the others, Office at
        // -55 beats Cafe at -62; Shop is saved but not in range.
        WifiSetup.inRange("Home", -40, 2437, "Cafe", -62, 2437, "Office", -55, 2437);
        Intent click = new Intent(context, WidgetCLICK.class).setAction("android.appwidget.action.ONE_CLICK_BEST_WIFI");
        WidgetCLICK widget = (WidgetCLICK) deliver(click);
        assertEquals(View.VISIBLE, shown(widget.views, R.id.widgetIV3).getVisibility());
        assertEquals(View.VISIBLE, shown(widget.views, R.id.pBar2).getVisibility());
        assertEquals(R.drawable.oneclick1, image(widget.views, R.id.widgetIV3));
        assertEquals("Scanning....", ShadowToast.getTextOfLatestToast());
        // Only the scan-wait task has been started; running it and then idling the looper delivers
        // its result on the main thread.
        assertEquals(1, queued.size());
        queued.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, shown(widget.views, R.id.widgetIV3).getVisibility());
        assertEquals(View.VISIBLE, shown(widget.views, R.id.widgetIV2).getVisibility());
        assertEquals("Connecting to Office. (-55 dBm)", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(WifiSetup.wifi()).isNetworkEnabled(1));
        assertTrue(shadowOf(WifiSetup.wifi()).isNetworkEnabled(3));
    }

    @Test
    public void oneClickWithWifiOffAsksToEnableIt() {
        WifiSetup.wifi().setWifiEnabled(false);
        deliver(new Intent(context, WidgetCLICK.class).setAction("android.appwidget.action.ONE_CLICK_BEST_WIFI"));
        assertEquals("please enable wifi.", ShadowToast.getTextOfLatestToast());
        // With Wi-Fi off the click stops at the toast and starts no task.
        assertTrue(queued.isEmpty());
    }

    /** OneClickTask's choice once the wait is over, with the widget as the click leaves it. */
    private String oneClickResult() {
        // Only views and wifiManager are set, which is the state the click leaves behind, so
        // onPostExecute can be called directly without the queued wait.
        WidgetCLICK widget = new WidgetCLICK();
        widget.views = new RemoteViews(context.getPackageName(), R.layout.click_widget);
        widget.wifiManager = WifiSetup.wifi();
        new OneClickTask(widget, AppWidgetManager.getInstance(context), context).onPostExecute(null);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void oneClickSaysWhyItStays() {
        WifiSetup.inRange("Office", -70, 2437, "Home", -30, 2437);
        // Home, the current network, is at -30 and outranks Office at -70, so the task keeps the
        // current connection.
        assertEquals("Current network is the strongest.", oneClickResult());
        WifiSetup.inRange("Home", -30, 2437, "Elsewhere", -40, 2437);
        // Elsewhere is stronger than nothing but is not a saved network, and Home is current, so
        // no candidate is left.
        assertEquals("no applicable networks found.", oneClickResult());
    }

    @Test
    public void oneClickSkipsIgnoredNetworksAndTiesKeepTheFirst() {
        WifiSetup.save(3, "Shop");
        // Stores Office's quoted SSID in the ignore list, so Office is skipped even though its -40
        // is the strongest. Shop and Cafe then tie at -50, and Shop wins because it comes first in
        // the scan results.
        WifiSetup.prefs("IGNORE_LIST").edit().putString("1", "\"Office\"").commit();
        WifiSetup.inRange("Office", -40, 2437, "Shop", -50, 2437, "Cafe", -50, 2437);
        assertEquals("Connecting to Shop. (-50 dBm)", oneClickResult());
    }
}
