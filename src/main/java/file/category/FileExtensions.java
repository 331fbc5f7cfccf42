package file.category;

/**
 * Lowercase extension lists that FileType uses for its THEME, ARCHIVE and APK constants.
 */
public class FileExtensions {
	public static final String[] MTZ_EXTENSIONS = { "mtz" };

	public static final String[] ARCHIVE_EXTENSIONS = { "zip", "rar" };

	public static final String[] APK_EXTENSIONS = { "apk" };

}
