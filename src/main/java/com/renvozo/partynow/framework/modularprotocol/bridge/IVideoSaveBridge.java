/*
 * Callbacks that a video-sharing component uses to pause or resume playback, show sharing progress
 * and hide its channel list on the host screen.
 */
package com.renvozo.partynow.framework.modularprotocol.bridge;

/**
 * 视频保存相关
 */
public interface IVideoSaveBridge {

    void pauseVideo();

    void startVideo();

    void showShareProgressDialog();

    void hideShareProgressDialog();

    void setIsSharing(boolean isSharing);

    void setShareProgress(int progress);

    void hideShareChannelsRV();

    void toast(String msg);



}
