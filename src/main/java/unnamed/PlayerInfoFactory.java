/*
 * Static builders that subclasses use to assemble player and editor settings: playback strategy,
 * play view placement, output settings, and an MVInfo built from editable clip metadata.
 */
package unnamed;

import android.view.ViewGroup;

import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.library.media.model.mv.MVInfo;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;
import com.renvozo.partynow.videotool.app.videopreview.mveditor.PNVideoMetadata;
import com.renvozo.partynow.videotool.model.EditableVideoMeta;

import java.util.List;

public abstract class PlayerInfoFactory implements EditorStateListener {

    protected static PlayerStrategyInfo createPlayerStrategy(boolean playerEnabled, boolean muted, boolean looping) {
        PlayerStrategyInfo playerStrategyInfo = new PlayerStrategyInfo();
        playerStrategyInfo.setEnabled(playerEnabled);
        playerStrategyInfo.setMuted(muted);
        playerStrategyInfo.setLooping(looping);
        return playerStrategyInfo;
    }

    protected static PlayViewInfo createPlayViewInfo(ViewGroup playerContainer, int playerRight) {
        PlayViewInfo playViewInfo = new PlayViewInfo();
        playViewInfo.setContainer(playerContainer);
        playViewInfo.setRight(playerRight);
        return playViewInfo;
    }

    protected static MVSaveInfo createSaveInfo(int width, int height, long bitrate) {
        // An fps of 0 leaves the frame rate unset.
        return createSaveInfo(width, height, bitrate, 0.0f);
    }

    protected static MVSaveInfo createSaveInfo(int width, int height, long bitrate, float fps) {
        MVSaveInfo saveInfo = new MVSaveInfo();
        // The long bitrate is narrowed to int; a value past Integer.MAX_VALUE wraps around.
        saveInfo.setBitrate((int) bitrate);
        // The best output size replaces the requested one; when none is returned, the requested
        // width and height are kept.
        int[] sizeArray = VideoSizeUtil.getVideoBestOutputSize(width, height);
        if (sizeArray != null) {
            saveInfo.setWidth(sizeArray[0]);
            saveInfo.setHeight(sizeArray[1]);
        } else {
            saveInfo.setWidth(width);
            saveInfo.setHeight(height);
        }
        if (fps > 0) {
            // Fractional rates are truncated, so 29.97 becomes 29.
            saveInfo.setFps((int) fps);
        }
        return saveInfo;
    }

    protected static MVInfo createMVInfo(List<EditableVideoMeta> listMeta) {
        // Null or empty input gives null, not an empty MVInfo, so callers must check.
        if (listMeta == null || listMeta.isEmpty()) {
            return null;
        }
        MVInfo mvInfo = new MVInfo();
        for (int i = 0; i < listMeta.size(); i++) {
            EditableVideoMeta videoMeta = listMeta.get(i);
            PNVideoMetadata metadata = new PNVideoMetadata(videoMeta.getVideoPath());
            // The tree's clips carry their length as start time and their start in the file as
            // duration (TimelineFactory, VideoCropController).
            metadata.setStartTime(videoMeta.getDuration());
            metadata.setDuration(videoMeta.getRawStart());
            metadata.setRotation(videoMeta.getRotation());
            metadata.setCropRect(videoMeta.getClipRegion());
            // The take-rate mode travels as the metadata's extra value. Only imported clips get an
            // alpha, 0.4 for mode 4 and 1.0 otherwise; other clips keep the default.
            int takeRateMode = videoMeta.getTakeRateMode();
            metadata.setExtraValue(takeRateMode);
            if (videoMeta.isFromImport()) {
                metadata.setAlpha((takeRateMode == 4) ? 0.4f : 1.0f);
            }
            metadata.setWidth(videoMeta.getVideoWidth());
            metadata.setHeight(videoMeta.getVideoHeight());
            mvInfo.addMetadata(metadata);
        }
        return mvInfo;
    }
}
