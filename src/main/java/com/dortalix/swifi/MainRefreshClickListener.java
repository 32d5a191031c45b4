package com.dortalix.swifi;

import android.view.View;

/**
 * onClickListener that opens the overflow menu on the main ui
 */

class MainRefreshClickListener implements View.OnClickListener{

    final MainActivity activity;

    MainRefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Opens the overflow menu, which is built by the activity.
        this.activity.showOverflowMenu();

    }
}
