/*
 * Activity that takes a push payload from the "data" extra and closes at once when the payload is
 * empty. Otherwise, on the next main-loop turn, it closes and passes the payload to
 * PushDispatchHelper under code 3.
 */
package com.wellara.luban.comm.push.platform.mi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import lib.push.sdk.core.internal.message.dispatch.PushDispatchHelper;

public class MiPushDispatcher extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = this.getWindow();
        // Window features must be requested before content is added, so this follows
        // super.onCreate directly.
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
                // finish only requests closing, so the activity still serves as the dispatch
                // context below.
                MiPushDispatcher.this.finish();
                PushDispatchHelper.dispatch(MiPushDispatcher.this, 3, data);
            }
        });

    }
}
