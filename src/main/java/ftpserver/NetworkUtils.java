/*
 * Small network helpers for the FTP code: turning an int IPv4 address into an InetAddress, and
 * sleeping without a checked exception.
 */
package ftpserver;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {

    /** WifiInfo gives the address as an int with the first byte lowest. */
    public static InetAddress toInetAddress(int address) {
        // Low byte first; e.g. 0x0100A8C0 gives 192.168.0.1.
        byte[] bytes = {(byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            // getByAddress rejects only a wrong array length, and four bytes is always a valid
            // one.
            return null;
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
