/*
 * Exposes text-template effects as static calls that each forward to native methods on
 * MTTextEffectJNI. Java wrapper objects such as TextInfo, TextTypeEffectInfo, VideoInfo,
 * LyricsInfo and MTMVPreviewInfo are reduced to their native handles before the call.
 * addTextEffect returns a group ID, and the per-group setters and getters later in the class take
 * only that ID, not a timeline. So a text effect must be added before its group can be moved,
 * scaled, rotated, hidden or queried. The timeline factories collect the handles into long arrays
 * and build a native timeline through an MTTextEffectJNI instance. They wrap the result in
 * MTMVTimeLine, or return null when nothing was created.
 */
package com.renvozo.core.mvtexttemplate;

import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.media.mtmvcore.MTSubtitle;

import java.util.List;

public class MTTextTemplateEffect {
    /**在MTMVTimeLine中设置TextInfo
     *
     * @param mMTMVTimeLine         最顶层的MTMVTimeLine对象
     * @param textInfo              文字信息
     * @return                      返回值
     */
    public static int setTextInfo(MTMVTimeLine mMTMVTimeLine,TextInfo textInfo) {
        // A null textInfo throws NullPointerException here, before the native call is reached.
        return MTTextEffectJNI.setTextInfo(mMTMVTimeLine, textInfo.getInstanceTextInfo());
    }

    /**删除MTMVTimeLine中的TextInfo
     *
     * @param mMTMVTimeLine          最顶层的MTMVTimeLine对象
     * @param textInfo               文字信息
     */
    public static void removeTextInfo(MTMVTimeLine mMTMVTimeLine, TextInfo textInfo) {
        MTTextEffectJNI.removeTextInfo(mMTMVTimeLine, textInfo.getInstanceTextInfo());
    }

    /**在MTMVTimeLine中添加Text特效
     *
     * @param mMTMVTimeLine                 最顶层的MTMVTimeLine对象
     * @param mTextTypeEffectInfo           文字特效信息
     * @return                              该值是MTTextEffect的Group ID,在删除的时候使用
     */
    public static int addTextEffect(MTMVTimeLine mMTMVTimeLine, TextTypeEffectInfo mTextTypeEffectInfo) {
        // Keep the returned ID: it is the only key that removeTextEffect, setTextEffectVisible and
        // the group methods below accept.
        return MTTextEffectJNI.addTextEffect(mMTMVTimeLine, mTextTypeEffectInfo.getInstanceTextTypeEffectInfo());
    }

    /**设置字幕的动画
     *
     * @param mMTSubtitle           字幕组件
     * @param inStart               入动画开始时间
     * @param inDuration            入动画的动画时间
     * @param inTheme               入动画的主题
     * @param outStart              出动画的开始时间
     * @param outDuration           出动画动画的事件
     * @param outTheme              出动画的主题
     * @param plistFilePath         动画的Plist文件路径
     */
    public static void addSubtitleAnimation(MTSubtitle mMTSubtitle, int inStart, int inDuration, int inTheme,
                                            int outStart, int outDuration, int outTheme, String plistFilePath) {
        // All times, themes and the plist path are handed to native unchanged, with no range or
        // null checks in Java.
        MTTextEffectJNI.addSubtitleAnimation(mMTSubtitle, inStart, inDuration, inTheme, outStart, outDuration, outTheme, plistFilePath);
    }

    /**在MTMVTimeLine中删除Text特效,比如传递groupID=2,那么group ID=2 的Text特效会被移除
     *
     * @param mMTMVTimeLine                 最顶层的MTMVTimeLine对象
     * @param groupID                       Text特效的groupID,当添加完Text的时候
     * @return                              如果删除成功,动态库返回true.失败,返回false
     */
    public static boolean removeTextEffect(MTMVTimeLine mMTMVTimeLine, int groupID) {
        return MTTextEffectJNI.removeTextEffect(mMTMVTimeLine, groupID);
    }

    /**设置文字特效是否可见,当文字只是用来当水印的时候,这个忽略这个方法
     *
     * @param mMTMVTimeLine                最顶层的MTMVTimeLine对象
     * @param groupID                      对应的group ID
     * @param visible                      是否可见 true可见，false不可见
     * @return                             如果设置成功返回true,否则返回false.
     */
    public static boolean setTextEffectVisible(MTMVTimeLine mMTMVTimeLine, int groupID, boolean visible) {
        return MTTextEffectJNI.SetTextVisible(mMTMVTimeLine, groupID, visible);
    }

    /**获取当前开始合成视频到现在的时间的字符串
     *
     * @param time                             时间毫秒值
     * @return                                 如果设置成功返回时间字符串,否则返回null
     */
    public static String getTimeString(int time) {
        return MTTextEffectJNI.getCurTimeString(time);
    }



    /**
     * Builds a timeline from file paths alone. The MTTextEffectJNI object is discarded after its
     * native instance handle is read.
     */
    public static MTMVTimeLine createVideoMTMVTimeline(String [] files)
    {
        MTTextEffectJNI mDemo = new MTTextEffectJNI(files);

        long mTimelineInstance = mDemo.getNativeInstance();

        MTMVTimeLine mMTTimeline = null;

        // A handle of 0 means native creation produced nothing. The method then returns null, so
        // callers must null-check the result.
        if (mTimelineInstance != 0) mMTTimeline = new MTMVTimeLine(mTimelineInstance);

        return mMTTimeline;
    }

    /**
     * 生成字幕预览的MTMVTimeLine
     *
     * @param mVideoInfo       需要配置的视频信息
     * @param mLyricsInfo      需要配置的歌词信息
     * @param info             预览信息
     *
     * @return                 返回生成的MTMVTimeLine,许需要将这个返回值赋值给MTMVPlayerWrapper的setTimeline方法
     **/
    public static MTMVTimeLine createMTMVTimeline(List<VideoInfo> mVideoInfo, List<LyricsInfo> mLyricsInfo,MTMVPreviewInfo info){
        // Both early exits return null before any native object is created. For example, an empty
        // video list or a null info gives null.
        MTMVTimeLine mMTMVTimeline = null;
        if (mVideoInfo == null || mVideoInfo.size() <= 0){
            return mMTMVTimeline;
        }

        if (info == null){
            return null;
        }

        // Handles are filled in list order, so native sees the videos in the same order as
        // mVideoInfo.
        long[] mVideoInfoInsArray = new long[mVideoInfo.size()];

        for (int i = 0; i < mVideoInfo.size(); i++) {
            mVideoInfoInsArray[i] = mVideoInfo.get(i).getInstanceVideosInfo();
        }

        // The lyrics array stays null for a null or empty list, so native receives null rather
        // than a zero-length array. Three lyrics give a long[3] instead.
        long[] mInLyricsInfoInsArray = null;
        if (mLyricsInfo!=null && mLyricsInfo.size()>0) {
            mInLyricsInfoInsArray = new long[mLyricsInfo.size()];

            for (int i = 0; i < mLyricsInfo.size(); i++) {
                mInLyricsInfoInsArray[i] = mLyricsInfo.get(i).getInstanceLyricsInfo();
            }
        }

        // Only the native instance handle of the new MTTextEffectJNI is kept; the Java object
        // itself is not stored.
        long timelineInstance = new MTTextEffectJNI(mVideoInfoInsArray,mInLyricsInfoInsArray,info.getInstancePreviewInfo()).getNativeInstance();

        // A handle of 0 leaves mMTMVTimeline null, which is what the caller gets back.
        if (timelineInstance!=0)
            mMTMVTimeline = new MTMVTimeLine(timelineInstance);


        return mMTMVTimeline;
    }


    /**
     * Older overload that builds its own MTMVPreviewInfo from curTime and the preview flag, with
     * no background bitmap. It then follows the same handle-collection path as the newer overload.
     * Because the preview info is built locally, there is no null check for it.
     */
    @Deprecated
    public static MTMVTimeLine createMTMVTimeline(List<VideoInfo> mVideoInfo, List<LyricsInfo> mLyricsInfo,boolean isAudioPreviewState,int curTime){
        MTMVTimeLine mMTMVTimeline = null;
        if (mVideoInfo == null || mVideoInfo.size() <= 0){
            return mMTMVTimeline;
        }



        long[] mVideoInfoInsArray = new long[mVideoInfo.size()];

        for (int i = 0; i < mVideoInfo.size(); i++) {
            mVideoInfoInsArray[i] = mVideoInfo.get(i).getInstanceVideosInfo();
        }

        long[] mInLyricsInfoInsArray = null;
        if (mLyricsInfo!=null && mLyricsInfo.size()>0) {
             mInLyricsInfoInsArray = new long[mLyricsInfo.size()];

            for (int i = 0; i < mLyricsInfo.size(); i++) {
                mInLyricsInfoInsArray[i] = mLyricsInfo.get(i).getInstanceLyricsInfo();
            }
        }

        MTMVPreviewInfo previewInfo = new MTMVPreviewInfo();
        previewInfo.setCurrentTime(curTime);
        previewInfo.setPreviewBackgroundBitmap(null);
        previewInfo.setPreviewState(isAudioPreviewState);

        long timelineInstance = new MTTextEffectJNI(mVideoInfoInsArray,mInLyricsInfoInsArray,previewInfo.getInstancePreviewInfo()).getNativeInstance();

        if (timelineInstance!=0)
            mMTMVTimeline = new MTMVTimeLine(timelineInstance);


        return mMTMVTimeline;
    }

    /**
     * 设置文字component的缩放因子
     *
     * @param groupID    groupID,通过addTextEffect能够获取到这个值
     * @param scale      缩放因子
     * **/
    public static void setScale(int groupID,float scale){
        // Group setters address the text component by groupID only. The ID must come from an
        // earlier addTextEffect on the live timeline.
        MTTextEffectJNI.setScale(groupID, scale);
    }

    /**
     * 设置文字component的中心
     *
     * @param groupID    groupID,通过addTextEffect能够获取到这个值
     * @param x      中心x
     * @param y      中心y
     * **/
    public static void setCenter(int groupID,float x,float y){
        MTTextEffectJNI.setCenter(groupID,x,y);
    }

    /**
     * 设置文字component的旋转角度
     *
     * @param groupID    groupID,通过addTextEffect能够获取到这个值
     * @param rotate      旋转角度(-180.0 ~ 180.0) angle,
     *                    角度0度表示图片的正上方.顺时针旋转为正数,逆时针旋转为负数.
     * **/
    public static void setRotate(int groupID,float rotate){
        // Per the documented convention, rotate=90 turns the text clockwise by a quarter turn from
        // straight up, and rotate=-90 turns it counter-clockwise.
        MTTextEffectJNI.setRotate(groupID,rotate);
    }

    /**
     * 获取文字component的缩放,旋转,中心.
     *
     * @param groupID    groupID,通过addTextEffect能够获取到这个值
     * @return     float数组,有六个值,第一个值表示缩放,第二三个值分别表示中心x,y的值,第四个值表示旋转的值.第五六个分别表示
     *              图片的宽高.
     * **/
    public static float[] getGroupPositionInfo(int groupID){
        // Read the array by position, as documented above. For example, result[0] is the scale and
        // result[3] is the rotation.
        return MTTextEffectJNI.getGroupPositionInfo(groupID);
    }

    /**
     * 设置歌词是否可见.
     *
     * @param groupID    groupID,通过addTextEffect能够获取到这个值
     * @param isVisible    true表示可见,false表示不可见 displays
     * @return             如果设置成功,返回true,否则返回false.
     * **/
    public static boolean setLyricsVisible(int groupID,boolean isVisible){
        return MTTextEffectJNI.SetLyricsVisible(groupID,isVisible);
    }

    /**
     * 获取当前groupID文字component的旋转,如果不存在则返回值等于Float.POSITIVE_INFINITY.
     *
     * @param groupID    groupID,通过addTextEffect能够获取到这个值
     * @return           成功返回的旋转角
     * **/
    public static float getGroupRotate(int groupID){
        // The missing-group sentinel is infinity, which lies outside the documented -180..180
        // range. Test for it with Float.isInfinite before using the value as an angle.
        return MTTextEffectJNI.getGroupRotate(groupID);
    }

    /**
     * 获取当前groupID文字component的缩放系数,如果不存在则返回值为Float.POSITIVE_INFINITY.
     *
     * @param groupID    groupID,通过addTextEffect能够获取到这个值
     * @return           成功返回的缩放系数
     * **/
    public static float getGroupScale(int groupID){
        // Check with Float.isInfinite as well, since a missing group yields
        // Float.POSITIVE_INFINITY rather than a scale of 0.
        return MTTextEffectJNI.getGroupScale(groupID);
    }

    /**
     * 获取当前groupID下边文字ARGB颜色值
     *
     * @param groupID    groupID,通过addTextEffect能够获取到这个值
     * @return           包括4个数值,第1个值为Alpha
     *                          2-4值方别表示RGB值
     * **/
    public static float[] getGroupTextColor(int groupID){
        // Index 0 of the returned array is alpha, and indices 1 to 3 are red, green and blue.
        return MTTextEffectJNI.getGetGroupTextColor(groupID);
    }

    /**
     * 获取当前groupID下边的文字字体路径.如果没有使用默认字体,则返回null.
     *
     * @param groupID    groupID,通过addTextEffect能够获取到这个值
     * @return           相应返回的字体的路径.
     * **/
    public static String getGroupTextTypeface(int groupID){
        return MTTextEffectJNI.getGetGroupTextTypeface(groupID);
    }

    /**
     * 获取当前groupID下边的文字是否显示
     *
     * @param groupID    groupID,通过addTextEffect能够获取到这个值
     * @return           true表示显示,false表示所有的文字不显示
     * **/
    public static boolean getGroupVisibleState(int groupID ){
        return MTTextEffectJNI.getGetGroupVisibleState(groupID);
    }

}
