/*
 * Declares the callbacks a pull-to-refresh header receives over one pull. It is told when the pull
 * starts (with the content and maximum pull distance), how far it has progressed as a percent and
 * offset, when it is released, when its state changes and when it finishes. It also exposes its
 * colors, spinner style and view.
 */
package refresh.api;

import android.view.View;

import androidx.annotation.ColorInt;

import base.RefreshBase;
import constant.SpinnerStyle;

public interface RefreshHeader extends RefreshBase {

    void onHeaderStart(RefreshContent refreshContent, int maxPullDistance, int height);

    void onPullDistance(float percent, int movePercent, int start);

    boolean isDragging();

    SpinnerStyle getSpinnerStyle();

    void onHeaderFinish(RefreshLayout refreshLayout, int start, int maxPullDistance);

    void onReleaseStart(RefreshContent refreshContent, int maxPullDistance, int moveOffset);

    void onStateChanged(boolean isDraggedFingers, float percent, int movePercent, int start, int maxMovePercent);

    void setPrimaryColors(@ColorInt int ... rgbaColors);

    View getView();

}
