package com.renvozo.core.segment;

@Deprecated
public class MteSkinDetector extends MtePhotoSegmentCPU {
    /**
     * Throws if the model fails to load, so any constructed instance has isInit set to true.
     */
    public MteSkinDetector(String model_path) {
        final String model_path_ = model_path;
        boolean load_ret = this.loadModel(model_path_);
        if (!load_ret) {
            throw new RuntimeException("MteHairDetector load model failed; path: " + model_path_);
        }
    }
}
