package com.obronix.common.newimcomponent.api.listener;

/**
 * Told of the total unread count of all conversations whenever it may have changed.
 */
public interface TotalUnreadCountChangeListener {

    void onTotalUnreadCountChange(int totalUnreadCount);
}
