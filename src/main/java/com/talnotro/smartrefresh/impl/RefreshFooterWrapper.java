/*
 * Wraps an arbitrary View so it can be handed to the refresh layout as both a header and a footer;
 * all callback forwarding and style lookup come from InternalAbstract.
 */
package com.talnotro.smartrefresh.impl;

import android.annotation.SuppressLint;
import android.view.View;

import com.talnotro.smartrefresh.internal.InternalAbstract;

import api.RefreshFooter;
import refresh.api.SimpleRefreshHeader;

/**
 * 一个从 View 到 SimpleRefreshHeader 的包装类
 */
@SuppressLint("ViewConstructor")
public class RefreshFooterWrapper extends InternalAbstract implements SimpleRefreshHeader, RefreshFooter {

    public RefreshFooterWrapper(View wrapper) {
        super(wrapper);
    }

}
