/*
 * Eagerly created singleton with a private constructor.
 */
package app.util;

/**
 * Process-wide registry of storage volumes; one instance per process.
 */
public class VolumeManager {

    /**
     * Built during class initialization, which the JVM runs once, so getInstance needs no lock.
     */
    private static final VolumeManager instance = new VolumeManager();

    private VolumeManager() {
    }

    public static VolumeManager getInstance() {
        return instance;
    }
}
