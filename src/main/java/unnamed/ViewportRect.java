/*
 * Turns a pixel Rect in video coordinates into fractions of the video size, with the vertical axis
 * flipped so that 0 is the bottom edge and 1 the top. The rect's pixel width and height are kept
 * alongside.
 */
package unnamed;

import android.graphics.Rect;

/**
 * 视频图层位置坐标
 */
public class ViewportRect {
    private float left;
    private float right;
    private float bottom;
    private float top;

    private int width;
    private int height;

    public ViewportRect(Rect rect, float videoWidth, float videoHeight) {
        //left , right需要除以视频宽度，bottom，top需要除以视频高度,关系如下:
        // -------------- 宽度为视频宽度
        // |     top     | height为视频高度
        // |left   right |
        // |    bottom   |
        // --------------
        this.left = rect.left / videoWidth;
        this.right = rect.right / videoWidth;
        // Example: a 1000x500 video and a rect with left 100, top 50, right 600, bottom 250 give
        // left 0.1, right 0.6, bottom (500-250)/500 = 0.5 and top (500-50)/500 = 0.9.
        this.bottom = (videoHeight - rect.bottom) / videoHeight;
        this.top = (videoHeight - rect.top) / videoHeight;

        this.width = rect.width();
        this.height = rect.height();
    }

    public float getLeft() {
        return left;
    }

    public float getBottom() {
        return bottom;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }
}
