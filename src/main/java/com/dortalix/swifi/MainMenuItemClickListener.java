/*
 * Dispatches the main screen's popup-menu choices, each of which opens one of the app's dialogs or
 * the store listing. Returning true tells the menu that the click was handled.
 */
package com.dortalix.swifi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * custom OnMenuItemClickListener class for the menu on main
 */

class MainMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final MainActivity activity;

    MainMenuItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if ( item.getItemId() == R.id.check_dups ) {

            // Each choice builds a fresh dialog, and the DuplicatesDialog constructor also
            // replaces its static context with this activity.
            DuplicatesDialog dialog = new DuplicatesDialog(this.activity);
            dialog.show();
            // After the dialog closes, the network list on the main screen is reloaded.
            dialog.setOnDismissListener(new DuplicatesDialogDismissListener(this));
            return true;

        } else if ( item.getItemId() == R.id.msettings ) {

            (new SettingsDialog(this.activity)).show();
            return true;

        } else if ( item.getItemId() == R.id.rate ) {

            // Tries the store app first; if no activity handles that scheme, the
            // ActivityNotFoundException handler opens the same listing in a browser instead.
            try {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dortalix.swifi")));
            } catch (ActivityNotFoundException anfe) {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dortalix.swifi")));
            }

        } else if ( item.getItemId() == R.id.faqMenu ) {

            (new FaqDialog(this.activity)).show();

        } else if ( item.getItemId() == R.id.about ) {

            (new AboutDialog(this.activity)).show();
            return true;

        }

        // Reached for unknown ids and also for the rate and FAQ items, which do not return early.
        return false;
    }
}
