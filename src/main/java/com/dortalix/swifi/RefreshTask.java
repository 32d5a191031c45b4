/*
 * Gives pull-to-refresh a short visible effect. onPreExecute tints the main view, and
 * doInBackground sleeps 300 ms off the UI thread and then publishes progress. onProgressUpdate
 * then restores the color, refreshes the activity and stops the spinner. Only onPreExecute and
 * onProgressUpdate touch views, since those two run on the UI thread.
 */
package com.dortalix.swifi;

import android.os.AsyncTask;

/**
 * AsyncTask that pauses briefly, then updates the main ui and ends the pull refresh
 */

class RefreshTask extends AsyncTask<Void, Void, Void> {

    final PullRefreshListener owner;

    RefreshTask(PullRefreshListener owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {

        this.owner.activity.mainUI.setBackgroundColor(this.owner.activity.getResources().getColor(R.color.whitey2));

    }

    @Override
    protected Void doInBackground(Void... args) {
        return pauseThenPublish(args);
    }

    @Override
    protected void onProgressUpdate(Void... args) {
        updateUi(args);
    }

    protected Void pauseThenPublish(Void ... args) {

        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.publishProgress();
        return null;

    }

    protected void updateUi(Void... args) {

        this.owner.activity.mainUI.setBackgroundColor(this.owner.activity.getResources().getColor(R.color.whitey));
        this.owner.activity.updateBackground();
        // Reloads the list only if it has not loaded yet; otherwise only the background is
        // updated.
        if( ! this.owner.activity.listLoaded)
            this.owner.activity.refreshNetworkList();

        // Stops the layout's spinner, which stays shown until this call.
        this.owner.layout.setRefreshing(false);

    }

}
