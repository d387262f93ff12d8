/*
 * Activity that receives intents from the WeChat SDK and routes their results onward. On creation
 * it registers the WeChat API once, using the weChatAppId meta-data value, and then passes the
 * intent to IWXAPI.handleIntent with itself as handler. onResp hands each response to
 * ResponseDispatcher and finishes; onNewIntent repeats the handling for intents delivered to an
 * existing instance.
 */
package com.obronix.common.nvwawechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import wechat.core.WechatManager;
import wechat.core.impl.ResponseDispatcher;
import wechat.core.impl.WechatAuthManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here, including a failed package lookup, is printed and swallowed, so
        // handleWxIntent is skipped when the failure comes before it.
        try {
            // 注册微信
            if (!WechatAuthManager.getInstance().isWxApiRegistered()) {
                String appId = null;
                ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                if (null != info) {
                    Bundle bundle = info.metaData;
                    if (null != bundle) {
                        appId = bundle.getString("weChatAppId");
                    }
                }
                // A missing key leaves appId null, and TextUtils.isEmpty treats null and empty
                // alike, so registration is skipped and only logged.
                if (!TextUtils.isEmpty(appId)) {
                    WechatAuthManager.getInstance().registerApp(this, appId);
                    IKLog.i(WechatManager.TAG, "appId = " + appId);
                } else {
                    IKLog.i(WechatManager.TAG, "appId is null");
                }
            }
            handleWxIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void handleWxIntent() {
        IWXAPI api = WechatAuthManager.getInstance().getIwxApi();
        // With no API instance the intent is dropped and no callback runs.
        if (null != api) {
            api.handleIntent(getIntent(), WXEntryActivity.this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleWxIntent reads getIntent(), so the new intent must be stored first or the old one
        // would be handled again.
        setIntent(intent);
        handleWxIntent();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        try {
            ResponseDispatcher.getInstance().onResponse(baseResp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when dispatch throws, so the activity closes after every response.
        finish();
    }

}
