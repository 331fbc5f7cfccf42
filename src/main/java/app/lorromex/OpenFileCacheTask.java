/*
 * Opens the first cached copy with FileOpener once the base caching task reports success; any
 * further cached entries are ignored.
 */
package app.lorromex;

import android.content.Context;

import java.util.ArrayList;

import app.storage.FileOpener;
import file.category.FileEntry;
import logging.Logger;

public class OpenFileCacheTask extends UsbFileCacheTask {
    public OpenFileCacheTask(Context context, ArrayList<FileEntry> files, String dirPath) {
        super(context, files, dirPath);
    }

    @Override
    public void onResultReady(){
        if (cachedFiles.size() > 0) {
            FileEntry fileInfo = cachedFiles.get(0);
            // A null first entry is skipped without opening anything or logging.
            if (fileInfo != null){
                Logger.log("CacheUsbFileTask", "Open file, path:" + fileInfo.path);
                FileOpener.openFile(context, fileInfo.path, true);
            }
        }
    }
}
