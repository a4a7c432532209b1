package com.renvozo.partynow.framework.widget.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Card container of the AR category list. A dark layer over the content fades out as the card
 * grows towards the centre: foreground alpha 1 shows the content fully, 0.5 dims it by half.
 */
public class ScaleFrameLayout extends FrameLayout {
    private float foregroundAlpha = 1f;

    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForegroundAlpha(float alpha) {
        // Setting an equal value again skips the redraw.
        if (foregroundAlpha != alpha) {
            foregroundAlpha = alpha;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the dark layer covers them.
        super.dispatchDraw(canvas);
        // Alpha 1 gives 0 (no layer); 0.5 gives (1 - 0.5) * 255 = 127.
        int dim = (int) ((1f - foregroundAlpha) * 255);
        if (dim > 0) {
            canvas.drawColor(Color.argb(dim, 0, 0, 0));
        }
    }
}
