/*
 * Custom view that draws a stacked bar. A background drawable fills the view, then each added item
 * draws its own drawable as a segment whose length is the item's share of fullValue. Items are
 * added with addItem, valued with updateItemValue and scaled by setFullValue. When width exceeds
 * height the segments run left to right, otherwise bottom to top. primaryValue is drawn while
 * timer is null, and secondaryValue otherwise.
 */
package com.simple.filemanager.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.simple.filemanager.R;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 类别条（进度图）
 */
public class CategoryBar extends View {
	
	private ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
	private long fullValue;
	private Timer timer;

	/**
	 * 条目实体
	 */
	private class CategoryItem {
		public int drawableRes;
		public long primaryValue;
		public long secondaryValue;
	}
	
	public CategoryBar(Context context) {
		this(context, null);
	}


	public CategoryBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private Drawable loadDrawable(int resId) {
		return getContext().getResources().getDrawable(resId);
	}
	
	/**
	 * 添加一项
	 */
	public void addItem(int drawableRes) {
		// New items start with value 0 and draw nothing until updated. Adding an item doesn't
		// trigger a redraw.
		CategoryItem item = new CategoryItem();
		item.drawableRes = drawableRes;
		items.add(item);
	}
	
	public void clearItems() {
		items.clear();
	}

	/**
	 * An out-of-range index returns false with no change; a valid update triggers a redraw.
	 */
	public boolean updateItemValue(int index, long value) {
		if (index >= 0 && index < items.size()) {
			items.get(index).primaryValue = value;
			invalidate();
			return true;
		}

		return false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable progressBg = loadDrawable(R.drawable.ps_category_progressbg);
		int fullWidth, fullHeight;
		// One pixel is reserved on each side, so segments sit inside a 1-pixel border of the
		// background.
		int width = getWidth() - 2;
		int height = getHeight() - 2;
		boolean isLevelBar = width > height;
		
		Rect rect = new Rect(0, 0, getWidth(), getHeight());
		// Horizontal segments start at x=1 and grow right; vertical ones start at y=height+1, the
		// inner bottom edge, and grow up.
		int pos = isLevelBar ? 1 : height + 1;
		
		progressBg.setBounds(rect);
		progressBg.draw(canvas);
		
		// With a zero full value the divisions below would divide by zero, so only the background
		// is drawn.
		if (fullValue == 0) return;
		
		for (CategoryItem item: items) {
			long value;
			
			if (timer == null) {
				value = item.primaryValue;
			} else {
				value = item.secondaryValue;
			}
			
			if (isLevelBar) {
				// With width 200, fullValue 1000 and value 250, the segment is 250*200/1000 = 50
				// pixels. Multiplying before dividing keeps precision, but truncation can still
				// give 0 for small values, which are skipped.
				fullWidth = (int) (value * width / fullValue);
				
				if (fullWidth == 0) continue;
				
				rect.left = pos;
				// pos advances past this segment so the next item starts where this one ends.
				rect.right = pos += fullWidth;
				
				progressBg = loadDrawable(item.drawableRes);
				rect.top = 1;
				rect.bottom = height + rect.top;
				progressBg.setBounds(rect);
				progressBg.draw(canvas);
				
			} else {
				fullHeight = (int) (value * height / fullValue);
				
				if (fullHeight == 0) continue;
				
				rect.bottom = pos;
				// pos moves up by the segment height so the next item stacks on top of this one.
				rect.top = pos -= fullHeight;
				
				progressBg = loadDrawable(item.drawableRes);
				rect.left = 1;
				rect.right = width + rect.left;
				progressBg.setBounds(rect);
				progressBg.draw(canvas);
			}
		}
	}

	/**
	 * Unlike updateItemValue, this doesn't call invalidate, so the bar changes only on the next
	 * redraw.
	 */
	public void setFullValue(long fullValue) {
		this.fullValue = fullValue;
	}

	public CategoryBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
}
