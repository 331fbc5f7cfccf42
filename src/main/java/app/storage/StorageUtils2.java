package app.storage;

import android.os.storage.StorageVolume;

import java.io.File;

public final class StorageUtils2 {

    public static File getVolumeDirectory(StorageVolume storageVolume) {
        // StorageVolume.getDirectory exists only from Android API level 30.
        return storageVolume.getDirectory();
    }
}
