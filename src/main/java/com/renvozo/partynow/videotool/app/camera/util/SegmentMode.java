/*
 * Recording modes, each pairing a total length in seconds with a segment count, where -1
 * (FREE_MODE_VALUE) marks a free mode without fixed segments. From these two values the methods
 * derive millisecond durations, per-segment time, localized labels, a statistics label and a music
 * type of 1 or 2.
 */
package com.renvozo.partynow.videotool.app.camera.util;

import java.util.Locale;

import unnamed.R;
import unnamed.ResourceUtils;

public enum SegmentMode {
    Mode10S2Seg(10, 2),
    Mode10S4Seg(10, 4),
    Mode10SFreedom(10, -1),
    Mode30S3Seg(30, 3),
    Mode30S4Seg(30, 6),
    Mode30SFreedom(30, -1);

    public static final int FREE_MODE_VALUE = -1;

    public int totalTime;
    public int segment;

    SegmentMode(int totalTime, int segment) {
        this.totalTime = totalTime;
        this.segment = segment;
    }

    public boolean isFreedomMode() {
        return segment == FREE_MODE_VALUE;
    }

    public String getDisplayTime() {
        return String.format(Locale.getDefault(),
                ResourceUtils.getString2(R.string.videotool_camera_segtime_fmt),
                totalTime);
    }

    public int getSegmentTime() {
        // Integer division in milliseconds: Mode30S4Seg holds 6 segments, so 30 * 1000 / 6 = 5000.
        return totalTime * 1000 / segment;
    }

    public int getSementRecordTime() {
        // Free mode may record the whole total in one go, e.g. 30000 ms, while segmented modes
        // record one segment's share at a time.
        return isFreedomMode() ? getMsTotalTime() : getSegmentTime();
    }

    public int getMsTotalTime() {
        return totalTime * 1000;
    }

    public String getDisplaySegment() {
        // Only counts 2, 3, 4 and 6 have their own label; any other value, including -1, gets the
        // free-mode label.
        switch (segment) {
            case 2:
                return ResourceUtils.getString2(
                        R.string.videotool_segment_2seg);
            case 3:
                return ResourceUtils.getString2(
                        R.string.videotool_segment_3seg);
            case 4:
                return ResourceUtils.getString2(
                        R.string.videotool_segment_4seg);
            case 6:
                return ResourceUtils.getString2(
                        R.string.videotool_segment_6seg);
            default:
                return ResourceUtils.getString2(
                        R.string.videotool_segment_freemode);
        }
    }

    public String getStatisticsDescribe() {
        return isFreedomMode() ?
                String.format(Locale.getDefault(), "%1$ds自由", totalTime) : String.format(Locale.getDefault(), "%1$ds%2$d段", totalTime, segment);
    }

    // 10 秒模式固定为 1，其余按视频时长判断
    public int getMusicTypeByTime(long realRecordTime, int shootSegment) {
        if (totalTime == 10) {
            return 1;
        }

        // Segmented modes estimate length from segments shot, e.g. Mode30S3Seg with 2 shot gives
        // 10000 * 2 = 20000 ms, which yields type 2.
        long videoTime = isFreedomMode() ? realRecordTime : getSegmentTime() * shootSegment;
        return getMusicTypeByTime(videoTime);
    }

    public static int getMusicTypeByTime(long videoTime) {
        // The comparison is strict, so exactly 10000 ms still gives type 1.
        return videoTime > 10 * 1000 ? 2 : 1;
    }
}
