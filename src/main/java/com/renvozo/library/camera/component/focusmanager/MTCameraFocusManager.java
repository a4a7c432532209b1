/*
 * Turns preview-start, face and touch events into focus and metering areas for the camera. A
 * priority and a timed lock keep a touch from being overridden at once. Each source works out a
 * view-space centre and size and calls autoFocus2. autoFocus2 checks that the component is
 * enabled, the camera is previewing and the priority or lock allows the request, then maps the
 * rectangle into the camera's -1000..1000 area space and passes the focus and metering lists to
 * the camera. A touch locks focus for a set time, and a message on the main-looper handler clears
 * the lock. Shaking suspends face-driven focus; the shake detector runs between container attach
 * and pause.
 */
package com.renvozo.library.camera.component.focusmanager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BaseSensorListener;
import unnamed.CameraComponent;
import unnamed.CameraContainer;
import unnamed.CameraLog;
import unnamed.FaceDetectionManager;
import unnamed.ShakeDetector;

/**
 * Priorities passed to autoFocus2 are 1 for preview start, 2 for face lost, 3 for face and 4 for
 * touch; while focus is locked only an equal or higher priority gets through.
 */
public class MTCameraFocusManager extends CameraComponent implements Handler.Callback, ShakeDetector.ShakeListener {

	/**
	 * 对焦、测光的模式。
	 */
	public enum Action {
		/**
		 * NONE turns a source off; the other values choose which of the focus and metering area
		 * lists autoFocus2 fills, and FOCUS_AND_METERING fills both.
		 */
		NONE,
		FOCUS_ONLY,
		METERING_ONLY,
		FOCUS_AND_METERING
	}

	/**
	 * 对焦操作事件回调。
	 */
	public interface FocusView {
		/**
		 * 开始对焦时回调
		 * @param focusRect 实际对焦区域的窗口区域
		 */
		void onFocusStart(Rect focusRect);

		/**
		 * 对焦成功之后回调
		 * @param focusRect 实际对焦区域的窗口区域
		 */
		void onFocusSuccess(Rect focusRect);
		/**
		 * Gets the same focusArea window rectangle as the other callbacks; onFocusCanceled gets no
		 * rectangle.
		 */
		void onFocusFailed(Rect focusRect);
		void onFocusCanceled();
	}

	/**
	 * 对焦、测光管理组件的构造者。
	 * 对焦、测光的模式只能通过Builder设置（参考{@link #setComponentId(int)}）
	 */
	public static class Builder {
		/**
		 * initLayout looks up this view id and casts the result to FocusView, so a view with this
		 * id that does not implement FocusView throws ClassCastException there.
		 */
		private int componentId;

		private Action previewAction = Action.NONE;
		private boolean previewShowFocusView = true;

		private Action faceAction = Action.NONE;
		private boolean faceShowFocusView = false;

		private Action touchAction = Action.FOCUS_AND_METERING;
		private boolean touchShowFocusView = true;

		private long touchLockDuration = DEFAULT_TOUCH_LOCK_DURATION;
		private long faceLockDuration = DEFAULT_FACE_LOCK_DURATION;

		/**
		 * Size in view pixels of the touch, preview-start and face-lost regions, and of the window
		 * rectangle given to FocusView.
		 */
		private int focusWidth;
		private int focusHeight;

		/**
		 * Builder构造函数。
		 * @param focusWidth 对焦、测光区域的宽度
		 * @param focusHeight 对焦、测光区域的高度
		 */
		public Builder(int focusWidth, int focusHeight) {
			this.focusWidth = focusWidth;
			this.focusHeight = focusHeight;
		}

		/**
		 * 构造对焦、测光管理组件。
		 * @return 返回构造好的MTCameraFocusManager组件。
		 */
		public MTCameraFocusManager build() {
			return new MTCameraFocusManager(this);
		}

		/**
		 * 设置对焦视图对应的view id。
		 * @param componentId 传入Android中代表对应视图的id。
		 * @return 返回当前Builder，用于链式调用。
		 */
		public Builder setComponentId(int componentId) {
			this.componentId = componentId;
			return this;
		}

		/**
		 * 设置预览对焦相关的参数。
		 * @param action 对焦的模式，参考{@link MTCameraFocusManager.Action}
		 * @param showFocusView 是否展示对焦动画，true展示false不展示。
		 * @return 返回当前Builder，用于链式调用。
		 */
		public Builder setPreviewFocus(Action action, boolean showFocusView) {
			previewAction = action;
			previewShowFocusView = showFocusView;
			return this;
		}

		/**
		 * 设置触摸屏幕进行对焦的相关参数。
		 * @param action 对焦的模式，参考{@link MTCameraFocusManager.Action}
		 * @param showFocusView 是否展示对焦动画，true展示false不展示。
		 * @return 返回当前Builder，用于链式调用。
		 */
		public Builder setTouchFocus(Action action, boolean showFocusView) {
			touchAction = action;
			touchShowFocusView = showFocusView;
			return this;
		}

	}

	private static final String TAG = "MTCameraFocusManager";
	private static final long DEFAULT_TOUCH_LOCK_DURATION = 3000;
	private static final long DEFAULT_FACE_LOCK_DURATION = 3000;
	/**
	 * Message code that the lock timer posts to this component's own handler; handleMessage reacts
	 * only to this value.
	 */
	private static final int FOCUS_END = 0x5B80;

	private boolean enabled = true;

	/**
	 * Set by lockFocus after an accepted touch; while true, autoFocus2 rejects requests whose
	 * priority is below currentPriority.
	 */
	private final AtomicBoolean focusLocked = new AtomicBoolean(false);
	private FocusView focusView;
	private BaseSensorListener focusLifecycle;

	/**
	 * previewRect gives the offset from view to preview coordinates and the size used by the area
	 * matrix; displayRect gives the centre for preview-start and face-lost focus.
	 */
	private final Rect previewRect = new Rect();
	private final Rect displayRect = new Rect();
	/**
	 * Window rectangle passed to FocusView callbacks; autoFocus2 updates it only when the request
	 * shows the focus view.
	 */
	private final Rect focusArea = new Rect();

	/**
	 * Toggled by the shake callbacks; while true, face and face-lost focus are skipped.
	 */
	private boolean suspended;
	/**
	 * Priority of the last accepted request. It starts at 0, so the first request always passes,
	 * and it is not reset when the lock expires.
	 */
	private int currentPriority = 0;

	// Preview params.
	private Action previewAction = Action.NONE;
	private boolean previewShowFocusView = true;
	private boolean autoFocusOnPreview = true;

	// Face params.
	private Action faceAction = Action.NONE;
	private boolean faceShowFocusView = false;
	/**
	 * Last face focused on, in view coordinates; while it is empty the next detected face is
	 * always focused.
	 */
	private final Rect faceRect = new Rect();

	// Touch params.
	private Action touchAction = Action.FOCUS_AND_METERING;
	private boolean touchShowFocusView = true;
	private boolean touchEnabled = true;
	private long touchLockDuration = DEFAULT_TOUCH_LOCK_DURATION;

	// Focus params.
	private long faceLockDuration = DEFAULT_FACE_LOCK_DURATION;
	private int focusWidth;
	private int focusHeight;

	// The following fields are for internal usages.
	private boolean showFocusView;
	private boolean focusInProgress;
	private boolean focusSucceeded;
	private final PointF focusPoint = new PointF(0, 0);

	/**
	 * Shared by face and face-lost focus so that both are throttled by faceLockDuration from the
	 * same timestamp.
	 */
	private long lastFaceFocusTime;
	private int componentId;
	private final Handler handler = new Handler(Looper.getMainLooper(), this);

	private MTCameraFocusManager(Builder builder) {
		componentId = builder.componentId;
		focusWidth = builder.focusWidth;
		focusHeight = builder.focusHeight;

		previewAction = builder.previewAction;
		previewShowFocusView = builder.previewShowFocusView;

		faceAction = builder.faceAction;
		faceShowFocusView = builder.faceShowFocusView;

		touchAction = builder.touchAction;
		touchShowFocusView = builder.touchShowFocusView;

		touchLockDuration = builder.touchLockDuration;
		faceLockDuration = builder.faceLockDuration;
	}

	@Override
	public synchronized boolean handleMessage(Message msg) {
		if (msg.what == FOCUS_END) {
			unlockFocus();
		}
		return false;
	}

	@Override
	protected void setContainer(CameraContainer container, Bundle savedInstanceState) {
		super.setContainer(container, savedInstanceState);

		// Prepare face detection style focus.
		if (faceAction != Action.NONE) {
			FaceDetectionManager faceDetector = findComponent(FaceDetectionManager.class);
			if (faceDetector == null) {
				throw new RuntimeException("You must add MTFaceDetectionManager component to camera.");
			}

			faceDetector.addFaceListener(new FaceDetectionManager.FaceDetectionListener() {

				private boolean hasFaces = false;

				@Override
				public boolean wantsFaces() {
					return faceAction != Action.NONE;
				}

				@Override
				public void onFaceDetected(FaceData faceData, List<Rect> faceRects, byte[] data, int width, int height, int rotation, MTCamera.Facing facing) {
					// This local shadows the field; the field remembers whether the previous frame
					// had faces, so face lost is reported once per change from faces to none.
					boolean hasFaces = faceRects != null && !faceRects.isEmpty();
					// If there are faces detected, focus on them.
					if (hasFaces) {
						this.hasFaces = true;
						focusOnFaces(faceRects);
						return;
					}
					// If there are no faces and previously there exist faces,
					// then it is face lost.
					if (this.hasFaces) {
						this.hasFaces = false;
						focusOnFaceLost();
					}
				}

			});

			// The shake detector exists only when face focus is on, and the attach and pause hooks
			// start and stop it.
			focusLifecycle = new ShakeDetector(getContext(), this);
		}
	}

	@Override
	protected void initLayout(CameraContainer container, MTCameraLayout layout, Bundle savedInstanceState) {
		super.initLayout(container, layout, savedInstanceState);
		// Try to find focus view.
		focusView = (FocusView) container.findView(componentId);
	}

	@Override
	protected void onCameraPaused(MTCamera camera) {
		super.onCameraPaused(camera);
		if (focusView != null && showFocusView) {
			CameraLog.logDebug(TAG, "Callback FocusView.onAutoFocusStart()");
			focusInProgress = true;
			focusView.onFocusStart(focusArea);
		}
	}

	@Override
	protected void onCameraSwitched(MTCamera camera) {
		super.onCameraSwitched(camera);
		focusSucceeded = true;
		if (focusView != null && showFocusView) {
			CameraLog.logDebug(TAG, "Callback FocusView.onAutoFocusSuccess()");
			focusView.onFocusSuccess(focusArea);
		}
	}

	@Override
	protected void onCameraReady(MTCamera camera) {
		super.onCameraReady(camera);
		focusSucceeded = false;
		if (focusView != null && showFocusView) {
			CameraLog.logDebug(TAG, "Callback FocusView.onAutoFocusFailed()");
			focusView.onFocusFailed(focusArea);
		}
	}

	@Override
	protected void onCameraRestarted(MTCamera camera) {
		super.onCameraRestarted(camera);
		// Sends the cancel callback when the view is shown or a start was reported, and clears
		// focusInProgress so one start leads to one cancel.
		if (focusView != null && (showFocusView || focusInProgress)) {
			focusInProgress = false;
			CameraLog.logDebug(TAG, "Callback FocusView.onAutoFocusCanceled()");
			focusView.onFocusCanceled();
		}
	}

	@Override
	protected void onPreviewRectChanged(Rect rect, Rect otherRect) {
		super.onPreviewRectChanged(rect, otherRect);
		previewRect.set(rect);
	}

	@Override
	protected void onSurfaceRectChanged(Rect rect, Rect otherRect) {
		super.onSurfaceRectChanged(rect, otherRect);
		displayRect.set(rect);
	}

	/**
	 * Removing any pending FOCUS_END first restarts the timer, so a second touch 1000 ms into a
	 * 3000 ms lock pushes the unlock to 3000 ms after the new touch.
	 */
	private synchronized void lockFocus(long duration) {
		CameraLog.logDebug(TAG, "Lock focus: " + duration);
		focusLocked.set(true);
		handler.removeMessages(FOCUS_END);
		handler.sendEmptyMessageDelayed(FOCUS_END, duration);
	}

	private synchronized void unlockFocus() {
		// currentPriority stays as it was; once the lock is cleared, autoFocus2 accepts any
		// priority again.
		if (focusLocked.get()) {
			CameraLog.logDebug(TAG, "Unlock focus.");
			focusLocked.set(false);
		}
	}

	public boolean isFocusSucceeded() {
		return focusSucceeded;
	}

	private void focusOnFaces(List<Rect> faces) {
		if (faceAction == Action.NONE) {
			// 未开启人脸对焦
			return;
		} else if (suspended) {
			// 设备晃动期间不对焦
			return;
		}

		// Only the first rectangle is used; the listener calls this only with a non-empty list.
		final Rect face = faces.get(0);
		int deltaX = Math.abs(face.left - faceRect.left);
		int deltaY = Math.abs(face.top - faceRect.top);
		final long now = System.currentTimeMillis();

		// A face counts as moved when either edge shifts by more than half the previous face size,
		// e.g. a previous face at left 100 and 200 wide, now at left 250: the delta of 150 is more
		// than 100.
		boolean move = deltaX > faceRect.width() * 0.5f
				|| deltaY > faceRect.height() * 0.5f;

		boolean faceRectEmpty = faceRect.isEmpty();
		boolean isLockFocusTimeTimeout = (now - lastFaceFocusTime > faceLockDuration);
		// 当前已是人脸对焦时, 防止人脸对焦跳动明显,
		// 只有人脸移动较大且锁定时间已过、之前没有人脸、或锁定时间已过且上次对焦失败时才重新对焦
		if (currentPriority == 3) {
			if (!((move && isLockFocusTimeTimeout)
					|| faceRectEmpty
					|| (isLockFocusTimeTimeout && !isFocusSucceeded()))) {
				return;
			}
		}

		// faceRect and lastFaceFocusTime are updated even when autoFocus2 declines, so a rejected
		// face still restarts the throttle window.
		post(new Runnable() {
			@Override
			public void run() {
				int viewX = face.centerX();
				int viewY = face.centerY();
				// If on composite FOCUS mode, focus and meter on face.
				boolean setFocusArea = (faceAction == Action.FOCUS_ONLY
						|| faceAction == Action.FOCUS_AND_METERING);
				boolean setMeteringArea = (faceAction == Action.METERING_ONLY
						|| faceAction == Action.FOCUS_AND_METERING);
				// Half the face size is passed and autoFocus2 halves it again, so a 400x300 face
				// gives a 200x150 focus rectangle and a 300x225 metering rectangle.
				if (autoFocus2(
						3,
						viewX, viewY,
						face.width() / 2, face.height() / 2,
						setFocusArea, setMeteringArea, faceShowFocusView)) {
					CameraLog.logDebug(TAG, "Try to focus on face detected.");
				}
				faceRect.set(face);
				lastFaceFocusTime = now;
			}
		});
	}

	private void focusOnFaceLost() {
		post(new Runnable() {
			@Override
			public void run() {
				// Clearing faceRect before the checks means the next detected face is focused even
				// if this face-lost focus is skipped.
				faceRect.setEmpty();
				CameraLog.logDebug(TAG, "Try to focus on face lost.");
				// 设备晃动期间不对焦
				if (suspended)
					return;
				int viewX = displayRect.centerX();
				int viewY = displayRect.centerY();
				long now = System.currentTimeMillis();
				// Throttle: face-lost focus waits until faceLockDuration, 3000 ms by default, has
				// passed since the last face focus.
				if (!(now - lastFaceFocusTime > faceLockDuration)) {
					return;
				}
				CameraLog.logDebug(TAG, "Try to focus on face lost.");
				lastFaceFocusTime = now;
				// 人脸消失后对焦在画面中心, 不设置对焦、测光区域
				autoFocus2(2,
						viewX, viewY, focusWidth, focusHeight,
						false, false, false);
			}
		});
	}

	@Override
	protected void onGestureEnd(MotionEvent e1, MotionEvent e2, boolean focusByGesture) {
		super.onGestureEnd(e1, e2, focusByGesture);
		// Touch focus needs the touch action set, touch enabled and the gesture marked as a focus
		// gesture.
		if (touchAction == Action.NONE || !touchEnabled || ! focusByGesture) {
			return;
		}
		// For touch focus: one shot.
		int viewX = (int)e1.getX();
		int viewY = (int)e1.getY();
		// If on composite FOCUS mode, focus and meter on touch point.
		boolean setFocusArea = (
				touchAction == Action.FOCUS_ONLY
						|| touchAction == Action.FOCUS_AND_METERING);
		boolean setMeteringArea = (
				touchAction == Action.METERING_ONLY
						|| touchAction == Action.FOCUS_AND_METERING);
		CameraLog.logDebug(TAG, "Try to focus on touch.");
		if (autoFocus2(4,
				viewX, viewY, focusWidth, focusHeight,
				setFocusArea, setMeteringArea, touchShowFocusView)) {
			// The lock is set only when autoFocus2 accepted the request, so a rejected touch never
			// extends an existing lock.
			lockFocus(touchLockDuration);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Auto focus on preview started.
		if (previewAction != Action.NONE && autoFocusOnPreview) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int viewX = displayRect.centerX();
					int viewY = displayRect.centerY(); // 预览开始时，对焦点一定是在中间
					boolean setFocusArea = (previewAction == Action.FOCUS_ONLY
							|| previewAction == Action.FOCUS_AND_METERING);
					boolean setMeteringArea = (previewAction == Action.METERING_ONLY
							|| previewAction == Action.FOCUS_AND_METERING);
					if (autoFocus2(1, viewX, viewY,
							focusWidth, focusHeight, setFocusArea, setMeteringArea, previewShowFocusView)) {
						CameraLog.logDebug(TAG, "Try to focus on preview ready.");
					}
				}
			}, getFocusDelay());
		}
	}

	private int getFocusDelay() {
		// Two listed board and manufacturer pairs get a 300 ms delay before this focus; every
		// other device runs it with no delay.
		if (("msm8994".equalsIgnoreCase(Build.BOARD) && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
				|| ("msm8916".equalsIgnoreCase(Build.BOARD) && "motorola".equalsIgnoreCase(Build.MANUFACTURER))) {
			return 300;
		}
		return 0;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private void updateFocusArea(int viewX, int viewY) {
		// Example: focusWidth 200 and focusHeight 100 at view point (500, 800) give the rectangle
		// 400, 750, 600, 850.
		int halfWidth = focusWidth / 2;
		int halfHeight = focusHeight / 2;
		focusArea.left = viewX - halfWidth;
		focusArea.top = viewY - halfHeight;
		focusArea.right = viewX + halfWidth;
		focusArea.bottom = viewY + halfHeight;
	}

	private void updateFocusPoint(int viewX, int viewY) {
		// Map to preview point.
		float relativeX = viewX - displayRect.left;
		float relativeY = viewY - displayRect.top;
		float[] point = new float[] {
				relativeX / displayRect.width(),
				relativeY / displayRect.height()
		};
		int rotation = getRotation();
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation, .5f, .5f);
		matrix.mapPoints(point);
		focusPoint.set(point[0], point[1]);
	}

	/**
	 * 按优先级在视图坐标处设置对焦、测光区域。
	 * @return 是否发起了对焦
	 */
	protected synchronized boolean autoFocus2(int priority,
											  int viewX, int viewY,
											  int width, int height,
											  boolean setFocusArea, boolean setMeteringArea,
											  boolean showFocusView) {
		MTCamera.CameraInfo cameraInfo = this.getCameraData();
		MTCamera camera = this.getCamera();
		// Accepts the request only when camera info exists, the component is enabled, the camera
		// is previewing, and the request either has a priority at least currentPriority or focus
		// is not locked.
		if(cameraInfo != null && this.enabled && camera.isPreviewing() && (priority >= this.currentPriority || !this.focusLocked.get())) {
			CameraLog.logDebug("MTCameraFocusManager", "autoFocus() called with: priority = [" + priority + "]" +
					", viewX = [" + viewX + "], viewY = [" + viewY + "], " +
					"width = [" + width + "], height = [" + height + "], " +
					"setFocusArea = [" + setFocusArea + "], setMeteringArea = ["
					+ setMeteringArea + "], showFocusView = [" + showFocusView + "]");
			// Any earlier lock is cleared here; only the touch path locks again after this
			// returns.
			this.unlockFocus();
			this.currentPriority = priority;
			boolean shouldShow;
			if(showFocusView) {
				shouldShow = true;
				this.updateFocusArea(viewX, viewY);
			} else {
				shouldShow = false;
			}

			this.showFocusView = shouldShow;
			// Converts view coordinates to preview-relative pixels before mapping into camera area
			// space.
			int previewX = viewX - this.previewRect.left;
			int previewY = viewY - this.previewRect.top;
			this.updateFocusPoint(viewX, viewY);
			// width and height are full sizes: focusWidth 200 gives halfWidth 100, so the focus
			// rectangle spans previewX ±100.
			int halfWidth = width / 2;
			int halfHeight = height / 2;
			RectF focusRectF = new RectF();
			focusRectF.left = (float)(previewX - halfWidth);
			focusRectF.top = (float)(previewY - halfHeight);
			focusRectF.right = (float)(previewX + halfWidth);
			focusRectF.bottom = (float)(previewY + halfHeight);
			RectF meteringRectF = new RectF();
			float previewXf = (float)previewX;
			// The metering rectangle is 1.5 times the focus rectangle on each axis, e.g. halfWidth
			// 100 gives a 300-pixel-wide metering region.
			meteringRectF.left = previewXf - (float)halfWidth * 1.5F;
			float previewYf = (float)previewY;
			meteringRectF.top = previewYf - (float)halfHeight * 1.5F;
			meteringRectF.right = previewXf + (float)halfWidth * 1.5F;
			meteringRectF.bottom = previewYf + (float)halfHeight * 1.5F;
			Rect focusRect = new Rect();
			Rect meteringRect = new Rect();
			// The matrix maps preview pixels into camera area units, taking into account
			// front-camera mirroring and display orientation.
			Matrix matrix = this.createFocusMatrix(cameraInfo.getFacing() == MTCamera.Facing.FRONT, cameraInfo.getDisplayOrientation(), this.previewRect.width(), this.previewRect.height());
			matrix.mapRect(focusRectF);
			matrix.mapRect(meteringRectF);
			meteringRectF.round(meteringRect);
			focusRectF.round(focusRect);
			// Camera area coordinates range from -1000 to 1000.
			Rect bounds = new Rect(-1000, -1000, 1000, 1000);
			int offsetX = 0;
			int offsetY = 0;
			if(focusRect.left < bounds.left) {
				offsetX = bounds.left - focusRect.left;
			} else if(focusRect.right > bounds.right) {
				offsetX = bounds.right - focusRect.right;
			}

			if(focusRect.top < bounds.top) {
				offsetY = bounds.top - focusRect.top;
			} else if(focusRect.bottom > bounds.bottom) {
				offsetY = bounds.bottom - focusRect.bottom;
			}

			focusRect.offset(offsetX, offsetY);
			if(meteringRect.left < bounds.left) {
				offsetX = bounds.left - meteringRect.left;
			} else if(meteringRect.right > bounds.right) {
				offsetX = bounds.right - meteringRect.right;
			}

			if(meteringRect.top < bounds.top) {
				offsetY = bounds.top - meteringRect.top;
			} else if(meteringRect.bottom > bounds.bottom) {
				offsetY = bounds.bottom - meteringRect.bottom;
			}

			meteringRect.offset(offsetX, offsetY);
			// A list stays null when its area was not requested, as in face-lost focus, which sets
			// neither.
			List<MTCamera.Area> focusAreas = null;
			if(setFocusArea) {
				focusAreas = new ArrayList<>();
				focusAreas.add(new MTCamera.Area(1, focusRect));
			}

			List<MTCamera.Area> meteringAreas = null;
			if(setMeteringArea) {
				meteringAreas = new ArrayList<>();
				meteringAreas.add(new MTCamera.Area(1, meteringRect));
			}

			// Both lists, each holding one rectangle of weight 1 or null, are handed to the
			// camera; reaching here counts as a started focus.
			camera.onPreviewSizesChanged(focusAreas, meteringAreas);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the camera-area-to-preview mapping (mirror, rotate, scale by size/2000, move to the
	 * centre) and returns its inverse. With a 1080x1440 preview, no mirror and rotation 0, the
	 * preview point (540, 720) maps to (0, 0) and (1080, 1440) maps to (1000, 1000).
	 */
	private Matrix createFocusMatrix(boolean mirrored, int rotation, int previewWidth, int previewHeight) {
		Matrix matrix = new Matrix();
		Matrix inverted = new Matrix();
		float scaleX;
		if(mirrored) {
			scaleX = -1.0F;
		} else {
			scaleX = 1.0F;
		}

		matrix.setScale(scaleX, 1.0F);
		matrix.postRotate((float)rotation);
		matrix.postScale((float)previewWidth / 2000.0F, (float)previewHeight / 2000.0F);
		matrix.postTranslate((float)previewWidth / 2.0F, (float)previewHeight / 2.0F);
		matrix.invert(inverted);
		return inverted;
	}

	@Override
	public void onShakeStart() {
		// Set from the shake detector, which runs only when face focus is configured.
		suspended = true;
	}

	@Override
	public void onShakeStop() {
		suspended = false;
	}

	@Override
	protected void onContainerAttached(CameraContainer container) {
		super.onContainerAttached(container);
		// focusLifecycle is non-null only when setContainer created the shake detector for face
		// focus.
		if (focusLifecycle != null) {
			focusLifecycle.start();
		}
	}

	@Override
	protected void onContainerPaused(CameraContainer container) {
		super.onContainerPaused(container);
		// Stopping on pause pairs with the start on attach, so shake events arrive only while the
		// container is active.
		if (focusLifecycle != null) {
			focusLifecycle.stop();
		}
	}
}
