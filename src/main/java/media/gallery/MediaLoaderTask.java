/*
 * Background task that builds the gallery's groups one at a time and hands each group to a
 * listener on the main thread as soon as it is ready. doInBackground runs in a fixed order: mount
 * points (type 1), the download directory (type 2), recent photos from a category query (type 7),
 * and then an item-less type 6 group. Each group goes out through publishProgress, and
 * onProgressUpdate forwards it to the Consumer. Steps that need the Context are skipped once it
 * has been collected. The task's result is always null.
 */
package media.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.simple.filemanager.R;

import app.media.MediaCategoryManager;

import file.category.FileEntry;
import file.category.FileType;
import file.category.ExtendedFileEntry;
import file.category.SortMode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.storage.MountPointManager;
import app.storage.PathUtils;
import app.storage.StorageUtils;

public class MediaLoaderTask extends AsyncTask<Void, FolderItem, List> {
   /**
    * Held weakly so the task does not keep the Context alive for the length of a scan.
    */
   private final WeakReference<Context> contextRef;
   private final MediaCategoryManager queryProvider;
   private final MountPointManager mountPointManager;
   private final Consumer<FolderItem> progressListener;

   public MediaLoaderTask(Context context, MediaCategoryManager queryProvider, MountPointManager mountPointManager, Consumer<FolderItem> progressListener) {
      super();
      this.contextRef = new WeakReference<>(context);
      this.queryProvider = queryProvider;
      this.mountPointManager = mountPointManager;
      this.progressListener = progressListener;
   }

   /**
    * Returns the visible non-directory files directly under path, newest first. It returns an
    * empty list when the path is missing, is not a directory, or cannot be listed, because
    * listFiles returns null in those cases.
    */
   private List<FileEntry> scanDirectory(String path) {
      List<FileEntry> entries = new ArrayList<>();
      File dir = new File(path);
      File[] files;
      if(dir.exists() && (files = dir.listFiles()) != null) {
         int count = files.length;

         for(int index = 0; index < count; ++index) {
            File file = files[index];
            if(StorageUtils.isVisiblePath(file.getAbsolutePath())) {
               FileEntry entry = StorageUtils.getFileInfo(file.getAbsolutePath());
               // Skips paths with no file info and directories.
               if(entry != null && !entry.directory) {
                  entries.add(entry);
               }
            }
         }

         Collections.sort(entries, (first, second) -> {
            return compareByDateModified(first, second);
         });
      }

      return entries;
   }

   private static int compareByDateModified(FileEntry first, FileEntry second) {
      // Comparing signs instead of casting the long difference to int avoids truncation. For
      // example, with first 1000 and second 2000 the difference is 1000, the result is 1, and the
      // newer second entry sorts first.
      long difference = second.modified - first.modified;
      return difference > 0L?1:(difference < 0L?-1:0);
   }

   /**
    * Only type 7 issues a query. Any other type, or a query that throws (the exception is
    * printed), leaves the cursor null, so nothing is published.
    */
   private void queryRecentMedia(int type) {
      Context context = this.contextRef.get();
      if(this.queryProvider != null && context != null) {
         Cursor cursor = null;
         if(type == 7) {
            try {
               cursor = this.queryProvider.queryCategory(FileType.NEW_PHOTOS, SortMode.DATE);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         if(cursor != null) {
            List<FileEntry> entries = new ArrayList<>();
            // Rewinds to before the first row so the first moveToNext lands on row 0.
            cursor.moveToPosition(-1);

            // Collect at most five entries
            while(cursor.moveToNext() && entries.size() < 5) {
               // Columns are read by index: 0 mediaId, 1 path, 2 length, 3 modified. The query's
               // column order must match.
               String filePath = cursor.getString(1);
               // Rows with an empty path are skipped and do not count toward the five.
               if(!TextUtils.isEmpty(filePath)) {
                  FileEntry entry = StorageUtils.getFileInfo(filePath);
                  // When no file info is available, a fallback entry is built from the cursor.
                  // Column 3 is multiplied by 1000, so a value of 1700 is stored as 1700000.
                  if(entry == null) {
                     entry = new FileEntry();
                     entry.path = filePath;
                     entry.name = PathUtils.getFileName(filePath);
                     entry.length = cursor.getLong(2);
                     entry.modified = cursor.getLong(3) * 1000L;
                  }

                  // mediaId is set on both paths, whether the entry came from file info or from
                  // the fallback.
                  entry.mediaId = cursor.getLong(0);
                  entries.add(entry);
               }
            }

            FolderItem folder = new FolderItem();
            if(type == 7) {
               folder.setIcon(context.getResources().getDrawable(R.drawable.ic_image));
            }

            folder.setItems(entries);
            // The count is the cursor's full row count, not the list size, so it can exceed five
            // while at most five items are listed.
            folder.setCount(cursor.getCount());
            folder.setType(type);
            this.publishProgress(new FolderItem[]{folder});
            cursor.close();
         }
      }

   }

   private void scanDefaultFolder() {
      Context context = this.contextRef.get();
      if(context != null) {
         // Only the top level of the download directory is scanned; subfolders are excluded by
         // scanDirectory.
         List<FileEntry> entries = this.scanDirectory(StorageUtils.getDownloadDir());
         FolderItem folder = new FolderItem();
         folder.setIcon(context.getResources().getDrawable(R.drawable.category_download_holder));
         folder.setItems(entries);
         folder.setCount(entries.size());
         folder.setType(2);
         this.publishProgress(new FolderItem[]{folder});
      }
   }

   private void loadAlbums() {
      // Needs no Context, so it runs even after the Context is collected. mountPointManager and
      // the list it returns must be non-null.
      List<ExtendedFileEntry> albums = this.mountPointManager.getMountPointInfos();
      FolderItem folder = new FolderItem();
      folder.setType(1);
      folder.setItems(albums);
      folder.setCount(albums.size());
      this.publishProgress(new FolderItem[]{folder});
   }

   @Override
   protected List doInBackground(Void... params) {
      this.loadAlbums();
      this.scanDefaultFolder();
      this.queryRecentMedia(7);
      // Published last, after the three groups, with items left null.
      FolderItem folder = new FolderItem(6);
      this.publishProgress(new FolderItem[]{folder});
      return null;
   }

   public void start() {
      try {
         // Prefers the shared thread pool so this task can run alongside other AsyncTasks; if that
         // call throws, it falls back to plain execute.
         this.executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
      } catch (Exception e) {
         this.execute(new Void[0]);
      }

   }

   @Override
   protected void onPostExecute(List result) {
      super.onPostExecute(result);
   }

   @Override
   protected void onProgressUpdate(FolderItem ... folders) {
      // Runs on the main thread. Only the first element is delivered, which matches the
      // single-element arrays published above, and nothing happens when the listener is null.
      Consumer<FolderItem> listener = this.progressListener;
      if(listener != null && folders != null && folders.length > 0) {
         listener.accept(folders[0]);
      }

   }
}
