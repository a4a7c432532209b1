/*
 * Turns push broadcasts into calls on hook methods that subclasses implement or override.
 * onReceive first checks its preconditions: a nonzero MeituPush.smallIcon, a PushManager context,
 * intent extras, and an isCombine value other than -1. It then resolves the sending channel from
 * key_channel and looks up the stored or pending TokenInfo to learn the current channel. Finally
 * it switches on key_action to handle token delivery, payloads, and the results of token upload,
 * token combine, bind and unbind. Subclasses must implement onReceiveToken, onPush and
 * onClickedPush, while the other hooks do nothing by default.
 */
package com.renvozo.pushkit.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import unnamed.PushConfig;
import unnamed.PushInfoParser;
import unnamed.PushLogger;
import unnamed.PushManager;

/**
 * Receiving the push callback;
 *
 */
public abstract class MeituPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        Context appContext = paramContext.getApplicationContext();
        if (MeituPush.smallIcon == 0) {
            PushLogger.getLogger().debug("MeituPushReceiver return, smallIcon=0");
            return;
        }
        // The context is set up only from an Application instance. If it is still missing
        // afterwards, the check below stops dispatch, since PushManager calls further down depend
        // on it.
        if (PushManager.getContext() == null && appContext instanceof Application) {
            PushManager.initContext(appContext);
        }
        if (PushManager.getContext() == null) {
            PushLogger.getLogger().debug("MeituPushReceiver return, initContext failed.");
            return;
        }

        Bundle bundleExras = paramIntent.getExtras();
        if (bundleExras == null) {
            return;
        }

        // A value of -1 stops all dispatch. The values 1 and 0 only change how token delivery is
        // forwarded in action 10001.
        int combineValue = MeituPush.isCombine();
        if (combineValue == -1) {
            return;
        }
        // Bundle.getInt returns 0 for a missing key. A broadcast without key_action therefore
        // matches no case and is ignored, and one without key_channel maps to NONE and returns
        // below.
        int cmd = bundleExras.getInt("key_action");
        int channelId = bundleExras.getInt("key_channel");

        PushChannel channel = PushChannel.getPushChannel(channelId);
        PushLogger.getLogger().info("Dispatch cmd=" + cmd +" channel=" + channel.name() + " combine=" + combineValue);
        if (channel == PushChannel.NONE) {
            return;
        }

        // This stays NONE when neither a stored nor a pending token exists for the channel. In
        // that case non-click payloads fail the channel match in action 10000 and are dropped.
        PushChannel curPushChannel = PushChannel.NONE;
        // The stored token takes precedence, and the pending token is only a fallback when no
        // stored token exists for this id.
        TokenInfo tokenInfo = PushConfig.getInstance().getTokenInfoById(channelId);
        if (tokenInfo == null) {
            tokenInfo = PushConfig.getInstance().getPendingTokenInfo(channelId);
            PushLogger.getLogger().info("receiver get pending tokenInfo");
        }
        if (tokenInfo != null) {
            curPushChannel = tokenInfo.pushChannel;
        }
        // Any action value without a case falls out of the switch with no callback.
        switch (cmd) {
            case 10001: {
                String token = bundleExras.getString("key_token");
                PushLogger.getLogger().info("getToken from " + channel + " combine=" + combineValue + " curPushChannel=" + curPushChannel + " token=" + token);
                // An empty or missing token is ignored entirely, and PushManager is not notified.
                if (!TextUtils.isEmpty(token)) {
                    TokenInfo tokenInfo1 = new TokenInfo(channel,token);
                    // PushManager receives the token from every channel before the combine filter
                    // applies. With combine 1, a token from HUA_WEI (id 6) reaches only
                    // PushManager, while one from MT_PUSH (id 5) also reaches onReceiveToken.
                    // Combine values other than 0 or 1 skip the hook.
                    PushManager.getInstance().notifyTokenInfo(tokenInfo1);

                    int combine = MeituPush.isCombine();
                    //如果开启推送合并，只通知美图通道的Token
                    if (combine == 1) {
                        if (channel.getPushChannelId() == PushChannel.MT_PUSH.getPushChannelId()) {
                            onReceiveToken(appContext, token, channel);
                        }
                    } else if (combine == 0) {
                        onReceiveToken(appContext, token, channel);
                    }
                }
                break;
            }
            case 10000: {
                String payload = bundleExras.getString("key_payload");
                // A missing key_clicked counts as an arrival, and a missing key_arrivalStatistic
                // enables arrival reporting.
                boolean isClicked = bundleExras.getBoolean("key_clicked",false);
                boolean isArrivalStatistic = bundleExras.getBoolean("key_arrivalStatistic",true);
                PushLogger.getLogger().info("payload from:" + channel + " curPushChannel="+ curPushChannel + " clicked="+isClicked+ " arrivalStat=" + isArrivalStatistic + " payload=" + payload);
                //除点击消息外，只处理当前通道的回调
                if (isClicked || (curPushChannel == channel)) {
                    // A payload that does not parse goes to onEmptyPush, and processing stops
                    // there.
                    PushInfo pushInfo = PushInfoParser.parse(payload);
                    if (pushInfo == null) {
                        PushLogger.getLogger().debug("GET_PAYLOAD is not PushKit Schema");
                        onEmptyPush();
                        break;
                    }

                    //过滤重复的消息id
                    if (!PushManager.getInstance().isAliasAllowed(pushInfo.id)) {
                        // The duplicate check runs before arrival reporting and callbacks, so a
                        // repeated id is neither counted nor delivered.
                        PushLogger.getLogger().debug("push.id=" + pushInfo.id + " is Duplicate");
                        break;
                    }
                    PushLogger.getLogger().info("GET_PAYLOAD push.id=" + pushInfo.id);

                    //非点击的push消息，且 isArrivalStatistic=true 时统计到达
                    if (!isClicked && isArrivalStatistic && !TextUtils.isEmpty(pushInfo.id)) {
                        // Clicks and messages with an empty id are never reported as arrivals
                        // here.
                        PushManager.getInstance().notifyMsgReceived(pushInfo);
                    }

                    PushLogger.getLogger().info("MeituPushReceiver channel=" + channelId + " clicked=" + isClicked + " push.id=" + pushInfo.id);
                    //灯塔推不回调给业务层，只用来上报点击灯塔的统计
                    if (pushInfo.isLightPush()) {
                        // Light pushes, clicked or not, go only to the request scheduler with
                        // their channel and never reach onPush or onClickedPush.
                        PushManager.getInstance().getPushRequestScheduler().notifySendLightPush(pushInfo,channel);
                    } else {
                        if (isClicked) {
                            onClickedPush(appContext,pushInfo,channel);
                        } else {
                            onPush(appContext,pushInfo,channel);
                        }
                    }
                }
                break;
            }

            // Upload results are forwarded as received. The TokenInfo is built even if key_token
            // is missing, and key_result defaults to false.
            case 10002:
                String token = bundleExras.getString("key_token");
                boolean status = bundleExras.getBoolean("key_result",false);
                String msg = bundleExras.getString("key_msg");
                String language = bundleExras.getString("key_app_lang");
                String country = bundleExras.getString("key_country");
                TokenInfo tokenInfo1 = new TokenInfo(channel,token);
                onTokenUpload(tokenInfo1,status,language,country, msg);
                break;

            case 10003:
                String token1 = bundleExras.getString("key_token");
                boolean status1 = bundleExras.getBoolean("key_result",false);
                String msg1 = bundleExras.getString("key_msg");
                String language1 = bundleExras.getString("key_app_lang");
                String country1 = bundleExras.getString("key_country");
                TokenInfo mtToken = new TokenInfo(channel,token1);

                // The combine result carries a second token whose channel comes from
                // key_channel_manu. If that id is missing it reads as 0, which maps to NONE.
                String manuToken = bundleExras.getString("key_token_manu");
                int manuChannelId = bundleExras.getInt("key_channel_manu");
                PushChannel manuChannel = PushChannel.getPushChannel(manuChannelId);
                TokenInfo manuTokem = new TokenInfo(manuChannel, manuToken);
                onTokenCombine(mtToken, manuTokem, status1, language1, country1 ,msg1);
                break;
            case 10100:
                String token2 = bundleExras.getString("key_token");
                boolean status2 = bundleExras.getBoolean("key_result",false);
                String imei = bundleExras.getString("key_imei");
                String gid = bundleExras.getString("key_gid");
                long uid = bundleExras.getLong("key_uid", 0L);
                String msg2 = bundleExras.getString("key_msg");
                TokenInfo tokenInfo2 = new TokenInfo(channel,token2);
                // IMEI, GID and UID are each checked on their own, so one broadcast can fire up to
                // three bind hooks with the same status and message. A UID of 0 means the UID is
                // absent.
                if (!TextUtils.isEmpty(imei)) {
                    onBindIMEI(tokenInfo2,imei,status2,msg2);
                }
                if (!TextUtils.isEmpty(gid)) {
                    onBindGID(tokenInfo2,gid,status2,msg2);
                }
                if (uid != 0) {
                    onBindUID(tokenInfo2,uid,status2,msg2);
                }
                break;
            // This mirrors the bind case, with each present identifier routed to its unbind hook.
            case 10101:
                String token3 = bundleExras.getString("key_token");
                boolean status3 = bundleExras.getBoolean("key_result",false);
                String imei1 = bundleExras.getString("key_imei");
                String gid1 = bundleExras.getString("key_gid");
                long uid1 = bundleExras.getLong("key_uid", 0L);
                String msg3 = bundleExras.getString("key_msg");
                TokenInfo tokenInfo3 = new TokenInfo(channel,token3);
                if (!TextUtils.isEmpty(imei1)) {
                    onUnbindIMEI(tokenInfo3,imei1,status3,msg3);
                }
                if (!TextUtils.isEmpty(gid1)) {
                    onUnbindGID(tokenInfo3,gid1,status3,msg3);
                }
                if (uid1 != 0) {
                    onUnbindUID(tokenInfo3, uid1, status3, msg3);
                }
                break;
        }
    }

	/**
	 * 获取token回调
	 * @param context
	 * @param newToken
	 * @param pushChannel
	 */
	public abstract void onReceiveToken(Context context, String newToken, PushChannel pushChannel);

    /**
     * 收到应用内消息的回调
     * @param context
     * @param pushInfo
     * @param pushChannel
     */
    public abstract void onPush(Context context, PushInfo pushInfo, PushChannel pushChannel);

    /**
     * 用户点击消息的回调
     * @param context
     * @param pushInfo
     * @param pushChannel
     */
    public abstract void onClickedPush(Context context, PushInfo pushInfo, PushChannel pushChannel);

    /**
     * 收到的消息不是 PushKit 格式时的回调
     */
    public void onEmptyPush() {

    }

    /**
     * token上传结果回调
     * @param tokenInfo
     * @param result
     * @param appLang
     * @param country
     * @param errorMessage
     */
    public void onTokenUpload(TokenInfo tokenInfo, boolean result, String appLang, String country, String errorMessage) {

    }

    /**
     * 2个token合并结果回调
     * @param tokenInfo
     * @param tokenInfoManu
     * @param result
     * @param appLang
     * @param country
     * @param errorMessage
     */
    public void onTokenCombine(TokenInfo tokenInfo, TokenInfo tokenInfoManu, boolean result, String appLang, String country, String errorMessage) {

    }

    /**
     * 设置IMEI结果回调
     * @param tokenInfo
     * @param imei
     * @param result
     * @param errorMessage
     */
    public void onBindIMEI(TokenInfo tokenInfo,String imei, boolean result, String errorMessage) {

    }

    /**
     * 设置GID结果回调
     * @param tokenInfo
     * @param gid
     * @param result
     * @param errorMessage
     */
    public void onBindGID(TokenInfo tokenInfo, String gid, boolean result, String errorMessage) {

    }

    /**
     * 设置UID结果回调
     * @param tokenInfo
     * @param uid
     * @param result
     * @param errorMessage
     */
    public void onBindUID(TokenInfo tokenInfo, long uid, boolean result, String errorMessage) {

    }

    /**
     * 解绑IMEI结果回调
     * @param tokenInfo
     * @param imei
     * @param result
     * @param errorMessage
     */
    public void onUnbindIMEI(TokenInfo tokenInfo, String imei, boolean result, String errorMessage) {

    }

    /**
     * 解绑GID结果回调
     * @param tokenInfo
     * @param gid
     * @param result
     * @param errorMessage
     */
    public void onUnbindGID(TokenInfo tokenInfo, String gid, boolean result, String errorMessage) {

    }

    /**
     * 解绑UID结果回调
     * @param tokenInfo
     * @param uid
     * @param result
     * @param errorMessage
     */
    public void onUnbindUID(TokenInfo tokenInfo, long uid, boolean result, String errorMessage) {

    }
}
