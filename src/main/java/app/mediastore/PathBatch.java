/*
 * Collects paths and hands them to MediaStoreHelper in groups, flushing itself once the list grows
 * past a limit. Callers must call flush at the end to send the remainder. DeleteBatch forwards to
 * deleteFilesInMediaStore, and ScanBatch forwards to scanPathsInMediaStore with a lower limit and
 * a 200 ms pause after each automatic flush. The base flush only clears the list.
 */
package app.mediastore;

import java.util.ArrayList;

/**
 * 类PathBatch的实现描述：在mediaStore中批量处理路径的收集器基类。 <br>
 * 可以收集文件路径，以便批量处理。 <br>
 * 子类覆盖{@link #flush}，{@link #addPath}。
 * 
 */
public class PathBatch
{
    /**
     * ScanBatch flushes when the 31st path is added.
     */
    private static final int SCANNER_MAX_BATCH_SIZE = 30;

    /**
     * The base class and DeleteBatch flush when the 41st path is added.
     */
    private static final int MAX_BATCH_SIZE = 40;

    protected final ArrayList<String> paths = new ArrayList<>();

    protected final MediaStoreHelper helper;

    public static class DeleteBatch extends PathBatch
    {
        public DeleteBatch(MediaStoreHelper mediaStoreHelper)
        {
            super(mediaStoreHelper);
        }

        @Override
        public void flush()
        {
            helper.deleteFilesInMediaStore(paths);
            // The helper runs before the list is cleared; clearing first would hand it nothing.
            super.flush();
        }

    }

    public static class ScanBatch extends PathBatch
    {
        public ScanBatch(MediaStoreHelper mediaStoreHelper)
        {
            super(mediaStoreHelper);
        }

        @Override
        public void addPath(String filePath)
        {
            paths.add(filePath);
            if (paths.size() > SCANNER_MAX_BATCH_SIZE)
            {
                flush();
                try
                {
                    // Blocks the calling thread after each automatic scan flush.
                    Thread.sleep(200);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void flush()
        {
            helper.scanPathsInMediaStore(paths);
            super.flush();
        }
    }

    public PathBatch(MediaStoreHelper mediaStoreHelper)
    {
        super();
        // A null helper is rejected here, so every flush can call it.
        if (mediaStoreHelper == null)
        {
            throw new IllegalArgumentException("mediaStoreHelper has not been initialized.");
        }
        helper = mediaStoreHelper;

    }

    /**
     * 添加文件路径到批处理。
     * 
     */
    public void addPath(String filePath)
    {
        paths.add(filePath);
        if (paths.size() > MAX_BATCH_SIZE)
        {
            flush();
        }

    }

    /**
     * 把路径交给MediaStoreHelper。
     * 
     */
    public void notifyHelper(String filePath)
    {
        helper.recordPath(filePath);
    }

    /**
     * 刷新路径的集合。
     * 
     */
    public void flush()
    {
        paths.clear();
    }

}
