package com.dortalix.swifi;

import android.os.AsyncTask;

import com.baoyz.widget.PullRefreshLayout;

/**
 *  onRefresh for pull refresh
 */

class PullRefreshListener implements PullRefreshLayout.OnRefreshListener {

    final MainActivity activity;
    final PullRefreshLayout layout;

    PullRefreshListener(MainActivity m1, PullRefreshLayout p1) {
        this.activity = m1;
        this.layout = p1;
    }

    @Override
    public void onRefresh() {

        // Runs on the thread pool so the pause does not queue behind other AsyncTasks on the
        // serial executor.
        new RefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
