package com.dortalix.swifi;

import android.view.View;

/**
 * onClickListener that triggers a refresh on the main ui
 */

class MainRefreshClickListener implements View.OnClickListener{

    final MainActivity activity;

    MainRefreshClickListener(MainActivity a1) {
        this.activity = a1;
    }

    @Override
    public void onClick(View v) {

        // The whole refresh is delegated to the activity.
        this.activity.refresh();

    }
}
