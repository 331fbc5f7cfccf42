package com.talnotro.smartrefresh.impl;

import android.annotation.SuppressLint;
import android.view.View;

import com.talnotro.smartrefresh.internal.InternalAbstract;

import refresh.api.SimpleRefreshHeader;

/**
 * 一个从 View 到 SimpleRefreshHeader 的包装类
 */
@SuppressLint("ViewConstructor")
public class RefreshHeaderWrapper extends InternalAbstract implements SimpleRefreshHeader {

    /**
     * The view is kept by reference, not added as a child; InternalAbstract does the forwarding.
     */
    public RefreshHeaderWrapper(View wrapper) {
        super(wrapper);
    }

}
