/*
 * Shows a titled strip of up to four square, round-cornered file cells in a row, each with a name,
 * a type icon and, for images, APKs and videos, a thumbnail loaded through the adapter's
 * MediaLoader. initViews computes the cell size from the screen width so that four cells and three
 * gaps fill the frame. bindFiles creates cells lazily, reuses them across calls and hides the ones
 * it does not need. When there are more files than cells, the fourth cell shows a "+N" count. Cell
 * clicks pass the bound FileEntry, stored as the view tag, to the registered Consumer.
 */
package com.simple.filemanager.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.simple.filemanager.R;

import app.media.ExtraFilesAdapter;
import media.MediaLoader;

import app.storage.PathUtils;

import file.category.FileEntry;
import file.category.FileType;

import java.util.List;

/**
 * 展示分类文件
 */
public class ExtraFilesBar extends LinearLayout {

  private LinearLayout cellContainer;
  /**
   * Receives the FileEntry of a tapped cell; with no consumer set, taps are ignored.
   */
  private Consumer<FileEntry> cellClickListener;
  private TextView titleView;
  private int cornerRadius;
  private Resources resources;
  private int cellSize;
  private int cellSpacing;
  private int titleIconSize;

  public ExtraFilesBar(Context context) {
    super(context);
    initViews();
  }

  public ExtraFilesBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public ExtraFilesBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  /**
   * Appends n inflated cells, each cellSize square; every cell except the first child gets a left
   * margin of cellSpacing.
   */
  private void addCells(int n) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    for (int i = 0; i < n; i++) {
      View itemView = inflater.inflate(R.layout.view_file_image_cell_item, null);
      LayoutParams cellLp = new LinearLayout.LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      cellLp.height = cellLp.width = cellSize;
      if (cellContainer.getChildCount() > 0) {
        cellLp.setMargins(cellSpacing, 0, 0, 0);
      }
      setRoundedOutline(itemView, cornerRadius);
      cellContainer.addView(itemView, cellLp);
    }
  }

  private void initViews() {
    this.setOrientation(LinearLayout.VERTICAL);
    resources = getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Example: with a 1080 px screen, um_1 of 48 and um_05 of 24, the frame is 984 and each cell
    // is (984 - 72) / 4 = 228 px.
    int frameWidth = metrics.widthPixels - resources.getDimensionPixelSize(R.dimen.um_1) * 2;
    // 设置单元格间距
    cellSpacing = resources.getDimensionPixelSize(R.dimen.um_05);
    // 设置圆角半径
    cornerRadius = resources.getDimensionPixelSize(R.dimen.um_01);
    // 设置单元格宽度
    cellSize = (frameWidth - cellSpacing * 3) / 4;
    // 标题图标大小
    titleIconSize = (int) (18 * metrics.density + 0.5);

    LayoutParams titleLp = new LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    titleView = new TextView(getContext());
    titleView.setTextColor(resources.getColor(R.color.md_grey_400));
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    titleView.setGravity(Gravity.CENTER_VERTICAL);
    addView(titleView, titleLp);

    MarginLayoutParams contentLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    contentLp.setMargins(0, cellSpacing, 0, 0);
    cellContainer = new LinearLayout(getContext());
    cellContainer.setOrientation(LinearLayout.HORIZONTAL);
    addView(cellContainer, contentLp);
  }

  /**
   * One listener instance is shared by all cells; the cell's tag tells which file was tapped.
   */
  private final View.OnClickListener cellClick = v -> onCellClick(v);

  private void onCellClick(View v) {
    Object tag = v.getTag();
    if (tag instanceof FileEntry) {
      if (cellClickListener != null) {
        cellClickListener.accept((FileEntry) tag);
      }
    }
  }

  /**
   * The outline reads the view size each time it is requested, so it follows later resizes.
   * Clipping cuts thumbnails to the rounded corners. A null view or a radius of zero or less
   * leaves the view unchanged.
   */
  public static void setRoundedOutline(View view, final int radius) {
    if (view == null || radius <= 0) {
      return;
    }
    ViewOutlineProvider vop = new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        int width = view.getWidth();
        int height = view.getHeight();
        outline.setRoundRect(
            0, 0, width, height, radius);
      }
    };
    view.setOutlineProvider(vop);
    view.setClipToOutline(true);
  }

  /**
   * Cells are only ever added, up to four, and never removed. A shorter list hides the surplus
   * instead, and an empty list hides them all.
   */
  public void bindFiles(List<FileEntry> list, ExtraFilesAdapter extraFilesAdapter) {
    // 绑定图片
    int total = list.size();
    int maxCount = total > 4 ? 4 : total;
    if (cellContainer.getChildCount() < maxCount) {
      addCells(maxCount - cellContainer.getChildCount());
    }
    int index = 0;
    for (; index < maxCount; index++) {
      FileEntry fileEntry = list.get(index);
      // The type icon comes from the extension, while FileType decides whether a thumbnail is
      // loaded.
      String extension = PathUtils.getExtension(fileEntry.name);
      FileType fileType = FileType.fromName(fileEntry.name);

      View view = cellContainer.getChildAt(index);
      view.setTag(fileEntry);
      view.setVisibility(VISIBLE);
      view.setOnClickListener(cellClick);

      // 显示文件名称
      TextView displayName = view.findViewById(R.id.displayName);
      displayName.setText(fileEntry.name);

      // 绑定文件类型图标
      ImageView typeIconView = view.findViewById(R.id.fileType);
      typeIconView.setImageResource(ExtraFilesAdapter.getFileIconRes(extension));

      // 显示图片内容
      ImageView thumbView = view.findViewById(R.id.image);
      switch (fileType) {
        case IMAGE:
        case APK:
        case VIDEO:
          final MediaLoader mediaLoader = extraFilesAdapter.getMediaLoader();
          if (mediaLoader != null) {
            // Clearing first stops a reused cell from briefly showing the previous file's
            // thumbnail. With no loader, the thumbnail keeps its earlier visibility.
            mediaLoader.clear(thumbView);
            mediaLoader.loadThumbnail(thumbView, fileEntry.path, fileEntry.mediaId, fileType);
            thumbView.setVisibility(View.VISIBLE);
          }
          break;
        default:
          thumbView.setVisibility(View.GONE);
          break;
      }

      // 显示剩余文件数量
      if (index == 3) {
        TextView selectedView = view.findViewById(R.id.selected);
        if (total > cellContainer.getChildCount()) {
          selectedView.setText("+" + (total - cellContainer.getChildCount() + 1));
          selectedView.setVisibility(View.VISIBLE);
        } else {
          selectedView.setVisibility(View.GONE);
        }
      }
    }

    // 隐藏多余的项目
    for (; index < cellContainer.getChildCount(); index++) {
      View view = cellContainer.getChildAt(index);
      view.setVisibility(View.GONE);
    }
  }

  public void setCellClickListener(Consumer<FileEntry> listener) {
    this.cellClickListener = listener;
  }

  public void setTitle(int resource) {
    titleView.setText(resource);
  }

  /**
   * A null icon is ignored, so any existing icon stays. The icon is sized as a titleIconSize
   * square to the left of the text.
   */
  public void setTitleIcon(Drawable icon) {
    if (icon != null) {
      icon.setBounds(0, 0, titleIconSize, titleIconSize);
      titleView.setCompoundDrawablePadding(cellSpacing);
      titleView.setCompoundDrawables(icon, null, null, null);
    }
  }

  public void setTitle(String text) {
    titleView.setText(text);
  }
}
