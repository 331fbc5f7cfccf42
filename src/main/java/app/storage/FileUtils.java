/*
 * Static helpers for local file storage: recursive deletion, choosing a free file name, copying a
 * file into a directory, and taking the last segment of a slash-separated path. copyFile relies on
 * getUniqueFile, so a copy never replaces an existing file. It reports every failure by returning
 * null.
 */
package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.Logger;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Deletes depth first, removing children before their directory, because File.delete cannot
     * remove a directory that still has entries. If the directory cannot be read, listFiles
     * returns null and only the directory itself is attempted.
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (File subFile : subFiles) {
                    deleteRecursively(subFile);
                }
            }
        }
        file.delete();
    }

    public static void deletePath(String path) {
        File file = new File(path);
        deleteRecursively(file);
    }

    /**
     * Returns a file for the given path; if it already exists, a number is appended
     * to the base name until a free name is found.
     */
    public static File getUniqueFile(String targetPath) {
        File file = new File(targetPath);
        String baseDir = file.getParent();
        String fileName = file.getName();
        int number = 1;
        // For example, if "notes.txt" exists, the loop tries "notes 1.txt", then "notes 2.txt",
        // and so on. When the original name is free, it is returned unchanged.
        while (file.exists()) {
            String newFileName = PathUtils.getFileNameWithoutExtension(fileName)
                    + " " + number + "." + PathUtils.getExtension(fileName);
            file = new File(PathUtils.joinPaths(baseDir, newFileName));
            ++number;
        }
        return file;
    }

    /**
     * Copies the file into the destination directory and returns the path of the copy,
     * or null if the copy could not be made.
     */
    public static String copyFile(String srcPath, String destDir) {
        Logger.debug(TAG, "copyFile, src:" + srcPath + ", dest:" + destDir);
        File srcFile = new File(srcPath);
        if(!srcFile.exists() || srcFile.isDirectory()) {
            Logger.warn(TAG, "copyFile: file not exist or is directory, " + srcPath);
            return null;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            File destDirectory = new File(destDir);
            if (!destDirectory.exists()) {
                // 如果目标目录不存在，则尝试创建它
                if (!destDirectory.mkdirs()) {
                    return null; // 如果无法创建目录，则返回null
                }
            }
            File destFile = getUniqueFile(PathUtils.joinPaths(destDir, srcFile.getName()));

            String resultPath = destFile.getAbsolutePath();
            // createNewFile checks and creates in one step. If another file took the chosen name
            // after getUniqueFile looked, it returns false and the copy is abandoned with null.
            if(!destFile.createNewFile()){
                return null;
            }
            fos = new FileOutputStream(destFile);

            // 否则，复制文件
            byte[] buffer = new byte[1024 * 1024 * 2];
            int s;
            // Data moves in 2 MiB chunks, and each chunk is flushed and synced to the storage
            // device before the next read, so everything written so far is on the device before
            // more is read.
            while ((s = fis.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, s);
                fos.flush();
                fos.getFD().sync();
            }
            return resultPath;
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "copyFile: file not found, " + srcPath);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.error(TAG, "copyFile: " + e.toString());
        } finally {
            // An IOException while closing is only printed and does not change the value already
            // being returned.
            try {
                if (fis != null) {
                    fis.close();//IOException
                }
                if (fos != null) {
                    fos.close();//IOException
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached only after one of the exceptions above was caught.
        return null;
    }

    /**
     * Splits on '/' only. "/sdcard/a/b.txt" gives "b.txt", while null or a path with no slash,
     * such as "b.txt", gives an empty string.
     */
    public static String getFileName(String path) {
        if (path != null) {
            int ix = path.lastIndexOf('/');
            if (ix != -1) {
                return path.substring(ix + 1);
            }
        }
        return "";
    }
}
