/*
 * Checks size text and nominal storage rounding in FileSizeUtils.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSizeUtilsTest {

    @Test
    public void sizeTextPicksUnitAndDecimals() {
        // The number of decimals varies: none for 512 B and 150 MB, one for 1.5 KB, two for 2.00
        // GB.
        assertEquals("512 B", FileSizeUtils.formatSizeBinary(512));
        assertEquals("1.5 KB", FileSizeUtils.formatSizeBinary(1536));
        assertEquals("150 MB", FileSizeUtils.formatSizeBinary(150L * 1024 * 1024));
        assertEquals("2.00 GB", FileSizeUtils.formatSizeBinary(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void storageSizeRoundsUpToNominalCapacity() {
        long gib = 1024L * 1024 * 1024;
        // An exact 2 GiB still goes up to 4, while 5 and 100 go to 8 and 128, the next power of
        // two above each.
        assertEquals(4 * gib, FileSizeUtils.roundStorageSize(2 * gib));
        assertEquals(8 * gib, FileSizeUtils.roundStorageSize(5 * gib));
        assertEquals(128 * gib, FileSizeUtils.roundStorageSize(100 * gib));
    }
}
