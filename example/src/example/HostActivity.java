/*
 * Passes each intent that creates or re-opens this Activity to SchemeRouter's singleton, and
 * forwards permission results to the activity binding of the running Host so ActivityAware plugins
 * receive them.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.scheme.SchemeRouter;

/** The host app's Flutter Activity: it hands each intent that opens it to the scheme router. */
public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchemeRouter.getInstance().handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so a later getIntent returns this intent rather than the launch one.
        setIntent(intent);
        SchemeRouter.getInstance().handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Host.current().activityBinding().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
