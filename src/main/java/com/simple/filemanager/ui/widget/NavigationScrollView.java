/*
 * Horizontal breadcrumb bar: setPath rebuilds one text cell per path segment, led by a root cell
 * from setRoot, inside the child with id container. Each cell stores its full path as its tag and
 * its child index as its id. Tapping a cell removes the cells after it and reports its path. A
 * Scroller animates the scroll to the end, and computeScroll advances it frame by frame.
 */
package com.simple.filemanager.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.simple.filemanager.R;

import java.io.File;

import app.storage.MountPointManager;

import logging.Logger;

/**
 * 导航栏可滑动布局
 */
public class NavigationScrollView extends HorizontalScrollView {

  private String rootName;
  private String rootPath;
  private OnPathClickListener navigationListener;
  /**
   * Drives the animated scroll started by scrollHorizontally and advanced in computeScroll.
   */
  private final Scroller scroller = new Scroller(getContext());
  private NavigationBar navigationBar;
  private MountPointManager mountPointManager;
  private float minCellWidth;
  private float cellTextSize;
  private ColorStateList cellTextColors;

  @Override
  public void computeScroll() {
    // Each frame moves to the scroller's current x and posts another redraw until the animation
    // ends.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), 0);
      postInvalidate();
    }
    super.computeScroll();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // 停止滑动动画
    scroller.abortAnimation();
    return super.onTouchEvent(ev);
  }

  public interface OnPathClickListener {
    void onPathClick(String clickPath);
  }

  private class NavigationBar {
    protected LinearLayout container = null;
    /**
     * One params object is shared by every cell.
     */
    private LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
        new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

    private void addCell(String title, String path) {
      Context context = getContext();
      TextView cellButton = new TextView(context);
      cellButton.setGravity(Gravity.CENTER);
      cellButton.setText(title);
      cellButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
      // Without a cellTextColor attribute, cells fall back to a fixed colour value.
      if (cellTextColors == null) {
        cellButton.setTextColor(-12500671);
      } else {
        cellButton.setTextColor(cellTextColors);
      }
      Drawable cellIcon = context.getResources().getDrawable(R.drawable.navigation_cell_more);
      cellIcon.setBounds(0, 0, cellIcon.getMinimumWidth(), cellIcon.getMinimumHeight());
      cellButton.setCompoundDrawables(null, null, cellIcon, null);
      cellButton.setCompoundDrawablePadding(10);
      cellButton.setMinWidth((int) minCellWidth);
      cellButton.setLayoutParams(cellParams);
      // The id is the cell's index at the time it was added, which onCellClick uses to trim the
      // cells after it.
      cellButton.setId(container.getChildCount());
      cellButton.setTag(path);
      cellButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          onCellClick(v);
        }
      });
      container.addView(cellButton);
    }

    /**
     * Example: with 4 cells, tapping id 1 removes the 2 cells from index 2 and reports its path.
     * Tapping the last cell does nothing.
     */
    private void onCellClick(View v) {
      int id = v.getId();
      int cellCount = container.getChildCount();
      Logger.log("NavigationScrollView", "onClickCellButton, id:" + id + ", cellCount:" + cellCount);
      if (id < cellCount - 1) {
        container.removeViewsInLayout(id + 1, cellCount - 1 - id);
        String clickPath = (String) v.getTag();
        if (clickPath != null) {
          if (navigationListener != null) {
            Logger.log("NavigationScrollView", "onClickCellButton, clickPath:" + clickPath);
            navigationListener.onPathClick(clickPath);
          }
        }
      }
    }

    // 滚动到底部
    private void scrollToEnd() {
      int cellCount = container.getChildCount();
      int scrollCount = getChildCount();
      if (cellCount < 2 || scrollCount < 1) {
        return;
      }
      View scrollRegion = getChildAt(scrollCount - 1);
      if (scrollRegion != null) {
        int totalWidth = scrollRegion.getRight(); // 总宽度
        int scrollX = getScrollX(); // 当前滚动的位置
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
          // 计算出滑动的距离
          // 根据该距离滚动到底部
          scrollHorizontally(scrollX, -(totalWidth - scrollX));
        } else {
          scrollHorizontally(scrollX, (totalWidth - scrollX));
        }
      }
    }

    /**
     * The context is not kept; container is looked up lazily in refresh.
     */
    public NavigationBar(Context context) {
    }

    /**
     * Requires setRoot to have been called and the layout to contain a view with id container.
     * With a null path or no MountPointManager, the bar is left empty.
     */
    public void refresh(String path) {
      if (container == null) {
        container = findViewById(R.id.container);
      }

      container.removeAllViews();
      if (path != null && mountPointManager != null) {
        Logger.log("NavigationScrollView", "refreshNavigationBar, mRootPath:" + rootPath + ", path:" + path);
        // 展示根目录路径
        addCell(rootName, rootPath);
        // 添加子目录
        if (!path.equals(rootPath)) {
          StringBuilder progressPath = new StringBuilder();
          // Example with root "/": "/sdcard/Download" becomes "sdcard/Download" and adds cells
          // "/sdcard" and "/sdcard/Download".
          if (rootPath.equals("/")) {
            int length;
            if (path.startsWith(rootPath)) {
              path = path.substring(1);
            }
            String[] paths = path.split(File.separator);
            length = paths.length;
            // 添加子目录
            for (int i = 0; i < length; i++) {
              String cellTitle = paths[i];
              // 构建路径
              progressPath.append(File.separator).append(cellTitle);
              addCell(cellTitle, progressPath.toString());
            }
          } else {
            // 获取真实挂载点路径
            String realPosition = mountPointManager.getRealMountPointPath(path);
            String descriptionPath = mountPointManager.getDescriptionPath(path);
            String[] paths = descriptionPath.split(File.separator);
            int length = paths.length;
            // 添加子目录
            for (int i = 0; i < length; i++) {
              String cellTitle = paths[i];
              if (i == 0) {
                progressPath.append(realPosition);
                // 根目录已添加，不能重复添加
                if (realPosition.equals(rootPath)) {
                  continue;
                }
              } else {
                // 构建路径
                progressPath.append(File.separator).append(cellTitle);
              }
              addCell(cellTitle, progressPath.toString());
            }
          }

          // Scrolling happens only when the path is below the root.
          scrollToEnd();
        }
      }
    }
  }

  public NavigationScrollView(Context context) {
    super(context);
    // This constructor leaves mountPointManager null, so refresh shows nothing until
    // setMountPointManager is called.
    navigationBar = new NavigationBar(context);
  }

  public NavigationScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NavigationScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    navigationBar = new NavigationBar(context);
    mountPointManager = MountPointManager.getInstance();
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.NavigationScrollView);
    if (a != null) {
      // These defaults are used as raw pixel values: 100 px minimum width and 14 px text.
      minCellWidth = a.getDimension(R.styleable.NavigationScrollView_minCellWidth, 100);
      cellTextSize = a.getDimension(R.styleable.NavigationScrollView_cellTextSize, 14);
      cellTextColors = a.getColorStateList(R.styleable.NavigationScrollView_cellTextColor);
      a.recycle();
    }
  }

  public void setPath(String path) {
    navigationBar.refresh(path);
  }

  /**
   * Must be called before setPath, because refresh compares the path against rootPath.
   */
  public void setRoot(String path, String name) {
    this.rootPath = path;
    this.rootName = name;
  }

  public void scrollHorizontally(int startX, int dx) {
    // 启动动画
    scroller.startScroll(startX, 0, dx, 0, 2000);
    invalidate(); //通知View重绘-invalidate()->onDraw()->computeScroll()
  }

  public void setMountPointManager(MountPointManager mountPointManager) {
    this.mountPointManager = mountPointManager;
  }

  public void setNavigationClickListener(OnPathClickListener listener) {
    this.navigationListener = listener;
  }
}
