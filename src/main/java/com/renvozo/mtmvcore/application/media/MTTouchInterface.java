package com.renvozo.mtmvcore.application.media;

/**
 * The touch callback MTVFXView hands to the native effects engine; the engine calls it, Java
 * declares no member of it.
 */
public interface MTTouchInterface {
}
