/*
 * Wraps an arbitrary View as a RefreshFooter; it adds no behaviour, so forwarding and style lookup
 * come from InternalAbstract.
 */
package com.talnotro.smartrefresh.impl;

import android.annotation.SuppressLint;
import android.view.View;

import com.talnotro.smartrefresh.internal.InternalAbstract;

import api.RefreshFooter;

/**
 * 一个从 View 到 RefreshFooter 的包装类
 */
@SuppressLint("ViewConstructor")
public class RefreshHeaderWrapper extends InternalAbstract implements RefreshFooter {

    public RefreshHeaderWrapper(View wrapper) {
        super(wrapper);
    }

}
