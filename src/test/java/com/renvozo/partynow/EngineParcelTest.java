/*
 * Round-trips TimeLineEditInfo and VideoEntity through a Parcel and compares their fields
 * afterwards. Each test sets fields both before and after a nested model. If a nested model is
 * written and read out of step, every later value shifts and the checks on the trailing fields
 * fail.
 */
package com.renvozo.partynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.library.media.model.BgMusicInfo;
import com.renvozo.library.media.model.VideoMaskInfo;
import com.renvozo.library.media.model.WaterMarkInfo;
import com.renvozo.library.media.model.edit.TimeLineEditInfo;
import com.renvozo.library.media.model.mv.MVInfo;
import com.renvozo.library.media.model.mv.PictureMetadata;
import com.renvozo.library.media.model.mv.VideoMetadata;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.VideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor's models survive a Parcel (activity results, saved state) with nested models in order. */
@RunWith(RobolectricTestRunner.class)
public class EngineParcelTest {
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flags 0 asks for a plain write, and setDataPosition(0) rewinds the parcel so the
            // creator reads from the start.
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // The parcel goes back to its pool whether reading succeeds or throws.
            parcel.recycle();
        }
    }

    @Test
    public void timeLineEditInfoKeepsNestedModelsAndFieldsAfterThem() {
        TimeLineEditInfo info = new TimeLineEditInfo();
        info.setVideoVolume(0.5f);
        info.setMusicVolume(0.25f);
        info.setPlaybackSpeed(2f);
        WaterMarkInfo waterMark = new WaterMarkInfo();
        waterMark.setText("mark");
        waterMark.setOffsetX(7);
        info.setWaterMark(waterMark);
        BgMusicInfo music = new BgMusicInfo();
        music.setPath("/music.mp3");
        music.setEndTime(9000);
        music.setLoop(true);
        info.setBgMusic(music);
        MVInfo mv = new MVInfo();
        VideoMetadata video = new VideoMetadata("/clip.mp4");
        video.setDuration(3000);
        video.setCropRect(new Rect(1, 2, 3, 4));
        mv.addMetadata(video);
        // A VideoMetadata and a PictureMetadata share one list, so the copy must rebuild each with
        // its own type and in its original order.
        mv.addMetadata(new PictureMetadata());
        info.setMvInfo(mv);
        info.getVideoMasks().add(new VideoMaskInfo());
        info.setLooping(true);
        // Only reverse and strength are set on the inner effect, so enabled stays unset.
        info.getInnerEffectInfo().setReverse(true);
        info.getInnerEffectInfo().setStrength(0.5f);

        TimeLineEditInfo copy = roundTrip(info, TimeLineEditInfo.CREATOR);

        assertEquals(0.5f, copy.getVideoVolume(), 0f);
        assertEquals(0.25f, copy.getMusicVolume(), 0f);
        assertEquals(2f, copy.getPlaybackSpeed(), 0f);
        assertEquals("mark", copy.getWaterMark().getText());
        assertEquals(7, copy.getWaterMark().getOffsetX());
        assertEquals("/music.mp3", copy.getBgMusic().getPath());
        assertEquals(9000, copy.getBgMusic().getEndTime());
        assertTrue(copy.getBgMusic().isLoop());
        // The copy's MV info must come back as an MVInfo holding both entries.
        assertTrue(copy.getMvInfo() instanceof MVInfo);
        assertEquals(2, copy.getMvInfo().getMetadataList().size());
        VideoMetadata videoCopy = (VideoMetadata) copy.getMvInfo().getMetadataList().get(0);
        assertEquals("/clip.mp4", videoCopy.getPath());
        assertEquals(3000, videoCopy.getDuration());
        assertEquals(new Rect(1, 2, 3, 4), videoCopy.getCropRect());
        assertTrue(copy.getMvInfo().getMetadataList().get(1) instanceof PictureMetadata);
        assertEquals(1, copy.getVideoMasks().size());
        assertTrue(copy.getLooping());
        assertEquals(Boolean.TRUE, copy.getInnerEffectInfo().getReverse());
        // Enabled was never set, so it comes back as null rather than false; the boxed values keep
        // "unset" apart from a value.
        assertNull(copy.getInnerEffectInfo().getEnabled());
        assertEquals(0.5f, copy.getInnerEffectInfo().getStrength(), 0f);
    }

    @Test
    public void videoEntityKeepsItsRecordEntityAndTheFieldAfterIt() {
        // The constructor arguments are read back below as start 100, end 2100, filter id 1005 and
        // the rect.
        RecordEntity record = new RecordEntity("/take.mp4", 100, 2100, 1005, new RectF(0f, 0f, 1f, 0.5f));
        record.setRateMode(2);
        VideoEntity entity = new VideoEntity();
        entity.setPath("/take.mp4");
        entity.setClipRegion(new Rect(0, 0, 720, 1280));
        entity.setRawStart(40);
        // The record entity is nested inside the video entity, and its rate mode, set after
        // construction, must come through as well.
        entity.setRecordEntity(record);

        VideoEntity copy = roundTrip(entity, VideoEntity.CREATOR);

        assertEquals("/take.mp4", copy.getPath());
        assertEquals(new Rect(0, 0, 720, 1280), copy.getClipRegion());
        assertEquals(40, copy.getRawStart());
        RecordEntity recordCopy = copy.getRecordEntity();
        assertEquals(100, recordCopy.getStartTime());
        assertEquals(2100, recordCopy.getEndTime());
        assertEquals(1005, recordCopy.getFilterId());
        assertEquals(new RectF(0f, 0f, 1f, 0.5f), recordCopy.getRect());
        // Rate mode 2 comes back as well.
        assertEquals(2, recordCopy.getRateMode());
    }
}
