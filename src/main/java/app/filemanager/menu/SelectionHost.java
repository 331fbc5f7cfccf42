/*
 * Three steps a list takes on the shared BottomMenuBar: filling it, attaching it and detaching it.
 */
package app.filemanager.menu;

import com.simple.filemanager.ui.widget.BottomMenuBar;

/**
 * A list that fills the shared bottom menu bar while it is shown.
 */
public interface SelectionHost {

    void prepareBottomMenuBar(BottomMenuBar bottomMenuBar);

    void attachBottomMenuBar(BottomMenuBar bottomMenuBar);

    void detachBottomMenuBar(BottomMenuBar bottomMenuBar);
}
