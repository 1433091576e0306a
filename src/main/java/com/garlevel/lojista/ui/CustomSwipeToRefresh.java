package com.garlevel.lojista.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** The swipe container around the web panel. */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
