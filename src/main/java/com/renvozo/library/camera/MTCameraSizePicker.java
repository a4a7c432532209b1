/*
 * Serves as a namespace for an aspect-ratio filter whose only member is a three-value match-mode
 * enum.
 */
package com.renvozo.library.camera;

public class MTCameraSizePicker {

    public static class AspectRatioFilter {
        public enum MatchMode {
            EXACT,
            FUZZY,
            EXACT_FUZZY
        }
    }
}
