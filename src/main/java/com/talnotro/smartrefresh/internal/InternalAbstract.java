/*
 * Adapts any View to the RefreshHeader contract by holding it and forwarding each refresh callback
 * to it when it is itself a RefreshHeader, and otherwise doing nothing. getSpinnerStyle resolves a
 * style and caches it, checking an explicit value first, then the wrapped header, then
 * SmartRefreshLayout layout params, then the view's height. getView returns the wrapped view
 * rather than this container, so callers that place the result get the wrapped view itself.
 */
package com.talnotro.smartrefresh.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talnotro.smartrefresh.SmartRefreshLayout;

import refresh.api.RefreshContent;
import refresh.api.RefreshHeader;
import refresh.api.RefreshLayout;

import constant.RefreshState;
import constant.SpinnerStyle;

public abstract class InternalAbstract extends RelativeLayout implements RefreshHeader {

    /**
     * Every forwarding method checks this with instanceof, so a null or plain View turns those
     * callbacks into no-ops and makes isDragging return false.
     */
    protected View wrappedView;
    /**
     * Cached result of getSpinnerStyle; once it is set, by a subclass or by the first lookup, it
     * wins over every other source.
     */
    protected SpinnerStyle spinnerStyle;

    /**
     * Borrows the wrapped view's context, so wrapper must be non-null or the getContext call
     * throws.
     */
    protected InternalAbstract(View wrapper) {
        super(wrapper.getContext(), null, 0);
        this.wrappedView = wrapper;
    }

    @Override
    public void onHeaderStart(RefreshContent content, int headerHeight, int extendHeight) {
        if (wrappedView instanceof RefreshHeader) {
            ((RefreshHeader)wrappedView).onHeaderStart(content, headerHeight, extendHeight);
        }
    }

    @Override
    public void onPullDistance(float percent, int offset, int extendHeight) {
        if (wrappedView instanceof RefreshHeader) {
            ((RefreshHeader) wrappedView).onPullDistance(percent, offset, extendHeight);
        }
    }

    @Override
    public boolean isDragging() {
        return wrappedView instanceof RefreshHeader && ((RefreshHeader) wrappedView).isDragging();
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        if (spinnerStyle != null) {
            return spinnerStyle;//自定义的优先级最高
        }
        // A wrapped header chooses its own style, and that answer is not cached, so it can change
        // between calls.
        if (wrappedView instanceof RefreshHeader) {
            return ((RefreshHeader) wrappedView).getSpinnerStyle();
        }
        if (wrappedView != null ) {
            ViewGroup.LayoutParams params = wrappedView.getLayoutParams();
            if (params instanceof SmartRefreshLayout.LayoutParams) {
                spinnerStyle = ((SmartRefreshLayout.LayoutParams) params).spinnerStyle;//从布局上取样式
                if (spinnerStyle != null) {
                    return spinnerStyle;
                }
            }
            if (params != null) {
                // A view that fills the layout or has zero height is scaled rather than translated.
                if(params.height == 0 || params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // Example: a height of 0 or MATCH_PARENT (-1) gives Scale and caches it, while
                    // a height of 120 px falls through to Translate.
                    return spinnerStyle = SpinnerStyle.Scale;
                }
            }
        }
        return spinnerStyle = SpinnerStyle.Translate;//默认为平移样式
    }

    @Override
    public View getView() {
        // Falls back to this container only when no view is wrapped, which only the three-argument
        // constructor leaves possible.
        return wrappedView == null ? this : wrappedView;
    }

    @Override
    public void onHeaderFinish(RefreshLayout layout, int headerHeight, int extendHeight) {
        if (wrappedView instanceof RefreshHeader) {
            ((RefreshHeader)wrappedView).onHeaderFinish(layout, headerHeight, extendHeight);
        } else if (wrappedView != null){
            // A plain view instead re-registers this wrapper with the layout, using the style
            // stored in its SmartRefreshLayout layout params; other params do nothing.
            ViewGroup.LayoutParams params = wrappedView.getLayoutParams();
            if (params instanceof SmartRefreshLayout.LayoutParams) {
                layout.setRefreshHeader(this, ((SmartRefreshLayout.LayoutParams)params).style);
            }
        }
    }

    @Override
    public void onStateUpdate(RefreshContent content, RefreshState oldStatus, RefreshState newStatus) {
        if (wrappedView instanceof RefreshHeader) {
            ((RefreshHeader)wrappedView).onStateUpdate(content, oldStatus, newStatus);
        }
    }

    @Override
    public void onStateChanged(boolean isDragging, float dragPercent, int offset, int headerHeight, int extendHeight) {
        if (wrappedView instanceof RefreshHeader) {
            ((RefreshHeader)wrappedView).onStateChanged(isDragging, dragPercent, offset, headerHeight, extendHeight);
        }
    }

    @Override
    public void onReleaseStart(RefreshContent content, int headerHeight, int extendHeight) {
        if (wrappedView instanceof RefreshHeader) {
            ((RefreshHeader)wrappedView).onReleaseStart(content, headerHeight, extendHeight);
        }
    }

    /**
     * Colours are only passed through to a wrapped header.
     */
    @Override @Deprecated
    public void setPrimaryColors(int... colors) {
        if (wrappedView instanceof RefreshHeader) {
            ((RefreshHeader)wrappedView).setPrimaryColors(colors);
        }
    }

    /**
     * For subclasses that are real views: it leaves wrappedView null, so the callbacks do nothing
     * and getView returns this.
     */
    protected InternalAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
