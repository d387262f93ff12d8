/*
 * Saves, loads and removes objects at file paths through the default pickle from Pickles, and
 * derives a per-app storage directory from the Context in AppContextHolder. Save and load swallow
 * any Exception, so a failed write is silent and a failed read yields null.
 */
package app.cache.pickle;

import android.os.Environment;
import android.text.TextUtils;

import app.cache.AppContextHolder;

import com.obronix.common.pickle.impl.Pickles;

import java.io.File;

public class PickleUtils {
    public static synchronized void writeObject(final String filePath, final Object object) {
        // A null or empty path, or a null object, makes this a no-op.
        if (TextUtils.isEmpty(filePath) || object == null) {
            return;
        }
        try {
            Pickles.getDefaultPickle().save(filePath, object);
        } catch (Exception e) {
            //ignore
        }
    }

    public static Object readObject(String filePath, Class<?> cls) {
        Object object = null;
        try {
            object = Pickles.getDefaultPickle().load(filePath, cls);
        } catch (Exception e) {
            //ignore
        }
        return object;
    }

    public static void removeObject(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // After the pickle's remove, a regular file at the path is also deleted; a directory at
        // the path is kept.
        Pickles.getDefaultPickle().remove(filePath);
        File saveFile = new File(filePath);
        if (saveFile.exists() && saveFile.isFile()) {
            saveFile.delete();
        }
    }

    public static String getCachePath() {
        // Needs a Context in AppContextHolder; an empty ApplicationInfo.name falls back to the
        // package name, giving e.g. <dir>/com.example.app/ with a trailing separator.
        String packageName = AppContextHolder.getAppContext().getApplicationInfo().name;
        if (TextUtils.isEmpty(packageName)) {
            packageName = AppContextHolder.getAppContext().getApplicationInfo().packageName;
        }
        String cacheDir = getCacheDir();
        String storageFilePath = cacheDir + File.separator + packageName
                + File.separator;
        return storageFilePath;
    }

    public static String getCacheDir() {
        String cacheDir;
        boolean extralDirAvailable = false;
        try {
            // A failed state query counts as unmounted and selects internal storage.
            extralDirAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
        }
        if (extralDirAvailable) {
            File file = AppContextHolder.getAppContext().getExternalFilesDir(null);
            // Null here means external storage is unavailable, so the internal files dir is used
            // instead.
            if (file == null) {
                cacheDir = AppContextHolder.getAppContext().getFilesDir().getAbsolutePath();
            } else {
                cacheDir = file.getAbsolutePath();
            }
        } else {
            cacheDir = AppContextHolder.getAppContext().getFilesDir().getAbsolutePath();
        }
        return cacheDir;
    }
}
