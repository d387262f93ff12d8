/*
 * Brings up the startup SDKs in two steps: the framework receives the application context through
 * a reflective call to its non-public setter, then the Pickle component runs its pre-create hook.
 * Each step first checks its own shared context and skips itself when that context is already set.
 */
package app.user.init;

import android.app.Application;
import android.content.Context;

import com.wellara.core.framework.IKFramework;
import com.wellara.core.framework.IKFrameworkException;
import com.obronix.common.pickle.PickleComponent;

import app.cache.AppContextHolder;

import java.lang.reflect.Method;


/**
 * 这里主要负责初始化非要在启动就初始化好的SDK,
 * 有些SDK是在其他SDK初始化完成后再被初始化
 */
public class SdkInitializer {

    public static void initAll(Context context) {
        // The framework is always set up before Pickle, and both are attempted on each call.
        initFramework(context);
        initPickle(context);
    }

    /**
     * 仅在应用上下文尚未设置时初始化 Pickle 组件
     */
    public static void initPickle(Context context) {
        if (AppContextHolder.getAppContext() == null) {
            // The cast throws ClassCastException if the application context is not an Application.
            Application app = (Application) context.getApplicationContext();
            PickleComponent pickleComponent = new PickleComponent();
            pickleComponent.beforeAppCreate(app);
        }
    }

    /**
     * 避免SDK重复初始化IKFramework
     */
    public static void initFramework(Context context) {
        if (IKFramework.getInstance().getAppContext() != null) {
            return;
        }
        //通过反射调用 IKFramework 的 setContext
        Class clz = IKFramework.getInstance().getClass();
        try {
            // The setter is looked up and invoked reflectively; any failure, such as a missing
            // method, is rethrown as IKFrameworkException carrying only the original message.
            Method method = clz.getDeclaredMethod("setContext", new Class[]{Context.class});
            method.setAccessible(true);
            method.invoke(IKFramework.getInstance(), new Object[]{context.getApplicationContext()});
        } catch (Exception e) {
            throw new IKFrameworkException(e.getMessage());
        }
    }
}
