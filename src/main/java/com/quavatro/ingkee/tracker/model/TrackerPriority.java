package com.quavatro.ingkee.tracker.model;

/** Upload order inside a batch: Core first, then Important, then Normal. */
public enum TrackerPriority {
    Core, Important, Normal
}
