/*
 * Adds vertical space of the given size above and below every RecyclerView item except those whose
 * view type is 1, which get no extra space.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int viewType = layoutManager.getItemViewType(view);
        // Left and right offsets are never set, so items get no horizontal spacing.
        if (viewType != 1) {
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }
}
