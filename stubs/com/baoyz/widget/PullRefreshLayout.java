/*
 * Stand-in for the pull-to-refresh layout of com.baoyz.widget, which no reachable registry
 * serves. It has only the members the app calls: a pull down on its child while the child is at
 * its top, past a threshold, shows the refreshing indicator and calls the listener once.
 */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar indicator;
    private final int touchSlop;
    private final int threshold;
    private View child;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY;
    private float pulled;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
        // The indicator is a plain ProgressBar that appears or hides at once, where the library
        // draws an animated refresh drawable that follows the pull.
        indicator = new ProgressBar(context);
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL));
    }

    public void setDeChild(View view) {
        child = view;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        listener = onRefreshListener;
    }

    public void setRefreshing(boolean b) {
        refreshing = b;
        indicator.setVisibility(b ? VISIBLE : GONE);
        indicator.bringToFront();
    }

    private boolean canPull() {
        return child != null && !refreshing && !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pulled = 0;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull() && ev.getY() - startY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulled = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (canPull()) {
                    pulled = Math.max(0, ev.getY() - startY);
                    child.setTranslationY(pulled / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child != null) {
                    child.setTranslationY(0);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled > threshold && canPull()) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                pulled = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
