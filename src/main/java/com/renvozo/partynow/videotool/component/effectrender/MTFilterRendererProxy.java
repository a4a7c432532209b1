/*
 * Connects a camera presenter to an OldFilterRender filter engine. Filter choices arrive through
 * setFilter or updateFilter and are stored in fields. They are applied to the renderer right away
 * when one exists, or else when onPreviewStart creates one. Camera callbacks for aspect ratio,
 * rotation, face data and body masks are passed to the renderer whenever it exists.
 * PreviewFrameCallback plugs the renderer into the preview manager so it draws each frame. Filter
 * load failures reach the ErrorListener on the main thread.
 */
package com.renvozo.partynow.videotool.component.effectrender;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.core.MTFilterType;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.parse.FilterData;
import com.renvozo.parse.FilterDataHelper;

import java.io.File;
import java.util.List;

import unnamed.BaseCameraPresenter;
import unnamed.CameraContainer;
import unnamed.CameraLog;
import unnamed.FilterRenderer;
import unnamed.OldFilterRender;

public class MTFilterRendererProxy extends BaseCameraPresenter {

    /**
     * With AUTO the renderer receives its value 0 as a constant orientation; with FIXED it gets
     * the presenter's current rotation at preview start and follows later setRotation calls.
     */
    public enum RotationModeEnum {
        AUTO(0),
        FIXED(-1);

        private int mValue;

        RotationModeEnum(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    private static final RotationModeEnum DEFAULT_ROTATION_MODE = RotationModeEnum.AUTO;

    /**
     * Defaults are AUTO rotation, camera enabled, face detection and body segmentation disabled,
     * and no error listener; build passes the three flags to the base presenter.
     */
    public static class Builder {

        private RotationModeEnum rotationMode = DEFAULT_ROTATION_MODE;

        private ErrorListener errorListener;

        private boolean bodyEnabled;
        private boolean faceEnabled;
        private boolean cameraEnabled = true;

        public MTFilterRendererProxy build() {
            return new MTFilterRendererProxy(this);
        }

        public Builder setRotationMode(RotationModeEnum rotationMode) {
            this.rotationMode = rotationMode;
            return this;
        }
    }

    public interface ErrorListener {
        void onError(int filterType, String lastConfigPath);
    }

    private final Handler mainHandler;

    /**
     * Created anew in onPreviewStart and null before it; most callbacks check it for null, while
     * PreviewFrameCallback.filter requires it to be set.
     */
    private OldFilterRender filterRenderer;
    private ErrorListener resultListener;
    private final PreviewFrameCallback previewCallback;

    /**
     * Looked up from the container in setContainer; it may stay null, so applyFilter checks it
     * before passing the dark-style path.
     */
    private FilterRenderer styleController;

    /**
     * The last requested filter state, kept even while no renderer exists so that onPreviewStart
     * can apply it; a filterId of 0 means no filter.
     */
    private int filterId;
    private String configPath;
    private String materialDir;

    private int filterParam;

    private RotationModeEnum rotationMode = DEFAULT_ROTATION_MODE;

    /**
     * A percentage that applyFilter divides by 100, so the default 100 gives 1.0 and 50 gives 0.5.
     */
    private int filterAlpha = 100;

    private MTFilterRendererProxy(Builder builder) {
        super(builder.cameraEnabled, builder.faceEnabled ,builder.bodyEnabled);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.previewCallback = new PreviewFrameCallback();
        this.resultListener = builder.errorListener;
        this.rotationMode = builder.rotationMode;
    }

    @Override
    protected void setContainer(CameraContainer container, Bundle bundle) {
        super.setContainer(container, bundle);
        styleController = findComponent(FilterRenderer.class);
    }

    @Override
    public void onPreviewStart() {
        super.onPreviewStart();

        // Each preview start gets a new renderer, so the orientation, listener, display rect,
        // scale type and filter below must all be set on it again.
        this.filterRenderer = new OldFilterRender();

        // FIXED uses the current rotation, for example 90, and AUTO uses its enum value 0.
        int presetRotation = (rotationMode == RotationModeEnum.FIXED)
                ? getRotation() : rotationMode.value();
        this.filterRenderer.setOrientation(presetRotation);

        this.filterRenderer.setListener(new OldFilterRender.FilterListener() {
            @Override
            public void onLoadError(int errorCode) {
                // Only a filter load failure reaches the ErrorListener; a face library failure or
                // an unknown code is only logged.
                if (errorCode == OldFilterRender.ERROR_LOAD_FILTER) {
                    CameraLog.logError("MTFilterRendererProxy", "Resource is missing or corrupted for filter " + configPath);
                    notifyError(filterId, configPath);
                } else if (errorCode == OldFilterRender.ERROR_LOAD_FACEPP) {
                    CameraLog.logError("MTFilterRendererProxy", "Failed to load facepp APK library, skip face detection");
                } else {
                    CameraLog.logError("MTFilterRendererProxy", "Unknown error when load filter (err = " + errorCode + ")");
                }
            }
        });

        updateDisplayRect();

        MTCamera.CameraInfo cd = getCameraData();
        if (cd != null) {
            updateFilterScaleType(cd.getAspectRatio());
        }

        // Re-applies the stored state so that a filter chosen before the preview started takes
        // effect on this new renderer.
        applyFilter(this.filterId, this.filterParam, this.configPath, this.materialDir, this.filterAlpha);
    }

    /**
     * For a non-zero id the parsed FilterData decides whether face detection and body segmentation
     * run; id 0 clears the filter and turns both off. The alpha is set in either case.
     */
    private void applyFilter(int filterId, int filterParam, String configPath, String materialDir, int filterAlpha) {
        if (filterId != 0) {
            FilterData filterData = FilterDataHelper.parserFilterData(materialDir, configPath, filterId, filterParam);
            filterRenderer.setFilterData(filterData);
            setFaceDetectionActive(filterData.isNeedFaceData());
            setSegmentActive(filterData.isNeedBodyMask());
            if (styleController != null) {
                styleController.setFilterPath(filterData.getDarkStyle());
            }
        } else {
            filterRenderer.setFilterData(null);
            setFaceDetectionActive(false);
            setSegmentActive(false);
            if (styleController != null) {
                styleController.setFilterPath((String)null);
            }
        }

        filterRenderer.setAlpha(filterAlpha/100f);
    }

    @Override
    public void onSegmentFrame(int maskTexId, int width, int height) {
        super.onSegmentFrame(maskTexId, width, height);
        if (filterRenderer != null) {
            filterRenderer.setBodyTexture(maskTexId);
        }
    }

    /**
     * Posts rather than calling directly so the listener runs on the main looper whatever thread
     * reported the error; the listener field is read when the Runnable runs.
     */
    private void notifyError(final int filterType, final String lastConfigPath) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onError(filterType, lastConfigPath);
                }
            }
        });
    }

    @Override
    protected void setRotation(int rotation) {
        super.setRotation(rotation);

        // Update orientation for filter engine if the rotation mode is fixed
        if (this.filterRenderer != null && rotationMode == RotationModeEnum.FIXED) {
            this.filterRenderer.setOrientation(rotation);
        }
    }

    @Override
    protected void onCameraDataChanged(MTCamera camera, MTCamera.CameraInfo cd) {
        super.onCameraDataChanged(camera, cd);
        updateFilterScaleType(cd.getAspectRatio());
    }

    private void updateFilterScaleType(MTCamera.AspectRatio ratio) {
        // 16:9 is the fallback when the ratio is null or is not one of the three handled cases.
        MTFilterType.MTFilterScaleType scaleType = MTFilterType.MTFilterScaleType.Filter_Scale_16_9;
        if (ratio != null) {
            switch (ratio) {
                case RATIO_1_1:
                    scaleType = MTFilterType.MTFilterScaleType.Filter_Scale_1_1;
                    break;
                case RATIO_4_3:
                    scaleType = MTFilterType.MTFilterScaleType.Filter_Scale_4_3;
                    break;
                case FULL_SCREEN:
                    scaleType = MTFilterType.MTFilterScaleType.Filter_Scale_16_9;
                    break;
                default:
                    // do nothing
                    break;
            }
        }
        // Without a renderer the chosen type is dropped; onPreviewStart calls this again after it
        // creates one.
        if (filterRenderer != null) {
            CameraLog.logDebug("MTFilterRendererProxy", "Update filter scale type: " + scaleType);
            filterRenderer.setFilterScaleType(scaleType);
        }
    }

    private void updateDisplayRect() {
        // Needs both the layout and a renderer, so it does nothing before preview start, and
        // onPreviewStart repeats it.
        MTCameraLayout layout = getLayout();
        if (filterRenderer != null && layout != null) {
            RectF rect = layout.getDisplayRectOnSurface();
            CameraLog.logDebug("MTFilterRendererProxy", "Update filter display rect: " + rect);
            filterRenderer.setDisPlayView(rect);
        }
    }

    @Override
    protected void onAspectRatioSelected(MTCamera.AspectRatio ratio) {
        super.onAspectRatioSelected(ratio);
        updateDisplayRect();
        updateFilterScaleType(ratio);
    }

    @Override
    public void onFaceDetected(
            FaceData point,
            List<Rect> faceRect,
            byte[] data,
            int width,
            int height,
            int format,
            MTCamera.Facing facing
    ) {
        super.onFaceDetected(point, faceRect, data, width, height, format, facing);
        if (filterRenderer != null) {
            filterRenderer.setFaceData(point);
        }
    }

    public void setFilter(int filterId, int filterParam, String configPath, String materialDir) {
        updateFilter(filterId, filterParam, configPath, materialDir, this.filterAlpha);
    }

    /**
     * 设置滤镜
     * @param filterId 滤镜ID，如果为0将不使用任何滤镜
     * @param filterParam 滤镜参数
     * @param configPath 滤镜配置文件路径
     * @param filterAlpha 透明度
     */
    public void updateFilter(int filterId, int filterParam, String configPath, String materialDir, int filterAlpha) {
        // Skips all work when the id, param, config path and material dir match what is stored; a
        // stored null path or dir never matches, so those calls always go on.
        if (this.filterId == filterId
                && this.filterParam == filterParam
                && this.configPath != null
                && this.configPath.equals(configPath)
                && this.materialDir != null
                && this.materialDir.equals(materialDir)) {
            return;
        } else {
            if(!TextUtils.isEmpty(configPath)){
                // Removes every "assets/" from the path, so "assets/filter/1/config.plist" becomes
                // "filter/1/config.plist", a path relative to the asset root as AssetManager.open
                // takes it.
                configPath = configPath.replaceAll("assets/","");
            }
            this.configPath = configPath;

            if(!TextUtils.isEmpty(materialDir)){
                materialDir = materialDir.replaceAll("assets/","");
            }
            this.materialDir = materialDir;
        }

        // Stored before validation, so a rejected config still becomes the remembered state that
        // onPreviewStart will later apply.
        this.filterId = filterId;
        this.filterParam = filterParam;
        this.filterAlpha = filterAlpha;

        // 检查滤镜配置文件是否可用，缺失时主动上报错误
        if (!TextUtils.isEmpty(this.configPath) && this.filterId != 0) {
            // The path counts as valid if it opens as an asset or exists as a readable file; when
            // no Context is available the check is skipped and the filter is applied anyway.
            final boolean[] valid = {false};
            Context context = getContext();
            if (context != null) {
                try {
                    // A missing asset throws, which leaves valid false so that the file check
                    // below decides.
                    valid[0] = context.getAssets().open(this.configPath) != null;
                } catch (Exception e) {
                    // NO OP
                }
                File file = new File(this.configPath);
                valid[0] = valid[0] || (file.exists() && file.canRead());

                if (!valid[0]) {
                    CameraLog.logError("MTFilterRendererProxy", "Failed to apply filter due to config file missing.");
                    notifyError(this.filterId, this.configPath);
                    return;
                }
            }
        }

        // Before the camera opens there is no renderer; the new values are stored and applied in
        // onPreviewStart.
        if (filterRenderer != null) {
            // The Runnable reads the fields when it runs rather than capturing them now, so a
            // later updateFilter call made before it runs wins.
            runOnPreview(new Runnable() {
                @Override
                public void run() {
                    applyFilter(MTFilterRendererProxy.this.filterId, MTFilterRendererProxy.this.filterParam,
                            MTFilterRendererProxy.this.configPath, MTFilterRendererProxy.this.materialDir,
                            MTFilterRendererProxy.this.filterAlpha);
                }
            });
        }
    }

    public MTCameraPreviewManager.PreviewFilter getPreviewCallback() {
        return previewCallback;
    }

    /**
     * Handed to the preview manager through getPreviewCallback; isEnabled delegates to
     * ensureExecutor from the base presenter.
     */
    public class PreviewFrameCallback implements MTCameraPreviewManager.PreviewFilter {

        @Override
        public boolean isEnabled() {
            return ensureExecutor();
        }

        @Override
        public int filter(int textureId, int texWidth, int texHeight, int surfaceWidth, int surfaceHeight, int tick) {
            // Requires onPreviewStart to have created the renderer, and passes the result of
            // renderToTexture back to the preview manager.
            return filterRenderer.renderToTexture(textureId, texHeight, texWidth,
                    surfaceWidth, surfaceHeight, tick);
        }

        @Override
        public String toString() {
            return "MTFilterRenderer";
        }
    }
}
