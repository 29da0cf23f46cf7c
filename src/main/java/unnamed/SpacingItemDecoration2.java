/*
 * Spaces RecyclerView items by putting the given spacing on the left, right and bottom of each
 * item. The item at position 0 also gets its top offset set to 0.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration2 extends RecyclerView.ItemDecoration {
  private int spacing;

  public SpacingItemDecoration2(int spacing) {
    this.spacing = spacing;
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    // Only position 0's top is set here. Other items' top offsets are left as the RecyclerView
    // passed them in.
    if (parent.getChildLayoutPosition(view) == 0) {
      outRect.top = 0;
    }
    outRect.left = spacing; // item spacing for sides
    outRect.right = spacing;
    outRect.bottom =
        spacing; // item spacing for bottom
  }
}
