package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps around the items of a horizontal list, in dp: the first item's left and the last item's
 * right edge get the edge spacing, every other side the item spacing (two neighbours sit
 * right + left apart).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int firstLeft;
    private int lastRight;
    private int left;
    private int right;

    public void setSpacing(Context context, float firstLeftDp, float lastRightDp, float leftDp, float rightDp) {
        firstLeft = DisplayUtils.dpToPx(context, firstLeftDp);
        lastRight = DisplayUtils.dpToPx(context, lastRightDp);
        left = DisplayUtils.dpToPx(context, leftDp);
        right = DisplayUtils.dpToPx(context, rightDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A single item is both first and last, so it gets both edge spacings.
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.left = position == 0 ? firstLeft : left;
        outRect.right = position == count - 1 ? lastRight : right;
    }
}
