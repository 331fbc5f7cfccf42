/*
 * Declares refresh content whose refresh switch returns itself for chaining and which exposes its
 * ViewGroup.
 */
package refresh.api;

import android.view.ViewGroup;

public interface RefreshContent {

    RefreshContent setEnableRefresh(boolean enable);

    ViewGroup getLayout();
}
