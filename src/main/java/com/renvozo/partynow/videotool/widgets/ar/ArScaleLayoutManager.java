/*
 * Gives each item, after the base class has applied its scale, a foreground alpha on its video
 * container, based on how far its scale has moved from 1 toward the maximum.
 */
package com.renvozo.partynow.videotool.widgets.ar;

import android.view.View;

import com.leochuan.ScaleLayoutManager;
import com.renvozo.partynow.framework.widget.scale.ScaleFrameLayout;

import unnamed.R;

public class ArScaleLayoutManager extends ScaleLayoutManager {

    public ArScaleLayoutManager(int itemSpace) {
        super(itemSpace);
    }

    public ArScaleLayoutManager(int itemSpace, int orientation) {
        super(itemSpace, orientation);
    }

    public ArScaleLayoutManager(int itemSpace, int orientation, boolean reverseLayout) {
        super(itemSpace, orientation, reverseLayout);
    }

    public ArScaleLayoutManager(ScaleLayoutManager.Builder builder) {
        super(builder);
    }

    @Override
    protected void setItemViewProperty(View itemView, float scaleFraction) {
        // The base call runs first because the alpha below is read from the scaleX it has just
        // set.
        super.setItemViewProperty(itemView, scaleFraction);
        //按照选中时候的缩放大小
        float max = getMaxScale();
        //设置透明度为0.5-1之间
        float alpha = Math.abs(itemView.getScaleX() - 1) / Math.abs(max - 1);
        // Example with a max of 1.2: scaleX 1.1 gives 0.1/0.2 = 0.5, scaleX 1.2 gives 1, and
        // scaleX 1.0 gives 0, which is raised to 0.5.
        if (alpha > 1) {
            alpha = 1;
        } else if (alpha < 0.5) {
            alpha = 0.5f;
        }
        // Items whose layout has no such ScaleFrameLayout keep their scale but get no alpha.
        View container = itemView.findViewById(R.id.videotool_ar_video_container_fl);
        if (container != null && container instanceof ScaleFrameLayout) {
            ((ScaleFrameLayout) container).setForegroundAlpha(alpha);
        }
    }
}
