package com.quavatro.ingkee.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;
import com.quavatro.ingkee.tracker.utils.UrlHelper;
import com.wellara.core.network.IKNetworkManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The event tracker. Each event is queued as {md_eid, md_etype, md_priority, md_time, md_einfo[, path]}; real-time
 * events and a full batch are uploaded at once, the rest every retry interval. An upload is one JSON POST
 * {"events": [...]} to the upload URL with the atom fields (and extras) in its query; a failed upload leaves its events
 * queued for the next round. While disabled, events are dropped and nothing is uploaded.
 */
public final class Trackers {
    /** A batch this full is uploaded without waiting for the interval. */
    private static final int BATCH_SIZE = 20;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Trackers INSTANCE = new Trackers();

    private final List<Event> queue = new ArrayList<>();
    private final ScheduledExecutorService uploader = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "tracker-upload");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean enable = true;
    private volatile TrackerConfig config;
    private volatile String currentPage = "";
    private Application application;
    private ScheduledFuture<?> loop;

    private Trackers() {
    }

    public static Trackers getInstance() {
        return INSTANCE;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public TrackerConfig getTrackerConfig() {
        return config;
    }

    /** Takes the config and (re)starts the upload loop: what is queued goes now, then every retry interval. */
    public synchronized void init(Application application, TrackerConfig config) {
        this.config = config;
        if (this.application == null && application != null) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(new PageWatcher());
        }
        if (loop != null) {
            loop.cancel(false);
        }
        loop = uploader.scheduleWithFixedDelay(this::upload, 0, Math.max(1, config.getRetryInterval()), TimeUnit.SECONDS);
    }

    /** Sends an object of a @Track-annotated class; the annotation gives eid, etype, priority and real-time. */
    public void sendTrackData(Object data) {
        Track track = data == null ? null : data.getClass().getAnnotation(Track.class);
        if (track == null) {
            TrackerLogger.e("sendTrackData: not a @Track class: " + data);
            return;
        }
        sendTrackData(data, track.md_eid(), track.md_etype(), track.isRealTime(), track.md_priority(), false);
    }

    public void sendTrackData(Object data, String eid, String etype) {
        sendTrackData(data, eid, etype, false);
    }

    public void sendTrackData(Object data, String eid, String etype, boolean isRealTime) {
        sendTrackData(data, eid, etype, isRealTime, TrackerPriority.Normal, false);
    }

    /** data (a Map or an object) becomes the event's einfo; needPath adds the page on screen as "path". */
    public void sendTrackData(Object data, String eid, String etype, boolean isRealTime, TrackerPriority priority,
                              boolean needPath) {
        if (!enable) {
            return;
        }
        JsonObject event = new JsonObject();
        event.addProperty("md_eid", eid);
        event.addProperty("md_etype", etype);
        event.addProperty("md_priority", priority.name());
        event.addProperty("md_time", System.currentTimeMillis());
        event.add("md_einfo", data == null ? new JsonObject() : NwGson.get().toJsonTree(data));
        if (needPath) {
            event.addProperty("path", currentPage);
        }
        boolean uploadNow;
        synchronized (queue) {
            queue.add(new Event(priority, event));
            uploadNow = isRealTime || queue.size() >= BATCH_SIZE;
        }
        if (uploadNow) {
            uploader.execute(this::upload);
        }
    }

    /** Sends all queued events in one POST, highest priority first; on failure they go back to the queue. */
    private void upload() {
        TrackerConfig config = this.config;
        List<Event> batch;
        synchronized (queue) {
            if (config == null || !enable || queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        batch.sort(Comparator.comparing(event -> event.priority));
        JsonArray events = new JsonArray();
        for (Event event : batch) {
            events.add(event.json);
        }
        JsonObject body = new JsonObject();
        body.add("events", events);
        boolean ok = false;
        try {
            Request request = new Request.Builder().url(uploadUrl(config))
                    .post(RequestBody.create(JSON, body.toString())).build();
            OkHttpClient client = config.getOkHttpClient() != null
                    ? config.getOkHttpClient() : IKNetworkManager.getInstance().getClient();
            try (Response response = client.newCall(request).execute()) {
                Map<?, ?> rsp = response.isSuccessful() && response.body() != null
                        ? NwGson.get().fromJson(response.body().string(), Map.class) : null;
                ok = rsp != null && rsp.get("dm_error") instanceof Number && ((Number) rsp.get("dm_error")).intValue() == 0;
            }
        } catch (Exception e) {
            TrackerLogger.e("upload failed: " + e);
        }
        if (!ok) {
            synchronized (queue) {
                queue.addAll(0, batch);
            }
        } else if (config.isDebuggable()) {
            TrackerLogger.d("uploaded " + batch.size() + " events");
        }
    }

    private static String uploadUrl(TrackerConfig config) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cc", config.getCC());
        params.put("cv", config.getCv());
        params.put("devi", config.getDevi());
        params.put("lc", config.getLc());
        params.put("logid", config.getLogId());
        params.put("ndid", config.getNdid());
        params.put("oaid", config.getOaid());
        params.put("smid", config.getSmid());
        params.put("source_info", config.getSourceInfo());
        params.put("uid", config.getUid());
        if (config.getExtras() != null) {
            params.putAll(config.getExtras());
        }
        return UrlHelper.makeUrlSafely(config.getUploadUrl(), params);
    }

    private static final class Event {
        final TrackerPriority priority;
        final JsonObject json;

        Event(TrackerPriority priority, JsonObject json) {
            this.priority = priority;
            this.json = json;
        }
    }

    /** Keeps the name of the Activity on screen, the "path" of events that ask for it. */
    private final class PageWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            currentPage = activity.getClass().getName();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
