/*
 * Turns byte counts into display text and rounds a capacity up to a nominal size. The three static
 * methods are independent of each other and all divide by 1024-based units.
 */
package app.storage;

import java.util.Locale;

public class FileSizeUtils {
	// 将容量向上取整为常见的标称容量
	public static long roundStorageSize(long size) {
		long val;
		// Sizes up to 3 GiB, including zero or negative, become 4 GiB; for example 5 GiB in (3, 8]
		// becomes 8 GiB.
		if (size > 1024L * 1024 * 1024 * 3 && size <= 1024L * 1024 * 1024 * 8) {
			val = 1024L * 1024 * 1024 * 8;
		} else if (size <= 1024L * 1024 * 1024 * 3) {
			val = 1024L * 1024 * 1024 * 4;
		} else {
			val = size;
			// Above 8 GiB it takes the first power-of-two band [2^i, 2^(i+1)] GiB that holds the
			// size: 10 GiB gives 16 GiB and exactly 16 GiB stays 16 GiB. Anything over 512 GiB is
			// returned unchanged.
			for (int i = 3; i <= 8; i++) {
				if (size >= Math.pow(2, i) * 1024L * 1024 * 1024
						&& size <= Math.pow(2, i + 1) * 1024L * 1024 * 1024) {
					val = (long) (Math.pow(2, i + 1) * 1024L * 1024 * 1024);
					break;
				}
			}
		}
		return val;
	}
	
	/**
     * 格式化存储空间为二进制(1024倍)
     */
    public static String formatSizeBinary(long size) {
        // Above 100 units no decimal is shown, so 150 MiB gives "150 MB"
        // and 1.5 MiB gives "1.5 MB".
        final float HUNDRED = 100;
        final float KiB = 1024.0F;
        final float MiB = KiB * 1024;
        final float GiB = MiB * 1024;
        if (size >= (long) GiB) {
            // For example, 1.5 GiB prints as "1.50 GB".
            return String.format(Locale.ENGLISH, "%.2f GB", size / GiB);
        } else if (size >= (long) MiB) {
            float result = (float)size / MiB;
            return String.format(Locale.ENGLISH, result > HUNDRED ? "%.0f MB" : "%.1f MB", result);
        } else if (size >= (long) KiB) {
            float result = (float)size / KiB;
            return String.format(Locale.ENGLISH, result > HUNDRED ? "%.0f KB" : "%.1f KB", result);
        } else {
            // Below 1024 bytes the raw count is printed, e.g. "512 B".
            return String.format(Locale.ENGLISH, "%d B", size);
        }
    }
    
    /**
     * 格式化存储空间：按十进制阈值选择单位，按1024倍换算
     */
    public static String formatSize(long size) {
        final float HUNDRED = 100;
        final float KILO = 1024.0F;
        final float MEGA = 1024.0F * KILO;
        final float GIGA = MEGA * 1024.0F;
        // Units are chosen at powers of 1000 but values are divided by powers of 1024. So
        // 1,000,000 bytes prints "0.95 MB", 1000 bytes prints "0.98 KB" and 1,000,000,000 bytes
        // prints "0.93 GB".
        if (size >= 1000000000L) {
            return String.format(Locale.ENGLISH, "%.2f GB", size / GIGA);
        } else if (size >= 1000000L) {
            float result = (float)size / MEGA;
            return String.format(Locale.ENGLISH, result > HUNDRED ? "%.1f MB" : "%.2f MB", result);
        } else if (size >= 1000L) {
            float result = (float)size / KILO;
            return String.format(Locale.ENGLISH, result > HUNDRED ? "%.1f KB" : "%.2f KB", result);
        } else {
            return String.format(Locale.ENGLISH, "%d B", size);
        }
   }
}
