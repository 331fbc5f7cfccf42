package com.talnotro.smartrefresh.impl;

import android.annotation.SuppressLint;
import android.view.View;

import com.talnotro.smartrefresh.internal.InternalAbstract;

import api.RefreshFooter;

/**
 * 一个从 View 到 RefreshFooter 的包装类
 */
@SuppressLint("ViewConstructor")
public class RefreshFooterWrapper extends InternalAbstract implements RefreshFooter {

    /**
     * All callbacks are forwarded by InternalAbstract, and only when the wrapped view implements
     * RefreshHeader.
     */
    public RefreshFooterWrapper(View wrapper) {
        super(wrapper);
    }

}
