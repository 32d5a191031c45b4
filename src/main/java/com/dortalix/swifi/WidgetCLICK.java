/*
 * Home-screen widget that starts a one-tap search for a better saved network. A tap broadcasts
 * this class's custom action, and onReceive resets the icon and progress bar before handling it.
 * On that action, runOneClick checks Wi-Fi and either posts a toast or starts OneClickTask on the
 * thread pool, passing it this provider, the widget manager and the context. views must be built
 * in the current call before setClickIntent runs.
 */
package com.dortalix.swifi;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

// HANDLES THE RUNNING ALL-IN-ONE SCAN OF WIFI NETWORKS USING OneClickTask
public class WidgetCLICK extends AppWidgetProvider {

    // WIDGET STUFF
    RemoteViews views;
    /**
     * Static, so the latest click intent is shared by every instance of this provider.
     */
    private static Intent clickIntent;
    String action = "android.appwidget.action.ONE_CLICK_BEST_WIFI";
    // WIFIMANAGER AND CONNECTION INFO USED THROUGHOUT
    WifiManager wifiManager;
    WifiInfo connectionInfo;
    int bestRssi;
    int currentNetworkId;
    Context appContext;

    // DETERMINE COURSE OF ACTION ON WIDGET CLICK
    public void runOneClick(Context context){

        // connectionInfo is read before the Wi-Fi check, so it is set even when Wi-Fi is off.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectionInfo = wifiManager.getConnectionInfo();
        if (!wifiManager.isWifiEnabled()) {

            showStatus(context, "please enable wifi.", true);
        }
        else {
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Works on the views that onReceive built earlier in this call, so runOneClick needs
            // those views to exist first.
            setClickIntent(context);
            OneClickTask oneClickTask = new OneClickTask(this, manager, context);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting behind them on the serial executor.
            oneClickTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // SHOW MESSAGE TO USER IN A TOAST USING A HANDLER
    public void showStatus(Context c, String message, boolean longDuration) {
        // The handler binds to the calling thread, which is the main thread when this comes from
        // onReceive.
        Handler handle = new Handler();
        handle.post(new WidgetMessageToast(this, longDuration, c, message));
    }

    // SETS CLICK INTENT
    public void setClickIntent(Context context)
    {
        clickIntent = new Intent(context, WidgetCLICK.class);
        clickIntent.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for this action,
        // updated on each call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Attach an on-click listen to the icon
        views.setOnClickPendingIntent(R.id.widgetIV2, pendingIntent);
    }

    @Override
    public void onEnabled(Context context) {

    }

    // ON RECEIVE
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast, tap or not, resets the widget to its idle look: the icon is visible
        // with oneclick0 and the progress bar is hidden.
        views = new RemoteViews(context.getPackageName(), R.layout.click_widget);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        setClickIntent(context);
        views.setViewVisibility(R.id.widgetIV2, View.VISIBLE);
        views.setViewVisibility(R.id.pBar2, View.INVISIBLE);
        views.setImageViewResource(R.id.widgetIV2, R.drawable.oneclick0);

        // Only the custom tap action starts a run, and the views are pushed right after it starts,
        // before the background task has finished.
        if (intent.getAction().equals(action)) {
            runOneClick(context);
        }
        // UPDATE THE WIDGET
        manager.updateAppWidget(new ComponentName(context, WidgetCLICK.class), views);

        // super.onReceive passes standard widget actions on to onUpdate and the other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {

    }

    // ON UPDATE
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        views = new RemoteViews(context.getPackageName(), R.layout.click_widget);
        views.setViewVisibility(R.id.pBar2, View.INVISIBLE);
        views.setImageViewResource(R.id.widgetIV2, R.drawable.oneclick0);
        setClickIntent(context);

        // UPDATE THE WIDGET
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        // Set only here after the update; onReceive does not set it.
        appContext = context;
    }
}
