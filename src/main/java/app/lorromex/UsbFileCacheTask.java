/*
 * Copies a list of source files into a local cache directory on a background thread, reusing
 * earlier copies when every file already has one with a matching MD5. onPreExecute shows a
 * blocking progress dialog, doInBackground runs checkCache and then copies if needed, and
 * onPostExecute closes the dialog and either calls the subclass's onResultReady or shows an error
 * chosen by the result code. The result field and the cachedFiles list carry state between these
 * steps.
 */
package app.lorromex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.simple.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import app.storage.FileUtils;
import app.storage.StorageUtils;
import file.category.FileEntry;
import logging.Logger;

public abstract class UsbFileCacheTask extends AsyncTask<Void, Object, Boolean> {
    protected Context context;
    protected ArrayList<FileEntry> files;
    /**
     * Cache entries filled by checkCache on a full hit or by the copy loop in doInBackground.
     */
    protected ArrayList<FileEntry> cachedFiles;
    //0-成功; 1-成功,找到可用缓存; 2-没有可用空间; 3-其他失败; 4-空间不足
    protected int result = 0;
    protected String dirPath;
    /**
     * 数据处理中的进度条显示框
     */
    private ProgressDialog progressDialog;

    /**
     * Runs on the UI thread only for result 0 or 1, and by then cachedFiles holds exactly one
     * entry per input file and is non-empty.
     */
    public abstract void onResultReady();

    public UsbFileCacheTask(Context context, ArrayList<FileEntry> files, String dirPath) {
        this.context = context;
        this.files = files;
        this.dirPath = dirPath;

        cachedFiles = new ArrayList<FileEntry>();
    }

    /**
     * Feeds the file to an MD5 digest in 2048-byte chunks and returns the 32-character lowercase
     * hex string. Returns null when the file can't be opened or MD5 is unavailable.
     */
    public static String computeMd5(String filePath) {
        long start = System.currentTimeMillis();
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[2048];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            if (digest != null){
                try {
                    while ((len = in.read(buffer)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                } catch (IOException e) {
                    // a read error ends hashing with the data read so far
                    e.printStackTrace();
                } finally {
                    in.close();
                }
                byte[] bytes = digest.digest();
                if (bytes == null){
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < bytes.length; i++) {
                    // Masking with 0xFF turns a negative byte such as -1 into 255, so the result
                    // is "ff" rather than "ffffffff"; a single digit such as "a" for 0x0A is
                    // padded to "0a" below.
                    String two = Integer.toHexString(bytes[i] & 0xFF);
                    if (two == null){
                        return null;
                    } else if (two.length() == 1) {
                        sb.append("0");
                    }
                    sb.append(two);
                }
                Logger.log("CacheUsbFileTask", "getFileMD5, filePath:"+filePath+", dur:"+(System.currentTimeMillis() - start));
                return sb.toString();
            }
            in.close();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets result to 1 and fills cachedFiles when every file has a same-named cached copy whose
     * MD5 matches. Otherwise it empties the list, clears the cache through UsbOtgManager and
     * leaves result 0 unless space is short. Result 2 means the directory could not be created or
     * the cache could not be cleared.
     */
    public void checkCache() {
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            boolean result = dirFile.mkdirs();
            if (!result) {
                this.result = 2;
                return;
            }
        }

        //检查是否有可用的缓存文件，获取需要缓存的所有文件的总大小
        long totalSize = 0;
        // Matching stops at the first file without a matching copy, so a single miss means every
        // file is copied again; the sizes of the files after it are still summed.
        boolean isMissed = false;
        for (FileEntry info : files) {
            // Copies are matched by file name alone, so two inputs with the same name map to the
            // same cache path.
            String cachePath = dirPath + File.separator + info.name;
            File cacheFileItem = new File(cachePath);
            File usbFileItem = new File(info.path);
            long usbFileSize = usbFileItem.length();
            totalSize += usbFileSize;

            boolean isFindCacheFile = false;
            do {
                //1.判断文件是否存在于缓存目录中
                if (isMissed || !cacheFileItem.exists()) {
                    break;
                }

                //2.判断文件的MD5校验和是否相同
                String md5CacheFile = computeMd5(cachePath);
                String md5UsbFile = computeMd5(info.path);
                // If the source hash can't be computed, the cached copy is accepted without a
                // comparison; a null cache hash against a non-null source hash counts as a
                // mismatch.
                if (md5UsbFile != null) {
                    if (!md5UsbFile.equals(md5CacheFile)) {
                        break;
                    }
                }
                FileEntry cacheInfo = StorageUtils.getFileInfo(cachePath);
                cachedFiles.add(cacheInfo);
                isFindCacheFile = true;
            } while (false);

            if (!isFindCacheFile) {
                isMissed = true;
            }
        }
        // An empty file list never counts as a full hit.
        if ((files.size() != 0) && (files.size() == cachedFiles.size())) {
            this.result  = 1;
        } else {
            cachedFiles.clear();
            if (!UsbOtgManager.clearCache()) {
                this.result = 2;
                return;
            }
        }

        //再判断总的磁盘剩余空间是否够用
        if (totalSize >= dirFile.getFreeSpace() && this.result != 1) {
            this.result = 4;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        result = 0;
        checkCache();
        Logger.log("CacheUsbFileTask", "doInBackground, mCacheFileList.size:"+cachedFiles.size()+", mResult:"+result);
        if(result == 0){    //如果找到了可用的缓存文件，就不再进行缓存拷贝了
            //将文件拷贝到缓存目录
            for (FileEntry info : files) {
                // A failed copy sets 3, but the loop still goes on with the remaining files.
                String cacheFilePath = FileUtils.copyFile(info.path, dirPath);
                if (cacheFilePath != null) {
                    //把复制的文件存入到缓存列表
                    FileEntry fileInfo = StorageUtils.getFileInfo(cacheFilePath);
                    cachedFiles.add(fileInfo);
                } else {
                    result = 3;
                }
            }
        }
        // Any count mismatch or an empty result is a failure, including an empty input list, unless
        // the space check already reported 4.
        if (result != 4 && ((files.size() != cachedFiles.size()) || (cachedFiles.size() == 0))) {
            result = 3;
        }

        if (result == 0 || result == 1) {
            isSuccess = true;
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result){
        //关闭进度条
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                //对可能出现的异常什么都不做
            }
            progressDialog = null;
        }

        Logger.log("CacheUsbFileTask", "onPostExecute, mCacheFileList.size:"+cachedFiles.size()+", mResult:"+ this.result);
        // The branch is chosen by this.result, not by the Boolean parameter of the same name, so
        // the value returned from doInBackground is not read here.
        switch (this.result) {
            case 0:
            case 1:
                onResultReady();
                break;
            case 2:
            case 3:
                new AlertDialog.Builder(context).setMessage(R.string.hint_check_external_storage).setPositiveButton(R.string.btn_confirm, null).create().show();
                break;
            case 4:
                new AlertDialog.Builder(context).setMessage(R.string.hint_openfile_usb_notenough_internal_storage).setPositiveButton(R.string.btn_confirm, null).create().show();
                break;
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog can't be cancelled, so it stays up until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.hint_prepare_data));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
