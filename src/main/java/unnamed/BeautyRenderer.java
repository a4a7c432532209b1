/*
 * Keeps a smoothing level and a whitening level and feeds them, as fractions, into an
 * MTBeautyRender that is made when the preview starts. The preview manager runs that render on
 * each frame through getRenderCallback. Level changes made before the render exists are only
 * stored; later ones are posted with runOnPreview so they reach the render on the preview side.
 * Instances come from Builder.
 */
package unnamed;

import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.render.MTBeautyRender;

/**
 * Skin smoothing and whitening of the preview (MTBeautyRender), one of the preview filters.
 * Levels go from 0 to 100.
 */
public class BeautyRenderer extends BaseCameraPresenter {
    private MTBeautyRender beautyRender;
    private int smoothLevel;
    private int whitenLevel;

    private final MTCameraPreviewManager.PreviewFilter renderCallback = new MTCameraPreviewManager.PreviewFilter() {
        @Override
        public int filter(int textureId, int texWidth, int texHeight, int surfaceWidth, int surfaceHeight, int tick) {
            // The texture id that renderToTexture returns is this filter's output for the frame.
            return beautyRender.renderToTexture(textureId, texHeight, texWidth, surfaceWidth, surfaceHeight, tick);
        }

        @Override
        public boolean isEnabled() {
            return ensureExecutor();
        }

        @Override
        public String toString() {
            return "MTBeautyRenderer";
        }
    };

    private BeautyRenderer() {
        super(true, false, false);
    }

    /**
     * The render is made on the GL thread when the preview starts.
     */
    @Override
    public void onPreviewStart() {
        super.onPreviewStart();
        // A fresh render is made on every preview start, and the current levels are applied to it
        // at once.
        beautyRender = new MTBeautyRender();
        beautyRender.applyBeautyType(MTBeautyRender.BeautyType.Beauty_ScaleBeautyLevel);
        applyLevels();
    }

    private void applyLevels() {
        if (beautyRender != null) {
            // Levels 0..100 become alphas 0..1, so a level of 40 gives 0.4.
            beautyRender.setSkinAlpha(smoothLevel / 100f);
            beautyRender.setWhiteAlpha(whitenLevel / 100f);
        }
    }

    public void setSmoothLevel(int level) {
        smoothLevel = level;
        updateLevels();
    }

    public void setWhitenLevel(int level) {
        whitenLevel = level;
        updateLevels();
    }

    /**
     * Before the preview has started the levels are only kept; onPreviewStart applies them.
     */
    private void updateLevels() {
        if (beautyRender != null) {
            runOnPreview(new Runnable() {
                @Override
                public void run() {
                    applyLevels();
                }
            });
        }
    }

    public void setEnabled(boolean enabled) {
        setFrontFacing(enabled);
    }

    public MTCameraPreviewManager.PreviewFilter getRenderCallback() {
        return renderCallback;
    }

    public static class Builder {
        public BeautyRenderer build() {
            return new BeautyRenderer();
        }
    }
}
