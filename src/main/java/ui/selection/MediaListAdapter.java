/*
 * Binds each row by the entry's runtime type, then applies steps common to all rows: the subtitle
 * line, the checkbox column and the title width. In action mode the checkbox column is shown and
 * may slide in; outside it a visible column slides out and is hidden. Whether the slide-in plays
 * is read from the shared FileMenuController flag, which the animation listeners clear.
 */
package ui.selection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.simple.filemanager.R;

import app.media.ExtraFilesAdapter;

import app.filemanager.menu.FileMenuController;

import file.category.ExtendedFileEntry;
import file.category.FileEntry;
import file.category.IconFileEntry;

import app.storage.FileSizeUtils;
import app.storage.StorageUtils;

/**
 * Binds FileEntry rows in three forms: ExtendedFileEntry, IconFileEntry and plain entries, the
 * directories shown as a folder with a count.
 */
public class MediaListAdapter extends SelectableListAdapter<FileEntry> {

	/**
	 * Loads and cancels row icons, and is released in releaseResources.
	 */
	private ExtraFilesAdapter imageLoader;
	private Context context;
	/**
	 * Screen width in pixels, read once at construction; half of it is the threshold for the title
	 * width rule.
	 */
	private int screenWidth;

	/**
	 * 생성자.
	 */
	public MediaListAdapter(Context context) {
		this.context = context;
		imageLoader = new ExtraFilesAdapter(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void releaseResources() {
		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		// The base bind sets the click listeners and syncs the checkbox, but only when an item
		// click listener is set.
		super.onBindViewHolder(holder, position);

		FileEntry entity = items.get(position);

		// Stays empty except for directories, so files show a blank detail line.
		String decoratedName = "";
		// Only the directory case sets this true, letting a long title be set to width 0 further
		// down.
		boolean displayCount;

		if (entity instanceof ExtendedFileEntry) {
			ExtendedFileEntry media = (ExtendedFileEntry) entity;
			holder.titleText.setText(media.label);
			holder.detailText.setVisibility(View.GONE);
			holder.dateText.setVisibility(View.GONE);
			holder.footerView.setVisibility(View.VISIBLE);
			holder.separatorView.setVisibility(View.GONE);

			// The summary joins the txt_width string filled with availableBytes and the txt_height
			// string filled with totalBytes, both formatted by formatSizeBinary, with a slash
			// between.
			String widthValue = FileSizeUtils.formatSizeBinary(media.availableBytes);
			final String widthText = context.getApplicationContext().getString(R.string.txt_width, widthValue);
			String heightValue = FileSizeUtils.formatSizeBinary(media.totalBytes);
			final String heightText = context.getApplicationContext().getString(R.string.txt_height, heightValue);
			holder.summaryText.setText(widthText + "/" + heightText);
			holder.extraText.setVisibility(View.GONE);
			holder.sizeText.setText("");

			// Every fixed drawable is preceded by cancelLoad; only the plain file branch
			// starts loadIcon.
			imageLoader.cancelLoad(entity, holder.iconView);
			holder.iconView.setImageDrawable(media.icon);

			// Hidden entries are dimmed to 0.3 alpha; alpha is set in every branch because the
			// view is recycled.
			final float alpha = media.hidden ? 0.3f : 1.0f;
			holder.iconView.setAlpha(alpha);

			// With the column GONE here, the later non-action-mode step finds it hidden and skips
			// the hide animation; in action mode it is turned visible again.
			holder.rowContainer.setVisibility(View.GONE);
			displayCount = false;

		} else if (entity instanceof IconFileEntry) {
			IconFileEntry icon = (IconFileEntry) entity;
			holder.titleText.setText(icon.label);
			imageLoader.cancelLoad(entity, holder.iconView);
			holder.iconView.setImageDrawable(icon.icon);
			holder.iconView.setAlpha(1.0f);
			holder.detailText.setVisibility(View.GONE);
			holder.dateText.setVisibility(View.GONE);
			holder.sizeText.setVisibility(View.GONE);
			holder.footerView.setVisibility(View.VISIBLE);
			holder.separatorView.setVisibility(View.GONE);

			holder.rowContainer.setVisibility(View.GONE);
			displayCount = false;

		} else {
			// Plain entries hide the footer and show the separator, the reverse of the two
			// branches above, since a recycled holder may come from either.
			holder.footerView.setVisibility(View.GONE);
			holder.separatorView.setVisibility(View.VISIBLE);

			holder.titleText.setText(entity.name);
			if (entity.directory) {
				// Directories show their count in parentheses, no size and the folder icon;
				// only they set displayCount.
				decoratedName = "(" + entity.count + ")";
				displayCount = true;
			} else {
				displayCount = false;
			}
			holder.detailText.setText(decoratedName);
			holder.detailText.setVisibility(View.VISIBLE);

			long time = entity.modified;
			// modified is formatted as a date-time; zero or less hides the field.
			if (time > 0) {
				String displayTime = StorageUtils.formatDateTime(context, time);
				holder.dateText.setText(displayTime);
				holder.dateText.setVisibility(View.VISIBLE);
			} else {
				holder.dateText.setVisibility(View.GONE);
			}

			String sizeWithUnit = "";
			// Visibility is restored because an IconFileEntry bound earlier to this holder hides
			// sizeText.
			holder.sizeText.setVisibility(View.VISIBLE);
			sizeWithUnit = entity.directory ? "" : FileSizeUtils.formatSizeBinary(entity.length);
			holder.sizeText.setText(sizeWithUnit);

			final float alpha = entity.hidden ? 0.3f : 1.0f;
			holder.iconView.setAlpha(alpha);

			if (entity.directory) {
				imageLoader.cancelLoad(entity, holder.iconView);
				holder.iconView.setImageResource(R.drawable.folder);
			} else {
				imageLoader.loadIcon(entity, holder.iconView, null);
			}
		}

		// Applies to every entry type; a null subtitle hides the line.
		if (entity.subtitle != null) {
			holder.subtitleText.setVisibility(View.VISIBLE);
			holder.subtitleText.setText(entity.subtitle);
		} else {
			holder.subtitleText.setVisibility(View.GONE);
		}

		// In action mode the checkbox column ends visible; the slide plays only while the
		// controller reports content visible.
		if (selectionListener.getMode() == FileMenuController.BrowseMode.ACTION_MODE) {
			// ActionMode 시에 목록 애니메이션 처리
			if (selectionListener.isContentVisible()) {
				if (holder.titleText.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
					// LTR rows slide in from one column width to the right, delta 1.0 to 0.0
					// relative to the column itself; RTL rows come from the left with -1.0.
					animateShow(holder, 1.0f, 0.0f);
				} else if (holder.titleText.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
					animateShow(holder, -1.0f, 0.0f);
				}
			}
			holder.rowContainer.setVisibility(View.VISIBLE);

		} else {
			// ActionMode 해제 시에 목록 애니메이션 처리
			if (holder.rowContainer.getVisibility() == View.VISIBLE) {
				if (holder.titleText.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
					animateHide(holder, 0.0f, 1.0f);
				} else if (holder.titleText.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
					animateHide(holder, 0.0f, -1.0f);
				}
			} else {
				holder.rowContainer.setVisibility(View.GONE);
			}
		}

		// An UNSPECIFIED spec measures the title at its unconstrained width.
		int widthUnspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		holder.titleText.measure(widthUnspecified, widthUnspecified);

		ViewGroup.LayoutParams layout = holder.titleText.getLayoutParams();
		// Directory titles at least half the screen wide get width 0 and all others wrap content;
		// on a 1080-pixel screen a 600-pixel directory title gets 0, a 500-pixel one wraps, and
		// any file title wraps.
		if (holder.titleText.getMeasuredWidth() < (screenWidth >> 1) || !displayCount) {
			layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			layout.width = 0;
		}
	}

	/**
	 * Slides the checkbox column by the given fractions of its own width over 280 ms, then hides
	 * it and clears the controller's content-visible flag.
	 */
	private void animateHide(ViewHolder holder, float deltaFrom, float deltaTo) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, deltaFrom, Animation.RELATIVE_TO_SELF, deltaTo, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(280L);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				holder.rowContainer.setVisibility(View.GONE);
				selectionListener.setContentVisible(false);
			}
		});

		// The column is made visible so the slide can be seen; the listener hides it at the end.
		holder.rowContainer.setVisibility(View.VISIBLE);

		Animation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setDuration(300L);
		fade.setInterpolator(new AccelerateDecelerateInterpolator());
		holder.rowContainer.startAnimation(fade);

		holder.rowContainer.startAnimation(anim);
	}

	/**
	 * Shows the checkbox column with a 300 ms fade and a 280 ms slide from the given fraction of
	 * its own width to its resting place.
	 */
	private void animateShow(ViewHolder holder, float deltaFrom, float deltaTo) {
		Animation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setDuration(300L);
		fade.setInterpolator(new AccelerateDecelerateInterpolator());
		fade.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				holder.rowContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				holder.rowContainer.setVisibility(View.VISIBLE);
				// Clearing the flag keeps later binds in action mode from replaying the slide,
				// since onBindViewHolder tests isContentVisible first.
				selectionListener.setContentVisible(false);
			}
		});
		holder.rowContainer.startAnimation(fade);
		holder.rowContainer.setVisibility(View.VISIBLE);

		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, deltaFrom, Animation.RELATIVE_TO_SELF, deltaTo, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(280L);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());

		holder.rowContainer.startAnimation(anim);
	}
}
