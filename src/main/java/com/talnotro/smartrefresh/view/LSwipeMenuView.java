/*
 * A LinearLayout holding the buttons of a row's swipe menu. It becomes the click listener of each
 * child as that child is added, and while its LSwipeMenuLayout reports the menu open it forwards a
 * click as the row position plus the clicked view's id.
 */
package com.talnotro.smartrefresh.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import menu.SwipeMenu;

/**
 * 竖直方向的view左滑菜单布局
 */
public class LSwipeMenuView extends LinearLayout implements View.OnClickListener {

    private int position;
    private OnMenuItemClickListener menuItemClickListener;
    private LSwipeMenuLayout menuLayout;

    public int getPosition() {
        return position;
    }

    @Override
    public void onClick(View v) {
        // menuLayout must be set through setLayout before a click arrives; the SwipeMenu argument
        // is always null from this call.
        if (menuItemClickListener != null && menuLayout.isMenuOpen()) {
            menuItemClickListener.onMenuItemClick(position, null, v.getId());
        }
    }

    public void setLayout(LSwipeMenuLayout layout) {
        this.menuLayout = layout;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.menuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Set by LSwipeMenuListView when a swipe leaves the menu open.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public LSwipeMenuView(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Replaces any click listener the child already had.
        child.setOnClickListener(this);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

}
