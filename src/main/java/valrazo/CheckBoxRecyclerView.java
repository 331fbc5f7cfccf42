/*
 * Extends LSwipeRecyclerView with an empty view. An observer on the current adapter switches
 * visibility between the list and the empty view on each full data change. setAdapter moves that
 * observer from the old adapter to the new one.
 */
package valrazo;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talnotro.smartrefresh.view.LSwipeRecyclerView;

public class CheckBoxRecyclerView extends LSwipeRecyclerView {
    private View emptyView;
    private Activity searchActivity;

    /**
     * Only onChanged is overridden and the base range callbacks are empty, so visibility follows
     * notifyDataSetChanged only, not notifyItemInserted and the like.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            final RecyclerView.Adapter adapter = getAdapter();//得到适配器
            // With no adapter or no empty view nothing changes. Visibility stays as it was until
            // both are set and the adapter reports a change.
            if (adapter != null && emptyView != null) {
                // Going from 3 items to 0 through notifyDataSetChanged hides the list (GONE) and
                // shows the empty view; going back to 1 item reverses both.
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(VISIBLE);
                    CheckBoxRecyclerView.this.setVisibility(GONE);
                } else {
                    emptyView.setVisibility(GONE);
                    CheckBoxRecyclerView.this.setVisibility(VISIBLE);
                }
            }
        }
    };

    public CheckBoxRecyclerView(Context context) {
        super(context);
    }

    public CheckBoxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        final RecyclerView.Adapter oldAdapter = getAdapter();
        // Detach from the old adapter first so its changes stop driving visibility, and so setting
        // the same adapter again doesn't register the observer twice, which throws.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        // Registering the observer does not call onChanged, so the empty view reflects the new
        // adapter only after its first notifyDataSetChanged.
        super.setAdapter(adapter);
        // A null adapter leaves no observer attached.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
    }


    /**
     * Takes effect at the adapter's next onChanged, not here.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setSearchViewActivity(Activity activity) {
        this.searchActivity = activity;
    }
}
