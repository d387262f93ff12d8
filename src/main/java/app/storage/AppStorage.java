package app.storage;

import com.wellara.core.framework.IKFramework;

/**
 * Where the app keeps its own files: the app's private files directory.
 */
public class AppStorage {

    public static String getRootDir() {
        return IKFramework.getInstance().getAppContext().getFilesDir().getAbsolutePath();
    }
}
