/*
 * Declares a chainable layout contract. Four of its six methods return the RefreshLayout itself.
 * The header is set together with a height, and offset changes are exposed as a ValueAnimator
 * ending at the given offset.
 */
package refresh.api;

import android.animation.ValueAnimator;

import api.RefreshFooter;

public interface RefreshLayout {

    RefreshLayout setRefreshHeader(RefreshHeader refreshHeader,int height);

    RefreshLayout setRefreshFooter(RefreshFooter refreshFooter);

    RefreshLayout reset();

    ValueAnimator animateOffset(int end);

    RefreshContent getRefreshLayout();

    RefreshLayout setRefreshState(int state,boolean andAnimator);

}
