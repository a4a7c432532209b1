/*
 * Wraps a native texture-to-texture segmenter: detect reads input_texture_id and writes
 * output_texture_id with blend_alpha, and takes no camera frame or orientation. The constructor
 * creates the native handle, and one of the init overloads loads a model into it. The static
 * checkGL3Support and loadShaderPre need no instance.
 */
package com.renvozo.core.segment;

public class MteSegmentRealtimeDetector extends MteSegmentNativeBaseClass {
    private long nativeInstance;

    public MteSegmentRealtimeDetector() {
        // Through the base helper, a missing native method causes one library reload and a retry
        // of nativeCreate.
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    public boolean init(String model_file) {
        // Defaults: decryption on, no binary shader, load_flag false, high precision (id 1).
        return nativeInit(nativeInstance, model_file, true, null, false, ShaderPrecisionType.GL_SHADER_HIGH_PRECISION.id);
    }

    /**
     * Alternative loader taking separate model and proto paths.
     */
    public boolean init(String model, String proto) {
        return nativeInit(nativeInstance, model, proto);
    }

    public boolean init(String model_file, boolean needDeCypt, String binaryShader, boolean load_flag, ShaderPrecisionType precisionType) {
        return nativeInit(nativeInstance, model_file, needDeCypt, binaryShader, load_flag, precisionType.id);
    }

    public void detect(int input_texture_id, int output_texture_id, int width, int height,
                       float blend_alpha) {
        nativeSegmentRealtimeDetect(nativeInstance, input_texture_id, output_texture_id, width, height, blend_alpha);
    }

    public void release() {
        nativeRelease(nativeInstance);
    }

    @Override
    protected void finalize() throws Throwable {
        finalizer(nativeInstance);
        super.finalize();
    }

    public static boolean checkGL3Support() {
        // The && short-circuits, so when the stub init returns false the GL support check is never
        // called and the result is false.
        return nativegl3stubInit() && nativeCheckGLSupport();
    }

    /**
     * Static, so it runs without a native instance; only the precision id is sent.
     */
    public static boolean loadShaderPre(String model_file, boolean needDeCypt, String binaryShader, ShaderPrecisionType precisionType) {
        return nativeLoadShaderPre(model_file, needDeCypt, binaryShader, precisionType.id);
    }

    native private static void finalizer(long jarg1);

    native private static long nativeCreate();

    native private static boolean nativeInit(long jarg1, String model_file, boolean needDeCypt, String binaryShader, boolean load_flag, int precisionType);

    native private static boolean nativeInit(long jarg1, String model, String proto);

    native private static void nativeSegmentRealtimeDetect(long jarg1, int input_texture_id,
                                                           int output_texture_id, int width,
                                                           int height, float blend_alpha);

    native private static boolean nativeCheckGLSupport();

    native private static boolean nativegl3stubInit();

    native private static boolean nativeLoadShaderPre(String model_file, boolean needDeCypt, String binaryShader, int precisionType);

    native private static void nativeRelease(long jarg1);

    /**
     * 抠图shader精度
     */
    public enum ShaderPrecisionType {
        /**
         * Each id is sent as precisionType: 0 for medium, 1 for high.
         */
        GL_SHADER_MEDIUM_PRECISION(0x00),
        GL_SHADER_HIGH_PRECISION(0x01);

        public final int id;

        ShaderPrecisionType(int id) {
            this.id = id;
        }
    }
}
