/*
 * Creates and holds the MVEditor for the preview screen. attach stores weak references to the
 * activity, lifecycle owner and player container, along with the video size and player monitor.
 * createMVEditor reads them back to build the play view, save info and player strategy, and wires
 * in a PreviewTransitionMVBuilder, the filter renderer and the monitor. attach must therefore run
 * before createMVEditor. The lifecycle overrides isReady, onStateChanged and release then act on
 * the stored mvPlayer.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;
import com.renvozo.library.media.player.MVPlayer;

import java.lang.ref.WeakReference;

public class PreviewVideoMVEditorController extends MvFilterEditor {
    private static final String TAG = "PreviewVideoMVEditorController";

    /**
     * Set only by attach; createMVEditor dereferences it without a null check, so calling it
     * before attach throws.
     */
    protected WeakReference<Object> lifecycleOwnerRef;

    /**
     * Returns null whenever a weakly held activity, owner or container has been collected, so
     * callers must check the result before using it.
     */
    public MVEditor createMVEditor() {
        Activity activity = activityRef.get();
        Object owner = lifecycleOwnerRef.get();
        if (activity == null || owner == null) {
            PartyLog.warn(TAG, "createMVEditor failed when mAttachActivity is null");
            return null;
        }
        ViewGroup playerContainer = containerRef.get();
        if (playerContainer == null) {
            PartyLog.warn(TAG, "createMVEditor failed when mPlayerContainer is null");
            return null;
        }

        PlayViewInfo playViewInfo = createPlayViewInfo(playerContainer,
                ResourceUtils.getColor2(R.color.framework_color_08090f));
        // The play view is disabled on devices where ImmersiveUtils reports a notch.
        playViewInfo.setEnabled(!ImmersiveUtils.hasNotch());

        MVSaveInfo saveInfo = createSaveInfo(videoWidth, videoHeight, 5242880L);
        PlayerStrategyInfo strategyInfo = createPlayerStrategy(false, false, false);
        MVEditor.Builder builder = new MVEditor.Builder(activity, owner);
        // The monitor from attach is cast to PlayListener, SaveListener and ViewListener, so a
        // monitor lacking any of these throws ClassCastException here. Auto play is off, so
        // nothing plays until playback is started explicitly.
        mvPlayer = builder
                .setPlayView(playViewInfo)
                .setSaveInfo(saveInfo)
                .setPlayerStrategy(strategyInfo)
                .setVolume(1f)
                .setMvListener(new PreviewTransitionMVBuilder())
                .setEventHandler(new ShaderFactoryProvider())
                .setBgMusicEnabled(true)
                .addEditorComponent(filterRenderer)
                .addOnPlayerPlayListener((PlayListener) playerMonitor)
                .addOnSaveListener((SaveListener) playerMonitor)
                .addOnPlayerViewChangedListener((ViewListener) playerMonitor)
                .setAutoPlay(false)
                .create();
        return mvPlayer;
    }

    public MVPlayer getPlayer() {
        // Null both before the editor exists and after release has dropped it.
        return mvPlayer != null ? mvPlayer.getPlayer() : null;
    }

    @Override
    public boolean isReady() {
        PartyLog.warn(TAG, "onResume->:");
        // Releases the held editor but keeps the reference, and returns true whether or not an
        // editor existed.
        if (mvPlayer != null) {
            mvPlayer.release();
        }
        return true;
    }

    @Override
    public void onStateChanged(Object newOwner, boolean keepMvLifeCycle) {
        PartyLog.warn(TAG, "onPauseBeforeSuper->keepMVLifeCycle:" + keepMvLifeCycle);
        if (mvPlayer != null) {
            MVPlayer player = mvPlayer.getPlayer();
            // Pauses only if the player is actually playing. When keepMvLifeCycle is true it then
            // calls start, and it always hands newOwner to setSource last.
            if (player != null && player.isPlaying()) {
                player.pause();
            }
            if (keepMvLifeCycle) {
                mvPlayer.start();
            }
            mvPlayer.setSource(newOwner);
        }
    }

    @Override
    public void release() {
        PartyLog.warn(TAG, "onDestroy->");
        // Only drops the reference and does not call release on the editor; getPlayer and seekTo
        // become no-ops afterwards.
        if (mvPlayer != null) {
            mvPlayer = null;
        }
    }

    public void seekTo(long startTime) {
        MVPlayer player = getPlayer();
        if (player != null) {
            // Does nothing when there is no editor or player yet.
            player.seekToForce(startTime);
        }
    }

    public void attach(FragmentActivity activity, Object lifecycleOwner, ViewGroup playerContainer,
                       int videoWidth, int videoHeight, SimplePlayerMonitor playerMonitor) {
        PartyLog.debugFormat(TAG, "createMVEditor->videoWidth:%s videoHeight:%s",
                videoWidth, videoHeight);
        // Each call replaces every stored reference and value but builds nothing; the editor is
        // created only by createMVEditor.
        this.activityRef = new WeakReference<>(activity);
        this.containerRef = new WeakReference<>(playerContainer);
        this.lifecycleOwnerRef = new WeakReference<>(lifecycleOwner);
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.playerMonitor = playerMonitor;
    }
}
