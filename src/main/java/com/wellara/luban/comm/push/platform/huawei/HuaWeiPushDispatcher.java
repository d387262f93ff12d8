/*
 * Activity opened with a push payload in the "data" extra. With no payload it closes at once.
 * Otherwise, on the next main-loop turn, it closes and passes the payload to PushDispatchHelper
 * under code 8.
 */
package com.wellara.luban.comm.push.platform.huawei;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import lib.push.sdk.core.internal.message.dispatch.PushDispatchHelper;

public class HuaWeiPushDispatcher extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = this.getWindow();
        // Window features must be requested before any content is added, so this call comes
        // straight after super.onCreate.
        window.requestFeature(1);
        final String data = this.getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            this.finish();
            return;
        }
        // 延迟到下一个消息循环处理推送数据
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // finish only asks for the activity to close, so the dispatch below still gets
                // this activity as a live context.
                HuaWeiPushDispatcher.this.finish();
                PushDispatchHelper.dispatch(HuaWeiPushDispatcher.this, 8, data);
            }
        });

    }
}
