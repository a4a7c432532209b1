package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The crop bar's ruler: dims the frames outside the selected span and draws the span's top and
 * bottom lines between the handles. Positions are the handles' outer edges in px.
 */
public class CropMaskView2 extends View {

    private final Paint maskPaint = new Paint();
    private final Paint linePaint = new Paint();
    private int viewHeight;
    private int lineHeight;
    private int minX;
    private int startX;
    private int endX;

    public CropMaskView2(Context context) {
        super(context);
        maskPaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
    }

    /**
     * minX: the width of a handle, where the frames begin.
     */
    public void setHeightAndBorder(int height, int lineHeight, int minX) {
        this.viewHeight = height;
        this.lineHeight = lineHeight;
        this.minX = minX;
        invalidate();
    }

    public void setStartX(int startX) {
        this.startX = startX;
        invalidate();
    }

    public void setEndX(int endX) {
        this.endX = endX;
        invalidate();
    }

    public void setRange(int startX, int endX) {
        this.startX = startX;
        this.endX = endX;
        invalidate();
    }

    public float getCenterX() {
        return (startX + endX) / 2f;
    }

    public float getCenterY() {
        return viewHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Frames lie between minX and width - minX, leaving a handle's width free at each end.
        // Example: width 1000 and minX 40 give frames from 40 to 960.
        int right = getWidth() - minX;
        // With startX 200, the dim area runs from 40 to 200. There is none when the start handle
        // sits at the frames' edge.
        if (startX > minX) {
            canvas.drawRect(minX, 0, startX, viewHeight, maskPaint);
        }
        if (endX < right) {
            // Clamped at minX so an end handle left of the frames never dims the left handle's
            // area.
            canvas.drawRect(Math.max(endX, minX), 0, right, viewHeight, maskPaint);
        }
        // Two bars, each lineHeight px thick, are drawn only when the span has positive width.
        if (lineHeight > 0 && endX > startX) {
            canvas.drawRect(startX, 0, endX, lineHeight, linePaint);
            canvas.drawRect(startX, viewHeight - lineHeight, endX, viewHeight, linePaint);
        }
    }
}
