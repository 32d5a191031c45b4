/*
 * Starts a new RefreshTask each time the user pulls the main list down. The task clears this
 * layout's spinner when it finishes.
 */
package com.dortalix.swifi;

import android.os.AsyncTask;

import com.baoyz.widget.PullRefreshLayout;

/**
 *  onRefresh for pull refresh
 */

class PullRefreshListener implements PullRefreshLayout.OnRefreshListener {

    final MainActivity activity;
    final PullRefreshLayout layout;

    PullRefreshListener(MainActivity activity, PullRefreshLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onRefresh() {

        // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        new RefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
