/*
 * Activity that receives a push payload in the "data" extra. It closes at once when the payload is
 * empty. Otherwise, on the next main-loop turn, it hands the payload to PushDispatchHelper under
 * code 6 and then closes.
 */
package com.wellara.luban.comm.push.platform.inke;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import lib.push.sdk.core.internal.message.dispatch.PushDispatchHelper;

public class InkePushDispatcher extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = this.getWindow();
        // Window features must be requested before content is added, so this directly follows
        // super.onCreate.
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
                // Here the dispatch runs before finish is requested, so the activity is still open
                // during the handoff.
                PushDispatchHelper.dispatch(InkePushDispatcher.this, 6, data);
                InkePushDispatcher.this.finish();
            }
        });

    }
}
