/*
 * Clips a RelativeLayout's children to rounded corners. dispatchDraw draws the children into an
 * offscreen layer. For each corner enabled in the XML attributes, it then fills the area between
 * that corner and a quarter circle of cornerRadius with a DST_OUT paint, which erases those pixels
 * from the layer. restore then composites the layer back. The radius defaults to 14 dp, and all
 * four corners default to rounded.
 */
package com.renvozo.partynow.videotool.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.R;
import unnamed.DisplayUtils;

public class RoundCornerRelativeLayout extends RelativeLayout {

   private Paint cornerPaint;
   private Paint layerPaint;

   private int cornerRadius;
   private boolean roundLeftTop;
   private boolean roundRightTop;
   private boolean roundRightBottom;
   private boolean roundLeftBottom;

   public RoundCornerRelativeLayout(Context context) {
      this(context, null);
   }

   public RoundCornerRelativeLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public RoundCornerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      readAttributes(context,attrs);
   }

   private void readAttributes(Context context, AttributeSet attrs){
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerRLStyle);
      int defaultRadius = DisplayUtils.dpToPx(getContext(),14);
      cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundCornerRLStyle_radiusOfCorner, defaultRadius);
      roundLeftBottom = typedArray.getBoolean(R.styleable.RoundCornerRLStyle_isLeftBottomCornerRound, true);
      roundLeftTop = typedArray.getBoolean(R.styleable.RoundCornerRLStyle_isLeftTopCornerRound, true);
      roundRightTop = typedArray.getBoolean(R.styleable.RoundCornerRLStyle_isRightTopCornerRound, true);
      roundRightBottom = typedArray.getBoolean(R.styleable.RoundCornerRLStyle_isRightBottomCornerRound, true);
      typedArray.recycle();

      cornerPaint = new Paint();
      cornerPaint.setColor(Color.WHITE);
      cornerPaint.setAntiAlias(true);
      cornerPaint.setStyle(Paint.Style.FILL);
      // DST_OUT keeps the destination only where the source is transparent, so this opaque fill
      // clears whatever the children drew beneath it; only the paint's alpha matters, not its
      // color.
      cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

      layerPaint = new Paint();
      // A null xfermode means the layer is composited back with normal blending.
      layerPaint.setXfermode(null);
   }

   @Override
   protected void dispatchDraw(Canvas canvas) {
      // Drawing into a separate layer confines the DST_OUT erasing to this view's own pixels; on
      // the shared canvas it would also clear what was drawn under the view.
      canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
      super.dispatchDraw(canvas);
      if(roundLeftTop){
         drawLeftTopCorner(canvas);
      }
      if(roundLeftBottom){
         drawLeftBottomCorner(canvas);
      }
      if(roundRightTop){
         drawRightTopCorner(canvas);
      }
      if(roundRightBottom){
         drawRightBottomCorner(canvas);
      }
      // Pops the saveLayer and draws the finished layer onto the canvas.
      canvas.restore();
   }

   private void drawLeftTopCorner(Canvas canvas) {
      // A radius of 0 or less draws nothing, leaving the corner square.
      if (cornerRadius > 0) {
         Path path = new Path();
         path.moveTo(0, cornerRadius);
         path.lineTo(0, 0);
         path.lineTo(cornerRadius, 0);
         // Each corner path runs along the two edges from one tangent point through the corner to
         // the other, then the arc returns. Here it runs from (cornerRadius, 0) counterclockwise
         // to (0, cornerRadius). With radius 14, the filled area is the 14 px square minus the
         // quarter disc centered at (14, 14).
         path.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), -90, -90);
         path.close();
         canvas.drawPath(path, cornerPaint);
      }
   }

   private void drawRightTopCorner(Canvas canvas) {
      if (cornerRadius > 0) {
         int width = getWidth();
         Path path = new Path();
         path.moveTo(width - cornerRadius, 0);
         path.lineTo(width, 0);
         path.lineTo(width, cornerRadius);
         // Starting at 0 degrees, the arc goes from (width, cornerRadius) counterclockwise to
         // (width - cornerRadius, 0), back to where the path began.
         path.arcTo(new RectF(width - cornerRadius * 2, 0, width, cornerRadius * 2), 0, -90);
         path.close();
         canvas.drawPath(path, cornerPaint);
      }
   }

   private void drawLeftBottomCorner(Canvas canvas) {
      if (cornerRadius > 0) {
         int height = getHeight();
         Path path = new Path();
         path.moveTo(0, height - cornerRadius);
         path.lineTo(0, height);
         path.lineTo(cornerRadius, height);
         // Starting at 90 degrees, the arc goes from (cornerRadius, height) clockwise to (0,
         // height - cornerRadius).
         path.arcTo(new RectF(0, height - cornerRadius * 2, cornerRadius * 2, height), 90, 90);
         path.close();
         canvas.drawPath(path, cornerPaint);
      }
   }

   private void drawRightBottomCorner(Canvas canvas) {
      if (cornerRadius > 0) {
         int height = getHeight();
         int width = getWidth();
         Path path = new Path();
         path.moveTo(width - cornerRadius, height);
         path.lineTo(width, height);
         path.lineTo(width, height - cornerRadius);
         // Starting at 0 degrees, the arc goes from (width, height - cornerRadius) clockwise to
         // (width - cornerRadius, height).
         path.arcTo(new RectF(width - cornerRadius * 2, height - cornerRadius * 2, width, height), 0, 90);
         path.close();
         canvas.drawPath(path, cornerPaint);
      }
   }
}
