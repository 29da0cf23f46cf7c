/*
 * Adds the fixed spacing above and below each item whose view type is not 1. Items of type 1, and
 * the left and right sides of all items, get no offset from this code.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int viewType = layoutManager.getItemViewType(view);

        if (viewType != 1) {
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }
}
