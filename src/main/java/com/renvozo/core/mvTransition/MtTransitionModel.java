/*
 * Wraps one native transition-model object: the constructor creates it, and the setters write its
 * index and type, material paths and duration through the stored handle. getMtTransitionModel
 * exposes the handle so that MTMtxxTransition can batch models into an effect call. Construction
 * goes through trySyncRunNativeMethod, which loads the effect library and retries once if the
 * native call can't link.
 */
package com.renvozo.core.mvTransition;

/**
 * 过渡效果模型
 */
public class MtTransitionModel extends NativeBaseClass {

    private long instanceTansModel;

    public MtTransitionModel() {

        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                instanceTansModel = nCreateTransModel();
            }
        });
    }

    public long getMtTransitionModel() {
        return instanceTansModel;
    }

    public void setTransModelIndexType(int index, int type) {
        nTransitionIndexType(instanceTansModel, index, type);
    }

    public void setTransModelMaterial(String[] path) {
        nTransitionMaterial(instanceTansModel, path);
    }

    public void setTransitionTime(int TransTime) {
        nTransitionTime(instanceTansModel, TransTime);
    }

    public void releaseTransModel() {
        nfinalizer(instanceTansModel);
    }

    private native long nCreateTransModel();

    private native void nfinalizer(long natransitionModel);

    //set transition Index
    private native void nTransitionIndexType(long naModel, int index, int type);

    private native void nTransitionMaterial(long naModel, String[] path);

    private native void nTransitionTime(long naModel, int TransTime);

}
