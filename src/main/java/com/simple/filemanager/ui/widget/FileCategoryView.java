/*
 * Inflates a vertical, centred category tile with an icon, a title and a content line. It is
 * seeded from the fileIcon, fileTitle, content and amount XML attributes. The stored content
 * string is the fallback text that updateContent shows whenever it gets no non-empty size, while
 * setContent writes text to the view without storing it.
 */
package com.simple.filemanager.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.filemanager.R;

public class FileCategoryView extends LinearLayout {

  private static final String TAG = FileCategoryView.class.getName();

  private Drawable icon;
  private String defaultTitle;
  private String content;
  private ImageView iconView;
  private TextView titleView;
  private TextView contentView;
  private int total;
  private String formatSize;

  public FileCategoryView(Context context) {
    this(context, null);
  }

  /**
   * A non-empty formatSize replaces the stored content, and otherwise the stored value is shown
   * again. The total argument does not affect the display.
   */
  public void updateContent(String formatSize, int total) {
    if (!TextUtils.isEmpty(formatSize)) {
      this.content = formatSize;
    }
    contentView.setText(this.content);
  }

  /**
   * Only the view changes, so a later updateContent with an empty size brings back the stored
   * content.
   */
  public void setContent(String content) {
    contentView.setText(content);
  }

  /**
   * A null size makes this simply re-display the stored content.
   */
  public void setFileTotal(int fileTotal) {
    updateContent(null, fileTotal);
  }

  public void setFormatSize(String formatSize) {
    updateContent(formatSize, -1);
  }

  public void setIcon(int resource) {
    iconView.setImageResource(resource);
  }

  public void setTitle(int resource) {
    titleView.setText(resource);
  }

  public FileCategoryView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setIcon(Drawable icon) {
    iconView.setImageDrawable(icon);
  }

  public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  public FileCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public FileCategoryView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    // defStyleRes is not passed to the styled attributes, so only attrs and defStyleAttr supply
    // values.
    TypedArray ta =
        context.obtainStyledAttributes(attrs, R.styleable.FileCategoryView, defStyleAttr, 0);
    icon = ta.getDrawable(R.styleable.FileCategoryView_fileIcon);
    defaultTitle = ta.getString(R.styleable.FileCategoryView_fileTitle);
    content = ta.getString(R.styleable.FileCategoryView_content);
    total = ta.getInteger(R.styleable.FileCategoryView_amount, 0);
    // 不要忘了回收
    ta.recycle();

    LayoutInflater inflater = LayoutInflater.from(context);
    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_file_category, this);
    view.setOrientation(LinearLayout.VERTICAL);
    view.setGravity(Gravity.CENTER);

    iconView = findViewById(R.id.categoryIcon);
    titleView = findViewById(R.id.categoryTitle);
    contentView = findViewById(R.id.categoryContent);

    if (icon != null) {
      iconView.setImageDrawable(icon);
    }
    if (!TextUtils.isEmpty(defaultTitle)) {
      titleView.setText(defaultTitle);
    }
    // content defaults to "0", but the view is cleared below, so the "0" appears only once
    // updateContent is called.
    if (TextUtils.isEmpty(content)) {
      content = "0";
    }
    formatSize = "";
    contentView.setText("");
  }
}
