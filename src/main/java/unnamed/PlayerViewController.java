package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.mtmvcore.application.MTMVCoreApplication;

/**
 * Puts the editor's GL view into the play view's container, with an image above it that shows a
 * still frame while a save runs, until the player renders again.
 */
public class PlayerViewController {
    private final ViewGroup container;
    private final View playView;
    private final ImageView frameView;

    public PlayerViewController(Context context, PlayViewInfo playViewInfo, MTMVCoreApplication application, View playView) {
        this.container = playViewInfo.getContainer();
        this.playView = playView;
        this.frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until a save shows a frame.
        frameView.setVisibility(View.GONE);
        // Without a container neither view is added. frameView still takes bitmaps, but they are
        // never seen.
        if (container != null) {
            if (playView != null) {
                // playView is added first so that frameView, added after it, is drawn on top in
                // the FrameLayout.
                container.addView(playView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            container.addView(frameView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * With no view on screen there is no frame to keep showing, so a save can start at once.
     */
    public boolean canSaveDirectly() {
        // True when either the container or the GL view is missing.
        return container == null || playView == null;
    }

    public void showSaveFrame(Bitmap frame) {
        frameView.setImageBitmap(frame);
        frameView.setVisibility(View.VISIBLE);
    }

    public void onRenderReady() {
        hideSaveFrame();
    }

    public void onPause() {
        // Pausing also hides the frame, so that a stale still is not left over the view.
        hideSaveFrame();
    }

    private void hideSaveFrame() {
        frameView.setVisibility(View.GONE);
        // Clearing the image drops the view's reference to the frame bitmap.
        frameView.setImageBitmap(null);
    }
}
