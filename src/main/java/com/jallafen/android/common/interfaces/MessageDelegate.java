package com.jallafen.android.common.interfaces;

/**
 * Receives named messages from views, such as "showEvent" with the event to show.
 */
public interface MessageDelegate {
    void handleMessage(String message, Object object);
}
