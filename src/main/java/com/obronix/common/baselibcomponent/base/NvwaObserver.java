package com.obronix.common.baselibcomponent.base;

/** Marks the SDK's callback interfaces: an observer of one asynchronous answer. */
public interface NvwaObserver {
}
