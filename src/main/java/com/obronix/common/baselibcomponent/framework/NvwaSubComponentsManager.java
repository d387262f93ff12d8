/*
 * Enum singleton that loads sub-components named in a JSON asset and passes the attach,
 * before-create and after-create stages on to them. install reads the class names, creates each by
 * reflection and appends it to subComponents in config order. The three dispatch methods then call
 * the listed components in that order. Each dispatch method sets its flag before looping, so only
 * the first call for a stage reaches the sub-components; the other hooks go to
 * AppComponentDefaults.
 */
package com.obronix.common.baselibcomponent.framework;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.wellara.core.framework.IKFramework;

import framework.component.lifecycle.api.AppComponent;
import framework.component.lifecycle.api.AppComponentDefaults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum NvwaSubComponentsManager implements AppComponent {
    INSTANCE;

    /**
     * Set by the first attachBaseContext call even when subComponents is empty, so later calls
     * never dispatch, even if components were installed in between; the other two flags behave the
     * same way for their stages.
     */
    public boolean hasDisPatchAttachBaseContext = false;
    public boolean hasDispatchBeforeAppCreate = false;
    public boolean hasDispatchAfterAppCreate = false;
    public List<AppComponent> subComponents = new ArrayList<>();

    @Override
    public void attachBaseContext(Context context) {
        if (!hasDisPatchAttachBaseContext) {
            hasDisPatchAttachBaseContext = true;

            for (AppComponent component : subComponents) {
                component.attachBaseContext(context);
            }
        }
    }

    @Override
    public void beforeAppCreate(Application application) {
        if (!hasDispatchBeforeAppCreate) {
            hasDispatchBeforeAppCreate = true;

            for (AppComponent component : subComponents) {
                component.beforeAppCreate(application);
            }
        }
    }

    public void install(Context context) {
        // Loads only in the process IKFramework reports as the main one, and only while the list
        // is empty, so a repeated install adds nothing. In other processes subComponents stays
        // empty and the dispatch loops iterate nothing.
        if (IKFramework.getInstance().isMainProcess(context) && subComponents.isEmpty()) {
            List<String> names = getSubComponentNames(context);

            for (String name : names) {
                installByName(name);
            }
        }
    }


    private void installByName(String clazzName) {
        // Any failure to load, instantiate or cast the class is caught and logged with the class
        // name, so one bad entry is skipped while the remaining names still install.
        try {
            Class clazz = Class.forName(clazzName);
            if (clazz != null) {
                // Class.newInstance needs an accessible no-argument constructor on the
                // sub-component class.
                AppComponent component = (AppComponent) clazz.newInstance();
                subComponents.add(component);
            } else {
                Log.i("Nvwa", "[Nvwa install sub component]" + clazzName + "未打包到Apk");
            }
        } catch (Exception e) {
            Log.i("Nvwa", "[Nvwa install sub component]" + clazzName + "未打包到Apk");
        }

    }

    @Override
    public void onAppForeground() {
        AppComponentDefaults.defaultOnAppForeground(this);
    }

    @Override
    public void afterAppCreate(Application application) {
        if (!hasDispatchAfterAppCreate) {
            hasDispatchAfterAppCreate = true;

            for (AppComponent component : subComponents) {
                component.afterAppCreate(application);
            }
        }
    }

    @Override
    public void onAppBackground() {
        AppComponentDefaults.defaultOnAppBackground(this);
    }

    @Override
    public void onAppTerminate() {
        AppComponentDefaults.defaultOnAppTerminate(this);
    }

    @Override
    public short getPriority() {
        return AppComponentDefaults.defaultGetPriority(this);
    }

    @Override
    public void onEvent(String event, Object... args) {
        AppComponentDefaults.defaultOnEvent(this, event, args);
    }

    /**
     * Reads the whole asset as UTF-8, joining its lines with no separator, and parses it as a JSON
     * array of objects. Only entries whose "deep" is above zero are kept, and a missing "deep"
     * reads as 0 and is dropped. Example: [{"clazz":"a.B","deep":1},{"clazz":"c.D","deep":0}]
     * gives ["a.B"]. If the asset can't be opened or isn't a JSON array, the stack trace is
     * printed and an empty list is returned.
     */
    private List<String> getSubComponentNames(Context context) {
        List<String> names = new ArrayList<>();

        try (InputStream is = context.getAssets().open("nvwa_project_components_config.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))) {

            String line;
            StringBuilder result = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            JSONArray array = new JSONArray(result.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                String name = jsonObject.optString("clazz");
                int deep = jsonObject.optInt("deep");
                if (deep > 0) {
                    names.add(name);
                }
            }

            return names;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return names;
    }

}
