/*
 * Holds the two spinner styles that a child's SmartRefreshLayout.LayoutParams can name.
 */
package constant;

/**
 * How a refresh header follows the pull: moved along with the content, or stretched to fill it.
 */
public enum SpinnerStyle {
    Translate, Scale
}
