/*
 * Gives static access to camera preferences. Most are stored through PrefsUtils in the
 * "CAMERA_OPTIONS_TABLE" table, and each getter supplies its own default when nothing is stored.
 * The filter index is also cached in memory and mirrored into BasicFilterConfigProvider. A fixed
 * device blacklist is matched against the current build.
 */
package unnamed;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;

import java.util.Arrays;

public class CameraPrefs {
    // Camera black list, format: Build.MANUFACTURER + " & " + Build.MODEL (upper case)
    private static final String[] blackList = {
            "SAMSUNG & SM-J200G"
    };
    /**
     * The value -1 marks the cache as empty; getCameraFilterIndex fills it.
     */
    private static int cameraFilterIndex = -1;

    //前后置摄像头的偏好设置
    public static MTCamera.Facing getFacing() {
        // A stored 0 means BACK; any other value, including the 1 that setFacing writes, means
        // FRONT. With nothing stored the default 0 gives the back camera.
        PartyLog.debug("cpy", "obtainFacingOptions: ");
        int type = PrefsUtils.getInt2("CAMERA_OPTIONS_TABLE", "key_camera_facing", 0);
        return type == 0 ? MTCamera.Facing.BACK : MTCamera.Facing.FRONT;
    }

    public static void setFacing(MTCamera.Facing facing) {
        PartyLog.debug("cpy", "setFacingOptions() called with: facing = [" + facing + "]");
        PrefsUtils.putInt2("CAMERA_OPTIONS_TABLE", "key_camera_facing", facing == MTCamera.Facing.BACK ? 0 : 1);
    }

    /**
     * 相机当前滤镜索引值的偏好设置
     */
    public static void setCameraFilterIndex(int index) {
        // Writes the cache and the provider together, so the next getCameraFilterIndex returns
        // this index without reloading.
        PartyLog.debug("cpy", "setCameraFilterIndex() called with: index = [" + index + "]");
        cameraFilterIndex = index;
        BasicFilterConfigProvider.setCurrentFilterIndex(index);
    }

    public static int getCameraFilterIndex() {
        PartyLog.debug("cpy", "obtainCameraFilterIndex() called");
        // A negative cached value means not yet loaded; the value is then read once from
        // BasicFilterConfigProvider.
        if (cameraFilterIndex < 0) {
            // If the provider returns a negative value, the cache stays negative and the provider
            // is asked again on the next call.
            cameraFilterIndex = BasicFilterConfigProvider.getCurrentFilterIndex();
        }
        return cameraFilterIndex;
    }

    /**
     * 相机水印 偏好
     */
    public static void setMarkEnabled(boolean isEnabled) {
        PrefsUtils.putBoolean2("CAMERA_OPTIONS_TABLE", "key_camera_mark", isEnabled);
    }

    /**
     * Defaults to true, so the watermark is on until it is turned off.
     */
    public static boolean isMarkEnabled() {
        return PrefsUtils.getBooleanWithDefault("CAMERA_OPTIONS_TABLE", "key_camera_mark", true);
    }


    /**
     * 美颜 偏好
     */
    public static void setBeautyEnabled(boolean isEnabled) {
        PrefsUtils.putBoolean2("CAMERA_OPTIONS_TABLE", "key_camera_beauty", isEnabled);
    }

    /**
     * Defaults to true; NormalCameraController reads this once in its constructor.
     */
    public static boolean isBeautyEnabled() {
        return PrefsUtils.getBooleanWithDefault("CAMERA_OPTIONS_TABLE", "key_camera_beauty", true);
    }


    /**
     * 定时 偏好
     */
    public static void setTimerEnabled(boolean isEnabled) {
        PrefsUtils.putBoolean2("CAMERA_OPTIONS_TABLE", "key_camera_timer", isEnabled);
    }

    /**
     * Defaults to false, so the timer is off until it is turned on.
     */
    public static boolean isTimerEnabled() {
        return PrefsUtils.getBooleanWithDefault("CAMERA_OPTIONS_TABLE", "key_camera_timer", false);
    }

    /**
     * 分段拍摄 偏好
     */
    public static void setSegmentMode(SegmentMode segmentMode) {
        // Stored as an ordinal, so reordering the SegmentMode constants changes what stored values
        // mean.
        PrefsUtils.putInt2("CAMERA_OPTIONS_TABLE", "key_camera_segment", segmentMode.ordinal());
    }

    public static SegmentMode getSegmentMode() {
        // The default is ordinal 2. The stored number must be a valid index into
        // SegmentMode.values(), or the array access throws.
        int index = PrefsUtils.getInt2("CAMERA_OPTIONS_TABLE", "key_camera_segment", 2);
        return SegmentMode.values()[index];
    }

    public static boolean isFunctionTipsShown() {
        return PrefsUtils.getBooleanWithDefault("CAMERA_OPTIONS_TABLE", "key_camera_function_tips", false);
    }

    /**
     * 首次进入相机 提示信息 偏好
     */
    public static boolean isTipsShown() {
        return PrefsUtils.getBooleanWithDefault("CAMERA_OPTIONS_TABLE", "key_camera_tips", false);
    }

    public static void markTipsShown() {
        PrefsUtils.putBoolean2("CAMERA_OPTIONS_TABLE", "key_camera_tips", true);
    }

    public static boolean isArGuideShown() {
        return PrefsUtils.getBooleanWithDefault("CAMERA_OPTIONS_TABLE", "key_camera_ar_guide", false);
    }

    public static void markArGuideShown() {
        PrefsUtils.putBoolean2("CAMERA_OPTIONS_TABLE", "key_camera_ar_guide", true);
    }

    /**
     * Action 2 reads the skip key; every other action shares "key_camera_rate", so 0 and 1, for
     * example, read the same flag.
     */
    public static boolean isRateDialogShown(int action) {
        return PrefsUtils.getBooleanWithDefault("CAMERA_OPTIONS_TABLE"
                , action == 2 ? "key_camera_rate_skip" : "key_camera_rate", false);
    }

    public static void markRateShown(int action) {
        PrefsUtils.putBoolean2("CAMERA_OPTIONS_TABLE"
                , action == 2 ? "key_camera_rate_skip" : "key_camera_rate", true);
    }

    /**
     * Lives in the "CameraOptions" table, not in CAMERA_OPTIONS_TABLE; defaults to true.
     */
    public static boolean isMovingForwardWhenArcore() {
        return PrefsUtils.getBooleanWithDefault("CameraOptions", "key_for_moving_forward_when_arcore", true);
    }

    public static void setMovingForwardWhenArcore(boolean flag) {
        PrefsUtils.putBoolean2("CameraOptions", "key_for_moving_forward_when_arcore", flag);
    }

    /**
     * Needs an exact match after upper-casing. Example: manufacturer "samsung" and model
     * "SM-J200G" become "SAMSUNG & SM-J200G", which is listed, so the result is true; any model
     * suffix or different spacing gives false.
     */
    public static boolean isInCameraBlackList() {
        String device = Build.MANUFACTURER + " & " + Build.MODEL;
        device = device.toUpperCase();
        boolean inBlackList = Arrays.asList(blackList).contains(device);

        PartyLog.debug("CameraOptions", "inCameraBlackList() called " +
                " device = " + device + " black = " + inBlackList);
        return inBlackList;
    }
}
