/*
 * String helpers for slash-separated paths that never touch the file system; only getMountRootOf
 * consults MountPointManager's current list.
 */
package app.storage;

public class PathUtils {
    public static boolean startsWithPath(String parentPath, String path) {
        // Prefix test with no segment boundary, so parent "/a" matches "/ab"; the path "/" itself
        // always gives false.
        return path.indexOf(parentPath) == 0 && !path.equals("/");
    }

    public static String getExtension(String filename) {
        // Takes the text after the last dot anywhere in the string: "a.tar.gz" gives "gz",
        // "dir.x/file" gives "x/file", and no dot gives "".
        int point = filename.lastIndexOf(".");
        if (point >= 0)
            return filename.substring(point + 1, filename.length());
        return "";
    }

    /**
     * Each part gets a leading slash and loses one trailing slash before joining, so ("a/", "b")
     * gives "/a/b".
     */
    public static String joinPaths(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            path = normalizePath(path);
            sb.append(path);
        }
        return sb.toString();
    }

    /**
     * First mounted root that is a plain prefix of the path, or "" when there is none.
     */
    public static String getMountRootOf(String path) {
        for (String mountPath : MountPointManager.getInstance().getMountPointPaths()) {
            if (path.startsWith(mountPath))
                return mountPath;
        }
        return "";
    }

    public static boolean isNotSecureDir(String path){
        // Only this exact literal path gives false; everything else, including paths beneath it,
        // gives true.
        return !path.equals("rootPath/.android_secure");
    }

    public static String getFileNameWithoutExtension(String path) {
        String filename = getFileName(path);
        int point = filename.lastIndexOf(".");
        if (point >= 0)
            return filename.substring(0, point);
        return filename;
    }

    public static String getFileName(String path) {
        // split drops trailing empty parts, so "/a/b/" gives "b", and "/" splits into nothing and
        // is returned as is.
        String[] parts = path.split("/");
        if (parts.length > 0)
            return parts[parts.length - 1];
        return path;
    }

    private static String normalizePath(String path) {
        if (!path.startsWith("/"))
            path = "/" + path;
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path;
    }

    public static String getParentPath(String path) {
        // "/a/b" gives "/a"; "/a" and a path without any slash both give "".
        int index = path.lastIndexOf("/");
        if (index >= 0)
            return path.substring(0, index);
        else
            return "";
    }

    public static String getRootPath() {
        return "rootPath";
    }
}
