/*
 * Builds a bottom toolbar whose cells are icon-over-text views laid out in one evenly weighted
 * horizontal row, under a one-pixel top divider. Callers queue items with addItem, then call
 * refreshItems or updateLayout to rebuild the cell views from the two lists. Once a sixth item
 * arrives, the fifth row slot turns into a "more" entry with id -1, and the rest go into an
 * overflow list. Clicking that entry opens a PopupMenu built from the overflow list. Row clicks
 * and popup clicks both reach the single OnMenuClickListener held in menuClickListener.
 */
package com.simple.filemanager.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.simple.filemanager.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.storage.DoubleClickUtils;
import app.storage.StorageUtils;

/**
 * 底部导航工具栏
 */
public class BottomMenuBar extends LinearLayout {

  private static final String TAG = BottomMenuBar.class.getName();

  /**
   * Vertical holder for the divider and the item row; row clicks pass it to the listener as the
   * clicked view.
   */
  private LinearLayout container;
  private LinearLayout menuRow;
  private BottomMenuItem.OnMenuClickListener menuClickListener;
  /**
   * Items shown as cells, never more than five; overflowItems holds the entries listed in the
   * popup behind the id -1 entry.
   */
  private List<BottomMenuItem> menuItems;
  private List<BottomMenuItem> overflowItems;
  /**
   * Shared by every cell: zero width with weight 1 makes the visible cells split the row width
   * evenly, and a GONE cell takes no share.
   */
  private LinearLayout.LayoutParams itemLayoutParams;
  private int navigationBarHeight = 0;

  /**
   * Cell views capture the item's enabled and visible state when they are built, so later setter
   * calls show only after refreshItems runs again.
   */
  private View createItemView(final BottomMenuItem menuItem) {
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    Drawable icon = getResources().getDrawable(menuItem.getIconRes());
    int iconWidth = icon.getIntrinsicWidth();
    int iconHeight = icon.getIntrinsicHeight();
    // setCompoundDrawables does not size the drawable itself, so bounds are set here to the icon's
    // intrinsic size; otherwise the icon would draw with empty bounds.
    icon.setBounds(0, 0, iconWidth, iconHeight);
    TextView textView = new TextView(getContext());
    // A title resource takes precedence over the title string; if neither is set, the cell shows
    // only its icon.
    if (menuItem.getTitleRes() > 0) {
      textView.setText(menuItem.getTitleRes());
    } else if (!TextUtils.isEmpty(menuItem.getTitle())) {
      textView.setText(menuItem.getTitle());
    }
    textView.setMaxLines(1);
    textView.setEllipsize(TextUtils.TruncateAt.END);

    textView.setCompoundDrawables(null, icon, null, null);
    // Padding here is in raw pixels, while the text size below is in dip.
    textView.setPadding(0, 4, 0, 0);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

    if (menuItem.getEnabled()) {
      textView.setTextColor(getResources().getColorStateList(
          R.color.bottom_navigation_item_enabled));
    } else {
      textView.setTextColor(getResources().getColorStateList(
          R.color.bottom_navigation_item_disabled));
    }

    textView.setTag(menuItem);
    // The view is disabled along with the colour change, so a disabled item receives no clicks.
    textView.setEnabled(menuItem.getEnabled());
    textView.setLayoutParams(params);
    textView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
      // Clicks that DoubleClickUtils.isDoubleClick reports as repeats are dropped.
      if (!DoubleClickUtils.isDoubleClick()) {
        BottomMenuItem tag = (BottomMenuItem) v.getTag();
        // Id -1 marks the "more" entry from addItem; the popup is rebuilt on each click, so it
        // shows the overflow items' enabled state at click time.
        if (tag.getItemId() == -1) {
          PopupMenu popupMenu = new PopupMenu(
              getContext(), textView);
          popupMenu.setOnMenuItemClickListener(popupItemClickListener);
          Menu menu = popupMenu.getMenu();
          int index = 0;
          for (Iterator<BottomMenuItem> iterator = overflowItems.iterator();
              iterator.hasNext();) {
            BottomMenuItem next = iterator.next();
            // Each popup entry keeps its overflow item's id so onPopupItemClick can map it back
            // through findItemById; the order follows the list, and the label comes from titleRes
            // only.
            MenuItem menuItem = menu.add(0, next.getItemId(), index, next.getTitleRes());
            menuItem.setEnabled(next.getEnabled());
            index++;
          }
          // 显示弹出菜单
          popupMenu.show();
        } else {
          if (menuClickListener != null) {
            menuClickListener.onMenuClick(container, tag);
          }
        }
      }
      }
    });
    // GONE takes the cell out of the row, so the remaining cells widen to fill the space.
    textView.setVisibility(menuItem.getVisible() ? View.VISIBLE : View.GONE);
    return textView;
  }

  private void initViews() {
    menuItems = new ArrayList<>();
    overflowItems = new ArrayList<>();
    this.setOrientation(LinearLayout.VERTICAL);

    // The background colour depends on whether StorageUtils reports a system navigation bar.
    if (StorageUtils.hasNavigationBar(getContext())) {
      setBackgroundColor(getResources().getColor(R.color.md_grey_100));
    } else {
      setBackgroundColor(getResources().getColor(R.color.md_white_1000));
    }

    container = new LinearLayout(getContext());
    LinearLayout.LayoutParams containerParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // 添加顶部分隔线
    container.setOrientation(LinearLayout.VERTICAL);
    ImageView border = new ImageView(getContext());
    LinearLayout.LayoutParams borderParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 1);
    border.setBackgroundColor(getResources().getColor(R.color.md_grey_300));
    container.addView(border, borderParams);

    LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    menuRow = new LinearLayout(getContext());
    menuRow.setOrientation(LinearLayout.HORIZONTAL);
    menuRow.setGravity(Gravity.CENTER);
    container.addView(menuRow, lp);

    // 把容器添加到当前的View
    addView(container, containerParams);

    // 菜单项布局参数
    itemLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
    itemLayoutParams.gravity = Gravity.CENTER;
    itemLayoutParams.weight = 1;
  }

  public BottomMenuBar(Context context) {
    this(context, null);
  }

  public BottomMenuBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BottomMenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public BottomMenuBar(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
  }

  /**
   * Field initializers run before the constructor body, so this listener already exists before any
   * cell can be clicked.
   */
  private final PopupMenu.OnMenuItemClickListener popupItemClickListener = item -> onPopupItemClick(item);

  /**
   * Returns true only when a listener is set and the id matches a known item; this bar, not
   * container, is passed as the clicked view.
   */
  private boolean onPopupItemClick(MenuItem item) {
    boolean result = false;
    if (menuClickListener != null) {
      BottomMenuItem menuItem = findItemById(item.getItemId());
      if (menuItem != null) {
        menuClickListener.onMenuClick(this, menuItem);
      }
      result = menuItem != null;
    }
    return result;
  }

  /**
   * 添加底部工具菜单
   */
  public BottomMenuBar addItem(final BottomMenuItem menuItem) {
    // The row fills first. For example, adding A to F leaves the row as A B C D "more", with E and
    // F in overflow. Any later item goes straight to overflow, and the row stays at five.
    if (menuItems.size() < 5) {
      menuItems.add(menuItem);
    } else if (menuItems.size() == 5 && overflowItems.size() == 0) {
      BottomMenuItem lastItem = menuItems.get(4);
      menuItems.remove(4);
      // 显示更多功能
      BottomMenuItem moreItem = new BottomMenuItem(-1, R.string.menu_more,
          R.drawable.ic_bottom_menu_more);
      menuItems.add(moreItem);
      overflowItems.add(lastItem);
      overflowItems.add(menuItem);
    } else {
      overflowItems.add(menuItem);
    }
    return this;
  }

  /**
   * Views are only rebuilt here, so this must follow addItem, clearItems or item state changes.
   * Overflow items also get the current listener stored on them.
   */
  public void refreshItems() {
    menuRow.removeAllViews();
    if (overflowItems.size() > 0) {
      for (BottomMenuItem menuItem : overflowItems) {
        menuItem.setClickListener(menuClickListener);
      }
    }
    for (BottomMenuItem menuItem : menuItems) {
      View itemView = createItemView(menuItem);
      menuRow.addView(itemView, itemLayoutParams);
    }
  }

  public int getNavigationBarHeight() {
    return navigationBarHeight;
  }

  /**
   * Searches the row first and then the overflow list, and returns the first match or null. Id -1
   * finds the "more" entry.
   */
  public BottomMenuItem findItemById(int id) {
    BottomMenuItem findItem = null;
    int size = menuItems.size();
    for (int i = 0; i < size; i++) {
      BottomMenuItem item = menuItems.get(i);
      if (item.getItemId() == id) {
        findItem = item;
        break;
      }
    }

    if (findItem == null) {
      size = overflowItems.size();
      for (int i = 0; i < size; i++) {
        BottomMenuItem item = overflowItems.get(i);
        if (item.getItemId() == id) {
          findItem = item;
          break;
        }
      }
    }

    return findItem;
  }

  /**
   * Only the lists are emptied; the cells stay on screen until refreshItems runs.
   */
  public void clearItems() {
    menuItems.clear();
    overflowItems.clear();
  }

  /**
   * Stored here; updateLayout applies it as the bar's bottom padding.
   */
  public void setNavigationBarHeight(int navigationBarHeight) {
    this.navigationBarHeight = navigationBarHeight;
  }

  /**
   * Keeps the cells above the navigation bar and draws the current items.
   */
  public void updateLayout() {
    // Only the bottom padding is replaced by the stored height; the other sides keep their current
    // values.
    setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), navigationBarHeight);
    refreshItems();
  }

  public void setOnMenuClickListener(BottomMenuItem.OnMenuClickListener menuClickListener) {
    this.menuClickListener = menuClickListener;
  }

  /**
   * Plain data for one cell. Identity is its itemId, which equals and hashCode both use.
   */
  public static class BottomMenuItem {

    private int itemId;
    // 菜单标题
    private int titleRes;
    private String title;

    private boolean highlighted;
    // 是否显示菜单项
    private boolean visible;
    // 是否启用菜单项
    private boolean enabled;

    private boolean badged;
    // 是否显示在更多菜单
    private boolean overflow;
    // 菜单图标资源
    private int iconRes;
    // 菜单点击监听
    private OnMenuClickListener clickListener;

    /**
     * New items start visible and enabled.
     */
    public BottomMenuItem(int itemId, int titleRes, int iconRes) {
      this(itemId, titleRes, iconRes, true, true);
    }

    public BottomMenuItem(int itemId, int titleRes, int iconRes, boolean visible,
        boolean enable) {
      this.itemId = itemId;
      this.titleRes = titleRes;
      this.iconRes = iconRes;
      this.visible = visible;
      this.enabled = enable;
    }

    public int getIconRes() {
      return iconRes;
    }

    public int getItemId() {
      return itemId;
    }

    public String getTitle() {
      return title;
    }

    public int getTitleRes() {
      return titleRes;
    }

    public boolean getEnabled() {
      return this.enabled;
    }

    /**
     * Two items with the same itemId are equal whatever their titles or icons.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof BottomMenuItem)) {
        return false;
      }
      BottomMenuItem other = (BottomMenuItem) obj;
      return itemId == other.itemId;
    }

    public boolean getVisible() {
      return this.visible;
    }

    public BottomMenuItem setBadged(boolean badged) {
      this.badged = badged;
      return this;
    }

    public BottomMenuItem setEnabled(boolean enable) {
      this.enabled = enable;
      return this;
    }

    @Override
    public int hashCode() {
      return this.itemId;
    }

    public BottomMenuItem setIconRes(int iconRes) {
      this.iconRes = iconRes;
      return this;
    }

    public BottomMenuItem setClickListener(OnMenuClickListener clickListener) {
      this.clickListener = clickListener;
      return this;
    }

    public BottomMenuItem setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
      return this;
    }

    public BottomMenuItem setTitleRes(int titleRes) {
      this.titleRes = titleRes;
      return this;
    }

    public BottomMenuItem setVisible(boolean visible) {
      this.visible = visible;
      return this;
    }

    @Override
    public String toString() {
      return "MenuItem{"
          + "enable=" + enabled
          + ", titleRes=" + titleRes
          + ", iconRes=" + iconRes
          + ", itemId=" + itemId
          + ", visible=" + visible
          + ", overFlow=" + overflow
          + ", title='" + title + '\''
          + '}';
    }

    /**
     * 菜单点击事件监听
     */
    public interface OnMenuClickListener {
      /**
       * itemView is the row container for direct clicks, or the bar itself for popup clicks.
       */
      void onMenuClick(View itemView, BottomMenuItem menuItem);
    }
  }
}
