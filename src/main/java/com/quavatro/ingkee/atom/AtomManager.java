/*
 * Holds, for the whole process, the string parameters that requests carry. getAtomModel, and its
 * aliases getAtom and getParams, fill in the device values once an app context exists. An Editor
 * collects changes to uid, sid and token, and apply writes them under the model's lock. Listeners
 * added with addListener hear from apply only when the uid's value changed.
 */
package com.quavatro.ingkee.atom;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device and user "atom" parameters that every request carries: client version, device id, uid, session and the
 * environment's token. Device values are read from the app on first use; the user's are set through the editor.
 */
public final class AtomManager {
    private static final AtomManager INSTANCE = new AtomManager();

    /**
     * This is the one model for the process, and every read or write goes through its synchronized
     * methods.
     */
    private final AtomModel model = new AtomModel();
    /**
     * A copy-on-write list lets a listener be added or removed while apply is looping over the
     * list.
     */
    private final List<AtomListener> listeners = new CopyOnWriteArrayList<>();

    private AtomManager() {
    }

    public static AtomManager getInstance() {
        return INSTANCE;
    }

    public AtomModel getAtomModel() {
        // Each call tries the device read again until an app context exists, and after that it
        // does nothing.
        model.ensureDeviceParams();
        return model;
    }

    public AtomModel getAtom() {
        return getAtomModel();
    }

    public AtomModel getParams() {
        return getAtomModel();
    }

    public Editor edit() {
        return new Editor();
    }

    /** Tells the listener of later changes of the oaid, uid and smid. */
    public void addListener(AtomListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AtomListener listener) {
        listeners.remove(listener);
    }

    /** Each listener overrides the changes it cares about. */
    public interface AtomListener {
        default void onOaidAcquired(String oaid) {
        }

        default void onUidUpdated(String uid) {
        }

        default void onSmidAcquired(String smid) {
        }
    }

    /** The parameters, by their request names. */
    public static final class AtomModel {
        private final Map<String, String> params = new LinkedHashMap<>();
        private boolean deviceRead;

        synchronized void ensureDeviceParams() {
            Application app = NvwaGlobalContext.getAppContext();
            // With no app context, deviceRead stays false, so a later call tries again.
            if (deviceRead || app == null) {
                return;
            }
            // The flag is set before the reads, so they run at most once after the context is
            // present.
            deviceRead = true;
            String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            // putIfAbsent keeps earlier values, so a uid or sid applied before the context existed
            // is not overwritten by the defaults below.
            putIfAbsent("devi", androidId);
            putIfAbsent("ndid", androidId);
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                putIfAbsent("cv", info.versionName);
            } catch (Exception ignored) {
                putIfAbsent("cv", "");
            }
            // uid is "0" and sid is empty until an Editor sets them.
            putIfAbsent("uid", "0");
            putIfAbsent("sid", "");
        }

        private void putIfAbsent(String key, String value) {
            if (!params.containsKey(key)) {
                // A null becomes "", so the map and the getters never hold null.
                params.put(key, value == null ? "" : value);
            }
        }

        synchronized void put(String key, String value) {
            // A null becomes "" here too, for instance from setUidAndSid(null, ...).
            params.put(key, value == null ? "" : value);
        }

        private synchronized String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        /** A copy that the caller may change. */
        public synchronized Map<String, String> getParamsMap() {
            // The copy is a HashMap, so it does not keep the LinkedHashMap's insertion order.
            return new HashMap<>(params);
        }

        public Map<String, Object> toMap() {
            return new HashMap<>(getParamsMap());
        }

        public String toJson() {
            // The TypeToken gives Gson the Map<String, String> type.
            return NwGson.get().toJson(getParamsMap(), new TypeToken<Map<String, String>>() { }.getType());
        }

        public String getCc() {
            return get("cc");
        }

        public String getCv() {
            return get("cv");
        }

        public String getDevi() {
            return get("devi");
        }

        public String getLc() {
            return get("lc");
        }

        public String getLogId() {
            return get("logid");
        }

        public String getNdid() {
            return get("ndid");
        }

        public String getOaid() {
            return get("oaid");
        }

        public String getSmid() {
            return get("smid");
        }

        public String getSourceInfo() {
            return get("source_info");
        }

        public String getUid() {
            return get("uid");
        }

        public String getSid() {
            return get("sid");
        }

        public String getAppId() {
            return get("appid");
        }
    }

    /** Collects changes; apply() writes them all at once. */
    public final class Editor {
        private final Map<String, String> changes = new HashMap<>();

        public Editor setUidAndSid(String uid, String sid) {
            changes.put("uid", uid);
            changes.put("sid", sid);
            return this;
        }

        public Editor setToken(String token) {
            changes.put("ik_token", token);
            return this;
        }

        public void apply() {
            // The old uid is taken before any change is written, for the comparison after the
            // writes.
            AtomModel atom = getAtomModel();
            String uid = atom.getUid();
            // This locks the same monitor as the synchronized AtomModel methods, so getParamsMap
            // sees either all of the changes or none of them.
            synchronized (atom) {
                for (Map.Entry<String, String> change : changes.entrySet()) {
                    atom.put(change.getKey(), change.getValue());
                }
            }
            // Listeners run outside the lock and only when the value differs, for example "0" to
            // "123". Setting the same uid again, or only the token, notifies no one.
            if (!uid.equals(atom.getUid())) {
                for (AtomListener listener : listeners) {
                    listener.onUidUpdated(atom.getUid());
                }
            }
        }
    }
}
