/*
 * Draws a vertical slider: a thin white track split around a thumb bitmap, with the thumb's y
 * mapped linearly to progress between 0 and max. Touch clamps the finger's y to minY..maxY,
 * converts it to progress and reports start, change or stop to the listener through post, so
 * callbacks run later on the view's message queue. Geometry is fixed in dp at construction;
 * onSizeChanged centers the track horizontally and places the thumb for the initial progress.
 * Drawing and touch-down only work while active, which the show methods set and the hide methods
 * clear; the animated variants grow or shrink the track between the thumb and its bounds.
 */
package com.renvozo.partynow.videotool.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import unnamed.AnimatorFactory;
import unnamed.R;
import unnamed.DisplayUtils;
import unnamed.PartyLog;

public class BalanceSeekBar extends View {

   private Paint paint;

   private int progress;
   /**
    * No setter changes max; the thumb sits progress/max of trackLength below minY.
    */
   private int max = 100;

   private int centerX;//seekbar中线x坐标

   private RectF trackRect;
   private int trackHeight;

   private float borderWidth;

   private float topBound;//选择条上边界
   private float bottomBound;//选择条下边界
   /**
    * Distance in px from the thumb center to where each track segment begins, leaving a gap of
    * twice this around the thumb; it also pulls minY and maxY in from the track's ends.
    */
   private int thumbPadding;
   private float minY;//最小值y坐标
   private float maxY;//最大值y坐标

   private float thumbY;//滑块y坐标
   private float trackLength;//选择条长度

   /**
    * drawTop and drawBottom are the currently visible ends of the track; the animations move them
    * between the thumb and topBound/bottomBound.
    */
   private float drawTop;//选择条绘制时top
   private float drawBottom;//选择条绘制时bottom
   private float topGap;
   private float bottomGap;

   /**
    * alpha applies to the thumb and trackAlpha to the track; onDraw scales each by 255.
    */
   private float alpha;

   private OnProgressChangedListener progressListener;

   private Bitmap thumbBitmap;

   /**
    * Set by the first onSizeChanged. Before that, setCurProgress only stores progress, and
    * onSizeChanged later places the thumb from it.
    */
   private boolean initialized;

   private static final int whiteColor = Color.rgb(255, 255, 255);

   private int thumbWidth;
   private int thumbHeight;
   private float trackAlpha;
   private boolean active;

   public BalanceSeekBar(Context context) {
      this(context, null);
   }

   public BalanceSeekBar(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public BalanceSeekBar(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      alpha = 1;
      trackAlpha = .5f;
      initPaints();
   }

   private void initPaints() {
      paint = new Paint();
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setAntiAlias(true);
      trackRect = new RectF();
      {
         // At density 2 this gives thumbPadding 22, trackHeight 166, topBound 12, bottomBound 178,
         // minY 34, maxY 156 and trackLength 122 px.
         thumbPadding = (int) dpToPx(11);
         trackHeight = (int) dpToPx(83);
         topBound = dpToPx(6);
         bottomBound = topBound + trackHeight;
         minY = topBound + thumbPadding;
         maxY = bottomBound - thumbPadding;
         trackLength = maxY - minY;

         drawTop = topBound;
         drawBottom = bottomBound;
      }
      borderWidth = dpToPx(2);
      thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.videotool_rfinish_seekbar_white_thumb_ic);
      thumbWidth = thumbBitmap.getWidth();
      thumbHeight = thumbBitmap.getHeight();
   }

   /**
    * This static method hides View.resolveSize. Only EXACTLY replaces the default; AT_MOST and
    * UNSPECIFIED both keep it, even when it exceeds an AT_MOST limit.
    */
   public static int resolveSize(int size, int measureSpec) {

      final int specMode = MeasureSpec.getMode(measureSpec);

      final int specSize = MeasureSpec.getSize(measureSpec);

      switch (specMode) {
         case MeasureSpec.EXACTLY:
            size = specSize;
            break;
      }
      return size;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int defaultWidth = DisplayUtils.dpToPx(getContext(), 62);
      int defaultHeight = DisplayUtils.dpToPx(getContext(), 95);
      setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec), resolveSize(defaultHeight, heightMeasureSpec));
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      centerX = w / 2;

      // centerTop holds the track's left x and centerRight its right x: a borderWidth-wide strip
      // centered on w/2, e.g. 60 to 64 for w 124 and border 4.
      float centerTop = (w - borderWidth) / 2;
      float centerRight = centerTop + borderWidth;

      trackRect.set(centerTop, drawTop, centerRight, drawBottom);

      // The thumb is placed from progress only on the first size change; later resizes keep the
      // current thumbY.
      if(!initialized){
         initialized = true;
         //初始化滑块y坐标
         thumbY = minY + ((float) progress / (float) max) * trackLength;
      }

   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      PartyLog.debug("BalanceSeekBar", "onTouchEvent->" + event);
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         // Returning false from ACTION_DOWN while inactive means this view receives no further
         // events of that gesture.
         return onTouchDown(event);
      } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
         return onTouchUp(event);
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
         return onTouchMove(event);
      }
      return super.onTouchEvent(event);
   }

   /**
    * Action codes are 0 start, 1 change and 2 stop, matching notifyListener. y is clamped, then
    * truncated to int before use.
    */
   private boolean handleTouch(MotionEvent event,int action) {
      float y = event.getY();
      if (y < minY) {
         y = minY;
      } else if (y > maxY) {
         y = maxY;
      }
      setProgressFromY((int)y,action);
      return true;
   }

   private boolean onTouchDown(MotionEvent event) {
      // Only the down event checks active, so a gesture already under way keeps updating even if
      // the bar is hidden mid-drag.
      if (!active) {
         return false;
      }
      return handleTouch(event,0);
   }

   private boolean onTouchUp(MotionEvent event) {
      return handleTouch(event,2);
   }

   private boolean onTouchMove(MotionEvent event) {
      return handleTouch(event,1);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (!active) {
         return;
      }
      //画上面选择条的粗度
      paint.setColor(whiteColor);
      paint.setAlpha(((int) (trackAlpha * 255)));
      // The upper segment ends thumbPadding above the thumb center and the lower one starts
      // thumbPadding below it, leaving the gap where the thumb bitmap sits.
      canvas.drawRect(trackRect.left, drawTop, trackRect.right, thumbY - thumbPadding, paint);
      //画下面选择条的粗度
      canvas.drawRect(trackRect.left, thumbY + thumbPadding, trackRect.right, drawBottom, paint);
      paint.setAlpha(((int) (alpha * 255)));
      int thumbXX = centerX - thumbWidth / 2;
      int thumbYY = (int) (thumbY - thumbHeight / 2);
      canvas.drawBitmap(thumbBitmap, thumbXX, thumbYY, paint);
   }

   private void refreshThumb() {
      // When inactive, thumbY is updated without a redraw or callback. When active, the listener
      // gets a change with fromUser false.
      thumbY = minY + ((float) progress / max) * trackLength;
      if (!active) {
         return;
      }
      invalidate();
      notifyListener(progress, max, false,1);
   }

   private void setProgressFromY(int y,int action) {
      // y is an int and thumbY a float, so they match only when thumbY already holds that whole
      // value; the listener is then told again with the unchanged progress.
      if (y == thumbY) {
         notifyListener(progress, max, true,action);
      } else {
         thumbY = y;
         // With minY 34, trackLength 122 and max 100, y 95 gives (61 / 122) * 100 = 50.
         int newProgress = (int) ((thumbY - minY) / trackLength * max);
         // Moves that do not change the whole-number progress send no change callback; start and
         // stop are still sent.
         if (newProgress != progress || action != 1) {
            progress = newProgress;
            invalidate();
            notifyListener(progress, max, true,action);
         }
      }
   }

   private void notifyListener(final int progress, final int max, final boolean fromUser, final int action) {
      if (progressListener != null) {
         // The listener is checked again inside the runnable because it may be cleared before the
         // post runs. The final parameters fix the values reported at call time.
         post(() -> {
            if(progressListener != null){
               if(action == 0){
                  progressListener.onStartTrackingTouch(progress, max);
               }else if(action == 1){
                  progressListener.onProgressChanged(progress, max, fromUser);
               }else if(action == 2){
                  progressListener.onStopTrackingTouch(progress, max);
               }
            }
         });
      }
   }

   public void showWithAnimation() {
      // Two phases: the alpha animator fades in over 200 ms, and its onEnd starts this 300 ms
      // animator, which opens the track outward from the thumb.
      ValueAnimator positionAnimator = AnimatorFactory.createAnimator(new DecelerateInterpolator(), 300, new AnimatorFactory.AnimatorCallback<Float>() {

         @Override
         public void onUpdate(Float value) {
            // The gaps are recomputed each frame from the current thumbY, so the track still
            // reaches both bounds at value 1 if the thumb moved meanwhile.
            float topGap2 = thumbY - topBound;
            float bottomGap2 = bottomBound - thumbY;
            drawTop = thumbY - topGap2 * value;
            drawBottom = thumbY + bottomGap2 * value;
            invalidate();
         }
      }, 0.0f, 1f);
      ValueAnimator alphaAnimator = AnimatorFactory.createAnimator(new DecelerateInterpolator(), 200, new AnimatorFactory.AnimatorCallback<Float>() {

         @Override
         public void onStart() {

         }

         @Override
         public void onUpdate(Float value) {
            alpha = value;
            trackAlpha = .5f * value;
            invalidate();
         }

         @Override
         public void onEnd() {
            positionAnimator.start();
         }
      }, 0.0f, 1.f);
      // Collapses the track onto the thumb before the fade; active is set so onDraw draws, and the
      // first alpha update replaces trackAlpha with .5 * value.
      drawBottom = drawTop = thumbY;
      alpha = 0;
      trackAlpha = .5f;
      invalidate();
      active = true;
      alphaAnimator.start();
   }

   public void showImmediately() {
      alpha = 1;
      trackAlpha = .5f;
      drawTop = topBound;
      drawBottom = bottomBound;
      active = true;
      invalidate();
   }

   public void hideImmediately(){
      alpha = 0;
      trackAlpha = 0;
      drawTop = drawBottom = thumbY;
      active = false;
      invalidate();
   }

   public void hideWithAnimation() {
      // The gaps are measured from the thumb's padded edges. At value 0, drawTop = thumbY -
      // thumbPadding and drawBottom = thumbY + thumbPadding, so both segments shrink to nothing.
      topGap = thumbY - topBound - thumbPadding;
      bottomGap = bottomBound - thumbY - thumbPadding;
      ValueAnimator alphaAnimator = AnimatorFactory.createAnimator(new DecelerateInterpolator(), 300, new AnimatorFactory.AnimatorCallback<Float>() {

         @Override
         public void onUpdate(Float value) {
            alpha = value;
            trackAlpha = value / 2;
            drawTop = (float) (topBound + topGap * (1 - value));
            drawBottom = (float) (bottomBound - bottomGap * (1 - value));
            invalidate();
         }

         @Override
         public void onEnd() {
            // active is cleared only after the fade, so drawing and touch-down keep working during
            // the 300 ms.
            active = false;
            invalidate();
         }
      }, 1.0f, 0.0f);
      alphaAnimator.start();
   }

   /**
    * Returns float px; callers that need ints truncate with a cast.
    */
   private float dpToPx(int dp) {
      float density = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
      return dp * density;
   }

   /**
    * progress is not clamped to 0..max. Before the first size change it is only stored.
    */
   public void setCurProgress(int progress) {
      this.progress = progress;
      if(initialized){
         refreshThumb();
      }
   }

   public interface OnProgressChangedListener{
      void onStartTrackingTouch(int progress, int max);
      void onProgressChanged(int progress, int max, boolean fromUser);
      void onStopTrackingTouch(int progress, int max);
   }

   public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener){
      this.progressListener = onProgressChangedListener;
   }
}
