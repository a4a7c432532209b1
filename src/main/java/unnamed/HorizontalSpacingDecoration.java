/*
 * Sets horizontal gaps for each RecyclerView item with no vertical offset: 14dp on the outer side
 * of the first and last items, and 10dp between items.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private int edgeSpace;
    private int innerSpace;

    public HorizontalSpacingDecoration(Context context) {
        this.context = context;
        edgeSpace = DisplayUtils.dpToPx(this.context, 14.0F);
        innerSpace = DisplayUtils.dpToPx(this.context, 10.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        int position = parent.getLayoutManager().getPosition(view);
        outRect.bottom = 0;
        outRect.top = 0;
        // In a one-item list, position 0 is also the last position, so both sides get the 14dp
        // edge space.
        outRect.left = position == 0 ?  edgeSpace: innerSpace;
        outRect.right = position == parent.getAdapter().getItemCount() - 1 ? edgeSpace : innerSpace;
    }
}
