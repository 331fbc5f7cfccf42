/*
 * Callbacks from the file menu: list refreshes and navigation by action id, the copy and cut
 * selections, and the label shown for a path.
 */
package app.filemanager.menu;

import java.util.ArrayList;

import file.category.FileEntry;

/**
 * Receives the actions of FileMenuController that change what the list shows.
 */
public interface FileActionListener {

    /**
     * -1 reload, 12288 hidden files toggled, 4097..4100 sort changed, 36864 open a path from the
     * breadcrumb, 36865 go up to path.
     */
    void onMenuAction(int actionId, String path);

    void onCopy(ArrayList<FileEntry> files);

    void onCut(ArrayList<FileEntry> files);

    String getDisplayName(String path);
}
