/*
 * Extends the RecyclerView divider decoration so its drawable can be wrapped in an InsetDrawable,
 * which shrinks the drawn line by the given pixel insets.
 */
package ui.dialog;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A list divider drawn inside the given insets, so it lines up with the item text.
 */
public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    /**
     * Applies to the drawable set before this call.
     */
    public void setInsets(int left, int top, int right, int bottom) {
        // Each call wraps the current drawable again, so two calls add their insets together. With
        // no drawable set, nothing happens.
        if (getDrawable() != null) {
            setDrawable(new InsetDrawable(getDrawable(), left, top, right, bottom));
        }
    }
}
