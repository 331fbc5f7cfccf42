/*
 * Inflates a menu row with a title, an icon and an optional memory-usage line, filled from the
 * titleText, memoryUsage and showMemoryUsage XML attributes. The usage line can be updated later
 * through setMemoryUsage.
 */
package com.simple.filemanager.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.filemanager.R;

public class MainActivityItemView extends LinearLayout {

  private static final String TAG = MainActivityItemView.class.getName();

  private String title;

  private String memoryUsageText;

  private Boolean showMemoryUsage;

  private TextView titleView;

  private TextView memoryUsageView;

  private ImageView iconView;

  public MainActivityItemView(Context context) {
    this(context, null);
  }

  /**
   * Sets the text even when the line is hidden; it stays GONE unless showMemoryUsage was true.
   */
  public void setMemoryUsage(String memoryUsage) {
    if (memoryUsageView != null) {
      memoryUsageView.setText(memoryUsage);
    }
  }

  public MainActivityItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MainActivityItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MainActivityItemView,
        defStyleAttr, 0);
    title = ta.getString(R.styleable.MainActivityItemView_titleText);
    memoryUsageText = ta.getString(R.styleable.MainActivityItemView_memoryUsage);
    showMemoryUsage = ta.getBoolean(R.styleable.MainActivityItemView_showMemoryUsage, false);
    // 不要忘了回收
    ta.recycle();

    LayoutInflater inflater = LayoutInflater.from(context);
    // Attaching to this view lets the findViewById calls below find the inflated children.
    inflater.inflate(R.layout.view_main_activity_item, this, true);

    titleView = findViewById(R.id.menuTitle);
    memoryUsageView = findViewById(R.id.memoryUsage);
    iconView = findViewById(R.id.menuIcon);

    titleView.setText(title);
    if (showMemoryUsage) {
      memoryUsageView.setVisibility(View.VISIBLE);
      memoryUsageView.setText(memoryUsageText);
    } else {
      // When the attribute is absent it defaults to false, so the usage line is hidden.
      memoryUsageView.setVisibility(View.GONE);
    }
  }
}
