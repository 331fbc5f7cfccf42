package app.media;

/**
 * Base of the category helpers.
 */
public abstract class AbstractCategoryHelper implements FileCategoryHelper {
}
