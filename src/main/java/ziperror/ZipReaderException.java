/*
 * Carries a cause and an int code that is fixed at construction.
 */
package ziperror;

import net.lingala.zip4j.exception.ZipException;

/**
 * A zip failure with the reader's error code (the zip4j error type).
 */
public class ZipReaderException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int code;

    public ZipReaderException(Exception cause) {
        super(cause);
        // A cause of any other kind, such as a plain IOException, gets -1, which keeps zip4j
        // failures apart from the rest.
        code = cause instanceof ZipException ? ((ZipException) cause).getType().ordinal() : -1;
    }

    public int getCode() {
        return code;
    }
}
