/*
 * Receives WeChat's callback intents through the WeChat open SDK and forwards each response as a
 * broadcast limited to this app's package, then closes. onCreate and onNewIntent pass their intent
 * to the same IWXAPI, and any intent the SDK does not handle closes the screen at once.
 */
package com.renvozo.partynow.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.PackageUtil;
import unnamed.PlatformHandlerRegistry;
import unnamed.WeixinBaseActivity;

/**
 * The screen WeChat opens with the answer to a share or sign-in request. It hands the answer to
 * PlatformWeixin's receiver as an app-only broadcast and closes.
 */
public class WXEntryActivity extends WeixinBaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app key is read from the PlatformWeixin entry of PlatformHandlerRegistry.
        String appKey = PlatformHandlerRegistry.getPlatformConfig(this, PlatformWeixin.class).getAppKey();
        api = WXAPIFactory.createWXAPI(this, appKey, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent instead of the one that first
        // created the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String packageName = PackageUtil.getAppPackageName(this);
        Intent intent = new Intent("com.renvozo.libmtsns.Weixin.MessageFilter");
        // setPackage delivers the broadcast only to receivers in this app's package.
        intent.setPackage(packageName);
        intent.putExtra("package", packageName);
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("transation", resp.transaction);
        // Only sign-in responses carry an auth code; other responses send only the package,
        // errCode and transaction.
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra("authCode", ((SendAuth.Resp) resp).code);
        }
        sendBroadcast(intent);
        finish();
    }
}
