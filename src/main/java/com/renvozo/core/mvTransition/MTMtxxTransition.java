/*
 * Static entry points that turn Java-side video-info and transition-model objects into native
 * timeline handles, and apply transition, zooming and party-now effects to an existing
 * MTMVTimeLine. Each method that takes a list copies every element's native handle into a long
 * array in list order. It passes that array to a static native call on MtxxTransitionJNI, or to
 * its constructor when a timeline is created. A timeline is created first by a createMTMVTimeline
 * overload, and its native context is what the effect methods hand to native code.
 */
package com.renvozo.core.mvTransition;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

import java.util.List;

/**
 * MV过渡效果门面类
 */
public class MTMtxxTransition {

    public static MTMVTimeLine createMTMVTimeline(List<TransitionVideoInfo> videoInfosList, int transEffect) {
        long mMtxxTransEffectInstance = 0;
        MtxxTransitionJNI mMTTransitionJNI = null;
        MTMVTimeLine mMTMVTimeLine = null;

        // A null or empty list skips all native work and returns null.
        if (videoInfosList != null && videoInfosList.size() > 0) {
            long[] videoInfoArray = new long[videoInfosList.size()];

            for (int i = 0; i < videoInfosList.size(); i++) {
                // Handles keep the list's order, so a list of three clips gives an array of three
                // handles with clip 0 first.
                videoInfoArray[i] = videoInfosList.get(i).getInstanceVideosInfo();
            }

            mMTTransitionJNI = new MtxxTransitionJNI(videoInfoArray, transEffect);
            mMtxxTransEffectInstance = mMTTransitionJNI.getNativeInstance();
            // A zero handle is treated as no timeline and returned as null rather than wrapped.
            mMTMVTimeLine = (mMtxxTransEffectInstance == 0) ? null : new MTMVTimeLine(mMtxxTransEffectInstance);

        }
        return mMTMVTimeLine;
    }

    @Deprecated
    public static MTMVTimeLine createMTMVTimeline(String[] videoPath, int transEffect) {
        MtxxTransitionJNI mMTTransitionJNI = new MtxxTransitionJNI(videoPath, transEffect);
        long mMtxxTransEffectInstance = mMTTransitionJNI.getNativeInstance();
        return (mMtxxTransEffectInstance == 0) ? null : new MTMVTimeLine(mMtxxTransEffectInstance);
    }


    public static boolean MTMVTransitionEffect(MTMVTimeLine timeLine, int effect) {
        // Without a timeline there is no native context to pass, so false is returned.
        return (timeLine == null) ? false
                : MtxxTransitionJNI.nativeMTMVTransitionEffect(timeLine.getNativeContext(), effect);

    }

    public static int isSupportEffect(String[] videoPath) {
        return MtxxTransitionJNI.isSupportEffect(videoPath);
    }

    public static MTMVTimeLine createMTMVTimeline(List<TransitionVideoInfo> videoInfosList) {
        long mMtxxTransEffectInstance = 0;
        MtxxTransitionJNI mMTTransitionJNI = null;
        MTMVTimeLine mMTMVTimeLine = null;


        if (videoInfosList != null && videoInfosList.size() > 0) {
            long[] videoInfoArray = new long[videoInfosList.size()];

            for (int i = 0; i < videoInfosList.size(); i++) {
                videoInfoArray[i] = videoInfosList.get(i).getInstanceVideosInfo();
            }

            // This overload builds the timeline with no effect id; the MTMVTransitionEffect and
            // MTMVZoomingEffect methods take the resulting timeline to apply effects.
            mMtxxTransEffectInstance = MtxxTransitionJNI.nCreateTimelineWithOutEffect(videoInfoArray);
            mMTMVTimeLine = new MTMVTimeLine(mMtxxTransEffectInstance);
        }

        return mMTMVTimeLine;
    }


    public static boolean MTMVTransitionEffect(MTMVTimeLine timeLine, List<MtTransitionModel> MtTransitionModel) {
        boolean mResult = false;
        // Returns false unless the timeline exists and at least one model is given; an empty list
        // never reaches native code.
        if (timeLine != null && MtTransitionModel != null && MtTransitionModel.size() > 0) {

            long[] transInfoArray = new long[MtTransitionModel.size()];

            for (int i = 0; i < MtTransitionModel.size(); i++) {
                transInfoArray[i] = MtTransitionModel.get(i).getMtTransitionModel();
            }
            mResult = MtxxTransitionJNI.nMTMVTransitionEffect(timeLine.getNativeContext(), transInfoArray);
        }
        return mResult;
    }

    public static boolean MTMVZoomingEffect(MTMVTimeLine timeLine, List<TransitionVideoInfo> videoInfosList) {
        boolean mResult = false;
        // Uses the same guard as the transition variant: a null timeline, a null list or an empty
        // list all return false.
        if (timeLine != null && videoInfosList != null && videoInfosList.size() > 0) {
            long[] videoInfoArray = new long[videoInfosList.size()];

            for (int i = 0; i < videoInfosList.size(); i++) {
                videoInfoArray[i] = videoInfosList.get(i).getInstanceVideosInfo();
            }
            mResult = MtxxTransitionJNI.nMTMVZoomingEffect(timeLine.getNativeContext(), videoInfoArray);
        }
        return mResult;
    }

    //party now
    public static boolean MTMVPartynowTransitionEffect(MTMVTimeLine timeLine, int effectid, String material, int fileCount) {
        // Negative effect ids or file counts return false without a native call, but zero passes,
        // e.g. effectid 0 with fileCount 0 still reaches native code.
        return (timeLine == null || effectid < 0 || fileCount < 0) ? false
                : MtxxTransitionJNI.nativeMTMVPartyNowTransitionEffect(timeLine.getNativeContext(), effectid, material, fileCount);
    }
}
