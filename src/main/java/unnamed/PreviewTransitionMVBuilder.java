/*
 * Builds a playback timeline from an editor's MV info. It keeps only the video entries of the
 * metadata list, adds each one to a new timeline in list order, and then applies the transition
 * effect across the whole timeline if one was set. It also overrides video track creation, so a
 * PNVideoMetadata entry whose extra value is 2 gets a Bezier curve on its track.
 * setTransitionEffect must run before createTimeline for the effect to be applied.
 */
package unnamed;

import android.content.Context;

import com.renvozo.core.mvTransition.MTMtxxTransition;
import com.renvozo.library.editor.transitioneffect.TransitionEffectInfo;
import com.renvozo.library.media.model.mv.AbsMVMetadata;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.media.mtmvcore.MTMVTrack;
import com.renvozo.partynow.videotool.app.videopreview.mveditor.PNVideoMetadata;

import java.util.LinkedList;
import java.util.List;

public class PreviewTransitionMVBuilder extends TimelineFactory {

    /**
     * Null means createTimeline adds no transition; the value is read only when the timeline is
     * built.
     */
    private TransitionEffectInfo transitionEffect;

    public void setTransitionEffect(TransitionEffectInfo transitionEffectInfo) {
        this.transitionEffect = transitionEffectInfo;
    }

    public TransitionEffectInfo getTransitionEffect() {
        return transitionEffect;
    }

    @Override
    public BaseTimeLineEditor createTimeline(Context context, MVEditor mvEditor) {
        BaseTimeLineEditor timeline = new BaseTimeLineEditor(mvEditor);
        MTMVTimeLine mvTimeline = new MTMVTimeLine();
        timeline.setTimeLine(mvTimeline);

        BaseMVInfo mvInfo = mvEditor.getMVInfo();
        // With no MV info, or with no video entries, the caller still gets the editor wrapper with
        // an empty MTMVTimeLine already attached, never null.
        if (mvInfo == null) {
            return timeline;
        }

        List<VideoMetadata> metadataList = extractVideoMetadata(mvInfo);
        if (metadataList.isEmpty()) {
            return timeline;
        }

        for (int i = 0; i < metadataList.size(); i++) {
            VideoMetadata metadata = metadataList.get(i);
            addVideoMetadata(context, mvEditor, mvEditor.getSaveInfo(), timeline, metadata, true);
        }
        // Runs only after the loop has added every track, so the effect is applied to the finished
        // timeline rather than to part of it.
        if (transitionEffect != null) {
            MTMtxxTransition.MTMVPartynowTransitionEffect(
                    mvTimeline,
                    transitionEffect.getType(),
                    transitionEffect.getName(),
                    transitionEffect.getDuration());
        }

        return timeline;
    }

    private List<VideoMetadata> extractVideoMetadata(BaseMVInfo mvInfo) {
        List<? extends AbsMVMetadata> metadataList = mvInfo.getMetadataList();
        // Only VideoMetadata instances (including subclasses) are kept, in their original order.
        // For example, a list of [video, audio, video] yields the two video entries in that order.
        List<VideoMetadata> videoMetadataList = new LinkedList<>();
        for (AbsMVMetadata metadata : metadataList) {
            if (metadata instanceof VideoMetadata) {
                videoMetadataList.add((VideoMetadata) metadata);
            }
        }
        return videoMetadataList;
    }

    @Override
    protected MTMVTrack createVideoTrack(VideoMetadata metadata, int saveWidth, int saveHeight) {
        MTMVTrack track = super.createVideoTrack(metadata, saveWidth, saveHeight);
        PNVideoMetadata pnVideoMetadata = null;
        if (metadata instanceof PNVideoMetadata) {
            pnVideoMetadata = (PNVideoMetadata) metadata;
        }
        // Any metadata that is not a PNVideoMetadata gets the base track unchanged.
        if (pnVideoMetadata != null) {
            int extraValue = pnVideoMetadata.getExtraValue();
            // Only extra value 2 changes the track; every other value falls through and keeps the
            // track exactly as the base class built it.
            switch (extraValue) {
                case 2:
                    track.setBezier(0.45, 0.9, 0.55, 0.1, 0.002);
                    break;
            }
        }
        return track;
    }

}
