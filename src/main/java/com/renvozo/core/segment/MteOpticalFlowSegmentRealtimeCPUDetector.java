/*
 * Drives a native real-time segmenter that takes a YUV camera frame and writes to the texture
 * named by output_texture_id, using blend_alpha and a frame-skip count. The constructor creates
 * the native handle. Either init overload loads a model into that same handle, which detect then
 * uses. Before each native call, detect turns the camera rotation and facing into an orientation
 * code.
 */
package com.renvozo.core.segment;

public class MteOpticalFlowSegmentRealtimeCPUDetector extends MteSegmentNativeBaseClass {
    /**
     * Native handle set in the constructor and shared by init, detect, release and finalize.
     */
    private long nativeInstance;

    public MteOpticalFlowSegmentRealtimeCPUDetector() {
        // Through the base helper, a missing native method causes one library reload and a retry
        // of nativeCreate.
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    /**
     * Sends the model path and a flag telling native code whether to decrypt it; returns the
     * native result.
     */
    public boolean init(String model_file, boolean needDeCrypt) {
        return nativeInit(nativeInstance, model_file, needDeCrypt);
    }

    /**
     * Alternative loader taking separate model and proto paths.
     */
    public boolean init(String model, String proto) {
        return nativeInit(nativeInstance, model, proto);
    }

    public void detect(int output_texture_id, int width, int height, byte[] yuv, int yuv_width,
                int yuv_height, int rotation_degree, boolean is_back_camera, boolean is_force_use_fabby,
                int skip_frames_number, float blend_alpha) {
        // 将旋转角度与前后摄像头映射为图像方向值
        int orientation = 7;
        // Back camera: 0, 90, 180 and 270 degrees give 1, 6, 3 and 8; any other angle keeps the
        // initial 7 because the default branch is empty.
        if (is_back_camera) {
            switch (rotation_degree) {
                case 0: {
                    orientation = 1;
                    break;
                }
                case 90: {
                    orientation = 6;
                    break;
                }
                case 180: {
                    orientation = 3;
                    break;
                }
                case 270: {
                    orientation = 8;
                    break;
                }
                default:
            }
        } else {
            // Front camera: 0, 90, 180 and 270 give 2, 7, 4 and 5, so 90 degrees yields 7. Any
            // other angle also lands on 7 through the default branch.
            switch (rotation_degree) {
                case 0: {
                    orientation = 2;
                    break;
                }
                case 90: {
                    orientation = 7;
                    break;
                }
                case 180: {
                    orientation = 4;
                    break;
                }
                case 270: {
                    orientation = 5;
                    break;
                }
                default: {
                    orientation = 7;
                    break;
                }
            }
        }
        // Only the mapped orientation reaches native code; the raw angle and the camera flag are
        // not passed on.
        nativeSegmentRealtimeDetect(nativeInstance, output_texture_id, width, height,
                yuv, yuv_width, yuv_height, orientation, is_force_use_fabby,
                skip_frames_number, blend_alpha);
    }

    public void release() {
        nativeRelease(nativeInstance);
    }

    @Override
    protected void finalize() throws Throwable {
        finalizer(nativeInstance);
        super.finalize();
    }

    native private static void finalizer(long jarg1);

    native private static long nativeCreate();

    native private static boolean nativeInit(long jarg1, String model_file, boolean needDeCrypt);

    native private static boolean nativeInit(long jarg1, String prototxt, String caffemodel);

    native private static void nativeSegmentRealtimeDetect(long jarg1, int output_texture_id,
                                                           int width, int height, byte[] yuv,
                                                           int yuv_width, int yuv_height,
                                                           int orientation, boolean is_force_use_fabby,
                                                           int skip_frames_number, float blend_alpha);

    native private static void nativeRelease(long jarg1);
}
