package menu;

/**
 * The items of a row's swipe menu, as handed to LSwipeMenuView.OnMenuItemClickListener.
 */
public class SwipeMenu {
}
