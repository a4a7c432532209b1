package com.renvozo.webview.utils;

/**
 * Marker of the classes whose names and fields are read by reflection (script parameter models):
 * they are kept as they are.
 */
public interface UnProguard {
}
