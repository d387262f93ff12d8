package com.quavatro.ingkee.tracker.annotation;

import com.quavatro.ingkee.tracker.model.TrackerPriority;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a track-data class: Trackers.sendTrackData(obj) sends its fields as the einfo of this event. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Track {
    String md_eid();

    String md_etype();

    TrackerPriority md_priority() default TrackerPriority.Normal;

    boolean isRealTime() default true;
}
