/*
 * Runs face detection on preview frames and delivers the results. Attached to a container, it
 * registers itself as the face detector of the required MTCameraPreviewManager. detectFaces runs
 * the tracker on one frame, and onFaceData dispatches a result. Detection converts the display
 * rotation, which is kept in step with device rotation and camera facing, into an EXIF orientation
 * code for the tracker, and reuses one FaceData object across frames. Dispatch rewrites the face
 * rectangles from detection coordinates into preview coordinates, passes them to an optional
 * rectangle view, then calls each registered listener in the order it was added.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.renvozo.core.facedetect.MTFaceTracker;
import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraException;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸检测管理器
 */
public class FaceDetectionManager extends CameraComponent implements MTCameraPreviewManager.FaceDetector {

    /**
     * Static, so all instances share it. After the first successful init the tracker is not
     * initialised again, and a failed init is retried on the next detection.
     */
    private static boolean needsInit = true;

    private final Rect previewRect = new Rect();
    /**
     * addFaceListener keeps this list free of null and duplicates; listeners are notified in
     * insertion order.
     */
    private final List<FaceDetectionListener> listeners = new ArrayList<>(10);
    private final MTFaceTracker tracker;
    /**
     * Stays -1 unless setMaxFaces changes it, because the Builder has no setter for it. It is
     * passed to the tracker before every detection.
     */
    private int maxFaces = -1;
    /**
     * Used in initLayout as the id of the view that receives face rectangles.
     */
    private int detectMode;

    /**
     * The same object is filled by each detection and returned both here and from getFaceData, so
     * a caller holding it sees later frames' results.
     */
    private FaceData faceData;
    private FaceRectListener rectListener;
    /**
     * Degrees in 0..359, computed by updateDisplayRotation; it stays 0 until camera info is
     * available.
     */
    private int displayRotation;
    //映射人脸框时复用的临时矩形
    private RectF faceRect;
    /**
     * Reused by mapRectsToPreview and reset before each use, so no matrix is allocated per frame.
     */
    private Matrix transform;

    /**
     * Private, so instances come only from Builder.build.
     */
    private FaceDetectionManager(Builder builder) {
        tracker = MTFaceTracker.instance();
        maxFaces = builder.maxFaces;
        detectMode = builder.mode;
    }

    @Override
    protected void setContainer(CameraContainer container, Bundle savedInstanceState) {
        super.setContainer(container, savedInstanceState);
        MTCameraPreviewManager previewManager = findComponent(MTCameraPreviewManager.class);
        // Without the preview manager this throws MTCameraException; with it, this object becomes
        // the manager's face detector.
        if (previewManager != null) {
            previewManager.setFaceDetector(this);
        } else {
            throw new MTCameraException("You must add MTCameraPreviewManager into MTCamera.");
        }
    }

    @Override
    protected void initLayout(CameraContainer container, MTCameraLayout layout, Bundle savedInstanceState) {
        super.initLayout(container, layout, savedInstanceState);
        // The cast requires the view with that id to implement FaceRectListener; a view of any
        // other type throws ClassCastException. A null result leaves rectListener null and
        // disables rectangle delivery.
        rectListener = (FaceRectListener) container.findView(detectMode);
    }

    @Override
    protected void onPreviewRectChanged(Rect previewRect, Rect screenPreviewRect) {
        super.onPreviewRectChanged(previewRect, screenPreviewRect);
        // Rect.set copies the values, so later changes to the caller's Rect do not affect the
        // stored copy used for scaling.
        this.previewRect.set(previewRect);
    }

    @Override
    protected void onCameraPrepared(MTCamera camera) {
        super.onCameraPrepared(camera);
        // Recomputed here and on rotation changes, because updateDisplayRotation does nothing
        // while getCameraData returns null.
        updateDisplayRotation();
    }

    @Override
    protected void onCameraReleased(MTCamera camera) {
        super.onCameraReleased(camera);
        tracker.faceDetect_StopTracking();
    }

    @Override
    protected void setRotation(int rotation) {
        super.setRotation(rotation);
        updateDisplayRotation();
    }

    private void updateDisplayRotation() {
        //得到手机旋转的角度
        int rotation = getRotation();
        MTCamera.CameraInfo cameraData = getCameraData();
        if (cameraData != null) {
            int sensorOrientation = cameraData.getOrientation();
            // The device rotation is mirrored first, swapping 90 and 270, before it is combined
            // with the sensor orientation.
            switch (rotation) {
                case 90:
                    rotation = 270;
                    break;
                case 270:
                    rotation = 90;
                    break;
                default:
                    break;
            }
            if (cameraData.getFacing() == MTCamera.Facing.FRONT) {
                // Front camera example: sensor 270 and device rotation 90 becomes 270, then (270 +
                // 270) % 360 = 180, and (360 - 180) % 360 = 180.
                displayRotation = (sensorOrientation + rotation) % 360;
                displayRotation = (360 - displayRotation) % 360;

            } else {
                // Back camera example: sensor 90 and device rotation 0 gives (90 - 0 + 360) % 360
                // = 90. Adding 360 keeps the result non-negative before the modulo.
                displayRotation = (sensorOrientation - rotation + 360) % 360;
            }
        }
    }

    /**
     * 添加人脸数据更新回调接口
     *
     * @param listener 需要添加的回调接口，不能为null
     */
    public boolean addFaceListener(FaceDetectionListener listener) {
        // Short-circuits, so null or an already added listener returns false, and add runs only
        // when both checks pass.
        return listener != null && !listeners.contains(listener) && listeners.add(listener);
    }

    /**
     * 设置需要检测的最大人脸数目
     *
     * @param maxFaces 人脸数目
     */
    public void setMaxFaces(int maxFaces) {
        this.maxFaces = maxFaces;
    }

    /**
     * 获取人脸检测配置
     *
     * @return 配置项
     */
    public MTFaceTracker.Config getConfig() {
        return tracker.getConfig();
    }

    /**
     * 更新人脸检测配置
     */
    public void flushConfig() {
        tracker.flushConfig();
    }

    /**
     * 设置是否支持性别检测功能
     *
     * @param enabled true表示开启，false表示关闭
     */
    public void setGenderEnabled(boolean enabled) {
        // Writes the flag into the tracker's config object, then pushes the config with
        // flushConfig.
        getConfig().gender_enable = enabled;
        flushConfig();
    }

    //是否有需要人脸数据的接收者
    @Override
    public boolean isTracking() {
        // True when a rectangle view was found. Otherwise it is true only if some listener's
        // wantsFaces returns true, and an empty list gives false.
        if (rectListener != null) {
            return true;
        }
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i).wantsFaces()) {
                    return true;
                }
            }
        }
        return false;
    }

    //最近一次检测得到的人脸数据
    @Override
    public FaceData getFaceData() {
        return faceData;
    }

    //对一帧数据进行人脸检测
    @Override
    public FaceData detectFaces(byte[] data, int width, int height, float scaleFactor) {
        return detectFaceData(data, width, height, scaleFactor);
    }

    //分发人脸检测结果
    @Override
    public void onFaceData(FaceData faceData, byte[] frameData, int width, int height, int orientation, MTCamera.Facing facing) {
        dispatchFaces(faceData, frameData, width, height, orientation, facing);
    }

    private FaceData detectFaceData(byte[] data, int width, int height, float scaleFactor) {
        // Init is attempted on every call until it succeeds once. After a failure detection still
        // proceeds on this frame.
        if (needsInit) {
            if (tracker.faceDetect_init(getContext())) {
                CameraLog.logDebug("MTFaceDetectionManager", "Init MTFaceTracker.");
                needsInit = false;
            } else {
                needsInit = true;
                CameraLog.logError("MTFaceDetectionManager", "Failed to init MTFaceTracker.");
            }
        }
        MTCamera.CameraInfo cameraData = getCameraData();
        FaceData faceData = null;
        // With no camera info, no detection runs and null is returned, leaving the cached faceData
        // field untouched.
        if (cameraData != null) {
            // Maps the display rotation to an EXIF orientation code. The back camera uses 1, 6, 3
            // and 8 for 0, 90, 180 and 270. The front camera uses the mirrored codes 2, 7, 4 and
            // 5. Any other value keeps 1.
            int orient = displayRotation % 360;
            int faceExif = 1;
            boolean isCameraBack = cameraData.getFacing() == MTCamera.Facing.BACK;
            if (isCameraBack) {
                switch (orient) {
                    case 270:
                        faceExif = 8;
                        break;
                    case 180:
                        faceExif = 3;
                        break;
                    case 90:
                        faceExif = 6;
                        break;
                    default:
                        break;
                }
            } else {
                switch (orient) {
                    case 270:
                        faceExif = 5;
                        break;
                    case 180:
                        faceExif = 4;
                        break;
                    case 90:
                        faceExif = 7;
                        break;
                    case 0:
                        faceExif = 2;
                        break;
                }
            }
            // Created lazily once, then reused for every later frame.
            if (this.faceData == null) {
                this.faceData = new FaceData();
            }
            // Set on every frame, so a setMaxFaces call takes effect on the next detection.
            tracker.faceDetect_setMaxFaceCount(maxFaces);
            tracker.faceDetect_detect(data, width, height, 3, width, faceExif, this.faceData);
            // The result is adjusted by the same EXIF code and then scaled by scaleFactor before
            // it is returned.
            MTFaceUtils.rotateFaceDataByExifOrientation(this.faceData, faceExif);
            MTFaceUtils.scaleFaceData(this.faceData, scaleFactor);
            faceData = this.faceData;
        }
        return faceData;
    }

    private void dispatchFaces(FaceData faceData, byte[] data, int width, int height,
                               int orientation, MTCamera.Facing facing) {
        if (faceData != null) {
            int count = faceData.getFaceCount();
            ArrayList<Rect> rects = faceData.getFaceRectList();
            // For 0 and 180 the detect width and height are passed as they are. For 90 and 270
            // they are swapped, because mapRectsToPreview rotates the frame on its side. Example:
            // a 640x480 detection at 90 is mapped as 480 wide and 640 high.
            int rotation = getRotation();
            switch (rotation) {
                case 0:
                case 180:
                    mapRectsToPreview(rects, faceData.getDetectHeight(), faceData.getDetectWidth());
                    break;
                default:
                    mapRectsToPreview(rects, faceData.getDetectWidth(), faceData.getDetectHeight());
                    break;
            }
            // The rectangle view gets null rather than an empty list when no faces were found.
            if (rectListener != null) {
                if (count == 0) {
                    rectListener.onFaceRectsChanged(null);
                } else {
                    rectListener.onFaceRectsChanged(rects);
                }
            }
            // Listeners get the rects even when the count is 0, and by now the rects have been
            // rewritten into preview coordinates.
            notifyFaceListeners(faceData, rects, data, width, height, orientation, facing);
        } else {
            // A null result still notifies every listener, with null face data and rects but the
            // frame itself.
            notifyFaceListeners(null, null, data, width, height, orientation, facing);
        }
    }

    /**
     * 回调所有FaceDetectionListener接口
     *
     * @param faceData  人脸数据，可能为null
     * @param rects     脸框数组，可能为null
     * @param data      帧数据
     * @param width     数据宽
     * @param height    数据高
     * @param orientation 图片方向
     * @param facing 摄像头方向
     */
    protected void notifyFaceListeners(FaceData faceData, List<Rect> rects,
                                       byte[] data, int width, int height, int orientation, MTCamera.Facing facing) {
        // Uses an index loop over the live list, in insertion order.
        for (int i = 0; i < listeners.size(); i++) {
            FaceDetectionListener listener = listeners.get(i);
            listener.onFaceDetected(faceData, rects, data, width, height, orientation, facing);
        }
    }

    private void mapRectsToPreview(List<Rect> rects, int oriHeight, int oriWidth) {
        // Null or empty input returns before the reusable objects are allocated.
        if (rects == null || rects.isEmpty()) {
            return;
        }
        if (faceRect == null) {
            faceRect = new RectF();
        }
        if (transform == null) {
            transform = new Matrix();
        }
        int rotation = getRotation();
        Matrix matrix = transform;
        matrix.reset();
        // Rotating by -rotation moves points into negative coordinates, and the translation that
        // follows shifts them back into 0..oriWidth by 0..oriHeight. Example for 90: (x, y)
        // becomes (y, -x), then (y, oriHeight - x).
        matrix.setRotate(-rotation);
        switch (rotation) {
            case 90:
                matrix.postTranslate(0, oriHeight);
                break;
            case 270:
                matrix.postTranslate(oriWidth, 0);
                break;
            case 180:
                matrix.postTranslate(oriWidth, oriHeight);
                break;
            default:
                break;
        }
        // Scales the rotated frame to the preview size. Example: a 480x640 rotated frame in a
        // 1080x1440 preview gives scaleW = 1080 / 480 = 2.25 and scaleH = 1440 / 640 = 2.25.
        float scaleH = (float) previewRect.height() / oriHeight;
        float scaleW = (float) previewRect.width() / oriWidth;
        matrix.postScale(scaleW, scaleH);
        // Applied last, so the mapped rectangles are offset by the preview's position inside its
        // parent.
        matrix.postTranslate(previewRect.left, previewRect.top);
        for (int i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);
            if (faceRect != null && rect != null) {
                faceRect.set(rect);
                matrix.mapRect(faceRect);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel. Each rect in the list is overwritten in place.
                rect.set((int) (faceRect.left + 0.5F), (int) (faceRect.top + 0.5F),
                    (int) (faceRect.right + 0.5F), (int) (faceRect.bottom + 0.5F));
            }
        }
    }

    /**
     * 用于检测和回调人脸数据的接口
     */
    public interface FaceDetectionListener {
        /**
         * 询问是否需要人脸数据
         *
         * @return 如果需要返回true，否则返回false
         */
        boolean wantsFaces();

        /**
         * 当人脸检测完成后会回调该方法
         *
         * @param faceData  人脸数据，可能为null
         * @param rects     脸框数组，可能为null
         * @param data      帧数据
         * @param width     数据宽
         * @param height    数据高
         * @param orientation 图片方向
         * @param facing  摄像头方向
         */
        void onFaceDetected(FaceData faceData, List<Rect> rects, byte[] data, int width,
                            int height, int orientation, MTCamera.Facing facing);
    }

    /**
     * 用于监听人脸框变化的回调
     */
    public interface FaceRectListener {
        /**
         * 当人脸框变化时会调用此方法进行回调
         *
         * @param rects 人脸框数组，可能为null
         */
        void onFaceRectsChanged(List<Rect> rects);
    }

    /**
     * Only the detect mode can be set here; maxFaces is left at -1.
     */
    public static class Builder {

        private int maxFaces = -1;
        private int mode;

        public FaceDetectionManager build() {
            return new FaceDetectionManager(this);
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }
    }
}
