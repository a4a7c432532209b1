package com.renvozo.mtcameracore;

/**
 * Contract for a face landmark detector: start() before detect() and stop() afterwards, with each
 * frame's pixel format, size and rotation passed alongside its raw bytes.
 */
public interface FaceEngine {
    /**
     * Frame 的像素格式
     */
    enum FrameFormat {
        /**
         * 格式为 NV21
         */
        NV21,
        /**
         * 格式为 RGBA
         */
        RGBA
    }

    /**
     * 输出关键点通过此来标志其类型
     */
    enum LandmarkType {
        /**
         * 39 点
         */
        p39,
        /**
         * 83 点
         */
        p83,
        /**
         * 检测点 2D
         */
        p2D,
        /**
         * 检测点 3D
         */
        p3D
    }

    void start();

    void stop();

    /**
     * 结果
     */
    interface FaceResult {

    }

    /**
     * 检测特征点
     *
     * @param format  Frame 的像素格式
     * @param width   宽
     * @param height  高
     * @param degree  角度
     * @param frame   图像数据
     * @return {@link FaceEngine.FaceResult}
     */
    FaceResult detect(FrameFormat format, int width, int height, int degree, byte[] frame);

}
