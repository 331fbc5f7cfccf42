/*
 * Declares the contract for a pluggable refresh part. It is bound to a RefreshLayout with a header
 * and a scroll view, told about content moves and the refresh state, fed touch events, and exposes
 * its views.
 */
package refresh.api;

import android.view.MotionEvent;
import android.view.View;

/**
 * 刷新功能拓展组件
 */

public interface RefreshComponent {
    void initLayout(RefreshLayout refreshLayout, View head, View scroll);
    boolean canScroll();
    void moveContent(int now, int target, int threshold);
    void setRefreshing(boolean refreshing);
    boolean isLoading();
    void handleTouch(MotionEvent e);
    void setRefreshListener(RefreshListener refreshListener);
    View getView();

    View getHeaderView();
}
