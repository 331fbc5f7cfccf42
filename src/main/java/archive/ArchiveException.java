/*
 * Wraps a failure from an archive backend together with a numeric error code.
 */
package archive;

public class ArchiveException extends Exception {
	private static final long serialVersionUID = -1L;
	private int errorCode;

	public ArchiveException(Throwable throwable, int errorCode) {
		super(throwable);
		this.errorCode = errorCode;
	}
}
