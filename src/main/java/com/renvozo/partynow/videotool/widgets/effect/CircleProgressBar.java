/*
 * Shows an image over a filled background circle, with a progress ring drawn on top. setProgress
 * clamps to [0, max] and invalidates. The first time progress reaches max, it marks the item
 * downloaded and runs a 500 ms animation that fades the ring out while raising the image alpha
 * from startAlpha to endAlpha. setIsDownload sets that flag and the image alpha directly, and a
 * selected view draws a full opaque ring instead.
 */
package com.renvozo.partynow.videotool.widgets.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import unnamed.R;

public class CircleProgressBar extends AppCompatImageView {

	public static final String TAG = CircleProgressBar.class.getSimpleName();
	/**
	 * 半径
	 */
	private float radius;
	/**
	 * 宽度
	 */
	private float strokeWidth;
	/**
	 * 最大进度
	 */
	private float max;
	/**
	 * 当前进度
	 */
	private float progress;
	/**
	 * 进度的颜色
	 */
	private int progressColor;
	/**
	 * 是否下载完成
	 */
	private boolean isDownload;
	/**
	 * 背景颜色
	 */
	private int bgColor;
	/**
	 * 底边灰色开始透明度
	 */
	private float startAlpha;
	/**
	 * 底部灰色结束透明度
	 */
	private float endAlpha;
	/**
	 * 当前背景透明度
	 */
	private float currentAlpha;
	private Paint progressPaint;
	private Paint bgPaint;

	/**
	 * Built once, on the first draw, from the measured size and radius at that time.
	 */
	private RectF arcRect;
	/**
	 * Field initializers run after the superclass constructor, so getResources is usable here;
	 * these values are fallbacks for initAttrs.
	 */
	private float defaultRadius = getResources().getDimensionPixelSize(R.dimen.common_dimens_20dp);
	private float defaultStrokeWidth = getResources().getDimensionPixelSize(R.dimen.common_dimens_4dp);
	public final int defaultProgressColor = getResources().getColor(R.color.framework_color_773CED);
	public final int defaultBgColor = 0xFF000000;
	public final float defaultEndAlpha = 1.0f;
	public final float defaultStartAlpha = 0.6f;
	/**
	 * Ring opacity, driven from 1 to 0 by the completion animation.
	 */
	private float alpha = 1.0f;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs);
	}

	/**
	 * Fields are filled only from an attribute set, with each missing attribute taking its
	 * default.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EffectProgressStyle);
			radius = array.getDimensionPixelSize(R.styleable.EffectProgressStyle_radiusCircle, (int) defaultRadius);
			strokeWidth = array.getDimensionPixelSize(R.styleable.EffectProgressStyle_strokeWideth, (int) defaultStrokeWidth);
			progressColor = array.getColor(R.styleable.EffectProgressStyle_circleProgressColor, defaultProgressColor);
			bgColor = array.getColor(R.styleable.EffectProgressStyle_circleBgColor, defaultBgColor);
			startAlpha = array.getFloat(R.styleable.EffectProgressStyle_startAlpha, defaultStartAlpha);
			endAlpha = array.getFloat(R.styleable.EffectProgressStyle_endAlpha, defaultEndAlpha);
			array.recycle();
		}

		// The image starts at startAlpha, for example 0.6, until a download completes.
		currentAlpha = startAlpha;

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.SQUARE);
		progressPaint.setColor(progressColor);
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(bgColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerX = getMeasuredWidth() / 2;
		int centerY = getMeasuredHeight() / 2;
		canvas.drawCircle(centerX, centerY, radius, bgPaint);
		if (arcRect == null) {
			arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		}
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// Set before super.onDraw so the image is drawn with the current alpha.
			drawable.setAlpha((int) (255.0f * currentAlpha));
		}
		super.onDraw(canvas);
		if (isSelected()) {
			progressPaint.setAlpha(255);
			// A start angle of -90 begins at the top of the circle.
			canvas.drawArc(arcRect, -90, 360f, false, progressPaint);
		} else {
			// A negative sweep draws counterclockwise from the top: progress 25 of max 100 gives
			// -90 degrees, a quarter ring ending at nine o'clock.
			float curAngle = 360f * (-1f * progress / max);
			progressPaint.setAlpha((int) (255 * this.alpha));
			canvas.drawArc(arcRect, -90, curAngle, false, progressPaint);
		}
	}

	/**
	 * 设置最大进度，刷新界面调用postInvalidate()能在非UI线程刷新
	 *
	 * @param max 最大进度
	 */
	public void setMax(float max) {
		this.max = max;
	}

	public void setProgress(float progress) {
		if (progress > max) {
			progress = max;
		}
		if (progress < 0) {
			progress = 0;
		}
		// Each update shows the ring fully opaque again.
		this.alpha = 1.0f;
		this.progress = progress;
		// isDownload makes the animation start only once; clearing it with setIsDownload(false)
		// mid-animation cancels it and restores startAlpha.
		if (!isDownload && this.progress == max) {
			isDownload = true;
			final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
			animator.setDuration(500);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					alpha = (float) animation.getAnimatedValue();
					float fraction = animation.getAnimatedFraction();
					// For example, startAlpha 0.6, endAlpha 1.0 and fraction 0.5 give 0.8.
					currentAlpha = startAlpha + fraction * (endAlpha - startAlpha);
					if (!isDownload) {
						currentAlpha = startAlpha;
						animation.cancel();
					}
					postInvalidate();
					// On the last frame the listener is removed and alpha is reset to 1.
					if (alpha == 0f) {
						animator.removeUpdateListener(this);
						alpha = 1.0f;
					}
				}
			});
			animator.start();
		}
		// postInvalidate lets this be called off the UI thread.
		postInvalidate();
	}

	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
		// Jumps the image alpha without animation; invalidate must be called on the UI thread.
		currentAlpha = isDownload ? endAlpha : startAlpha;
		invalidate();
	}
}
