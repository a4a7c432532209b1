/*
 * Drives a native real-time segmenter that reads an input texture and a YUV camera frame and
 * writes to an output texture, blended by blend_alpha. The constructor creates the native handle.
 * The init overloads load a model with a shader precision and a model type into that handle.
 * Before each native call, detect converts camera rotation and facing into an orientation code.
 * The two nested enums exist to carry the integer ids that are sent to native code.
 */
package com.renvozo.core.segment;

public class MteOpticalFlowSegmentRealtimeDetector extends MteSegmentNativeBaseClass {
    /**
     * Native handle set in the constructor and used by init, detect, release and finalize.
     */
    private long nativeInstance;

    public MteOpticalFlowSegmentRealtimeDetector() {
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
     * Uses HEAD_STRAIGHT (id 0) as the model type. Takes the precision enum nested in
     * MteSegmentRealtimeDetector rather than this class's own ShaderPrecisionType; only its id is
     * sent.
     */
    public boolean init(String model_file, boolean needDeCypt, String binaryShader, boolean load_flag, MteSegmentRealtimeDetector.ShaderPrecisionType precisionType) {
        return nativeInit(nativeInstance, model_file, needDeCypt, binaryShader, load_flag, precisionType.id, SegmentModel.HEAD_STRAIGHT.id);
    }

    /**
     * Same as the overload above but with an explicit model type. A null segmentModel or
     * precisionType throws NullPointerException when its id is read.
     */
    public boolean init(String model_file, boolean needDeCypt, String binaryShader, boolean load_flag, MteSegmentRealtimeDetector.ShaderPrecisionType precisionType, SegmentModel segmentModel) {
        return nativeInit(nativeInstance, model_file, needDeCypt, binaryShader, load_flag, precisionType.id, segmentModel.id);
    }

    public void detect(int input_texture_id,
                       int output_texture_id,
                       int width, int height,
                       byte[] yuv, int yuv_width, int yuv_height,
                       int rotation_degree,
                       boolean is_back_camera,
                       boolean is_force_use_fabby,
                       int skip_frames_number,
                       float blend_alpha) {
        // 将旋转角度与前后摄像头映射为图像方向值
        int orientation = 7;
        // Back camera: 0, 90, 180 and 270 degrees map to 1, 6, 3 and 8; other angles keep the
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
            // Front camera: 0, 90, 180 and 270 map to 2, 7, 4 and 5; other angles fall to 7
            // through the default branch.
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
        // Unlike the CPU detector, this call passes the input texture id ahead of the output
        // texture id.
        nativeSegmentRealtimeDetect(nativeInstance, input_texture_id, output_texture_id, width, height,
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

    native private static boolean nativeInit(long jarg1, String model, String proto, int modelType);

    native private static boolean nativeInit(long jarg1, String model_file, boolean needDeCypt, String binaryShader, boolean load_flag, int precisionType, int modelType);

    native private static void nativeSegmentRealtimeDetect(long jarg1, int input_texture_id, int output_texture_id,
                                                           int width, int height, byte[] yuv,
                                                           int yuv_width, int yuv_height,
                                                           int orientation, boolean is_force_use_fabby,
                                                           int skip_frames_number, float blend_alpha);

    native private static void nativeRelease(long jarg1);

    /**
     * 抠图模型ID
     */
    public enum SegmentModel {
        /**
         * 默认模型ID
         * 头部正出
         */
        HEAD_STRAIGHT(0),
        /**
         * 宽度超过高度的模型
         */
        WIDTH_BIGGER_HEIGHT(1);

        /**
         * Value sent to nativeInit as modelType.
         */
        public final int id;

        SegmentModel(int id) {
            this.id = id;
        }
    }

    /**
     * 抠图shader精度
     */
    public enum ShaderPrecisionType {
        /**
         * Each id is sent to nativeInit as precisionType: 0 for medium, 1 for high.
         */
        GL_SHADER_MEDIUM_PRECISION(0x00),
        GL_SHADER_HIGH_PRECISION(0x01);

        public final int id;

        ShaderPrecisionType(int id) {
            this.id = id;
        }
    }

}
