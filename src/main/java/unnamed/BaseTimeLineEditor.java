package unnamed;

import android.text.TextUtils;

import com.renvozo.library.media.model.BgMusicInfo;
import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.WaterMarkInfo;
import com.renvozo.library.media.model.edit.TimeLineEditInfo;
import com.renvozo.media.mtmvcore.MTMVGroup;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.media.mtmvcore.MTMVTrack;
import com.renvozo.media.mtmvcore.MTWatermark;

/**
 * Holds one MV timeline of an editor and applies the edit info to it: the clips' volume, the
 * background music with its volume, and the watermark at the bottom right of the output.
 */
public class BaseTimeLineEditor {
    /**
     * Volume index of the clips' own sound on the timeline; the music track has its own volume.
     */
    private static final int VIDEO_VOLUME_INDEX = 0;

    /**
     * Supplies the save size that the watermark is placed against.
     */
    private final MVEditor editor;
    private MTMVTimeLine timeLine;
    private TimeLineEditInfo editInfo;
    private MTMVTrack bgMusicTrack;
    private boolean editable;

    public BaseTimeLineEditor(MVEditor editor) {
        this.editor = editor;
    }

    public void setTimeLine(MTMVTimeLine timeLine) {
        this.timeLine = timeLine;
    }

    public MTMVTimeLine getTimeLine() {
        return timeLine;
    }

    public void setEditInfo(TimeLineEditInfo editInfo) {
        this.editInfo = editInfo;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Adds a clip group; the timeline keeps it, so this handle is released.
     */
    public void addMVGroup(MTMVGroup group) {
        timeLine.addGroup(group);
        group.release();
    }

    /**
     * The edit info always takes the value. The timeline hears it only while editable, and
     * applyEditInfo later applies the kept value either way.
     */
    public void setVolume(float volume) {
        if (editInfo != null) {
            editInfo.setVideoVolume(volume);
        }
        if (timeLine != null && editable) {
            timeLine.setVolume(volume, VIDEO_VOLUME_INDEX);
        }
    }

    public void setBgMusicVolume(float volume) {
        if (editInfo != null) {
            editInfo.setMusicVolume(volume);
        }
        if (bgMusicTrack != null && editable) {
            bgMusicTrack.setVolume(volume);
        }
    }

    /**
     * Applies the edit info to a new timeline. The music plays from the start of the MV for the
     * length its info gives (its position), from the file time its info gives (its end time).
     */
    public void applyEditInfo() {
        // Both must be set first. Otherwise nothing is applied and only a debug line is logged.
        if (timeLine == null || editInfo == null) {
            EditorLog.logDebug("BaseTimeLineEditor", "applyEditInfo: no timeline or edit info");
            return;
        }
        // Applied whatever editable says, unlike setVolume.
        timeLine.setVolume(editInfo.getVideoVolume(), VIDEO_VOLUME_INDEX);

        BgMusicInfo music = editInfo.getBgMusic();
        if (music != null && !TextUtils.isEmpty(music.getPath())) {
            bgMusicTrack = MTMVTrack.newMusicTrack(music.getPath(), music.getStartTime(), music.getPosition(),
                    music.getEndTime());
            bgMusicTrack.setRepeat(music.isLoop());
            bgMusicTrack.setVolume(editInfo.getMusicVolume());
            timeLine.setBgmTrack(bgMusicTrack);
        }

        WaterMarkInfo waterMark = editInfo.getWaterMark();
        if (waterMark != null && !TextUtils.isEmpty(waterMark.getImagePath())) {
            // The watermark's text holds its plist, its offsets its width and height.
            MTWatermark mark = TextUtils.isEmpty(waterMark.getText())
                    ? MTWatermark.newWatermark(waterMark.getImagePath())
                    : MTWatermark.newWatermarkWithPlist(waterMark.getImagePath(), 1, 0, waterMark.getText());
            // Example: a 1280x720 output and a 200x80 mark give a center of (1180, 680), so the
            // mark's corner sits flush with the bottom right.
            int width = waterMark.getOffsetX();
            int height = waterMark.getOffsetY();
            MVSaveInfo saveInfo = editor.getSaveInfo();
            mark.setWidthAndHeight(width, height);
            mark.setCenter(saveInfo.getWidth() - width / 2f, saveInfo.getHeight() - height / 2f);
            mark.setVisible(waterMark.isVisible());
            timeLine.addWatermarkObject(mark);
            // Released right after it is added, the same way addMVGroup releases its group.
            mark.release();
        }
    }

    public void release() {
        // The fields are nulled, so a second release does nothing.
        if (bgMusicTrack != null) {
            bgMusicTrack.release();
            bgMusicTrack = null;
        }
        if (timeLine != null) {
            timeLine.release();
            timeLine = null;
        }
    }
}
