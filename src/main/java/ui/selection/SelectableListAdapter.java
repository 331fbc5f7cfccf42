/*
 * Generic RecyclerView adapter that binds rows from item_file, tracks checked rows in a set of
 * elements and filters them by name. items is what is counted and bound, while visibleItems is the
 * list the filter searches; filter results replace items, and setItems sets both to the same list
 * again. Checkbox changes update the selection set and then call the FileMenuController, so
 * setSelectionListener must come before any change or filter result. Subclasses add row content on
 * top of the base bind and must override releaseResources.
 */
package ui.selection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simple.filemanager.R;

import app.filemanager.menu.FileMenuController;

import file.category.FileEntry;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * 
 * 리스트 아답터
 *
 */
public class SelectableListAdapter<T> extends RecyclerView.Adapter<SelectableListAdapter.ViewHolder> implements Filterable {

	/**
	 * Log lines from this class carry MediaListAdapter's name.
	 */
	private static final String TAG = MediaListAdapter.class.getName();

	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	protected List<T> items;
	/**
	 * Both fields start as the same empty list, so addItems and clearItems on a fresh adapter
	 * change both.
	 */
	protected List<T> visibleItems = items = new ArrayList<>();
	/**
	 * Membership uses the elements' equals and hashCode, so equal entries count as one selection.
	 */
	protected HashSet<T> selectedItems = new HashSet<>();
	protected FileMenuController selectionListener;
	private ItemFilter itemFilter;

	static class ViewHolder extends RecyclerView.ViewHolder {

		LinearLayout rowContainer;
		CheckBox checkBox;
		ImageView iconView;
		View topDivider;
		View bottomDivider;
		TextView titleText;
		TextView subtitleText;
		TextView detailText;
		View separatorView;
		TextView dateText;
		TextView sizeText;
		View footerView;
		TextView summaryText;
		TextView extraText;

		ViewHolder(View itemView) {
			super(itemView);

			rowContainer = itemView.findViewById(R.id.ll_input);
			// The checkbox is looked up inside the row container, not the whole row.
			checkBox = rowContainer.findViewById(R.id.cb_input);
			iconView = itemView.findViewById(R.id.ic_input);
			topDivider = itemView.findViewById(R.id.top_divider);
			bottomDivider = itemView.findViewById(R.id.bottom_divider);
			titleText = itemView.findViewById(R.id.tv_title);
			subtitleText = itemView.findViewById(R.id.tv_not_safe);
			detailText = itemView.findViewById(R.id.tv_play);
			separatorView = itemView.findViewById(R.id.v_divider);
			dateText = itemView.findViewById(R.id.tv_start_hour);
			sizeText = itemView.findViewById(R.id.tv_start);
			footerView = itemView.findViewById(R.id.llytInfoHolder);
			summaryText = itemView.findViewById(R.id.tv_alarm_info);
			extraText = itemView.findViewById(R.id.tv_play_date);
		}
	}

	/**
	 * 아이템 클릭 리스너
	 *
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * 아이템 롱클릭 리스너
	 *
	 */
	public interface OnItemLongClickListener {
		/**
		 * @return true if handled, otherwise false
		 */
		boolean onItemLongClick(View view, int position);

	}

	public void selectAll() {
		// Adds the current items, which after filtering are only the matches, and redraws every
		// row.
		selectedItems.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * 토클 체크 박스
	 */
	public void toggleCheckbox(View view) {
		// Flipping the box fires the checked-change listener set at bind, which updates the
		// selection.
		CheckBox checkBox = view.findViewById(R.id.cb_input);
		if (checkBox != null) {
			checkBox.setChecked(!checkBox.isChecked());
		}

	}

	/**
	 *
	 * 옵션을 초기화
	 *
	 */
	public void clearItems() {
		// Nothing is notified, so the caller must refresh the list; when items and visibleItems
		// are the same list, both are emptied.
		items.clear();
		selectedItems.clear();
	}

	/**
	 * 
	 * 선택된 항목 getter
	 */
	public HashSet<T> getSelectedItems() {
		return selectedItems;
	}

	/**
	 * 
	 * 선택된 항목수 getter
	 */
	public int getSelectedCount() {
		return selectedItems.size();
	}

	/**
	 * 
	 * 선택된 항목들 getter
	 */
	public List<T> getSelectedList() {
		// A copy in HashSet iteration order, not list order.
		List<T> filteredSelectedItems = new ArrayList<>();
		for (T element : selectedItems) {
			filteredSelectedItems.add(element);
		}
		return filteredSelectedItems;
	}

	/**
	 * 
	 * index 에 해당하는 항목 getter
	 */
	public T getItem(int index) {
		// Indexes past the end give null; a negative index is passed on to items.get.
		if (index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	@Override
	public void onBindViewHolder(ViewHolder rowHolder, int position) {
		// With no item click listener set, the row gets no listeners and its checkbox is not
		// synced with the selection.
		if (itemClickListener != null) {
			// Clicks report the adapter position captured at bind time.
			final int index = rowHolder.getAdapterPosition();

			rowHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(rowHolder.itemView, index);
					}
				}
			});

			rowHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					if (itemLongClickListener != null) {
						return itemLongClickListener.onItemLongClick(rowHolder.itemView, index);
					}

					return false;
				}
			});

			// set checkbox state
			if (selectedItems.size() > 0) {
				// A reused holder may still carry the listener from its last bind, which fires on
				// setChecked but rereads the current position, finds box and set agreeing and
				// changes nothing.
				T element = items.get(index);
				boolean checkList = selectedItems.contains(element);
				if (checkList != rowHolder.checkBox.isChecked()) {
					rowHolder.checkBox.setChecked(checkList);
				}
			} else {
				rowHolder.checkBox.setChecked(false);
			}
			rowHolder.checkBox.setTag(index);
			rowHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The position is read again when the box changes, and values outside items are
					// ignored.
					int index = rowHolder.getAdapterPosition();

					if (index >= 0 && index < items.size()) {
						T element = items.get(index);
						boolean checkList = selectedItems.contains(element);

						Logger.d(TAG, "nthpower[onCheckedChanged]index:%d, checkbox isChecked:%s, checkList:%s", index, isChecked, checkList);
						// The set changes only when box and set disagree, so syncing a box during
						// bind does not loop back into the selection.
						if (isChecked != checkList) {
							if (isChecked) {
								selectedItems.add(element);
							} else {
								selectedItems.remove(element);
							}
							selectionListener.refreshList();
							selectionListener.updateBars();
						}
					}
				}
			});
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		// Inflated without attaching, since RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
		return new ViewHolder(view);

	}

	/**
	 * 옵션을 초기화 한다.
	 */
	public void setItems(List<T> items) {
		// Both lists become the given list, and no change is notified.
		this.items = items;
		this.visibleItems = items;
	}

	/**
	 * 항목 클릭 리스너 등록
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 항목 롱 클릭 리스너 등록
	 */
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	/**
	 * 항목 선택 리스너 등록
	 */
	public void setSelectionListener(FileMenuController listener) {
		this.selectionListener = listener;
	}

	/**
	 * 
	 * 선택된 항목 초기화
	 */
	public void clearSelection() {
		selectedItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Counts the filtered items, not visibleItems.
		return items.size();
	}

	@Override
	public Filter getFilter() {
		if (itemFilter == null) {
			itemFilter = new ItemFilter();
		}
		return itemFilter;
	}

	class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<T> filteredList;
			// 문자열이 없는 경우 전체가 일치하는 것으로 간주한다.
			if (constraint == null || constraint.toString().trim().length() <= 0) {
				// A blank query returns visibleItems itself, so after publishing, items and
				// visibleItems are the same list again.
				filteredList = visibleItems;
			} else {
				filteredList = new ArrayList<>();
				// Matching is case sensitive against the untrimmed constraint: "doc" keeps
				// report.doc but not Doc.txt, while non-FileEntry items are kept unless null.
				for (int i = 0; i < visibleItems.size(); i++) {

					T item = visibleItems.get(i);
					if (item instanceof FileEntry) {
						FileEntry entity = (FileEntry) item;
						if (entity != null && entity.name.contains(constraint)) {
							filteredList.add(item);
						}
					} else {
						if (item != null) {
							filteredList.add(item);
						}
					}
				}
			}

			FilterResults filterResults = new FilterResults();
			filterResults.count = filteredList.size();
			filterResults.values = filteredList;
			return filterResults;
		}

		// list 를 filtering 된 내용으로 대치하고 list 를 화면에 표시한다.
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// visibleItems stays the source for the next query, so each new query searches that
			// list rather than the previous result.
			items = (List<T>) results.values;
			notifyDataSetChanged();
			selectionListener.updateBars();
		}
	}

	public void addItems(Collection<T> items) {
		// Adds to items, which after a non-blank filter is the result list, leaving visibleItems
		// unchanged.
		this.items.addAll(items);
	}

	public void select(T item) {
		// No redraw is triggered.
		this.selectedItems.add(item);
	}

	public void onViewsReset() {
	}

	public void releaseResources() {
		// Throws NullPointerException, so subclasses that can be released override it.
		throw null;
	}
}
