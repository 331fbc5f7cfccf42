/*
 * Single callback interface shared by headers and footers.
 */
package base;

import constant.RefreshState;
import refresh.api.RefreshContent;

/**
 * What every refresh part (header or footer) is told by its layout.
 */
public interface RefreshBase {

    /**
     * Gets both the previous and the new state so an implementation can react to the change
     * between them.
     */
    void onStateUpdate(RefreshContent refreshContent, RefreshState oldState, RefreshState newState);
}
