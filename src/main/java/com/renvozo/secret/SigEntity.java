package com.renvozo.secret;

/**
 * Signature of a server request, made by the secret engine from the request path, its parameters
 * (in order), the app id and the time of signing.
 */
public class SigEntity extends NativeBaseClass {
    public String sig;
    public String sigTime;
    public String sigVersion;

    public static SigEntity generatorSig(String path, String[] params, String appId) {
        SigEntity entity = new SigEntity();
        // sigTime is in ms. The same value goes into the signature and onto the entity, so they
        // always match.
        entity.sigTime = String.valueOf(System.currentTimeMillis());
        entity.sig = nativeGeneratorSig(path, params, appId, entity.sigTime);
        entity.sigVersion = nativeSigVersion();
        return entity;
    }

    private static native String nativeGeneratorSig(String path, String[] params, String appId, String sigTime);

    private static native String nativeSigVersion();
}
