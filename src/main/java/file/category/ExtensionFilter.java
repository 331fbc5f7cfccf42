package file.category;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Extension filter for file scanning, filtering files by extensions
 * 
 * 
 */
public class ExtensionFilter implements FilenameFilter {
	private HashSet<String> extensions = new HashSet<String>();

	/**
	 * Constructor of ExtensionFilter
	 * 
	 * @param exts
	 */
	public ExtensionFilter(String[] exts) {
		// A null array leaves the set empty, so only directories are accepted.
		if (exts != null){
			extensions.addAll(Arrays.asList(exts));
		}
	}
	
	/**
	 * Check whether is matched
	 * 
	 * @param extension
	 * @return
	 */
	public boolean matchesExtension(String extension)
	{
		// The argument is lowercased, so stored extensions must be lowercase to match. A null
		// argument throws.
		return extensions.contains(extension.toLowerCase());
	}

	@Override
	public boolean accept(File dir, String filename) {
		
		// Directories are always accepted, whatever their name.
		if(new File(dir + File.separator + filename).isDirectory())
			return true;
		
		// Only the text after the last dot counts, so "a.tar.gz" is checked as "gz". Names without
		// a dot are rejected.
		int lastDot = filename.lastIndexOf('.');
		if (lastDot != -1) {
			String extension = (String) filename.subSequence(lastDot + 1,
					filename.length());
			return matchesExtension(extension.toLowerCase());
		}
		return false;
	}

}
