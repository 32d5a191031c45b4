/*
 * Home-screen widget that turns background auto-connect on and off with a tap. The tap
 * PendingIntent brings this class's custom action back to onReceive. onReceive reads the
 * SHARED_SETTINGS check flag, switches the boot and scanner receivers through ComponentToggler,
 * saves the new flag and swaps the icon. Every receive rebuilds the RemoteViews, attaches the
 * click intent again and pushes the views to all instances of this provider, and onUpdate does the
 * same without toggling. The views field is shared, so setClickIntent must run only after it has
 * been created in the current call.
 */
package com.dortalix.swifi;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

// CLASS HANDLES WIDGET WITH AUTOMATIC WIFI SETUP.
public class WidgetAUTO extends AppWidgetProvider {

    // WIDGETS STUFF
    RemoteViews views;
    /**
     * Custom action set on the click intent; onReceive toggles only when the incoming intent
     * carries it.
     */
    String action = "android.appwidget.action_UPDATE_ICON";

    // COMPONENT DISABLER
    ComponentToggler toggler = new ComponentToggler();

    // CHECKS IF AUTO-CONNECT IS ENABLED USING PREFS
    SharedPreferences prefs;
    public boolean isEnabled(Context c) {
        // Uses the application context, so the same prefs file as MainActivity is read whatever
        // context the system passes in.
        prefs = c.getApplicationContext().getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE);
        return prefs.getBoolean("check", false);
    }

    // SHOW THE USER THE NEW STATE IN A TOAST
    // USING A HANDLER
    public void showStateToast(Context c, boolean wasEnabled) {
        // new Handler() binds to the calling thread's looper, and onReceive runs on the main
        // thread, so the toast is posted there.
        Handler handle = new Handler();
        handle.post(new WidgetStateToast(this, wasEnabled, c));
    }

    // SETS CLICK INTENT FOR WIDGET
    public void setClickIntent(Context context)
    {
        Intent intent = new Intent(context, WidgetAUTO.class);
        intent.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT means each call updates the same PendingIntent
        // instead of creating another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widgetIV, pendingIntent);
    }

    // SAVES THE ENABLED STATUS TO SHARED PREFS
    public void saveEnabled(Context c, boolean s) {
        prefs = c.getApplicationContext().getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("check", s);
        // commit writes synchronously, so any later isEnabled call already sees the new value.
        editor.commit();

    }


    @Override
    public void onEnabled(Context context) {

    }

    // ON RECEIVE
    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh RemoteViews on each call, with the progress bar hidden and the icon first set
        // from the stored flag.
        views = new RemoteViews(context.getPackageName(), R.layout.auto_widget);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        boolean isRunning = isEnabled(context);
        views.setViewVisibility(R.id.pBar, View.INVISIBLE);

        // UPDATE ICON ON RECEIVE
        if (isRunning) {
            views.setImageViewResource(R.id.widgetIV, R.drawable.enabled2);
        } else {
            views.setImageViewResource(R.id.widgetIV, R.drawable.disabled2);
        }

        // HANDLE CLICK
        if (intent.getAction().equals(action)) {
            // The toggle follows the flag read above, and the icon is then set to the new state,
            // replacing the one set earlier; showStateToast gets the old state.
            if (isRunning) {
                toggler.disable(context, true);
                saveEnabled(context, false);
                views.setImageViewResource(R.id.widgetIV, R.drawable.disabled2);
                showStateToast(context, true);
            } else {
                toggler.enable(context, true);
                // Clears WifiScanner's static scanning flag so its next onReceive, such as the one
                // from enable's broadcast, is not skipped.
                WifiScanner.scanning = false;
                saveEnabled(context, true);
                views.setImageViewResource(R.id.widgetIV, R.drawable.enabled2);
                showStateToast(context, false);
            }
        }

        // UPDATE THE WIDGET
        setClickIntent(context);
        // Updates every instance of this provider by its component name rather than by widget ids.
        manager.updateAppWidget(new ComponentName(context, WidgetAUTO.class), views);
        // super.onReceive passes standard widget actions, such as updates, to onUpdate and the
        // other callbacks; the custom action matches none of them.
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {

    }

    // ON UPDATE
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        views = new RemoteViews(context.getPackageName(), R.layout.auto_widget);
        views.setViewVisibility(R.id.pBar, View.INVISIBLE);

        // UPDATE THE ICON
        boolean isRunning = isEnabled(context);

        if (isRunning) {
            views.setImageViewResource(R.id.widgetIV, R.drawable.enabled2);
        } else {
            views.setImageViewResource(R.id.widgetIV, R.drawable.disabled2);
        }

        // CALL SET CLICK INTENT TO ESTABLISH INITIAL CLICK INTENT FOR WIDGET
        setClickIntent(context);

        // UPDATE THE WIDGET
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
