/*
 * Gives every item of the share list the same gap on all four sides, worked out once from the
 * screen density.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the channels of the share panel.
 */
public class ShareChannelItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public ShareChannelItemDecoration(Context context) {
        // 8 dp in pixels, rounded: at density 2.75 that is 22 px.
        spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
