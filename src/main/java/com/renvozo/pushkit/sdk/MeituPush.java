/*
 * Static entry point for the host app. Nearly every method has an overload taking a Context, which
 * first stores its application context in PushManager.context and then delegates. Bind methods
 * write a user attribute into PushConfig and flush PushManager's pending messages; unbind methods
 * clear it and clear the push cache. appLang and country instead request a token upload. Getters
 * read PushConfig, treating the first active channel as the current one. initContextAndSmallIcon
 * must run first, because InnerReceiver ignores all broadcasts while smallIcon is 0.
 */
package com.renvozo.pushkit.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import unnamed.PushConfig;
import unnamed.PushLogger;
import unnamed.PushManager;

/**
 * 全局的接口类
 */
public class MeituPush {
    /**
     * Stays 0 until initContextAndSmallIcon succeeds; InnerReceiver checks it before handling
     * anything.
     */
    public static int smallIcon = 0;
    public static boolean isOpenTest = false;

    /**
     * Elapsed-realtime milliseconds of the first successful initContextAndSmallIcon; never changed
     * afterwards.
     */
    public static long initRealTime = 0;
    /**
     * Wall-clock time of the last initAsync call that was passed on, used for debouncing.
     */
    public static long lastCallTime = 0;
    public static final int MIN_CALL_DELAY_TIME = 2000;

    /**
     * 初始化接口，传入相关的消息推送初始化信息
     */
    public static synchronized void initAsync(InitOptions initOptions, boolean debug, PushChannel[] arrChannel) {
        // Calls within 2000 ms of the last accepted one are silently dropped. For example,
        // accepted at 10000, a call at 11500 (gap 1500) is ignored and one at 12001 (gap 2001) is
        // accepted; a gap of exactly 2000 is also ignored. Since lastCallTime starts at 0, the
        // first call always passes, and synchronized stops two concurrent calls from both passing.
        long now = System.currentTimeMillis();
        if (now - lastCallTime > MIN_CALL_DELAY_TIME) {
            lastCallTime = now;
            PushManager.getInstance().sendInit(initOptions, debug, arrChannel);
        }
    }

    public static synchronized void initAsync(Context context, InitOptions initOptions, boolean debug, PushChannel[] arrChannel) {
        // The context is stored even when the debounce below drops the init call itself.
        PushManager.context = context.getApplicationContext();
        initAsync(initOptions, debug, arrChannel);
    }

    public static void bindGID(String id) {
        PushConfig.getInstance().setGid(id);
        // Stores the id first, so flushPendingMessages runs with the new value; bindIMEI and
        // bindUid follow the same order.
        PushManager.getInstance().flushPendingMessages();
    }

    public static void bindGID(Context context,String id) {
        PushManager.context = context.getApplicationContext();
        bindGID(id);
    }

    /**
     * 如果不想使用GroupId推送，那么调用此接口来解除bind
     */
    public static void unbindGID() {
        // null clears the group id before the push cache is cleared.
        PushConfig.getInstance().setGid(null);
        PushManager.getInstance().clearPushCache();
    }

    public static void unbindGID(Context context) {
        PushManager.context = context.getApplicationContext();
        unbindGID();
    }


    public static void bindIMEI(String imei) {
        PushConfig.getInstance().setImei(imei);
        PushManager.getInstance().flushPendingMessages();
    }

    public static void bindIMEI(Context context,String imei) {
        PushManager.context = context.getApplicationContext();
        bindIMEI(imei);
    }

    /**
     * 如果不想使用IMEI推送，那么调用此接口来解除bind
     */
    public static void unbindIMEI() {
        PushConfig.getInstance().setImei(null);
        PushManager.getInstance().clearPushCache();
    }

    public static void unbindIMEI(Context context) {
        PushManager.context = context.getApplicationContext();
        unbindIMEI();
    }

    public static void bindUid(long uid) {
        bindUid(uid, false);
    }

    public static void bindUid(Context context, long uid) {
        PushManager.context = context.getApplicationContext();
        bindUid(uid);
    }

    public static void bindUid(long uid, boolean needUnBindAlias) {
        PushConfig.getInstance().setUid(uid);
        // Only a true flag sets the rebind-alias flag; false leaves any earlier value untouched.
        // The one-argument bindUid passes false.
        if (needUnBindAlias) {
            PushConfig.getInstance().setReBindAliasFlag(true);
        }

        PushManager.getInstance().flushPendingMessages();
    }

    public static void bindUid(Context context, long uid, boolean needUnBindAlias) {
        PushManager.context = context.getApplicationContext();
        bindUid(uid, needUnBindAlias);
    }

    /**
     * 如果不想使用UID推送，那么调用此接口来解除bind
     */
    public static void unbindUid() {
        // 0 is the value used for no uid.
        PushConfig.getInstance().setUid(0L);
        PushManager.getInstance().clearPushCache();
    }

    public static void unbindUid(Context context) {
        PushManager.context = context.getApplicationContext();
        unbindUid();
    }


    /**
     * 绑定应用语言appLang
     */
    public static void bindAppLang(String appLanguage) {
        PushConfig.getInstance().setAppLang(appLanguage);
        // Language and country changes request a token upload instead of flushing pending
        // messages.
        PushManager.getInstance().notifyNeedUploadToken();
    }

    public static void bindAppLang(Context context, String appLanguage) {
        PushManager.context = context.getApplicationContext();
        bindAppLang(appLanguage);
    }

    /**
     * 获取已绑定的应用语言
     */
    public static String getBindAppLang() {
        String appLang = PushConfig.getInstance().getAppLang();
        return appLang;
    }

    public static String getBindAppLang(Context context) {
        PushManager.context = context.getApplicationContext();
        return getBindAppLang();
    }

    /**
     * 绑定国家country
     */
    public static void bindCountry(String country) {
        PushConfig.getInstance().setCountry(country);
        PushManager.getInstance().notifyNeedUploadToken();
    }

    public static void bindCountry(Context context, String country) {
        PushManager.context = context.getApplicationContext();
        bindCountry(country);
    }

    /**
     * 获取已绑定的国家
     */
    public static String getBindCountry() {
        String country = PushConfig.getInstance().getCountry();
        return country;
    }

    public static String getBindCountry(Context context) {
        PushManager.context = context.getApplicationContext();
        return getBindCountry();
    }

    public static void switchPushChannel(PushChannel[]arrChannel){
        PushManager.getInstance().switchChannel(arrChannel);
    }

    public static void switchPushChannel(Context context, PushChannel[]arrChannel){
        PushManager.context = context.getApplicationContext();
        switchPushChannel(arrChannel);
    }

    /**
     * 获取push的调试模式
     */
    public static boolean debuggable() {
        return PushConfig.getInstance().isDebug();
    }

    public static boolean debuggable(Context context) {
        PushManager.context = context.getApplicationContext();
        return debuggable();
    }

    public static long getUid() {
        long uid = PushConfig.getInstance().getUid();
        return uid;
    }

    public static long getUid(Context context) {
        PushManager.context = context.getApplicationContext();
        return getUid();
    }

    public static PushChannel getPushChannel(){
        PushChannel[] channels = PushConfig.getActiveChannels();
        // The first active channel is the current one; a null or empty array gives null.
        return channels==null||channels.length<1? null :channels[0];
    }

    public static PushChannel getPushChannel(Context context){
        PushManager.context = context.getApplicationContext();
        return getPushChannel();
    }

    public static String getCID() {
        TokenInfo tokenInfo = getTokenInfo();
        // Returns "" rather than null when there is no current channel or no token info for it.
        return tokenInfo == null ? "" : tokenInfo.deviceToken;
    }

    public static String getCID(Context context) {
        PushManager.context = context.getApplicationContext();
        return getCID();
    }

    public static TokenInfo getTokenInfo(){
        PushChannel channel = getPushChannel();
        return channel==null? null :PushConfig.getInstance().getTokenInfo(channel);
    }

    public static TokenInfo getTokenInfo(Context context){
        PushManager.context = context.getApplicationContext();
        return getTokenInfo();
    }


    public static void turnOnPush() {
        PushChannel[] channels = PushConfig.getActiveChannels();
        // Registers the connectivity receiver for all active channels; does nothing when none are
        // configured.
        if(channels!=null) {
            PushManager.getInstance().registerConnectivityReceiver(channels);
        }
    }

    public static void turnOnPush(Context context) {
        PushManager.context = context.getApplicationContext();
        turnOnPush();
    }

    public static void turnOffPush(PushChannel []arrChannel) {
        // A null or empty array means all active channels, and the no-argument turnOffPush passes
        // an empty array to take this path.
        if(null == arrChannel || 0 == arrChannel.length){
            arrChannel = PushConfig.getActiveChannels();
        }

        if(arrChannel != null) {
            PushManager.getInstance().unregisterConnectivityReceiver(arrChannel);
        }
    }

    public static void turnOffPush(Context context, PushChannel []arrChannel) {
        PushManager.context = context.getApplicationContext();
        turnOffPush(arrChannel);
    }

    public static void turnOffPush() {
        turnOffPush(new PushChannel[0]);
    }

    public static void turnOffPush(Context context) {
        PushManager.context = context.getApplicationContext();
        turnOffPush();
    }

    public static void showNewNotification(boolean isShow) {
        PushManager.notifyUploadToken(isShow);
    }

    public static void showNewNotification(Context context, boolean isShow) {
        PushManager.context = context.getApplicationContext();
        showNewNotification(isShow);
    }

    public static boolean isShowNewNotification() {
        // Only a stored value of exactly 1 counts as shown; 0 or anything else gives false.
        return PushConfig.getInstance().getShowNewNotification() == 1;
    }

    public static boolean isShowNewNotification(Context context) {
        PushManager.context = context.getApplicationContext();
        return isShowNewNotification();
    }

    public static int isCombine() {
        // The stored combine value is returned as the raw int.
        int combine = PushConfig.getInstance().getCombine();
        return combine;
    }

    public static int isCombine(Context context) {
        PushManager.context = context.getApplicationContext();
        return isCombine();
    }

    public static void requestMsgClick(PushInfo pushInfo, PushChannel pushChannel) {
        if (pushInfo == null || pushChannel == null) {
            // pushInfo is checked first, so when both arguments are null the log names pushInfo.
            PushLogger.getLogger().warn("reqMsgClicked return." + (pushInfo == null ? "pushInfo" : "pushChannel") + " is null.");
            return;
        }
        PushManager.getInstance().requestMsgClicked(pushInfo, pushChannel);
    }

    public static void requestMsgClick(Context context, PushInfo pushInfo, PushChannel pushChannel) {
        PushManager.context = context.getApplicationContext();
        requestMsgClick(pushInfo, pushChannel);
    }

    /**
     * 提取intent中的payload, 按华为通道的TokenInfo处理点击
     * @param intent 当前的Intent
     */
    public static boolean handleIntent(Intent intent) {
        // Consumes the intent only when it carries a non-empty "payload" extra and token info with
        // a channel is stored for HUA_WEI. In that case the payload is rebroadcast with that
        // channel's id and true is returned; every other case returns false.
        if (intent == null) {
            PushLogger.getLogger().info("MeituPush.handleIntent is null.false.");
            return false;
        }
        boolean isConsume = false;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String payload = bundle.getString("payload");
            if (!TextUtils.isEmpty(payload)) {
                TokenInfo tokenInfo = PushConfig.getInstance().getTokenInfo(PushChannel.HUA_WEI);
                if (tokenInfo != null && tokenInfo.pushChannel != null) {
                    PushLogger.getLogger().info("Manu click handleIntent--> "+tokenInfo.pushChannel.name()+" payload=" + payload);
                    PushLogger.sendMessageBroadcast(MeituPush.getContext(), payload, tokenInfo.pushChannel.getPushChannelId(), true, true);
                    isConsume = true;
                }
            }
        }
        return isConsume;
    }

    public static boolean handleIntent(Context context,Intent intent) {
        PushManager.context = context.getApplicationContext();
        return handleIntent(intent);
    }

    /**
     * 清除通知栏上的通知
     */
    public static void clearNotification() {
        PushManager.getInstance().clearNotifications();
    }

    public static void clearNotification(Context context) {
        PushManager.context = context.getApplicationContext();
        clearNotification();
    }

    /**
     * 特殊的初始化
     * @param context 为application的context
     * @param smallResId 为消息的图标
     */
    public static void initContextAndSmallIcon(final Context context, int smallResId) {
        // Both checks run before any state changes, so a rejected call leaves smallIcon and the
        // context untouched. An Activity context is rejected, and so is resource id 0, because 0
        // is the value InnerReceiver treats as not initialized.
        if(!(context instanceof Application)){
            throw  new android.util.AndroidRuntimeException("applicationContext must be a Application!");
        }
        if(smallResId == 0){
            throw  new android.util.AndroidRuntimeException("drawableId=0 is invalid.");
        }
        // Only the first successful call records the time; later calls keep it.
        if(initRealTime==0){
            initRealTime = SystemClock.elapsedRealtime();
        }
        smallIcon = smallResId;
        PushManager.context = context;
        PushManager.initContext(context);
    }


    /**
     * Returns whatever PushManager currently holds, which any of the Context overloads above may
     * have replaced.
     */
    public static Context getContext(){
        return PushManager.getContext();
    }

}
