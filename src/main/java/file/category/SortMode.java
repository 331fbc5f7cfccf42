package file.category;

/**
 * Sort type
 * 
 * 
 */
public enum SortMode {

	/**
	 * Declaration order defines ordinal(), so inserting a constant shifts the ordinals after it.
	 */
	NAME,

	SIZE,

	DATE,

	TYPE

}
