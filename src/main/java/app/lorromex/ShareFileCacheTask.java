/*
 * Once the base caching task reports success, builds one share intent from the whole cached list
 * and shows it in a system chooser titled with the share command string. Only the first entry is
 * tested for null before the full list goes to FileOpener.
 */
package app.lorromex;

import android.content.Context;
import android.content.Intent;

import com.simple.filemanager.R;

import java.util.ArrayList;

import app.storage.FileOpener;
import file.category.FileEntry;

public class ShareFileCacheTask extends UsbFileCacheTask {
    public ShareFileCacheTask(Context context, ArrayList<FileEntry> files, String dirPath) {
        super(context, files, dirPath);
    }

    @Override
    public void onResultReady(){
        if (cachedFiles.size() > 0) {
            FileEntry fileInfo = cachedFiles.get(0);
            if (fileInfo != null){
                Intent shareIntent = FileOpener.createShareIntent(cachedFiles, context);
                // No chooser is shown when no share intent is produced.
                if (shareIntent != null){
                    Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.cmd_share_file));
                    // A failure to start the chooser, such as no activity to handle it, is printed
                    // and otherwise ignored.
                    try {
                        context.startActivity(chooserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
