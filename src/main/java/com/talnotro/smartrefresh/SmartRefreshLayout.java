/*
 * Abstract base ViewGroup for a pull-to-refresh layout; only its constructor and a LayoutParams
 * type carrying a child's refresh settings are defined here.
 */
package com.talnotro.smartrefresh;

import android.content.Context;
import android.view.ViewGroup;

import constant.SpinnerStyle;
import refresh.api.RefreshLayout;

/**
 * The pull-to-refresh layout; its LayoutParams carry how a child serves as a refresh part.
 */
public abstract class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    protected SmartRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Adds two refresh fields to the usual margins; they start as null and 0.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /** The child's spinner style, or null to let its size decide. */
        public SpinnerStyle spinnerStyle;
        /** Handed on as the height argument of setRefreshHeader. */
        public int style;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
