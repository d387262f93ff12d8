/*
 * Runs code on the Android main thread: inline when the caller is already there, otherwise posted
 * through one shared Handler.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 *  线程切换工具类
 */
public class MainThreadUtils {

    public static Handler mainHandler;

    public static boolean isMainThread(){
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void runOnMainThread(Runnable runnable){
        // The Handler is created lazily under a class lock, so only one is ever made.
        synchronized (MainThreadUtils.class){
            if ( mainHandler == null ){
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        if ( isMainThread() ){
            runnable.run();
        }else{
            mainHandler.post(runnable);
        }
    }
}
