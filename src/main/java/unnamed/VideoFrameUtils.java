package unnamed;

import android.graphics.Bitmap;

public class VideoFrameUtils {

    /**
     * #获取封面
     * @param videoPath 视频路径
     * @param time 所需要的帧的时间 单位 毫秒
     */
    public static Bitmap extractFirstFrame(String videoPath, long time) {
        Bitmap bitmap = null;
        VideoCutter editor = VideoEditorFactory.create(BaseApplication.getInstance2());
        if (editor.open(videoPath)) {
            // Milliseconds are converted to seconds for getFrame.
            bitmap = editor.getFrame(time * 0.001f);
            try {
                if (editor.isRunning()) {
                    editor.stop();
                }
            } catch (Exception e) {
                PartyLog.debugFormat("VideoUtils", "extractFirstFrameByEditor videoPath=" + videoPath, e);
            }
        }
        editor.release();
        return bitmap;
    }
}
